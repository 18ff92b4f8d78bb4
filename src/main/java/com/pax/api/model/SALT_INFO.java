package com.pax.api.model;

/**
 * Salt id with its date.
 */
public class SALT_INFO {
    public byte[] saltID;
    public String date;

    /**
     * Stores the given array reference as is; later changes by the caller show here.
     */
    public SALT_INFO(byte[] saltId, String date) {
        this.saltID = saltId;
        this.date = date;
    }
}
