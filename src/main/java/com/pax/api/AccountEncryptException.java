/*
 * Carries magnetic stripe error codes as a BaseException subclass, with an English message chosen
 * per code. The int constructor stores the code and looks its text up. The two-argument
 * constructor keeps the caller's text with the given code. The String constructor keeps the text
 * and leaves the code at its default of 99.
 */
package com.pax.api;

public class AccountEncryptException extends BaseException {

	private static final long serialVersionUID = 1L;

	/**
	 * The domain codes run from -2701 to -2709, and searchMessage also maps the literals 98 to
	 * 101.
	 */
	public static final int ERR_MSR_FAILED = -2701;          // 操作失败
	public static final int ERR_MSR_HEADERR = -2702;         // 起始符错
	public static final int ERR_MSR_ENDERR = -2703;          // 结束符
	public static final int ERR_MSR_LRCERR = -2704;          // LRC校验错
	public static final int ERR_MSR_PARERR = -2705;          // 奇偶校验错
	public static final int ERR_MSR_NOT_SWIPED = -2706;      // 尚未刷卡
	public static final int ERR_MSR_NO_DATA = -2707;         // 卡里没数据
	public static final int ERR_MSR_END_ZEROERR = -2708;     // 某条轨道尾0过多或0不够
	public static final int ERR_MSR_PED_DECRYPTERR = -2709;  // PED解密错误

	/**
	 * Only the int constructor and the two-argument constructor change this value.
	 */
	public int exceptionCode = 99;

	public AccountEncryptException(int exceptionCode) {

		super(searchMessage(exceptionCode));

		this.exceptionCode = exceptionCode;

	}

	public AccountEncryptException(int exceptionCode, String detailMessage) {

		super(detailMessage);

		this.exceptionCode = exceptionCode;

	}

	/**
	 * Unlike the card exceptions, this keeps the text as given and does not call
	 * isNoSupportMessage.
	 */
	public AccountEncryptException(String detailMessage) {

		super(detailMessage);
	}

	private static String searchMessage(int exceptionCode) {

		// Codes that no case matches keep their decimal text, so -2710 yields the message "-2710".
		String message = "" + exceptionCode;

		switch ( exceptionCode) {
			case ERR_MSR_FAILED:
				message = "Operation failed";
				break;
			case ERR_MSR_HEADERR:
				message = "Start symbol unfound";
				break;
			case ERR_MSR_ENDERR:
				message = "End symbol unfound";
				break;
			case ERR_MSR_LRCERR:
				message = "LRC error";
				break;
			case ERR_MSR_PARERR:
				message = "Data check error";
				break;
			case ERR_MSR_NOT_SWIPED:
				message = "Not swiped";
				break;
			case ERR_MSR_NO_DATA:
				message = "Card has not data";
				break;
			case ERR_MSR_END_ZEROERR:
				message = "Data format error";
				break;
			case ERR_MSR_PED_DECRYPTERR:
				message = "PED decrypt error";
				break;
			case 98:
				message = "parameter invalid";
				break;
			case 99:
				message = "RPC I/O error";
				break;
			case 100:
				message = "Not Support for this device";
				break;
			case 101:
				message = "No Permisson for this device";
				break;
			default:
				break;
		}

		return message;
	}
}
