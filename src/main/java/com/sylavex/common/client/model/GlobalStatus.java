package com.sylavex.common.client.model;

import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;

/**
 * Outcome of a request.
 */
public enum GlobalStatus {
    SUCCESS,
    REFUSED,
    ERROR;

    /** The status of a result value of the server ("Success", "Refused"...); anything else is an error. */
    public static GlobalStatus fromValue(String value) {
        // Case is ignored. A null value matches neither test and falls through.
        if (ResultEnumeration.SUCCESS.value.equalsIgnoreCase(value)) return SUCCESS;
        if (ResultEnumeration.REFUSED.value.equalsIgnoreCase(value)) return REFUSED;
        // Unknown results and null become ERROR, never SUCCESS.
        return ERROR;
    }
}
