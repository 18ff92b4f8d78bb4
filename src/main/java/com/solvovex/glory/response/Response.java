/*
 * Base for the reply wrappers. It keeps the SOAP reply and parses its result attribute into an int
 * once, at construction. It then interprets that code through the inherited error helper.
 * Subclasses read response and result directly and may override isSuccess or getString.
 */
package com.solvovex.glory.response;

import android.content.Context;

import com.solvovex.utility.error.ErrorCoinAcceptor;

import org.ksoap2.serialization.SoapObject;

public class Response extends ErrorCoinAcceptor {

    protected SoapObject response;
    protected int result;
    protected boolean isSuccess;

    public Response(Context ctx, SoapObject response) {
        super(ctx);
        this.response = response;
        // A non-numeric result attribute throws NumberFormatException here, so the object is never
        // built.
        this.result = Integer.valueOf((String) response.getAttribute("result"));
    }

    /**
     * Normalises the raw code. Listed codes pass through unchanged, OCCUPY_BY_ITSELF becomes
     * SUCCESS, and any unlisted code becomes PROGRAM_INNER_ERROR.
     */
    public int getResult() {
        int resultRetour;

        switch (result) {
            case SUCCESS:
                resultRetour = SUCCESS; break;
            case CANCEL: resultRetour = CANCEL; break;
            case OCCUPATION_BY_OTHER: resultRetour = OCCUPATION_BY_OTHER; break;
            case CANCEL_SHORT_SHORTAGE: resultRetour = CANCEL_SHORT_SHORTAGE; break;
            case CHANGE_SHORTAGE: resultRetour = CHANGE_SHORTAGE; break;
            case EXCLUSIVE_ERROR: resultRetour = EXCLUSIVE_ERROR; break;
            case AUTO_RECOVERY_FAILURE: resultRetour = AUTO_RECOVERY_FAILURE; break;
            case OCCUPY_BY_ITSELF: resultRetour = SUCCESS; break;
            case NOT_STOPPING: resultRetour = NOT_STOPPING; break;
            default: resultRetour = PROGRAM_INNER_ERROR;
        }

        return resultRetour;
    }

    public boolean isSuccess() {
        // Compares the raw code. Switch labels must be distinct, so OCCUPY_BY_ITSELF is not
        // success here, even though getResult maps it to SUCCESS.
        isSuccess = result == SUCCESS;
        return isSuccess;
    }

    public String getString() {
        return super.getString(result);
    }

}
