// Stand-in for the PAX DAL exception PrinterDevException (device SDK).
package com.pax.dal.exceptions;

public class PrinterDevException extends Exception {
    public PrinterDevException(String message) {
        super(message);
    }
}
