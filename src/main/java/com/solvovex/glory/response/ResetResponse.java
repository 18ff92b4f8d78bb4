/*
 * Wraps the reply to a reset request, with the base result handling unchanged.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class ResetResponse extends Response {

    public ResetResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }

}
