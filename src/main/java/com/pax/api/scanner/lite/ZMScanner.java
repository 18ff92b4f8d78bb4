/*
 * Decodes barcodes from camera frames through the DecodeEngine library behind the IScannerManager
 * interface. Construction with a resource path and then init are required: init loads the engine,
 * turns every codec off and turns on a default set. The decode methods pass a frame and its stored
 * size to the engine, strip a 7-character prefix from QR data and wrap the name and payload in a
 * result. The timed variant starts one shared background HandlerThread and posts a watchdog to it;
 * the watchdog and the decoding thread meet on decodeLock, and the watchdog kills the engine only
 * if its wait runs the full timeout.
 */
package com.pax.api.scanner.lite;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.imagealgorithmlab.barcode.DecodeEngine;
import com.imagealgorithmlab.barcode.SymbologyData;
import com.imagealgorithmlab.barcode.SymbologySettingItem;
import com.pax.api.scanner.ScanResult;
import com.pax.api.scanner.ScanResultRaw;

import java.io.UnsupportedEncodingException;

import pax.util.CharsetUtils;

class ZMScanner implements IScannerManager {
    private static String TAG = "ZMScanner";

    private int imgWidth = 1280;
    private int imgHeight = 720;
    /**
     * Entry i holds the engine name for codec id i+1, e.g. id 1 is "UPC", 12 is "QR CODE" and 22
     * is "CodaBar"; enableCodec and disableCodec index it with type - 1, so valid ids run from 1
     * to 24.
     */
    String[] codecNames = new String[] {
            "UPC", "C39", "C128", "I25", "C93", "GS1 DATABAR",
            "MSI", "CODEBLOCK F", "PDF417", "MICROPDF", "MAXICODE",
            "QR CODE", "DATA MATRIX", "AZTEC", "HAXIN", "MATRIX 25",
            "TRIOPTIC", "STRAIGHT 25", "TELEPEN", "C11", "NEC25",
            "CodaBar", "HK25", "Postal"
    };
    /**
     * Names switched on by initCodec after init has switched all 24 codecs off.
     */
    String[] defaultCodes = new String[] {"UPC", "C39", "C128", "I25","C93","GS1 DATABAR","PDF417", "MICROPDF","QR CODE","DATA MATRIX","CodaBar"};
    /**
     * Engine resource path given to the one-argument constructor; the no-argument constructor
     * leaves it null, so init then returns false.
     */
    private String mPath;
    /**
     * Created lazily by startTimeoutThread and quit by unInit, which also drops the handler bound
     * to its looper.
     */
    private HandlerThread mTimeOutBackgroudThread;
    private Handler mTimeOutBackgroundHandler;
    /**
     * List read back from the engine after the defaults are enabled; it is not consulted elsewhere
     * in this class.
     */
    private SymbologySettingItem[] items=null;

    public ZMScanner() {
    }

    public ZMScanner(String path) {
        mPath = path;
        Log.d("posapi", "Use ZMScanner");
    }

    void initCodec() {
        for (int i =0 ; i < defaultCodes.length ;i ++) {
            DecodeEngine.setCodeTypeOn(defaultCodes[i]);
        }
        items = DecodeEngine.GetCodeTypeList();
    }
    @Override
    public boolean init(Context mainActivity, int cameraWidth, int cameraHeight) {
        // Both a null and an empty path fail here, before the engine is touched.
        if (mPath == null || mPath.equals("")) {
            return false;
        }

        DecodeEngine.init(mainActivity, "11111111111111111111111111111111", mPath);
        imgWidth = cameraWidth;
        imgHeight = cameraHeight;

        // Ids 1 to 24 cover every entry of codecNames, so the engine starts with all codecs off
        // and only defaultCodes end up on.
        for(int i = 1; i <= 24; i ++) {
            disableCodec(i);
        }

        initCodec();

        return true;
    }


    @Override
    public void unInit() {
        if(mTimeOutBackgroudThread != null) {
            mTimeOutBackgroudThread.quit();
            mTimeOutBackgroudThread = null;
            mTimeOutBackgroundHandler = null;
        }
    }

    /**
     * Synchronized so that two callers arriving together create a single thread; watchdogs posted
     * to its one looper run one after another.
     */
    public synchronized void startTimeoutThread()
    {
        if( mTimeOutBackgroudThread == null)
        {
            mTimeOutBackgroudThread = new HandlerThread( "timeOutThread" ,  Process.THREAD_PRIORITY_BACKGROUND);
            mTimeOutBackgroudThread.start();
            mTimeOutBackgroundHandler = new Handler(mTimeOutBackgroudThread.getLooper());
        }
    }

    /**
     * Start decode barcode.
     *
     * @param dateBuf
     *            bar code buffer.
     * @return Decode result
     *
     */
    @Override
    public ScanResult startDecode(byte[] dateBuf) {
        String gData=null;
        String typeStr=null;
        SymbologyData data = DecodeEngine.startDecode(dateBuf, imgWidth,
                imgHeight);
        if (data == null) {

            return null;
        } else {

            // filterPrefix mutates data in place, so the length check and the bytes below already
            // exclude the QR prefix.
            filterPrefix(data);

            if (data.getData().length() > 0) {
                // Decoded first with the platform default charset and kept if the bytes are UTF-8.
                gData = new String(data.getBytes(), 0,
                        data.getBytes().length);
                try {
                    // Non-UTF-8 payloads are re-decoded as GBK; if that charset is unavailable the
                    // error is logged and the default-charset string stays.
                    if (!CharsetUtils.isUTF8(data.getBytes())) {
                        gData = new String(data.getBytes(), "GBK");
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG,e.getMessage());
                }
            } else {
                // An empty payload is still reported as a result, with the content "Failed" and
                // the engine's symbology name.
                gData = new String("Failed");
            }

            typeStr = data.getName();
        }

        ScanResult result = new ScanResult();
        result.setContent(gData);
        result.setFormat(typeStr);

        return result;
    }

    /**
     * Start decode barcode.
     *
     * @param dateBuf
     *            bar code buffer.
     * @return Decode result
     *
     */
    @Override
    public ScanResultRaw startDecodeRaw(byte[] dateBuf) {
        String typeStr=null;
        SymbologyData data = DecodeEngine.startDecode(dateBuf, imgWidth,
                imgHeight);

        if (data == null) {

            return null;
        } else {

            filterPrefix(data);

            typeStr = data.getName();
        }

        ScanResultRaw result = new ScanResultRaw();

        // Returns the bytes left after prefix filtering, with no charset conversion.
        result.setContent(data.getBytes());
        result.setFormat(typeStr);

        return result;
    }

    /**
     * Start decode barcode.
     *
     * @param dateBuf
     *            bar code buffer.
     * @return Decode result
     *
     */
    @Override
    public  ScanResultRaw startDecodeRawWithTimeout(byte[] dateBuf, long timeout) {
        String typeStr=null;
        startTimeoutThread();
        // The watchdog waits on decodeLock; if decode finishes first, the notify below wakes it before
        // the timeout and no kill happens.
        TimeOutRunnable watchdog = new TimeOutRunnable(decodeLock, timeout);
        // The watchdog runs on the background thread while this thread blocks in
        // DecodeEngine.startDecode below.
        mTimeOutBackgroundHandler.post(watchdog);

        long beginTime = System.currentTimeMillis();
        SymbologyData data = DecodeEngine.startDecode(dateBuf, imgWidth,
                imgHeight);
        long endTime = System.currentTimeMillis();
        // The done flag, set under the lock, keeps a watchdog that has not yet reached wait from
        // waiting, so a fast decode is not followed by a kill.
        synchronized(decodeLock) {
            watchdog.done = true;
            decodeLock.notify();
        }

        if (data == null) {

            return null;
        } else {

            filterPrefix(data);

            typeStr = data.getName();
        }

        ScanResultRaw result = new ScanResultRaw();

        result.setContent(data.getBytes());
        result.setFormat(typeStr);

        return result;
    }

    private final Object decodeLock = new Object();
    /**
     * Watchdog that waits up to timeOutForkill milliseconds on the shared lock and kills the
     * engine if the full wait elapsed; done is read and written only while holding the lock.
     */
    public class TimeOutRunnable implements Runnable {
        private Object lock;
        private long timeOutForkill;
        private boolean done;
        public TimeOutRunnable(Object lock, long time) {
            this.lock = lock;
            timeOutForkill = time;
        }

        @Override
        public void run() {
            long beginTime = System.currentTimeMillis();
            try {
                // sync with main thread to get scanning timeout time.
                synchronized(lock) {
                    if (!done) {
                        // With timeOutForkill = 500, a decode finishing after 120 ms notifies the
                        // lock, so wait returns after about 120 ms; a decode still running at 500
                        // ms lets wait return on its own timeout.
                        lock.wait(timeOutForkill);
                    }
                }
            } catch (InterruptedException e) {
            }
            long endTime = System.currentTimeMillis();

            // Following that example, 120 is under 500 so nothing happens, while an elapsed time
            // of 500 or more triggers the kill.
            if(endTime - beginTime >= timeOutForkill ) {
                Log.d("posapi", "Scan timeout and it takes "+ (endTime - beginTime) );
                // Kills the engine, then kills it again after 10 ms.
                DecodeEngine.kill();
                try {
                    Thread.sleep(10);
                    DecodeEngine.kill();
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Enable bar code type.
     *
     * @param type bar code type.
     *
     */
    @Override
    public void enableCodec(int type) {
        // For example, type 12 reads codecNames[11], which is "QR CODE"; a type of 0 or 25 throws
        // ArrayIndexOutOfBoundsException.
        DecodeEngine.setCodeTypeOn(codecNames[type - 1]);
    }

    /**
     * Disable bar code type.
     *
     * @param type bar code type.
     *
     */
    @Override
    public void disableCodec(int type) {
        DecodeEngine.setCodeTypeOff(codecNames[type - 1] );
    }

    /**
     * Changes both the string and the byte payload of the passed object, so every decode method
     * sees the trimmed data.
     */
    private void filterPrefix(SymbologyData data) {
        if(null==data){
            return;
        }
        // Strip a 7-character \000026 or \000029 prefix from QR code data
        if (data.getName() != null && "QR CODE".equals(data.getName()) ) {
            // The Java literal "\\000026" is one backslash followed by six digits, 7 characters,
            // so substring(7) removes exactly that prefix; the byte array is trimmed by 7 as well,
            // which matches when each prefix character is a single byte.
            if (data.getData().startsWith("\\000026") || data.getData().startsWith("\\000029")) {
                data.setmData(data.getData().substring(7));
                byte[] bdestination = new byte[data.getBytes().length - 7];
                System.arraycopy(data.getBytes(), 7, bdestination, 0, bdestination.length);
                data.setmBytes(bdestination);
            }
        }

    }
}
