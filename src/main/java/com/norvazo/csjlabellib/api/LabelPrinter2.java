/*
 * Drives a label printer over one connection at a time, held in a single connection field and
 * opened through TCP, Bluetooth (two modes) or USB. Connect calls must precede printerCheck,
 * print, sendData, clearOutput and storeNVBitmap; without a connection these return 1002 instead
 * of sending. Print jobs are assembled by concatenating byte segments from the shared settings
 * object and the supplied label design, then sent and copied to the data logger. printerCheck
 * writes printer status bits back into the same settings object, which several getters later read.
 * Failures come back as integer result codes, with connect failures also leaving a message for
 * getLastError.
 */
package com.norvazo.csjlabellib.api;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.norvazo.csjlabellib.command.CommandBuffer;
import com.norvazo.csjlabellib.command.LabelCommands;
import com.norvazo.csjlabellib.command.NvBitmapCommand;
import com.norvazo.csjlabellib.discovery.search.FoundPrinter;
import com.norvazo.csjlabellib.discovery.search.PrinterSearcher;
import com.norvazo.csjlabellib.core.PrinterException2;
import com.norvazo.csjlabellib.log.DataLogger;
import com.norvazo.sdk.labelprint.CitizenPrinterInfo;
import com.norvazo.sdk.labelprint.LabelDesign;

import java.nio.charset.Charset;

public class LabelPrinter2 {
    /**
     * Null means not connected; every send path and printerCheck test this, and connectLib refuses
     * to open a second connection while it is set.
     */
    private ConnectionManager connection = null;
    /**
     * Stays null until setContext succeeds; it is passed to USB opening and to printer searches.
     */
    private Context context = null;
    /**
     * Filled only by the connect methods; getLastError returns it and resets it to empty.
     */
    private String lastError = "";
    private DataLogger logger = null;
    /**
     * Holds the job settings read by print and the status flags written by printerCheck; the
     * getters and setters below delegate to it.
     */
    private LabelCommands settings = new LabelCommands();

    // Loads the available charsets up front.
    static {
        Charset.availableCharsets();
    }

    public LabelPrinter2() {
        // The logger tag matches the tag used for Android log output in this class.
        this.logger = new DataLogger("CSJLabelLib");
    }

    // Maps an internal error/detail code pair to a public result code.
    private static int mapErrorCode(int errorCode, int detailCode) {
        // Any code not matched below falls through to 1101.
        int code = 1101;
        switch (errorCode) {
            case 108:
                code = 1102;
                break;
            case 109:
                code = 1103;
                break;
            case 111:
                code = 1104;
                break;
            case 112:
                code = 1105;
                break;
            case 114:
                // With 114, only these four detail codes map specially; for example 114 with
                // detail 206 returns 1204, while 114 with detail 205 leaves the inner switch and,
                // with no break, the outer one too, returning 1101.
                switch (detailCode) {
                    case 201:
                        return 1201;
                    case 203:
                        return 1202;
                    case 206:
                        return 1204;
                    case 207:
                        return 1203;
                }
        }
        return code;
    }

    protected String getLastError() {
        // Read-and-clear: a second call with no failure in between returns an empty string.
        String result = this.lastError;
        this.lastError = "";
        return result;
    }

    protected int connectLib(int ifType, String address, int port, int timeout) {
        this.lastError = "";
        try {
            // Returns 1001 without touching the existing connection; disconnect must be called
            // first.
            if (this.connection != null) {
                return 1001;
            }
            int result;
            this.connection = new ConnectionManager();
            // Raises short timeouts to one second, so 500 becomes 1000 while 4000 passes
            // unchanged.
            if (timeout < 1000) {
                timeout = 1000;
            }
            try {
                switch (ifType) {
                    case 0:
                        result = this.connection.openTcp(address, port, timeout);
                        break;
                    case 1:
                        // The boolean is the only difference between interface types 1 and 2.
                        result = this.connection.openBluetooth(address, false, timeout);
                        break;
                    case 2:
                        result = this.connection.openBluetooth(address, true, timeout);
                        break;
                    case 3:
                        // A null device is passed here; the UsbDevice overload passes a specific
                        // device instead.
                        result = this.connection.openUsb(this.context, null);
                        break;
                    default:
                        result = 1101;
                        break;
                }
            } catch (PrinterException2 e) {
                // Sub-codes 60001 and 60003 get their own result codes; every other connection
                // exception becomes 1003.
                if (e.getSubCode() == 60001) {
                    result = 1004;
                } else if (e.getSubCode() == 60003) {
                    result = 1005;
                } else {
                    result = 1003;
                }
                String[] status = new String[1];
                // The error number, when nonzero, is appended in brackets, so a message "timeout"
                // with code 5 becomes "timeout(5)".
                int errorCode = this.connection.getErrorMessage(status);
                if (errorCode != 0) {
                    status[0] = new StringBuilder(String.valueOf(status[0])).append("(").append(errorCode).append(")").toString();
                }
                this.lastError = status[0];
            }
            // Dropping a failed connection lets the next connectLib call try again instead of
            // getting 1001.
            if (result != 0 && this.connection != null) {
                this.connection.close();
                this.connection = null;
            }
            return result;
        } catch (Exception e2) {
            // Unexpected exceptions are logged and reported as 1104, with the exception text kept
            // as the last error.
            Log.e("CSJLabelLib", e2.toString());
            this.lastError = e2.toString();
            return 1104;
        }
    }

    protected int connectLib(int ifType, String address, int port) {
        int timeout;
        // TCP gets a 4000 ms default and every other interface 8000 ms, both above the 1000 ms
        // floor.
        if (ifType == 0) {
            timeout = 4000;
        } else {
            timeout = 8000;
        }
        return connectLib(ifType, address, port, timeout);
    }

    protected int connectLib(int ifType, String address) {
        // Port 9100 is used by default; the four-argument overload passes it only to the TCP open.
        return connectLib(ifType, address, 9100);
    }

    protected int connectLib(int ifType, UsbDevice usbDevice) {
        int result;
        this.lastError = "";
        try {
            if (this.connection != null) {
                return 1001;
            }
            this.connection = new ConnectionManager();
            // Only interface type 3 is accepted here; any other type yields 1101 and the new
            // manager is closed again.
            if (ifType == 3) {
                try {
                    result = this.connection.openUsb(this.context, usbDevice);
                } catch (PrinterException2 e) {
                    if (e.getSubCode() == 60001) {
                        result = 1004;
                    } else if (e.getSubCode() == 60003) {
                        result = 1005;
                    } else {
                        result = 1003;
                    }
                    String[] status = new String[1];
                    int errorCode = this.connection.getErrorMessage(status);
                    if (errorCode != 0) {
                        status[0] = new StringBuilder(String.valueOf(status[0])).append("(").append(errorCode).append(")").toString();
                    }
                    this.lastError = status[0];
                }
            } else {
                result = 1101;
            }
            if (result != 0 && this.connection != null) {
                this.connection.close();
                this.connection = null;
            }
            return result;
        } catch (Exception e2) {
            Log.e("CSJLabelLib", e2.toString());
            this.lastError = e2.toString();
            return 1104;
        }
    }

    protected int disconnect() {
        // 1002 is returned when there is no connection to close.
        int ret = 1002;
        try {
            if (this.connection != null) {
                ret = this.connection.close();
            }
            // The field is cleared only after a successful close, so after a failed close
            // connectLib keeps returning 1001 until disconnect succeeds.
            if (ret == 0) {
                this.connection = null;
            }
        } catch (Exception e) {
            Log.e("CSJLabelLib", e.toString());
        }
        return ret;
    }

    public int getVersionCode() {
        return 101;
    }

    public String getVersionName() {
        return "1.01";
    }

    public int setContext(Context context) {
        // A null context is rejected with 1101 and the previous context stays in place.
        if (context == null) {
            return 1101;
        }
        this.context = context;
        return 0;
    }

    public String[] searchLabelPrinter(int ifType, int timeout, int[] error) {
        try {
            PrinterSearcher printerUtil = new PrinterSearcher();
            printerUtil.setContext(this.context);
            // With an error array the search reports its result code through error[0]; without one
            // a different searcher method is used and no code is available.
            if (error != null) {
                return printerUtil.findPrinters(ifType, timeout, error);
            }
            return printerUtil.findPrinterAddresses(ifType, timeout);
        } catch (Exception e) {
            // Exceptions give an empty array and, when possible, 1104 in error[0].
            if (error != null) {
                error[0] = 1104;
            }
            return new String[0];
        }
    }

    public CitizenPrinterInfo[] searchCitizenPrinter(int ifType, int timeout, int[] error) {
        // A local array is used so the search result can be checked even when the caller passes
        // null.
        int[] err = new int[1];
        try {
            PrinterSearcher printerUtil = new PrinterSearcher();
            printerUtil.setContext(this.context);
            printerUtil.findPrinters(ifType, timeout, err);
            if (error != null) {
                error[0] = err[0];
            }
            if (err[0] != 0) {
                return new CitizenPrinterInfo[0];
            }
            // Reads the printers collected by the search above through a static accessor on
            // PrinterSearcher, not through this instance.
            FoundPrinter[] tmpPrinter = PrinterSearcher.getFoundPrinters();
            CitizenPrinterInfo[] printer = new CitizenPrinterInfo[tmpPrinter.length];
            for (int i = 0; i < printer.length; i++) {
                printer[i] = new CitizenPrinterInfo();
                // Type 0 fills the IP and MAC fields; any other type fills the Bluetooth address
                // and device name, and unused fields are set to empty strings rather than left
                // null.
                if (ifType == 0) {
                    printer[i].ipAddress = tmpPrinter[i].ipAddress;
                    printer[i].macAddress = tmpPrinter[i].address;
                    printer[i].bdAddress = "";
                    printer[i].deviceName = "";
                } else {
                    printer[i].ipAddress = "";
                    printer[i].macAddress = "";
                    printer[i].bdAddress = tmpPrinter[i].address;
                    printer[i].deviceName = tmpPrinter[i].name;
                }
            }
            return printer;
        } catch (Exception e) {
            if (error != null) {
                error[0] = 1104;
            }
            return new CitizenPrinterInfo[0];
        }
    }

    public int printerCheck() {
        int ret;
        if (this.connection == null) {
            return 1002;
        }
        // The settings are updated only when the status read returns 0; on any other result they
        // keep their previous values.
        ret = this.connection.readStatus();
        if (ret == 0) {
            // Bits 0x80 down to 0x02 are each stored as 0 or 1 in a separate settings field and
            // bit 0x01 is not used; for example status 0xA2 sets the tear-off delay, gap length
            // and cut offset fields to 1 and the other four to 0.
            int status = this.connection.getStatus();
            int result;
            if ((status & 0x80) != 0) {
                result = 1;
            } else {
                result = 0;
            }
            this.settings.setTearOffDelay(result);
            if ((status & 64) != 0) {
                result = 1;
            } else {
                result = 0;
            }
            this.settings.setPauseTime(result);
            if ((status & 32) != 0) {
                result = 1;
            } else {
                result = 0;
            }
            this.settings.setGapLength(result);
            if ((status & 16) != 0) {
                result = 1;
            } else {
                result = 0;
            }
            this.settings.setBackFeed(result);
            if ((status & 8) != 0) {
                result = 1;
            } else {
                result = 0;
            }
            this.settings.setStartOffset(result);
            if ((status & 4) != 0) {
                result = 1;
            } else {
                result = 0;
            }
            this.settings.setEndOffset(result);
            if ((status & 2) != 0) {
                result = 1;
            } else {
                result = 0;
            }
            this.settings.setCutOffset(result);
        }
        return ret;
    }

    public int clearOutput() {
        CommandBuffer commandBuffer = new CommandBuffer();
        commandBuffer.append(new byte[]{});
        try {
            int ret = 1002;
            if (this.connection != null) {
                ret = this.connection.send(commandBuffer.toByteArray());
                // The logger copy is skipped when send returns 1002.
                if (ret != 1002) {
                    this.logger.write(commandBuffer.toByteArray());
                }
            }
            return ret;
        } catch (PrinterException2 e) {
            // Printer exceptions are translated through mapErrorCode; anything else becomes 1104.
            return mapErrorCode(e.getCode(), e.getSubCode());
        } catch (Exception e2) {
            return 1104;
        }
    }

    public int sendData(byte[] data) {
        try {
            int ret = 1002;
            if (this.connection != null) {
                // The bytes are sent unchanged, with no settings or initialisation added.
                ret = this.connection.send(data);
                if (ret != 1002) {
                    this.logger.write(data);
                }
            }
            return ret;
        } catch (PrinterException2 e) {
            return mapErrorCode(e.getCode(), e.getSubCode());
        } catch (Exception e2) {
            return 1104;
        }
    }

    public int print(LabelDesign label, int printCopies) {
        CommandBuffer sendBuff = new CommandBuffer();
        // Everything is validated and assembled before sending, so a 1101 return means nothing
        // reached the printer.
        if (label == null) {
            return 1101;
        }
        byte[] initBuff = this.settings.buildInitCommand();
        byte[] fontDataBuff = (byte[]) label.sysio(1001, null);
        byte[] settingBuff = this.settings.buildSettingsCommand();
        byte[] commandBuff = (byte[]) label.sysio(1002, null);
        // An empty label command segment aborts the job with 1101.
        if (commandBuff.length == 0) {
            return 1101;
        }
        byte[] printModeOneBuff = this.settings.buildPrintModeOneCommand();
        CommandBuffer printQtyBuilder = new CommandBuffer();
        // Copies outside 1 to 9999 leave the quantity buffer empty, so the check below returns
        // 1101.
        if (printCopies > 0 && 9999 >= printCopies) {
            printQtyBuilder.append(new StringBuffer().append("").append(String.format("", new Object[]{Integer.valueOf(printCopies)})).toString().getBytes(Charset.forName("US-ASCII")));
            printQtyBuilder.append(new byte[]{});
        }
        byte[] printQtyBuff = printQtyBuilder.toByteArray();
        if (printQtyBuff.length == 0) {
            return 1101;
        }
        // The order is fixed: initialisation, label font data, settings, label commands, optional
        // mode-one block, quantity, then optional mode-two block.
        sendBuff.append(initBuff);
        sendBuff.append(fontDataBuff);
        sendBuff.append(settingBuff);
        sendBuff.append(commandBuff);
        if (printModeOneBuff.length > 0) {
            sendBuff.append(printModeOneBuff);
        }
        sendBuff.append(printQtyBuff);
        sendBuff.append(new byte[]{});
        byte[] printModeTwoBuff = this.settings.buildPrintModeTwoCommand();
        if (printModeTwoBuff.length > 0) {
            sendBuff.append(printModeTwoBuff);
        }
        try {
            int ret = 1002;
            // Without a connection the whole job is built and then dropped, returning 1002.
            if (this.connection != null) {
                ret = this.connection.send(sendBuff.toByteArray());
                if (ret != 1002) {
                    this.logger.write(sendBuff.toByteArray());
                }
            }
            return ret;
        } catch (PrinterException2 e) {
            return mapErrorCode(e.getCode(), e.getSubCode());
        } catch (Exception e2) {
            return 1104;
        }
    }

    public int storeNVBitmap(String path, String key, int width, int height, int binaryLevel) {
        NvBitmapCommand nvCommand = new NvBitmapCommand();
        // A nonzero result from building the bitmap command is returned as is and nothing is sent.
        int ret = nvCommand.create(path, key, width, height, binaryLevel);
        if (ret != 0) {
            return ret;
        }
        try {
            ret = 1002;
            if (this.connection != null) {
                ret = this.connection.send(nvCommand.toByteArray());
                if (ret != 1002) {
                    this.logger.write(nvCommand.toByteArray());
                }
            }
            return ret;
        } catch (PrinterException2 e) {
            return mapErrorCode(e.getCode(), e.getSubCode());
        } catch (Exception e2) {
            return 1104;
        }
    }

    public int getMeasurementUnit() {
        return this.settings.getSensor();
    }

    public int setMeasurementUnit(int value) {
        // Setters return the result code from the settings object; none of them sends anything to
        // the printer until the next print.
        return this.settings.setSensor(value);
    }

    public int getPrinting() {
        // Reads back the field that printerCheck fills from status bit 0x08, so it reflects the
        // last successful status read.
        return this.settings.getStartOffset();
    }

    public int getStartOffset() {
        return this.settings.getLabelWidth();
    }

    public int setStartOffset(int value) {
        return this.settings.setLabelWidth(value);
    }

    public int getStopOffset() {
        return this.settings.getLabelHeight();
    }

    public int setStopOffset(int value) {
        return this.settings.setLabelHeight(value);
    }

    public int getLabelSensor() {
        return this.settings.getCutMode();
    }

    public int setLabelSensor(int value) {
        return this.settings.setCutMode(value);
    }

    public int getSensorLocation() {
        return this.settings.getCutter();
    }

    public int setSensorLocation(int value) {
        return this.settings.setCutter(value);
    }

    public int getContinuousMediaLength() {
        return this.settings.getQuantity();
    }

    public int setContinuousMediaLength(int value) {
        return this.settings.setQuantity(value);
    }

    public int getWaitingForPeeling() {
        // Reads back the field that printerCheck fills from status bit 0x02.
        return this.settings.getCutOffset();
    }

    public int getDoubleHeat() {
        return this.settings.getInvert();
    }

    public int setDoubleHeat(int value) {
        return this.settings.setInvert(value);
    }

    public int getVerticalOffset() {
        return this.settings.getYPosition();
    }

    public int setVerticalOffset(int value) {
        return this.settings.setYPosition(value);
    }

    public int getHorizontalOffset() {
        return this.settings.getXPosition();
    }

    public int setHorizontalOffset(int value) {
        return this.settings.setXPosition(value);
    }

    public int getPrintDarkness() {
        return this.settings.getXOffset();
    }

    public int setPrintDarkness(int value) {
        return this.settings.setXOffset(value);
    }

    public int getVerticalMagnification() {
        return this.settings.getPrintDensity();
    }

    public int setVerticalMagnification(int value) {
        return this.settings.setPrintDensity(value);
    }

    public int getHorizontalMagnification() {
        return this.settings.getPrintSpeed();
    }

    public int setHorizontalMagnification(int value) {
        return this.settings.setPrintSpeed(value);
    }

    public int getSlewSpeed() {
        return this.settings.getFontHeight();
    }

    public int setSlewSpeed(int value) {
        return this.settings.setFontHeight(value);
    }

    public int getBackupSpeed() {
        return this.settings.getBarcodeType();
    }

    public int setBackupSpeed(int value) {
        return this.settings.setBarcodeType(value);
    }

    public int getMediaHandling() {
        return this.settings.getPrintMode();
    }

    public int setMediaHandling(int value) {
        return this.settings.setPrintMode(value);
    }

    public int getRibbonEnd() {
        // Reads back the field that printerCheck fills from status bit 0x20.
        return this.settings.getGapLength();
    }

    public int getPrintSpeed() {
        return this.settings.getFontSize();
    }

    public int setPrintSpeed(int value) {
        return this.settings.setFontSize(value);
    }

    public int getFeedSpeed() {
        return this.settings.getCharset();
    }

    public int setFeedSpeed(int value) {
        return this.settings.setCharset(value);
    }

    public int getBatchProcessing() {
        // Reads back the field that printerCheck fills from status bit 0x10.
        return this.settings.getBackFeed();
    }

    public int getPaperError() {
        // Reads back the field that printerCheck fills from status bit 0x40.
        return this.settings.getPauseTime();
    }

    public int getPause() {
        // Reads back the field that printerCheck fills from status bit 0x04.
        return this.settings.getEndOffset();
    }

    public int getPrintMethod() {
        return this.settings.getFeedMode();
    }

    public int setPrintMethod(int value) {
        return this.settings.setFeedMode(value);
    }

    public int getFormatAttribute() {
        return this.settings.getTearOff();
    }

    public int setFormatAttribute(int value) {
        return this.settings.setTearOff(value);
    }

    public int getCommandInterpreterInAction() {
        // Reads back the field that printerCheck fills from status bit 0x80.
        return this.settings.getTearOffDelay();
    }
}
