/*
 * Carries magnetic-card reader failures as a byte code plus message, mapping codes 98 to 102 to
 * fixed text and any other code to its decimal form.
 */
package com.pax.api;

/**
 * MagException is computer errors detection, can get a error message based on the wrong code.
 * 
 */
public class MagException extends BaseException {
    private static final long serialVersionUID = 1L;

    public byte exceptionCode = 99; // exception code

    public MagException(byte code) {
        super(searchMessage(code));
        exceptionCode = code;
    }

    public MagException(String message) {
        // exceptionCode keeps its default of 99 here.
        super(message);
    }

    public MagException(byte code, String message) {
        super(message);
        exceptionCode = code;
    }

    protected static MagException getMagException(String message) {
        byte ucCode;
        // Narrows the code found for the message text to a byte, then builds the message from that
        // same code, so the text and exceptionCode always agree.
        ucCode = (byte) searchMessage(message);
        MagException e = new MagException(searchMessage(ucCode));
        e.exceptionCode = ucCode;
        return e;
    }

    private static String searchMessage(byte ucCode) {
        // Without a matching case the signed decimal value is kept, e.g. (byte) 0xFD becomes "-3".
        String strErrMsg = ucCode + "";
        switch (ucCode) {
            case 99:
                strErrMsg = "RPC I/O error";
                break;
            case 98:
                strErrMsg = "parameter cannot be null";
                break;
            case 100:
                strErrMsg = "Not Support for this device";
                break;
            case 101:
                strErrMsg = "Not Permission for mag";
                break;
            case 102:
                strErrMsg = "Rpc busy";
                break;
        }
        return strErrMsg;
    }
}
