package com.norsarel.platform;

/**
 * Constants used by {@link MfgInfo} to read the manufacturing information.
 */
public class MfgInfoConsts {

    /**
     * lowest mac address value of the ethernet device on the NCR7744.
     */
    public static final long MAC_ADDRESS_BASE_7744 = 962306375680L;

    /**
     * lowest mac address value of the ethernet device on the NCR1930.
     */
    public static final long MAC_ADDRESS_BASE_1930 = 246631037765830L;

    /**
     * Constant defining maximum serial number to be reported on the NCR7744.
     */
    public static final int MAX_7744_BOARD_SERIAL_NUM = 196607;

    /**
     * This is the maximum mac address value for the NCR7744
     */
    public static final long MAC_ADDRESS_MAX_7744 = 962306506751L;

    /**
     * Constant defining maximum serial number to be reported on the NCR1930.
     */
    public static final int MAX_1930_BOARD_SERIAL_NUM = 71679;


    /**
     * This is the maximum mac address value for the NCR1930
     */
    public static final long MAC_ADDRESS_MAX_1930 = 246631037835829L;

    /**
     * the file holding the lower 32bit of the mac address
     */
    public static final String MAC_ADDRESS_FILE_LSB = "/sys/fsl_otp/HW_OCOTP_MAC0";

    /**
     * the file holding the upper 16bit of the mac address
     */
    public static final String MAC_ADDRESS_FILE_MSB = "/sys/fsl_otp/HW_OCOTP_MAC1";

    /**
     * date time format used for the manufacture date on legacy platforms.
     */
    public static final String MFG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss z";

    /**
     * short date format used for the manufacture date on non legacy platforms.
     */
    public static final String MFG_DATE_FORMAT_SHORT = "MM/dd/yyyy";

    /**
     * ASCII formatted string of the UnitSerialNumber
     */
    public static final String UNIT_SERIAL_NUMBER_VALUE_NAME = "UnitSerialNumber";

    /**
     * ASCII formatted string of the BA part number
     */
    public static final String BA_PART_NUMBER_VALUE_NAME = "BaPartNumber";

    /**
     * ASCII formatted 1 character string of the ba revision
     */
    public static final String BA_REVISION_VALUE_NAME = "BaRevision";

    /**
     * ascii date time that the device was manufactured
     */
    public static final String MFG_DATE_VALUE_NAME = "MfgDate";

    /**
     * String value defining the name used to look up the version format we're using
     */
    public static final String VERSION_VALUE_NAME = "Version";

    /**
     * the storage area for the manufacturing data on the device
     */
    public static final String MFGINFO_STORE = "mfginfo";

}
