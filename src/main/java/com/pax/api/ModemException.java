package com.pax.api;

/**
 * ModemException is computer errors detection, can get a error message based on the wrong code
 * 
 * 
 */
public class ModemException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * This class extends Exception rather than BaseException, so the no-support check is called
     * statically on BaseException. The code defaults to CONN_ERROR (99), the same RPC I/O number
     * the other exceptions use.
     */
    public byte exceptionCode = CONN_ERROR; // exception code

    /**
     * 0x62, 0x63 and 0x64 are 98, 99 and 100. They match the null-parameter, RPC I/O and
     * no-support codes of the other exceptions.
     */
    public static final byte CONN_ERROR = 0x63;
    public static final byte NO_SUPPORT_ERROR = 0x64;
    public static final byte ERR_NULL_POINT = 0x62;

    public static final byte MODEM_SEND_BUF_FULL = 0x01;
    public static final byte MODEM_TELEPHONE_OCCUPIED = 0x02;
    public static final byte MODEM_NOT_PROPERLY_CONNECTED = 0x03;
    public static final byte MODEM_CARRIER_WAVE_LOST = 0x04;
    public static final byte MODEM_NO_RESPONSE = 0x05;
    public static final byte MODEM_HAVE_START_DIALING = 0x06;
    /**
     * Codes of 0x80 and above are negative as bytes, so 0xFD is -3. Compare against these
     * constants rather than int literals.
     */
    public static final byte MODEM_CANCEL_KEY_PRESSED = (byte) 0xFD;
    public static final byte MDOEM_INVALID_DATA_LENGTH = (byte) 0xFE;

    public static final byte MODEM_UNCONNECTED = 0x33;
    public static final byte MODEM_NO_PORT = (byte) 0xF0;

    public static final byte MODEM_BYPASS = (byte) 0x83;

    public static final byte MODEM_DIAL = 0x0A;
    public static final byte MDOEM_HANGUP_AND_FREE = 0x0B;
    public static final byte MODEM_DATA_REQUEST_DECLINED = 0x0C;
    public static final byte MODEM_LINE_BUSY = 0x0D;

    /**
     * The given text is dropped. The message is always the text for 99 or for 100.
     */
    public ModemException(String message) {
        super(searchMessage(message));

        if (BaseException.isNoSupportMessage(message)) {
            exceptionCode = NO_SUPPORT_ERROR;
        }
    }

    public ModemException(byte code) {
        super(searchMessage(code));
        exceptionCode = code;
    }

    /**
     * The caller's text is used unchanged, and the code is not checked against the constants.
     */
    public ModemException(byte code, String err) {
        super(err);
        exceptionCode = code;
    }

    /**
     * MODEM_SEND_BUF_FULL(0x01) Sending buffer full MODEM_TELEPHONE_OCCUPIED(0x02) Side telephone has been occupied
     * MODEM_NOT_PROPERLY_CONNECTED(0x03) Telephone line is not properly connected, or paralleled line is occupied
     * MODEM_CARRIER_WAVE_LOST(0x04) Carrier wave of telephone lost MODEM_NO_RESPONSE(0x05) No response for dialing
     * MODEM_HAVE_START_DIALING(0x06) Start to send numbers MODEM_CANCEL_KEY_PRESSED(0xFD) Press CANCEL key
     * MDOEM_INVALID_DATA_LENGTH(0xFE)Invalid data length(len==0 or len>2048) do not send data MODEM_UNCONNECTED(0x33)
     * Telephone line is not connected MODEM_NO_PORT(0xF0) There is no more communication prot available
     * MODEM_BYPASS(0x83) Both side telephone and paralleled telephone are not busy MODEM_DIAL(0x0A) Dialing
     * MDOEM_HANGUP_AND_FREE(0x0B) Normal hangup and idle MODEM_DATA_REQUEST_DECLINED(0x0C) Request of receiving data is
     * denied MODEM_LINE_BUSY(0x0D) Line busy
     * 
     * @return the error information from exception code
     */
    public static String searchMessage(byte code) {
        // Unknown codes become signed decimal text, so 0x07 gives "7" and 0xFF gives "-1".
        String strErrMsg = code + "";
        switch (code) {
            case MODEM_SEND_BUF_FULL:
                strErrMsg = "Sending buffer full";
                break;
            case MODEM_TELEPHONE_OCCUPIED:
                strErrMsg = "Side telephone has been occupied";
                break;
            case MODEM_NOT_PROPERLY_CONNECTED:
                strErrMsg = "Telephone line is not properly connected, or paralleled line is occupied";
                break;
            case MODEM_CARRIER_WAVE_LOST:
                strErrMsg = "Carrier wave of telephone lost";
                break;
            case MODEM_NO_RESPONSE:
                strErrMsg = "No response for dialing";
                break;
            case MODEM_HAVE_START_DIALING:
                strErrMsg = "Start to send numbers";
                break;
            case MDOEM_INVALID_DATA_LENGTH:
                strErrMsg = "Invalid data length(len=0 or len>2048) do not send data";
                break;
            case MODEM_CANCEL_KEY_PRESSED:
                strErrMsg = "Press CANCEL key";
                break;
            case MODEM_BYPASS:
                strErrMsg = "Both side telephone and paralleled telephone are not busy";
                break;
            case MODEM_UNCONNECTED:
                strErrMsg = "Telephone line is not connected";
                break;
            case MODEM_NO_PORT:
                strErrMsg = "There is no more communication prot available";
                break;
            case MODEM_DIAL:
                strErrMsg = "Dialing";
                break;
            case MDOEM_HANGUP_AND_FREE:
                strErrMsg = "Normal hangup and idle";
                break;
            case MODEM_DATA_REQUEST_DECLINED:
                strErrMsg = "Request of receiving data is denied";
                break;
            case MODEM_LINE_BUSY:
                strErrMsg = "Line busy";
                break;
            case ERR_NULL_POINT:
                strErrMsg = "parameter cannot be null";
                break;
            case CONN_ERROR:
                strErrMsg = "RPC I/O error";
                break;
            case NO_SUPPORT_ERROR:
                strErrMsg = "Not Support for this device";
                break;
            default:
                break;
        }
        return strErrMsg;
    }

    private static String searchMessage(String message) {
        // Any text that is not a no-support message maps to CONN_ERROR, so it reads "RPC I/O
        // error" whatever the original text said.
        byte ucCode = CONN_ERROR;
        if (BaseException.isNoSupportMessage(message)) {
            ucCode = NO_SUPPORT_ERROR;
        }

        return searchMessage(ucCode);
    }
}
