/*
 * Exception with a primary code and a sub-code. The int constructor sets sub-code 0; the other
 * three use code 106. The (int, byte) form uses its int as sub-code with message "106, " plus it,
 * the String form uses sub-code 0, and the (String, byte) form uses sub-code 60002. The byte
 * arguments are ignored.
 */
package com.norvazo.csjlabellib.core;

public final class PrinterException2 extends Exception
{
	private int code;
    private int subCode;

    public PrinterException2(int code)
    {
        this(code, 0, String.valueOf(code));
    }

    public PrinterException2(int subCode, byte by) {
        this(106, subCode, "106, " + subCode);
    }

    public PrinterException2(String message)
    {
        this(106, 0, message);
    }

    public PrinterException2(String message, byte by) {
        this(106, 60002, message);
    }

    private PrinterException2(int primaryCode, int secondaryCode, String message) {
        super(message);
        this.code = primaryCode;
        this.subCode = secondaryCode;
    }

    public final int getCode() {
        return this.code;
    }

    public final int getSubCode() {
        return this.subCode;
    }
}
