/*
 * Renders text as a barcode Bitmap with ZXing. generate sizes the matrix from smallSize and height
 * and lets BarcodeEncoder paint it, returning null on a WriterException. encodeAsBitmap adds a
 * character-set hint chosen by guessAppropriateEncoding and paints the matrix pixel by pixel.
 */
package com.evvador.utility;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.EnumMap;
import java.util.Map;

/**
 * Génère les codes barres
 *
 */
public class BarCodeGenerator {

    public static final String TAG = "BarCodeGenerator";

    private final static int WHITE = 0xFFFFFFFF;
    private final static int BLACK = 0xFF000000;

    public static Bitmap generate(String value, BarcodeFormat format, int smallSize, int height) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix bitMatrix;
        Bitmap bitmap  = null;

        try {
            // The requested width is ten times smallSize; for example, smallSize 30 gives 300
            // pixels.
            bitMatrix = multiFormatWriter.encode(value, format, smallSize*10, height);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(bitMatrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * @param contentsToEncode The {@link String} representation of the data to be encoded.
     * @param format The {@link BarcodeFormat} to use for encoding.
     * @param imageWidth Desired width.
     * @param imageHeight Desired height.
     * @return A new {@link Bitmap} with the desired width, height, and {@link BarcodeFormat}.
     */
    private static Bitmap encodeAsBitmap(String contentsToEncode,
                                         BarcodeFormat format,
                                         int imageWidth,
                                         int imageHeight) throws WriterException {
        // Null contents, and below, a format that MultiFormatWriter rejects, both yield null
        // rather than an exception.
        if (contentsToEncode == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contentsToEncode);
        // A hint is passed only for text with a character above 0xFF; otherwise hints stays null
        // and the writer applies its own default.
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contentsToEncode, format, imageWidth, imageHeight, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // The layout is row-major, so pixel (x, y) lands at y * width + x. In a matrix 4 wide,
            // (1, 2) goes to index 9, matching the stride that setPixels receives.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        // RGB_565 has no alpha, which fits because only opaque black and white are written.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            // A char above 0xFF cannot fit in one byte, so a single such char switches the whole
            // string to UTF-8.
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
