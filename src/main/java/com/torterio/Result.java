/*
 * Turns Handler messages into three callbacks. A subclass implements onSucceed, onCancel and
 * onFailed, and handleMessage picks one by msg.what and unpacks the Bundle in msg.obj.
 */
package com.torterio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class Result implements Handler.Callback {
    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;
    public static final int FAILED = 2;

    public abstract void onSucceed(float amount, String currencyIso, String customerTicket);

    public abstract void onCancel();

    public abstract void onFailed(int errType, String errMessage);

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case SUCCESS:
                // SUCCESS and FAILED expect msg.obj to be a Bundle, and any other object makes
                // this cast throw ClassCastException.
                Bundle payloadSucceed = (Bundle) msg.obj;
                onSucceed(payloadSucceed.getFloat("amount"),
                        payloadSucceed.getString("currencyIso"),
                        payloadSucceed.containsKey("customer_ticket")?
                        payloadSucceed.getString("customer_ticket") : "");
                return true;
            case CANCEL:
                onCancel();
                return true;
            case FAILED:
                Bundle payloadFailed = (Bundle) msg.obj;
                onFailed(payloadFailed.getInt("type_error"),
                        payloadFailed.getString("message_error"));
                return true;
            default:
                // Returning false tells the Handler this callback did not consume the message.
                return false;
        }
    }
}
