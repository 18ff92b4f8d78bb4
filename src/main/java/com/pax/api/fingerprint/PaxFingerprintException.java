/*
 * Fingerprint failure carrying a one-byte code, whose message is looked up from that code when it
 * is built. getFingerprintException converts a numeric string, such as a remote error text, into
 * this exception.
 */
package com.pax.api.fingerprint;

import android.util.Log;

import com.pax.api.BaseException;

public class PaxFingerprintException extends BaseException {
    private static final long serialVersionUID = 1L;
    public static final byte SERVICE_NOT_AVAILABLE = 0x01;
    /**
     * The cast is needed because 0x9D is 157, which is outside byte range; the stored value is 157
     * - 256 = -99.
     */
    public static final byte FINGER_RETVAL_NOT_POWER_ON = (byte) 0x9D;
    public static final byte FINGER_RETVAL_NOT_POWER_OFF = (byte) 0x9C;
    public static final byte FINGER_RETVAL_IS_OPEND = (byte) 0x9B;
    public static final byte FINGER_RETVAL_NOT_OPEND = (byte) 0x9A;
    public static final byte FINGER_RETVAL_IS_STARTED = (byte) 0x99;
    public static final byte FINGER_RETVAL_NOT_STARTED = (byte) 0x98;
    /**
     * The default of 100 is always replaced by the constructor argument.
     */
    public byte exceptionCode = 100;

    public PaxFingerprintException(byte exceptionCode) {
        super(searchMessage(exceptionCode));
        this.exceptionCode = exceptionCode;
    }

    /**
     * The string is parsed as an int and then cut to a byte, so "157" becomes -99
     * (FINGER_RETVAL_NOT_POWER_ON) and "300" becomes 44. Non-numeric text becomes 99, which has no
     * message entry.
     */
    protected static PaxFingerprintException getFingerprintException(String exceptionCode)  {
        byte code = 0;
        try {
            code = (byte) Integer.parseInt(exceptionCode);
        }catch(NumberFormatException e){
            e.printStackTrace();
            Log.e("PaxFingerprintException","getFingerprintException msg:"+exceptionCode);
            code = 99;
        }
        PaxFingerprintException exception = new PaxFingerprintException(code);
        return exception;
    }

    /**
     * Codes without a case, such as 99 or 44, give an empty message rather than null.
     */
    private static String searchMessage(byte exceptionCode) {
        String message = "";
        switch (exceptionCode) {
            case SERVICE_NOT_AVAILABLE:
                message = "Service not available";
                break;
            // Plain int literals work as case labels here because each value fits in a byte.
            case 100:
                message = "Not Support for this device";
                break;
            case 98:
                message = "Parameter invalid";
                break;
            case 101:
                message = "Not Permission for this device";
                break;
            case FINGER_RETVAL_NOT_POWER_ON:
                message = "The fingerprint module does not power on";
                break;
            case FINGER_RETVAL_NOT_POWER_OFF:
                message = "The fingerprint module does not power off";
                break;
            case FINGER_RETVAL_IS_OPEND:
                message = "The fingerprint module is opened";
                break;
            case FINGER_RETVAL_NOT_OPEND:
                message = "The fingerprint module is not opened";
                break;
            case FINGER_RETVAL_IS_STARTED:
                message = "The fingerprint module is started";
                break;
            case FINGER_RETVAL_NOT_STARTED:
                message = "The fingerprint module is not started";
                break;
        }
        return message;
    }
}
