/*
 * Carries a one-byte system error code together with a readable message. The code-only constructor
 * takes its text from searchMessage, the code-and-message constructor uses both values as given,
 * and the message-only constructor keeps the initial code. getBaseSystemException works the other
 * way round: it turns a message into a code and then back into this class's text.
 */
package com.pax.api;

public class BaseSystemException extends BaseException {
    private static final long serialVersionUID = 1L;

    /**
     * 异常代码
     */
    public byte exceptionCode = 0x63;

    /**
     * 0x61 is 97. The date and time codes run from 0x01 to 0x07, and ERROR_WRITE_CSN is 0x10,
     * which is 16.
     */
    public static final byte ERROR_UNSUPPORTED_ENCODING = 0x61;
    public static final byte ERROR_YEAR = 0x01;
    public static final byte ERROR_MONTH = 0x02;
    public static final byte ERROR_DAY = 0x03;
    public static final byte ERROR_HOUR = 0x04;
    public static final byte ERROR_MIN = 0x05;
    public static final byte ERROR_SECOND = 0x06;
    public static final byte ERROR_TIME_LENGTH = 0x07;
    /**
     * (byte) 0xFF is -1, so exceptionCode reads as -1 for a clock chip failure.
     */
    public static final byte ERROR_CLOCK_CHIP = (byte) (0xFF);
    public static final byte ERROR_WRITE_CSN = 0x10;

    /**
     * For example, new BaseSystemException(ERROR_MONTH) stores 2 with the message "Invalid month".
     */
    public BaseSystemException(byte exceptionCode) {
        super(searchMessage(exceptionCode));
        this.exceptionCode = exceptionCode;
    }

    public BaseSystemException(byte exceptionCode, String exceptionMsg) {
        super(exceptionMsg);
        this.exceptionCode = exceptionCode;
    }

    /**
     * Leaves exceptionCode at its initial 0x63, which is 99, the code that searchMessage maps to
     * "RPC I/O error".
     */
    public BaseSystemException(String message) {
        super(message);
    }

    /**
     * The inherited String overload of searchMessage turns the text into a code, which is narrowed
     * to a byte and looked up again in this class's table, so the message becomes either the table
     * text or the decimal digits of the code.
     */
    public static BaseSystemException getBaseSystemException(String msg) {
        byte ec = (byte) searchMessage(msg);
        msg = searchMessage(ec);
        BaseSystemException bse = new BaseSystemException(msg);
        bse.exceptionCode = ec;
        return bse;
    }

    private static String searchMessage(byte exceptionCode) {
        // Codes without a case keep their signed decimal text, so code 42 yields "42". The shared
        // codes 98, 99, 100 and 102 are written as literals rather than constants.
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
            case 100:
                msg = "Not Support for this device";
                break;
            case ERROR_YEAR:
                msg = "Invalid year";
                break;
            case ERROR_MONTH:
                msg = "Invalid month";
                break;
            case ERROR_DAY:
                msg = "Invalid day";
                break;
            case ERROR_HOUR:
                msg = "Invalid hour";
                break;
            case ERROR_MIN:
                msg = "Invalid minute";
                break;
            case ERROR_SECOND:
                msg = "Invalid second";
                break;
            case ERROR_TIME_LENGTH:
                msg = "Invalid time length";
                break;
            case ERROR_CLOCK_CHIP:
                msg = "failure occured when read/write clock chip";
                break;
            case ERROR_WRITE_CSN:
                msg = "write csn error";
                break;
            case ERROR_UNSUPPORTED_ENCODING:
                msg = "unsupported encoding";
                break;
            default:
                break;
        }
        return msg;
    }
}
