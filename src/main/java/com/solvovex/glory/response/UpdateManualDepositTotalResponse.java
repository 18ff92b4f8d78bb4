/*
 * Wraps the SOAP reply that updates the manual deposit total, with the base result parsing and
 * message lookup unchanged.
 */
package com.solvovex.glory.response;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

public class UpdateManualDepositTotalResponse extends Response {

    private final String TAG = "UpdateManualDepositTotalResponse";

    public UpdateManualDepositTotalResponse(Context ctx, SoapObject response) {
        super(ctx, response);
    }

}
