/*
 * Callbacks that report whether an asynchronous service connection succeeded or failed.
 */
package com.alnolix.sdk;

public interface ConnectionListener {

    void onConnectionDone();

    void onConnectionFailed();

}
