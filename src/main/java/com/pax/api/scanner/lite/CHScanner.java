/*
 * Adapts a native barcode decoder engine (Decoder) to the IScannerManager interface: init builds
 * and starts the engine, turns every API codec type off and then switches on a default set of
 * symbologies, and the decode methods run a single image through the engine and wrap the outcome.
 * Enabling or disabling goes through changeDecoderSymbology, which updates the engine and also
 * mirrors the change as a checked flag in a static list of symbology entries. Two static tables
 * are filled once at class load: one maps the engine's result code ids to format names, the other
 * lists symbology names with engine ids. Every method other than init dereferences mDecoder, so
 * init must run first.
 */
package com.pax.api.scanner.lite;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.pax.api.scanner.ScanResult;
import com.pax.api.scanner.ScanResultRaw;
import com.srt.decoder.DecodeResult;
import com.srt.decoder.Decoder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pax.util.CharsetUtils;

class CHScanner implements IScannerManager {
    private static String TAG = "CHScanner";
    /**
     * Keys are the codeId values that the engine writes into DecodeResult. Both decode methods
     * look up the format name here, so a code id that is not a key yields a null format rather
     * than an error.
     */
    public static final Map<Byte, String> codeTypeMap = new HashMap<Byte, String>();
    /**
     * Static, so the checked flags are shared by every CHScanner instance. When
     * changeDecoderSymbology gets an ID other than DEFUALT_ID it treats ID as an index into this
     * list, so the insertion order in initSymbolTypes fixes those indexes: index 0 holds the entry
     * with engine id 8, not id 0.
     */
    private static List<SymbolType> symbolTypesList = new ArrayList<SymbolType>();

    private  Decoder mDecoder = null;
    /**
     * These 640x480 defaults only matter until init overwrites both fields with the size it passes
     * to the engine.
     */
    private int imgWidth = 640;
    private int imgHeight = 480;

    public static final Map<String, Integer> symbolTypeMap = new HashMap<String, Integer>();

    static {
        // Runs once when the class loads, before any constructor, so both tables are filled before
        // init or a decode can read them.
        initCodeTypeMap();
        initSymbolTypes();
    }

    public CHScanner() {

        // -1 is the sentinel that tells changeDecoderSymbology to find the list entry by engine id
        // instead of by index.
        DEFUALT_ID = -1;
        Log.d("posapi", "Use CHScanner");
    }

    private static void initCodeTypeMap() {
        codeTypeMap.put((byte) 106, "Code 128");
        codeTypeMap.put((byte) 73, "GS1-128");
        codeTypeMap.put((byte) 100, "EAN-13");
        codeTypeMap.put((byte) 68, "EAN-8");
        codeTypeMap.put((byte) 109, "Matrix 2 of 5");
        codeTypeMap.put((byte) 108, "Code 49");
        codeTypeMap.put((byte) 60, "Code 32");
        codeTypeMap.put((byte) 98, "Code 39");
        codeTypeMap.put((byte) 66, "Britsh Post");
        codeTypeMap.put((byte) 67, "Canadian Post");
        codeTypeMap.put((byte) 81, "China Post");
        codeTypeMap.put((byte) 72, "Han Xin");
        codeTypeMap.put((byte) 97, "Codebar");
        codeTypeMap.put((byte) 86, "Codablock A");
        codeTypeMap.put((byte) 113, "Codablock F");
        codeTypeMap.put((byte) 104, "Code 11");
        codeTypeMap.put((byte) 105, "Code 93");
        codeTypeMap.put((byte) 119, "Data Matrix");
        codeTypeMap.put((byte) 65, "Australian Post");
        codeTypeMap.put((byte) 122, "Aztec Code");
        codeTypeMap.put((byte) 121, "GS1");
        codeTypeMap.put((byte) 44, "InfoMail");
        codeTypeMap.put((byte) 77, "Intelligent Mail Barcode");
        codeTypeMap.put((byte) 101, "Interleaved 2 of 5");
        codeTypeMap.put((byte) 74, "Japanese Post");
        codeTypeMap.put((byte) 75, "KIX(Netherlands) Post");
        codeTypeMap.put((byte) 63, "Korea Post");
        codeTypeMap.put((byte) 120, "MaxiCode");
        codeTypeMap.put((byte) 82, "MicroPDF417");
        codeTypeMap.put((byte) 103, "MSI");
        codeTypeMap.put((byte) 89, "NEC 2 of 5");
        codeTypeMap.put((byte) 79, "OCR");
        codeTypeMap.put((byte) 114, "PDF417");
        codeTypeMap.put((byte) 76, "Planet Code");
        codeTypeMap.put((byte) 78, "Postal-4i");
        codeTypeMap.put((byte) 80, "Postnet");
        codeTypeMap.put((byte) 115, "QR Code and Micro QR Code");
        codeTypeMap.put((byte) 102, "Straight 2 of 5");
        codeTypeMap.put((byte) 84, "TCIF Linked Code 39 (TLC39)");
        codeTypeMap.put((byte) 99, "UPC-A");
        codeTypeMap.put((byte) 69, "UPC-E");
    }

    private static void initSymbolTypes() {
        // Clearing first means a second call rebuilds the list instead of appending duplicate
        // entries.
        symbolTypesList.clear();

        symbolTypesList.add(new SymbolType("DataMatrix", 8));
        symbolTypesList.add(new SymbolType("AZTEC", 0));
        symbolTypesList.add(new SymbolType("CODABAR", 1));
        symbolTypesList.add(new SymbolType("CODE11", 2));
        symbolTypesList.add(new SymbolType("CODE128", 3));
        symbolTypesList.add(new SymbolType("CODE39", 4));
        symbolTypesList.add(new SymbolType("CODE49", 5));
        symbolTypesList.add(new SymbolType("CODE93", 6));
        symbolTypesList.add(new SymbolType("COMPOSITE", 7));
        symbolTypesList.add(new SymbolType("EAN8", 9));
        symbolTypesList.add(new SymbolType("EAN13", 10));
        symbolTypesList.add(new SymbolType("INT25", 11));
        symbolTypesList.add(new SymbolType("MAXICODE", 12));
        symbolTypesList.add(new SymbolType("MICROPDF", 13));
        symbolTypesList.add(new SymbolType("OCR", 14));
        symbolTypesList.add(new SymbolType("RSS", 18));
        symbolTypesList.add(new SymbolType("UPCA", 19));
        symbolTypesList.add(new SymbolType("UPCE0", 20));
        symbolTypesList.add(new SymbolType("UPCE1", 21));
        symbolTypesList.add(new SymbolType("IATA25", 26));
        symbolTypesList.add(new SymbolType("CODABLOCK", 27));
        symbolTypesList.add(new SymbolType("ISBT", 22));
        symbolTypesList.add(new SymbolType("PDF417", 15));
        symbolTypesList.add(new SymbolType("POSTNET", 16));
        symbolTypesList.add(new SymbolType("QR", 17));
        symbolTypesList.add(new SymbolType("BPO", 23));
        symbolTypesList.add(new SymbolType("CANPOST", 24));
        symbolTypesList.add(new SymbolType("AUSPOST", 25));
        symbolTypesList.add(new SymbolType("JAPOST", 28));
        symbolTypesList.add(new SymbolType("PLANET", 29));
        symbolTypesList.add(new SymbolType("DUTCHPOST", 30));
        symbolTypesList.add(new SymbolType("MSI", 31));
        symbolTypesList.add(new SymbolType("TLCODE39", 32));
        symbolTypesList.add(new SymbolType("TRIOPTIC", 33));
        symbolTypesList.add(new SymbolType("CODE32", 34));
        symbolTypesList.add(new SymbolType("STRT25", 35));
        symbolTypesList.add(new SymbolType("MATRIX25", 36));
        symbolTypesList.add(new SymbolType("PLESSEY", 37));
        symbolTypesList.add(new SymbolType("CHINAPOST", 38));
        symbolTypesList.add(new SymbolType("KOREAPOST", 39));
        symbolTypesList.add(new SymbolType("CODE16K", 41));
        symbolTypesList.add(new SymbolType("POSICODE", 42));
        symbolTypesList.add(new SymbolType("COUPONCODE", 43));
        symbolTypesList.add(new SymbolType("USPS4CB", 44));
        symbolTypesList.add(new SymbolType("IDTAG", 45));
        symbolTypesList.add(new SymbolType("LABEL", 46));
        symbolTypesList.add(new SymbolType("GS1_128", 47));
        symbolTypesList.add(new SymbolType("HANXIN", 48));
        symbolTypesList.add(new SymbolType("GRIDMATRIX", 49));
        symbolTypesList.add(new SymbolType("POSTALS", 50));
        symbolTypesList.add(new SymbolType("POSTALS1", 51));
        symbolTypesList.add(new SymbolType("BOLOGIES", 52));
    }

    /**
     * Switches one engine symbology on or off, then records the same state in symbolTypesList. ID
     * selects the list entry by index; DEFUALT_ID instead makes the method search for the first
     * entry whose id equals codeID. If no entry has that id (for example 40, which enableCodec
     * uses for type 19), only the engine changes.
     */
    public void changeDecoderSymbology(int ID, int codeID, boolean enable) {
        if (enable) {
            mDecoder.enableSymbology(codeID);
        } else {
            mDecoder.disableSymbology(codeID);
        }
        if (ID != DEFUALT_ID) {
            symbolTypesList.get(ID).setChecked(enable);
        } else {
            // Linear search with an early break. Ids are unique in the list, so at most one entry
            // is updated.
            for (int i = 0; i < symbolTypesList.size(); i++) {
                if (symbolTypesList.get(i).getId().intValue() == codeID) {
                    symbolTypesList.get(i).setChecked(enable);
                    break;
                }
            }
        }
    }

    /**
     * Builds the startup symbology set. init calls this right after disabling API codec types 1 to
     * 24, so these fifteen engine ids, and any ids that loop did not touch, are what is enabled
     * when init returns.
     */
    private void initCodec() {
        changeDecoderSymbology(DEFUALT_ID, 17, true);
        changeDecoderSymbology(DEFUALT_ID, 15, true);
        changeDecoderSymbology(DEFUALT_ID, 3, true);
        changeDecoderSymbology(DEFUALT_ID, 8, true);
        changeDecoderSymbology(DEFUALT_ID, 9, true);
        changeDecoderSymbology(DEFUALT_ID, 10, true);
        changeDecoderSymbology(DEFUALT_ID, 4, true);
        changeDecoderSymbology(DEFUALT_ID, 6, true);
        changeDecoderSymbology(DEFUALT_ID, 19, true);
        changeDecoderSymbology(DEFUALT_ID, 20, true);
        changeDecoderSymbology(DEFUALT_ID, 21, true);
        changeDecoderSymbology(DEFUALT_ID, 11, true);
        changeDecoderSymbology(DEFUALT_ID, 1, true);
        changeDecoderSymbology(DEFUALT_ID, 47, true);
        changeDecoderSymbology(DEFUALT_ID, 13, true);
    }

    @Override
    public boolean init(Context context, int decodeImgWidth, int decodeImgHeight) {
        // A fresh engine object is made on each init, and later calls use whichever one was made
        // last.
        mDecoder = new Decoder();
        imgWidth = decodeImgWidth;
        imgHeight = decodeImgHeight;
        int ret = -1;
        int i = 0;
        // Tries the engine at most 3 times, waiting 100 ms before each try, so this can block for
        // about 300 ms. The loop stops early on a return of 1. The method returns true only when
        // the final result is 1.
        do {
            // The sleep comes before each attempt, including the first, so even a first-try
            // success costs 100 ms.
            SystemClock.sleep(100);
            ret = mDecoder.InitDecoderEngine(decodeImgWidth, decodeImgHeight);
            i += 1;
        } while (ret != 1 && i < 3 );
        // These limits and the codec setup run whether or not the engine started. Only the return
        // value reports the failure.
        mDecoder.setDecodeSearchLimit(500);
        mDecoder.setDecodeAttemptLimit(1000);
        // Types 21 and 23 have no case in disableCodec and fall through to its default, so they
        // change nothing here.
        for (int codecType = 1; codecType <= 24; codecType++) {
            disableCodec(codecType);
        }
        initCodec();
        return ret == 1;
    }

    @Override
    public void unInit() {
        // Only disconnects the engine. mDecoder keeps its reference, and init is needed to build a
        // new engine.
        mDecoder.disconnectFromDecoder();
    }

    @Override
    public ScanResult startDecode(byte[] image) {
        DecodeResult decodeResult = new DecodeResult();
        // Decodes using imgWidth and imgHeight, which init sets to the width and height it was
        // given for InitDecoderEngine.
        mDecoder.RunDecodeImage(image, decodeResult, imgWidth, imgHeight);
        // A positive length means the engine found a barcode. Otherwise the caller gets null, not
        // an empty result.
        if (decodeResult.length > 0) {

            // First decodes the bytes with the platform default charset. That string is kept when
            // the data passes the UTF-8 check below.
            String strbarcode = new String(decodeResult.byteBarcodeData, 0, decodeResult.byteBarcodeData.length);
            try {
                // Data that CharsetUtils does not accept as UTF-8 is decoded again as GBK. If that
                // charset is unsupported, the exception is logged and the default-charset string
                // is returned.
                if (!CharsetUtils.isUTF8(decodeResult.byteBarcodeData)) {
                    strbarcode = new String(decodeResult.byteBarcodeData, "GBK");
                }
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getMessage());
            }

            // Null when the engine reports a code id that is not in codeTypeMap. The content is
            // still returned.
            String result = codeTypeMap.get(decodeResult.codeId);

            ScanResult scanResult = new ScanResult();
            scanResult.setContent(strbarcode);
            scanResult.setFormat(result);

            return scanResult;

        } else
            return null;
    }

    @Override
    public ScanResultRaw startDecodeRaw(byte[] image) {
        DecodeResult decodeResult = new DecodeResult();
        mDecoder.RunDecodeImage(image, decodeResult, imgWidth, imgHeight);
        if (decodeResult.length > 0) {
            String result = codeTypeMap.get(decodeResult.codeId);

            ScanResultRaw scanResultRaw = new ScanResultRaw();
            // Hands back the engine's bytes with no charset conversion, for callers who decode
            // text themselves.
            scanResultRaw.setContent(decodeResult.byteBarcodeData);
            scanResultRaw.setFormat(result);

            return scanResultRaw;

        } else
            return null;
    }

    @Override
    public ScanResultRaw startDecodeRawWithTimeout(byte[] image, long timeout) {
        // This backend has no timed decode and always returns null. ScannerManagerLite forwards
        // timed calls only to ZMScanner.
        return null;
    }

    // Maps an API codec type to the decoder's symbology ids.
    @Override
    public void enableCodec(int codecType) {
        // Maps one API codec type to one or more engine symbology ids. For example, type 1 toggles
        // ids 19, 20, 21, 9 and 10, and type 3 toggles 3, 22 and 46. Types 21 and 23, and any
        // value outside the cases, reach default and change nothing.
        switch (codecType) {
            case 1:
                changeDecoderSymbology(DEFUALT_ID, 19, true);
                changeDecoderSymbology(DEFUALT_ID, 20, true);
                changeDecoderSymbology(DEFUALT_ID, 21, true);
                changeDecoderSymbology(DEFUALT_ID, 9, true);
                changeDecoderSymbology(DEFUALT_ID, 10, true);
                break;
            case 2:
                changeDecoderSymbology(DEFUALT_ID, 4, true);
                break;
            case 3:
                changeDecoderSymbology(DEFUALT_ID, 3, true);
                changeDecoderSymbology(DEFUALT_ID, 22, true);
                changeDecoderSymbology(DEFUALT_ID, 46, true);
                break;
            case 4:
                changeDecoderSymbology(DEFUALT_ID, 11, true);
                break;
            case 5:
                changeDecoderSymbology(DEFUALT_ID, 6, true);
                break;
            case 6:
                changeDecoderSymbology(DEFUALT_ID, 47, true);
                changeDecoderSymbology(DEFUALT_ID, 7, true);
                break;
            case 7:
                changeDecoderSymbology(DEFUALT_ID, 31, true);
                break;
            case 8:
                changeDecoderSymbology(DEFUALT_ID, 27, true);
                break;
            case 9:
                changeDecoderSymbology(DEFUALT_ID, 15, true);
                break;
            case 10:
                changeDecoderSymbology(DEFUALT_ID, 13, true);
                break;
            case 11:
                changeDecoderSymbology(DEFUALT_ID, 12, true);
                break;
            case 12:
                changeDecoderSymbology(DEFUALT_ID, 17, true);
                break;
            case 13:
                changeDecoderSymbology(DEFUALT_ID, 8, true);
                break;
            case 14:
                changeDecoderSymbology(DEFUALT_ID, 0, true);
                break;
            case 15:
                changeDecoderSymbology(DEFUALT_ID, 48, true);
                break;
            case 16:
                changeDecoderSymbology(DEFUALT_ID, 36, true);
                break;
            case 17:
                changeDecoderSymbology(DEFUALT_ID, 33, true);
                break;
            case 18:
                changeDecoderSymbology(DEFUALT_ID, 35, true);
                break;
            case 19:
                changeDecoderSymbology(DEFUALT_ID, 40, true);
                break;
            case 20:
                changeDecoderSymbology(DEFUALT_ID, 2, true);
                break;
            case 22:
                changeDecoderSymbology(DEFUALT_ID, 1, true);
                break;
            case 24:
                changeDecoderSymbology(DEFUALT_ID, 50, true);
                changeDecoderSymbology(DEFUALT_ID, 51, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void disableCodec(int codecType) {
        // Uses exactly the same type-to-id mapping as enableCodec, with false. Keep the two
        // switches in step, because init resets codec state by calling this method for types 1 to
        // 24.
        switch (codecType) {
            case 1:
                changeDecoderSymbology(DEFUALT_ID, 19, false);
                changeDecoderSymbology(DEFUALT_ID, 20, false);
                changeDecoderSymbology(DEFUALT_ID, 21, false);
                changeDecoderSymbology(DEFUALT_ID, 9, false);
                changeDecoderSymbology(DEFUALT_ID, 10, false);
                break;
            case 2:
                changeDecoderSymbology(DEFUALT_ID, 4, false);
                break;
            case 3:
                changeDecoderSymbology(DEFUALT_ID, 3, false);
                changeDecoderSymbology(DEFUALT_ID, 22, false);
                changeDecoderSymbology(DEFUALT_ID, 46, false);
                break;
            case 4:
                changeDecoderSymbology(DEFUALT_ID, 11, false);
                break;
            case 5:
                changeDecoderSymbology(DEFUALT_ID, 6, false);
                break;
            case 6:
                changeDecoderSymbology(DEFUALT_ID, 47, false);
                changeDecoderSymbology(DEFUALT_ID, 7, false);
                break;
            case 7:
                changeDecoderSymbology(DEFUALT_ID, 31, false);
                break;
            case 8:
                changeDecoderSymbology(DEFUALT_ID, 27, false);
                break;
            case 9:
                changeDecoderSymbology(DEFUALT_ID, 15, false);
                break;
            case 10:
                changeDecoderSymbology(DEFUALT_ID, 13, false);
                break;
            case 11:
                changeDecoderSymbology(DEFUALT_ID, 12, false);
                break;
            case 12:
                changeDecoderSymbology(DEFUALT_ID, 17, false);
                break;
            case 13:
                changeDecoderSymbology(DEFUALT_ID, 8, false);
                break;
            case 14:
                changeDecoderSymbology(DEFUALT_ID, 0, false);
                break;
            case 15:
                changeDecoderSymbology(DEFUALT_ID, 48, false);
                break;
            case 16:
                changeDecoderSymbology(DEFUALT_ID, 36, false);
                break;
            case 17:
                changeDecoderSymbology(DEFUALT_ID, 33, false);
                break;
            case 18:
                changeDecoderSymbology(DEFUALT_ID, 35, false);
                break;
            case 19:
                changeDecoderSymbology(DEFUALT_ID, 40, false);
                break;
            case 20:
                changeDecoderSymbology(DEFUALT_ID, 2, false);
                break;
            case 22:
                changeDecoderSymbology(DEFUALT_ID, 1, false);
                break;
            case 24:
                changeDecoderSymbology(DEFUALT_ID, 50, false);
                changeDecoderSymbology(DEFUALT_ID, 51, false);
                break;
            default:
                break;
        }
    }

    /**
     * Final but assigned in the constructor. It holds -1, the value callers pass to
     * changeDecoderSymbology to request lookup by engine id.
     */
    private final int DEFUALT_ID;

}
