package com.pax.api;

public class PrintException extends BaseException {

    private static final long serialVersionUID = 1L;
    
    public static final byte PRINTER_BUSY           = 1;    // Printer busy       
    public static final byte OUT_OF_PAPER           = 2;    // Out of paper       
    public static final byte DATA_PACKET_ERROR      = 3;    // The format of print data packet error 
    public static final byte PRINTER_PROBLEMS       = 4;    // There is a hardware problem for Printer 
    public static final byte FONT_NOT_EXIST         = 0x10; // Font is not exist  
    public static final byte FONT_FORMAT_ERR        = 0x15; // Font name format error 
    public static final byte PRINTER_OVER_HEATING   = 8;    // Printer over heating    
    public static final byte LOW_VOLTAGE            = 9;    // Lower power         
    public static final byte PACKAGE_TOO_LONG       = -2;   // Data package is too long
    public static final byte LACK_OF_FONT           = -4;   // Lack of font
    public static final byte COVER_OPEN             = -5;   // Cover open
    public static final byte CUTTER_JAM             = -6;   // Cutter jam
    public static final byte PRINT_UNFINISHED       = -0x10;
    public static final byte ERROR_UNSUPPORTED_ENCODING = 97;//Unsupported encoding
    
    /**
     * Stays 99 when the exception is built from a message alone, unless getPrintException sets it.
     */
    public byte exceptionCode = 99;


    /**
     * Constructor function <p>
     * Description:optimize the custom exception class</p>
     * @param message
     * 			exception message
     * PrintException.java  in  com.pax.api
     */
    public PrintException(String message) {
        super(message);
    }

    /**
     * Constructor function;<p>
     * The resulting exception object includes an printExecption Code, a non-default exception description should be specified:</p>
     * @param exceptionCode
     * 			exception code value
     */
    public PrintException(byte exceptionCode){
        // The message is looked up from the code.
        super((searchMessage(exceptionCode)));
        this.exceptionCode = exceptionCode;
    }
    
    /**
     * Constructor function;<p>
     * <pre>
     * The resulting exception object includes an PrintExecption Code, a non-default exception description 
     * should be specified;</pre>
	 * </p>
	 * @param exceptionCode
	 * 			exception code
	 * @param message
	 * 			exception message
	 */
	public PrintException(byte exceptionCode,String message){
		super(message);
		this.exceptionCode = exceptionCode;
	}
	
    protected static PrintException getPrintException(String message){
    	// The code derived from the message is narrowed to byte; the message is then rebuilt from
    	// that code through the table below.
    	byte searchCode = (byte) searchMessage(message);
    	String searchMessage = searchMessage(searchCode);
		PrintException PrintException = new PrintException(searchMessage);
		PrintException.exceptionCode = searchCode;
		return PrintException;
    }
    
    /**
     * Codes 97 to 102 are the general codes; the rest are the printer constants above. Unknown
     * codes and 0 keep the decimal text of the code, so 5 gives "5".
     */
    private static String searchMessage(byte exceptionCode){
    	String returnMessage = ""+exceptionCode;
    	switch(exceptionCode){
    		case 97:
    			returnMessage = "Unsupported encoding";
    			break;
    		case 98:
    			returnMessage = "parameter cannot be null, or parameter invalid";
    			break;
    		case 99:
    			returnMessage = "RPC I/O error";
    			break;
    		case 100:
    			returnMessage = "Not Support for this device";
    			break;
    		case PRINTER_BUSY:
    			returnMessage = "Printer busy";
    			break;
    		case OUT_OF_PAPER:
    			returnMessage = "Out of paper";
    			break;
    		case DATA_PACKET_ERROR:
    			returnMessage = "The format of print data packet error";
    			break;
    		case PRINTER_PROBLEMS:
    			returnMessage = "Printer is already open OR Printer problems ";
    			break;
    		case PACKAGE_TOO_LONG:
    			returnMessage = "Data package is too long.";
    			break;
    		case FONT_NOT_EXIST:
    			returnMessage = "Font is not exist";
    			break;
    		case FONT_FORMAT_ERR:
    			returnMessage = "Font name format error";
    			break;
    		case LACK_OF_FONT:
    			returnMessage = "Lack of font";
    			break;   			
    		case PRINTER_OVER_HEATING:
    			returnMessage = "Printer over heating";
    			break;
    		case COVER_OPEN:
    			returnMessage = "Cover open";
    			break;
    		case CUTTER_JAM:
    			returnMessage = "Cutter jam";
    			break;
    		case PRINT_UNFINISHED:
    			returnMessage = "Print unfinished";
    			break;
    		case 102:
    			returnMessage = "Rpc busy";
    			break;
    		case (byte)101:
    			returnMessage = "Not Permission for printer";
    			break;	 			
    		case 0:
    			break;
    				
    	}
    	return returnMessage;
    }
}
