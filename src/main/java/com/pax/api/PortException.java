package com.pax.api;

/**
 * Port exception.
 */
public class PortException extends BaseException {

    /**
     * Codes here are ints, and both signs are used. DEVICE_NOT_FIND is +16, while
     * CHANNEL_IS_OCCUPIED is -16.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @hide
     */
    public int exceptionCode = 0x63;

    /**
     * Timeout of  receiving buffer data
     */
    public static final int TIMEOUT_RECEIVING_DATA = -1;


    /**
     * Invalid communication  parameters, parameters do not meet the string rules, the data exceeds normal range.
     */
    public static final int INVALID_COMMUNICATION_PARAMETER = -2;

    /**
     * Error resetting USB to serial device
     */
    public static final int RESET_USB_ERROR = -18;


    /**
     * Error in setting the serial devices baud rate,
     * parity bit and stop bit
     */
    public static final int SERIAL_DEVICES_ERROR = -19;

    /**
     * Device not found(USBHOST dedicated)
     */
    public static final int DEVICE_NOT_FIND = 16;

    /**
     * Channel is occupied by the system
     */
    public static final int CHANNEL_IS_OCCUPIED = -16;

    /**
     * USB to serial device are mounted Unsuccessful
     */
    public static final int USB_MOUNTED_UNSUCCESSFUL = -17;
    /**
     * The sending buffer is not null
     */
    public static final int SENDING_BUF_ISNOT_NULL = 1;
    /**
     * Invalid channel number
     */
    public static final int INVALID_CHANNEL_NUMBER = 2;

    /**
     * Channel is not open and has not connected with any physical port
     */
    public static final int CHANNEL_ISNOT_OPEN = 3;

    /**
     * Sending buffer error (Keep full state for 500ms)
     */
    public static final int SENDING_BUFFER_ERROR = 4;

    /**
     * No available physical ports
     */
    public static final int NO_AVAILABLE_PORTS = 5;

    /**
     * Device enumeration and configuration process is not complete(USBDEV dedicated).
     */
    public static final int CONF_PROCESS_ERROR = 11;

    /**
     * Device has been lost power and connection with the host(USBDEV dedicated).
     */
    public static final int DEVICE_LOST_POWER = 12;

    /**
     * Unplug and then plug in the device from the host(USBDEV dedicated).
     */
    public static final int UNPLUG_ERROR = 13;

    /**
     * Device is off(USBDEV dedicated).
     */
    public static final int DEVICE_IS_OFF = 14;

    /**
     * instantiates a Port exception with the specified exception code
     *
     * @param code error code:
     *             <ul>
     *             <li>-2 Invalid communication parameter. Communication parameter does not match the string rules or data outside the normal range.
     *             <li>-1 Timeout of receiving buffer data.
     *             <li>1 The sending buffer is not null.
     *             <li>2 Invalid channel number.
     *             <li>3 Channel is not open and has not connected with any physical port.
     *             <li>4 Sending buffer error(Keep full status for 500ms).
     *             <li>5 No available  physical ports.
     *             <li>11 Device enumeration and configuration process is not complete (USBDEV dedicated).
     *             <li>12 Device has been lost power and connection with the host (USBDEV dedicated).
     *             <li>13 Unplug and then plug in the device from the host(USBDEV dedicated).
     *             <li>14 Device is off(USBDEV dedicated).
     *             <li>16 Device not found(USBHOST dedicated).
     *             <li>-16 Channel is occupied by the system.
     *             <li>-17 USB to serial device are mounted unsuccessful.
     *             <li>-18 reset usb to serial devices error.
     *             <li>-19 Setting baudrate, parity and stop bits of usb to serial devices error.
     *             </ul>
     */
    public PortException(int code) {
        // An unlisted code gives its decimal text as the message; for example, 7 gives "7".
        super(searchMessage(code));
        this.exceptionCode = code;
    }

    /**
     * The caller's message is used as given, with no table lookup.
     */
    public PortException(int code, String message) {
        super(message);
        this.exceptionCode = code;
    }

    /**
     * The text passed in is not kept as the message. It becomes "Not Support for this device" when
     * isNoSupportMessage accepts it, and "RPC I/O error" otherwise.
     */
    public PortException(String message) {
        super(searchMessageStr(message));
        // Otherwise exceptionCode stays at its default 0x63 (99), which matches the "RPC I/O
        // error" text chosen above.
        if (PortException.isNoSupportMessage(message)) {
            exceptionCode = 100;
        }
    }

    private static String searchMessage(int nErrCod) {
        String strMessage = "" + nErrCod;
        switch (nErrCod) {

            // These three codes have no named constant but reuse the texts of -1, -2 and -16.
            case -255:
                strMessage = "Timeout of receiving buffer data.";
                break;
            case -254:
                strMessage = "Invalid communication parameter. "
                    + "Communication parameter does not match the string rules or data outside"
                    + " the normal range.";
                break;
            case -240:
                strMessage = "Channel is occupied by the system.";
                break;
            case RESET_USB_ERROR:
                strMessage = "reset usb to serial devices error.";
                break;
            case SERIAL_DEVICES_ERROR:
                strMessage = "Setting baudrate, parity and stop bits of usb to serial devices error.";
                break;
            // This is the positive 16. Its negative counterpart, -16, is CHANNEL_IS_OCCUPIED
            // further down.
            case DEVICE_NOT_FIND:
                strMessage = "Device not find(USBHOST dedicated)";
                break;
            case USB_MOUNTED_UNSUCCESSFUL:
                strMessage = "usb to serial devices are mounted unsuccessful.";
                break;
            case INVALID_COMMUNICATION_PARAMETER:
                strMessage = "Invalid communication parameter. "
                    + "Communication parameter does not match the string rules or data outside"
                    + " the normal range.";
                break;
            case TIMEOUT_RECEIVING_DATA:
                strMessage = "Timeout of receiving buffer data.";
                break;
                case SENDING_BUF_ISNOT_NULL:
                strMessage = "The sending buffer is not null.";
                break;
            case INVALID_CHANNEL_NUMBER:
                strMessage = "Invalid channel number.";
                break;
            case CHANNEL_ISNOT_OPEN:
                strMessage = "Channel is not open and has not connected with any physical port.";
                break;
            case SENDING_BUFFER_ERROR:
                strMessage = "Sending buffer error(Keep full status for 500ms)";
                break;
            case NO_AVAILABLE_PORTS:
                strMessage = "No available physical ports.";
                break;
            case CONF_PROCESS_ERROR:
                strMessage = "Device enumeration and configuration process is not complete(USBDEV dedicated)";
                break;
            case DEVICE_LOST_POWER:
                strMessage = "Device has been lost power and connection with the host(USBDEV dedicated)";
                break;
            case UNPLUG_ERROR:
                strMessage = "Unplug and then plug in the device from the host(USBDEV dedicated)";
                break;
            case DEVICE_IS_OFF:
                strMessage = "Device is off(USBDEV dedicated)";
                break;
            case CHANNEL_IS_OCCUPIED:
                strMessage = "Channel is occupied by the system.";
                break;
            // These match PiccException's texts for 99 and 100, but 98 reads differently here.
            case 98:
                strMessage = "parameter cannot be null";
                break;
            case 99:
                strMessage = "RPC I/O error";
                break;
            case 100:
                strMessage = "Not Support for this device";
                break;
        }
        return strMessage;
    }

    private static String searchMessageStr(String nErrCod) {
        // Only two results are possible: code 100 for a no-support message, and code 99 for any
        // other text, including text that names a port error.
        String strMessage = searchMessage((isNoSupportMessage(nErrCod) ? 100 : 99));
        return strMessage;
    }



}
