/*
 * Wraps the SOAP reply to a register-event request, with the base result handling unchanged.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class RegisterEventResponse extends Response {

    public RegisterEventResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }
}
