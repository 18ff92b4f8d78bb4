/*
 * Drives a thermal printer through the port manager inherited from PrinterBase: it builds binary
 * command arrays, sends them and parses the byte replies. initializePrinter sends a query
 * sequence, decodes a 40-value function report to pick the maximum print width, then pushes image
 * bit order, auto status, character table and kanji settings. getPrinterCommand maps small numeric
 * ids to builders. Each builder either copies a fixed template and patches parameter bytes, or
 * returns a shared constant array. Replies go through analyzeReceiveData, which sizes the shared
 * mReceiveData buffer and resets mReceiveOffset, then feeds each received chunk to
 * checkPrinterResponse until it reports completion.
 */
package com.brilavik.sdk.thermalprinter.printer;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

public class PosPrinter extends PrinterBase {

    // printer command
    private static final int COMMAND_INITIALIZE_PRINTER             = 1000;
    private static final int COMMAND_PRINTER_RESET                  = 1001;
    private static final int COMMAND_FUNCTION_SET_RESPONSE          = 1002;

    public PosPrinter(int setting1, int setting2, int setting3, int setting4) {
        super(setting1, setting2, setting3, setting4);
    }

    /**
     * Runs in a fixed order: each of the two queries has its reply awaited before the next command
     * is sent, while the settings sent afterwards are not awaited.
     */
    @Override
    public void initializePrinter() throws PrinterException {
        deleteReceiveData();
        mPortManager.send(INITIALIZE_PRINTER,
                          mSendTimeout);
        // Forty slots because the function-set reply packs 80 nibbles into 40 values; the
        // initialize reply writes only slot 0, so one array serves both waits.
        int[] printerFunction =  new int[40];
        // Blocks until some received byte equals 0xb2; the function query is not sent before that
        // byte arrives.
        analyzeReceiveData(printerFunction,
                           COMMAND_INITIALIZE_PRINTER);
        mPortManager.send(FUNCTION_SET_RESPONCE,
                          mSendTimeout);
        // After this call slot 3 holds the fourth decoded value; for example nibbles 0x3 then 0x1
        // decode to 0x13.
        analyzeReceiveData(printerFunction,
                           COMMAND_FUNCTION_SET_RESPONSE);
        // Only bits 3 and 4 survive the 0x18 mask, so analyzePrintSpan receives 0x00, 0x08, 0x10
        // or 0x18; with 0x13 the mask leaves 0x10 and the span becomes 432.
        analyzePrintSpan((byte)(printerFunction[3] & MS_MUSK_PAPER_SIZE));

        // The bit-order selector and its setting go out as two sends, the same bytes
        // getCommandSelectImageLsbMsb(true) joins into one array.
        mPortManager.send(SELECT_IMAGE_LSB_MSB,
                          mSendTimeout);
        mPortManager.send(IMAGE_MSB,
                          mSendTimeout);
        // Same bytes, in the same order, that getCommandAutoStatusResponse concatenates.
        mPortManager.send(AUTO_STATUS_RESPONSE,
                          mSendTimeout);
        mPortManager.send(AUTO_STATUS_RESPONSE_ON,
                          mSendTimeout);
        // These builders read mInternationalCharacter and mCodePage at call time, so those fields
        // must hold their wanted values before initializePrinter runs.
        mPortManager.send(getCommandInternationalCharacter(),
                          mSendTimeout);
        mPortManager.send(getCommandCharacterCode(),
                          mSendTimeout);
        // The no-argument form passes 0, so the kanji system follows mCodePage: Shift JIS only
        // when mCodePage is 1, JIS otherwise.
        mPortManager.send(getCommandKanjiCodeSystem(),
                          mSendTimeout);
        mPortManager.send(CANCEL_KANJI_MODE,
                          mSendTimeout);                
    }

    /**
     * Get binary data for text printing.
     *
     * @param data Text data to convert.
     * @return Binary data converted.
     * @exception PrinterException Failed to encode text data.
     */
    @Override
    public byte[] getTextBinaryData(String data)
            throws PrinterException
    {
        // convertCharsetName returns an empty string for any code page it does not map, so the
        // empty check catches unmapped pages. Example: mCodePage 16 gives "Cp1252", mCodePage 2
        // gives "" and the -111 exception.
        String encoding = convertCharsetName(mCodePage);
        if ("".equals(encoding)) {
            throw new PrinterException(-111,
                                       "Failed to encode text data.");
        }
        // The same -111 error is raised when the JVM has no charset under the mapped name, so
        // callers cannot tell the two failures apart.
        try {
            return data.getBytes(encoding);
        }
        catch (UnsupportedEncodingException e) {
            throw new PrinterException(-111,
                                       "Failed to encode text data.");
        }
    }

    /**
     * Dispatches a public command id to its builder; arguments the chosen builder does not take
     * are ignored.
     */
    @Override
    public byte[] getPrinterCommand(int commandId,
                                    int key,
                                    int capacity,
                                    int size,
                                    int align)
    {
        // Unknown ids fall to default and return this zero-length array rather than null.
        byte[] commandData = new byte[]{};
        switch (commandId) {
            case 1:
                commandData = getCommandAutoStatusResponse();
                break;
            case 100:
                commandData = getCommandInternationalCharacter();
                break;
            case 101:
                commandData = getCommandCharacterCode();
                break;
            case 102:
                commandData = getCommandKanjiCodeSystem(key);
                break;
            case 200:
                // For id 200, key carries the image width in dots and capacity its height.
                commandData = getCommandPrintRasterBitImage(key,
                                                            capacity);
                break;
            case 10:
                // The four generic arguments are passed positionally as stamp id, checksum mode,
                // width and height, so size carries the width and align the height.
                commandData =getCommandRegisterStamp(key,
                                                     capacity,
                                                     size,
                                                     align);
                break;
            case 11:
                // key is the stamp id and capacity the checksum mode.
                commandData = getCommandUnregisterStamp(key,
                                                        capacity);
                break;
            case 2:
                // key becomes the code whose low nibble checkPrinterResponse later matches in the
                // reply for id 2.
                commandData = getCommandExecutionResponseRequest(key);
                break;
            case 300:
                commandData = getCommandTagProcessing();
                break;
            case 20:
                // key is the style sheet number and capacity the number of styles.
                commandData = getCommandRegisterStyleSheet(key,
                                                           capacity);
                break;
            case 21:
                commandData = getCommandUnregisterStyleSheet(key);
                break;
            case 5:
                commandData = getCommandNvGraphicsMemoryRemainingCapacity();
                break;

            case 3:
                commandData = getCommandUserAreaRemainingCapacityResponse();
                break;
            case 4:
                commandData = getCommandArrangeUserAreaRemainingCapacityResponse();
                break;

            case 400:
                commandData = getCommandSelectImageMsb();
                break;

            case 6:
                commandData = getCommandNvGraphicsMemoryKeyCode();
                break;

            default:
                break;
        }

        return commandData;
    }

    /**
     * Get Command to enable the auto status response
     *
     * @return byte[] Command GS a : 2byte + setting: 1byte
     **/
    private byte[] getCommandAutoStatusResponse() {
        // The result is the two constants back to back; the trailing position update leaves
        // position equal to the array length.
        byte[] commandData = new byte[(AUTO_STATUS_RESPONSE.length + AUTO_STATUS_RESPONSE_ON.length)];
        int position = 0;
    
        System.arraycopy(AUTO_STATUS_RESPONSE,
                         0,
                         commandData,
                         position,
                         AUTO_STATUS_RESPONSE.length);
        position += AUTO_STATUS_RESPONSE.length;
    
        System.arraycopy(AUTO_STATUS_RESPONSE_ON,
                         0,
                         commandData,
                         position,
                         AUTO_STATUS_RESPONSE_ON.length);
        position += AUTO_STATUS_RESPONSE_ON.length;
    
        return commandData;
    }

    /**
     * Get Command to select an international charactor
     *
     * @return byte[] Command ESC R : 2byte + select number : 1 byte
     **/
    private byte[] getCommandInternationalCharacter()
    {
        byte[] commandData = new byte[(SELECT_INTERNATIONAL_CHARACTER.length + 1)];
        int position = 0;
        System.arraycopy(SELECT_INTERNATIONAL_CHARACTER,
                         0,
                         commandData,
                         position,
                         SELECT_INTERNATIONAL_CHARACTER.length);
        position += SELECT_INTERNATIONAL_CHARACTER.length;

        // Only the low byte of mInternationalCharacter is sent; 0x152 would go out as 0x52.
        commandData[position] = (byte)(mInternationalCharacter & 0xff);
        position++;

        return commandData;
    }

    /**
     * Get command to select character code table.
     *
     * @return Binary command data.
     */
    private byte[] getCommandCharacterCode()
    {
        byte[] commandData = new byte[(SELECT_CHARA_CODE_TABLE.length + 1)];
        int position = 0;
        System.arraycopy(SELECT_CHARA_CODE_TABLE,
                         0,
                         commandData,
                         position,
                         SELECT_CHARA_CODE_TABLE.length);
        position += SELECT_CHARA_CODE_TABLE.length;

        // Same low-byte truncation for mCodePage; the raw code page number is sent, while
        // getTextBinaryData maps that number to a Java charset name.
        commandData[position] = (byte)(mCodePage & 0xff);
        position++;

        return commandData;
    }

    /**
     * Get command to select kanji code system.
     *
     * @return Binary command data.
     */
    private byte[] getCommandKanjiCodeSystem() {
        return getCommandKanjiCodeSystem(0);
    }

    /**
     * Get command to select kanji code system.
     *
     * @param kanjiCode Type of kanji-code
     * @return Binary command data.
     */
    private byte[] getCommandKanjiCodeSystem(int kanjiCode)
    {
        // Sized with the SJIS constant's length; both selector constants are one byte, so either
        // branch fills the array exactly.
        byte[] commandData = new byte[SELECT_KANJI_CODE_SYSTEM.length + KANJI_CODE_SYSTEM_SJIS.length];
        int position = 0;

        System.arraycopy(SELECT_KANJI_CODE_SYSTEM,
                         0,
                         commandData,
                         position,
                         SELECT_KANJI_CODE_SYSTEM.length);
        position += SELECT_KANJI_CODE_SYSTEM.length;

        // kanjiCode 1 forces JIS; otherwise JIS is chosen for every code page except 1, which
        // convertCharsetName maps to "SJIS". Example: kanjiCode 0 with mCodePage 16 gives JIS,
        // with mCodePage 1 gives Shift JIS.
        if (kanjiCode == 1) {
            System.arraycopy(KANJI_CODE_SYSTEM_JIS,
                             0,
                             commandData,
                             position,
                             KANJI_CODE_SYSTEM_JIS.length);
        }
        else if ((mCodePage != 1)) {
            System.arraycopy(KANJI_CODE_SYSTEM_JIS,
                             0,
                             commandData,
                             position,
                             KANJI_CODE_SYSTEM_JIS.length);
        }
        else {
            System.arraycopy(KANJI_CODE_SYSTEM_SJIS,
                             0,
                             commandData,
                             position,
                             KANJI_CODE_SYSTEM_SJIS.length);
        }

        return commandData;
    }


    /**
     * Get command to print a raster bit image.
     *
     * @param bitImageWidth Image width in dots.
     * @param bitImageHeight Image height in dots.
     * @return byte[] Command GS v 0 : 4byte + xL xH yL yH: 4byte
     */
    private byte[] getCommandPrintRasterBitImage(int bitImageWidth, int bitImageHeight)
    {
        byte[] commandData = new byte[(PRINT_RASTER_BIT_IMAGE.length + 4)];
        int position = 0;

        System.arraycopy(PRINT_RASTER_BIT_IMAGE,
                         0,
                         commandData,
                         position,
                         PRINT_RASTER_BIT_IMAGE.length);
        position += PRINT_RASTER_BIT_IMAGE.length;

        // Width is converted to bytes per row, rounding up: 385 dots gives 48 with remainder 1, so
        // 49.
        int xl = bitImageWidth / 8;
        if ((bitImageWidth % 8) != 0) {
            xl++;
        }
        // Split into a little-endian pair; 49 gives xl 49 and xh 0, while 1000 bytes would give xl
        // 232 and xh 3.
        int xh = xl / 256;
        xl = xl % 256;

        commandData[position] = (byte)(xl & 0xff);
        position++;

        commandData[position] = (byte)(xh & 0xff);
        position++;

        // Height stays in dots; 300 gives yl 44 and yh 1. Heights above 65535 lose their high bits
        // through the & 0xff masks.
        int yl = bitImageHeight % 256;
        int yh = bitImageHeight / 256;

        commandData[position] = (byte)(yl & 0xff);
        position++;

        commandData[position] = (byte)(yh & 0xff);

        return commandData;
    }

    /**
     * Command to start tag processing mode.
     *
     * @return Binary command data.
     */
    private byte[] getCommandTagProcessing() {
        // Returns the shared static array itself, not a copy, so a caller that writes into it
        // changes every later command.
        return START_TAG_PROCESSING;
    }

    /**
     * Get command to register a stamp.
     *
     * @param stampId Stamp ID.
     * @param checksum Checksum mode.
     * @param stampWidth Stamp width.
     * @param stampHeight Stamp height.
     * @return Binary command data.
     */
    private byte[] getCommandRegisterStamp(int stampId,
                                           int checksum,
                                           int stampWidth,
                                           int stampHeight)
    {
        // Starts from a copy of the 18-byte template so the patches below never alter
        // REGISTER_STAMP.
        byte[] commandData = new byte[REGISTER_STAMP.length];
        System.arraycopy(REGISTER_STAMP,
                         0,
                         commandData,
                         0,
                         commandData.length);

        // Rows are rounded up to whole bytes, as in getCommandPrintRasterBitImage.
        int xl = stampWidth / 8;
        if ((stampWidth % 8) != 0) {
            xl++;
        }
        // The length counts 11 bytes plus the image bytes, and those image bytes are not part of
        // the returned array. Example: width 100 gives 13 bytes per row; with height 50 the total
        // is 11 + 650 = 661.
        int totalDataLength = 11 + xl * stampHeight;
        // Stored little-endian across indexes 3 to 6; 661 becomes 0x95, 0x02, 0x00, 0x00.
        commandData[3] = (byte)(totalDataLength % 256 & 0xff);
        commandData[4] = (byte)(totalDataLength / 256 % 256 & 0xff);
        commandData[5] = (byte)(totalDataLength / 65536 % 256 & 0xff);
        commandData[6] = (byte)(totalDataLength / 16777216 & 0xff);

        // Indexes 10 and 11 take the low bytes of stamp id and checksum mode; checkLogoId accepts
        // ids from 32 to 126, which fit in one byte.
        commandData[10] = (byte)(stampId & 0xff);
        commandData[11] = (byte)(checksum & 0xff);

        // The declared width is the rounded-up dot count, so 100 dots is sent as 104, matching the
        // padded rows counted in the length.
        int paramXl = xl * 8;
        int paramXh = paramXl / 256;
        paramXl = paramXl % 256;
        int paramYl = stampHeight % 256;
        int paramYh = stampHeight / 256;
    
        // Indexes 13 to 16 hold width and height little-endian; 104 by 50 gives 104, 0, 50, 0.
        // Index 12 and the final template byte keep their copied values.
        commandData[13] = (byte)(paramXl & 0xff);
        commandData[14] = (byte)(paramXh & 0xff);
        commandData[15] = (byte)(paramYl & 0xff);
        commandData[16] = (byte)(paramYh & 0xff);

        return commandData;
    }


    /**
     * Command to cancel registration of a stamp.
     *
     * @param stampId Stamp ID
     * @param checksum  Checksum mode.
     * @return Binary command data.
     */
    private byte[] getCommandUnregisterStamp(int stampId,
                                             int checksum)
    {
        byte[] commandData = new byte[UNREGISTER_STAMP.length];
        System.arraycopy(UNREGISTER_STAMP,
                         0,
                         commandData,
                         0,
                         commandData.length);

        // Only indexes 7 and 8 of the nine-byte copy change; the template itself is untouched.
        commandData[7] = (byte)(stampId & 0xff);
        commandData[8] = (byte)(checksum & 0xff);

        return commandData;
    }

    /**
     * Register a style sheet.
     *
     * @param styleSheetNum  Style sheet number
     * @param styleNum Number of style registered.
     * @return Binary command data.
     */
    private byte[] getCommandRegisterStyleSheet(int styleSheetNum,
                                                int styleNum) 
    {
        byte[] commandData = new byte[REGISTER_STYLE_SHEET.length + 2];

        int position = 0;
        System.arraycopy(REGISTER_STYLE_SHEET,
                         0,
                         commandData,
                         position,
                         REGISTER_STYLE_SHEET.length);
        position += REGISTER_STYLE_SHEET.length;

        commandData[position] = (byte)(styleSheetNum & 0xff);
        position++;

        commandData[position] = (byte)(styleNum & 0xff);

        return commandData;
    }

    /**
     * Cancel style sheet registration.
     *
     * @param styleSheetNum  Style sheet number
     * @return Binary command data.
     */
    private byte[] getCommandUnregisterStyleSheet(int styleSheetNum) {
        // The array has two bytes after the prefix but only the first is written, so the last byte
        // stays zero.
        byte[] commandData = new byte[UNREGISTER_STYLE_SHEET.length + 2];

        int position = 0;
        System.arraycopy(UNREGISTER_STYLE_SHEET,
                         0,
                         commandData,
                         position,
                         UNREGISTER_STYLE_SHEET.length);
        position += UNREGISTER_STYLE_SHEET.length;

        commandData[position] = (byte)(styleSheetNum & 0xff);
        return commandData;
    }

    /**
     * Command to request for the transmission of printer status.
     *
     * @param code   Printer Status
     * @return Binary command data.
     */
    private byte[] getCommandExecutionResponseRequest(int code) {
        // The code's low byte goes last; for id 2 checkPrinterResponse then waits for a reply byte
        // with high nibble 0x8 and the same low nibble.
        byte[] commandData = new byte[(EXECUTION_RESPONSE_REQUEST.length + 1)];

        int position = 0;
        System.arraycopy(EXECUTION_RESPONSE_REQUEST,
                         0,
                         commandData,
                         position,
                         EXECUTION_RESPONSE_REQUEST.length);
        position += EXECUTION_RESPONSE_REQUEST.length;

        commandData[position] = (byte)(code & 0xff);

        return commandData;
    }


    /**
     * Get Command to request for the transmission of user area remaining capacity
     *
     * @return byte[] Command DC2 * 2: 3byte
     */
    private byte[] getCommandUserAreaRemainingCapacityResponse() {
        // Returned directly like START_TAG_PROCESSING, so the shared array must not be written by
        // callers.
        return USER_AREA_REMAINING_CAPACITY_RESPONSE;
    }

    /**
     * Get Command to request for the transmission of arranged user area remaining capacity
     *
     * @return byte[] Command DC2 * 6: 3byte
     */
    private byte[] getCommandArrangeUserAreaRemainingCapacityResponse() {
        // Shared array, returned without copying.
        return ARRANGE_USER_AREA_REMAINING_CAPACITY_RESPONSE;
    }

    /**
     * Get command to get non-volatile memory for the rest
     *
     * @return Binary command data.
     **/
    private byte[] getCommandNvGraphicsMemoryRemainingCapacity() {
        // Shared array, returned without copying.
        return NV_GRAPHICS_MEMORY_REMAINING_CAPACITY;
    }

    /**
     * Get command to issue non-volatile memory key code
     *
     * @return Binary command data.
     **/
    private byte[] getCommandNvGraphicsMemoryKeyCode() {
        // Shared array, returned without copying.
        return NV_GRAPHICS_MEMORY_KEY_CODE;
    }

    /**
     * Get Command to select bit image (Raster Data) MSB
     *
     * @return byte[] Command DC2 = 2byte + setting: 1byte
     **/
    private byte[] getCommandSelectImageMsb() {
        // The private selector is called only from here within this class, always with true.
        return getCommandSelectImageLsbMsb(true);
    }

    /**
     * Get Command to select bit image (Raster Data) MSB/LSB
     *
     * @param imageMode Setting(MSB/LSB)
     * @return byte[] Command DC2 = 2byte + setting: 1byte
     **/
    private byte[] getCommandSelectImageLsbMsb(Boolean imageMode) {
        // Sized with IMAGE_MSB's length; IMAGE_LSB is also one byte, so either choice fills the
        // array. imageMode is a boxed Boolean, so a null value throws NullPointerException on
        // unboxing.
        byte[] commandData = new byte[(SELECT_IMAGE_LSB_MSB.length + IMAGE_MSB.length)];
        int position = 0;
    
        System.arraycopy(SELECT_IMAGE_LSB_MSB,
                         0,
                         commandData,
                         position,
                         SELECT_IMAGE_LSB_MSB.length);
        position += SELECT_IMAGE_LSB_MSB.length;
    
        System.arraycopy((imageMode ? IMAGE_MSB : IMAGE_LSB),
                         0,
                         commandData,
                         position,
                         (imageMode ? IMAGE_MSB.length : IMAGE_LSB.length));
    
        return commandData;
    }

    /**
     * Analyze receive data
     *
     * @param printerStatus          Response status
     * @param printerFunctionCommand Response command
     **/
    @Override
    protected void analyzeReceiveData(int printerStatus[], int printerFunctionCommand)
        throws PrinterException
    {
        // The buffer is replaced and the offset reset only for replies assembled from nibbles;
        // initialize, reset and execution replies are matched byte by byte and leave the buffer as
        // it is.
        switch (printerFunctionCommand) {
            // auto status and remaining capacity responses
            case 1:
            case 4:
            case 3:
            case 5: {
                // Eight slots hold the eight nibbles of one 32-bit value; the one extra slot past
                // 7 is what the length checks in checkPrinterResponse allow for.
                mReceiveData = new byte[7 + 1];
                mReceiveOffset = 0;
                break;
            }
            case COMMAND_FUNCTION_SET_RESPONSE: {
                // 82 slots leave room for the 80 nibbles of the function report; control then
                // falls into the default case, which only breaks.
                mReceiveData = new byte[80 + 2];
                mReceiveOffset = 0;
            }
            default: {
                break;
            }
        }

        Date now = new Date();
        // The deadline is fixed once, so each receive call gets only the time still left, not a
        // fresh full timeout.
        long limitTime = now.getTime() + mReceiveTimeout;

        long nowTime;
        // The loop exits only on a true result or when receive or checkPrinterResponse throws.
        // Because the parsers keep their position in mReceiveOffset between calls, a reply split
        // across several receive results is still assembled.
        do {
            now = new Date();
            nowTime = now.getTime();
            byte[] res = mPortManager.receive((int)(limitTime - nowTime));
            if (checkPrinterResponse(printerStatus,
                                     res,
                                     printerFunctionCommand)) {
                break;
            }
        } while(true);
    }

    /**
     * Analyze receive data
     *
     * @param status          Response status
     * @param functionCommand Response command
     **/
    @Override
    protected void analyzeReceiveData(ArrayList<String> status, int functionCommand)
        throws PrinterException
    {
        switch (functionCommand) {
            // non-volatile graphics memory key code
            case 6: {
                // 128 bytes hold one block of printable characters; the key code list may arrive
                // as several blocks, each handled by the same loop below.
                mReceiveData = new byte[128];
                mReceiveOffset = 0;
                break;
            }
            default: {
                break;
            }
        }

        Date now = new Date();
        long limitTime = now.getTime() + mReceiveTimeout;

        long nowTime;
        do {
            now = new Date();
            nowTime = now.getTime();
            byte[] res = mPortManager.receive((int) (limitTime - nowTime));
            if (checkPrinterResponse(status, res, functionCommand)) {
                break;
            }
        } while(true);
    }

    /**
     * Check printer response
     *
     * @param receiveData          Receive data
     * @param res                  Received bytes
     * @param printerFunctionCommand Response command
     * @return true when the expected response has been received.
     **/
    private boolean checkPrinterResponse(int receiveData[], byte[] res, int printerFunctionCommand)
        throws PrinterException
    {
        // Returns false at once for a null or empty chunk, so the caller simply asks for more.
        boolean isFinish = false;

        if ((res == null) || res.length == 0) {
            return false;
        }

        switch (printerFunctionCommand) {
            // Any 0xb2 byte anywhere in the chunk ends the wait; the other bytes are ignored.
            case COMMAND_INITIALIZE_PRINTER: {
                for (int i = 0; i < res.length; i++) {
                    if ((res[i] & 0xff) == 0xb2) {
                        receiveData[0] = res[i];
                        isFinish = true;
                    }
                }
                break;
            }
            // Same scan for the reset reply, looking for 0xb1.
            case COMMAND_PRINTER_RESET: {
                for (int i = 0; i < res.length; i++) {
                    if ((res[i] & 0xff) == 0xb1) {
                        receiveData[0] = res[i];
                        isFinish = true;
                    }
                }
                break;
            }

            // Framing: 0x0e starts a report, each byte with high nibble 0xe or 0xf adds its low
            // nibble, bytes with high nibble 0x1 are skipped, any other byte discards the partial
            // report, and 0x00 ends it.
            case COMMAND_FUNCTION_SET_RESPONSE: {
                for (int i = 0; i < res.length; ++i) {
                    if ((res[i] & 0xff) == 0x0e) {
                        mReceiveOffset = 0;
                    }
                    else if ((res[i] & 0xff) == 0x00) {
                        // A terminator at any count other than 80 does not finish; scanning goes
                        // on and the next 0x0e restarts collection.
                        if (mReceiveOffset == 80) {
                            for (int j = 0; j < 40; ++j) {
                                // Pairs are low nibble first: indexes 6 and 7 holding 0x3 and 0x1
                                // give value 3 as 0x13. Values of 0x80 and above turn negative
                                // through the byte cast, but their low bits, which
                                // analyzePrintSpan masks, are unchanged.
                                receiveData[j] = (byte)((mReceiveData[j * 2 + 1] << 4) + mReceiveData[j * 2 + 0]);
                            }
                            // Returns straight away, so bytes after the terminator in this chunk
                            // are not examined.
                            return true;
                        }
                    }
                    else if (((res[i] & 0xf0) == 0xf0 || (res[i] & 0xf0) == 0xe0)
                             && (mReceiveOffset < mReceiveData.length)) {
                        mReceiveData[mReceiveOffset++] = (byte)(res[i] & 0x0f);
                    }
                    else if ((res[i] & 0xf0) != 0x10) {
                        mReceiveOffset = 0;
                    }
                }
                break;
            }
            // auto status response
            case 1: {
                for (int i = 0; i < res.length; i++) {
                    // A byte with high nibble 0xc opens a status frame and its low nibble becomes
                    // nibble 0; a later 0xc byte restarts the frame.
                    if ((res[i] & 0xf0) == 0xc0) {
                        mReceiveOffset = 0;
                        mReceiveData[mReceiveOffset++] = (byte)(res[i] & 0x0f);
                    }
                    else if ((mReceiveOffset > 0) && (mReceiveOffset < mReceiveData.length)
                             && ((res[i] & 0xf0) == 0xd0)) {
                        // Bytes with high nibble 0xd are taken only while a frame is open, which
                        // is what mReceiveOffset above 0 signals.
                        mReceiveData[mReceiveOffset++] = (byte)(res[i] & 0x0f);
                        if (mReceiveOffset == 8) {
                            // Nibble 0 ends up least significant: nibbles 1 to 8 at indexes 0 to 7
                            // give bytes 0x87, 0x65, 0x43, 0x21, and readInt reads them big-endian
                            // as 0x87654321.
                            byte[] value = {(byte)((mReceiveData[7] << 4) + mReceiveData[6]),
                                            (byte)((mReceiveData[5] << 4) + mReceiveData[4]),
                                            (byte)((mReceiveData[3] << 4) + mReceiveData[2]),
                                            (byte)((mReceiveData[1] << 4) + mReceiveData[0])};
                            DataInputStream dis = null;
                            try {
                                dis = new DataInputStream(new ByteArrayInputStream(value));
                                receiveData[0] = dis.readInt();
                            }
                            catch (IOException e) {
                                // A four-byte array gives readInt enough input, so this fallback
                                // to 0 covers only the declared exception.
                                receiveData[0] = 0;
                            }
                            finally {
                                if (dis != null) {
                                    try {
                                        dis.close();
                                    }
                                    catch (IOException e) {
                                    }
                                }
                            }
                            return true;
                        }
                    }
                    else if ((res[i] & 0xf0) != 0x10) {
                        // Any byte outside the 0xc and 0xd groups and not in the 0x1 group drops
                        // the partial frame.
                        mReceiveOffset = 0;
                    }
                }
                break;
            }
            // execution response
            case 2: {
                for (int i = 0; i < res.length; i++) {
                    // The caller must preload receiveData[0] with the requested code; only its low
                    // nibble is compared. Example: requested 0x05 accepts reply 0x85, which is
                    // then stored as 133.
                    if (((res[i] & 0xf0) == 0x80) && ((receiveData[0] & 0xf) == (res[i] & 0xf))) {
                        receiveData[0] = res[i] & 0xff;
                        isFinish = true;
                    }
                }
                break;
            }
            // remaining capacity responses
            case 5:
            case 3:
            case 4: {
                // Same framing as the function report but complete at 8 nibbles, decoded to one
                // int as in the auto status case.
                for (int i = 0; i < res.length; ++i) {
                    if ((res[i] & 0xff) == 0x0e) {
                        mReceiveOffset = 0;
                    }
                    else if ((res[i] & 0xff) == 0x00) {
                        // A terminator at any other count leaves collection going.
                        if (mReceiveOffset == 8) {
                            byte[] value = {(byte)((mReceiveData[7] << 4) + mReceiveData[6]),
                                            (byte)((mReceiveData[5] << 4) + mReceiveData[4]),
                                            (byte)((mReceiveData[3] << 4) + mReceiveData[2]),
                                            (byte)((mReceiveData[1] << 4) + mReceiveData[0])};
                            DataInputStream dis = null;
                            try {
                                dis = new DataInputStream(new ByteArrayInputStream(value));
                                receiveData[0] = dis.readInt();
                            }
                            catch (IOException e) {
                                receiveData[0] = 0;
                            }
                            finally {
                                if (dis != null) {
                                    try {
                                        dis.close();
                                    }
                                    catch (IOException e) {
                                    }
                                }
                            }
                            return true;
                        }
                    }
                    else if ((((res[i] & 0xf0) == 0xf0) || ((res[i] & 0xf0) == 0xe0))
                             && (mReceiveOffset < mReceiveData.length)) {
                        mReceiveData[mReceiveOffset++] = (byte)(res[i] & 0x0f);
                    }
                    else if ((res[i] & 0xf0) != 0x10) {
                        mReceiveOffset = 0;
                    }
                }
                break;
            }
            // Any other id never completes here, so only the ids listed above can end a wait.
            default: {
                break;
            }
        }

        return isFinish;
    }

    /**
     * Check printer response
     *
     * @param receiveData          Receive data
     * @param res                  Received bytes
     * @param printerFunctionCommand Response command
     * @return true when the complete key code list has been received.
     **/
    private boolean checkPrinterResponse(ArrayList<String> receiveData, byte[] res, int printerFunctionCommand)
        throws PrinterException
    {
        boolean isFinish = false;

        // Same empty-chunk rule as the int version.
        if ((res == null) || res.length == 0) {
            return false;
        }

        switch (printerFunctionCommand) {
            // non-volatile graphics memory key code
            case 6: {
                for (int i = 0; i < res.length; i++) {
                    // 0x02 starts a block; bytes 0x20 to 0x7f are collected; 0x00 ends the block;
                    // 0x1x bytes are skipped; anything else, including bytes above 0x7f, which are
                    // negative as Java bytes, drops the partial block.
                    if ((res[i] & 0xff) == 0x02) {
                        mReceiveOffset = 0;
                    }
                    else if ((res[i] & 0xff) == 0x00) {
                        // Takes two-character strings starting at index 1, leaving out the first
                        // byte and the last collected byte. Example: six bytes X A B C D Y give
                        // offset 6 and length 5, so "AB" and "CD" are added.
                        final int length = mReceiveOffset - 1;
                        for (int j = 1; j < length; ++j) {
                            // new String(byte[], int, int) decodes with the platform default
                            // charset; the extra ++j makes j advance by two per pass.
                            receiveData.add(new String(mReceiveData, j, 2));
                            ++j;
                        }
                        // Each completed block is acknowledged with the single byte 0x06 before
                        // the end test.
                        byte[] ack = {(byte)0x06};
                        mPortManager.send(ack,
                                          0,
                                          ack.length,
                                          mSendTimeout);

                        // A block whose first byte is 0x40 ends the list; otherwise false keeps
                        // the caller receiving, and the next 0x02 restarts the buffer.
                        if (mReceiveData[0] == 0x40) { //@
                            isFinish = true;
                        }

                        // Returns without scanning the rest of the chunk.
                        return isFinish;
                    }
                    else if (res[i] >= 0x20 && res[i] <= 0x7f
                             && mReceiveOffset < mReceiveData.length) {
                        mReceiveData[mReceiveOffset++] = res[i];
                    }
                    else if ((res[i] & 0xf0) != 0x10) {
                        mReceiveOffset = 0;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }

        return isFinish;
    }

    /**
     * Check print image data's size.
     *
     * @param command Image data type
     *      Printing type
     *      200：Print raster bitmap.
     *      Register stamp
     *      10：Register a stamp for printing.
     * @param width Bitmap image width.
     * @param height Bitmap image height.
     * @return true Image size within the max image size and the max print width size.
     * @return false Image size is over the max image size or the max print width size.
     */
    @Override 
    protected boolean checkImageFileSize(int command, int width, int height) {
        boolean result = false;
        switch (command) {
            case 200: {
                // Both hard limits must hold, but only one side needs to fit mMaxPrintSpan.
                // Example with span 576: 600 by 300 passes because 300 fits, 600 by 600 fails.
                // Until analyzePrintSpan runs mMaxPrintSpan is 0, so any image with positive width
                // and height fails.
                if ((width <= PRINT_RASTER_BIT_IMAGE_MAX_WIDTH) &&
                    (height <= PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT) &&
                    ((width <= mMaxPrintSpan) || (height <= mMaxPrintSpan))) {
                    result = true;
                }
                break;
            }
            case 10: {
                // Same rule with the stamp limits, whose height cap is 2304 instead of 2400.
                if ((width <= REGISTER_STAMP_MAX_WIDTH) &&
                    (height <= REGISTER_STAMP_MAX_HEIGHT) &&
                    ((width <= mMaxPrintSpan) || (height <= mMaxPrintSpan))) {
                    result = true;
                }
                break;
            }
            default: {
                break;
            }
        }

        // Unknown command ids return false.
        return result;
    }

    /**
     * Register a logo on the printer using the logo file(s) specified.
     * Not supported by this printer; always throws.
     *
     * @param folderPath Directory that contains the logo file(s)
     * @param styleSheetNum Style-sheet number
     *
     * @exception PrinterException Exception which cannot be used.
     */
    @Override
    public void registerLogo(String folderPath, int styleSheetNum)
            throws PrinterException {
        throw new PrinterException(-1,
                                   "The port which cannot be used was specified.");
    }

    /**
     * Unregister all logo(s) registered with the specified style sheet from
     * the printer.
     * Not supported by this printer; always throws.
     *
     * @param styleSheetNum Style-sheet number
     *
     * @exception PrinterException Exception which cannot be used.
     */
    @Override
    public void unregisterLogo(int styleSheetNum)
            throws PrinterException {
        throw new PrinterException(-1,
                                   "The port which cannot be used was specified.");
    }

    /**
     * Count the number of styles specified by specified style sheet.
     *
     * @param dir Directory that contains the logo file(s).
     * @return Number of styles.
     */
    @Override
    protected int countStyleNum(File dir) throws PrinterException {
        // A negative result from FileUtil.countStyleNum becomes 0 rather than an error; more than
        // 64 styles is rejected with -502.
        int styleCnt = FileUtil.countStyleNum(dir);

        if (styleCnt > REGISTER_STYLE_SHEET_MAX_STYLE) {
            throw new PrinterException(-502,
                                       "The number of styles is over 64.");
        }
        else if (styleCnt < 0) {
            return 0;
        }
        return styleCnt;
    }

    /**
     * Analyze details of analysis data and set the status of the print size.
     *
     * @param printerFunction Details of analysis data
     */
    public void analyzePrintSpan(int printerFunction) {
        // Expects a value already masked with 0x18, as initializePrinter sends it; any other
        // value, for example an unmasked 0x13, falls to the default of 576.
        switch (printerFunction) {
            case 0x00: {
                mMaxPrintSpan = MAX_PRINT_SPAN_360;
                break;
            }
            case 0x08: {
                mMaxPrintSpan = MAX_PRINT_SPAN_512;
                break;
            }
            case 0x10: {
                mMaxPrintSpan = MAX_PRINT_SPAN_432;
                break;
            }
            case 0x18: {
                mMaxPrintSpan = MAX_PRINT_SPAN_576;
                break;
            }
            default: {
                mMaxPrintSpan = MAX_PRINT_SPAN_576;
                break;
            }
        }
    }

    /**
     * Convert code page to charset name
     *
     * @param codePage Target code page.
     * @return Corresponded charset name
     *
     */
    private String convertCharsetName(int codePage)
    {
        // The empty string marks an unmapped code page; getTextBinaryData turns it into error
        // -111.
        String charsetName = "";

        switch (codePage) {
            case 1:
                charsetName = "SJIS";
                break;
            case 37:
                charsetName = "Cp864";
                break;
            case 45:
                charsetName = "Cp1250";
                break;
            case 46:
                charsetName = "Cp1251";
                break;
            case 47:
                charsetName = "Cp1253";
                break;
            case 16:
                charsetName = "Cp1252";
                break;
            case 48:
                charsetName = "Cp1254";
                break;
            default:
                break;
        }

        return charsetName;
    }

    @Override
    protected boolean checkLogoId(int imageId, int imageVersion) {
        boolean result = false;
        // Both the id and the version must lie from 32 to 126 inclusive.
        if ((imageId >= REGISTER_STAMP_MIN_NUM) &&
            (imageId <= REGISTER_STAMP_MAX_NUM) &&
            (imageVersion >= REGISTER_STAMP_MIN_NUM) &&
            (imageVersion <= REGISTER_STAMP_MAX_NUM)) {
            result = true;
        }
        return result;
    }
    
    @Override
    protected boolean checkStyleSheetNum(int styleSheetNum) {
        boolean result = false;
        // Accepts sheet numbers 1 to 4 inclusive.
        if ((styleSheetNum >= REGISTER_STYLE_SHEET_MIN_NUM) 
            && (styleSheetNum <= REGISTER_STYLE_SHEET_MAX_NUM)) {
            result = true;
        }
        return result;
    }

    /**
     * Reset the printer.
     *
     * @exception PrinterException Failed to reset the printer.
     */
    @Override
    public void resetPrinter() throws PrinterException
    {
        // Throws -12 before touching the port when not connected.
        if (isConnect() == false) {
            throw new PrinterException(-12,
                                       "Port closed.");
        }
        deleteReceiveData();

        mPortManager.reset(mSendTimeout);

        // The flags are set after the port reset and before the reply wait, so they are raised
        // even if the wait then throws.
        mChangeCodePage = true;
        mChangeInternationalCharacter = true;
        mChangeSelectImageLsbMsb = true;

        // One slot suffices because the reset case writes only index 0, with the 0xb1 byte.
        int[] status = new int[1];
        analyzeReceiveData(status,
                           COMMAND_PRINTER_RESET);
    }

    // Maximum print width.
    private static final int MAX_PRINT_SPAN_360 = 360;
    private static final int MAX_PRINT_SPAN_512 = 512;
    private static final int MAX_PRINT_SPAN_432 = 432;
    private static final int MAX_PRINT_SPAN_576 = 576;

    // Maximum image sizes.
    private static final int PRINT_RASTER_BIT_IMAGE_MAX_WIDTH = 2400;
    private static final int PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT = 2400;
    private static final int REGISTER_STAMP_MAX_WIDTH = 2400;

    private static final int REGISTER_STAMP_MAX_HEIGHT = 2304;

    // Range of stamp key codes.
    private static final int REGISTER_STAMP_MIN_NUM = 32;
    private static final int REGISTER_STAMP_MAX_NUM = 126;

    // Range of style sheet numbers and the maximum number of styles.
    private static final int REGISTER_STYLE_SHEET_MIN_NUM = 1;
    private static final int REGISTER_STYLE_SHEET_MAX_NUM = 4;
    private static final int REGISTER_STYLE_SHEET_MAX_STYLE = 64;

    /**
     * Set only by analyzePrintSpan; holds 0 until that runs.
     */
    private int mMaxPrintSpan;

    /**
     * Selects bits 3 and 4 of the function report's fourth value.
     */
    private static final byte MS_MUSK_PAPER_SIZE = (byte)0x18;

    private static final int MS_NUM_PAPER_SIZE = 3;
    /**
     * Command templates are sent as they are or copied into builders; those returned directly by
     * getters are shared and must not be altered.
     */
    private static final byte[] INITIALIZE_PRINTER = new byte[] {(byte)0x1b, (byte)0x40};
    private static final byte[] SELECT_IMAGE_LSB_MSB = new byte[] {(byte)0x12, (byte)0x3d};
    private static final byte[] IMAGE_MSB = new byte[] {(byte)0x1};
    /**
     * A single zero byte, the alternative to IMAGE_MSB in getCommandSelectImageLsbMsb.
     */
    private static final byte[] IMAGE_LSB = new byte[1];
    private static final byte[] AUTO_STATUS_RESPONSE = new byte[] {(byte)0x1d, (byte)0x61};
    private static final byte[] AUTO_STATUS_RESPONSE_ON = new byte[] {(byte)0xff};

    // Response by function setting
    private static final byte[] FUNCTION_SET_RESPONCE = new byte[] {(byte)0x12, (byte)0x6c, (byte)0x00};

    // Code page setting
    private static final byte[] SELECT_INTERNATIONAL_CHARACTER = new byte[] {(byte)0x1b, (byte)0x52};
    private static final byte[] SELECT_CHARA_CODE_TABLE = new byte[] {(byte)0x1b, (byte)0x74};

    // kanji code page setting
    private static final byte[] SELECT_KANJI_CODE_SYSTEM = new byte[] {(byte)0x1c, (byte)0x43};
    /**
     * JIS goes out for kanjiCode 1 and for every code page other than 1.
     */
    private static final byte[] KANJI_CODE_SYSTEM_JIS = new byte[] {(byte)0x00};
    private static final byte[] KANJI_CODE_SYSTEM_SJIS = new byte[] {(byte)0x01};

    private static final byte[] CANCEL_KANJI_MODE = new byte[] {(byte)0x1c, (byte)0x2e};

    private static final byte[] PRINT_RASTER_BIT_IMAGE = new byte[] {(byte)0x1d, (byte)0x76, (byte)0x30, (byte)0x0};
    private static final byte[] START_TAG_PROCESSING = new byte[] {(byte)0x1d, (byte)0x7b, (byte)0x30};
    /**
     * Indexes 3 to 6, 10, 11 and 13 to 16 are overwritten by getCommandRegisterStamp; the rest are
     * copied unchanged.
     */
    private static final byte[] REGISTER_STAMP = new byte[] {(byte)0x1d, (byte)0x38, (byte)0x4c, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x30, (byte)0x43, (byte)0x30, (byte)0x0, (byte)0x0, (byte)0x1, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x31};
    /**
     * Indexes 7 and 8 are overwritten by getCommandUnregisterStamp.
     */
    private static final byte[] UNREGISTER_STAMP = new byte[] {(byte)0x1d, (byte)0x28, (byte)0x4c, (byte)0x4, (byte)0x0, (byte)0x30, (byte)0x42, (byte)0x0, (byte)0x0};
    private static final byte[] REGISTER_STYLE_SHEET = new byte[] {(byte)0x1d, (byte)0x7b, (byte)0x31};

    private static final byte[] UNREGISTER_STYLE_SHEET = new byte[] {(byte)0x1d, (byte)0x7b, (byte)0x32};
    private static final byte[] EXECUTION_RESPONSE_REQUEST = new byte[] {(byte)0x12, (byte)0x71};

    // Response by remaining capacity
    private static final byte[] USER_AREA_REMAINING_CAPACITY_RESPONSE = new byte[] {(byte)0x12, (byte)0x2a, (byte)0x32};

    private static final byte[] ARRANGE_USER_AREA_REMAINING_CAPACITY_RESPONSE = new byte[] {(byte)0x12, (byte)0x2a, (byte)0x36};

    // Non-volatile graphics memory remaining capacity
    private static final byte[] NV_GRAPHICS_MEMORY_REMAINING_CAPACITY = new byte[] {(byte)0x1d, (byte)0x28, (byte)0x4c, (byte)0x2, (byte)0x0, (byte)0x30, (byte)0x3};

    // Non-volatile graphics memory key code list
    private static final byte[] NV_GRAPHICS_MEMORY_KEY_CODE = new byte[] {(byte)0x1d, (byte)0x28, (byte)0x4c, (byte)0x4, (byte)0x0, (byte)0x30, (byte)0x40, (byte)0x4b, (byte)0x43};
}
