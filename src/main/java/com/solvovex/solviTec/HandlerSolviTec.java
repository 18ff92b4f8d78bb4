/*
 * Turns the what codes posted by RunnableSocketSolviTec into abstract callbacks for subclasses to
 * implement. ControllerSolviTec wraps an instance in a Handler, so these calls run on that
 * Handler's thread.
 */
package com.solvovex.solviTec;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class HandlerSolviTec implements Handler.Callback {
    public static final int CONNECT = 0;
    public static final int PAYMENT = 1;
    public static final int CANCEL = 2;
    public static final int STATE_TICKET = 3;
    public static final int ERROR = 99;
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case CONNECT:
                onSuccess();
                return true;
            case PAYMENT:
                // obj is cast to Bundle; a failed cast or an exception from the callback is
                // printed and dropped, and the message still counts as handled.
                try {
                    onPayment((Bundle) message.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case CANCEL:
                onCancel();
                // Returning false lets the wrapping Handler run its own handleMessage as well.
                return false;
            case STATE_TICKET:
                onGetTicket();
                return true;
            case ERROR:
                try {
                    onFailed((Bundle) message.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
        }
        return false;
    }

    public abstract void onSuccess();

    public abstract void onFailed(Bundle bundle);

    public abstract void onPayment(Bundle bundle);

    public abstract void onGetTicket();

    public abstract void onCancel();
}
