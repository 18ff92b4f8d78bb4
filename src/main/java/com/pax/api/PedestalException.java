/*
 * Reports pedestal (base) failures as a byte code plus message. The byte constructor maps known
 * codes to text and falls back to the decimal string. The String constructor ignores the text
 * itself and uses BaseException.isNoSupportMessage to choose between code 100, "Not Support for
 * this device", and SERVICE_NOT_AVAILABLE, "Service not available".
 */
package com.pax.api;

/**
 * The exception class for pedestal module
 *
 */
public class PedestalException extends BaseException {
    private static final long serialVersionUID = 1L;

    /**
     * The only positive named code; the FTO codes are negative, and 98 and 100 appear only as
     * literals.
     */
    public static final byte SERVICE_NOT_AVAILABLE= 0x01;
    public static final byte FTO_RET_COMM_TIME_OUT= -0x04;
    public static final byte FTO_RET_SIG_ERR= -0x01;
    public static final byte FTO_RET_FILE_NO_EXIST= -0x02;
    public static final byte FTO_RET_APP_TYPE_ERR= -0x06;

    public static final byte FTO_RET_WRITE_FILE_ERR= -0x07;
    public static final byte FTO_RET_READ_FILE_ERR= -0x08;
    /**
     * -99 and -100 fit in a byte and are raised by the caller for config-read failures.
     */
    public static final byte FTO_RET_GET_CFG_ERROR= -99;
    public static final byte FTO_RET_NOT_SUPPORT_CFG_KEY= -100;

    public static final byte FTO_RET_PARAM_ERR = -12;
    public static final byte FTO_RET_FILE_TOOBIG= -0x0E;

    /**
     * Replaced by each constructor, so the 100 default only shows before assignment.
     */
    public byte exceptionCode = 100;

    /**
     * Exception constructor
     * @param code Exception code of its own which can be useful for its parent class
     */
    public PedestalException(byte code) {
        super(searchMessage(code));
        this.exceptionCode = code;
    }

    /**
     * Exception constructor
     * @param desc Exception description
     */
    public PedestalException(String desc) {
        // The description itself is never used as the message. It only selects "Not Support for
        // this device" or "Service not available", and exceptionCode matches the text.
        super(searchMessageStr(desc));
        if (BaseException.isNoSupportMessage(desc)) {
            this.exceptionCode = 100;
        } else {
            this.exceptionCode = SERVICE_NOT_AVAILABLE;
        }
    }

    /**
     * Byte switch with a decimal fallback, e.g. (byte) -12 gives "Param error" while -3 gives
     * "-3".
     */
    private static String searchMessage(byte errorCode) {
        String errorMsg = errorCode + "";
        switch (errorCode) {
            case 100:
                errorMsg = "Not Support for this device";
                break;
            case SERVICE_NOT_AVAILABLE:
                errorMsg = "Service not available";
                break;
            case FTO_RET_PARAM_ERR:
                errorMsg = "Param error";
                break;
            case FTO_RET_FILE_NO_EXIST:
                errorMsg = "File Not exist";
                break;
            case FTO_RET_SIG_ERR:
                errorMsg = "File signature error";
                break;
            case FTO_RET_COMM_TIME_OUT:
                errorMsg = "Communication timeout";
                break;
            case FTO_RET_APP_TYPE_ERR:
                errorMsg = "File type error";
                break;
            case FTO_RET_WRITE_FILE_ERR:
                errorMsg = "Write file error";
                break;
            case FTO_RET_READ_FILE_ERR:
                errorMsg = "Read file error";
                break;
            case 98:
                errorMsg = "Parameter invalid";
                break;
            case FTO_RET_FILE_TOOBIG:
                errorMsg = "File too big";
                break;
            case FTO_RET_GET_CFG_ERROR:
                errorMsg = "Get config value error";
                break;
            case FTO_RET_NOT_SUPPORT_CFG_KEY:
                errorMsg = "Not Support for this config key";
                break;
        }
        return errorMsg;
    }

    /**
     * Produces exactly one of two messages, the same as the byte lookup for 100 or 1, which keeps
     * the message in step with the code that the String constructor sets.
     */
    private static String searchMessageStr(String desc) {
        byte errorCode = SERVICE_NOT_AVAILABLE;
        if (BaseException.isNoSupportMessage(desc)) {
            errorCode = 100;
        }
        return searchMessage(errorCode);
    }
}
