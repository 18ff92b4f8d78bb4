package com.pax.api.network;

import com.pax.api.BaseException;

/**
 * Phone Exception
 *
 */
public class PaxPhoneException extends BaseException {
    public static final byte SERVICE_NOT_AVAILABLE = 1;

    public byte exceptionCode = 100;
    private static final long serialVersionUID = 1L;

    /**
     * The constructor
     *
     * @param exceptionCode the exception code
     */
    public PaxPhoneException(byte exceptionCode) {
        super(searchMessage(exceptionCode));
        this.exceptionCode = exceptionCode;
    }

    /**
     * The constructor
     * @param msg the message from the service
     */
    public PaxPhoneException(String msg) {
        super(searchMessageStr(msg));
        // Other messages set exceptionCode to SERVICE_NOT_AVAILABLE, matching the text "Service not
        // available".
        if (BaseException.isNoSupportMessage(msg))
            exceptionCode = 100;
        else
            exceptionCode = SERVICE_NOT_AVAILABLE;
    }

    /**
     * The method for handling exception code from service
     *
     * @param msg the message from the service
     * @return String
     */
    private static String searchMessageStr(String msg) {
        // Maps the service message to 100 when it signals no support, otherwise to
        // SERVICE_NOT_AVAILABLE.
        byte B = 100;

        if (BaseException.isNoSupportMessage(msg))
            B = 100;
        else
            B = SERVICE_NOT_AVAILABLE;

        return searchMessage(B);
    }

    /**
     * The method for handling other runtime exception
     *
     * @param code the exception code
     * @return String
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
            default:
        }
        return result;
    }
}
