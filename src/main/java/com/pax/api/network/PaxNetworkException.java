/*
 * Carries a one-byte network result code and takes its message from a fixed table of codes.
 * PaxNetWorkControlManager uses it to report service, support and white-list mode errors.
 */
package com.pax.api.network;

import android.util.Log;

import com.pax.api.BaseException;

public class PaxNetworkException extends BaseException {
    public static final byte RET_FAIL = -1;

    public static final byte RET_WHITELIST_MODE = -11;

    public static final byte RET_NOT_WHITELIST_MODE = -12;

    public static final byte CUS_WHITELIST_MODE = -21;

    public static final byte CUS_NOT_WHITELIST_MODE = -22;

    public static final byte NO_SUPPORT_WHITELIST_MODE = -10;

    public static final byte SERVICE_NOT_AVAILABLE = 1;

    /**
     * The default 100 is always replaced by the constructor.
     */
    public byte exceptionCode = 100;

    private static final long serialVersionUID = 1L;

    /**
     * The int is narrowed to a byte for both the message lookup and the stored code, so only its
     * low 8 bits count. For example, 356 becomes 100 and gets "Not Support for this device". Codes
     * missing from the table give an empty message.
     */
    public PaxNetworkException(int networdExceptionCode) {
        super(searchMessage((byte)networdExceptionCode));
        this.exceptionCode = (byte)networdExceptionCode;
    }

    /**
     * Parses the message as a decimal int. Integer.parseInt rejects null or non-numeric text with
     * NumberFormatException, which is logged and turned into code 99.
     */
    protected static PaxNetworkException getNetworkException(String exception) {
        byte code = 99;
        try {
            code = (byte) Integer.parseInt(exception);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.e("PaxNetworkException", "getNetworkException msg:" + exception);
            code = 99;
        }
        return new PaxNetworkException(code);
    }

    /**
     * Negative cases compare against the signed byte constants, so -11 matches RET_WHITELIST_MODE.
     * Unknown codes, including 99, fall to default and keep the empty string.
     */
    private static String searchMessage(byte code) {
        String result = "";
        switch (code) {
            case SERVICE_NOT_AVAILABLE:
                result = "Service not available";
                break;
            case 98:
                result = "Parameter invalid";
                break;
            case 100:
                result = "Not Support for this device";
                break;
            case 101:
                result = "Not Permission for this device";
                break;
            case RET_NOT_WHITELIST_MODE:
                result = "Pos not in white list mode";
                break;
            case RET_WHITELIST_MODE:
                result = "Pos already in white list mode";
                break;
            case NO_SUPPORT_WHITELIST_MODE:
                result = "This device does not support white list mode";
                break;
            case CUS_NOT_WHITELIST_MODE:
                result = "Pos not in customer white list mode";
                break;
            case CUS_WHITELIST_MODE:
                result = "Pos already in customer white list mode";
                break;
            case RET_FAIL:
                result = "Failed to execute the rule";
                break;
            default:
        }
        return result;
    }
}
