/*
 * Categories of history events; HistoryElement maps three of them.
 */
package fr.renvovex.api.delegates.history;

public enum HistoryType {

	REQUEST,
	RESULT,
	SIGNAL,
	EXCEPTION,
	SOCKET;

}
