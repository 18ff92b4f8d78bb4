/*
 * Runs one request over a socket: connect, write the request set by setRequest, read and parse one
 * reply, then post a what code and an optional Bundle to the callback Handler before closing. A
 * transaction reply of ADDED switches the same runnable to a ticket-state query and polls it over
 * the same socket until a final state arrives or toCancel sets the flag the loop checks.
 * setRequest must be called before the thread starts, because run reads request and typeRequest
 * first.
 */
package com.solvovex.solviTec;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.solvovex.utility.error.ErrorCoinAcceptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class RunnableSocketSolviTec implements Runnable {
    private final String TAG = "ThreadSolviTec";
    private Context ctx;
    private String ip;
    private int port;
    private OutputStreamWriter out = null;
    private BufferedReader in = null;
    private Socket socket = null;
    private Handler callback;
    /**
     * Volatile because the controller sets these before start and getTicketState replaces them on
     * the worker thread during the run.
     */
    private volatile String request = null;
    private volatile ControllerSolviTec.TypeRequest typeRequest;
    private volatile TransactionParametersSolviTec parameters;
    private volatile boolean isCancel = false;

    public RunnableSocketSolviTec(Context ctx, String ip, int port, Handler callback) {
        this.ctx = ctx;
        this.ip = ip;
        this.port = port;
        this.callback = callback;
    }
    @Override
    public void run() {
        try {
            connection();
            // request is the string given to setRequest before start: S|1 for a connection test or
            // C|id|centimes for a transaction.
            sendRequest(request);
            TypeResponse state = getResponse();
            Bundle err = null;
            // A null state means the reply text matched no TypeResponse name.
            if(state != null) {
                Log.e(TAG, state.getName());
                switch (typeRequest) {
                    case CONNECT:
                        //An unknown command answer is reported as an error
                        switch (state) {
                            case UNKNOWN_COMMAND:
                                err = new Bundle();
                                err.putInt("TypeError", ErrorCoinAcceptor.PARAMETER_ERROR);
                                err.putString("TypeErrorMessage", new ErrorCoinAcceptor(ctx).getString(ErrorCoinAcceptor.PARAMETER_ERROR));
                                callback.sendMessage(callback.obtainMessage(HandlerSolviTec.ERROR, err));
                                break;
                            default:
                                // Any other recognised reply, even FAILED or INVALID_ID, counts as
                                // a successful connection.
                                callback.sendMessage(callback.obtainMessage(HandlerSolviTec.CONNECT));
                                break;
                        }
                        break;
                    case TRANSACTION:
                        switch (state) {
                            case ADDED:
                                //First step, we send another request to know the state of the transaction
                                getTicketState(parameters);
                                // Each pass resends the S|id query over the same socket and waits
                                // at least 3 s in getResponse, so queries go out at most once
                                // every 3 s.
                                while(true) {
                                    sendRequest(request);
                                    TypeResponse ticketState = getResponse();
                                    if(ticketState == TypeResponse.PENDING) {
                                        //PENDING, we keep polling until cancelled
                                        if(!isCancel) {
                                            continue;
                                        }
                                    }
                                    // Reached once the ticket leaves PENDING or the cancel flag is
                                    // set; the break after the switch ends the loop, so at most
                                    // one message is posted per transaction.
                                    if(ticketState != null) {
                                        switch (ticketState) {
                                            case OK:
                                                Bundle bundle = new Bundle();
                                                // The full amount is reported as inserted with no
                                                // overpayment, since getResponse yields only the
                                                // state.
                                                bundle.putFloat("overPm", 0F);
                                                bundle.putFloat("coinInserted", parameters.getAmount());
                                                bundle.putString("msg", "");
                                                callback.sendMessage(callback.obtainMessage(HandlerSolviTec.PAYMENT, bundle));
                                                Log.e(TAG, "STATE_TICKET : OK");
                                                break;
                                            // A PENDING here comes after a cancel.
                                            case PENDING:
                                            case CANCEL:
                                                callback.sendMessage(callback.obtainMessage(HandlerSolviTec.CANCEL));
                                                break;
                                            case NOT_FOUND:
                                                err = new Bundle();
                                                err.putInt("TypeError", ErrorCoinAcceptor.EXCLUSIVE_ERROR);
                                                err.putString("TypeErrorMessage", new ErrorCoinAcceptor(ctx).getString(ErrorCoinAcceptor.EXCLUSIVE_ERROR));
                                                callback.sendMessage(callback.obtainMessage(HandlerSolviTec.ERROR, err));
                                                break;
                                            // Other states post nothing here.
                                            default:
                                                break;
                                        }
                                    }
                                    else {
                                        //Error
                                        err = new Bundle();
                                        err.putInt("TypeError", ErrorCoinAcceptor.EXCLUSIVE_ERROR);
                                        err.putString("TypeErrorMessage", new ErrorCoinAcceptor(ctx).getString(ErrorCoinAcceptor.EXCLUSIVE_ERROR));
                                        callback.sendMessage(callback.obtainMessage(HandlerSolviTec.ERROR, err));
                                    }
                                    break;
                                }
                                break;
                            // FAILED, INVALID_ID, ALREADY_EXIST and every other first reply except
                            // ADDED post the same error as an unparsed reply.
                            default:
                                //Error
                                err = new Bundle();
                                err.putInt("TypeError", ErrorCoinAcceptor.EXCLUSIVE_ERROR);
                                err.putString("TypeErrorMessage", new ErrorCoinAcceptor(ctx).getString(ErrorCoinAcceptor.EXCLUSIVE_ERROR));
                                callback.sendMessage(callback.obtainMessage(HandlerSolviTec.ERROR, err));
                                break;
                        }
                        break;
                }
            }
            else {
                //Error if response is not at good format
                err = new Bundle();
                err.putInt("TypeError", ErrorCoinAcceptor.EXCLUSIVE_ERROR);
                err.putString("TypeErrorMessage", new ErrorCoinAcceptor(ctx).getString(ErrorCoinAcceptor.EXCLUSIVE_ERROR));
                callback.sendMessage(callback.obtainMessage(HandlerSolviTec.ERROR, err));
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            Bundle err = new Bundle();
            err.putInt("TypeError", ErrorCoinAcceptor.NOT_INTERNET);
            err.putString("TypeErrorMessage", new ErrorCoinAcceptor(ctx).getString(ErrorCoinAcceptor.NOT_INTERNET));
            callback.sendMessage(callback.obtainMessage(HandlerSolviTec.ERROR, err));
        }
        finally {
            try {
                // Closing always runs; the NullPointerException catch covers a run where
                // connection() threw before the socket or streams were assigned.
                closeConnection();
            }
            catch (IOException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
    private void connection() throws IOException {
        Log.e(TAG, "START SOCKET");
        // The socket is opened only once per runnable, so the polling loop reuses it; both streams
        // use the Cp1252 charset.
        if(socket == null) {
            socket = new Socket(ip, port);
            Log.e(TAG, "SOCKET CREATED");
            out = new OutputStreamWriter(socket.getOutputStream(), "Cp1252");
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "Cp1252"));
        }
    }
    private void sendRequest(String request) throws IOException {
        // No line terminator is added; the request text is sent exactly as built.
        out.write(request);
        out.flush();
    }
    private TypeResponse getResponse() throws InterruptedException, IOException {
        StringBuilder data = new StringBuilder();
        String comment;
        // A fixed 3 s wait comes first; the reply is then read until it is recognised or no
        // more text arrives within 3 s.
        Thread.sleep(3000);
        // A read that blocks longer than this throws SocketTimeoutException, caught below, so a
        // silent server ends reading with whatever text has already arrived.
        socket.setSoTimeout(3000);
        char[] chbuf = new char[1];
        TypeResponse response = null;
        try {
            // Stops on a recognised reply or at end of stream; partial or unrecognised text keeps
            // the outer loop reading and reparsing the growing buffer.
            while (response == null && in.read(chbuf) >= 0) {
                data.append(new String(chbuf));
                // Reads one char at a time while data is ready, then tries to parse the text.
                while (in.ready() && in.read(chbuf) >= 0) {
                    data.append(new String(chbuf));
                }
                comment = data.toString();
                Log.e(TAG, comment);
                // Everything after the first bar is matched, so S|OK gives OK; with no bar,
                // indexOf returns -1 and the whole text is matched.
                int pos = comment.indexOf("|");
                comment = comment.substring(pos + 1);
                Log.e(TAG, "comment : " + comment);
                response = TypeResponse.getFromString(comment);
            }
        }
        catch (SocketTimeoutException e) {
            Log.e(TAG, "SOCKET ANSWER TIMEOUT");
        }
        // An empty buffer means nothing arrived before the timeout or the stream ended, which run
        // reports as a connection error; non-empty unmatched text instead returns null.
        if(data.length() == 0) {
            throw new IOException();
        }
        return response;
    }
    private void closeConnection() throws IOException {
        in.close();
        out.flush();
        out.close();
        Log.e(TAG, "SOCKET FINISH");
        socket.close();
    }
    private void getTicketState(TransactionParametersSolviTec parameters) {
        // The transaction id becomes the query, e.g. S|AB12C3; the connection test uses the same
        // form with id 1.
        String request = "S|" + parameters.getIdTransaction();
        Log.e(TAG, "getTicketState|request : " + request);
        // Replaces the request fields so the polling loop's sendRequest(request) sends this query
        // instead of the original C request.
        setRequest(ControllerSolviTec.TypeRequest.STATE_TICKET, request, parameters);
    }
    public void setRequest(ControllerSolviTec.TypeRequest typeRequest, String request, TransactionParametersSolviTec parameters) {
        this.typeRequest = typeRequest;
        this.request = request;
        this.parameters = parameters;
    }
    /**
     * Called from another thread; the volatile flag makes the change visible to the polling loop.
     * The loop posts the ticket's one outcome at its next answer: CANCEL while it is still pending,
     * or PAYMENT if it was paid meanwhile.
     */
    public void toCancel() {
        isCancel = true;
    }
}
