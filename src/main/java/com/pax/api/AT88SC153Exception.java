/*
 * Wraps integer result codes from the AT88SC153 card calls in a checked exception, keeping the
 * code and choosing an English message for it. The int constructor looks the code up in
 * searchMessage(int). The String constructor asks BaseException.isNoSupportMessage whether the
 * text signals missing support, and maps it to code 100 if so and to 99 otherwise. Negative codes
 * come from the card layer, and 98 to 100 are raised by the manager itself.
 */
package com.pax.api;

public class AT88SC153Exception extends Exception {
	private static final long serialVersionID = 1L;

	/**
	 * Codes -1 through -11 are the nonzero results that AT88SC153Manager passes straight into the
	 * int constructor, and each one has its own text in searchMessage.
	 */
	public static final int AT88SC153_WR_NACK      = -1;  // 写卡时错误

	public static final int AT88SC153_RESET_ERROR       = -2;//  复位错误
	public static final int AT88SC153_CARD_NOEXIST      = -3;//  卡不存在
	public static final int AT88SC153_CHANNEL_EEROR     = -4;//  逻辑通道号错误
	public static final int AT88SC153_ADDR_ROLL_ERR     = -5;//  地址超出了范围，地址翻转错误
	public static final int AT88SC153_SC_INDEX_ERR      = -6;//  PASSWORD索引错误
	public static final int AT88SC153_POLL_ANSWER_ERR   = -7;//  Poll_Answer错误
	public static final int AT88SC153_CARD_NOACTIVED    = -8;//  加密卡未激活
	public static final int AT88SC153_VER_SC_ERR        = -9;//  口令校验错误
	public static final int AT88SC153_ANTHEN_ERR        = -10;// 校验错误
	public static final int AT88SC153_ZONE_NUM_ERR      = -11;// 错误的ZONE号

	/**
	 * AT88SC153Manager raises 98 when an argument check fails, 99 when a call throws IOException
	 * and 100 when it throws UnsatisfiedLinkError.
	 */
	public static final int CONN_ERROR 				   = 99;

    public static final int ERR_INVALID_ARGUMENT       = 98;

    /**
     * Declared as byte but widened to int when it is stored in exceptionCode or matched in
     * searchMessage, so it compares equal to 100.
     */
    public static final byte NOT_SUPPORT_ERROR         = 100;

	/**
	 * The int constructor always overwrites this, but the String constructor leaves it at 99
	 * unless the message is a no-support message.
	 */
	public int exceptionCode = CONN_ERROR;

    public AT88SC153Exception(int exceptionCode) {

		super(searchMessage(exceptionCode));

		this.exceptionCode = exceptionCode;
	}

    /**
     * The given text is not kept: searchMessage(String) reduces it to either "Not Support for this
     * device" or "RPC I/O error", and the code set below matches that choice.
     */
    public AT88SC153Exception(String message) {
        super(searchMessage(message));
        if (BaseException.isNoSupportMessage(message))
            this.exceptionCode = NOT_SUPPORT_ERROR;
    }

	private static String searchMessage(int exceptionCode) {

		// Codes that no case matches keep this decimal text, so -12 yields the message "-12".
		String message = "" + exceptionCode;

		switch ( exceptionCode) {

		case AT88SC153_WR_NACK:
			message = "WR NACK error";
			break;
		case AT88SC153_RESET_ERROR:
			message = "Reset error";
			break;
		case AT88SC153_CARD_NOEXIST:
			message = "Card not exist";
			break;
		case AT88SC153_CHANNEL_EEROR:
			message = "Channel error";
			break;
		case AT88SC153_ADDR_ROLL_ERR:
			message = "Address error";
			break;
		case AT88SC153_SC_INDEX_ERR:
			message = "Index error";
			break;
		case AT88SC153_POLL_ANSWER_ERR:
			message = "Poll answer error";
			break;
		case AT88SC153_CARD_NOACTIVED:
			message = "Card is not actived";
			break;
		case AT88SC153_VER_SC_ERR:
			message = "Password verify failed";
			break;
		case AT88SC153_ANTHEN_ERR:
			message = "Authentication vetify error";
			break;
		case AT88SC153_ZONE_NUM_ERR:
			message = "Zone num error";
			break;
        case CONN_ERROR:
            message = "RPC I/O error";
            break;
        case ERR_INVALID_ARGUMENT:
            message = "Invalid params";
            break;
        case NOT_SUPPORT_ERROR:
            message = "Not Support for this device";
            break;
		default:
			break;
		}

		return message;
	}

    private static String searchMessage(String message) {
        int exceptionCode = CONN_ERROR;
        if (BaseException.isNoSupportMessage(message))
            exceptionCode = NOT_SUPPORT_ERROR;
        return searchMessage(exceptionCode);
    }
}
