// Stand-in for the PAX DAL exception PiccDevException (device SDK).
package com.pax.dal.exceptions;

public class PiccDevException extends Exception {
    public PiccDevException(String message) {
        super(message);
    }
}
