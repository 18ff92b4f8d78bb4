package fr.renvovex.i18n.cmbase;

import java.util.Set;

/**
 * Allows you to set the locale of the new thread using the locale of the Thread
 * that launches it. Equivalent of Thread for the cash mag world
 *
 * 
 */

public class LocalizedThread extends Thread {

	/**
	 * <p>
	 * This constructor allows to set the new thread of locale against that of the
	 * Thread which launches it
	 * </p>
	 * 
	 * @param a_runnable
	 *            Runnable
	 */
	public LocalizedThread ( final Runnable a_runnable ) {
		super( a_runnable );
		// Runs on the launching thread, so the child inherits the creator's locale at construction
		// time rather than when started.
		I18n.setLocale( this, I18n.getLocale() );
	}

	/**
	 * Search for the old thread according to its id
	 * 
	 * @param threadId
	 *            The thread identifiant
	 * @return The found thread otherwise throw an IllegalArgument Exception
	 */
	public static Thread findThreadById ( final long threadId ) {
		// Snapshot of live threads only; a thread that has ended is not found and the call throws.
		final Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
		for( final Thread thread : threadSet ) {
			if( thread.getId() == threadId )
				return thread;
		}
		throw new IllegalArgumentException( "Unknown thread ID : " + threadId );
	}
}
