/*
 * Wraps the occupy reply. Success goes through getResult's mapping, so OCCUPY_BY_ITSELF also
 * counts as success.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class OccupyResponse extends Response {

    public OccupyResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }

    @Override
    public boolean isSuccess() {
        return super.getResult() == SUCCESS;
    }

}
