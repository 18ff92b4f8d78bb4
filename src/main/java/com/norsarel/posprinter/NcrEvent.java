package com.norsarel.posprinter;

import java.util.EventObject;

/**
 * @class  
 * @description NCRPrinterEvent class is the created to receive any status update message from the POS Printer.
 *              This class contains the methods to get status code and status message.. 
 */
public class NcrEvent extends EventObject {
	/** Status  */
	protected int mStatus;
	/** Status message.  */
	protected String mStatusMessage;

	
	/**
	* @description creates a new event with the given parameter.
	* @param source the object on which the Event occurred
	* @param statusMessage status message of printer
	* @param status status from device
	*/
	public NcrEvent(Object source, String statusMessage, int status) {
		// EventObject rejects a null source with IllegalArgumentException, so every event must
		// name the object that raised it.
		super(source);
	
		// The status is kept as a raw int, so a listener has to match it against the getID values
		// of the constant enums itself.
		this.mStatus = status;
		this.mStatusMessage = statusMessage;
		
	}
	
	/**
	* @description get status from device
	*/
	public int getStatus() {
		return mStatus;
	}
	
	/**
	* @description get status message
	*/
	public String getStatusMessage() {
		return mStatusMessage;
	}
	
	
}
