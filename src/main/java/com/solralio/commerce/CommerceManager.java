package com.solralio.commerce;

import java.util.Set;

/**
 * This class is the main entry point to the Payment Platform APIs. It is
 * responsible for starting, stopping and resuming new sessions, which in turn
 * allows for communicating with the Payment Platform APIs.
 *
 * @see CommerceEvent
 */
public abstract class CommerceManager {
	/**
	 * Establishes a session with the Payment Platform.
	 *
	 * @param commerceListener Listener for all events related to the current active session.
	 * @return true if the session has successfully started, false otherwise.
	 */
	public abstract boolean startSession(CommerceListener commerceListener);

	/**
	 * Starts a session with the Payment Platform.
	 *
	 * @param commerceListener  Listener for all events related to the current active session.
	 * @param applicationId The application Id that is recognized by the Payment Platform.
	 * @param sessionData   Configuration data that can be registered with the Payment Platform.
	 * @param flags         Session flags.
	 * @return true if the session has successfully started, false otherwise.
	 */
	@Deprecated
	public abstract boolean startSession(CommerceListener commerceListener, String applicationId, String sessionData, int flags);

	/**
	 * Cancels a currently running session.
	 *
	 * @return true if the session has successfully ended, false otherwise.
	 */
	public abstract boolean endSession();

	/**
	 * Gets a list of listeners that have been subscribed to any Events on the
	 * current Session ID.
	 *
	 * @return the list of listeners
	 */
	public abstract Set<CommerceListener> getListeners();

	/**
	 * Adds a Listener and allows for receiving any of its events.
	 *
	 * @param commerceListener the listener to be added
	 * @return true if the listener has successfully been added, false otherwise
	 */
	public abstract boolean addSessionListener(CommerceListener commerceListener);

	/**
	 * Removes an already registered listener from the list of registered listeners.
	 *
	 * @param commerceListener the listener to be removed
	 * @return True if the listener has successfully been removed, False otherwise
	 */
	public abstract boolean removeSessionListener(CommerceListener commerceListener);

	/**
	 * Resumes a session specified by the unique {@link CommerceManager} session Id.
	 *
	 * @param commerceListener  Listener for all events related to the current active session.
	 * @param sessionId       the unique session Id
	 * @return True if the session has successfully been resumed, False otherwise
	 */
	public abstract boolean resumeSession(CommerceListener commerceListener, String sessionId);

}
