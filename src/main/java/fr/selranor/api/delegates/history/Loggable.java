/*
 * Entries HistoryManager can record; format supplies the logged text.
 */
package fr.selranor.api.delegates.history;

public interface Loggable
{
	String format();
}
