package com.solvovex.glory.response;

import android.content.Context;

import com.solvovex.utility.error.ErrorCoinAcceptor;

import org.ksoap2.serialization.SoapObject;

/**
 * Base for all device replies; stores the raw result code from the reply attribute.
 */
public class Response extends ErrorCoinAcceptor {

    protected SoapObject response;
    protected int result;
    protected boolean isSuccess;

    public Response(Context ctx, SoapObject response) {
        super(ctx);
        this.response = response;
        // Parsed once here; a missing or non-numeric result attribute makes construction throw.
        this.result = Integer.valueOf((String) response.getAttribute("result"));
    }

    /**
     * Maps raw codes to the set callers handle: 17 becomes 0, unlisted codes become 99.
     */
    public int getResult() {
        int resultRetour;

        switch (result) {
            case 0:
                resultRetour = 0; break;
            case 1: resultRetour = 1; break;
            case 3: resultRetour = 3; break;
            case 9: resultRetour = 9; break;
            case 10: resultRetour = 10; break;
            case 11: resultRetour = 11; break;
            case 13: resultRetour = 13; break;
            case 17: resultRetour = 0; break;
            case 100: resultRetour = 100; break;
            default: resultRetour = 99;
        }

        return resultRetour;
    }

    public boolean isSuccess() {
        // Uses the raw code, so 17 is not success here even though getResult maps it to 0.
        isSuccess = result == 0;
        return isSuccess;
    }

    public String getString() {
        // Message is chosen from the raw code, not the mapped one.
        return super.getString(result);
    }

}
