/*
 * Routes a Message to onValid with a ksoap2 SoapObject when what is SUCCESS (0), or to onError
 * with a String when it is FAILED (1). Any other code is ignored yet still reported as handled by
 * returning true.
 */
package com.solvovex.glory.handler;

import android.os.Handler;
import android.os.Message;

import org.ksoap2.serialization.SoapObject;

public abstract class HandlerFCC implements Handler.Callback {
    public static final int SUCCESS = 0;
    public static final int FAILED = 1;

    public abstract void onValid(SoapObject response);

    public abstract void onError(String error);

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case SUCCESS:
                onValid((SoapObject) msg.obj);
                break;
            case FAILED:
                onError((String) msg.obj);
                break;
        }
        return true;
    }
}
