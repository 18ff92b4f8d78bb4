/*
 * Turns the advanced system service's error codes into exceptions with readable messages. Each
 * constructor sets exceptionCode and a message. The byte constructor looks the text up in a table.
 * The two-argument constructor takes both values as given. The string constructor parses a numeric
 * message into a code when it can. searchMessageStr and searchMessage share one table, so a code
 * and its text stay matched whichever constructor is used.
 */
package com.pax.api;

public class AdvanceSystemException extends BaseException {
    private static final long serialVersionUID = 1L;

    /**
     * The local codes 98 to 100 are positive. The codes the service reports are negative and run
     * from -101 to -125.
     */
    public static final byte ERR_INVALID_ARGUMENT = 98;
    /**
     * the AdvanceSystemService not bind
     */
    public static final byte CONN_ERROR = 99;

    public static final byte NO_SUPPORT_ERROR = 100;
    //Verify package exception
    /**
     * no package
     */
    public static final byte NO_PACKAGE_ERR = -106;
    /**
     * no permission
     */
    public static final byte PACKAGE_NO_PERMISSION_ERR = -107;

    public static final byte SERVICE_NOT_AVAILABLE = -108;
    public static final byte READSN_ERROR = -109;

    public static final byte NOSUCHALGORITHM = -110;
    /**
     * PubKey invalid
     */
    public static final byte INVALIDKEY = -111;
    /**
     * PubKey Illegal Block
     */
    public static final byte IllegalBlockSize = -112;
    /**
     * PubKey Bad Padding
     */
    public static final byte BadPadding = -113;


    public static final byte VER_DATA_ERR = -114;
    /**
     * These codes are declared int but fit in the byte range. That lets them serve as case labels
     * in the switch over a byte in searchMessage, and exceptionCode still stores them as a byte.
     */
    public static final int NoSuchPaddingException = -115;
    public static final int GET_PUBKEY_OWNER_ERR = -116;
    public static final int UNINSTALL_FILE_SIG_ERROR = -117;
    public static final int UNINSTALL_FILE_SAVE_ERROR = -118;
    public static final int SET_SETTTINGS_PASSWORD_ERROR = -119;
    public static final int PASSWORD_STR_ERROR = -120;
    public static final int ISOCERT_NOT_EXIST = -121;
    public static final int READ_CERT_EXCEPTION = -122;
    public static final int DELETE_CERT_EXCEPTION = -123;
    /**
     * Shares -123 with DELETE_CERT_EXCEPTION, so an exception with this code gets the text "Delete
     * certificate exception".
     */
    public static final int WRITE_CERT_EXCEPTION = -123;
    public static final int VERIFY_CERT_ERROR = -124;
    public static final int VERIFY_CERT_EXCEPTION = -125;


    /**
     * Puk verify signature error
     */
    public static final byte PUK_VERIFY_SIG_ERR = -101;
    /**
     * Decrypt data error
     */
    public static final byte DECRYPT_DATA_ERR = -102;
    /**
     * Verify SN Error
     */
    public static final byte VERIFY_SN_ERR = -103;
    /**
     * Verify randoms error
     */
    public static final byte VERIFY_RANDOMS_ERR = -104;
    /**
     * Verify owner
     */
    public static final byte VERIFY_OWNER_ERR = -105;

    /**
     * Stays -1 when the string constructor gets text that is neither numeric nor a no-support
     * message, even though the message then reads as service not available.
     */
    public byte exceptionCode = -1;

    public AdvanceSystemException(byte errorCode) {
        super(searchMessage(errorCode));
        this.exceptionCode = errorCode;
    }

    public AdvanceSystemException(byte errorCode, String errorMessage) {
        super(errorMessage);
        this.exceptionCode = errorCode;
    }

    public AdvanceSystemException(String exception) {
        super(searchMessageStr(exception));
        // The no-support check runs first and a successful numeric parse then overwrites it. This
        // is the same order searchMessageStr uses, so the stored code and the message text agree.
        if (BaseException.isNoSupportMessage(exception))
            this.exceptionCode = AdvanceSystemException.NO_SUPPORT_ERROR;
        try {
            int error_code = Integer.parseInt(exception);
            // Keeps only the low eight bits as a signed byte. For example, "-110" gives -110 &
            // 0xFF = 146, which casts back to -110. "300" gives 44, which has no table entry.
            this.exceptionCode = (byte) ((long) error_code & 0xFF);
        } catch (NumberFormatException ignored) {
        }
    }

    private static String searchMessageStr(String exception) {
        // Text that is neither numeric nor a no-support message is reported with the
        // service-not-available message.
        byte code = AdvanceSystemException.SERVICE_NOT_AVAILABLE;
        if (BaseException.isNoSupportMessage(exception))
            code = AdvanceSystemException.NO_SUPPORT_ERROR;
        try {
            int error_code = Integer.parseInt(exception);
            code = (byte) ((long) error_code & 0xFF);
        } catch (NumberFormatException ignored) {
        }
        return searchMessage(code);
    }

    private static String searchMessage(byte code) {
        String ret;
        // Codes missing from the table fall back to their decimal form, so code 5 yields the
        // message "5".
        ret = "" + code;
        switch (code) {
            case PUK_VERIFY_SIG_ERR:
                ret = "PubKey Verify error";
                break;
            case DECRYPT_DATA_ERR:
                ret = "Decrypt data error";
                break;
            case VERIFY_SN_ERR:
                ret = "Verify SN error";
                break;
            case VERIFY_RANDOMS_ERR:
                ret = "Verify randoms error";
                break;
            case VERIFY_OWNER_ERR:
                ret = "Verify owner error";
                break;
            case NO_PACKAGE_ERR:
                ret = "Disable/Enable app not exist";
                break;
            case PACKAGE_NO_PERMISSION_ERR:
                ret = "No permission to disable/enable";
                break;
            case SERVICE_NOT_AVAILABLE:
                ret = "The AdvanceSystemService not available";
                break;
            case READSN_ERROR:
                ret = "Get SN error";
                break;
            case NOSUCHALGORITHM:
                ret = "NoSuchAlgorithm error";
                break;
            case INVALIDKEY:
                ret = "The PubKey invalid";
                break;
            case IllegalBlockSize:
                ret = "IllegalBlockSize error";
                break;
            case BadPadding:
                ret = "BadPadding error";
                break;
            case VER_DATA_ERR:
                ret = "Verify data error";
                break;
            case NoSuchPaddingException:
                ret = "No Such Padding error";
                break;
            case GET_PUBKEY_OWNER_ERR:
                ret = "Get public key owner error";
                break;
            case UNINSTALL_FILE_SIG_ERROR:
                ret = "Unintall file sign error";
                break;
            case UNINSTALL_FILE_SAVE_ERROR:
                ret = "Uninstall file save error";
                break;
            case SET_SETTTINGS_PASSWORD_ERROR:
                ret = "Set settings password error";
                break;
            case PASSWORD_STR_ERROR:
                ret = "Invalid password";
                break;
            case ISOCERT_NOT_EXIST:
                ret = "ISOCertificate not exist";
                break;
            case READ_CERT_EXCEPTION:
                ret = "Read certificate exception";
                break;
            case DELETE_CERT_EXCEPTION:
                ret = "Delete certificate exception";
                break;
            case VERIFY_CERT_ERROR:
                ret = "Verify certificate error";
                break;
            case VERIFY_CERT_EXCEPTION:
                ret = "Verify certificate exception";
                break;
            case ERR_INVALID_ARGUMENT:
                ret = "Invalid params";
                break;
            case CONN_ERROR:
                ret = "Connect service  error";
                break;
            case NO_SUPPORT_ERROR:
                ret = "No support error";
                break;
        }
        return ret;
    }
}
