/*
 * Maps byte error codes from the misc services to readable messages. Each constructor stores an
 * exceptionCode and passes a message to BaseException. The byte constructor looks the code up in
 * searchMessage, and the string constructor first turns the string into a code through
 * searchMessageStr. The two-argument constructor keeps the caller's text and appends the number.
 * Update-related codes are negative once narrowed to byte and match only after the same narrowing
 * the constructors apply. Codes with no entry fall back to their signed decimal text.
 */
package com.pax.api;

/**
 * MiscException is Misc errors detection, can get a error message based on the wrong code
 * 
 * 
 */
public class MiscException extends BaseException {
    private static final long serialVersionUID = 1L;

    /**
     * Every constructor overwrites the default. The field holds a signed byte, so a code written
     * as 0xFF reads as -1.
     */
    public byte exceptionCode = 100; // exception code

    public static final byte SERVICE_NOT_AVAILABLE = 0x01;
    public static final byte INSTALL_FAIL = 0x02;
    public static final byte TIMEOUT_ERR = 0x03;
    public static final byte READ_DATA_FAIL = 0x04;
    public static final byte NO_USBSECURITY_PERMISSION = 0x05;

    /**
     * These values exceed 127 and are cast, so each constant is negative; for example
     * UPDATE_PACKAGE_ERR is -1 and UPDATE_UNKNOWN_ERR is -101.
     */
    public static final byte UPDATE_PACKAGE_ERR = (byte) 0xFF;
    public static final byte UPDATE_UNZIP_ERR = (byte) 0xFE;
    public static final byte UPDATE_VERIFY_ERR = (byte) 0xFD;
    public static final byte UPDATE_RPC_OPEN_ERR = (byte) 0xFC;
    public static final byte UPDATE_WRITE_SP_IMG_ERR = (byte) 0xFB;
    public static final byte UPDATE_WRITE_PUK_ERR = (byte) 0xFA;
    public static final byte UPDATE_CUSTOMER_ERR = (byte) 0xF9;
    public static final byte UPDATE_MODEM_ERR = (byte) 0xF8;
    public static final byte UPDATE_OTA_VERSION_ERR = (byte) 0xF6;
    public static final byte GET_SUBID_ERROR = (byte) 0xF5;
    public static final byte FILE_NOT_READ_EXIST = (byte) 0xEB;
    public static final byte UPDATE_PERMISSION_ERROR = (byte) 0x9D;
    public static final byte UPDATE_UNKNOWN_ERR = (byte) 0x9B;

    public static final byte PKG_OR_CLASS_NAME_ERROR = (byte) 0xCE;

    // New package couldn't be installed because the verification did not succeed.
    public static final byte INSTALL_FAILED_VERIFICATION_FAILURE = (byte) 0xEA;

    // New package has an older version code than the currently installed package
    public static final byte INSTALL_FAILED_VERSION_DOWNGRADE = (byte) 0xE7;

    /**
     * Resolves the code in the same steps as searchMessageStr, so message and exceptionCode agree.
     * "255" gives -1 (UPDATE_PACKAGE_ERR, "Update package error") and "2" gives INSTALL_FAIL. Text
     * that is not a number gives SERVICE_NOT_AVAILABLE, or 100 when isNoSupportMessage accepts it.
     */
    public MiscException(String message) {
        super(searchMessageStr(message));
        exceptionCode = SERVICE_NOT_AVAILABLE;

        if (isNoSupportMessage(message)) {
            exceptionCode = 100;
        }

        // a numeric message carries the error code itself
        try {
            // A parsed number overrides both earlier choices. Values outside the byte range wrap,
            // so "300" becomes 44, which has no entry and yields the message "44".
            exceptionCode = (byte) Integer.parseInt(message);
        } catch (NumberFormatException e) {
        }
    }

    /**
     * The message comes from the code alone; an unlisted code such as (byte) 0xF7 gives "-9".
     */
    public MiscException(byte code) {
        super(searchMessage(code));
        exceptionCode = code;
    }

    /**
     * The message shows the int as given while the stored code is narrowed, so code 300 appears as
     * 300 in the text but is stored as 44.
     */
    public MiscException(String msg, int code) {
        super(msg + ", execptionCode: " + code);
        exceptionCode = (byte) code;
    }

    /**
     * Keep these three steps in step with the String constructor, which repeats them to set
     * exceptionCode.
     */
    private static String searchMessageStr(String str) {
        byte ucCode = SERVICE_NOT_AVAILABLE;

        if (isNoSupportMessage(str)) {
            ucCode = 100;
        }

        try {
            ucCode = (byte) Integer.parseInt(str);
        } catch (NumberFormatException e) {
        }

        return searchMessage(ucCode);
    }

    private static String searchMessage(byte ucCode) {
        // This signed decimal text is kept whenever no case matches.
        String strErrMsg = ucCode + "";
        switch (ucCode) {
            case SERVICE_NOT_AVAILABLE:
                strErrMsg = "Service not available";
                break;
            case INSTALL_FAIL:
                strErrMsg = "Install failed";
                break;
            case TIMEOUT_ERR:
                strErrMsg = "Timeout error";
                break;
            case READ_DATA_FAIL:
                strErrMsg = "Read data error";
                break;
            case NO_USBSECURITY_PERMISSION:
                strErrMsg = "No usb security permission error";
                break;
            case UPDATE_RPC_OPEN_ERR:
                strErrMsg = "Rpc open error";
                break;
            case UPDATE_PACKAGE_ERR:
                strErrMsg = "Update package error";
                break;
            case UPDATE_VERIFY_ERR:
                strErrMsg = "Update verify error";
                break;
            case UPDATE_WRITE_SP_IMG_ERR:
                strErrMsg = "Write SP image error";
                break;
            case UPDATE_WRITE_PUK_ERR:
                strErrMsg = "Write PUK error";
                break;
            case UPDATE_CUSTOMER_ERR:
                // One code covers two meanings that depend on a mode the exception does not
                // receive, so the text gives both.
                strErrMsg = "If the mode is 0, it means update customer error. If the mode is 1, a previously installed package of the same name has a different signature than the new package (and the old package's data was not removed)";
                break;
            case PKG_OR_CLASS_NAME_ERROR:
                strErrMsg = "Package name or class name error";
                break;
            case UPDATE_MODEM_ERR:
                strErrMsg = "Update modem error";
                break;
            case UPDATE_UNZIP_ERR:
                strErrMsg = "Unzip error";
                break;
            case UPDATE_OTA_VERSION_ERR:
                strErrMsg = "OTA package version information error";
                break;
            // 98 and 100 have no named constant here; 100 is also the code chosen for messages
            // that isNoSupportMessage accepts.
            case 98:
                strErrMsg = "Parameter invalid";
                break;
            case 100:
                strErrMsg = "Not Support for this device";
                break;
            case GET_SUBID_ERROR:
                strErrMsg = "Get subId error";
                break;
            case FILE_NOT_READ_EXIST:
                strErrMsg = "File is not readable or does not exist";
                break;
            case UPDATE_PERMISSION_ERROR:
                strErrMsg = "Not Permission for update";
                break;
            case UPDATE_UNKNOWN_ERR:
                strErrMsg = "Update unknown error";
                break;
            case INSTALL_FAILED_VERIFICATION_FAILURE:
                strErrMsg = "New package couldn't be installed because the verification did not succeed";
                break;
            case INSTALL_FAILED_VERSION_DOWNGRADE:
                strErrMsg = "New package has an older version code than the currently installed package";
                break;
            default:
                break;
        }
        return strErrMsg;
    }

}
