package GALTADEX.OPI.Message;

/**
 * The kind of input a device response carries back to the terminal.
 */
public enum DeviceResponseInputType
{
    None,
    Failure,
    /**
     * These three match the InNumber, InString and InBoolean values a DeviceResponse can write.
     */
    Number,
    String,
    Boolean
}
