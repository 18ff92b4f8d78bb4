/*
 * Wraps the reply to an open request. getSessionId reads the SessionID child as text on every call
 * and does not cache it.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class OpenResponse extends Response {

    private final String TAG = "OpenResponse";

    public OpenResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }

    public String getSessionId() {
        return ((SoapPrimitive) response.getProperty("SessionID")).toString();
    }
}
