package com.fenmeza;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Turns the messages that Controller posts into calls: 0 login done, 1 login failed, 2 transaction
 * accepted, 3 transaction failed, 4 a text to show, 5 a question to ask (6 the question is over).
 */
public abstract class HandlerPax implements Handler.Callback {

    public abstract void onValid(ReceiptResponse response);

    public abstract void onError(ReceiptResponse response);

    public abstract void onLogin();

    /** A question of the terminal: its text and the labels of its answers. */
    public abstract void onCredit(String text, String[] labels);

    public abstract void onPostUIRequest(String text);

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                onLogin();
                return true;
            case 1:
                // A failed login carries no response object, so an empty one is built for onError.
                onError(new ReceiptResponse(null, null));
                return true;
            case 2:
                onValid((ReceiptResponse) msg.obj);
                return true;
            case 3:
                onError((ReceiptResponse) msg.obj);
                return true;
            case 4:
                onPostUIRequest((String) msg.obj);
                return true;
            case 5:
                Bundle question = (Bundle) msg.obj;
                // Expects a Bundle with the text under "msg" and the answer labels under
                // "libelle".
                onCredit(question.getString("msg"), question.getStringArray("libelle"));
                return true;
            // Other codes, 6 among them, return false, so the Handler's own handleMessage gets
            // them.
            default:
                return false;
        }
    }
}
