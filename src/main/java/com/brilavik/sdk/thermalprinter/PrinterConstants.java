/*
 * Message texts that PrinterManager passes to PrinterException along with a numeric error code.
 * Some calls use the three-argument constructor, which appends a detail suffix straight after the
 * text with no separator.
 */
package com.brilavik.sdk.thermalprinter;

/**
 *
 *  <p>
 *  Constant mapping various errors to strings and returns them.
 */
public class PrinterConstants 
{
    //***** Exception message *****
    public static final String    FAILED_GET_HANDLE               = "Failed to get handle.";
    public static final String    FAILED_CONNECT                   = "Failed to connect.";
    public static final String    FAILED_INITIALIZE               = "Failed to initialize.";
    /**
     * Paired with ERROR_INVALID_PARAM. With a detail it reads, for example, "Parameter is
     * invalid.:printerModel=7" for an unknown model 7.
     */
    public static final String    INVALID_PARAM                    = "Parameter is invalid.";
    public static final String    FAILED_ENCODE                    = "Failed to encode text data.";
    public static final String    LOW_MEMORY                       = "Out of Memory.";
    public static final String    RECEIVE_TIMEOUT                  = "Receive timeout.";
    public static final String    SEND_TIMEOUT                     = "Send timeout.";
    /**
     * Thrown with ERROR_PORT_NOT_OPENED when an operation runs with no printer object, either
     * before connect or after disconnect has cleared it.
     */
    public static final String    PORT_CLOSE                       = "Port closed.";
	/**
	 * Paired with ERROR_ACCESS_DENIED when RP-E10 or RP-D10 is requested over Bluetooth, or when
	 * resetPrinter is called on a non-USB port.
	 */
	public static final String    PORT_CANNOT_USE				 = "The port which cannot be used was specified.";
	/**
	 * Paired with ERROR_SHARING_VIOLATION when connect is called while the current printer still
	 * reports itself connected.
	 */
	public static final String    PORT_OPEN                        = "Port already open.";
    /**
     * Paired with ERROR_DATA_SIZE_ZERO when text or binary data passed for sending is null or
     * empty.
     */
    public static final String    DATA_SIZE_ZERO                   = "The data whose data size is 0 byte was specified.";
    public static final String    DATA_SIZE_OVER                   = "Data size is over 16KB.";
    public static final String    FILE_NOT_FOUND                   = "File does not exist.";
    public static final String    FILE_INVALID                     = "File is invalid.";
    public static final String    FILE_SIZE_OVER                   = "File size is over 1MB.";
    public static final String    FILE_USED                        = "The specified file is being used by another process.";
    public static final String    IMAGE_DATA_OVER                  = "Image data is over width and height.";
    public static final String    LOW_USER_AREA                    = "The remaining capacity of a user area is insufficient.";
    public static final String    LOW_EXTERNAL_RAM                 = "The remaining capacity of a external RAM is insufficient.";
    public static final String    INVALIT_NUM                      = "Style sheet number is invalid.";
    public static final String    STYLE_NUM_OVER                   = "The number of styles is over 64.";
}
