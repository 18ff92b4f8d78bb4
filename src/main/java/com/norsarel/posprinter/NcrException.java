package com.norsarel.posprinter;

/**
 * @class
 * @description NCRException class will throw exception.
 */
public class NcrException extends Exception {

	
	/**
	 * Fixed serial id so that serialized instances stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 3388241506152489937L;
	/** Error Constant  */
	private NcrPrinterConst.NcrErrorConst mErrorConst;
	/** Error Code  */
	private NcrDeviceConst.NcrErrorCode mErrorCode;
	
    public NcrException() {
        super();
    }

    public NcrException(String message, Throwable cause) {
        super(message, cause);
    }

    public NcrException(Throwable cause) {
        super(cause);
    }

    
    public NcrException(String message) {
        super(message);
    }

    /**
     * @description set error code
     * @param port error code
     */
    public NcrException(NcrDeviceConst.NcrErrorCode port) {
        // The message is the enum constant name, so getMessage gives the error name for logging.
        super(port.toString());
        this.mErrorCode = port;
    }
    
    /**
     * Only one of the two error fields is set per instance; the other stays null.
     */
    public NcrException(NcrPrinterConst.NcrErrorConst port) {
        super(port.toString());
        this.mErrorConst = port;
    }

    /**
     * @description Returns the last error Constant
     * 
     */
    public NcrPrinterConst.NcrErrorConst getErrorConst() {
        // Null when the exception was built from an NcrErrorCode or a plain message.
        return this.mErrorConst;
    }
    public NcrDeviceConst.NcrErrorCode getErrorCode() {
        // Null when the exception was built from an NcrErrorConst or a plain message.
        return this.mErrorCode;
    }

}
