package com.brilavik.sdk.thermalprinter;

/**
 * Exception which integrates error when communication error and the printer error occur.
 * 
 * <p>
 * PrinterException wraps each error based on the content of the error.
 * Error code is obtained with getErrorCode ().
 * 
 */

public class PrinterException extends Exception 
{
	private static final long	serialVersionUID 		 = 8976740457668208401L;
    
	//***** Error code (previous compatible layer) *****
	/** Cannot open port. */
	public final static int	ERROR_ACCESS_DENIED		 =    -1;
	/** Port already open. */
	public final static int	ERROR_SHARING_VIOLATION	 =   -11;
	/** Port is not open. */
	public final static int	ERROR_PORT_NOT_OPENED	 =   -12;
	/** Printer initialization failure. */
	public final static int	ERROR_DEVICE_INITIALIZE_FAILED   =   -31;
    
	
	/** No connection.(Bluetooth) */
	public final static int	ERROR_DEVICE_NOT_CONNECTED 	= -21;
	/** Parameter is invalid. */
	public final static int ERROR_INVALID_PARAM 		= -9999;
	/** No memory. */
	public final static int	ERROR_LOW_MEMORY			= -311;
	/** Time-out occurred */
	public final static int ERROR_TIMEOUT				= -201;
	/** Data size is 0 byte */
	public final static int ERROR_DATA_SIZE_ZERO		= -101;
	/** Data size is maximum over */
	public final static int ERROR_OVER_MAX_DATA_SIZE		= -102;
	/** Encoding error */
	public final static int ERROR_ENCODE_FAILED			= -111;
	/** File does not exist */
	public final static int ERROR_FILE_NOT_FOUND		= -301;
	/** File is being used */
	public final static int ERROR_FILE_USED				= -302;
	/** File is invalid */
	public final static int ERROR_FILE_INVALID			= -303;
	/** Image data size is maximum over */
	public final static int ERROR_OVER_MAX_IMAGE			= -312;
	/** The remaining capacity of a user area is insufficient. */
	public final static int ERROR_LOW_USER_AREA			= -401;
	/** The remaining capacity of a external RAM is insufficient. */
	public final static int ERROR_LOW_EXTERNAL_RAM		= -402;
	/** Style sheet number is invalid. */
	public final static int ERROR_INVALID_NO			= -501;
	/** Style sheet number is invalid. */
	public final static int ERROR_INVALIT_NO			= -501;
	/** The number of styles is over 64. */
	public final static int ERROR_OVER_STYLE_NUM		= -502;

	/**
	 * Set once in the constructor. Callers tell errors apart by this code, because the message may
	 * carry free detail text.
	 */
	private int				mErrorCode;
    
	/**
	 * The message is stored by Exception. The code is kept separately.
	 */
	public PrinterException(int aErrorCode, String aMessage)
	{
		super(aMessage);
		
		mErrorCode = aErrorCode;
	}

	public PrinterException(int aErrorCode, String aMessage, String aDetailMessage)
	{
		// Plain concatenation, e.g. "Parameter is invalid." + ":printerModel=7" gives "Parameter
		// is invalid.:printerModel=7".
		super(aMessage + aDetailMessage);
		
		mErrorCode = aErrorCode;
	}
	
	//***** Getter *****
	public int getErrorCode()
    {
		return mErrorCode;
	}
	
}
