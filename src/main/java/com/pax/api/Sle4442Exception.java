/*
 * Wraps SLE4442 status codes, negative numbers in this class, in a checked exception, alongside
 * the positive codes 98 to 100. A code maps to fixed text, and unknown codes fall back to their
 * decimal form. A text-only construction becomes NO_SUPPORT_ERROR or stays CONN_ERROR.
 */
package com.pax.api;

public class Sle4442Exception extends Exception {
	//error code list
	public static final int SLE4442_NOT_OPEN = -1;
	public static final int SLE4442_SLOT_ERR = -2;
	public static final int SLE4442_CARD_NOEXIST = -3;
	public static final int SLE4442_CARD_NOT_RESET = -4;
	public static final int SLE4442_SIZE_EXCEED = -5;
	public static final int SLE4442_ATR_ERR = -10;
	public static final int SLE4442_VER_SC_ERR = -11;
	public static final int SLE4442_RdWr_ERR = -12;
	public static final int SLE4442_CARD_LOCK = -13;
	public static final int SLE4442_UP_SC_ERR = -14;
	
	public static final int ERR_INVALID_ARGUMENT = 98;
	public static final int CONN_ERROR = 99;//通讯错误
	public static final byte NO_SUPPORT_ERROR = 100;

	/**
	 * Default used when the text-only constructor does not see a no-support message.
	 */
	public int exceptionCode = CONN_ERROR;

	public Sle4442Exception(int exceptionCode) {
		super(searchMessage(exceptionCode));
		this.exceptionCode = exceptionCode;
	}

	public Sle4442Exception(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}
	
	public Sle4442Exception(String detailMessage) {
		// The given text is used only for classification; the stored message is the looked-up one.
		super(searchMessage(detailMessage));

		if(BaseException.isNoSupportMessage(detailMessage))
		{
			exceptionCode = NO_SUPPORT_ERROR;
		}
	}
	
	private static final long serialVersionUID = 1L;

	private static String searchMessage(int exceptionCode)
	{
		// Unlisted codes keep their decimal text, so -6 produces "-6" while -5 produces "Size
		// Exceed error".
		String errStr = "";
		errStr += exceptionCode;
		switch (exceptionCode) {
		case SLE4442_NOT_OPEN:
			errStr = " Sle4442 not opened";
			break;
		case SLE4442_SLOT_ERR:
			errStr = "Invalid Slot";
			break;
		case SLE4442_CARD_NOEXIST:
			errStr = "Card not exist error";
			break;
		case SLE4442_CARD_NOT_RESET:
			errStr = "Card not Reset error";
			break;
		case SLE4442_SIZE_EXCEED:
			errStr = "Size Exceed error";
			break;
		case SLE4442_ATR_ERR:
			errStr = "Atr error";
			break;
		case SLE4442_VER_SC_ERR:
			errStr = "Verify Security error";
			break;
		case SLE4442_RdWr_ERR:
			errStr = "Read or Write Data error";
			break;
		case SLE4442_CARD_LOCK:
			errStr = "Card Lock error";
			break;
		case SLE4442_UP_SC_ERR:
			errStr = "Update Security error";
			break;
		case ERR_INVALID_ARGUMENT:
			errStr = "parameter cannot be null";
			break;
		case CONN_ERROR:
			errStr = "RPC I/O error";
			break;
		case NO_SUPPORT_ERROR:
			errStr = "Not Support for this device";
			break;
		}
		return errStr;
	}
	
	private static String searchMessage(String detailMessage)
	{	
		// Any text not recognised as a no-support message is treated as a connection error.
		return searchMessage(BaseException.isNoSupportMessage(detailMessage) ? NO_SUPPORT_ERROR : CONN_ERROR );
	}
}
