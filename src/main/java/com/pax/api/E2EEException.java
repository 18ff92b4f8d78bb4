/*
 * Carries an int error code for the end-to-end encryption layer, so the results -1001 to -1024 fit
 * alongside the shared codes 98, 99 and 102. The int constructor takes its message from
 * searchMessage, the two-argument form uses the given text, and the message-only form keeps the
 * initial code 99. getE2EEException, visible only to subclasses and the package, turns a message
 * back into a code and this class's text.
 */
package com.pax.api;

public class E2EEException extends BaseException {

    private static final long serialVersionUID = 1L;
    /**
     * 异常代码
     */
    public int exceptionCode = 0x63;

    /**
     * The E2EE_VP_ERR_* and E2EE_TA_ERR_* constants run consecutively from -1001 to -1024, each
     * with its own case in searchMessage.
     */
    public static final int E2EE_VP_ERR_NULL_ARG = -1001;
    public static final int E2EE_VP_ERR_INVALID_WORK_MODE = -1002;
    public static final int E2EE_VP_ERR_INVALID_BIN_TABLE = -1003;
    public static final int E2EE_VP_ERR_INVALID_ENCRYPT_FLAG = -1004;
    public static final int E2EE_VP_ERR_INVALID_KEY_INDEX = -1005;
    public static final int E2EE_VP_ERR_KEY_NOT_EXIST = -1006;
    public static final int E2EE_VP_ERR_INVALID_KEY = -1007;
    public static final int E2EE_VP_ERR_BUFFER_TOO_SMALL = -1008;
    public static final int E2EE_VP_ERR_INVALID_DATA_TYPE = -1009;
    public static final int E2EE_VP_ERR_FILE_NOT_EXIST = -1010;
    public static final int E2EE_VP_ERR_FILE_RW_ERROR = -1011;
    public static final int E2EE_VP_ERR_INVALID_IDENTITY_STRING = -1012;
    public static final int E2EE_VP_ERR_INVALID_IDENTITY_DATE = -1013;
    public static final int E2EE_VP_ERR_INVALID_PARAMS_DATA = -1014;
    public static final int E2EE_VP_ERR_FILE_AUTHENTICATE_FAIL = -1015;
    public static final int E2EE_VP_ERR_INVALID_BIN_EXCEPTIONS = -1016;
    public static final int E2EE_VP_ERR_READ_TRACK_DATA = -1017;
    public static final int E2EE_VP_ERR_PAN_TIME_OUT = -1018;
    public static final int E2EE_VP_ERR_PAN_INPUT_CANCEL = -1019;
    public static final int E2EE_VP_ERR_INTERNAL_ERROR = -1020;
    public static final int E2EE_VP_ERR_SHOULD_INIT_CONTEXT = -1021;
    public static final int E2EE_VP_ERR_INVALID_CARD_DATA = -1022;
    public static final int E2EE_TA_ERR_INVALID_CARD_DATA_LEN = -1023;
    public static final int E2EE_TA_ERR_INVALID_PUB_KEY = -1024;

    /**
     * For example, new E2EEException(E2EE_VP_ERR_PAN_TIME_OUT) stores -1018 with the message "Time
     * out when entering PAN".
     */
    public E2EEException(int exceptionCode) {
        super(searchMessage(exceptionCode));
        this.exceptionCode = exceptionCode;
    }

    public E2EEException(int exceptionCode, String exceptionMsg) {
        super(exceptionMsg);
        this.exceptionCode = exceptionCode;
    }

    /**
     * Leaves exceptionCode at its initial 0x63, which is 99, the "RPC I/O error" code.
     */
    public E2EEException(String message) {
        super(message);
    }

    /**
     * The code from the inherited String overload of searchMessage is narrowed to a byte, so only
     * values from -128 to 127 reach the table. Of the named cases, only 98, 99 and 102 can match
     * this way, and anything else, such as -1, comes back as its decimal text.
     */
    protected static E2EEException getE2EEException(String msg) {
        byte ec = (byte) searchMessage(msg);
        msg = searchMessage(ec);
        // The object is built with the message-only constructor and then given the narrowed code.
        // Assigning the byte to the int field sign-extends it, so byte -1 becomes int -1, not 255.
        E2EEException bse = new E2EEException(msg);
        bse.exceptionCode = ec;
        return bse;
    }

    private static String searchMessage(int exceptionCode) {
        // Codes without a case keep their decimal form, so -1025 gives "-1025". Two cases, -1009
        // and -1016, return the constant's own name rather than a description, and 98 reads
        // "parameter invalid" here.
        String msg = "" + exceptionCode;
        switch (exceptionCode) {
            case 99:
                msg = "RPC I/O error";
                break;
            case 102:
                msg = "Rpc busy";
                break;
            case 98:
                msg = "parameter invalid";
                break;
            case E2EEException.E2EE_VP_ERR_NULL_ARG:
                msg = "Unexpected null argument";
                break;
            case E2EEException.E2EE_VP_ERR_INVALID_WORK_MODE:
                msg = "Invalid work mode of MSR";
                break;
            case E2EEException.E2EE_VP_ERR_INVALID_BIN_TABLE:
                msg = "Invalid BIN exception table";
                break;
            case E2EEException.E2EE_VP_ERR_INVALID_ENCRYPT_FLAG:
                msg = "Invalid encryption flag";
                break;
            case E2EEException.E2EE_VP_ERR_INVALID_KEY_INDEX:
                msg = "Invalid key index";
                break;
            case E2EEException.E2EE_VP_ERR_KEY_NOT_EXIST:
                msg = "The Key is not exist";
                break;
            case E2EEException.E2EE_VP_ERR_INVALID_KEY:
                msg = "Bad FPE key given";
                break;
            case E2EEException.E2EE_VP_ERR_BUFFER_TOO_SMALL:
                msg = "Buffer is too small";
                break;
            case E2EEException.E2EE_VP_ERR_INVALID_DATA_TYPE:
                msg = "E2EE_VP_ERR_INVALID_DATA_TYPE";
                break;
            case E2EEException.E2EE_VP_ERR_FILE_NOT_EXIST:
                msg = "File not exist";
                break;
            case E2EEException.E2EE_VP_ERR_FILE_RW_ERROR:
                msg = "Error when reading from or writing into file";
                break;
            case E2EEException.E2EE_VP_ERR_INVALID_IDENTITY_STRING:
                msg = "Identity string longer than 255 chars";
                break;
            case E2EEException.E2EE_VP_ERR_INVALID_IDENTITY_DATE:
                msg = "Invalid identity date used";
                break;
            case E2EEException.E2EE_VP_ERR_INVALID_PARAMS_DATA:
                msg = "Invalid BB params data";
                break;
            case E2EEException.E2EE_VP_ERR_FILE_AUTHENTICATE_FAIL:
                msg = "File authentication failed";
                break;
            case E2EEException.E2EE_VP_ERR_INVALID_BIN_EXCEPTIONS:
                msg = "E2EE_VP_ERR_INVALID_BIN_EXCEPTIONS";
                break;
            case E2EEException.E2EE_VP_ERR_READ_TRACK_DATA:
                msg = "Error when reading magnetic card";
                break;
            case E2EEException.E2EE_VP_ERR_PAN_TIME_OUT:
                msg = "Time out when entering PAN";
                break;
            case E2EEException.E2EE_VP_ERR_PAN_INPUT_CANCEL:
                msg = "User cancels the PAN entry";
                break;
            case E2EEException.E2EE_VP_ERR_INTERNAL_ERROR:
                msg = "Internal error";
                break;
            case E2EEException.E2EE_VP_ERR_SHOULD_INIT_CONTEXT:
                msg = "should initialize an E2EE context before encryption";
                break;
            case E2EEException.E2EE_VP_ERR_INVALID_CARD_DATA:
                msg = "Invalid clear card data, does not correspond to proper format";
                break;
            case E2EEException.E2EE_TA_ERR_INVALID_CARD_DATA_LEN:
                msg = "Invalid clear data length";
                break;
            case E2EEException.E2EE_TA_ERR_INVALID_PUB_KEY:
                msg = "Invalid X509 public key";
                break;
            default:
                break;
        }
        return msg;
    }
}
