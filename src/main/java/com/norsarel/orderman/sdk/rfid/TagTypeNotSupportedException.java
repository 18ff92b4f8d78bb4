package com.norsarel.orderman.sdk.rfid;

/**
 *  This exception is thrown when the requested operation cannot be performed
 *  with the given tag type. The system checks the list of tag types supported
 *  by the service when provided by the client. If not on the list or the list
 *  is not provided, this exception is thrown by {@link RFIDAdapter}.
 */
@SuppressWarnings("WeakerAccess")
public class TagTypeNotSupportedException extends Exception
{

    /**
     * Has no message or cause, so callers can only learn from the exception type that the tag type
     * was rejected.
     */
    public TagTypeNotSupportedException()
	{
		throw new RuntimeException("stub");
	}

}
