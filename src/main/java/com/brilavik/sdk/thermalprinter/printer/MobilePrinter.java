package com.brilavik.sdk.thermalprinter.printer;

import com.brilavik.sdk.thermalprinter.PrinterException;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Base class that executes the function common in a mobile printer
 * and defines internal constants and methods.
 *
 */
public class MobilePrinter extends PrinterBase {

    /**
     * CPU ID reported by the printer.
     */
    protected int mCpuId = CPU_ID_UNSUPPORTED;

    /**
     * ROM ID reported by the printer.
     */
    protected int mRomId = 255;

    /**
     * Maximum width of a raster bit image. [unit:Dots]
     */
    private int mRasterBitImageMaxWidth;

    /**
     * Maximum height of a raster bit image. [unit:Dots]
     */
    private int mRasterBitImageMaxHeight;

    /**
     * Maximum print span; either the width or the height of an image must not exceed it. [unit:Dots]
     */
    private int mMaxPrintSpan;

    /**
     * The initial international character set that can be accepted by this model.
     */
    private int mDefaultInternationalCharacter;

    /**
     * The initial code page value suitable to the characteristics of this model.
     */
    private int mDefaultCodePage;

    /**
     * Lowest CPU ID that supports code page fonts.
     */
    private int mMinimumCodePageCpuId;

    /**
     * The value of CPU ID that cannot use it.
     */
    private static final int CPU_ID_UNSUPPORTED  =         255;

    /**
     * Command type of the DIP switch batch response.
     */
    private static final int COMMAND_DIP_BATCH_RESPONSE  =  1000;

    /**
     * Character code standard font.
     */
    private static final int ROM_ID_ORIGINAL_FONTS       =     0;

    /**
     * Character code for extension mount font.
     */
    private static final int ROM_ID_CODE_PAGE_FONTS      =     8;

    /**
     * International character set (Japan).
     */
    private static final int INTERNATIONAL_CHARACTER_JAPAN_DEFAULT = 8;
    /**
     * International character set (Other).
     */
    private static final int INTERNATIONAL_CHARACTER_OTHER_DEFAULT = 0;

    /**
     * Number of code page (Japan).
     */
    private static final int CODE_PAGE_JAPAN_DEFAULT     =     1;

    /**
     * Number of code page (Other).
     */
    private static final int CODE_PAGE_OTHER_DEFAULT     =    16;

    /**
     * Maximum number of stamps.
     */
    private static final int REGISTER_STAMP_MAX_NUM      =   127;
    /**
     * Maximum vertical width of the stamp [unit:Dots]
     */
    private static final int REGISTER_STAMP_MAX_HEIGHT   =  2047;
    /**
     * Maximum stamp width [unit:Dots]
     */
    private static final int REGISTER_STAMP_MAX_WIDTH    =  1016;

    /**
     * Maximum total capacity of stamp data [unit:Byte]
     */
    private static final int REGISTER_STAMP_MAX_SIZE     = 65535;

    /**
     * Offset of the CPU ID in the data returned by the DIP switch batch response command.
     */
    private static final int DIP_BATCH_RESPONSE_CPU_ID_INDEX = 253;

    /**
     * Offset of the ROM ID in the data returned by the DIP switch batch response command.
     */
    private static final int DIP_BATCH_RESPONSE_ROM_ID_INDEX = 248;

    /**
     * Byte data of the printer initialization command ("ESC @").
     * Note: Need to be called at the beginning of the printer communication.
     */
    private static final byte[] INITIALIZE_PRINTER = {(byte)0x1b, (byte)0x40};

    /**
     * Byte data of the command that selects the method of transferring the image data to the printer ("DC2 =").
     */
    private static final byte[] SELECT_IMAGE_LSB_MSB = {(byte)0x12, (byte)0x3d};

    /**
     * Parameter selecting MSB-first image transfer.
     */
    private static final byte[] IMAGE_MSB = {(byte) 0x01};

    /**
     * Parameter selecting LSB-first image transfer.
     */
    private static final byte[] IMAGE_LSB = {(byte) 0x00};

    /**
     * Byte data of the command that sets the automatic status response ("DC2 e").
     */
    private static final byte[] AUTO_STATUS_RESPONSE = {(byte) 0x12, (byte) 0x65};

    /**
     * Parameter that turns the automatic status response on.
     */
    private static final byte[] AUTO_STATUS_RESPONSE_ON = {(byte) 0x01};

    /**
     * Parameter that turns the automatic status response off.
     */
    private static final byte[] AUTO_STATUS_RESPONSE_OFF = {(byte) 0x00};

    /**
     * Byte data of the command requesting all DIP switch settings in one batch ("DC1 @").
     */
    private static final byte[] DIP_BATCH_RESPONSE = {(byte) 0x11, (byte) 0x40,
            (byte) 0xAA, (byte) 0x55, (byte) 0x00, (byte) 0xFF,
            (byte) 0xAA, (byte) 0x55, (byte) 0x00, (byte) 0xFF,
            (byte) 0xAA, (byte) 0x55, (byte) 0x00, (byte) 0xFF,
            (byte) 0xAA, (byte) 0x55, (byte) 0x00, (byte) 0xFF,
            (byte) 0x44, (byte) 0x41, (byte) 0x52};

    /**
     * Byte data of the command that selects the international character set ("ESC R").
     */
    private static final byte[] SELECT_INTERNATIONAL_CHARACTER = {(byte)0x1b, (byte)0x52};

    /**
     * Byte data of the command that selects the character code table ("ESC t").
     */
    private static final byte[] SELECT_CHARA_CODE_TABLE = {(byte)0x1b, (byte)0x74};

    /**
     * Code page value.
     */
    private static final byte[] CHARA_CODE_TABLE_KATAKANA = {(byte)0x01}; // Katakana code table value

    /**
     * Code page value.
     */
    private static final byte[] CHARA_CODE_TABLE_CODE_PAGE_1252 = {(byte)0x02}; // Code page 1252 value

    /**
     * Undefined code page.
     */
    private static final byte[] CHARA_CODE_TABLE_IGNORE = {(byte)0x03}; // Undefined code page

    /**
     * Byte data of command to select the kanji code system ("FS C").
     */
    private static final byte[] SELECT_KANJI_CODE_SYSTEM = {(byte)0x1c, (byte)0x43};

    /**
     * Value of JIS code.
     */
    private static final byte[] KANJI_CODE_SYSTEM_JIS = {(byte)0x00}; // JIS code

    /**
     * Value of Shift-JIS code.
     */
    private static final byte[] KANJI_CODE_SYSTEM_SJIS = {(byte)0x01}; // Shift-JIS code

    /**
     * Byte data in the command to cancel the Kanji printing mode ("FS .").
     */
    private static final byte[] CANCEL_KANJI_MODE       = {(byte)0x1c, (byte)0x2e}; //Cancel Kanji printing mode

    /**
     * Byte data in the command that prints the raster image ("GS v 0").
     */
    private static final byte[] PRINT_RASTER_BIT_IMAGE = {(byte)0x1d, (byte)0x76, (byte)0x30, (byte)0x00};

    /**
     * Byte data in the command that registers a stamp ("DC2 T").
     */
    private static final byte[] REGISTER_STAMP = {(byte)0x12, (byte)0x54};

    /**
     * Byte data in the command to delete a stamp ("DC2 U").
     */
    private static final byte[] UNREGISTER_STAMP = {(byte)0x12, (byte)0x55};

    /**
     * Byte data of command to request for the execution status of the specified mode ("DC2 j").
     */
    private static final byte[] EXECUTION_RESPONSE_REQUEST = {(byte)0x12, (byte)0x6a};

    /**
     * Byte data of the command to request the remaining user area capacity ("DC2 * 2").
     */
    private static final byte[] USER_AREA_REMAINING_CAPACITY_RESPONSE = {(byte)0x12, (byte)0x2a, (byte)0x32};

    /**
     * Byte data in the command to request the remaining capacity of the external RAM ("DC2 r").
     */
    private static final byte[] EXTERNAL_RAM_REMAINING_CAPACITY_RESPONSE = {(byte)0x12, (byte)0x72};

    /**
     * Byte data of the command to delete the user area data registration area ("DC2 {").
     */
    private static final byte[] USER_AREA_DATA_RESISTRATION_CLEARS = {(byte)0x12, (byte)0x7b};

    /**
     * Constructor.
     *
     * @param setting1 Printer setting handed to the base class.
     * @param setting2 Printer setting handed to the base class.
     * @param setting3 Printer setting handed to the base class.
     * @param setting4 Printer setting handed to the base class.
     */
    public MobilePrinter(int setting1, int setting2, int setting3, int setting4) {
        super(setting1, setting2, setting3, setting4);

        // Only an exact match with Locale.JAPAN (ja_JP) gets the Japanese defaults; plain "ja" or
        // any other locale gets the other defaults.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            mDefaultInternationalCharacter = INTERNATIONAL_CHARACTER_JAPAN_DEFAULT;
            mDefaultCodePage               = CODE_PAGE_JAPAN_DEFAULT;

        } else {
            mDefaultInternationalCharacter = INTERNATIONAL_CHARACTER_OTHER_DEFAULT;
            mDefaultCodePage               = CODE_PAGE_OTHER_DEFAULT;
        }
    }

    /**
     * Constructor.
     *
     * @param setting1 Printer setting handed to the base class.
     * @param setting2 Printer setting handed to the base class.
     * @param setting3 Printer setting handed to the base class.
     * @param defaultInternationalCharacter Initialization default International Character.
     * @param setting4 Printer setting handed to the base class.
     * @param defaultCodePage Initialization default Code Page.
     */
    public MobilePrinter(int setting1, int setting2, int setting3, int defaultInternationalCharacter,
                         int setting4, int defaultCodePage) {
        super(setting1, setting2, setting3, setting4);

        // These defaults are taken as given here and are used as fallbacks in initializePrinter.
        mDefaultInternationalCharacter = defaultInternationalCharacter;
        mDefaultCodePage               = defaultCodePage;
    }

    /**
     * Initializes the printer.
     *
     * @throws PrinterException Initializing the printer failed.
     */
    @Override
    public void initializePrinter() throws PrinterException {
        // Stale bytes still waiting in the receive path would otherwise be parsed as the start of
        // the DIP switch reply.
        deleteReceiveData();

        mPortManager.send(INITIALIZE_PRINTER, mSendTimeout);

        // Always transfer the image data in MSB mode ("DC2 =")
        mPortManager.send(SELECT_IMAGE_LSB_MSB, mSendTimeout);
        mPortManager.send(IMAGE_MSB, mSendTimeout);

        // Turn the automatic status response off ("DC2 e")
        mPortManager.send(AUTO_STATUS_RESPONSE, mSendTimeout);
        mPortManager.send(AUTO_STATUS_RESPONSE_OFF, mSendTimeout);

        // Request the DIP switch settings and read the CPU ID and ROM ID from them.
        // (Each byte of the response is sent as two 4-bit halves.)
        {
            // The CPU ID and ROM ID must be read before the character set and code page checks
            // below. Those checks depend on isCodePageFontPackage, which returns false until both
            // IDs are known.
            mPortManager.send(DIP_BATCH_RESPONSE, mSendTimeout);

            int[] tempReadData = new int[254];

            analyzeReceiveData(tempReadData, COMMAND_DIP_BATCH_RESPONSE);

            // The response array holds sign-extended byte values, so the mask restores the
            // unsigned reading; a reassembled 0xFF is stored as -1 and becomes 255 here.
            setCpuId(tempReadData[DIP_BATCH_RESPONSE_CPU_ID_INDEX] & 0xFF);
            setRomId(tempReadData[DIP_BATCH_RESPONSE_ROM_ID_INDEX] & 0xFF);
        }

        // Turn the automatic status response back on ("DC2 e")
        mPortManager.send(AUTO_STATUS_RESPONSE, mSendTimeout);
        mPortManager.send(AUTO_STATUS_RESPONSE_ON, mSendTimeout);

        // Select the international character set ("ESC R")
        if (!checkInternationalCharacter(mInternationalCharacter)) {
            mInternationalCharacter = mDefaultInternationalCharacter;
        }
        mPortManager.send(getCommandInternationalCharacter(), mSendTimeout);

        // Select the character code table ("ESC t")
        if (!checkCodePage(mCodePage)) {
            mCodePage = mDefaultCodePage;
        }
        mPortManager.send(getCommandCharacterCode(), mSendTimeout);

        // Select the kanji code system ("FS C")
        mPortManager.send(getCommandKanjiCodeSystem(), mSendTimeout);

        // Cancel the Kanji printing mode ("FS .")
        mPortManager.send(CANCEL_KANJI_MODE, mSendTimeout);
    }

    /**
     * Converts a text character string to a byte array suitable for the printer.
     *
     * @param text Strings to be output as text.
     * @return byte array suitable for a printer.
     * @throws PrinterException Conversion of text strings to byte arrays suitable for the printer failed.
     */
    @Override
    public byte[] getTextBinaryData(String text) throws PrinterException {
        String charsetName = convertCharsetName(mCodePage);
        // An unknown code page maps to an empty name, which becomes the same encoding error as an
        // unsupported charset.
        if ("".equals(charsetName)) {
            throw new PrinterException(-111, "Failed to encode text data.");
        }

        try {
            // Characters that cannot be encoded in the charset are replaced by the JVM's
            // replacement byte rather than causing an error.
            return text.getBytes(charsetName);

        } catch (UnsupportedEncodingException e) {
            throw new PrinterException(-111, "Failed to encode text data.");
        }
    }

    /**
     * Returns the command byte data requested.
     *
     * @param commandType Command type.
     * @param number Such as support amount.
     * @param width The width of the image.
     * @param height The height of the image.
     * @return byte array of command.
     */
    @Override
    public byte[] getPrinterCommand(int commandType, int number, int width, int height) {
        byte[] printerCommand = null;

        switch (commandType) {
            case 1:
                printerCommand = getCommandAutoStatusResponse();
                break;

            case 100:
                printerCommand = getCommandInternationalCharacter();
                break;

            case 101:
                printerCommand = getCommandCharacterCode();
                break;

            case 102:
                printerCommand = getCommandKanjiCodeSystem();
                break;

            case 200:
                // Raster images take their width and height in the first two parameters.
                printerCommand = getCommandPrintRasterBitImage(number, width);
                break;

            case 10:
                printerCommand = getCommandRegisterStamp(number, width, height);
                break;

            case 11:
                printerCommand = getCommandUnregisterStamp(number);
                break;

            case 2:
                printerCommand = getCommandExecutionResponseRequest(number);
                break;

            case 3:
                printerCommand = getCommandUserAreaRemainingCapacityResponse();
                break;

            case 7:
                printerCommand = getCommandExternalRamRemainingCapacityResponse();
                break;

            case 201:
                printerCommand = getCommandUserAreaDataResistrationClears(number, width, height);
                break;

            case 400:
                printerCommand = getCommandSelectImageMsb();
                break;

            // An unknown command type yields an empty array, not null, so callers can send it
            // without a null check.
            default:
                printerCommand = new byte[0];
                break;
        }
        return printerCommand;
    }

    private byte[] getCommandAutoStatusResponse() {
        // The command switches automatic status off and then on again, four parts sent as one
        // array.
        int byteDataSize = 0;
        byteDataSize += AUTO_STATUS_RESPONSE.length;
        byteDataSize += AUTO_STATUS_RESPONSE_OFF.length;
        byteDataSize += AUTO_STATUS_RESPONSE.length;
        byteDataSize += AUTO_STATUS_RESPONSE_ON.length;

        byte[] commandAutoStatusResponse = new byte[byteDataSize];

        int index = 0;

        System.arraycopy(AUTO_STATUS_RESPONSE, 0, commandAutoStatusResponse, index, AUTO_STATUS_RESPONSE.length);
        index += AUTO_STATUS_RESPONSE.length;

        System.arraycopy(AUTO_STATUS_RESPONSE_OFF, 0, commandAutoStatusResponse, index, AUTO_STATUS_RESPONSE_OFF.length);
        index += AUTO_STATUS_RESPONSE_OFF.length;

        System.arraycopy(AUTO_STATUS_RESPONSE, 0, commandAutoStatusResponse, index, AUTO_STATUS_RESPONSE.length);
        index += AUTO_STATUS_RESPONSE.length;

        System.arraycopy(AUTO_STATUS_RESPONSE_ON, 0, commandAutoStatusResponse, index, AUTO_STATUS_RESPONSE_ON.length);

        return commandAutoStatusResponse;
    }

    private byte[] getCommandInternationalCharacter() {
        byte[] selectInternationalCharacter = new byte[SELECT_INTERNATIONAL_CHARACTER.length + 1];
        System.arraycopy(SELECT_INTERNATIONAL_CHARACTER, 0, selectInternationalCharacter, 0, SELECT_INTERNATIONAL_CHARACTER.length);
        // Only the low 8 bits are sent. Values reaching here have passed
        // checkInternationalCharacter or setInternationalCharacter, so they are 0 to 12 or 17.
        selectInternationalCharacter[SELECT_INTERNATIONAL_CHARACTER.length + 0] = (byte) (mInternationalCharacter & 0xFF);
        return selectInternationalCharacter;
    }

    private byte[] getCommandCharacterCode() {
        byte[] selectCharaCodeTable = new byte[SELECT_CHARA_CODE_TABLE.length + CHARA_CODE_TABLE_KATAKANA.length];
        System.arraycopy(SELECT_CHARA_CODE_TABLE, 0, selectCharaCodeTable, 0, SELECT_CHARA_CODE_TABLE.length);

        int index = 0;
        index += SELECT_CHARA_CODE_TABLE.length;

        // With code page fonts the code page value itself is the table number. Without them only
        // the two default pages map to a table, and any other page selects the undefined table.
        if (isCodePageFontPackage()) {
            selectCharaCodeTable[index] = (byte) (mCodePage & 0xFF);

        } else {
            switch (mCodePage) {
                case CODE_PAGE_JAPAN_DEFAULT:
                    System.arraycopy(CHARA_CODE_TABLE_KATAKANA, 0, selectCharaCodeTable, index, CHARA_CODE_TABLE_KATAKANA.length);
                    break;

                case CODE_PAGE_OTHER_DEFAULT:
                    System.arraycopy(CHARA_CODE_TABLE_CODE_PAGE_1252, 0, selectCharaCodeTable, index, CHARA_CODE_TABLE_CODE_PAGE_1252.length);
                    break;

                default:
                    System.arraycopy(CHARA_CODE_TABLE_IGNORE, 0, selectCharaCodeTable, index, CHARA_CODE_TABLE_IGNORE.length);
                    break;
            }
        }
        return selectCharaCodeTable;
    }

    private byte[] getCommandKanjiCodeSystem() {
        byte[] selectKanjiCodeSystem = new byte[SELECT_KANJI_CODE_SYSTEM.length + KANJI_CODE_SYSTEM_SJIS.length];
        System.arraycopy(SELECT_KANJI_CODE_SYSTEM, 0, selectKanjiCodeSystem, 0, SELECT_KANJI_CODE_SYSTEM.length);

        int index = 0;
        index += SELECT_KANJI_CODE_SYSTEM.length;

        // Shift-JIS is chosen only for the Japanese default code page; every other page uses JIS.
        switch (mCodePage) {
            case CODE_PAGE_JAPAN_DEFAULT:
                System.arraycopy(KANJI_CODE_SYSTEM_SJIS, 0, selectKanjiCodeSystem, index, KANJI_CODE_SYSTEM_SJIS.length);
                break;

            default:
                System.arraycopy(KANJI_CODE_SYSTEM_JIS, 0, selectKanjiCodeSystem, index, KANJI_CODE_SYSTEM_JIS.length);
                break;
        }
        return selectKanjiCodeSystem;
    }

    private byte[] getCommandPrintRasterBitImage(int width, int height) {
        byte printColumnLow = 0x00;
        byte printColumnHigh = 0x00;
        byte printRawLow = 0x00;
        byte printRawHigh = 0x00;
        int printColumn = 0;
        int printRaw = 0;

        // Round the image width up to whole bytes
        if ((width % 8) != 0) {
            // Add one byte if the width is not a multiple of 8
            printColumn = (width / 8) + 1;
        } else {
            printColumn = (width / 8);
        }

        // Little-endian 16-bit counts: 49 columns become 0x31, 0x00 and a height of 600 becomes
        // 0x58, 0x02.
        printColumnLow = (byte) (printColumn % 256 & 0xFF);
        printColumnHigh = (byte) (printColumn / 256 & 0xFF);

        printRaw = height;
        printRawLow = (byte) (printRaw % 256 & 0xFF);
        printRawHigh = (byte) (printRaw / 256 & 0xFF);

        byte[] printRasterBitImage = new byte[PRINT_RASTER_BIT_IMAGE.length + 4];
        System.arraycopy(PRINT_RASTER_BIT_IMAGE, 0, printRasterBitImage, 0, PRINT_RASTER_BIT_IMAGE.length);

        int index = 0;
        index += PRINT_RASTER_BIT_IMAGE.length;

        printRasterBitImage[index++] = printColumnLow;
        printRasterBitImage[index++] = printColumnHigh;
        printRasterBitImage[index++] = printRawLow;
        printRasterBitImage[index++] = printRawHigh;

        return printRasterBitImage;
    }

    private byte[] getCommandRegisterStamp(int number, int width, int height) {

        int printColumn = 0;
        byte printColumnLow  = 0x00;
        byte printRawLow     = 0x00;
        byte printRawHigh    = 0x00;

        // Round the image width up to whole bytes
        if ((width % 8) != 0) {
            // Add one byte if the width is not a multiple of 8
            printColumn = (width / 8) + 1;

        } else {
            printColumn = (width / 8);
        }

        // The stamp command has a single byte for columns, so widths up to 2040 dots fit.
        // REGISTER_STAMP_MAX_WIDTH of 1016 gives 127 columns.
        printColumnLow = (byte)(printColumn & 0xFF);
        printRawLow = (byte)(height % 256 & 0xFF);
        printRawHigh = (byte)(height / 256 & 0xFF);

        byte[] registerStamp = new byte[REGISTER_STAMP.length + 4];
        System.arraycopy(REGISTER_STAMP, 0, registerStamp, 0, REGISTER_STAMP.length);

        int index = 0;
        index += REGISTER_STAMP.length;

        // Only the low 8 bits of the stamp number are sent; checkLogoId limits numbers to 0 to
        // 127.
        registerStamp[index++] = (byte) (number & 0xFF);
        registerStamp[index++] = printColumnLow;
        registerStamp[index++] = printRawLow;
        registerStamp[index++] = printRawHigh;

        return registerStamp;
    }

    private byte[] getCommandUnregisterStamp(int number) {
        byte[] unregisterStamp = new byte[UNREGISTER_STAMP.length + 1];
        System.arraycopy(UNREGISTER_STAMP, 0, unregisterStamp, 0, UNREGISTER_STAMP.length);
        unregisterStamp[UNREGISTER_STAMP.length + 0] = (byte) (number & 0xFF);
        return unregisterStamp;
    }

    private byte[] getCommandExecutionResponseRequest(int number) {
        byte[] executionResponseRequest = new byte[EXECUTION_RESPONSE_REQUEST.length + 1];
        System.arraycopy(EXECUTION_RESPONSE_REQUEST, 0, executionResponseRequest, 0, EXECUTION_RESPONSE_REQUEST.length);
        executionResponseRequest[EXECUTION_RESPONSE_REQUEST.length + 0] = (byte) (number & 0xFF);
        return executionResponseRequest;
    }

    /**
     * The shared static array is returned directly, so a caller that modifies it changes the
     * command for every later use.
     */
    private byte[] getCommandUserAreaRemainingCapacityResponse() {
        return USER_AREA_REMAINING_CAPACITY_RESPONSE;
    }

    /**
     * As above, this returns the shared static array itself.
     */
    private byte[] getCommandExternalRamRemainingCapacityResponse() {
        return EXTERNAL_RAM_REMAINING_CAPACITY_RESPONSE;
    }

    private byte[] getCommandUserAreaDataResistrationClears(int startStampNumber, int endStampNumber, int mode) {
        byte[] userAreaDataResistrationClears = new byte[USER_AREA_DATA_RESISTRATION_CLEARS.length + 3];
        System.arraycopy(USER_AREA_DATA_RESISTRATION_CLEARS, 0, userAreaDataResistrationClears, 0, USER_AREA_DATA_RESISTRATION_CLEARS.length);

        int index = 0;
        index += USER_AREA_DATA_RESISTRATION_CLEARS.length;

        // Each parameter is masked to its field width: start 0 to 7, end 0 to 127, mode 0 or 1.
        // Larger values wrap instead of failing, so 9 as a start becomes 1.
        userAreaDataResistrationClears[index++] = (byte)(startStampNumber & 0x07);
        userAreaDataResistrationClears[index++] = (byte)(endStampNumber   & 0x7F);
        userAreaDataResistrationClears[index++] = (byte)(mode             & 0x01);

        return userAreaDataResistrationClears;
    }

    private byte[] getCommandSelectImageMsb() {
        return getCommandSelectImageLsbMsb(true);
    }

    /**
     * The flag picks between the one-byte MSB and LSB parameters; only the MSB form is used in
     * this class.
     */
    private byte[] getCommandSelectImageLsbMsb(Boolean isMsb) {
        byte[] selectImageLsbMsb = new byte[SELECT_IMAGE_LSB_MSB.length + (isMsb ? IMAGE_MSB.length : IMAGE_LSB.length)];
        System.arraycopy(SELECT_IMAGE_LSB_MSB, 0, selectImageLsbMsb, 0, SELECT_IMAGE_LSB_MSB.length);

        int index = 0;
        index += SELECT_IMAGE_LSB_MSB.length;

        System.arraycopy(isMsb ? IMAGE_MSB : IMAGE_LSB, 0, selectImageLsbMsb, index, isMsb ? IMAGE_MSB.length : IMAGE_LSB.length);

        return selectImageLsbMsb;
    }

    /**
     * Received data analysis process.
     *
     * @param tempReadData Temporary array you want to return the received read printer.
     *
     * @param commandType The type of command to confirm the return values.
     *
     * @throws PrinterException Error occurs at
     * permission denied or the incompatible device used while analyzing received data.
     */
    @Override
    protected void analyzeReceiveData(int[] tempReadData, int commandType)
                                                            throws PrinterException {
        // Only the capacity and DIP replies need an assembly buffer; it is reset here so a new
        // request never continues from an earlier reply. Other command types leave these fields as
        // they are.
        if (commandType == 3
                || commandType == 7) {

            // The capacity replies are six hex digits.
            mReceiveData   = new byte[6];
            mReceiveOffset =  0;

        } else if (commandType == COMMAND_DIP_BATCH_RESPONSE) {
            mReceiveData   = new byte[508]; // 254 values, each sent as two 4-bit halves
            mReceiveOffset =  0;
        }

        int[] result = tempReadData;

        // This loops until a complete, well-formed reply is seen. Partial data stays in
        // mReceiveData and mReceiveOffset between receives, so a reply split across several
        // buffers is still assembled.
        while (true) {
            byte[] buffer = mPortManager.receive(mReceiveTimeout);

            if (checkPrinterResponse(result, buffer, commandType)) {
                break;
            }
        }
    }

    private boolean checkPrinterResponse(int[] result, byte[] buffer, int commandType) throws PrinterException {
        boolean wellFormed = false;

        // An empty or missing buffer is not a reply, so the caller keeps receiving.
        if (buffer == null || buffer.length == 0) {
            // Do nothing.

        } else if (commandType == 1) {
            for (int index = 0; index < buffer.length; index++) {
                // Bytes with the top bit set are status bytes. If several arrive in one buffer,
                // the last one is the one kept in result[0].
                if ((buffer[index] & 0xFF & 0x80) > 0) {
                    result[0] = (buffer[index] & 0xFF);
                    wellFormed = true;
                }
            }

        } else if (commandType == 2) {
            for (int index = 0; index < buffer.length; index++) {
                // A reply counts only when it is in 0x50 to 0x5F and its low half matches the low
                // half the caller put in result[0]. The matching byte then replaces that value.
                if (buffer[index] >= 0x50 && buffer[index] <= 0x5F) {
                    if((result[0] & 0x0F) == (buffer[index] & 0x0F)) {
                        result[0] = (buffer[index] & 0xFF);
                        wellFormed = true;
                    }
                }
            }

        } else if (commandType == 3
                   || commandType == 7) {

            for (int index = 0; index < buffer.length; index++) {
                boolean digitResponse = false;
                boolean upperCaseAlphabetResponse = false;
                boolean lowerCaseAlphabetResponse = false;

                if (0x30 <= buffer[index] && buffer[index] <= 0x39) { // 0 ~ 9
                    digitResponse = true;
                }
                if (0x41 <= buffer[index] && buffer[index] <= 0x46) { // A ~ F
                    upperCaseAlphabetResponse = true;
                }
                if (0x61 <= buffer[index] && buffer[index] <= 0x66) { // a ~ f
                    lowerCaseAlphabetResponse = true;
                }

                if (digitResponse || upperCaseAlphabetResponse || lowerCaseAlphabetResponse) {
                    mReceiveData[mReceiveOffset] = buffer[index];
                    mReceiveOffset++;

                } else {
                    // A byte that is not a hex digit breaks the run. Collection starts again, so
                    // only six consecutive hex digits count as a reply.
                    mReceiveOffset = 0;
                    continue;
                }
                // Six hex digits parse in base 16, so "00FFFF" gives 65535. Only 0-9, A-F and a-f
                // reach this point, so the fallback to 0 covers only an unexpected parse failure.
                if (mReceiveOffset == 6) {
                    String stockReadData = new String(mReceiveData);

                    try {
                        result[0] = Integer.parseInt(stockReadData, 16);

                    } catch (NumberFormatException e) {
                        result[0] = 0;
                    }
                    wellFormed = true;
                    break;
                }
            }
        } else if (commandType == COMMAND_DIP_BATCH_RESPONSE) {
            for (int index = 0; index < buffer.length; index++) {
                // Only bytes with a zero upper half are accepted as data halves. Any other byte,
                // such as a status byte, throws away the partial response and restarts at offset
                // 0, so a whole unbroken run of 508 halves is needed.
                if ((buffer[index] & 0xF0) == 0x00) {
                    mReceiveData[mReceiveOffset++] = (byte)(buffer[index] & 0x0F);

                    // 508 halves make 254 values, which fills indexes 0 to 253 of the caller's
                    // array, including the CPU ID at 253 and the ROM ID at 248.
                    if (mReceiveOffset == 508) {
                        int resultOffset = 0;
                        for (int offset = 0; offset < mReceiveOffset; offset += 2) {
                            // Each value arrives as two 4-bit halves, low half first, so halves
                            // 0x05 then 0x03 give 0x35. The cast to byte makes values of 0x80 and
                            // above negative, which callers must mask back.
                            result[resultOffset++] = (byte) ((mReceiveData[offset + 1] << 4) + mReceiveData[offset]);
                        }
                        wellFormed = true;
                        break;
                    }

                } else {
                    mReceiveOffset = 0;
                }
            }
        }
        return wellFormed;
    }

    /**
     * Checks whether the image size is supported by the mobile printer.
     *
     * @param commandType Processing of the command type (SetLogo / PrintImage).
     * @param width The width of the image.
     * @param height The height of the image.
     * @return Printing is enabled or not for the size.
     */
    @Override
    protected boolean checkImageFileSize(int commandType, int width, int height) {

        boolean ableToOutput = false;
        if (commandType == 10) {

            if((width <= REGISTER_STAMP_MAX_WIDTH && height <= REGISTER_STAMP_MAX_HEIGHT)) {

                // Only one of the two dimensions has to fit within the print span.
                if (width <= mMaxPrintSpan || height <= mMaxPrintSpan) {
                    // Bytes per row are width / 8 rounded down, plus 11 bytes of overhead, and the
                    // total must stay under 65535. For 384 x 1000 that is 48 * 1000 + 11 = 48011,
                    // which is accepted. At the 1016 x 2047 limits it is 127 * 2047 + 11 = 259980,
                    // which is rejected.
                    if ((width / 8 * height + 11) < REGISTER_STAMP_MAX_SIZE) {
                        ableToOutput = true;
                    }
                }
            }
        } else if (commandType == 200) {

            // The raster limits start at 0 until the setters below are called, so until then every
            // raster image is refused.
            if (width <= mRasterBitImageMaxWidth && height <= mRasterBitImageMaxHeight) {

                if (width <= mMaxPrintSpan || height <= mMaxPrintSpan) {
                    ableToOutput = true;
                }
            }
        }
        return ableToOutput;
    }

    /**
     * Function not valid for the mobile printer.
     *
     * @param logoData Binary image data you want to log
     * @param printMode Print Mode
     * @param logoId icon ID
     * @throws PrinterException Incorrect port
     */
    @Override
    public void registerLogo(String logoData, int printMode, int logoId)
                                                        throws PrinterException {
        // Logos are not supported on this printer; the call always fails with code -1.
        throw new PrinterException(-1,
                                   "The port which cannot be used was specified.");
    }

    /**
     * Function not valid for the mobile printer.
     *
     * @param printMode Print Mode
     * @param logoId icon ID
     * @throws PrinterException Incorrect port
     */
    @Override
    public void unregisterLogo(int printMode, int logoId)
                                                    throws PrinterException {
        throw new PrinterException(-1,
                                   "The port which cannot be used was specified.");
    }

    /**
     * Function not valid for the mobile printer.
     *
     * @param cssdata Style Sheet data
     * @param styleId Style Sheet ID
     * @throws PrinterException Incorrect port
     */
    @Override
    public void registerStyleSheet(String cssdata, int styleId)
                                                    throws PrinterException {
        throw new PrinterException(-1,
                                   "The port which cannot be used was specified.");
    }

    /**
     * Function not valid for the mobile printer.
     *
     * @param styleId Style Sheet ID
     * @throws PrinterException Incorrect port
     */
    @Override
    public void unregisterStyleSheet(int styleId) throws PrinterException {
        throw new PrinterException(-1,
                                   "The port which cannot be used was specified.");
    }

    /**
     * This must accept the same set of values as setInternationalCharacter, so the two stay in
     * step when values are added.
     */
    private boolean checkInternationalCharacter(int internationalCharacter) {
        boolean result = false;
        switch (internationalCharacter) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                result = true;
                break;
            case 17:
                if (isCodePageFontPackage()) {
                    result = true;
                }
                break;
        }
        return result;
    }

    /**
     * Sets the international character set to use with print.
     *
     * @param internationalCharacter International Character value set to use with the print.
     *                               If the specified international character cannot be printed in the current model, do nothing.
     * @return Currently set international character value.
     */
    @Override
    public int setInternationalCharacter(int internationalCharacter) {
        // An unsupported value leaves the current setting and the change flag untouched. The
        // returned value shows whether the call took effect.
        switch (internationalCharacter) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                mInternationalCharacter = internationalCharacter;
                mChangeInternationalCharacter = true;
                break;
            // Character set 17 is accepted only when code page fonts are present, so it is refused
            // before initializePrinter has read the IDs.
            case 17:
                // This character set needs the code page fonts.
                if (isCodePageFontPackage()) {
                    mInternationalCharacter = internationalCharacter;
                    mChangeInternationalCharacter = true;
                }
                break;
        }
        return mInternationalCharacter;
    }

    /**
     * This must accept the same set of values as setCodePage and have a charset in
     * convertCharsetName. Otherwise a page could pass here and still fail text encoding.
     */
    private boolean checkCodePage(int codePage) {
        boolean result = false;
        switch (codePage) {
            case CODE_PAGE_OTHER_DEFAULT:
            case CODE_PAGE_JAPAN_DEFAULT:
                result = true;
                break;
            case 37:
            case 45:
            case 46:
            case 47:
            case 48:
                if (isCodePageFontPackage()) {
                    result = true;
                }
                break;
        }
        return result;
    }

    /**
     * Sets the code page value to use with print.
     *
     * @param codePage code page value to set to use with print.
     *                 If the specified code page cannot be printed in the current model, do nothing.
     * @return Currently set code page value.
     */
    @Override
    public int setCodePage(int codePage) {
        // The same rule applies to code pages: pages 37 and 45 to 48 need the code page fonts, and
        // a refused value returns the current page.
        switch (codePage) {
            case CODE_PAGE_OTHER_DEFAULT:
            case CODE_PAGE_JAPAN_DEFAULT:
                mCodePage = codePage;
                mChangeCodePage = true;
                break;
            case 37:
            case 45:
            case 46:
            case 47:
            case 48:
                if (isCodePageFontPackage()) {
                    mCodePage = codePage;
                    mChangeCodePage = true;
                }
                break;
        }
        return mCodePage;
    }

    protected void setRasterBitImageMaxWidth(int width) {
        mRasterBitImageMaxWidth = width;
    }

    protected void setRasterBitImageMaxHeight(int height) {
        mRasterBitImageMaxHeight = height;
    }

    protected void setMaxPrintSpan(int span) {
        mMaxPrintSpan = span;
    }

    protected void setCpuId(int cpuId) {
        mCpuId = cpuId;
    }

    protected void setMinimumCodePageCpuId(int minimumCodePageCpuId) {
        mMinimumCodePageCpuId = minimumCodePageCpuId;
    }

    protected void setRomId(int romId) {
        mRomId = romId;
    }

    private boolean isCodePageFontPackage() {
        // It does not support the code page fonts, if the CPU ID is not available or too old.
        if (mCpuId == CPU_ID_UNSUPPORTED || mCpuId < mMinimumCodePageCpuId) {
            return false;
        }

        // The code page fonts are mounted only when the ROM ID says so.
        return (mRomId != ROM_ID_ORIGINAL_FONTS && mRomId == ROM_ID_CODE_PAGE_FONTS);
    }

    /**
     * Converts a code page value to a Java character set name.
     *
     * @param codePage code page value.
     * @return Character set name, or an empty string for an unknown code page.
     */
    private String convertCharsetName(int codePage) {
        String charsetName;

        switch (codePage) {
            case CODE_PAGE_OTHER_DEFAULT:
                charsetName = "Cp1252";
                break;

            case 37:
                charsetName = "Cp864";
                break;

            case CODE_PAGE_JAPAN_DEFAULT:
                charsetName = "SJIS";
                break;

            case 48:
                charsetName = "Cp1254";
                break;

            case 47:
                charsetName = "Cp1253";
                break;

            case 46:
                charsetName = "Cp1251";
                break;

            case 45:
                charsetName = "Cp1250";
                break;

            default:
                charsetName = "";
                break;
        }

        return charsetName;
    }

    @Override
    public boolean checkLogoId(int logoId) {
        // Stamp IDs range from 0 to 127, matching the single byte sent in the stamp commands.
        return (logoId >= 0 && logoId <= REGISTER_STAMP_MAX_NUM);
    }
}
