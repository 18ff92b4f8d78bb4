/*
 * Contract for a service client that binds asynchronously, unbinds, and reports its connection
 * state.
 */
package com.alnolix.sdk;

public interface IIngenicoApi {

    void connect(ConnectionListener connectionListener);

    void disconnect();

    boolean isConnected();

}
