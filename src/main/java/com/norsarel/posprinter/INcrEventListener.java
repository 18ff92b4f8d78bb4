package com.norsarel.posprinter;

import java.util.EventListener;

/**
 * @interface 
 * @description There is 2 command for receiving status and error from device on form. 
 *              Implement this class on Activities or Classes that want to use NCR Printer SDK
 *               
 */
public interface INcrEventListener extends EventListener {
	
	/**
	 * @description when operation is successfully implemented and new device status occurred
	 * @param event will contains status and status message
	 */
	public void statusUpdateOccurred(NcrEvent event);

	/**
	 * @description called when the device reports an error
	 * @param event will contains error and error message
	 */
	public void errorOccurred(NcrEvent event);
}
