/*
 * Implemented by recorded events; format supplies each entry's log text.
 */
package fr.renvovex.api.delegates.history;

public interface Loggable {

	public String format();
	
}
