// Stand-in for the PAX DAL exception CommException (device SDK).
package com.pax.dal.exceptions;

public class CommException extends Exception {
    public CommException(String message) {
        super(message);
    }
}
