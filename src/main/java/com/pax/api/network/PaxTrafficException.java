package com.pax.api.network;

import com.pax.api.BaseException;

/**
 * Traffic Exception
 *
 */
public class PaxTrafficException extends BaseException {
    private static final long serialVersionUID = 1L;

    /**
     * Service not available.
     */
    public static final byte SERVICE_NOT_AVAILABLE = 1;

    public byte exceptionCode = 100;
    /**
     * The constructor
     *
     * @param exceptionCode the exception code
     */
    public PaxTrafficException(byte exceptionCode) {
        super(searchMessage(exceptionCode));
        this.exceptionCode = exceptionCode;
    }

    /**
     * The constructor
     * @param msg the message from the service
     */
    public PaxTrafficException(String msg) {
        super(searchMessageStr(msg));
        // Other messages set exceptionCode to SERVICE_NOT_AVAILABLE, matching the text "Service
        // not available".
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
        // Same mapping as PaxPhoneException: a no-support message gives 100, anything else gives
        // 1.
        byte B = 100;
        if (BaseException.isNoSupportMessage(msg))
            B = 100;
        else {
            B = SERVICE_NOT_AVAILABLE;
        }
        return searchMessage(B) ;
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
