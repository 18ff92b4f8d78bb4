package com.pax.api;

/**
 * Picc exception.
 */
public class PiccException extends BaseException {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0x63 only when the exception is built through the private message-only constructor. In
     * PiccException's table, 0x63 (99) reads "RPC I/O error".
     */
    public byte exceptionCode = 0x63;

    /**
     * @hide
     */
    @Deprecated public static final byte CARD_NO_ACTIVATION = 0x13;

    /**
     * Cast to byte, this is -1. All case labels below compare signed bytes, so a native return of
     * 0xFF matches here.
     */
    public static final byte NOT_CALL = (byte) 0xFF;
    public static final byte PARAMETER_ERR = 0x01;
    public static final byte NOT_OPEN = 0x02;
    public static final byte NOT_SEARCH_CARD = 0x03;
    public static final byte CARD_TOO_MANY = 0x04;
    public static final byte TIMEOUT = 0x15;
    public static final byte PROTOCOL_ERR = 0x06;
    public static final byte MUTI_CARD_ERR = 0x14;
    public static final byte PROTOCOL_ERR2 = 0x16;
    public static final byte IO_ERR = 0x17;
    public static final byte M1_CARD_VERIFY_ERR = 0x18;
    public static final byte FAN_NOT_VERIFY = 0x19;
    public static final byte DATA_BLOCK_ERR = 0x1A;
    public static final byte CARD_SENSE_ERR = 0x1B;
    public static final byte CARD_STATUS_ERR = 0x1C;

    /**
     * Leaves exceptionCode at its default of 0x63.
     */
    private PiccException(String serviceMessage) {
        super(serviceMessage);
    }

    /**
     * instantiates a Picc exception with the specified exception code
     *
     * @param code error code
     *        <p>Error code :
     *        <ul>
     *        <li>0xFF Interface chip does not exist or abnormal.
     *        <li>0x01 Parameter error. This function will return this code when outputting the NULL pointer.
     *        <li>0x02 Pcd is not opened, no RF module is connected.
     *        <li>0x03 No specific card in induction area, or the card is not activated. Query card by using the method {@link PiccManager#piccDetect} firstly and then check the card types, or confirm whether the "Other" field in the structure of {@link PiccManager.PiccCardInfo} is null. If Other field is not null, needs to re configure the card.
     *        <li>0x13 Card is not activated. If the applications need to operate the card that is not activated, it is not allowed to call any function of RF card. Please call {@link PiccManager#piccDetect} to run the cards and then operate the card. You can also configure the API through {@link PiccManager#piccSetup} to enable the API to automatically activate cards, call {@link PiccManager#piccIsoCommand} to send commands.
     *        <li>0x04 Too much card in induction area(communication conflict), the multi-card mode of API is turned off by default, and multi-card transmission will result collision, so the error will be returned. After the multi-mode is opened, if the card deleting mode is tested, the error will also be returned. For the card deleting mode, please call {@link PiccManager#piccRemove} to test.
     *        <li>0x06 Protocol error(The data reeponse from card breaches the agreement)
     *        <li>0x14 Multi-card conflict
     *        <li>0x15 No response timeout (Better and longer timeout period can be set)
     *        <li>0x16 Protocol error
     *        <li>0x17 Communication transmission error
     *        <li>0x18 M1 Card authentication failure.
     *        <li>0x19 Sector is not certified.
     *        <li>0x1A The data format of value block is incorrect.
     *        <li>0x1B Card is still in sensing area.
     *        <li>0x1C Card status error(If A/B card call M1 card interface, or M1 card call PiccIsoCommand interface)
     *        </ul>
     */
    public PiccException(byte code) {
        // The message is derived from the code. An unlisted code gives its signed decimal text;
        // for example, (byte) 0xF0 gives "-16".
        super(searchMessage(code));
        this.exceptionCode = code;
    }

    public PiccException(byte code, String message) {
        super(message);
        this.exceptionCode = code;
    }

    public static PiccException getPiccException(String message) {
        // The text is mapped to a code and narrowed to a byte. The final message then comes from
        // the byte table, so the original text is not kept.
        byte code = (byte) searchMessage(message);
        return new PiccException(code);
    }

    private static String searchMessage(byte code) {
        // This is the fallback for any code that no case below matches.
        String strMessage = "" + code;

        switch (code) {
            case NOT_CALL:
                strMessage = "Interface chip does not exist or abnormal.";
                break;
            case PARAMETER_ERR:
                strMessage = "Parameter error";
                break;
            case NOT_OPEN:
                strMessage = "RF module close";
                break;
            case NOT_SEARCH_CARD:
                strMessage = "No specific card in sensing area, or card is not activated";
                break;
            case CARD_TOO_MANY:
                strMessage = "Too much card in sensing area(communication conflict)";
                break;
            case PROTOCOL_ERR:
                strMessage = "Protocol error(The data reeponse from card breaches the agreement)";
                break;
            // The deprecated 0x13 code still gets a message because native calls can return it.
            case CARD_NO_ACTIVATION:
                strMessage = "Card not activated";
                break;
            case MUTI_CARD_ERR:
                strMessage = "Multi-card conflict";
                break;
            case TIMEOUT:
                strMessage = "No response timeout";
                break;
            case PROTOCOL_ERR2:
                strMessage = "Protocol error";
                break;
            case IO_ERR:
                strMessage = "Communication transmission error";
                break;
            case M1_CARD_VERIFY_ERR:
                strMessage = "M1 Card authentication failure.";
                break;
            case FAN_NOT_VERIFY:
                strMessage = "Sector is not certified";
                break;
            case DATA_BLOCK_ERR:
                strMessage = "The data format of value block is incorrect.";
                break;
            case CARD_SENSE_ERR:
                strMessage = "Card is still in sensing area.";
                break;
            case CARD_STATUS_ERR:
                strMessage = "Card status error(If A/B card call M1 card interface, or M1 card call PiccIsoCommand interface)";
                break;
            default:
                // Codes 98 to 102 (0x62 to 0x66) are not hardware codes from the reader.
                // PiccManager raises 0x62 for null arguments and 100 when the native library
                // cannot be linked. 0x63 is the default code.
                switch (code) {
                    case (byte) 98:
                        strMessage = "parameter invalid";
                        break;
                    case (byte) 99:
                        strMessage = "RPC I/O error";
                        break;
                    case (byte) 100:
                        strMessage = "Not Support for this device";
                        break;
                    case (byte) 101:
                        strMessage = "Not Permission for picc";
                        break;
                    case (byte) 102:
                        strMessage = "Rpc busy";
                        break;
                }
                break;
        }

        return strMessage;
    }

}
