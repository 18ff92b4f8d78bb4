package com.solvitec.florian.ckeeper.interfaces;

/**
 * Receives the raw answer string of a sent command, separate from the event listeners.
 */
public interface CommandeResponseListener {
    /**
     * It charged to capture responses from commands sent to the device (most of them are event
     * listener, but when a command is send this interface is used to get the answer)
     * @param s string with the answer
     */
    public void onCommandResponse(String s);
}
