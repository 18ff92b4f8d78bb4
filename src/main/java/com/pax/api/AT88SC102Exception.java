/*
 * Exception for AT88SC102 card operations, holding a numeric code in the public exceptionCode
 * field. Card errors are the negative codes -1 to -9, while 98, 99 and 100 are the shared
 * argument, connection and not-supported codes. The int constructor looks up a fixed message, and
 * the int-and-String constructor keeps the caller's text unchanged. The String-only constructor
 * reduces its text to either the not-supported or the RPC I/O message.
 */
package com.pax.api;

/**
 * AT88SC102Exception displays the error message of AT88SC102 interface
 */

public class AT88SC102Exception extends Exception {
	
	private static final long serialVersionUID = 1L;
	// Security memory card interface information
	// Cards does not exist
	public static final int AT88SC102_CARD_NOEXIST 	    = -1;
	// No power error
	public static final int AT88SC102_NO_POWER 		    = -2;
	// Address error
	public static final int AT88SC102_ADDR_ERR 		    = -3;
	// Write card error
	public static final int AT88SC102_PGM_ERR 		    = -4;
	// Data length error
	public static final int AT88SC102_LEN_ERR 		    = -5;
	// Password verify error
	public static final int AT88SC102_SCV_ERR 		    = -6;
	// Application area 1 erase error
	public static final int AT88SC102_EZ1V_ERR 		    = -7;
	// Application area 2 erase error
	public static final int AT88SC102_EZ2V_ERR 		    = -8;
	// Security level 1 is not allowed
	public static final int AT88SC102_NO_ALLOW 		    = -9;
	
	// common error code
	public static final int CONN_ERROR 					= 99;
	
	public static final int ERR_INVALID_ARGUMENT 		= 98;
	
	public static final byte NO_SUPPORT_ERROR 			= 100;
	
	/**
	 * The String-only constructor leaves this at CONN_ERROR unless
	 * BaseException.isNoSupportMessage accepts the text.
	 */
	public int 	exceptionCode = CONN_ERROR;
	
	public AT88SC102Exception(int _exceptionCode) {
		super(searchMessage(_exceptionCode));
		
		exceptionCode = _exceptionCode;
	}
	
	/**
	 * Skips the lookup table, so the code and the message need not match.
	 */
	public AT88SC102Exception(int _exceptionCode, String message) {
		super(message);
		exceptionCode = _exceptionCode;
	}
	
	
	/**
	 * The given text only decides which of two codes is used; it does not appear in getMessage().
	 */
	public AT88SC102Exception(String message) {
		super(searchMessage(message));
		
		if(BaseException.isNoSupportMessage(message)){
			exceptionCode = NO_SUPPORT_ERROR;
			return;
		}
	}
	
	/**
	 * The switch has no default, so a code without a case keeps its decimal text; for example, -10
	 * yields "-10".
	 */
	private static String searchMessage(int _errorCode){
		String msg = _errorCode + "";

		switch (_errorCode) {
			case AT88SC102_CARD_NOEXIST:
				msg = "Card not exist";
				break;
			case AT88SC102_NO_POWER:
				msg = "AT88SC102 no power";
				break;
			case AT88SC102_ADDR_ERR:
				msg = "AT88SC102 address error";
				break;
			case AT88SC102_PGM_ERR:
				msg = "AT88SC102 write card error";
				break;
			case AT88SC102_LEN_ERR:
				msg = "AT88SC102 data length error";
				break;
			case AT88SC102_SCV_ERR:
				msg = "AT88SC102 password verify error";
				break;
			case AT88SC102_EZ1V_ERR:
				msg = "AT88SC102 application area 1 erase error";
				break;
			case AT88SC102_EZ2V_ERR:
				msg = "AT88SC102 application area 2 erase error";
				break;
			case AT88SC102_NO_ALLOW:
				msg = "AT88SC102 not security level 1";
				break;
			case CONN_ERROR:
				msg = "RPC I/O error";
				break; 
			case ERR_INVALID_ARGUMENT:
				msg = "Invalid params";
				break; 
			case NO_SUPPORT_ERROR:
				msg = "Not Support for this device";
				break;
		}
		return msg;
	}
	
	private static String searchMessage(String errorMessage) {
		int errorCode = CONN_ERROR;
		
		if(BaseException.isNoSupportMessage(errorMessage)){
			errorCode = NO_SUPPORT_ERROR;
		}
		
		return searchMessage(errorCode);
	}
	
}
