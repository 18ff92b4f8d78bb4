package com.alnolix.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into the black-and-white image that the printer takes: one bit a pixel, 1 for
 * black, rows from the top, each row padded to whole bytes, the leftmost pixel in the high bit.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * @param threshold a pixel is black when its luminance (0 to 255) is below this value;
     *                  transparent pixels are white
     */
    public static byte[] bitmapToBWBytes(Bitmap bitmap, int threshold) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rows round up to whole bytes: a width of 10 gives 2 bytes a row, and the last 6 bits of
        // each row stay 0 (white).
        int rowBytes = (width + 7) / 8;
        byte[] result = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                // The weights add up to 1000, so the luminance stays in 0 to 255.
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) >= 128 && luminance < threshold) {
                    result[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return result;
    }
}
