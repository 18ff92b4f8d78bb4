// Stand-in for the Wintec printer SDK (not served by any registry): writes ESC/POS commands to the printer
// link that connect opened.
package com.briletro.print.escpos;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.briletro.print.io.InterfaceAPI;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class PrinterAPI {
    private static PrinterAPI instance;
    private InterfaceAPI io;

    public static synchronized PrinterAPI getInstance() {
        if (instance == null) instance = new PrinterAPI();
        return instance;
    }

    /** 0 once the link is open, -1 when it can't be opened. */
    public int connect(InterfaceAPI io) {
        if (io.openDevice() != 0) return -1;
        this.io = io;
        return 0;
    }

    public void disconnect() {
        if (io != null) io.closeDevice();
        io = null;
    }

    public int writeIO(byte[] data, int offset, int count, int timeout) {
        return io == null ? -1 : io.writeBuffer(data, offset, count, timeout);
    }

    public int setLineSpace(int dots) {
        return write(0x1B, 0x33, dots);
    }

    /** 0 left, 1 centre, 2 right. */
    public int setAlignMode(int mode) {
        return write(0x1B, 0x61, mode);
    }

    public int printFeed() {
        return write(0x0A);
    }

    public int printRasterBitmap(Bitmap bitmap) throws UnsupportedEncodingException {
        int width = bitmap.getWidth(), height = bitmap.getHeight(), rowBytes = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1D);
        out.write(0x76);
        out.write(0x30);
        out.write(0);
        out.write(rowBytes & 0xFF);
        out.write(rowBytes >> 8);
        out.write(height & 0xFF);
        out.write(height >> 8);
        for (int y = 0; y < height; y++) {
            for (int xb = 0; xb < rowBytes; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8 && xb * 8 + bit < width; bit++) {
                    int c = bitmap.getPixel(xb * 8 + bit, y);
                    if (Color.alpha(c) > 127 && (Color.red(c) + Color.green(c) + Color.blue(c)) / 3 < 128) b |= 0x80 >> bit;
                }
                out.write(b);
            }
        }
        byte[] bytes = out.toByteArray();
        return writeIO(bytes, 0, bytes.length, 10000);
    }

    private int write(int... command) {
        byte[] bytes = new byte[command.length];
        for (int i = 0; i < command.length; i++) bytes[i] = (byte) command[i];
        return writeIO(bytes, 0, bytes.length, 1000);
    }
}
