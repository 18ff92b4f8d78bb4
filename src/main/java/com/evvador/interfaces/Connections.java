/*
 * Callback pair reporting whether a connection succeeded or failed.
 */
package com.evvador.interfaces;

public interface Connections {
    public void onSuccessConnection();
    public void onErrorConnection();
}
