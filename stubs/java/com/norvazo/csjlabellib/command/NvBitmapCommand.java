// Stand-in for the Citizen label printer SDK (csjlabellib, not served by any registry): keeps the drawing commands of a label design, one text line each
// ("name(arguments)"), and the images stored with create; the printer's own encoding of them is not known here.
package com.norvazo.csjlabellib.command;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class NvBitmapCommand {
    public static final int OK = 0;
    public static final int INVALID_PARAM = 1101;

    private final ByteArrayOutputStream commands = new ByteArrayOutputStream();
    private final ByteArrayOutputStream images = new ByteArrayOutputStream();

    private int add(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) line.append(',');
            Object a = args[i];
            line.append(a instanceof int[] ? Arrays.toString((int[]) a) : a instanceof Object[] ? Arrays.toString((Object[]) a) : String.valueOf(a));
        }
        byte[] bytes = line.append(")\r\n").toString().getBytes(StandardCharsets.UTF_8);
        commands.write(bytes, 0, bytes.length);
        return OK;
    }

    private int text(String name, String data, Object... args) {
        if (data == null) return INVALID_PARAM;
        Object[] all = new Object[args.length + 1];
        all[0] = data;
        System.arraycopy(args, 0, all, 1, args.length);
        return add(name, all);
    }

    public int drawAztec(String data, int x, int y, int sizew, int rotation, int sizeh, int qtyRatio) {
        return text("aztec", data, x, y, sizew, rotation, sizeh, qtyRatio);
    }

    public int drawBarCode(String data, int x, int y, int barType, int narrow, int wide, int height, int hriPosition, int hriFont) {
        return text("barcode", data, x, y, barType, narrow, wide, height, hriPosition, hriFont);
    }

    public int drawBitmap(String filePath, int x, int y, int pitch, int threshold, int gamma, int dpi, int backGroundPurpose) {
        return text("bitmap", filePath, x, y, pitch, threshold, gamma, dpi, backGroundPurpose);
    }

    public int drawCircle(int diameter, int x, int y, int mode) {
        return add("circle", diameter, x, y, mode);
    }

    public int drawDataMatrix(String data, int x, int y, int sizew, int notused1, int sizeh, int notused2) {
        return text("datamatrix", data, x, y, sizew, sizeh);
    }

    public int drawGS1DataBar(String[] data, int x, int y, int databar, int width, int height) {
        return data == null ? INVALID_PARAM : add("gs1databar", data, x, y, databar, width, height);
    }

    public int drawLine(int startx, int starty, int endx, int endy, int thickness) {
        return add("line", startx, starty, endx, endy, thickness);
    }

    public int drawMaxiCode(String[] data, int mode, int x, int y) {
        return data == null ? INVALID_PARAM : add("maxicode", data, mode, x, y);
    }

    public int drawNVBitmap(String keyCode, int keyCodeType, int x, int y, int mag) {
        return text("nvbitmap", keyCode, keyCodeType, x, y, mag);
    }

    public int drawPDF417(String data, int x, int y, int sizew, int sizeh, int col, int row) {
        return text("pdf417", data, x, y, sizew, sizeh, col, row);
    }

    public int drawPolygon(int mode, int[] arrX, int[] arrY) {
        if (arrX == null || arrY == null || arrX.length != arrY.length) return INVALID_PARAM;
        return add("polygon", mode, arrX, arrY);
    }

    public int drawQRCode(String data, int level, int sizew, int maskNo, int model, int sizeh, int qtyRatio) {
        return text("qrcode", data, level, sizew, maskNo, model, sizeh, qtyRatio);
    }

    public int drawRect(int startx, int starty, int width, int height, int thickw, int thickh) {
        return add("rect", startx, starty, width, height, thickw, thickh);
    }

    public int fillRect(int startx, int starty, int width, int height, int mode) {
        return add("fillrect", startx, starty, width, height, mode);
    }

    public int drawTextDLFont(String data, int dlFont, String buffer, int x, int y, int mag, int miniFont, int size, int cpiType) {
        return text("dlfont", data, dlFont, buffer, x, y, mag, miniFont, size, cpiType);
    }

    public int drawTextLocalFont(String data, Typeface font, int fontHeight, int lineHeight, int fontSize, int mag, int miniFont, int size, int cpiType, int dpi, int backGroundPurpose) {
        return text("localfont", data, fontHeight, lineHeight, fontSize, mag, miniFont, size, cpiType, dpi, backGroundPurpose);
    }

    public int drawTextPtrFont(String data, int pitch, int x, int y, int mag, int miniFont, int size, int cpiType, int fontType) {
        return text("text", data, pitch, x, y, mag, miniFont, size, cpiType, fontType);
    }

    public int embedRawDesignCommand(byte[] rawData) {
        if (rawData == null) return INVALID_PARAM;
        commands.write(rawData, 0, rawData.length);
        return OK;
    }

    /** Keeps the image file at path, under key, as rows of 1-bit pixels (dark under binaryLevel). */
    public int create(String path, String key, int width, int height, int binaryLevel) {
        Bitmap bitmap = path == null || key == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null || width <= 0 || height <= 0) return INVALID_PARAM;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        byte[] name = (key + "\r\n").getBytes(StandardCharsets.UTF_8);
        images.write(name, 0, name.length);
        for (int y = 0; y < height; y++) {
            for (int xb = 0; xb < (width + 7) / 8; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8 && xb * 8 + bit < width; bit++) {
                    int c = scaled.getPixel(xb * 8 + bit, y);
                    if (((c >> 16 & 0xFF) + (c >> 8 & 0xFF) + (c & 0xFF)) / 3 < binaryLevel) b |= 0x80 >> bit;
                }
                images.write(b);
            }
        }
        return OK;
    }

    public byte[] toByteArray() {
        return images.toByteArray();
    }

    public byte[] getNvImages() {
        return images.toByteArray();
    }

    public byte[] getNvFonts() {
        return commands.toByteArray();
    }
}
