package com.brilavik.sdk.thermalprinter.printer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.port.BluetoothManager;
import com.brilavik.sdk.thermalprinter.port.ManagerBase;
import com.brilavik.sdk.thermalprinter.port.UsbManager;
import com.brilavik.sdk.thermalprinter.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

/**
 * Communication processing with printer and printer control base class.
 */
public abstract class PrinterBase {
    /** Printer status command */
    public static final int COMMAND_PRINTER_STATUS = 0x0001;
    /** Execution response request command */
    public static final int COMMAND_EXECUTION_RESPONSE_REQUEST = 0x0002;
    /** User area remaining capacity response command */
    public static final int COMMAND_USER_AREA_REMAINING_CAPACITY_RESPONSE = 0x0003;
    /** Arrange user area remaining capacity response command */
    public static final int COMMAND_ARRANGE_USER_AREA_REMAINING_CAPACITY_RESPONSE = 0x0004;
    /** NV graphics memory remaining capacity command */
    public static final int COMMAND_NV_GRAPHICS_MEMORY_REMAINING_CAPACITY = 0x0005;
    /** NV graphics memory key code command */
    public static final int COMMAND_NV_GRAPHICS_MEMORY_KEY_CODE = 0x0006;
    /** External RAM remaining capacity response command */
    public static final int COMMAND_EXTERNAL_RAM_REMAINING_CAPACITY_RESPONSE = 0x0007;
    /** Register logo command */
    public static final int COMMAND_REGISTER_LOGO = 0x000A;
    /** Unregister logo command */
    public static final int COMMAND_UNREGISTER_LOGO = 0x000B;
    /** Register style sheet command */
    public static final int COMMAND_REGISTER_STYLE_SHEET = 0x0014;
    /** Unregister style sheet command */
    public static final int COMMAND_UNREGISTER_STYLE_SHEET = 0x0015;
    /** Select international character command */
    public static final int COMMAND_SELECT_INTERNATIONAL_CHARACTER = 0x0064;
    /** Select character code table command */
    public static final int COMMAND_SELECT_CHARACTER_CODE_TABLE = 0x0065;
    /** Select Kanji code system command */
    public static final int COMMAND_SELECT_KANJI_CODE_SYSTEM = 0x0066;
    /** Print raster bit image command */
    public static final int COMMAND_PRINT_RASTER_BIT_IMAGE = 0x00C8;
    /** User area data resistration / clears command */
    public static final int COMMAND_USER_AREA_DATA_RESISTRATION_CLEARS = 0x00C9;
    /** Start tag processing command */
    public static final int COMMAND_START_TAG_PROCESSING = 0x012C;
    /** Select image MSB/LSB command */
    public static final int COMMAND_SELECT_IMAGE_MSB = 0x0190;

    /** 1WP / Integral type: User area-Downloaded characters */
    private static final int USER_AREA_DOWNLOADED_CHARACTERS = 0;
    /** WP type: User area-User-defined user area-Downloaded characters */
    private static final int USER_AREA_USER_DEFINED_USER_AREA_DOWNLOADED_CHARACTERS = 1;
    /** WP type: User area-Registers */
    private static final int USER_AREA_REGISTERS = 1;
    /** POS type: User area-Optional fonts */
    private static final int USER_AREA_OPTIONAL_FONTS = 2;
    /** POS type: User area-Stamp */
    private static final int USER_AREA_STAMP = 3;
    /** WP type: User area-Routine format */
    private static final int USER_AREA_ROUTINE_FORMAT = 4;
    /** WP type: User area-Routine Parameter */
    private static final int USER_AREA_ROUTINE_PARAMETER = 5;
    /** Common: User area-Clears */
    private static final int USER_AREA_CLEARS = 0;

    /** Character set: CP1252 */
    public static final String CHARSET_CODE_PAGE_1252 = "Cp1252";
    /** Character set: CP1250 */
    public static final String CHARSET_CODE_PAGE_1250 = "Cp1250";
    /** Character set: CP1251 */
    public static final String CHARSET_CODE_PAGE_1251 = "Cp1251";
    /** Character set: CP1253 */
    public static final String CHARSET_CODE_PAGE_1253 = "Cp1253";
    /** Character set: CP1254 */
    public static final String CHARSET_CODE_PAGE_1254 = "Cp1254";
    /** Character set: CP864 */
    public static final String CHARSET_CODE_PAGE_864 = "Cp864";
    /** Character set: SHIFT-JIS */
    public static final String CHARSET_SHIFT_JIS = "SJIS";

    /** Maximum size that can send a binary data. */
    public static final int MAX_BINARY_SIZE = 16384;
    /** Maximum size that can send a text data. */
    public static final int MAX_TEXT_SIZE = 16384;

    /** Maximum size of a file that can be sent. */
    private static final int MAX_FILE_SIZE = 1024 * 1024;
    /** Size of the padding data sent by abort when no image data is pending. */
    private static final int MAX_ABORT_SIZE = 1024 * 1024;
    /** Size of one chunk of sent data. */
    private static final int MAX_SEND_BUFFER_SIZE = 10240;

    /** Port manager. */
    protected ManagerBase mPortManager = null;
    /** Timeout value of data send(millisecond). */
    protected int mSendTimeout;
    /** Timeout value of data receive(millisecond). */
    protected int mReceiveTimeout;
    /** International character. */
    protected int mInternationalCharacter;
    /** Code page. */
    protected int mCodePage;
    /** Size of the image data being sent. */
    private int mLastImageSize;
    /** Size of the image data already sent when sending failed (abort). */
    private int mSendImageSize;
    /** File extension: TXT */
    private static final String FILE_EXTENSION_TEXT = "txt";
    /** File extension: BIN */
    private static final String FILE_EXTENSION_BINARY1 = "bin";
    /** File extension: DAT */
    private static final String FILE_EXTENSION_BINARY2 = "dat";
    /** File extension: BMP */
    protected static final String FILE_EXTENSION_BITMAP = "bmp";
    /** File extension: HTM */
    private static final String FILE_EXTENSION_HTML1 = "htm";
    /** File extension: HTML */
    private static final String FILE_EXTENSION_HTML2 = "html";
    /** File extension: JPG */
    protected static final String FILE_EXTENSION_JPEG1 = "jpg";
    /** File extension: JPEG */
    protected static final String FILE_EXTENSION_JPEG2 = "jpeg";
    /** File extension: CSS */
    private static final String FILE_EXTENSION_CSS = "css";

    /** Change international character. */
    protected boolean mChangeInternationalCharacter;
    /** Change code page. */
    protected boolean mChangeCodePage;
    /** Change select image MSB/LSB. */
    protected boolean mChangeSelectImageLsbMsb;
    /** Raw data (binary). */
    protected byte[] mReceiveData;
    /** Offset of the data stored in the mReceiveData. */
    protected int mReceiveOffset;

    /**
     * PrinterBase constructor.
     *
     * @param sendTimeout Timeout value of data send(millisecond)
     * @param receiveTimeout Timeout value of data receive(millisecond)
     * @param internationalCharacter International character
     * @param codePage Code page
     */
    public PrinterBase(int sendTimeout, int receiveTimeout, int internationalCharacter, int codePage) {
        mSendTimeout = sendTimeout;
        mReceiveTimeout = receiveTimeout;
        mInternationalCharacter = internationalCharacter;
        mCodePage = codePage;
        mLastImageSize = 0;
        mSendImageSize = 0;
        mChangeInternationalCharacter = false;
        mChangeCodePage = false;
        mChangeSelectImageLsbMsb = false;
    }

    /**
     * Connect with the printer.
     *
     * @param connectPortType Connection port type(UNDEFINED)
     * @param address Destination address
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    public void connect(int connectPortType, String address) throws PrinterException {
        connect(connectPortType, address, true);
    }

    /**
     * Connect with the printer with the secure state.
     *
     * @param connectPortType Connection port type(UNDEFINED)
     * @param address Destination address
     * @param secure true indicates that the secure
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    public void connect(int connectPortType, String address, boolean secure) throws PrinterException {
        // The port manager is created once and then reused by every later connect, including after
        // disconnect(). This overload creates a Bluetooth SPP manager only when none exists yet.
        if (mPortManager == null) {
            // Port open - SPP
            mPortManager = new BluetoothManager(BluetoothManager.SPP);
        }
        mPortManager.connect(address, secure);
        // Transmit the initial command of printer.
        try {
            initializePrinter();
        } catch (PrinterException ex) {
            // If initialization fails, the port is closed before the error is reported, so a
            // failed connect never leaves an open port. The original exception is replaced by -31.
            mPortManager.close();
            throw new PrinterException(-31, "Failed to initialize.");
        }
        // A fresh connection starts with no pending image, so abort() falls back to full padding.
        mLastImageSize = 0;
        mSendImageSize = 0;
    }

    /**
     * Connect with the printer by USB.
     *
     * @param deviceId Port type like USB/USB_OTG
     * @param activity Activity
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    public void connect(int deviceId, Activity activity)
            throws PrinterException {
        // The USB manager is created when no USB manager exists. Otherwise the existing
        // one is reused.
        if (!(mPortManager instanceof UsbManager)) {
            // Create port manager.
            mPortManager = new UsbManager(activity);
        }
        mPortManager.connect(deviceId);
        // Transmit the initial command of printer.
        try {
            initializePrinter();
        } catch (PrinterException ex) {
            mPortManager.close();
            throw new PrinterException(-31, "Failed to initialize.");
        }
        mLastImageSize = 0;
        mSendImageSize = 0;
    }

    /**
     * Disconnect with the printer.
     *
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    public void disconnect() throws PrinterException {
        if (!isConnect()) {
            // No connection
            throw new PrinterException(-12, "Port closed.");
        }

        // The manager reference is kept after closing, so a later connect() goes through the same
        // manager.
        mPortManager.close();
    }

    /**
     * Send print data (text) to the printer.
     *
     * @param data Print data (text)
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    public void sendText(String data) throws PrinterException {
        if (!isConnect()) {
            // No connection
            throw new PrinterException(-12, "Port closed.");
        }

        // Text conversion
        byte[] sendData = getTextBinaryData(data.replaceAll("\n", ""));
        if (sendData.length > MAX_TEXT_SIZE) {
            throw new PrinterException(-102, "Data size is over 16KB.");
        }

        byte[] command;
        // Use the international character
        if (mChangeInternationalCharacter) {
            command = getPrinterCommand(COMMAND_SELECT_INTERNATIONAL_CHARACTER);
            // Send the command.
            mPortManager.send(command, mSendTimeout);
            mChangeInternationalCharacter = false;
        }
        // Use the code page
        if (mChangeCodePage) {
            command = getPrinterCommand(COMMAND_SELECT_CHARACTER_CODE_TABLE);
            // Send the command.
            mPortManager.send(command, mSendTimeout);
            mChangeCodePage = false;
        }
        // Select Kanji code system
        command = getPrinterCommand(COMMAND_SELECT_KANJI_CODE_SYSTEM);
        // Send the command.
        mPortManager.send(command, mSendTimeout);
        // Send the data.
        mPortManager.send(sendData, mSendTimeout);
    }

    /**
     * Send print data (binary) to the printer.
     *
     * @param data Print data (binary)
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    public void sendBinary(byte[] data) throws PrinterException {
        if (!isConnect()) {
            // No connection
            throw new PrinterException(-12, "Port closed.");
        }
        // Binary data is sent unchanged in one call. Only its length is checked, and a null array
        // throws NullPointerException here.
        if (data.length > MAX_BINARY_SIZE) {
            throw new PrinterException(-102, "Data size is over 16KB.");
        }

        // Send the data.
        mPortManager.send(data, mSendTimeout);
    }

    /**
     * Send print data (a data file) to the printer.
     *
     * @param fileName File name of print data
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    public void sendDataFile(String fileName) throws PrinterException {
        if (!isConnect()) {
            // No connection
            throw new PrinterException(-12, "Port closed.");
        }

        // Check the file.
        if (!checkFile(fileName)) {
            throw new PrinterException(-303, "File is invalid.");
        }

        File target = new File(fileName);
        // Acquisition extension
        String extension = getFileExtension(target.getName());
        if (FILE_EXTENSION_BITMAP.equals(extension)) {
            // Send a bitmap file.
            sendBitmapFile(fileName);
        } else if (FILE_EXTENSION_JPEG1.equals(extension) || FILE_EXTENSION_JPEG2.equals(extension)) {
            // Send a JPEG file.
            sendJpegFile(fileName);
        } else if (FILE_EXTENSION_TEXT.equals(extension)) {
            // Send a text file.
            sendTextFile(target);
        } else if (FILE_EXTENSION_BINARY1.equals(extension) || FILE_EXTENSION_BINARY2.equals(extension)) {
            // Send a binary file.
            sendBinaryFile(target);
        } else if (FILE_EXTENSION_HTML1.equals(extension) || FILE_EXTENSION_HTML2.equals(extension)) {
            // Send a html file.
            sendHtmlFile(target);
        } else {
            throw new PrinterException(-303, "File is invalid.");
        }
    }

    /**
     * Check the file.
     *
     * @param fileName File name
     * @return true for valid file
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    private boolean checkFile(String fileName) throws PrinterException {
        // Parameter check
        if (fileName == null || fileName.length() == 0) {
            throw new PrinterException(-9999, "Parameter is invalid.:fileName is null or 0.");
        }

        File target = new File(fileName);
        // Check an existence of file
        if (!target.exists()) {
            throw new PrinterException(-301, "File does not exist.");
        }
        // Check the 0 size file
        if (target.length() == 0) {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }
        // Check the file size
        if (target.length() > MAX_FILE_SIZE) {
            throw new PrinterException(-102, "File size is over 1MB.");
        }

        // Validation runs in a fixed order: null or empty name (-9999), missing file (-301), empty
        // file (-101), over 1 MB (-102), and then a content check chosen by extension. An unknown
        // extension returns false.
        boolean isValid = false;
        // Acquisition extension
        String extension = getFileExtension(target.getName());
        if (FILE_EXTENSION_BITMAP.equals(extension)) {
            // Check to a bitmap format of file.
            isValid = FileUtil.checkBmpFile(target);
        } else if (FILE_EXTENSION_JPEG1.equals(extension) || FILE_EXTENSION_JPEG2.equals(extension)) {
            // Check to a JPEG format of file.
            isValid = FileUtil.checkJpegFile(target);
        } else if (FILE_EXTENSION_TEXT.equals(extension)) {
            // As for the text file.
            isValid = true;
        } else if (FILE_EXTENSION_BINARY1.equals(extension) || FILE_EXTENSION_BINARY2.equals(extension)) {
            // Binary files are not validated.
            isValid = true;
        } else if (FILE_EXTENSION_HTML1.equals(extension) || FILE_EXTENSION_HTML2.equals(extension)) {
            // HTML passes only on PosPrinter. On any other printer, isValid stays false and
            // sendDataFile reports -303.
            if (this instanceof PosPrinter) {
                // Check to a html format of file.
                isValid = FileUtil.checkHtmlFile(target);
            }
        }

        return isValid;
    }

    /**
     * Get a file extension.
     *
     * @param fullFileName Full file name
     * @return File extension
     */
    protected String getFileExtension(String fullFileName) {
        // With no dot, the whole name is treated as the extension. The result is always lowercase.
        // Examples: "LOGO.BMP" gives "bmp", "a.tar.gz" gives "gz", "readme" gives "readme", and
        // "file." gives "".
        String fileExtension = fullFileName;
        // Acquisition extension
        int index = fullFileName.lastIndexOf(".");
        if (index != -1) {
            fileExtension = fullFileName.substring(index + 1);
        }
        return fileExtension.toLowerCase();
    }

    /**
     * Send print data (a bitmap file)
     *
     * @param fileName File name
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    private void sendBitmapFile(String fileName) throws PrinterException {
        sendImageFile(fileName);
    }

    /**
     * Send print data (a JPEG file)
     *
     * @param fileName File name
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    private void sendJpegFile(String fileName) throws PrinterException {
        sendImageFile(fileName);
    }

    /**
     * Send an image file.
     *
     * @param fileName File name
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    private void sendImageFile(String fileName) throws PrinterException {
        try {
            // Bitmap conversion (BMP. JPEG)
            Bitmap bitmap = BitmapFactory.decodeFile(fileName);
            // Monochrome conversion
            bitmap = FileUtil.getMonoChromeImage(bitmap);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (!checkImageFileSize(COMMAND_PRINT_RASTER_BIT_IMAGE, width, height)) {
                throw new PrinterException(-312, "Image data is over width and height.");
            }

            byte[] data = FileUtil.getRasterBitImage(bitmap);
            // Record the full image size before anything is sent, so abort() can pad out an image
            // that is cut off part way.
            mLastImageSize = data.length;
            mSendImageSize = 0;

            byte[] command;
            if (mChangeSelectImageLsbMsb) {
                command = getPrinterCommand(COMMAND_SELECT_IMAGE_MSB);
                // Send the command.
                mPortManager.send(command, mSendTimeout);
                mChangeSelectImageLsbMsb = false;
            }
            // Send the command.
            command = getPrinterCommand(COMMAND_PRINT_RASTER_BIT_IMAGE, width, height);
            mPortManager.send(command, mSendTimeout);
            // Send the data.
            try {
                mPortManager.send(data, mSendTimeout);
            } catch (PrinterException ex) {
                // Only a failure while sending the image data records how much of it reached the
                // port. A failure on the command at the line above leaves mSendImageSize at 0, so
                // abort() would pad the whole image.
                mSendImageSize = mPortManager.getLastSendSize();
                throw ex;
            }

            // On success, clear both counters so a later abort() falls back to MAX_ABORT_SIZE
            // padding instead of finishing this image.
            mLastImageSize = 0;
            mSendImageSize = 0;
        } catch (OutOfMemoryError e) {
            // Decoding and converting large images can exhaust memory. This maps that error to
            // -311 instead of letting it escape.
            throw new PrinterException(-311, "Out of Memory.");
        }
    }

    /**
     * Send a text file.
     *
     * @param target File
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    private void sendTextFile(File target) throws PrinterException {
        FileInputStream fis = null;
        InputStreamReader reader = null;
        try {
            fis = new FileInputStream(target);
            reader = new InputStreamReader(fis, "UTF8");

            byte[] command;
            // Use the international character
            if (mChangeInternationalCharacter) {
                command = getPrinterCommand(COMMAND_SELECT_INTERNATIONAL_CHARACTER);
                // Send the command.
                mPortManager.send(command, mSendTimeout);
                mChangeInternationalCharacter = false;
            }
            // Use the code page
            if (mChangeCodePage) {
                command = getPrinterCommand(COMMAND_SELECT_CHARACTER_CODE_TABLE);
                // Send the command.
                mPortManager.send(command, mSendTimeout);
                mChangeCodePage = false;
            }
            // Select Kanji code system
            command = getPrinterCommand(COMMAND_SELECT_KANJI_CODE_SYSTEM);
            // Send the command.
            mPortManager.send(command, mSendTimeout);

            int num;
            boolean isProcess = true;
            // Whether a character other than a line break is pending since the last send
            boolean hasText = false;
            StringBuffer buff = new StringBuffer();
            // A send in a line-by-line
            while (isProcess) {
                // Read one character at a time up to and including a CR or LF, so each line is
                // converted and sent separately. The terminator stays in the buffer and is
                // converted with the line.
                book: while (true) {
                    num = reader.read();
                    if (num == -1) {
                        isProcess = false;
                        break book;
                    } else {
                        char c = (char) num;
                        buff.append(c);
                        if (c == '\r' || c == '\n') {
                            break book;
                        }
                        // Set only for characters other than CR and LF. At end of file it decides
                        // whether anything is left to send.
                        hasText = true;
                    }
                }
                // While reading continues, every completed line is sent, even a bare line break.
                // At end of file, the buffer is sent only if it holds real text.
                if (isProcess || hasText) {
                    byte[] data = getTextBinaryData(buff.toString());
                    // If the conversion yields no bytes, the buffer is not cleared and keeps
                    // growing into the next line.
                    if (data.length > 0) {
                        // Send the data.
                        mPortManager.send(data, mSendTimeout);
                        buff = new StringBuffer();
                        hasText = false;
                    }
                }
            }
        } catch (IOException e) {
            throw new PrinterException(-302, "The specified file is being used by another process.");
        } finally {
            FileUtil.closeReader(reader);
            FileUtil.closeStream(fis);
        }
    }

    /**
     * Send a binary file.
     *
     * @param target File
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    private void sendBinaryFile(File target) throws PrinterException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(target);

            int num;
            byte[] data = new byte[MAX_SEND_BUFFER_SIZE];
            long currentDate = new Date().getTime();
            // A send in a specified size
            while ((num = fis.read(data)) != -1) {
                // The file shares one send timeout. Each chunk gets whatever is left of
                // mSendTimeout since the first read, so a 1 MB file (103 reads of up to 10240
                // bytes) must finish within that one budget.
                int wastedTime = (int) ((new Date().getTime() - currentDate));
                // Pass num so that only the bytes read this time are sent. The last read usually
                // fills only part of the buffer.
                mPortManager.send(data, 0, num, mSendTimeout - wastedTime);
            }
        } catch (IOException e) {
            throw new PrinterException(-302, "The specified file is being used by another process.");
        } finally {
            FileUtil.closeStream(fis);
        }
    }

    /**
     * Send a html file.
     *
     * @param target File
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    private void sendHtmlFile(File target) throws PrinterException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(target);

            // HTML is sent as raw file bytes with no text conversion. The Kanji system (parameter
            // 1) and tag processing must be selected first so the printer reads the bytes as
            // markup.
            byte[] command = getPrinterCommand(COMMAND_SELECT_KANJI_CODE_SYSTEM, 1);
            // Send the command.
            mPortManager.send(command, mSendTimeout);

            // Start tag processing
            command = getPrinterCommand(COMMAND_START_TAG_PROCESSING);
            // Send the command.
            mPortManager.send(command, mSendTimeout);

            int num;
            byte[] data = new byte[MAX_SEND_BUFFER_SIZE];
            long currentDate = new Date().getTime();
            // A send in a specified size
            while ((num = fis.read(data)) != -1) {
                int wastedTime = (int) ((new Date().getTime() - currentDate));
                mPortManager.send(data, 0, num, mSendTimeout - wastedTime);
            }

        } catch (IOException e) {
            throw new PrinterException(-302, "The specified file is being used by another process.");
        } finally {
            FileUtil.closeStream(fis);
        }
    }

    /**
     * Get the printer status.
     *
     * @param status Printer status
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    public void getStatus(int[] status) throws PrinterException {
        // Parameter check
        if (status == null || status.length == 0) {
            throw new PrinterException(-9999, "Parameter is invalid.:buffer is null or 0.");
        }
        if (!isConnect()) {
            // No connection
            status[0] = 0;
            throw new PrinterException(-12, "Port closed.");
        }

        // Send the command.
        byte[] command = getPrinterCommand(COMMAND_PRINTER_STATUS);
        // Discard stale received bytes before sending the request, so the reply parsed afterwards
        // belongs to this command. deleteReceiveData swallows its own errors.
        deleteReceiveData();
        mPortManager.send(command, mSendTimeout);
        // Analysis of receive data
        analyzeReceiveData(status, COMMAND_PRINTER_STATUS);
    }

    /**
     * Get the printer command.
     *
     * @param id Command ID
     * @return Printer command
     */
    protected byte[] getPrinterCommand(int id) {
        return getPrinterCommand(id, 0);
    }

    /**
     * Get the printer command.
     *
     * @param id Command ID
     * @param param1 Parameter1
     * @return Printer command
     */
    protected byte[] getPrinterCommand(int id, int param1) {
        return getPrinterCommand(id, param1, 0);
    }

    /**
     * Get the printer command.
     *
     * @param id Command ID
     * @param param1 Parameter1
     * @param param2 Parameter2
     * @return Printer command
     */
    protected byte[] getPrinterCommand(int id, int param1, int param2) {
        return getPrinterCommand(id, param1, param2, 0);
    }

    /**
     * Get the printer command.
     *
     * @param id Command ID
     * @param param1 Parameter1
     * @param param2 Parameter2
     * @param param3 Parameter3
     * @return Printer command
     */
    protected byte[] getPrinterCommand(int id, int param1, int param2, int param3) {
        return getPrinterCommand(id, param1, param2, param3, 0);
    }

    /**
     * Get the printer command.
     *
     * @param id Command ID
     * @param param1 Parameter1
     * @param param2 Parameter2
     * @param param3 Parameter3
     * @param param4 Parameter4
     * @return Printer command
     */
    protected byte[] getPrinterCommand(int id, int param1, int param2, int param3, int param4) {
        // The base class builds no commands. Subclasses override this five-parameter form, and the
        // shorter overloads fill the unused parameters with 0.
        return new byte[0];
    }

    /**
     * Get the print data (binary).
     *
     * @param str Print data (text)
     * @return Print data (binary)
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    protected byte[] getTextBinaryData(String str) throws PrinterException {
        return new byte[0];
    }

    /**
     * Initialize printer
     *
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    protected void initializePrinter() throws PrinterException {
    }

    /**
     * Analyze receive data.
     *
     * @param status status
     * @param id Command ID
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    protected void analyzeReceiveData(int[] status, int id) throws PrinterException {
        // Status
        status[0] = 0;
    }

    /**
     * Analyze receive data.
     *
     * @param list Key list
     * @param id Command ID
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    protected void analyzeReceiveData(ArrayList<String> list, int id) throws PrinterException {
        // Key list
        list.clear();
    }

    /**
     * Delete receive data.
     *
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    protected void deleteReceiveData() throws PrinterException {
        if (mPortManager != null) {
            try {
                mPortManager.deleteReceiveData();
            } catch (PrinterException ex) {
                // Ignored
            }
        }
    }

    /**
     * Abort the print data.
     *
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    public void abort() throws PrinterException {
        if (!isConnect()) {
            // No connection
            throw new PrinterException(-12, "Port closed.");
        }

        // Work out how many bytes abort must push to finish the image the printer is still
        // expecting. If nothing is pending (the difference is 0 or negative), it falls back to
        // MAX_ABORT_SIZE bytes of padding. Example: mLastImageSize 25000 and mSendImageSize 4000
        // leave 21000 bytes to send. With nothing pending, 1048576 bytes are sent.
        int lastImageSize = mLastImageSize - mSendImageSize;
        int lastImageRemaining = lastImageSize > 0 ? lastImageSize : MAX_ABORT_SIZE;
        // The zero buffer is never larger than one send chunk. Example: 21000 remaining gives a
        // 10240-byte buffer, and 520 remaining gives a 520-byte buffer.
        int maxSendSize = lastImageRemaining > MAX_SEND_BUFFER_SIZE ? MAX_SEND_BUFFER_SIZE : lastImageRemaining;

        // Send the last image data
        byte[] data = new byte[maxSendSize];
        for (int i = 0; i < maxSendSize; i++) {
            data[i] = 0x00;
        }
        long currentDate = new Date().getTime();
        // Send whole chunks first. Example: 21000 / 10240 = 2 full sends. With nothing pending,
        // 1048576 / 10240 = 102 full sends.
        for (int i = 0; i < (lastImageRemaining / MAX_SEND_BUFFER_SIZE); i++) {
            // One timeout budget covers the whole abort. Each send gets mSendTimeout minus the
            // milliseconds already spent since currentDate.
            int wastedTime = (int) ((new Date().getTime() - currentDate));
            mPortManager.send(data, mSendTimeout - wastedTime);
        }
        // Send the rest of the image data
        int remaining = lastImageRemaining % MAX_SEND_BUFFER_SIZE;
        if (remaining > 0) {
            int wastedTime = (int) ((new Date().getTime() - currentDate));
            mPortManager.send(data, 0, remaining, mSendTimeout - wastedTime);
        }
    }

    /**
     * Register the logo.
     *
     * @param fileName BMP or JPEG file
     * @param id Logo ID
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    public void registerLogo(String fileName, int id) throws PrinterException {
        if (!isConnect()) {
            // No connection
            throw new PrinterException(-12, "Port closed.");
        }

        // Check logo ID
        if (!checkLogoId(id)) {
            throw new PrinterException(-9999, "Parameter is invalid.:id=" + id);
        }

        // Check the file.
        if (!checkLogoFile(fileName)) {
            throw new PrinterException(-303, "File is invalid.");
        }

        File target = new File(fileName);
        // Acquisition extension
        String extension = getFileExtension(target.getName());
        if (FILE_EXTENSION_BITMAP.equals(extension)) {
            // Send a bitmap file.
            sendLogoFile(fileName, id);
        } else if (FILE_EXTENSION_JPEG1.equals(extension) || FILE_EXTENSION_JPEG2.equals(extension)) {
            // Send a JPEG file.
            sendLogoFile(fileName, id);
        } else {
            throw new PrinterException(-303, "File is invalid.");
        }
    }

    /**
     * Register the logo.
     *
     * @param fileName BMP or JPEG file
     * @param id1 Logo ID1
     * @param id2 Logo ID2
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    public void registerLogo(String fileName, int id1, int id2) throws PrinterException {
        if (!isConnect()) {
            // No connection
            throw new PrinterException(-12, "Port closed.");
        }

        // Check logo ID
        if (!checkLogoId(id1, id2)) {
            throw new PrinterException(-9999, "Parameter is invalid.:id1=" + id1 + ", id2=" + id2);
        }

        // Check the file.
        if (!checkLogoFile(fileName)) {
            throw new PrinterException(-303, "File is invalid.");
        }

        File target = new File(fileName);
        // Acquisition extension
        String extension = getFileExtension(target.getName());
        if (FILE_EXTENSION_BITMAP.equals(extension)) {
            // Send a bitmap file.
            sendLogoFile(fileName, id1, id2);
        } else if (FILE_EXTENSION_JPEG1.equals(extension) || FILE_EXTENSION_JPEG2.equals(extension)) {
            // Send a JPEG file.
            sendLogoFile(fileName, id1, id2);
        } else {
            throw new PrinterException(-303, "File is invalid.");
        }
    }

    /**
     * Check the file.
     *
     * @param fileName File name
     * @return true for valid file
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    private boolean checkLogoFile(String fileName) throws PrinterException {
        // Parameter check
        if (fileName == null || fileName.length() == 0) {
            throw new PrinterException(-9999, "Parameter is invalid.:fileName is null or 0.");
        }

        File target = new File(fileName);
        // Check an existence of file
        if (!target.exists()) {
            throw new PrinterException(-301, "File does not exist.");
        }
        // Check the 0 size file
        if (target.length() == 0) {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }
        // Check the file size
        if (target.length() > MAX_FILE_SIZE) {
            throw new PrinterException(-102, "File size is over 1MB.");
        }

        boolean isValid = false;
        // Acquisition extension
        String extension = getFileExtension(target.getName());
        if (FILE_EXTENSION_BITMAP.equals(extension)) {
            // Check to a bitmap format of file.
            isValid = FileUtil.checkBmpFile(target);
        } else if (FILE_EXTENSION_JPEG1.equals(extension) || FILE_EXTENSION_JPEG2.equals(extension)) {
            // Check to a JPEG format of file.
            isValid = FileUtil.checkJpegFile(target);
        }

        return isValid;
    }

    /**
     * Send a logo file.
     *
     * @param fileName BMP or JPEG file
     * @param id Logo ID
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    protected void sendLogoFile(String fileName, int id) throws PrinterException {
        try {
            // Bitmap conversion (BMP. JPEG)
            Bitmap bitmap = BitmapFactory.decodeFile(fileName);
            // Monochrome conversion
            bitmap = FileUtil.getMonoChromeImage(bitmap);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (!checkImageFileSize(COMMAND_REGISTER_LOGO, width, height)) {
                throw new PrinterException(-312, "Image data is over width and height.");
            }

            int[] status = new int[1];

            byte[] data = FileUtil.getRasterBitImage(bitmap);
            // Get the remaining capacity of a external RAM.
            getExternalRamRemainingCapacityResponse(status);
            // The capacity arrives in a signed int. Masking with 0xffffffffL reads it as unsigned
            // 32-bit. Example: 0x80000000 compares as 2147483648 instead of a negative number.
            if ((status[0] & 0xffffffffL) < data.length) {
                // The remaining capacity of a external RAM is insufficient.
                throw new PrinterException(-402, "The remaining capacity of a external RAM is insufficient.");
            }
            // Get the remaining capacity of a user area.
            getUserAreaRemainingCapacityResponse(status);
            if ((status[0] & 0xffffffffL) < data.length) {
                // The remaining capacity of a user area is insufficient.
                throw new PrinterException(-401, "The remaining capacity of a user area is insufficient.");
            }

            mLastImageSize = data.length;
            mSendImageSize = 0;

            byte[] command;
            if (mChangeSelectImageLsbMsb) {
                command = getPrinterCommand(COMMAND_SELECT_IMAGE_MSB);
                // Send the command.
                mPortManager.send(command, mSendTimeout);
                mChangeSelectImageLsbMsb = false;
            }
            // Send the command.
            command = getPrinterCommand(COMMAND_REGISTER_LOGO, id, width, height);
            mPortManager.send(command, mSendTimeout);
            // Send the data.
            try {
                mPortManager.send(data, mSendTimeout);
            } catch (PrinterException ex) {
                mSendImageSize = mPortManager.getLastSendSize();
                throw ex;
            }
            // Send the command.
            command = getPrinterCommand(COMMAND_USER_AREA_DATA_RESISTRATION_CLEARS, USER_AREA_STAMP, id, 1);
            try {
                mPortManager.send(command, mSendTimeout);
            } catch (PrinterException ex) {
                mSendImageSize = mPortManager.getLastSendSize();
                throw ex;
            }
            // Send the command.
            command = getPrinterCommand(COMMAND_UNREGISTER_LOGO, id);
            mPortManager.send(command, mSendTimeout);

            // Counters are cleared only after every command succeeded. Any earlier exception
            // leaves mLastImageSize set for abort().
            mLastImageSize = 0;
            mSendImageSize = 0;
        } catch (OutOfMemoryError e) {
            throw new PrinterException(-311, "Out of Memory.");
        }
    }

    /**
     * Send a logo file.
     *
     * @param fileName BMP or JPEG file
     * @param id1 Logo ID1
     * @param id2 Logo ID2
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    protected void sendLogoFile(String fileName, int id1, int id2) throws PrinterException {
        try {
            // Bitmap conversion (BMP. JPEG)
            Bitmap bitmap = BitmapFactory.decodeFile(fileName);
            // Monochrome conversion
            bitmap = FileUtil.getMonoChromeImage(bitmap);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (!checkImageFileSize(COMMAND_REGISTER_LOGO, width, height)) {
                throw new PrinterException(-312, "Image data is over width and height.");
            }

            int[] status = new int[1];
            // Get the remaining capacity of a user area.
            getUserAreaRemainingCapacityResponse(status);
            // The unsigned read of the capacity happens before the raster conversion. Only the
            // user area is checked in the two-ID form, not external RAM.
            long remaining = status[0] & 0xffffffffL;
            byte[] data = FileUtil.getRasterBitImage(bitmap);
            if (remaining < data.length) {
                // The remaining capacity of a user area is insufficient.
                throw new PrinterException(-401, "The remaining capacity of a user area is insufficient.");
            }

            mLastImageSize = data.length;
            mSendImageSize = 0;

            byte[] command;
            if (mChangeSelectImageLsbMsb) {
                command = getPrinterCommand(COMMAND_SELECT_IMAGE_MSB);
                // Send the command.
                mPortManager.send(command, mSendTimeout);
                mChangeSelectImageLsbMsb = false;
            }
            // Send the command.
            command = getPrinterCommand(COMMAND_REGISTER_LOGO, id1, id2, width, height);
            mPortManager.send(command, mSendTimeout);
            // Send the data.
            try {
                mPortManager.send(data, mSendTimeout);
            } catch (PrinterException ex) {
                mSendImageSize = mPortManager.getLastSendSize();
                throw ex;
            }

            mLastImageSize = 0;
            mSendImageSize = 0;
        } catch (OutOfMemoryError e) {
            throw new PrinterException(-311, "Out of Memory.");
        }
    }

    /**
     * Unregister the logo.
     *
     * @param id Logo ID
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    public void unregisterLogo(int id) throws PrinterException {
        if (!isConnect()) {
            // No connection
            throw new PrinterException(-12, "Port closed.");
        }

        // Check logo ID
        if (!checkLogoId(id)) {
            throw new PrinterException(-9999, "Parameter is invalid.:id=" + id);
        }

        // Send the command.
        byte[] command = getPrinterCommand(COMMAND_USER_AREA_DATA_RESISTRATION_CLEARS, USER_AREA_STAMP, id, 0);
        mPortManager.send(command, mSendTimeout);
    }

    /**
     * Unregister the logo.
     *
     * @param id1 Logo ID1
     * @param id2 Logo ID2
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    public void unregisterLogo(int id1, int id2) throws PrinterException {
        if (!isConnect()) {
            // No connection
            throw new PrinterException(-12, "Port closed.");
        }

        // Check logo ID
        if (!checkLogoId(id1, id2)) {
            throw new PrinterException(-9999, "Parameter is invalid.:id1=" + id1 + ", id2=" + id2);
        }

        // Send the command.
        byte[] command = getPrinterCommand(COMMAND_UNREGISTER_LOGO, id1, id2);
        mPortManager.send(command, mSendTimeout);
    }

    /**
     * Register the style sheet.
     *
     * @param fileName CSS file
     * @param sheetNum Style sheet number
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    public void registerStyleSheet(String fileName, int sheetNum) throws PrinterException {
        if (!isConnect()) {
            // No connection
            throw new PrinterException(-12, "Port closed.");
        }

        // Check the sheet number
        if (!checkStyleSheetNum(sheetNum)) {
            throw new PrinterException(-501, "Style sheet number is invalid.");
        }

        // Check the file.
        if (!checkStyleSheetFile(fileName)) {
            throw new PrinterException(-303, "File is invalid.");
        }

        File target = new File(fileName);
        // Acquisition of style number
        int styleNum = countStyleNum(target);
        if (styleNum == 0) {
            throw new PrinterException(-303, "File is invalid.");
        } else {
            // Send a css file.
            sendCssFile(target, sheetNum, styleNum);
        }
    }

    /**
     * Check the file.
     *
     * @param fileName File name
     * @return true for valid file
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    private boolean checkStyleSheetFile(String fileName) throws PrinterException {
        // Parameter check
        if (fileName == null || fileName.length() == 0) {
            throw new PrinterException(-9999, "Parameter is invalid.:fileName is null or 0.");
        }

        File target = new File(fileName);
        // Check an existence of file
        if (!target.exists()) {
            throw new PrinterException(-301, "File does not exist.");
        }
        // Check the 0 size file
        if (target.length() == 0) {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }
        // Check the file size
        if (target.length() > MAX_FILE_SIZE) {
            throw new PrinterException(-102, "File size is over 1MB.");
        }

        boolean isValid = false;
        // Acquisition extension
        String extension = getFileExtension(target.getName());
        if (FILE_EXTENSION_CSS.equals(extension)) {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Send a css file.
     *
     * @param target File
     * @param sheetNum Style sheet number
     * @param styleNum Style number
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    private void sendCssFile(File target, int sheetNum, int styleNum) throws PrinterException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(target);

            // Style sheets also select the Kanji system with parameter 1, and then announce the
            // sheet and style count before the CSS bytes.
            byte[] command = getPrinterCommand(COMMAND_SELECT_KANJI_CODE_SYSTEM, 1);
            // Send the command.
            mPortManager.send(command, mSendTimeout);

            // Register the style sheet
            command = getPrinterCommand(COMMAND_REGISTER_STYLE_SHEET, sheetNum, styleNum);
            // Send the command.
            mPortManager.send(command, mSendTimeout);

            int num;
            byte[] data = new byte[MAX_SEND_BUFFER_SIZE];
            long currentDate = new Date().getTime();
            // A send in a specified size
            while ((num = fis.read(data)) != -1) {
                int wastedTime = (int) ((new Date().getTime() - currentDate));
                mPortManager.send(data, 0, num, mSendTimeout - wastedTime);
            }

            // A single 0x00 byte ends the style sheet data. It is sent with the full mSendTimeout
            // rather than the remaining budget of the loop.
            data = new byte[1];
            data[0] = 0x00;
            // Send the terminate data
            mPortManager.send(data, mSendTimeout);
        } catch (IOException e) {
            throw new PrinterException(-302, "The specified file is being used by another process.");
        } finally {
            FileUtil.closeStream(fis);
        }
    }

    /**
     * Unregister the style sheet.
     *
     * @param sheetNum Style sheet number
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    public void unregisterStyleSheet(int sheetNum) throws PrinterException {
        if (!isConnect()) {
            // No connection
            throw new PrinterException(-12, "Port closed.");
        }

        // Check the sheet number
        if (!checkStyleSheetNum(sheetNum)) {
            throw new PrinterException(-501, "Style sheet number is invalid.");
        }

        // Send the command.
        byte[] command = getPrinterCommand(COMMAND_UNREGISTER_STYLE_SHEET, sheetNum);
        mPortManager.send(command, mSendTimeout);
    }

    /**
     * Check the logo ID.
     *
     * @param id logo ID
     * @return true for valid logo ID
     */
    protected boolean checkLogoId(int id) {
        // The base class accepts no logo id. A subclass must override this, or logo registration
        // and removal always fail with -9999.
        return false;
    }

    /**
     * Check the logo ID.
     *
     * @param id1 Logo ID1
     * @param id2 Logo ID2
     * @return true for valid logo ID
     */
    protected boolean checkLogoId(int id1, int id2) {
        return false;
    }

    /**
     * Check the image file size.
     *
     * @param id Command ID
     * @param width Image width
     * @param height Image height
     * @return true for valid image file
     */
    protected boolean checkImageFileSize(int id, int width, int height) {
        // The base class rejects every image size, so image and logo sends fail with -312 unless a
        // subclass overrides this.
        return false;
    }

    /**
     * Check the style sheet number.
     *
     * @param sheetNum Style sheet number
     * @return true or false
     */
    protected boolean checkStyleSheetNum(int sheetNum) {
        // The base class rejects every style sheet number, giving -501 for register and
        // unregister.
        return false;
    }

    /**
     * Count the style number.
     *
     * @param target File
     * @return Style number
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    protected int countStyleNum(File target) throws PrinterException {
        return 0;
    }

    /**
     * Reset the printer.
     *
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    public void resetPrinter() throws PrinterException {
        if (!isConnect()) {
            // No connection
            throw new PrinterException(-12, "Port closed.");
        }

        mPortManager.reset(mSendTimeout);
        // After a reset, mark all three settings as pending so the next text or image send resends
        // them to the printer.
        mChangeCodePage = true;
        mChangeInternationalCharacter = true;
        mChangeSelectImageLsbMsb = true;
    }

    /**
     * Get the specified command response data.
     *
     * @param id Response ID
     * @param response Response data
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    public void getPrinterResponse(int id, Object response) throws PrinterException {
        if (!isConnect()) {
            // No connection
            throw new PrinterException(-12, "Port closed.");
        }

        // Ids 2 to 4 work only on PosPrinter, and ids 5 and 6 only on other printers. Any other
        // combination, or an unknown id, throws -9999.
        boolean enablePosCommand = this instanceof PosPrinter;
        switch (id) {
            // Execution response request
            case 0:
                // A null response fails instanceof and is reported as the wrong type.
                if (!(response instanceof int[])) {
                    throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
                }
                int[] buffer0 = (int[]) response;
                getExecutionResponseRequest(buffer0);
                break;
            // User area remaining capacity
            case 1:
                if (!(response instanceof int[])) {
                    throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
                }
                int[] buffer1 = (int[]) response;
                getUserAreaRemainingCapacityResponse(buffer1);
                break;
            // Arrange user area remaining capacity
            case 2:
                if (enablePosCommand) {
                    if (!(response instanceof int[])) {
                        throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
                    }
                    int[] buffer2 = (int[]) response;
                    getArrangeUserAreaRemainingCapacityResponse(buffer2);
                } else {
                    throw new PrinterException(-9999, "Parameter is invalid.:id=" + id);
                }
                break;
            // NV graphics memory remaining capacity
            case 3:
                if (enablePosCommand) {
                    if (!(response instanceof int[])) {
                        throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
                    }
                    int[] buffer3 = (int[]) response;
                    getNvGraphicsMemoryRemainingCapacity(buffer3);
                } else {
                    throw new PrinterException(-9999, "Parameter is invalid.:id=" + id);
                }
                break;
            // NV graphics memory key code
            case 4:
                if (enablePosCommand) {
                    if (!(response instanceof ArrayList)) {
                        throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
                    }
                    // Only the list type is checked here. Its element type is not.
                    ArrayList<String> list = (ArrayList<String>) response;
                    getNvGraphicsMemoryKeyCode(list);
                } else {
                    throw new PrinterException(-9999, "Parameter is invalid.:id=" + id);
                }
                break;
            // Battery status
            case 5:
                if (enablePosCommand) {
                    throw new PrinterException(-9999, "Parameter is invalid.:id=" + id);
                } else {
                    if (!(response instanceof int[])) {
                        throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
                    }
                    int[] buffer5 = (int[]) response;
                    getBatteryStatus(buffer5);
                }
                break;
            // External RAM remaining capacity
            case 6:
                if (enablePosCommand) {
                    throw new PrinterException(-9999, "Parameter is invalid.:id=" + id);
                } else {
                    if (!(response instanceof int[])) {
                        throw new PrinterException(-9999, "Parameter is invalid.:buffer is not int[] class.");
                    }
                    int[] buffer6 = (int[]) response;
                    getExternalRamRemainingCapacityResponse(buffer6);
                }
                break;
            default:
                throw new PrinterException(-9999, "Parameter is invalid.:id=" + id);
        }
    }

    /**
     * Get the execution result.
     *
     * @param buffer Execution result
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    private void getExecutionResponseRequest(int[] buffer) throws PrinterException {
        // Parameter check
        if (buffer == null || buffer.length == 0) {
            throw new PrinterException(-9999, "Parameter is invalid.:buffer is null or 0.");
        }
        // This repeats the connection check because the method can be reached without going
        // through getPrinterResponse.
        if (!isConnect()) {
            // No connection
            throw new PrinterException(-12, "Port closed.");
        }

        // Send the command.
        byte[] command = getPrinterCommand(COMMAND_EXECUTION_RESPONSE_REQUEST, buffer[0]);
        deleteReceiveData();
        mPortManager.send(command, mSendTimeout);
        // Analysis of receive data
        analyzeReceiveData(buffer, COMMAND_EXECUTION_RESPONSE_REQUEST);
    }

    /**
     * Get the remaining capacity of a external RAM.
     *
     * @param buffer Remaining capacity of a external RAM
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    private void getExternalRamRemainingCapacityResponse(int[] buffer) throws PrinterException {
        // Parameter check
        if (buffer == null || buffer.length == 0) {
            throw new PrinterException(-9999, "Parameter is invalid.:buffer is null or 0.");
        }
        if (!isConnect()) {
            // No connection
            throw new PrinterException(-12, "Port closed.");
        }

        // Send the command.
        byte[] command = getPrinterCommand(COMMAND_EXTERNAL_RAM_REMAINING_CAPACITY_RESPONSE);
        deleteReceiveData();
        mPortManager.send(command, mSendTimeout);
        // Analysis of receive data
        analyzeReceiveData(buffer, COMMAND_EXTERNAL_RAM_REMAINING_CAPACITY_RESPONSE);
    }

    /**
     * Get the user area remaining capacity response.
     *
     * @param buffer User area remaining capacity response
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    private void getUserAreaRemainingCapacityResponse(int[] buffer) throws PrinterException {
        // Parameter check
        if (buffer == null || buffer.length == 0) {
            throw new PrinterException(-9999, "Parameter is invalid.:buffer is null or 0.");
        }
        if (!isConnect()) {
            // No connection
            throw new PrinterException(-12, "Port closed.");
        }

        // Send the command.
        byte[] command = getPrinterCommand(COMMAND_USER_AREA_REMAINING_CAPACITY_RESPONSE);
        deleteReceiveData();
        mPortManager.send(command, mSendTimeout);
        // Analysis of receive data
        analyzeReceiveData(buffer, COMMAND_USER_AREA_REMAINING_CAPACITY_RESPONSE);
    }

    /**
     * Get the arrange user area remaining capacity response.
     *
     * @param buffer User area remaining capacity status
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    protected void getArrangeUserAreaRemainingCapacityResponse(int[] buffer) throws PrinterException {
        // Parameter check
        if (buffer == null || buffer.length == 0) {
            throw new PrinterException(-9999, "Parameter is invalid.:buffer is null or 0.");
        }
        if (!isConnect()) {
            // No connection
            throw new PrinterException(-12, "Port closed.");
        }

        // Send the command.
        byte[] command = getPrinterCommand(COMMAND_ARRANGE_USER_AREA_REMAINING_CAPACITY_RESPONSE);
        deleteReceiveData();
        mPortManager.send(command, mSendTimeout);
        // Analysis of receive data
        analyzeReceiveData(buffer, COMMAND_ARRANGE_USER_AREA_REMAINING_CAPACITY_RESPONSE);
    }

    /**
     * Get the NV graphics memory remaining capacity response.
     *
     * @param buffer NV graphics memory remaining capacity response
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    private void getNvGraphicsMemoryRemainingCapacity(int[] buffer) throws PrinterException {
        // Parameter check
        if (buffer == null || buffer.length == 0) {
            throw new PrinterException(-9999, "Parameter is invalid.:buffer is null or 0.");
        }
        if (!isConnect()) {
            // No connection
            throw new PrinterException(-12, "Port closed.");
        }

        // Send the command.
        byte[] command = getPrinterCommand(COMMAND_NV_GRAPHICS_MEMORY_REMAINING_CAPACITY);
        deleteReceiveData();
        mPortManager.send(command, mSendTimeout);
        // Analysis of receive data
        analyzeReceiveData(buffer, COMMAND_NV_GRAPHICS_MEMORY_REMAINING_CAPACITY);
    }

    /**
     * Get the NV graphics memory key code response.
     *
     * @param list The list of key code for NV graphics
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    private void getNvGraphicsMemoryKeyCode(ArrayList<String> list) throws PrinterException {
        // Parameter check
        if (list == null) {
            throw new PrinterException(-9999, "Parameter is invalid.:buffer is null or 0.");
        }
        if (!isConnect()) {
            // No connection
            throw new PrinterException(-12, "Port closed.");
        }

        // Send the command.
        byte[] command = getPrinterCommand(COMMAND_NV_GRAPHICS_MEMORY_KEY_CODE);
        deleteReceiveData();
        mPortManager.send(command, mSendTimeout);
        // Analysis of receive data
        analyzeReceiveData(list, COMMAND_NV_GRAPHICS_MEMORY_KEY_CODE);
    }

    /**
     * Get the battery status from the printer status.
     *
     * @param buffer Battery status
     * @throws PrinterException An error is specified by the numbers of codes and messages.
     */
    private void getBatteryStatus(int[] buffer) throws PrinterException {
        // The caller's buffer is not checked here. Only its first element is written.
        int[] status = new int[1];
        getStatus(status);
        // Battery status is bits 5 and 6 of the status value, giving a value from 0 to 3. Example:
        // status 0x45 masks to 0x40, and 0x40 >> 5 = 2.
        buffer[0] = (status[0] & 0x60) >> 5;
    }

    /**
     * Set the send timeout.
     *
     * @param sendTimeout Send timeout
     */
    public void setSendTimeout(int sendTimeout) {
        mSendTimeout = sendTimeout;
    }

    /**
     * Set the receive timeout.
     *
     * @param receiveTimeout Receive timeout
     */
    public void setReceiveTimeout(int receiveTimeout) {
        mReceiveTimeout = receiveTimeout;
    }

    /**
     * Get the international character.
     *
     * @return International character
     */
    public int getInternationalCharacter() {
        return mInternationalCharacter;
    }

    /**
     * Set the international character.
     *
     * @param internationalCharacter International character
     * @return International character
     */
    public int setInternationalCharacter(int internationalCharacter) {
        // Only 0 to 12 and 17 are accepted. Any other value is ignored, and the unchanged current
        // value is returned so the caller can tell the setting was refused.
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
            case 17:
                mInternationalCharacter = internationalCharacter;
                mChangeInternationalCharacter = true;
                break;
            default:
                break;
        }
        return mInternationalCharacter;
    }

    /**
     * Set th code page.
     *
     * @param codePage Code page
     * @return Code page
     */
    public int setCodePage(int codePage) {
        // Only code pages 1, 16, 37 and 45 to 48 are accepted. Others leave mCodePage and the
        // pending flag untouched.
        switch (codePage) {
            case 1:
            case 16:
            case 37:
                mCodePage = codePage;
                mChangeCodePage = true;
                break;
            case 45:
            case 46:
            case 47:
            case 48:
                mCodePage = codePage;
                mChangeCodePage = true;
                break;
            default:
                break;
        }
        return mCodePage;
    }

    /**
     * Judge a whether connection destination of the printer or not.
     *
     * @return true for connected
     */
    public boolean isConnect() {
        if (mPortManager == null) {
            return false;
        }
        // 3: connected state
        return (mPortManager.getConnectState() == 3);
    }
}
