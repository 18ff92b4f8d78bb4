/*
 * Wraps the reply to a lock-unit request, with the base result handling unchanged.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class LockUnitResponse extends Response {

    public LockUnitResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }
}
