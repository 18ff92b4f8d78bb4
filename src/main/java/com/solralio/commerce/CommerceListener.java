package com.solralio.commerce;

import android.os.RemoteException;

import java.util.UUID;

/**
 * Listens for all Commerce related Events that have been triggered by the
 * Payment Platform. Events are delivered through the
 * {@link #handleEvent(CommerceEvent)} function. It allows for an immediate
 * response for the event by the application by returning a
 * {@link CommerceResponse} instance.
 * 
 * 
 * @see CommerceManager CommerceManager
 * 
 *
 */
public abstract class CommerceListener extends ICommerceListener.Stub {

    /**
     * Fixed at construction and never changes for the life of this listener.
     */
    private final String mUniqueListenerId;

    /**
     * CommerceListener Constructor.
     */
    public CommerceListener() {
        // A random UUID per instance, so two listeners of the same class still get distinct IDs.
        this.mUniqueListenerId = UUID.randomUUID().toString();
    }

    /**
     * Gets the unique listener id.
     * 
     * @return the unique listener id
     * @throws RemoteException
     *             RemoteException
     */
    @Override
    public String getUniqueListenerId() throws RemoteException {
        // This is the ID remote peers receive when they call through the binder.
        return this.mUniqueListenerId;
    }

    /**
     * Notifies the listener about an event that has been triggered by the
     * Payment Platform and returns a Response to the event.
     * 
     * @param event
     *            the event that has been triggered by the Payment Platform.
     * @return the listener's view on the event that has been delivered by the
     *         Payment Platform.
     */
    @Override
    public abstract CommerceResponse handleEvent(CommerceEvent event);
}
