package com.fenmeza;

import android.content.Context;
import android.util.Log;

import com.pax.dal.IDAL;
import com.pax.neptunelite.api.NeptuneLiteUser;

/**
 * Access to the PAX DAL.
 */
public final class GetObj {

    private GetObj() {
    }

    /** The DAL, or null when the terminal's service cannot give it. */
    public static IDAL getDal(Context context) {
        // Any failure of the service is logged and becomes null, so callers must check the result.
        try {
            return NeptuneLiteUser.getInstance().getDal(context);
        } catch (Exception e) {
            Log.e("GetObj", "getDal: " + e);
            return null;
        }
    }
}
