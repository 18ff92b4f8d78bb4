/*
 * Kinds of history entry; HistoryElement maps three of the five.
 */
package fr.selranor.api.delegates.history;

public enum HistoryType
{
	REQUEST, RESULT, SIGNAL, EXCEPTION, SOCKET;

	private HistoryType()
	{
	}
}
