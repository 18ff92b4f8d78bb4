/*
 * Wraps the ZBar ImageScanner so it can decode barcodes from raw grayscale camera frames behind
 * the IScannerManager interface. init creates the scanner and records the frame size, and it must
 * run before any decode or codec call, because those all use the scanner it builds. Each decode
 * call wraps the frame in a Y800 Image, scans it and copies the symbols found into a ScanResult or
 * ScanResultRaw. The format name comes from the static type-to-name table, and
 * enableCodec/disableCodec turn ZBar symbologies on or off by the interface's numeric codec ids.
 */
package com.pax.api.scanner.lite;

import android.content.Context;
import android.util.Log;

import com.pax.api.scanner.ScanResult;
import com.pax.api.scanner.ScanResultRaw;

import java.util.HashMap;
import java.util.Map;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

class ZBarScanner implements IScannerManager {

    /**
     * Filled once in the static initializer and only read afterwards, by getFormat, so every
     * instance shares the same table.
     */
    private static final Map<Integer, String> codeTypeMap = new HashMap<>();

    /**
     * Null until init runs; every decode and codec method dereferences it, so calling them before
     * init throws NullPointerException, and unInit destroys it.
     */
    private ImageScanner mImageScanner = null;
    /**
     * Replaced by init; decode builds every Image with these dimensions, so they must describe the
     * frames passed in.
     */
    private int mWidth = 1280;
    private int mHeight = 720;

    public ZBarScanner() {
        Log.d("posapi", "Use ZBarScanner");
    }

    static {
        initCodeTypeMap();
    }

    /**
     * Keys are ZBar's numeric symbol types as returned by Symbol.getType(), e.g. 13 maps to
     * "EAN-13" and 128 to "Code 128"; types not listed here have no name.
     */
    private static void initCodeTypeMap() {
        codeTypeMap.put(1, "Partical");
        codeTypeMap.put(8, "EAN-8");
        codeTypeMap.put(9, "UPC-E");
        codeTypeMap.put(10, "ISBN10");
        codeTypeMap.put(12, "UPC-A");
        codeTypeMap.put(13, "EAN-13");
        codeTypeMap.put(14, "ISBN13");
        codeTypeMap.put(25, "I25");
        codeTypeMap.put(34, "DATABAR");
        codeTypeMap.put(35, "DATABAR_EXP");
        codeTypeMap.put(38, "Codebar");
        codeTypeMap.put(39, "Code 39");
        codeTypeMap.put(57, "PDF417");
        codeTypeMap.put(64, "QR CODE");
        codeTypeMap.put(93, "Code 93");
        codeTypeMap.put(128, "Code 128");
    }

    @Override
    public boolean init(Context mainActivity, int cameraWidth, int cameraHeight) {
        // Each init builds a fresh scanner, so codec settings from an earlier
        // enableCodec/disableCodec do not carry over.
        mImageScanner = new ImageScanner();
        // Symbol id 0 applies the setting to all symbologies; a density of 3 makes ZBar scan every
        // third line in each direction.
        mImageScanner.setConfig(0, Config.X_DENSITY, 3);
        mImageScanner.setConfig(0, Config.Y_DENSITY, 3);
        mWidth = cameraWidth;
        mHeight = cameraHeight;
        return true;
    }

    @Override
    public void unInit() {
        mImageScanner.destroy();
    }

    /**
     * Start decode barcode.
     *
     * @param dateBuf bar code buffer.
     * @return Decode result.
     */
    @Override
    public ScanResult startDecode(byte[] dateBuf) {
        // decode returns null when the scanner finds no symbol, and that null is passed straight
        // back to the caller.
        SymbolSet symbolSet = decode(dateBuf);
        if (symbolSet != null) {
            ScanResult result = new ScanResult();
            // Each symbol overwrites the content and format set by the previous one, so when a
            // frame holds several codes the result keeps only the last one iterated.
            for (Symbol sym : symbolSet) {
                String strSym = sym.getData();
                int type = sym.getType();
                result.setContent(strSym);
                // A type missing from codeTypeMap yields a null format, not an empty string.
                result.setFormat(getFormat(type));
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * Start decode bar code.
     *
     * @param dateBuf bar code buffer.
     * @return Decode result.
     */
    @Override
    public ScanResultRaw startDecodeRaw(byte[] dateBuf) {
        SymbolSet symbolSet = decode(dateBuf);
        if (symbolSet != null) {
            ScanResultRaw result = new ScanResultRaw();
            for (Symbol sym : symbolSet) {
                // Takes the symbol's raw bytes rather than its String form, so the caller decides
                // how to decode the characters.
                byte[] strSym = sym.getDataBytes();
                int type = sym.getType();

                result.setContent(strSym);
                result.setFormat(getFormat(type));
            }

            return result;
        } else {
            return null;
        }
    }
    @Override
    public ScanResultRaw startDecodeRawWithTimeout(byte[] dateBuf, long timeout) {

        return null;
    }

    /**
     * Enable bar code type.
     *
     * @param type bar code type.
     */
    @Override
    public void enableCodec(int type) {
        // Codec ids follow the interface numbering: 1 turns on the whole UPC/EAN/ISBN family at
        // once, 6 both DataBar variants, 9 PDF417, 12 QR and 22 Codabar; any other id, e.g. 7,
        // reaches default and changes nothing.
        switch (type) {
            case 1:
                mImageScanner.setConfig(Symbol.UPCA, Config.ENABLE, 1);
                mImageScanner.setConfig(Symbol.UPCE, Config.ENABLE, 1);
                mImageScanner.setConfig(Symbol.EAN8, Config.ENABLE, 1);
                mImageScanner.setConfig(Symbol.EAN13, Config.ENABLE, 1);
                mImageScanner.setConfig(Symbol.ISBN10, Config.ENABLE, 1);
                mImageScanner.setConfig(Symbol.ISBN13, Config.ENABLE, 1);
                break;
            case 2:
                mImageScanner.setConfig(Symbol.CODE39, Config.ENABLE, 1);
                break;
            case 3:
                mImageScanner.setConfig(Symbol.CODE128, Config.ENABLE, 1);
                break;
            case 4:
                mImageScanner.setConfig(Symbol.I25, Config.ENABLE, 1);
                break;
            case 5:
                mImageScanner.setConfig(Symbol.CODE93, Config.ENABLE, 1);
                break;
            case 6:
                mImageScanner.setConfig(Symbol.DATABAR, Config.ENABLE, 1);
                mImageScanner.setConfig(Symbol.DATABAR_EXP, Config.ENABLE, 1);
                break;
            case 12:
                mImageScanner.setConfig(Symbol.QRCODE, Config.ENABLE, 1);
                break;
            case 9:
                mImageScanner.setConfig(Symbol.PDF417, Config.ENABLE, 1);
                break;
            case 22:
                mImageScanner.setConfig(Symbol.CODABAR, Config.ENABLE, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Disable bar code type.
     *
     * @param type bar code type.
     */
    @Override
    public void disableCodec(int type) {
        switch (type) {
            case 1:
                // Uses the same id-to-symbology mapping as enableCodec, passing Symbol.NONE as the
                // ENABLE value; unknown ids are ignored.
                mImageScanner.setConfig(Symbol.UPCA, Config.ENABLE, Symbol.NONE);
                mImageScanner.setConfig(Symbol.UPCE, Config.ENABLE, Symbol.NONE);
                mImageScanner.setConfig(Symbol.EAN8, Config.ENABLE, Symbol.NONE);
                mImageScanner.setConfig(Symbol.EAN13, Config.ENABLE, Symbol.NONE);
                mImageScanner.setConfig(Symbol.ISBN10, Config.ENABLE, Symbol.NONE);
                mImageScanner.setConfig(Symbol.ISBN13, Config.ENABLE, Symbol.NONE);
                break;
            case 2:
                mImageScanner.setConfig(Symbol.CODE39, Config.ENABLE, Symbol.NONE);
                break;
            case 3:
                mImageScanner.setConfig(Symbol.CODE128, Config.ENABLE, Symbol.NONE);
                break;
            case 4:
                mImageScanner.setConfig(Symbol.I25, Config.ENABLE, Symbol.NONE);
                break;
            case 5:
                mImageScanner.setConfig(Symbol.CODE93, Config.ENABLE, Symbol.NONE);
                break;
            case 6:
                mImageScanner.setConfig(Symbol.DATABAR, Config.ENABLE, Symbol.NONE);
                mImageScanner.setConfig(Symbol.DATABAR_EXP, Config.ENABLE, Symbol.NONE);
                break;
            case 12:
                mImageScanner.setConfig(Symbol.QRCODE, Config.ENABLE, Symbol.NONE);
                break;
            case 9:
                mImageScanner.setConfig(Symbol.PDF417, Config.ENABLE, Symbol.NONE);
                break;
            case 22:
                mImageScanner.setConfig(Symbol.CODABAR, Config.ENABLE, Symbol.NONE);
                break;
            default:
                break;
        }
    }

    /*
     * Scans a Y800 frame and returns the found symbols, or null if none.
     */
    private SymbolSet decode(byte[] dateBuf) {
        // Y800 is 8-bit grayscale with one byte per pixel, so a 1280x720 frame means the first
        // 921,600 bytes of the buffer are read as luminance.
        Image barImage = new Image(mWidth, mHeight, "Y800");
        barImage.setData(dateBuf);

        // scanImage returns the number of symbols found, so 0 means nothing was decoded and the
        // method reports null.
        if (mImageScanner.scanImage(barImage) != 0) {
            SymbolSet symSet = mImageScanner.getResults();
            return symSet;
        } else {
            return null;
        }
    }

    /**
     * codeTypeMap is set at class load, so the map lookup is the path always taken; an unmapped
     * type returns null from get.
     */
    private String getFormat(int type) {
        if (codeTypeMap != null) {
            return codeTypeMap.get(type);
        } else {
            return "";
        }
    }

}
