/*
 * Defines the error type raised by the PUK read and write calls, pairing an int code with a text
 * message. The int constructor fills the message from a private code table, while getPukException
 * first derives a code from a message string and then rebuilds the text from that code. The
 * message-only constructor keeps the default code CONN_ERROR (99).
 */
package com.pax.api;

public class PukException extends BaseException {

    private static final long serialVersionUID = 1L;
    
    public static final int CONN_ERROR = 99;    
    public static final int PUK_RET_PARAM_ERR                   = -1;
    public static final int PUK_RET_NULL_ERR                    = -2;
    public static final int PUK_RET_SIG_ERR                     = -3;
    public static final int PUK_RET_WRITE_ERR                   = -4;
    public static final int PUK_RET_LEVEL_ERR                   = -5;
    public static final int PUK_RET_NO_SUPPORT_ERR              = -6;
    public static final int PUK_RET_SIG_EXPIRATION_ERR          = -7;
    public static final int PUK_RET_PUK1_EXPIRATION_ERR         = -8;
    public static final int PUK_RET_PUK2_EXPIRATION_ERR         = -9;
    public static final int PUK_RET_PUK3_EXPIRATION_ERR         = -10;
    public static final int PUK_RET_SIG_TYPE_ERR                = -11;
    /**
     * Declared as byte but matched against int codes in searchMessage, where it widens to 100.
     */
    public static final byte NO_SUPPORT_ERROR                   = 100;
    
    /**
     * Stays 99 when the exception is built from a message only, since that constructor never sets
     * it.
     */
    public int exceptionCode = CONN_ERROR;


    /**
     * Constructor function <p>
     * Description:optimize the custom exception class</p>
     * @param message
     * 			exception message
     */
    public PukException(String message) {
        super(message);
    }

    /**
     * Constructor function;<p>
     * The resulting exception object includes a PukException Code, a non-default exception description should be specified:</p>
     * @param exceptionCode
     * 			exception code value
     */
    public PukException(int exceptionCode){
        // Message comes from the code table; an unlisted code such as 42 yields the text "42".
        super(String.valueOf(searchMessage(exceptionCode)));
        this.exceptionCode = exceptionCode;
    }
    
    /**
     * Constructor function;<p>
     * <pre>
     * The resulting exception object includes a PukException Code, a non-default exception description 
     * should be specified;</pre>
	 * </p>
	 * @param exceptionCode
	 * 			exception code
	 * @param message
	 * 			exception message
	 */
	public PukException(int exceptionCode,String message){
		super(message);
		this.exceptionCode = exceptionCode;
	}
	
    public static PukException getPukException(String message){
        // The looked-up code is narrowed to byte before widening back to int, so a result outside
        // -128..127 wraps, e.g. 200 becomes -56.
        int searchCode = (byte) searchMessage(message);
    	// The returned exception carries the table text for this code, not the message passed in.
    	String searchMessage = searchMessage(searchCode);
        PukException exception = new PukException(searchMessage);
        // Set after construction because the String constructor leaves the default code 99.
        exception.exceptionCode = searchCode;
        return exception;
    }

    
    private static String searchMessage(int exceptionCode){
    	// Default for codes with no case below is the code in decimal, e.g. -12 gives "-12".
    	String returnMessage = ""+ exceptionCode;
    	switch(exceptionCode){
    		case CONN_ERROR:
    			returnMessage = "RPC I/O error";
    			break;
    		case NO_SUPPORT_ERROR:
    			returnMessage = "Not Support for this device";
    			break;
    		case PUK_RET_PARAM_ERR:
                returnMessage = "Invalid param";
                break;
    		case PUK_RET_NULL_ERR:
                returnMessage = "PUK is invalid";
                break;
    		case PUK_RET_SIG_ERR:
                returnMessage = "PUK signature error";
                break;
    		case PUK_RET_WRITE_ERR:
                returnMessage = "PUK write error";
                break;
    		case PUK_RET_LEVEL_ERR:
                returnMessage = "PUK level error";
                break;
    		case PUK_RET_NO_SUPPORT_ERR:
                returnMessage = "PUK not support error";
                break;
    		case PUK_RET_SIG_EXPIRATION_ERR:
                returnMessage = "PUK signature expiration error";
                break;
    		case PUK_RET_PUK1_EXPIRATION_ERR:
                returnMessage = "PUK1 expiration error";
                break;
    		case PUK_RET_PUK2_EXPIRATION_ERR:
                returnMessage = "PUK2 expiration error";
                break;   			
    		case PUK_RET_PUK3_EXPIRATION_ERR:
                returnMessage = "PUK3 expiration error";
                break;
    		case PUK_RET_SIG_TYPE_ERR:
                returnMessage = "PUK signature type error";
                break;
    		// 102 has no named constant here but still maps to a fixed message.
    		case 102:
                returnMessage = "Rpc busy";
                break;
    	}
    	return returnMessage;
    }
}
