/*
 * Logs at debug level, under the caller's label, the milliseconds since construction or the
 * previous call, then restarts timing from now.
 */
package fr.renvovex.widgets.library;

import fr.renvovex.core.logs.Log;

import java.util.Date;

public class TimeExecChrono {

	private Date currentChrono = new Date();

	public void showExecutionTime(String logInfo) {
		Date lastChrono = new Date();
		Log.debug("[" + logInfo + "] : " + (lastChrono.getTime() - currentChrono.getTime()) + "ms");
		currentChrono = lastChrono;
	}

}
