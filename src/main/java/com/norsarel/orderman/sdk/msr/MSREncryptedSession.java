package com.norsarel.orderman.sdk.msr;

import android.os.RemoteException;

/**
 * Interface for a session that supports encrypted communication.
 */
public interface MSREncryptedSession extends MSRSession {
    /**
     * Sends the Authentication nonce and Authentication tag (MAC) to the SCRA
     * to continue the authentication handshake.
     *
     * @param nonce The Nonce acquired from the SCRA on the original Start Authorization
     *              command response.
     * @param mac The MAC acquired from the Authentication look-up server.
     * @return false if no active auth session has been found
     * @throws RemoteException if the remote call fails
     */
    boolean hostAuth(byte[] nonce, byte[] mac) throws RemoteException;

    /**
     * Starts the authentication handshake with the SCRA.
     *
     * @param reserved Reserved.
     * @return false if no active auth session has been found
     * @throws RemoteException if the remote call fails
     */
    boolean startAuth(byte[] reserved) throws RemoteException;
}
