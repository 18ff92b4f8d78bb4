/*
 * Maps numeric AT24Cxx card error codes to readable messages and carries the code in the public
 * exceptionCode field. The int constructor looks up a fixed text for the code. The String
 * constructor uses its text only for a BaseException.isNoSupportMessage check, which chooses
 * between the not-supported and the RPC I/O message and code.
 */
package com.pax.api;

public class AT24CxxException extends Exception {
	
	private static final long serialVersionID = 1L;
	
	// no card error
	public static final int AT24Cxx_NO_CARD_ERROR 		= 1;
	// device occupy
	public static final int AT24Cxx_DEVICE_OCCUPY 		= 2;
	// reset failed
	public static final int AT24Cxx_RESET_ERROR 		= 3;
	
	// Param nums error
	public static final int AT24Cxx_PARA_NUM_ERR 		= 4;
	// Param "addr" is invalid
	public static final int AT24Cxx_PARA_ADDR_ERR 		= 5;

	// Not registered card interface
	public static final int AT24Cxx_DEVICE_CLOSE 		= 7;
	// Invalid card type
	public static final int AT24Cxx_DEVICE_NOVALID 		= 8;
	// Parameter "cardType" is incorrect
	public static final int AT24Cxx_CTYPE_ERR 			= 10;
	// device addres is incorrect
	public static final int AT24Cxx_DEVADDR_ERR 		= 11;
		
	/**
	 * Code 9 maps to the message "TWI WB error" in searchMessage.
	 */
	public static final int AT24Cxx_TWI_WB_ERR 			= 9;
	// Timeout error 
	public static final int AT24Cxx_CHIP_WTIMEOUT 		= 12;

	// common error type
	public static final int CONN_ERROR 					= 99;
	
	/**
	 * The manager raises this when a slot, length or data argument fails its local check, before
	 * any native call is made.
	 */
	public static final int ERR_INVALID_ARGUMENT 		= 98;
	
	/**
	 * Declared as byte but widened to int wherever it is compared or stored. The managers use it
	 * when the native library cannot be linked.
	 */
	public static final byte NOT_SUPPORT_ERROR 			= 100;
	
	/**
	 * The String constructor leaves this at CONN_ERROR unless the text is recognized as a
	 * not-supported message.
	 */
	public int exceptionCode = CONN_ERROR;
	
	public AT24CxxException(int _exceptionCode) {
		super(searchMessage(_exceptionCode));
		exceptionCode = _exceptionCode;
	}
	
	public AT24CxxException(String errorMessage) {
		super(searchMessage(errorMessage));
		
		if(BaseException.isNoSupportMessage(errorMessage)){
			exceptionCode = NOT_SUPPORT_ERROR;
			return;
		}
	}

	/**
	 * Unknown codes reach the default branch and keep their decimal text. For example, code 6 has
	 * no constant, so its message is "6".
	 */
	private static String searchMessage(int _errorCode) {
		String message = _errorCode + "";
		
		switch (_errorCode) {
			case AT24Cxx_NO_CARD_ERROR:
				message = "No card inserted";
				break;
			case AT24Cxx_DEVICE_OCCUPY:
				message = "The device is occupied";
				break;
			case AT24Cxx_RESET_ERROR:
				message = "Reset failed";
				break;
			case AT24Cxx_PARA_NUM_ERR:
				message = "Param nums error";
				break;
			case AT24Cxx_PARA_ADDR_ERR:
				message = "Param \"addr\" is invalid";
				break;
			case AT24Cxx_DEVICE_CLOSE:
				message = "Card interface is not registered";
				break;
			case AT24Cxx_DEVICE_NOVALID:
				message = "Invalid card type which is not part of AT24Cxx series";
				break;
			case AT24Cxx_CTYPE_ERR:
				message = "Parameter\"cardType\" is incorrect";
				break;
			case AT24Cxx_DEVADDR_ERR:
				message = "Parameter\"devAddr\" is incorrect";
				break;
			case AT24Cxx_TWI_WB_ERR:
				message = "TWI WB error";
				break;			
			case AT24Cxx_CHIP_WTIMEOUT:
				message = "Timeout error";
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
	
	private static String searchMessage(String errorMessage) {
		int errorCode = CONN_ERROR;
		
		if(BaseException.isNoSupportMessage(errorMessage)){
			errorCode = NOT_SUPPORT_ERROR;
		}
		
		return searchMessage(errorCode);
	}
}
