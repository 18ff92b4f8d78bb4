/*
 * Describes the layout of a manufacturing data area: four address strings, the size of one
 * partition, and eight text fields, each given as an inclusive start and end offset plus its
 * length. The fields sit back to back from offset 0 to 95, each starting one past the previous
 * end, and their lengths add up to 96, well inside the 256 bytes of one partition.
 */
package com.norsarel.platform;

@SuppressWarnings("WeakerAccess")
public class EEPROMMfgConstants
{
    // manufacturing data area
    public static final int EEPROM_BYTES_PER_PARTITION  = 256;
    /**
     * These addresses are strings, while the field offsets below are ints counted within a single
     * partition.
     */
    public static final String EEPROM_ODOM_A_ADDR        = "54";
    public static final String EEPROM_ODOM_B_ADDR        = "55";
    public static final String EEPROM_MFG_STR_ADDR       = "56";
    public static final String EEPROM_BINARY_DATA_ADDR   = "57";

    public static final int MFG_FIRST_STR_ADDR                = 0;
    /**
     * Equals the chassis serial end offset 95 plus one, so the string fields span offsets 0 up to
     * but not including 96.
     */
    public static final int MFG_LAST_STR_ADDR                 = 96;
    public static final int MFG_MAX_STRING_LENGTH             = 256;

    public static final String MFG_PRODUCT_ID_NAME                = "Product Identifier";
    public static final int MFG_PRODUCT_ID_ADDR_START         = 0;
    /**
     * End offsets are inclusive: LEN is END - START + 1, e.g. 13 - 0 + 1 = 14 for the product
     * identifier, so changing a bound means changing LEN to match.
     */
    public static final int MFG_PRODUCT_ID_ADDR_END           = 13;
    public static final int MFG_PRODUCT_ID_LEN                = 14;

    public static final String MFG_PRODUCT_SER_NO_NAME            = "Product Serial Number";
    public static final int MFG_PRODUCT_SER_NO_ADDR_START     = 14;
    public static final int MFG_PRODUCT_SER_NO_ADDR_END       = 25;
    public static final int MFG_PRODUCT_SER_NO_LEN            = 12;

    public static final String MFG_PRODUCT_MANUFACT_DATE_NAME     = "Product Manufacture Date";
    public static final int MFG_PRODUCT_MANUFACT_DATE_ADDR_START = 26;
    public static final int MFG_PRODUCT_MANUFACT_DATE_ADDR_END = 35;
    public static final int MFG_PRODUCT_MANUFACT_DATE_LEN     = 10;

    public static final String MFG_PRODUCT_SERVICE_NO_NAME        = "Product Service Number";
    /**
     * Each START is the previous END plus one (35 + 1 = 36 here); resizing one field shifts the
     * START and END of every later field.
     */
    public static final int MFG_PRODUCT_SERVICE_NO_ADDR_START     = 36;
    public static final int MFG_PRODUCT_SERVICE_NO_ADDR_END      = 49;
    public static final int MFG_PRODUCT_SERVICE_NO_LEN         = 14;

    public static final String MFG_MB_PART_NO_NAME                = "Motherboard Part Number";
    public static final int MFG_MB_PART_NO_ADDR_START         = 50;
    public static final int MFG_MB_PART_NO_ADDR_END           = 60;
    public static final int MFG_MB_PART_NO_LEN               = 11;

    public static final String MFG_MB_SER_NO_NAME                 = "Motherboard Serial Number";
    public static final int MFG_MB_SER_NO_ADDR_START          = 61;
    public static final int MFG_MB_SER_NO_ADDR_END            = 72;
    public static final int MFG_MB_SER_NO_LEN                = 12;

    public static final String MFG_CHASSIS_PART_NO_NAME           = "Chassis Part Number";
    public static final int MFG_CHASSIS_PART_NO_ADDR_START    = 73;
    public static final int MFG_CHASSIS_PART_NO_ADDR_END      = 83;
    public static final int MFG_CHASSIS_PART_NO_LEN          = 11;

    public static final String MFG_CHASSIS_SER_NO_NAME            = "Chassis Serial Number";
    public static final int MFG_CHASSIS_SER_NO_ADDR_START     = 84;
    public static final int MFG_CHASSIS_SER_NO_ADDR_END       = 95;
    public static final int MFG_CHASSIS_SER_NO_LEN           = 12;
}
