/*
 * Runs one request/response exchange with a payment terminal. The constructor stores the request,
 * adding a hex length prefix for VIVAWALLET. run() then connects with the timeout, sends through
 * ECROutputStreamNIO and reads through ECRInputStream, closing everything afterwards. The answer
 * is read with getResultFrame. Connect failures become ConnectionException, and I/O failures
 * during the exchange become TransactionException.
 */
package com.torterio.io;

import android.util.Log;

import com.torterio.utility.ConcertModel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Objects;

/**
 * Sends a request to a POS terminal over a TCP socket and reads its answer.
 */
public class ECRServiceIO {
    public static final String LOG_TAG = "ECRServiceIO";

    /**
     * Stays null until run reads a reply.
     */
    private String resultFrame = null;
    private String request;

    private Socket sock;

    private final String ipAddress;
    private final String port;
    private final int timeout;
    private final ConcertModel modelTpe;

    private ECRInputStream inputStream;
    private ECROutputStreamNIO outputStream;

    public ECRServiceIO(String ip, String port, String request, int timeout, ConcertModel model) {
        this.request = request;
        if (model.equals(ConcertModel.VIVAWALLET)) {
            int lengthRequest = this.request.length();
            Log.d(LOG_TAG, "request " + request);
            Log.d(LOG_TAG, "request length " + lengthRequest);
            // The length includes the hex prefix itself, two digits up to 253 characters and three
            // beyond: 100 characters become 102, prefix "66"; 300 become 303, prefix "12F".
            if (lengthRequest <= 253) {
                lengthRequest = lengthRequest + 2;
                this.request = Integer.toString(lengthRequest, 16).toUpperCase() + this.request;
            } else {
                lengthRequest = lengthRequest + 3;
                this.request = Integer.toString(lengthRequest, 16).toUpperCase() + this.request;
            }
        }
        this.ipAddress = ip;
        this.port = port;
        this.timeout = timeout;
        this.modelTpe = model;
    }

    public void run() throws Exception {
        if ((port == null) || (ipAddress == null)) {
            throw new NullPointerException("IP/Port are null");
        }

        Objects.requireNonNull(request, "Request is null");
        Log.i(LOG_TAG, "Connecting to : " + ipAddress + " : " + port + " timeout : " + timeout);
        Log.d(LOG_TAG, "Send : " + request);
        try {
            sock = new Socket();
            sock.connect(new InetSocketAddress(ipAddress, Integer.parseInt(port)), timeout);

            try {
                Log.i(LOG_TAG, "Sending : " + request);
                outputStream = new ECROutputStreamNIO(sock.getOutputStream(), modelTpe);
                inputStream = new ECRInputStream(sock.getInputStream(), modelTpe);
                outputStream.writeProtocolUTF8(request);
                Log.i(LOG_TAG, "Waiting for POS " + request);
                resultFrame = inputStream.readResult();
                Log.i(LOG_TAG, "POS successfully answer : " + resultFrame);
                close();
            } catch (IOException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                close();
                // TransactionException is not an IOException, so the outer catch leaves it alone
                // and it reaches the caller as is.
                throw new TransactionException(e.getMessage());
            } catch (Throwable e) {
                Log.e(LOG_TAG, "Throwable " + e.getMessage());
                close();
                // Other errors still close the socket, then propagate unchanged.
                throw e;
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            throw new ConnectionException(e.getMessage());
        } catch (NumberFormatException e1) {
            Log.e(LOG_TAG, e1.getMessage(), e1);
        }

    }

    public String getRequest() {
        return request;
    }

    public String getResultFrame() {
        return resultFrame;
    }

    /**
     * Can be called more than once: fields are nulled afterwards and a close failure is only
     * logged.
     */
    public void close() {
        Log.e(LOG_TAG, "Close socket");
        try {
            if (inputStream != null)
                inputStream.close();
            if (outputStream != null)
                outputStream.close();
            if (sock != null) {
                Log.i(LOG_TAG, "Closing socket");
                sock.close();
            } else
                Log.i(LOG_TAG, "Socket already closed");
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
        inputStream = null;
        outputStream = null;
        sock = null;
    }

    public String getDescription() {
        return ipAddress + ":" + port;
    }
}
