package com.evvador.printing.utility;

/**
 * This class defines ESC/POS commands of EPSON common used.<br>
 *
 */
public final class Command {
    /**
     * Line break.
     */
    public static final char LF = 0x0a;
    /**
     * Sets/cancels bold face printing.
     */
    public static final byte[] BOLD_ON = new byte[]{0x1B, 0x45, 0x01};
    /**
     * Cancels bold; the third byte selects the mode, 0x00 off and 0x01 on.
     */
    public static final byte[] BOLD_OFF = new byte[]{0x1B, 0x45, 0x00};
    /**
     * Sets line spacing to one motion unit (n = 0x01), the tightest spacing short of zero.
     */
    public static final byte[] SET_LINE_SPACING_0 = new byte[]{0x1B, 0x33, 0x01};
    /**
     * Sets line spacing to 24 motion units (0x18 = 24).
     */
    public static final byte[] SET_LINE_SPACING_24 = new byte[]{0x1B, 0x33, 0x18};

    /**
     * Open the cash drawer and close
     */
    public static final byte[] CASH_DRAWER = new byte[]{0x1B, 0x70, 0x00, 0x19, 0x64};

    /**
     * Printer buzzer
     */
    public static final byte[] BUZZER = new byte[]{0x1B, 0x70, 0x00, (byte) 0xFF, 0x64};

    /**
     * Clears the control settings of the printer.<br>
     * Deletes existing buffer content, reverts to default values set at the time of purchase, and is not used when macros are running.<br>
     */
    public static final byte[] INITIALIZATION = new byte[]{0x1B, 0x40};

    /**
     * Specifies/cancels underline mode.
     */
    public static final byte[] UNDERLINE_OFF = new byte[]{0x1B, 0x2D, 0x30};
    /**
     * Underline one dot thick; 0x31 is the ASCII digit '1', matching the '0' used to cancel.
     */
    public static final byte[] UNDERLINE_1DOT_THICK = new byte[]{0x1B, 0x2D, 0x31};

}
