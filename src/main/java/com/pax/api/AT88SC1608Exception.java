/*
 * Wraps integer result codes from the AT88SC1608 card calls in a checked exception and picks an
 * English message for each code. Codes -1 to -10 come from the card layer, and 98, 99 and 100 are
 * raised by AT88SC1608Manager for bad arguments, I/O failure and missing native support. Three
 * constructors fill exceptionCode differently: from the int, from an explicit code paired with
 * free text, or from BaseException.isNoSupportMessage applied to a string. Unlike the AT88SC153
 * version, unknown codes get a leading space in their fallback text.
 */
package com.pax.api;

public class AT88SC1608Exception extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The negative values are the nonzero results that AT88SC1608Manager passes straight into the
     * int constructor.
     */
    public static final int AT88SC1608_WR_NACK = -1;  // 写卡时错误
    public static final int AT88SC1608_RESET_ERR = -2;// 复位错误
    public static final int AT8SC1608_CARD_NOEXIST = -3;   // 卡不存在
    public static final int AT88SC1608_CHANNEL_ERR    = -4;  // 逻辑通道号错误
    public static final int AT88SC1608_ADDR_ROLL_ERR = -5;  // 地址翻转错误
    public static final int AT88SC1608_SC_INDEX_ERR  = -6;  // 错误的SC下标
    public static final int AT88SC1608_POLL_ANSWER_ERR = -7;// POLL_ANSWER错误
    public static final int AT88SC1608_CARD_NOACTIVED = -8; // 卡未被激活
    public static final int AT88SC1608_VER_SC_ERR     = -9;  // 口令校验错误
    public static final int AT88SC1608_AUTHEN_ERR     = -10;  // 校验错误

    public static final int ERR_INVALID_ARGUMENT       = 98;

    public static final  int CONN_ERROR                = 99;

    /**
     * Declared as byte but widened to int in exceptionCode and in the switch, where it matches
     * 100.
     */
    public static final byte NO_SUPPORT_ERROR           = 100;

    /**
     * This default survives only the String constructor, and only when the message is not a
     * no-support message.
     */
    public int exceptionCode = CONN_ERROR;

    public AT88SC1608Exception(int exceptionCode) {

        super(searchMessage(exceptionCode));

        this.exceptionCode = exceptionCode;
    }

    /**
     * Keeps the caller's text unchanged instead of looking it up, so the message and the code can
     * differ.
     */
    public AT88SC1608Exception(int exceptionCode, String message) {

        super(message);

        this.exceptionCode = exceptionCode;
    }

    /**
     * The incoming text is replaced by either "Not Support for this device" or "RPC I/O error",
     * and exceptionCode becomes 100 or stays 99 to match.
     */
    public AT88SC1608Exception(String message) {
        super(searchMessage(message));
        if (BaseException.isNoSupportMessage(message))
            this.exceptionCode = NO_SUPPORT_ERROR;
    }

    private static String searchMessage(int exceptionCode) {

        // Unmatched codes keep this text, which includes a leading space, so -11 yields " -11".
        String message = " " + exceptionCode;

        switch ( exceptionCode) {

            case AT88SC1608_WR_NACK:
                message = "WR NACK error";

                break;
            case AT88SC1608_RESET_ERR:
                message = "Reset failed";

                break;
            case AT8SC1608_CARD_NOEXIST:
                message = "Card not exist";
                break;

            case AT88SC1608_CHANNEL_ERR:
                message = "Channel error";

                break;
            case AT88SC1608_ADDR_ROLL_ERR:
                message = "Address error";

                break;
            case AT88SC1608_SC_INDEX_ERR:
                message = "Index error";

                break;
            case AT88SC1608_POLL_ANSWER_ERR:
                message = "Poll answer error";

                break;
            case AT88SC1608_CARD_NOACTIVED:
                message = "Card is not actived";

                break;
            case AT88SC1608_VER_SC_ERR:
                message = "Password verify failed";

                break;
            case AT88SC1608_AUTHEN_ERR:
                message = "Authentication verify failed";

                break;
            case CONN_ERROR:
                message = "RPC I/O error";
                break;
            case ERR_INVALID_ARGUMENT:
                message = "Invalid params";
                break;
            case NO_SUPPORT_ERROR:
                message = "Not Support for this device";
                break;
            default:
                break;
        }
        return message;
    }

    /**
     * This overload only ever produces code 99 or 100 before delegating to the int lookup.
     */
    private static String searchMessage(String message) {
        int exceptionCode = CONN_ERROR;
        if (BaseException.isNoSupportMessage(message))
            exceptionCode = NO_SUPPORT_ERROR;
        return searchMessage(exceptionCode);
    }
}
