/*
 * Wraps the release reply. isSuccess accepts NOT_OCCUPIED as well as SUCCESS and stores the answer
 * in the inherited flag.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class ReleaseResponse extends Response {

    private final String TAG = "ReleaseResponse";

    public ReleaseResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }

    @Override
    public boolean isSuccess() {
        isSuccess = result == SUCCESS || result == NOT_OCCUPIED;
        return isSuccess;
    }
}
