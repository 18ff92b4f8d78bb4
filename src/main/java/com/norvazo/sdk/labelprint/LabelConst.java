package com.norvazo.sdk.labelprint;

/**
 * Interface for CSJ Label SDK Constant Values
 */
public interface LabelConst {
	/**
	 * Direction of the Printout - Normal / Portrait
	 */
	public static final int CLS_RT_NORMAL = 1;
	/**
	 * Direction of the Printout - Right 90 Degree
	 */
	public static final int CLS_RT_RIGHT90 = 2;
	/**
	 * Direction of the Printout - 180 Degree
	 */
	public static final int CLS_RT_ROTATE180 = 3;
	/**
	 * Direction of the Printout - Left 90 Degree
	 */
	public static final int CLS_RT_LEFT90 = 4;

	/**
	 * System Error - Unable to proceed operation
	 */
	public static final int CLS_E_FAILURE = 1104;
	/**
	 * Target does not exist
	 */
	public static final int CLS_E_NOEXIST = 1103;
	/**
	 * Unable to locate name of printer on list
	 */
	public static final int CLS_E_NO_LIST = 1106;
	/**
	 * No context available
	 */
	public static final int CLS_E_NOCONTEXT = 1006;
	/**
	 * Not connected to device
	 */
	public static final int CLS_E_NOTCONNECT = 1003;
	/**
	 * Operation is successful
	 */
	public static final int CLS_SUCCESS = 0;

	/**
	 * Connection type: LAN
	 */
	public static final int CLS_PORT_WiFi = 0;
	/**
	 * Connection type: Bluetooth/Secure (Bonding/Pairing is required)
	 */
	public static final int CLS_PORT_Bluetooth = 1;
	/**
	 * Connection type: Bluetooth/Insecure (Bonding/Pairing is not required)
	 */
	public static final int CLS_PORT_Bluetooth_Insecure = 2;
	/**
	 * Connection type: USB
	 */
	public static final int CLS_PORT_USB = 3;

	/**
	 * Connection Speed: 1200
	 */
	public static final int CLS_COM_BAUDRATE_1200 = 1200;
	/**
	 * Connection Speed: 2400
	 */
	public static final int CLS_COM_BAUDRATE_2400 = 2400;
	/**
	 * Connection Speed: 4800
	 */
	public static final int CLS_COM_BAUDRATE_4800 = 4800;
	/**
	 * Connection Speed: 9600
	 */
	public static final int CLS_COM_BAUDRATE_9600 = 9600;
	/**
	 * Connection Speed: 19200
	 */
	public static final int CLS_COM_BAUDRATE_19200 = 19200;
	/**
	 * Connection Speed: 38400
	 */
	public static final int CLS_COM_BAUDRATE_38400 = 38400;
	/**
	 * Connection Speed: 57600
	 */
	public static final int CLS_COM_BAUDRATE_57600 = 57600;
	/**
	 * Connection Speed: 115200
	 */
	public static final int CLS_COM_BAUDRATE_115200 = 115200;
	/**
	 * Default setting for Connection
	 */
	public static final int CLS_PROPERTY_DEFAULT = 999999;

	/**
	 * Set the measurement unit to milli meter
	 */
	public static final int CLS_UNIT_MILLI = 0;
	/**
	 * Set the measurement unit to inch
	 */
	public static final int CLS_UNIT_INCH = 1;

	/**
	 * CLS_PRTMETHOD_TT
	 */
	public static final int CLS_PRTMETHOD_TT = 0;
	/**
	 * CLS_PRTMETHOD_DT
	 */
	public static final int CLS_PRTMETHOD_DT = 1;

	/**
	 * Sensor location: front
	 */
	public static final int CLS_SENS_LOCATION_FRONT = 0;
	/**
	 * Sensor location: adjustable
	 */
	public static final int CLS_SENS_LOCATION_ADJUSTABLE = 1;

	/**
	 * No Sensor
	 */
	public static final int CLS_SELSENSOR_NONE = 0;
	/**
	 * See Through Sensor
	 */
	public static final int CLS_SELSENSOR_SEETHROUGH = 1;
	/**
	 * Reflective Sensor
	 */
	public static final int CLS_SELSENSOR_REFLECT = 2;

	/**
	 * JAPAN
	 */
	public static final int CLS_LOCALE_JP = 0;
	/**
	 * OTHER COUNTRY IN THE WORLD
	 */
	public static final int CLS_LOCALE_OTHER = 1;

	/**
	 * DEFAULT
	 */
	public static final int CLS_ENC_CDPG_DEFAULT = 0;
	/**
	 * UNICODE-16
	 */
	public static final int CLS_ENC_CDPG_UNICODEFFFE = 1201;
	/**
	 * UNICODE UTF-7
	 */
	public static final int CLS_ENC_CDPG_UTF_7 = 65000;
	/**
	 * UNICODE UTF-8
	 */
	public static final int CLS_ENC_CDPG_UTF_8 = 65001;
	/**
	 * UNICODE UTF-16
	 */
	public static final int CLS_ENC_CDPG_UTF_16 = 1200;
	/**
	 * ENG
	 */
	public static final int CLS_ENC_CDPG_US_ASCII = 20127;
	/**
	 * EU
	 */
	public static final int CLS_ENC_CDPG_ISO_8859_1 = 28591;
	/**
	 * These entries carry no comment of their own and fall under the "EU" heading above. Like the
	 * rest of the CLS_ENC_CDPG_ group, each value follows the Windows code page numbering, so
	 * 28591 is ISO-8859-1 and 28592 is ISO-8859-2.
	 */
	public static final int CLS_ENC_CDPG_ISO_8859_2 = 28592;
	/**
	 * IBM037 is an EBCDIC page, yet it sits in this group under the same heading. Its value 37 is
	 * the bare code page number, not a 28xxx ISO value.
	 */
	public static final int CLS_ENC_CDPG_IBM037 = 37;
	public static final int CLS_ENC_CDPG_ISO_8859_9 = 28599;
	public static final int CLS_ENC_CDPG_ISO_8859_15 = 28605;
	public static final int CLS_ENC_CDPG_IBM500 = 500;
	public static final int CLS_ENC_CDPG_IBM1026 = 1026;
	public static final int CLS_ENC_CDPG_ISO_8859_4 = 28594;
	/**
	 * Unlike the IBM entries beside it, IBM290 uses 20290 rather than 290. That is the number
	 * Windows assigns to this page, so it must not be shortened to match the others.
	 */
	public static final int CLS_ENC_CDPG_IBM290 = 20290;
	/**
	 * ISO-8859-13 is 28603, not 28593. The Windows ISO numbers do not follow the part number for
	 * every part: part 15 above is likewise 28605.
	 */
	public static final int CLS_ENC_CDPG_ISO_8859_13 = 28603;
	/**
	 * MAC
	 */
	public static final int CLS_ENC_CDPG_MACINTOSH = 10000;
	/**
	 * RUSSIAN KOI-8
	 */
	public static final int CLS_ENC_CDPG_KOI8_R = 20866;
	/**
	 * KOI8-U is 21866, while KOI8-R above is 20866. The two differ in their leading digits, so a
	 * typo between them would silently select the other Cyrillic page.
	 */
	public static final int CLS_ENC_CDPG_KOI8_U = 21866;
	public static final int CLS_ENC_CDPG_ISO_8859_5 = 28595;
	public static final int CLS_ENC_CDPG_IBM855 = 855;
	/**
	 * Greek
	 */
	public static final int CLS_ENC_CDPG_ISO_8859_7 = 28597;
	/**
	 * JAPAN
	 */
	public static final int CLS_ENC_CDPG_SHIFT_JIS = 932;
	/**
	 * The Japanese ISO-2022 variants are told apart only by their last digit: 50220, 50221, 50222
	 * and 50227. Check against the constant name when adding or reusing one.
	 */
	public static final int CLS_ENC_CDPG_X_CP50227 = 50227;
	public static final int CLS_ENC_CDPG_ISO_2022_JP = 50220;
	/**
	 * EUC-JP is 51932 and the similar EUC_JP_JIS is 20932. Both share the trailing 932 of
	 * Shift-JIS but are distinct pages.
	 */
	public static final int CLS_ENC_CDPG_EUC_JP = 51932;
	public static final int CLS_ENC_CDPG_ISO_2022_JP_S = 50222;
	public static final int CLS_ENC_CDPG_EUC_JP_JIS = 20932;
	public static final int CLS_ENC_CDPG_CSISO2022JP = 50221;
	/**
	 * ENG OEM
	 */
	public static final int CLS_ENC_CDPG_IBM437 = 437;
	/**
	 * These entries continue the "ENG OEM" group started by IBM437. Each value is the plain DOS
	 * code page number.
	 */
	public static final int CLS_ENC_CDPG_IBM737 = 737;
	public static final int CLS_ENC_CDPG_IBM775 = 775;
	public static final int CLS_ENC_CDPG_IBM850 = 850;
	public static final int CLS_ENC_CDPG_IBM852 = 852;
	public static final int CLS_ENC_CDPG_IBM857 = 857;
	public static final int CLS_ENC_CDPG_IBM860 = 860;
	public static final int CLS_ENC_CDPG_IBM861 = 861;
	public static final int CLS_ENC_CDPG_IBM863 = 863;
	public static final int CLS_ENC_CDPG_IBM865 = 865;
	public static final int CLS_ENC_CDPG_IBM869 = 869;
	/**
	 * ENG WIN
	 */
	public static final int CLS_ENC_CDPG_WINDOWS_1256 = 1256;
	/**
	 * These continue the "ENG WIN" heading even though they cover Central European, Baltic, Greek,
	 * Hebrew, Turkish, Vietnamese, Thai and Cyrillic pages. CP866 and CP875 also sit here although
	 * they are not Windows-125x pages.
	 */
	public static final int CLS_ENC_CDPG_WINDOWS_1250 = 1250;
	public static final int CLS_ENC_CDPG_WINDOWS_1257 = 1257;
	public static final int CLS_ENC_CDPG_WINDOWS_1253 = 1253;
	public static final int CLS_ENC_CDPG_WINDOWS_1255 = 1255;
	public static final int CLS_ENC_CDPG_WINDOWS_1254 = 1254;
	public static final int CLS_ENC_CDPG_WINDOWS_1258 = 1258;
	public static final int CLS_ENC_CDPG_WINDOWS_874 = 874;
	public static final int CLS_ENC_CDPG_WINDOWS_1252 = 1252;
	public static final int CLS_ENC_CDPG_CP866 = 866;
	public static final int CLS_ENC_CDPG_CP875 = 875;
	public static final int CLS_ENC_CDPG_WINDOWS_1251 = 1251;
	/**
	 * CHINA SIMPLE
	 */
	public static final int CLS_ENC_CDPG_GB18030 = 54936;
	/**
	 * GB2312 uses 936, the Windows page for simplified Chinese. GB18030 above is the separate
	 * 54936.
	 */
	public static final int CLS_ENC_CDPG_GB2312 = 936;
	public static final int CLS_ENC_CDPG_X_CP20936 = 20936;
	public static final int CLS_ENC_CDPG_EUC_CN = 51936;
	public static final int CLS_ENC_CDPG_HZ_GB_2312 = 52936;
	/**
	 * KOREAN
	 */
	public static final int CLS_ENC_CDPG_KS_C_5601_1987 = 949;
	/**
	 * EUC-KR (51949) and KS_C_5601_1987 (949) are distinct values even though both are Korean.
	 */
	public static final int CLS_ENC_CDPG_EUC_KR = 51949;
	public static final int CLS_ENC_CDPG_ISO_2022_KR = 50225;
	public static final int CLS_ENC_CDPG_X_CP20949 = 20949;
	public static final int CLS_ENC_CDPG_JOHAB = 1361;
	/**
	 * From BIG5 onward, the entries still sit under the "KOREAN" heading but are traditional
	 * Chinese, Mac and other pages. Go by the constant name, not the heading.
	 */
	public static final int CLS_ENC_CDPG_BIG5 = 950;
	public static final int CLS_ENC_CDPG_X_CHINESE_CNS = 20000;
	public static final int CLS_ENC_CDPG_X_CP20261 = 20261;
	/**
	 * The Mac pages are 10000 plus an offset, for example 10001 for Japanese and 10029 for Central
	 * European. CLS_ENC_CDPG_MACINTOSH itself is 10000.
	 */
	public static final int CLS_ENC_CDPG_X_MAC_JAPANESE = 10001;
	public static final int CLS_ENC_CDPG_X_MAC_CHINESETRAD = 10002;
	public static final int CLS_ENC_CDPG_X_MAC_KOREAN = 10003;
	public static final int CLS_ENC_CDPG_X_MAC_GREEK = 10006;
	public static final int CLS_ENC_CDPG_X_MAC_CYRILLIC = 10007;
	public static final int CLS_ENC_CDPG_X_MAC_CHINESESIMP = 10008;
	public static final int CLS_ENC_CDPG_X_MAC_ROMANIAN = 10010;
	public static final int CLS_ENC_CDPG_X_MAC_UKRAINIAN = 10017;
	/**
	 * X_CP21027 sits between the Mac entries, but its value is not in the 10000 range.
	 */
	public static final int CLS_ENC_CDPG_X_CP21027 = 21027;
	public static final int CLS_ENC_CDPG_X_MAC_CE = 10029;
	public static final int CLS_ENC_CDPG_X_MAC_ICELANDIC = 10079;
	public static final int CLS_ENC_CDPG_X_MAC_TURKISH = 10081;
	/**
	 * The codes in this encoding group only have to be unique among themselves. UNICODEFFFE shares
	 * 1201 with CLS_EPTR_COVER_OPEN, so a value alone does not say which group it came from.
	 */
	public static final int CLS_ENC_CDPG_X_MAC_CROATIAN = 10082;

	/**
	 * Normal operation.
	 */
	public static final int CLS_STS_NORMAL = 0;
	/**
	 * Unable to detect Near-End sensor.
	 */
	public static final int CLS_STS_NO = 0;
	/**
	 * Able to detect Near-End sensor.
	 */
	public static final int CLS_STS_YES = 1;
	/**
	 * The printer is in an offline state.
	 */
	public static final int CLS_STS_PRINTEROFF = 0x80;
	/**
	 * A paper empty system error state has been detected by the printer.
	 */
	public static final int CLS_STS_PAPER_EMPTY = 0x20;

	/**
	 * A paper near-empty state has been detected by the printer.
	 */
	public static final int CLS_STS_PAPER_NEAREMPTY = 0x04;

	/**
	 * A cover open state has been detected.
	 */
	public static final int CLS_STS_COVER_OPEN = 0x10;

	/**
	 * Drawer level high.
	 */
	public static final int CLS_STS_DRAWER_LEVEL_H = 0x02;

	/**
	 * Already connected
	 */
	public static final int CLS_E_CONNECTED = 1001;
	/**
	 * Disconnected
	 */
	public static final int CLS_E_DISCONNECT = 1002;
	/**
	 * Connection not found
	 */
	public static final int CLS_E_CONNECT_NOTFOUND = 1004;
	/**
	 * Connection offline
	 */
	public static final int CLS_E_CONNECT_OFFLINE = 1005;

	/**
	 * CLS_E_BT_DISABLE
	 */
	public static final int CLS_E_BT_DISABLE = 1007;
	/**
	 * CLS_E_BT_NODEVICE
	 */
	public static final int CLS_E_BT_NODEVICE = 1008;

	/**
	 * Illegal operation
	 */
	public static final int CLS_E_ILLEGAL = 1101;
	/**
	 * Printer is offline
	 */
	public static final int CLS_E_OFFLINE = 1102;
	/**
	 * Operation timed out
	 */
	public static final int CLS_E_TIMEOUT = 1105;

	/**
	 * Printer Error: cover open
	 */
	public static final int CLS_EPTR_COVER_OPEN = 1201;
	/**
	 * Printer Error: receipt empty
	 */
	public static final int CLS_EPTR_REC_EMPTY = 1202;
	/**
	 * Printer Error: Formatting data bad
	 */
	public static final int CLS_EPTR_BADFORMAT = 1203;
	/**
	 * Printer Error: too big
	 */
	public static final int CLS_EPTR_TOOBIG = 1204;

	/**
	 * Default font
	 */
	public static final int CLS_FNT_DEFAULT = 0;
	/**
	 * Bold font
	 */
	public static final int CLS_FNT_BOLD = 8;
	/**
	 * Reverse font
	 */
	public static final int CLS_FNT_REVERSE = 16;
	/**
	 * Underline font
	 */
	public static final int CLS_FNT_UNDERLINE = 128;
	/**
	 * Italic font
	 */
	public static final int CLS_FNT_ITALIC = 256;
	/**
	 * Strike Out font
	 */
	public static final int CLS_FNT_STRIKEOUT = 512;

	/**
	 * Normal density, Speed 1
	 */
	public static final int CLS_SPEEDSETTING_1 = 1;
	/**
	 * Normal density, Speed 2
	 */
	public static final int CLS_SPEEDSETTING_2 = 2;
	/**
	 * Normal density, Speed 3
	 */
	public static final int CLS_SPEEDSETTING_3 = 3;
	/**
	 * Normal density, Speed 4
	 */
	public static final int CLS_SPEEDSETTING_4 = 4;
	/**
	 * Normal density, Speed 5
	 */
	public static final int CLS_SPEEDSETTING_5 = 5;
	/**
	 * Normal density, Speed 6
	 */
	public static final int CLS_SPEEDSETTING_6 = 6;
	/**
	 * Lower density, Speed 1
	 */
	public static final int CLS_SPEEDSETTING_7 = 7;
	/**
	 * Lower density, Speed 2
	 */
	public static final int CLS_SPEEDSETTING_8 = 8;
	/**
	 * Lower density, Speed 3
	 */
	public static final int CLS_SPEEDSETTING_9 = 9;
	/**
	 * Lower density, Speed 4
	 */
	public static final int CLS_SPEEDSETTING_A = 10;
	/**
	 * Lower density, Speed 5
	 */
	public static final int CLS_SPEEDSETTING_B = 11;
	/**
	 * Lower density, Speed 6
	 */
	public static final int CLS_SPEEDSETTING_C = 12;
	/**
	 * Higher density, Speed 1
	 */
	public static final int CLS_SPEEDSETTING_D = 13;
	/**
	 * Higher density, Speed 2
	 */
	public static final int CLS_SPEEDSETTING_E = 14;
	/**
	 * Higher density, Speed 3
	 */
	public static final int CLS_SPEEDSETTING_F = 15;
	/**
	 * Higher density, Speed 4
	 */
	public static final int CLS_SPEEDSETTING_G = 16;
	/**
	 * Higher density, Speed 5
	 */
	public static final int CLS_SPEEDSETTING_H = 17;
	/**
	 * Higher density, Speed 6
	 */
	public static final int CLS_SPEEDSETTING_I = 18;
	/**
	 * Higher density, Speed 7
	 */
	public static final int CLS_SPEEDSETTING_J = 19;
	/**
	 * Higher density, Speed 8
	 */
	public static final int CLS_SPEEDSETTING_K = 20;
	/**
	 * Higher density, Speed 9
	 */
	public static final int CLS_SPEEDSETTING_L = 21;
	/**
	 * Higher density, Speed 10
	 */
	public static final int CLS_SPEEDSETTING_M = 22;
	/**
	 * Higher density, Speed 11
	 */
	public static final int CLS_SPEEDSETTING_N = 23;
	/**
	 * Higher density, Speed 12
	 */
	public static final int CLS_SPEEDSETTING_O = 24;
	/**
	 * Higher density, Speed 13
	 */
	public static final int CLS_SPEEDSETTING_P = 25;
	/**
	 * Higher density, Speed 14
	 */
	public static final int CLS_SPEEDSETTING_Q = 26;
	/**
	 * Higher density, Speed 15
	 */
	public static final int CLS_SPEEDSETTING_R = 27;
	/**
	 * Higher density, Speed 16
	 */
	public static final int CLS_SPEEDSETTING_S = 28;
	/**
	 * Highest density, Speed 1
	 */
	public static final int CLS_SPEEDSETTING_T = 29;
	/**
	 * Highest density, Speed 2
	 */
	public static final int CLS_SPEEDSETTING_U = 30;
	/**
	 * Highest density, Speed 3
	 */
	public static final int CLS_SPEEDSETTING_V = 31;
	/**
	 * Highest density, Speed 4
	 */
	public static final int CLS_SPEEDSETTING_W = 32;
	/**
	 * Highest density, Speed 5
	 */
	public static final int CLS_SPEEDSETTING_X = 33;

	/**
	 * No setting will be change
	 */
	public static final int CLS_MEDIAHANDLING_NONE = 0;
	/**
	 * Tear off
	 */
	public static final int CLS_MEDIAHANDLING_TEAROFF = 1;
	/**
	 * Dispense label
	 */
	public static final int CLS_MEDIAHANDLING_DISPENSES = 2;
	/**
	 * Wait for label removal
	 */
	public static final int CLS_MEDIAHANDLING_PAUSE = 3;
	/**
	 * Cutter Action
	 */
	public static final int CLS_MEDIAHANDLING_CUT = 4;
	/**
	 * Cutter action and wait for label removal
	 */
	public static final int CLS_MEDIAHANDLING_CUTANDPAUSE = 5;
	/**
	 * Peel off action
	 */
	public static final int CLS_MEDIAHANDLING_PEELOFF = 6;
	/**
	 * Rewind action
	 */
	public static final int CLS_MEDIAHANDLING_REWIND = 7;

	/**
	 * Error correction level 0 of PDF417 Barcode
	 */
	public static final int CLS_PDF417_EC_LEVEL_0 = 0;
	/**
	 * Error correction level 1 of PDF417 Barcode
	 */
	public static final int CLS_PDF417_EC_LEVEL_1 = 1;
	/**
	 * Error correction level 2 of PDF417 Barcode
	 */
	public static final int CLS_PDF417_EC_LEVEL_2 = 2;
	/**
	 * Error correction level 3 of PDF417 Barcode
	 */
	public static final int CLS_PDF417_EC_LEVEL_3 = 3;
	/**
	 * Error correction level 4 of PDF417 Barcode
	 */
	public static final int CLS_PDF417_EC_LEVEL_4 = 4;
	/**
	 * Error correction level 5 of PDF417 Barcode
	 */
	public static final int CLS_PDF417_EC_LEVEL_5 = 5;
	/**
	 * Error correction level 6 of PDF417 Barcode
	 */
	public static final int CLS_PDF417_EC_LEVEL_6 = 6;
	/**
	 * Error correction level 7 of PDF417 Barcode
	 */
	public static final int CLS_PDF417_EC_LEVEL_7 = 7;
	/**
	 * Error correction level 8 of PDF417 Barcode
	 */
	public static final int CLS_PDF417_EC_LEVEL_8 = 8;
	/**
	 * DataMatrix Barcode
	 */
	public static final int CLS_DATAMATRIX_EC_LEVEL_200 = 200;
	/**
	 * Aztec Barcode
	 */
	public static final int CLS_AXTEC_EC_LEVEL_000 = 0;
	/**
	 * QR Level L Barcode
	 */
	public static final int CLS_QRCODE_EC_LEVEL_L = 0;
	/**
	 * QR Level M Barcode
	 */
	public static final int CLS_QRCODE_EC_LEVEL_M = 1;
	/**
	 * QR Level Q Barcode
	 */
	public static final int CLS_QRCODE_EC_LEVEL_Q = 2;
	/**
	 * QR Level H Barcode
	 */
	public static final int CLS_QRCODE_EC_LEVEL_H = 3;

	/**
	 * Font size 4
	 */
	public static final int CLS_PRT_FNT_SIZE_4 = 0;
	/**
	 * Font size 5
	 */
	public static final int CLS_PRT_FNT_SIZE_5 = 1;
	/**
	 * Font size 6
	 */
	public static final int CLS_PRT_FNT_SIZE_6 = 2;
	/**
	 * Font size 8
	 */
	public static final int CLS_PRT_FNT_SIZE_8 = 3;
	/**
	 * Font size 10
	 */
	public static final int CLS_PRT_FNT_SIZE_10 = 4;
	/**
	 * Font size 12
	 */
	public static final int CLS_PRT_FNT_SIZE_12 = 5;
	/**
	 * Font size 14
	 */
	public static final int CLS_PRT_FNT_SIZE_14 = 6;
	/**
	 * Font size 18
	 */
	public static final int CLS_PRT_FNT_SIZE_18 = 7;
	/**
	 * Font size 24
	 */
	public static final int CLS_PRT_FNT_SIZE_24 = 8;
	/**
	 * Font size 30
	 */
	public static final int CLS_PRT_FNT_SIZE_30 = 9;
	/**
	 * Font size 36
	 */
	public static final int CLS_PRT_FNT_SIZE_36 = 10;
	/**
	 * Font size 48
	 */
	public static final int CLS_PRT_FNT_SIZE_48 = 11;
	/**
	 * Triumvirate font
	 */
	public static final int CLS_PRT_FNT_TRIUMVIRATE = 9;
	/**
	 * Triumvirate font (Bold)
	 */
	public static final int CLS_PRT_FNT_TRIUMVIRATE_B = 10;
	/**
	 * Font type size 16x16
	 */
	public static final int CLS_PRT_FNT_KANJI_SIZE_16 = 100;
	/**
	 * Font type size 24x24
	 */
	public static final int CLS_PRT_FNT_KANJI_SIZE_24 = 101;
	/**
	 * Font type size 32x32
	 */
	public static final int CLS_PRT_FNT_KANJI_SIZE_32 = 102;
	/**
	 * Font type size 48x48
	 */
	public static final int CLS_PRT_FNT_KANJI_SIZE_48 = 103;
	/**
	 * Japanese Character
	 */
	public static final int CLS_PRT_FNT_KANJI = 11;
	/**
	 * Japanese Character (KANJIT)
	 */
	public static final int CLS_PRT_FNT_KANJIT = 12;

	/**
	 * Printer font 0
	 */
	public static final int CLS_PRT_FNT_0 = 0;
	/**
	 * Printer font 1
	 */
	public static final int CLS_PRT_FNT_1 = 1;
	/**
	 * Printer font 2
	 */
	public static final int CLS_PRT_FNT_2 = 2;
	/**
	 * Printer font 3
	 */
	public static final int CLS_PRT_FNT_3 = 3;
	/**
	 * Printer font 4
	 */
	public static final int CLS_PRT_FNT_4 = 4;
	/**
	 * Printer font 5
	 */
	public static final int CLS_PRT_FNT_5 = 5;
	/**
	 * Printer font 6
	 */
	public static final int CLS_PRT_FNT_6 = 6;
	/**
	 * Printer font 7
	 */
	public static final int CLS_PRT_FNT_7 = 7;
	/**
	 * Printer font 8
	 */
	public static final int CLS_PRT_FNT_8 = 8;

	/**
	 * Resolution 203 dpi
	 */
	public static final int CLS_PRT_RES_203 = 203;

	/**
	 * Resolution 300 dpi
	 */
	public static final int CLS_PRT_RES_300 = 300;

	/**
	 * Parity - None
	 */
	public static final int CLS_COM_PARITY_NONE = 0;
	/**
	 * Parity - Odd
	 */
	public static final int CLS_COM_PARITY_ODD = 1;
	/**
	 * Parity - Even
	 */
	public static final int CLS_COM_PARITY_EVEN = 2;

	/**
	 * DTRDSR
	 */
	public static final int CLS_COM_HANDSHAKE_DTRDSR = 0;

	/**
	 * XONXOFF
	 */
	public static final int CLS_COM_HANDSHAKE_XONXOFF = 1;

	/**
	 * CLS_BCS_TEXT_HIDE
	 */
	public static final int CLS_BCS_TEXT_HIDE = 0;
	/**
	 * CLS_BCS_TEXT_SHOW
	 */
	public static final int CLS_BCS_TEXT_SHOW = 1;

	/**
	 * BCS - Code128
	 */
	public static final int CLS_BCS_CODE128 = 104;
	/**
	 * BCS - Type 39
	 */
	public static final int CLS_BCS_CODE39 = 100;
	/**
	 * BCS - Type UPC-A
	 */
	public static final int CLS_BCS_UPCA = 101;
	/**
	 * BCS - Type UPC-E
	 */
	public static final int CLS_BCS_UPCE = 102;
	/**
	 * BCS - Type Interleaved 2 of 5
	 */
	public static final int CLS_BCS_INTERLEAVED25 = 103;
	/**
	 * BCS - Type EAN-13
	 */
	public static final int CLS_BCS_EAN13 = 105;
	/**
	 * BCS - Type EAN-8
	 */
	public static final int CLS_BCS_EAN8 = 106;
	/**
	 * BCS - Type HIBC
	 */
	public static final int CLS_BCS_HIBC = 107;
	/**
	 * BCS - Type CODABAR
	 */
	public static final int CLS_BCS_CODABAR = 108;
	/**
	 * BCS - Type INT25
	 */
	public static final int CLS_BCS_INT25 = 109;
	/**
	 * BCS - Type PLESSEY
	 */
	public static final int CLS_BCS_PLESSEY = 110;
	/**
	 * BCS - Type CASECODE
	 */
	public static final int CLS_BCS_CASECODE = 111;
	/**
	 * BCS - Type UPC-2digit Supplement
	 */
	public static final int CLS_BCS_UPC2DIG = 112;
	/**
	 * BCS - Type UPC-5digit Supplement
	 */
	public static final int CLS_BCS_UPC5DIG = 113;
	/**
	 * BCS - Type Code 93
	 */
	public static final int CLS_BCS_CODE93 = 114;
	/**
	 * BCS - Type ITF-14
	 */
	public static final int CLS_BCS_ITF14 = 115;
	/**
	 * BCS - Type ZIP
	 */
	public static final int CLS_BCS_ZIP = 116;
	/**
	 * BCS - Type ITF-16
	 */
	public static final int CLS_BCS_ITF16 = 117;
	/**
	 * BCS - Type UCC/EAN-128
	 */
	public static final int CLS_BCS_UCCEAN128 = 118;
	/**
	 * BCS - Type Industrial 2 of 5
	 */
	public static final int CLS_BCS_INDUSTRIAL25 = 119;
	/**
	 * BCS - Type UCC/EAN-128 K-MART
	 */
	public static final int CLS_BCS_UCCEAN128KMART = 120;
	/**
	 * BCS - Type COOP 2 of 5
	 */
	public static final int CLS_BCS_COOP25 = 121;
	/**
	 * BCS - Type UCC/EAN-128 Random Weight
	 */
	public static final int CLS_BCS_UCCEAN128RANDOMWEIGHT = 122;
	/**
	 * BCS - Type Telepen
	 */
	public static final int CLS_BCS_TELEPEN = 123;

	/**
	 * GS1 DataBar - Omni Directional
	 */
	public static final int CLS_GS1_DATABAR_OMNI_DIRECTIONAL = 0;
	/**
	 * GS1 DataBar - Composite
	 */
	public static final int CLS_GS1_DATABAR_COMPOSITE = 1;
	/**
	 * GS1 DataBar - Truncation
	 */
	public static final int CLS_GS1_DATABAR_TRUNCATION = 2;
	/**
	 * GS1 DataBar - Stacked
	 */
	public static final int CLS_GS1_DATABAR_STACKED = 3;
	/**
	 * GS1 DataBar - Stacked Omni-directional
	 */
	public static final int CLS_GS1_DATABAR_STACKED_OMNI_DIRECTIONAL = 4;
	/**
	 * GS1 DataBar - Limited
	 */
	public static final int CLS_GS1_DATABAR_LIMITED = 5;
	/**
	 * GS1 DataBar - Expanded
	 */
	public static final int CLS_GS1_DATABAR_EXPANDED = 6;

	/**
	 * BM - To Remain as it is
	 */
	public static final int CLS_BM_ASIS = -11;

	/**
	 * Shaded pattern 0
	 */
	public static final int CLS_SHADED_PTN_0 = 0;
	/**
	 * Shaded pattern 1
	 */
	public static final int CLS_SHADED_PTN_1 = 1;
	/**
	 * Shaded pattern 2
	 */
	public static final int CLS_SHADED_PTN_2 = 2;
	/**
	 * Shaded pattern 3
	 */
	public static final int CLS_SHADED_PTN_3 = 3;
	/**
	 * Shaded pattern 4
	 */
	public static final int CLS_SHADED_PTN_4 = 4;
	/**
	 * Shaded pattern 5
	 */
	public static final int CLS_SHADED_PTN_5 = 5;
	/**
	 * Shaded pattern 6
	 */
	public static final int CLS_SHADED_PTN_6 = 6;
	/**
	 * Shaded pattern 7
	 */
	public static final int CLS_SHADED_PTN_7 = 7;
	/**
	 * Shaded pattern 8
	 */
	public static final int CLS_SHADED_PTN_8 = 8;
	/**
	 * Shaded pattern 9
	 */
	public static final int CLS_SHADED_PTN_9 = 9;
	/**
	 * Shaded pattern 10
	 */
	public static final int CLS_SHADED_PTN_10 = 10;
	/**
	 * Shaded pattern 11
	 */
	public static final int CLS_SHADED_PTN_11 = 11;

}
