/*
 * Queries a USB-attached printer for its state by sending up to four three-byte status requests
 * and reading a one-byte reply after each. The first reply is mapped directly to a common code.
 * Each later request is sent only while the result so far is STATUS_OK, and its reply is tested
 * bit by bit, so the first problem found ends the chain. A failed write at any stage returns -1;
 * otherwise the accumulated code is returned. The private helpers only build requests or decode
 * single bytes and share no state.
 */
package com.galvedex.printerlib.print;

import android.util.Log;

import com.galvedex.printerlib.port.UsbPrinter;

import java.util.Arrays;

public class MS1Printer implements PrinterStater {

    private static final String TAG = "xgh_" + MS1Printer.class.getSimpleName();
    // 设备结果码
    private static final int STATUS_OK = 0x0;
    private static final int STATUS_NO_Paper = 0x3;
    private static final int STATUS_Cover_Error = 0x4;
    private static final int STATUS_STAY_LOW = 0x5; //气温低
    private static final int STATUS_STAY_High = 0x6; // 气温高
    private static final int STATUS_BLACK_MARK = 0x7; // 黑标
    private static final int STATUS_BLACK_END = 0x8; // 黑尾

    @Override
    public int getPrinterStatus(UsbPrinter usbPrinter) {
        Log.d(TAG, "获取打印状态    usbPrinter   EEE");
        // Stays -1 when the first read returns nothing, so that case is reported the same way as a
        // write failure.
        int ms_status = -1;
        byte[] result = new byte[1];
        // 获取状态
        byte[] status = getStatus1();
        int writeResult = usbPrinter.writeBuffer(status, status.length);
        if (writeResult < 0) {
            Log.d(TAG, "获取打印状态    usbPrinter   EEE 1");
            return -1;
        }
        int readResult = usbPrinter.readBuffer(result, result.length);
        // A raw byte of 18 (0x12) maps to STATUS_OK and 22 maps to 99, while a byte above 0x7F
        // arrives negative and passes through unchanged.
        if (readResult > 0) {
            ms_status = changeCommonStatus(result[0]);
            Log.d(TAG, "获取打印状态    usbPrinter   EEE 2 == " + ms_status  + "    " + Arrays.toString(result));
        }
        if (ms_status == STATUS_OK) {
            byte[] result2 = new byte[1];
            // 获取状态
            byte[] status2 = getStatus2();
            int writeResult2 = usbPrinter.writeBuffer(status2, status2.length);
            if (writeResult2 < 0) {
                Log.d(TAG, "获取打印状态    usbPrinter   EEE  3");
                return -1;
            }
            int readResult2 = usbPrinter.readBuffer(result2, result2.length);
            // If this read returns nothing, ms_status keeps STATUS_OK from the previous stage, so
            // the chain moves on to the next query.
            if (readResult2 > 0) {
                ms_status = checkStatus2(result2[0]);
            }
            Log.d(TAG, "获取打印状态    usbPrinter   EEE  4 == " + ms_status );
            if (ms_status == STATUS_OK) {
                byte[] result3 = new byte[1];
                // 获取状态
                byte[] status3 = getStatus3();
                int writeResult3 = usbPrinter.writeBuffer(status3, status3.length);
                if (writeResult3 < 0) {
                    Log.d(TAG, "获取打印状态    usbPrinter   EEE  5 ");
                    return -1;
                }
                int readResult3 = usbPrinter.readBuffer(result3, result3.length);
                if (readResult3 > 0) {
                    ms_status = checkStatus3(result3[0]);
                }
                Log.d(TAG, "获取打印状态    usbPrinter   EEE  6 == " + ms_status );
                if (ms_status == STATUS_OK) {
                    byte[] result4 = new byte[1];
                    // 获取状态
                    byte[] status4 = getStatus4();
                    int writeResult4 = usbPrinter.writeBuffer(status4, status4.length);
                    if (writeResult4 < 0) {
                        Log.d(TAG, "获取打印状态    usbPrinter   EEE  7 ");
                        return -1;
                    }
                    int readResult4 = usbPrinter.readBuffer(result4, result4.length);
                    if (readResult4 > 0) {
                        // The second, third and fourth replies are decoded bit by bit through
                        // checkStatus2/3/4; only the first raw byte goes straight to changeCommonStatus.
                        ms_status = checkStatus4(result4[0]);
                    }
                    Log.d(TAG, "获取打印状态    usbPrinter   EEE  8== " + ms_status );
                    // At this point ms_status can only be 0, 7 or 8, and changeCommonStatus
                    // returns each of these unchanged.
                    int common_status = changeCommonStatus(ms_status);
                    Log.i(TAG, "ms_status:" + ms_status + " common_status:" + common_status);
                    return common_status;
                }
            }
        }

        // Reached when an earlier stage ended the chain: -1 after an empty first read, the mapped
        // first reply, or STATUS_NO_Paper, STATUS_Cover_Error, STATUS_STAY_LOW or STATUS_STAY_High
        // from stages two and three.
        return ms_status;
    }

    /**
     * Builds a fixed two-byte prefix followed by the request number; getStatus2 to getStatus4
     * differ only in that last byte (2, 3 or 4).
     */
    private byte[] getStatus1() {
        int status_id = 0x01;
        byte[] msg = new byte[3];
        msg[0] = 0x10;
        msg[1] = 0x04;
        msg[2] = (byte) (status_id & 0xFF);
        return msg;
    }

    private byte[] getStatus2() {
        int status_id = 0x02;
        byte[] msg = new byte[3];
        msg[0] = 0x10;
        msg[1] = 0x04;
        msg[2] = (byte) (status_id & 0xFF);
        return msg;
    }

    private byte[] getStatus3() {
        int status_id = 0x03;
        byte[] msg = new byte[3];
        msg[0] = 0x10;
        msg[1] = 0x04;
        msg[2] = (byte) (status_id & 0xFF);
        return msg;
    }

    private byte[] getStatus4() {
        int status_id = 0x04;
        byte[] msg = new byte[3];
        msg[0] = 0x10;
        msg[1] = 0x04;
        msg[2] = (byte) (status_id & 0xFF);
        return msg;
    }

    // Maps a device status code to the common status code; unknown codes pass through unchanged
    private int changeCommonStatus(int ms_status) {
        int common_status = ms_status;
        switch (ms_status) {
            case 0:
            case 18:
                common_status = STATUS_OK;
                break;
            // Apart from 18 becoming STATUS_OK, 22 is the only input whose value changes; the
            // cases for 1, 3, 7 and 8 return the same number they receive.
            case 22:
                common_status = 99;
                break;
            case 3:
                common_status = 3;
                break;
            case 1:
                common_status = 1;
                break;
            case 7:
                common_status = 7;
                break;
            case 8:
                common_status = 8;
                break;
        }
        return common_status;
    }

    /**
     * Only bit 0x04 is examined and all other bits are ignored, so a reply of 0x0C gives
     * STATUS_NO_Paper and 0x08 gives STATUS_OK.
     */
    private int checkStatus2(byte data) {
        int status = STATUS_OK;
        // 检查缺纸
        if ((data & 0x04) == 0x04) {
            status = STATUS_NO_Paper;
            return status;
        }

        return status;
    }

    /**
     * Bits are tested in priority order, so a reply of 0x48 reports STATUS_Cover_Error even though
     * the 0x40 bit is also set, and 0x60 reports STATUS_STAY_LOW.
     */
    private int checkStatus3(byte data) {
        int status = STATUS_OK;
        // 检查是否开盖
        if ((data & 0x08) == 0x08) {
            status = STATUS_Cover_Error;
            return status;
        }
        if ((data & 0x40) == 0x40) {
            status = STATUS_STAY_LOW;
            return status;
        }
        if ((data & 0x20) == 0x20) {
            status = STATUS_STAY_High;
            return status;
        }
        return status;

    }

    private int checkStatus4(byte data) {
        int status = STATUS_OK;
        // 检查BLACk Status
        if ((data & 0x60) == 0x60) {
            status = STATUS_BLACK_MARK;
            return status;
        }
        // Tested only after the mark test fails, so 0x6C reports STATUS_BLACK_MARK rather than
        // STATUS_BLACK_END.
        if ((data & 0x0C) == 0x0C) {
            status = STATUS_BLACK_END;
            return status;
        }
        return status;

    }
}
