/*
 * Exception carrying an integer error code, with the message "JPOS Exception=" plus the code; the
 * String constructor parses the code with Integer.parseInt, so non-numeric text throws
 * NumberFormatException.
 */
package com.norvazo.csjlabellib.core;

public final class JposException extends Exception
{
    private int errorCode = 0;

    public JposException(int code) {
        this(code, "JPOS Exception=" + Integer.toString(code));
    }

    public JposException(int code, String message) {
        super(message);
        this.errorCode = code;
    }

    public JposException(String code) {
        this(Integer.parseInt(code), "JPOS Exception=" + code);
    }

    public final int getErrorCode() {
        return this.errorCode;
    }
}
