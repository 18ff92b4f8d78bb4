// Stand-in for the PAX DAL serial (UART) channel interface (device SDK).
package com.pax.dal;

import com.pax.dal.exceptions.CommException;

public interface IComm {
    void connect() throws CommException;
    void disconnect() throws CommException;
    void send(byte[] data) throws CommException;
    /** Waits up to the receive timeout; returns the bytes read, at most len, empty on timeout. */
    byte[] recv(int len) throws CommException;
    /** Returns what is already received, without waiting. */
    byte[] recvNonBlocking() throws CommException;
    void setRecvTimeout(int timeoutMs);
    void reset();
}
