package com.sylavex.common.nepsa.xml.simplexml.xpde;

/**
 * Result values of the server.
 */
public enum ResultEnumeration {
    SUCCESS("Success"),
    REFUSED("Refused"),
    ERROR("Error");

    public final String value;

    ResultEnumeration(String value) {
        this.value = value;
    }
}
