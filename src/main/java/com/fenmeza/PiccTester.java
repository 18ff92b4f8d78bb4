/*
 * Wraps a PAX contactless reader (IPicc) for one card type behind a shared instance. Each driver
 * call becomes a logged step: success goes to logTrue and a PiccDevException goes to logErr, after
 * which the value-returning wrappers give null. The wrappers keep no state of their own, so the
 * caller sets their order. detectUltralight shows the full sequence: open, set parameters, detect,
 * write, read, remove, close. detectM reports a found card's serial to a Handler. memcpy, memcmp
 * and toByte are static helpers that copy hex text into byte arrays and compare bytes.
 */
package com.fenmeza;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.pax.dal.IDAL;
import com.pax.dal.IPicc;
import com.pax.dal.entity.EDetectMode;
import com.pax.dal.entity.EM1KeyType;
import com.pax.dal.entity.EPiccRemoveMode;
import com.pax.dal.entity.EPiccType;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.entity.PiccPara;
import com.pax.dal.exceptions.PiccDevException;

import java.util.Arrays;

public class PiccTester extends TestLog {

    private final IPicc picc;
    public static final String TAG = "PiccTester";
    /**
     * The instance and its card type are static, so all callers share one reader wrapper.
     */
    private static PiccTester piccTester = null;
    private static EPiccType piccType;

    private PiccTester(Context ctx, EPiccType type) {
        piccType = type;
        IDAL dal = GetObj.getDal(ctx);
        picc = dal.getPicc(piccType);
    }

    public static PiccTester getInstance(Context ctx, EPiccType type) {
        // Asking for a different type builds a new wrapper and replaces the shared one. Callers
        // still holding the old reference keep its picc.
        if (piccTester == null || type != piccType) {
            piccTester = new PiccTester(ctx, type);
        }
        return piccTester;
    }

    public PiccPara setUp() {

        PiccPara piccParameters = null;
        try {
            //readParam
            piccParameters = picc.readParam();
            logTrue("readParam");
        } catch (PiccDevException e) {
            e.printStackTrace();
            logErr("readParam", e.toString());
        }
        return piccParameters;
    }

    public void open() {
        try {
            //open
            picc.open();
            logTrue("open");
        } catch (PiccDevException e) {
            e.printStackTrace();
            logErr("open", e.toString());
        }
    }

    public PiccCardInfo detect(EDetectMode mode) {
        PiccCardInfo piccInfo = null;
        try {
            //detect
            piccInfo = picc.detect(mode);
            logTrue("detect");
        } catch (PiccDevException e) {
            e.printStackTrace();
            logErr("detect", e.toString());
        }
        return piccInfo;
    }

    public byte[] isoCommand(byte cid, byte[] dataIn) {
        byte[] dataOut = null;
        try {
            //isoCommand
            dataOut = picc.isoCommand(cid, dataIn);
            logTrue("isoCommand");
        } catch (PiccDevException e) {
            e.printStackTrace();
            logErr("isoCommand", e.toString());
        }
        return dataOut;
    }

    public void remove(EPiccRemoveMode removeMode, byte waitingTimeMS) {
        try {
            //remove
            picc.remove(removeMode, waitingTimeMS);
            logTrue("remove");
        } catch (PiccDevException e) {
            e.printStackTrace();
            logErr("remove", e.toString());
        }
    }

    public void setLed(byte piccLedCtrlWord) {
        try {
            picc.setLed(piccLedCtrlWord);
            logTrue("setLed");
        } catch (PiccDevException e) {
            e.printStackTrace();
            logErr("setLed", e.getMessage());
        }
    }

    public void close() {
        try {
            //close
            picc.close();
            logTrue("close");
        } catch (PiccDevException e) {
            e.printStackTrace();
            logErr("close", e.toString());
        }
    }

    public void m1Auth(EM1KeyType keyType, byte blkNo, byte[] keyValue, byte[] serialNo) {
        try {
            picc.m1Auth(keyType, blkNo, keyValue, serialNo);
            logTrue("m1Auth");
        } catch (PiccDevException e) {
            e.printStackTrace();
            logErr("m1Auth", e.toString());
        }
    }

    public byte[] m1Read(byte blkNo) {
        byte[] data = null;
        try {
            //m1Read
            data = picc.m1Read(blkNo);
            logTrue("m1Read");
        } catch (PiccDevException e) {
            e.printStackTrace();
            logErr("m1Read", e.toString());
        }
        return data;
    }

    public void detectM(Handler handler) {
        PiccCardInfo cardInfo = detect(EDetectMode.ONLY_M);
        if (cardInfo != null) {
            Message m = Message.obtain();
            // Both branches post what 0. The handler tells a found card from none by obj, which is
            // either the BCD string of the serial or null.
            m.what = 0x00;

            m.obj = Convert.getInstance().bcdToStr(cardInfo.getSerialInfo());
            handler.sendMessage(m);
        } else {
            Message.obtain(handler, 0, null).sendToTarget();
        }
    }


    /**
     * Opens the reader, limits detection to M-type cards, polls every 500 ms until a card appears,
     * writes block 4, reads it back and posts progress strings to the handler. Returns 1 on
     * success and 0 on a PiccDevException or an interrupt. There is no timeout, so the call blocks while no card
     * is present.
     */
    public int detectUltralight(Handler handler) {
        byte[] uid = new byte[10];
        byte[] writeData = new byte[16];
        byte[] response;
        byte[] readData = new byte[16];
        String buf = "";
        try {
            //param
            picc.open();
            PiccPara param = picc.readParam();

            // The changed parameters are written back with setParam before detection, so the loop
            // below runs with them.
            param.setCard_type_check_w((byte) 0x01);
            param.setCard_type_check_val((byte) 0x01);
            picc.setParam(param);

            Arrays.fill(uid, (byte) 0);
            //detect
            while (true) {
                // The interrupt flag is checked on each pass. SystemClock.sleep does not throw on
                // interrupt and keeps the flag set, so an interrupt during the sleep ends the loop
                // on the next pass.
                if (Thread.currentThread().isInterrupted()) {
                    return 0;
                }
                // A null result means no card yet, so the loop waits 500 ms and tries again.
                PiccCardInfo cardInfo = picc.detect(EDetectMode.ONLY_M);
                if (cardInfo != null) {
                    break;
                }
                SystemClock.sleep(500);
            }

            Arrays.fill(writeData, (byte) 0);
            // Hex path of memcpy: "01020304" has 8 characters, not 4, so it is parsed as hex. This
            // makes writeData[0..3] = 01 02 03 04 and leaves the other 12 bytes zero.
            memcpy(writeData, 0, "01020304", 4);
            buf = "Write block......";
            Message.obtain(handler, 0, buf).sendToTarget();
            //m1Write
            picc.m1Write((byte) 0x04, writeData);

            buf = "Read block......";
            Message.obtain(handler, 0, buf).sendToTarget();
            Arrays.fill(readData, (byte) 0);
            //m1Read
            response = picc.m1Read((byte) 0x04);

            buf = Convert.getInstance().bcdToStr(response);
            Message.obtain(handler, 0, buf).sendToTarget();
            //remove
            picc.remove(EPiccRemoveMode.HALT, (byte) 0X00);
            picc.close();
            return 1;
        } catch (PiccDevException e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                picc.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // replace C memcpy(); src is HEX char unless len equals its length.
    public static void memcpy(byte[] dst, int dstIdx, String src, int len) {
        // len picks the mode. In hex mode each output byte uses two characters. Copying stops at
        // len bytes, at the end of dst, or when a full pair is no longer left in src.
        if (len != src.length()) {

            char[] hex = src.toLowerCase().toCharArray();
            int i = 0;

            while (i < len && i < (dst.length - dstIdx)) {
                if ((i * 2 + 1) >= hex.length) {
                    break;
                }
                // High nibble from the first character, low nibble from the second. For example,
                // "1f" gives 0x10 | 0x0F = 0x1F.
                byte high = (byte) ((toByte(hex[i * 2])) << 4);
                byte low = toByte(hex[i * 2 + 1]);
                dst[dstIdx + i] = (byte) (high | low);
                i++;
            }
        } else {
            // Raw mode: when len equals the string length, each character's encoded byte is copied
            // as is. For example, memcpy(d, 0, "AB", 2) copies the byte codes of 'A' and 'B'.
            byte[] hex = src.getBytes();
            int i = 0;

            while (i < len && i < (dst.length - dstIdx) && i < hex.length) {
                dst[dstIdx + i] = hex[i];
                i++;
            }
        }
    }

    //replace C memcmp(); compares at most len bytes
    public static int memcmp(byte[] src, int srcIdx, byte[] dst, int dstIdx, int len) {
        int i = 0;
        // Compares only as far as len and both arrays allow. Returns 0 when every compared byte
        // matches, including when len is 0.
        while (i < len && i < (src.length - srcIdx) && i < (dst.length - dstIdx)) {
            // Bytes are compared as signed Java bytes, so 0x80 (-128) counts as smaller than 0x01.
            if (src[srcIdx + i] < dst[dstIdx + i])
                return -1;
            else if (src[srcIdx + i] > dst[dstIdx + i])
                return 1;
            i++;
        }

        return 0;
    }

    private static byte toByte(char c) {
        // The digit's position in the lowercase string is its value, e.g. 'a' gives 10. memcpy
        // lowercases the input first, so uppercase hex also parses.
        return (byte) "0123456789abcdef".indexOf(c);
    }


}
