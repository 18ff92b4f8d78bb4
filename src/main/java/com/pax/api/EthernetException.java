/*
 * Network exception holding a byte error code; when no message is given, the message is looked up
 * from the code.
 */
package com.pax.api;

public class EthernetException extends Exception { 
	private static final long serialVersionUID = 1L;
	
	public static final byte NO_SUPPORT_ERROR = 100;
	public static final byte CONN_ERROR = 99;
	
	public static final byte NET_ERR_FAIL  = (byte)(-1);
	public static final byte NET_ERR_ABRT  = (byte)(-3);
	public static final byte NET_ERR_CLSD  = (byte)(-5);
	public static final byte NET_ERR_ARG   = (byte)(-8);
    private static final byte NET_ERR_OTHER   = (byte)(-55);
    
    /**
     * Stays NET_ERR_OTHER when the exception is built from a message alone.
     */
    public byte exceptionCode = NET_ERR_OTHER;
    
    public EthernetException(byte code) {
    	super(searchMessage(code));
    	this.exceptionCode = code;
    }
    
    public EthernetException(byte code,String message) {
    	super(message);
    	this.exceptionCode = code;
    }
    
    public EthernetException(String message) {
        super(message);
    }
 
	/**
	 * Codes without a case, such as NET_ERR_FAIL, CONN_ERROR and NO_SUPPORT_ERROR, get an empty
	 * message.
	 */
	private static String searchMessage(byte code) {
		switch (code) {
		case NET_ERR_OTHER:
			return "other error";
		case NET_ERR_CLSD:
			return "Connection closed";
		case NET_ERR_ARG:
			return "Parameter invalid";
		case NET_ERR_ABRT:
			return "Establish connection failed";
		default:
			return ""; 
		}
	}
}
