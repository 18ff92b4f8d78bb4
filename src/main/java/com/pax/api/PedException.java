/*
 * Carries failures from PedManager as an int code plus a readable message, with the PED codes here
 * between -301 and -350 and the TRSYS codes between -401 and -412. The int constructor looks its
 * message up through searchMessage, while the String constructors take a given text, the
 * one-argument form keeping the default code. Protected save methods let the caller attach output
 * produced before the failure, such as a PIN block or DUKPT result, so that it can be read from
 * the exception's public fields.
 */
package com.pax.api;

/**
 * The Exception thrown from Method of {@link PedManager}
 */
public class PedException extends BaseException {

    /**
     * START (-300) and END (-500) bound the PED and TRSYS codes below and also have their own
     * messages in searchMessage.
     */
    public static final int PED_RET_ERR_START = -300;

    /**
     * The constants are not in numeric order, but each must stay distinct, because searchMessage
     * uses them as switch case labels and a duplicate value would not compile.
     */
    public static final int PED_RET_ERR_KEYIDX_ERR = -302;
    public static final int PED_RET_ERR_NO_KEY = -301;
    public static final int PED_RET_ERR_WAIT_INTERVAL = -307;
    public static final int PED_RET_ERR_NO_PIN_INPUT = -305;
    public static final int PED_RET_ERR_INPUT_CANCEL = -306;
    public static final int PED_RET_ERR_NO_RIGHT_USE = -309;
    public static final int PED_RET_ERR_NEED_ADMIN = -323;
    public static final int PED_RET_ERR_LOCKED = -320;
    public static final int PED_RET_ERR_KEY_LEN_ERR = -314;
    public static final int PED_RET_ERR_DUKPT_OVERFLOW = -324;
    public static final int PED_RET_ERR_PARAM_INVALID = -350;
    public static final int PED_RET_ERR_COMM_ERR = -328;
    public static final int PED_RET_ERR_ADMIN_ERR = -330;
    public static final int PED_RET_ERR_GROUP_IDX_ERR = -318;
    public static final int PED_RET_ERR_ICC_CMD_ERR = -334;
    public static final int PED_RET_ERR_NO_ICC = -316;
    public static final int PED_RET_ERR_ICC_NO_INIT = -317;
    public static final int PED_RET_ERR_INPUT_TIMEOUT = -315;
    public static final int PED_RET_ERR_END = -500;
    public static final int PED_RET_ERR_PED_DATA_RW_FAIL = -333;
    public static final int PED_RET_ERR_INPUT_CLEAR = -339;
    public static final int PED_RET_ERR_CHECK_MODE_ERR = -308;
    public static final int PED_RET_ERR_CHECK_KEY_FAIL = -304;
    public static final int PED_RET_ERR_DERIVE_ERR = -303;
    public static final int PED_RET_ERROR = -321;
    public static final int PED_RET_ERR_PARAM_PTR_NULL = -319;
    public static final int PED_RET_ERR_NOMORE_BUF = -322;
    public static final int PED_RET_ERR_UNSPT_CMD = -327;

    public static final int PED_RET_ERR_CRC_ERR = -349;
    public static final int PED_RET_ERR_MAC_ERR = -348;
    public static final int PED_RET_ERR_PIN_BYPASS_BYFUNKEY = -347;
    public static final int PED_RET_ERR_DUKPT_NO_KCV = -346;
    public static final int PED_RET_ERR_KCV_MODE_ERR = -345;
    public static final int PED_RET_ERR_DUKPT_NEED_INC_KSN = -344;
    public static final int PED_RET_ERR_NO_FREE_FLASH = -343;

    public static final int PED_RET_ERR_DOWNLOAD_INACTIVE = -331;
    public static final int PED_RET_ERR_NO_UAPUK = -329;
    public static final int PED_RET_ERR_KCV_CHECK_FAIL = -325;
    public static final int PED_RET_ERR_KCV_ODD_CHECK_FAIL = -332;

    //trsys codes
    public static final int TRSYS_RET_PARAM_INVALID = -401;
    /**
     * TRSYS codes form their own group from -401 to -412, below every PED_RET_ERR value.
     */
    public static final int TRSYS_RET_KEY_PRESENT = -402;
    public static final int TRSYS_RET_ERROR = -403;
    public static final int TRSYS_RET_TAMPERED = -404;

    public static final int TRSYS_RET_NO_RSA_KEY = -405;
    public static final int TRSYS_RET_NO_RSA_CERT = -406;
    public static final int TRSYS_RET_RSA_PADDING_ERROR = -407;
    public static final int TRSYS_RET_VERIFY_KEY_FAIL = -408;
    public static final int TRSYS_RET_CERT_FORMAT_ERR = -409;
    public static final int TRSYS_RET_KCV_MODE_ERR = -410;
    public static final int TRSYS_RET_KCV_CHECK_FAIL = -411;
    public static final int TRSYS_RET_BUF_TOO_SMALL = -412;

    /**
     * These five codes also have their own messages in searchMessage.
     */
    public static final int PED_RET_ERR_EXPLEN_ERR = -311;
    public static final int PED_RET_ERR_KEY_TYPE_ERR = -310;
    public static final int PED_RET_ERR_SRCKEY_IDX_ERR = -313;
    public static final int PED_RET_ERR_SRCKEY_TYPE_ERR = -326;
    public static final int PED_RET_ERR_DSTKEY_IDX_ERR = -312;


    /**
     * Fixed serial version for this Serializable exception type.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stays 99 when the String constructor is used; searchMessage maps 99 to "RPC I/O error".
     */
    public int exceptionCode = 99;

    /**
     * Each output field stays null unless the matching save method was called before the exception
     * was thrown.
     */
    public PedManager.PinDukptOutput eOutput_GetPinDukpt = null;
    public byte[] eOutput_GetPinBlock = null;
    public byte[] eOutput_ReGenPinBlock = null;
    public byte[] eOutput_VerifyPlainPin = null;
    public byte[] eOutput_VerifyCipherPin = null;

    /**
     * Constructor with int error code
     *
     * @param code The error code for the PedException.
     */
    public PedException(int code) {
        // The message comes from the code lookup, e.g. PedException(-301) has the message "Key
        // does not exist.".
        super(searchMessage(code));
        this.exceptionCode = code;
    }

    /**
     * The given message is used as is, with no lookup, and the code is stored next to it.
     */
    public PedException(int code, String message) {
        super(message);
        this.exceptionCode = code;
    }

    /**
     * Constructor with error message
     *
     * @param code The error message for the PedException.
     */
    public PedException(String code) {
        // Only the message is set; exceptionCode keeps its default of 99.
        super(code);
    }

    /**
     * The String overload of searchMessage used here is not declared in this class; it turns the
     * text into a number, which is narrowed to a byte and then looked up through
     * searchMessage(int) for the message.
     */
    protected static PedException getPedException(String info) {
        // The narrowed code is also stored in exceptionCode on the returned exception.
        byte errorCode = (byte) searchMessage(info);
        String errorMsg = searchMessage(errorCode);
        PedException pedException = new PedException(errorMsg);
        pedException.exceptionCode = errorCode;
        return pedException;
    }

    /**
     * Starts from the decimal text of the code, so any code without a case keeps it, e.g.
     * PED_RET_ERR_ADMIN_ERR (-330) has no case and yields "-330".
     */
    private static String searchMessage(int errorCode) {
        String errorMsg = errorCode + "";
        switch (errorCode) {
            case PED_RET_ERR_NO_KEY:
                errorMsg = "Key does not exist.";
                break;
            case PED_RET_ERR_KEYIDX_ERR:
                errorMsg = "Key index error, "
                        + "parameter index is not in the range.";
                break;
            case PED_RET_ERR_WAIT_INTERVAL:
                errorMsg = "Calling function interval is less than minimum interval time.";
                break;
            case PED_RET_ERR_INPUT_CANCEL:
                errorMsg = "Cancel to enter PIN.";
                break;
            case PED_RET_ERR_NO_PIN_INPUT:
                errorMsg = "No PIN input";
                break;
            case PED_RET_ERR_CHECK_KEY_FAIL:
                errorMsg = "Key verification failed.";
                break;
            case PED_RET_ERR_LOCKED:
                errorMsg = "PED locked";
                break;
            case PED_RET_ERR_NO_RIGHT_USE:
                errorMsg = "Not allowed to use the key. "
                        + "When key label is not correct or source key type "
                        + "is bigger than destination key type, PED will return this code.";
                break;
            case PED_RET_ERR_KEY_TYPE_ERR:
                errorMsg = "Key type error";
                break;
            case PED_RET_ERR_CHECK_MODE_ERR:
                errorMsg = "KCV mode error, do not support.";
                break;
            case PED_RET_ERR_EXPLEN_ERR:
                errorMsg = "Expected PIN length string error";
                break;
            case PED_RET_ERR_KEY_LEN_ERR:
                errorMsg = "Key length error";
                break;
            case PED_RET_ERR_SRCKEY_IDX_ERR:
                errorMsg = "Source key index error";
                break;
            case PED_RET_ERR_DSTKEY_IDX_ERR:
                errorMsg = "Destination key index error";
                break;
            case PED_RET_ERR_NEED_ADMIN:
                errorMsg = "Not administration";
                break;
            case PED_RET_ERR_NO_ICC:
                errorMsg = "IC card does not exist";
                break;
            case PED_RET_ERR_ICC_NO_INIT:
                errorMsg = "IC card is not intilized";
                break;
            case PED_RET_ERR_INPUT_TIMEOUT:
                errorMsg = "PIN input timeout";
                break;
            case PED_RET_ERR_GROUP_IDX_ERR:
                errorMsg = "DUKPT index error";
                break;
            case PED_RET_ERROR:
                errorMsg = "PED general error";
                break;
            case PED_RET_ERR_START:
                errorMsg = "Start value of error code";
                break;
            case PED_RET_ERR_END:
                errorMsg = "End value of error code";
                break;
            case PED_RET_ERR_DERIVE_ERR:
                errorMsg = "When key is written, the source key level is lower than the "
                        + "destination level.";
                break;
            case PED_RET_ERR_DUKPT_OVERFLOW:
                errorMsg = "DUKPT overflow";
                break;
            case PED_RET_ERR_PARAM_PTR_NULL:
                errorMsg = "Pointer parameter error";
                break;
            case PED_RET_ERR_PED_DATA_RW_FAIL:
                errorMsg = "Read PED data fail";
                break;
            case PED_RET_ERR_ICC_CMD_ERR:
                errorMsg = "ICC operation fail";
                break;
            case PED_RET_ERR_DOWNLOAD_INACTIVE:
                errorMsg = "PED download inactive";
                break;
            case PED_RET_ERR_KCV_CHECK_FAIL:
                errorMsg = "KCV check error";
                break;
            case PED_RET_ERR_KCV_ODD_CHECK_FAIL:
                errorMsg = "KCV parity check fail";
                break;
            case PED_RET_ERR_UNSPT_CMD:
                errorMsg = "Command not supprt";
                break;
            case PED_RET_ERR_NO_UAPUK:
                errorMsg = "No user authentication public key";
                break;
            case PED_RET_ERR_PARAM_INVALID:
                errorMsg = "Invalid param";
                break;
            case PED_RET_ERR_INPUT_CLEAR:
                errorMsg = "Pressing CLEAR to exit input";
                break;
            // Positive generic codes 98, 99, 101 and 102 share this lookup with the negative
            // device codes; 100 has no case and yields "100".
            case 99:
                errorMsg = "RPC I/O error";
                break;
            case 98:
                errorMsg = "parameter invalid";
                break;
            case 101:
                errorMsg = "Not Permission for ped";
                break;
            case 102:
                errorMsg = "Rpc busy";
                break;
            case PED_RET_ERR_NOMORE_BUF:
                errorMsg = "No free buffer";
                break;
            case PED_RET_ERR_PIN_BYPASS_BYFUNKEY:
                errorMsg = "press FN/ATM4 KEY for PIN input";
                break;
            case PED_RET_ERR_MAC_ERR:
                errorMsg = "verify MAC error";
                break;
            case PED_RET_ERR_CRC_ERR:
                errorMsg = "verify CRC error";
                break;
            case PED_RET_ERR_SRCKEY_TYPE_ERR:
                errorMsg = "When key is written, the ID of source key does not match the type of source key.";
                break;

            case PED_RET_ERR_NO_FREE_FLASH:
                errorMsg = "PED No enough space";
                break;
            case PED_RET_ERR_DUKPT_NEED_INC_KSN:
                errorMsg = "DUKPT need inc ksn";
                break;
            case PED_RET_ERR_KCV_MODE_ERR:
                errorMsg = "KCV MODE error";
                break;
            case PED_RET_ERR_DUKPT_NO_KCV:
                errorMsg = "NO KCV";
                break;

            case PED_RET_ERR_COMM_ERR:
                errorMsg = "Communication error";
                break;

            // TRSYS codes have their own texts, each starting with "TRSYS" so they can be told
            // apart from the PED messages.
            case TRSYS_RET_PARAM_INVALID:
                errorMsg = " TRSYS Invalid param";
                break;

            case TRSYS_RET_NO_RSA_KEY:
                errorMsg = "TRSYS No rsa key";
                break;
            case TRSYS_RET_NO_RSA_CERT:
                errorMsg = "TRSYS No rsa cert";
                break;
            case TRSYS_RET_CERT_FORMAT_ERR:
                errorMsg = "TRSYS Cert format error";
                break;
            case TRSYS_RET_VERIFY_KEY_FAIL:
                errorMsg = "TRSYS Verify key fail";
                break;
            case TRSYS_RET_RSA_PADDING_ERROR:
                errorMsg = "TRSYS Rsa padding error";
                break;
            case TRSYS_RET_KCV_CHECK_FAIL:
                errorMsg = "TRSYS Kcv check Fail";
                break;
            case TRSYS_RET_KCV_MODE_ERR:
                errorMsg = "TRSYS Kcv mode error";
                break;
            case TRSYS_RET_BUF_TOO_SMALL:
                errorMsg = "TRSYS Buf too small";
                break;

            case TRSYS_RET_TAMPERED:
                errorMsg = "TRSYS Ped Tampered";
                break;
            case TRSYS_RET_ERROR:
                errorMsg = "TRSYS common error";
                break;
            case TRSYS_RET_KEY_PRESENT:
                errorMsg = "TRSYS Key already exists";
                break;
        }
        return errorMsg;
    }

    /**
     * Stores the reference without copying, so later changes to that object are visible through
     * the exception.
     */
    protected void savePinDukptOutput(PedManager.PinDukptOutput output) {
        this.eOutput_GetPinDukpt = output;
    }

    /**
     * Copies the array so the exception keeps its own snapshot; a null argument throws
     * NullPointerException.
     */
    protected void saveOutput_pedGetPinBlock(byte[] outPinBlock) {
        this.eOutput_GetPinBlock = new byte[outPinBlock.length];
        System.arraycopy(outPinBlock, 0, this.eOutput_GetPinBlock, 0, this.eOutput_GetPinBlock.length);
    }

    /**
     * Same copy pattern as the PIN block, kept in a separate field so each PedManager operation
     * has its own output slot.
     */
    protected void saveOutput_pedReGenPinBlock(byte[] outPinBlock) {
        this.eOutput_ReGenPinBlock = new byte[outPinBlock.length];
        System.arraycopy(outPinBlock, 0, this.eOutput_ReGenPinBlock, 0, this.eOutput_ReGenPinBlock.length);
    }

    /**
     * Copies the account block for the plain-PIN verify path.
     */
    protected void saveOutput_pedVerifyPlainPin(byte[] outAccntBlock) {
        this.eOutput_VerifyPlainPin = new byte[outAccntBlock.length];
        System.arraycopy(outAccntBlock, 0, this.eOutput_VerifyPlainPin, 0, this.eOutput_VerifyPlainPin.length);
    }

    /**
     * Copies the response data for the cipher-PIN verify path.
     */
    protected void saveOutput_pedVerifyCipherPin(byte[] sResponseData) {
        this.eOutput_VerifyCipherPin = new byte[sResponseData.length];
        System.arraycopy(sResponseData, 0, this.eOutput_VerifyCipherPin, 0, this.eOutput_VerifyCipherPin.length);
    }

}
