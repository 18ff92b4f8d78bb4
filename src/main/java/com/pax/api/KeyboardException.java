/*
 * Turns keyboard failure codes into exceptions with readable text: a byte code maps to fixed text,
 * while a message string is reduced to code 99 or 100 depending on whether isNoSupportMessage
 * accepts it.
 */
package com.pax.api;

/**
 * KeyboardException is computer errors detection, can get a error message based on the wrong code
 * 
 */
public class KeyboardException extends BaseException {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 99 unless a constructor sets it; the String constructor can only change it to 100.
     */
    public byte exceptionCode = 99; // exception code

    public KeyboardException(byte code) {
        super(searchMessage(code));
        exceptionCode = code;
    }

    public KeyboardException(String message) {
        // The text passed up is the looked-up message for 99 or 100, not the given string.
        super(searchMessageStr(message));

        if (isNoSupportMessage(message)) {
            exceptionCode = 100;
        }
    }

    public KeyboardException(byte code, String message) {
        super(message);
        exceptionCode = code;
    }

    private static String searchMessage(byte ucCode) {
        // Codes without a case keep their decimal text, so code 5 gives "5".
        String strErrMsg = ucCode + "";
        switch (ucCode) {
            case 98:
                strErrMsg = "parameter cannot be null";
                break;
            case 99:
                strErrMsg = "RPC I/O error";
                break;
            case 100:
                strErrMsg = "Not Support for this device";
                break;
            default:
                break;
        }
        return strErrMsg;
    }

    private static String searchMessageStr(String str) {
        byte ucCode = 99;
        if (isNoSupportMessage(str)) {
            ucCode = 100;
        }

        return searchMessage(ucCode);
    }

}
