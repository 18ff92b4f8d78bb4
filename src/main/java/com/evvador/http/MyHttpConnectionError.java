package com.evvador.http;

import android.content.Context;

import com.evvador.R;

/**
 * Readable texts for the back end's refusals. The back end answers a refusal with a negative code
 * (ConstanceError) and, in "message", the name of that code (e.g. "CODE_ERR_MAIL_USED").
 */
public class MyHttpConnectionError {

    /**
     * The string resource for a ConstanceError code; any other code reads "retry".
     */
    public static int getErrorResource(int code) {
        // The tests run in order and the first equal constant wins, so two ConstanceError
        // constants with the same value both read as the first one's text.
        if (code == ConstanceError.CODE_ERR_NOT_VALID) return R.string.error_invalid_entry;
        if (code == ConstanceError.CODE_OPTION_UNAVAILABLE) return R.string.error_option_unavailable;
        if (code == ConstanceError.CODE_ERR_DELETE_USED) return R.string.used_product;
        if (code == ConstanceError.CODE_ERR_COUNTRY_ALREADY_USED) return R.string.error_country_already_used;
        if (code == ConstanceError.CODE_ERR_UNAUTHORIZED) return R.string.error_authorization;
        if (code == ConstanceError.CODE_ERR_COMPANY_IDENTIFICATION) return R.string.error_company_identification;
        if (code == ConstanceError.CODE_ERR_MAX_AUTHORIZED) return R.string.error_max_devices;
        if (code == ConstanceError.CODE_ERR_MAIL_USED) return R.string.error_mail_used;
        if (code == ConstanceError.CODE_ERR_PHONE_USED) return R.string.error_phone_number_used;
        if (code == ConstanceError.CODE_ERR_PHONE_NOT_VALID) return R.string.error_phone_number;
        if (code == ConstanceError.CODE_ERR_MAIL_NOT_VALID) return R.string.invalid_email;
        if (code == ConstanceError.CODE_ERR_REFERENCE_USED) return R.string.error_reference_used;
        if (code == ConstanceError.CODE_ERR_NAME_USED) return R.string.error_name_used;
        if (code == ConstanceError.CODE_ERR_CLIENT_USED) return R.string.error_client_used;
        if (code == ConstanceError.CODE_ERR_CODE_PRODUCT_USED) return R.string.error_code_product_used;
        return R.string.error_retry;
    }

    /**
     * The code that a message names ("CODE_ERR_MAIL_USED" gives CODE_ERR_MAIL_USED), 0 for another text.
     */
    static int getCode(String message) {
        // Only names beginning with "CODE_" are looked up, so a message naming another public
        // field of ConstanceError is not read as a code. A null message gives 0.
        if (message == null || !message.startsWith("CODE_"))
            return 0;
        try {
            // The name must be a public static int field of ConstanceError. getInt(null) reads
            // static fields only.
            return ConstanceError.class.getField(message).getInt(null);
        } catch (Exception e) {
            // A name that is absent, not static or not an int throws, and reads like a message
            // that names no code.
            return 0;
        }
    }

    public static String getErrorAPI(Context ctx, String message) {
        return ctx.getString(getErrorResource(getCode(message)));
    }

    /**
     * The per-screen variants give exactly the text of getErrorAPI.
     */
    public static String getErrorClientAPI(Context ctx, String message) {
        return getErrorAPI(ctx, message);
    }

    public static String getErrorProductAPI(Context ctx, String message) {
        return getErrorAPI(ctx, message);
    }

    public static String getErrorPointOfSaleAPI(Context ctx, String message) {
        return getErrorAPI(ctx, message);
    }

    public static String getErrorDataLevel(Context ctx, String message) {
        return getErrorAPI(ctx, message);
    }

    public static String getErrorHelpDeskAPI(Context ctx, String message) {
        return getErrorAPI(ctx, message);
    }
}
