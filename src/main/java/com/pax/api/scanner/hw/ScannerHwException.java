/*
 * Carries a byte error code from the scanner hardware layer with a fixed English message chosen by
 * switching on that code. The byte constructor stores the code and looks up its message. The
 * String constructor maps the cause to either the no-support message or the service-not-available
 * message.
 */
package com.pax.api.scanner.hw;

import com.pax.api.BaseException;

public class ScannerHwException extends Exception {

	private static final long serialVersionUID = 1L;
	public static final byte COMMUNICATION_ERROR = -6;
	public static final byte USER_STOP_OP = -7;
	public static final byte SEND_SIGNAL_ERROR = -5;	
	public static final byte OUT_OF_TIME = -4;	
	public static final byte EXECUTE_ERROR = -3;
	public static final byte NO_MODULE_ERROR = -2;
	public static final byte SERVICE_NOT_AVAILABLE = 1;
	public static final byte ERR_INVALID_ARGUMENT = 98;
	public static final byte NO_SUPPORT_ERROR = 100;
	
	/**
	 * Starts as NO_SUPPORT_ERROR, and only the byte constructor assigns another value, so an
	 * exception built from a String keeps this code.
	 */
	public byte exceptionCode = NO_SUPPORT_ERROR;

	public ScannerHwException(byte exceptionCode) {
		super(ScannerHwException.searchMessage(exceptionCode));
		this.exceptionCode = exceptionCode;
	}
	
	public ScannerHwException(String cause) {
		super(ScannerHwException.searchMessage(cause));
		if (BaseException.isNoSupportMessage(cause)) {
			exceptionCode = NO_SUPPORT_ERROR;
		}
	}

	/**
	 * Any cause that BaseException does not recognise as a no-support message gets the
	 * SERVICE_NOT_AVAILABLE text, whatever the cause says.
	 */
	private static String searchMessage(String cause) {
		byte code = NO_SUPPORT_ERROR;
		if (BaseException.isNoSupportMessage(cause)) {
			code = NO_SUPPORT_ERROR;
		} else {
			code = SERVICE_NOT_AVAILABLE;
		}
		return searchMessage(code);
	}

	private static String searchMessage(byte code) {
		// Codes outside the listed constants, such as -1, match no case and give an empty message.
		String message = "";
		switch (code) {
        case COMMUNICATION_ERROR:
            message = "Decoding port communicate failed";
            break;
		
        case USER_STOP_OP:
            message = "User stops scanning";
            break;

        case OUT_OF_TIME:
            message = "Decoding timeout";
            break;   
            
        case SEND_SIGNAL_ERROR:
            message = "Decoding trigger signal send failed";
            break;   
            
		case EXECUTE_ERROR:
			message = "Execute function failed";
			break;
			
        case NO_MODULE_ERROR:
            message = "Not Support for this module";
            break;
            
        case SERVICE_NOT_AVAILABLE:
            message = "Service not available";
            break;
            
        case NO_SUPPORT_ERROR:
            message = "Not Support for this device";
            break;
        case ERR_INVALID_ARGUMENT:
        	message="Parameter invalid";
		}
		return message;
	}
}
