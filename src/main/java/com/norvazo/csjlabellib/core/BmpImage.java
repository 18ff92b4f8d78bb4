/*
 * Holds an 8-bit grayscale image, one byte per pixel, and turns it into a 1-bit BMP. applyFilter
 * works in place, reducing pixels to black or white by ordered dithering, error diffusion or a
 * fixed threshold matrix. toBmp then packs each pixel according to whether it is at or below 127,
 * and adds the header and a two-entry color table. When width, height and pixel count disagree,
 * applyFilter returns 1104 and toBmp returns an empty array.
 */
package com.norvazo.csjlabellib.core;

public final class BmpImage
{
    private int width;
    private int height;
    private byte[] pixels;

    public BmpImage()
    {
        this.pixels = (byte[])null;
        this.width = 0;
        this.height = 0;
    }

    /**
     * The data is copied only when width and height are positive and its length equals
     * width*height; otherwise the image stays empty with size 0, so later calls treat it as
     * invalid.
     */
    public BmpImage(byte[] data, int width, int height)
    {
        this.pixels = new byte[0];
        this.width = 0;
        this.height = 0;
        if ((data != null) && (data.length > 0) && (width > 0) && (height > 0) && (data.length == width * height))
        {
            this.pixels = new byte[data.length];
            System.arraycopy(data, 0, this.pixels, 0, data.length);
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Spreads each pixel's rounding error onto pixels not yet processed, row by row and left to
     * right. Type 0 uses the Floyd–Steinberg weights of 7, 3, 5 and 1 sixteenths; any other type
     * uses a 3-row by 5-column kernel in ninety-sixths whose weights sum to 96. Pixels are widened
     * to ints in buf, so accumulated error can push values outside 0..255 before clampPixel.
     */
    private static void errorDiffuse(byte[] data, int width, int height, int type)
    {
        double error = 0.0D;
        double errorDiff = 0.0D;
        double[][] filter = { { 0.0D, 0.0D, 7.0D / 16.0D }, { 3.0D / 16.0D, 5.0D / 16.0D, 1.0D / 16.0D } };
        if (type != 0)
        {
            filter = new double[][] { { 0.0D, 0.0D, 0.0D, 14.0D / 96.0D, 10.0D / 96.0D }, { 6.0D / 96.0D, 10.0D / 96.0D, 14.0D / 96.0D, 10.0D / 96.0D, 6.0D / 96.0D }, { 2.0D / 96.0D, 6.0D / 96.0D, 10.0D / 96.0D, 6.0D / 96.0D, 2.0D / 96.0D } };
        }
        int filterHeight = filter.length;
        int filterWidth = filter[0].length;
        int[][] buf = new int[height][width];
        int k = 0;
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                byte temp8 = data[k];
                buf[y][x] = ((temp8 & 0xFF));
                k++;
            }
        }
        k = 0;
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int color = buf[y][x];
                buf[y][x] = clampPixel(color);
                data[k] = (byte)buf[y][x];
                k++;
                // Example: a pixel of 100 is set to 0, giving an error of 100; with type 0, a
                // right neighbour of 50 becomes (int)(50+43.75)=93.
                error = color - buf[y][x];
                for (int i = 0; (i < filterHeight) && (y + i < height); i++)
                {
                    // j is the image column, f the matching filter column
                    int j = x - (filterWidth - 1) / 2;
                    for (int f = 0; (f < filterWidth) && (j < width); f++, j++)
                    {
                        if ((j >= 0) && (filter[i][f] != 0.0D))
                        {
                            errorDiff = error * filter[i][f];
                            buf[(y + i)][j] = ((int)(buf[(y + i)][j] + errorDiff));
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps values at or below 0 to 0 and values at or above 255 to 255. Values from 1 to 254
     * become 255 if bit 7 is set (128 and up) and 0 otherwise, so 127 gives 0 and 200 gives 255.
     */
    private static int clampPixel(int color)
    {
        if (color <= 0) {
            return 0;
        }
        if (255 <= color) {
            return 255;
        }
        color &= 0x80;
        if (color == 128) {
            return 255;
        }
        return color;
    }

    /**
     * Adds a position-dependent offset from one of four 4x4 matrices, chosen by type, then
     * thresholds the result with clampPixel. The offset is entry*16-128, ranging from -128 to 112.
     * Example: pixel 100 with entry 15 gives 212 and so 255; with entry 8 it gives 100 and so 0.
     */
    private static void orderedDither(byte[] data, int width, int height, int type)
    {
        int k = 0;
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                byte temp8 = data[k];
                byte[][][] matrix = { { { 0, 8, 2, 10}, { 12, 4, 14, 6}, { 3, 11, 1, 9}, { 15, 7, 13, 5} }, { { 11, 4, 6, 9 }, { 12, 0, 2, 14 }, { 7, 8, 10, 5 }, { 3, 15, 13, 1 } }, { { 6, 7, 8, 9 }, { 5, 0, 1, 10 }, { 4, 3, 2, 11 }, { 15, 14, 13, 12 } }, { { 10, 4, 6, 8 }, { 12, 0, 2, 14 }, { 7, 9, 11, 5 }, { 3, 15, 13, 1 } } };
                int tx = x % 4;
                int ty = y % 4;
                int threshold = (matrix[type][ty][tx] << 4) - 128;
                int error = clampPixel((temp8 & 0xFF) + threshold);
                data[k] = (byte)error;
                k++;
            }
        }
    }

    private boolean isValid()
    {
        int w = this.width;
        int h = this.height;
        byte[] data = this.pixels;
        return (data != null) && (data.length > 0) && (w > 0) && (h > 0) && (data.length == w * h);
    }

    /**
     * Type 0 leaves the pixels unchanged, types 1-3 use ordered matrices 0-2, types 4-5 use
     * diffusion kernels 0-1, and type 6 uses its own matrix. An unknown type returns 1101 and
     * success returns 0.
     */
    public final int applyFilter(int type)
    {
        int w = this.width;
        int h = this.height;
        byte[] data = this.pixels;
        if (!isValid()) {
            return 1104;
        }
        switch (type)
        {
            case 0:
                break;
            case 1:
                orderedDither(data, w, h, type - 1);
                break;
            case 2:
                orderedDither(data, w, h, type - 1);
                break;
            case 3:
                orderedDither(data, w, h, type - 1);
                break;
            case 4:
                errorDiffuse(data, w, h, type - 4);
                break;
            case 5:
                errorDiffuse(data, w, h, type - 4);
                break;
            case 6:
                int[][] matrix = { { 10, 4, 6, 8 }, { 12, 0, 2, 14 }, { 7, 9, 11, 5 }, { 3, 15, 13, 1 } };
                int k = 0;
                for (int y = 0; y < h; y++)
                {
                    for (int x = 0; x < w; x++)
                    {
                        int temp8 = data[k];
                        int color = temp8 & 0xFF;
                        // The threshold is entry*16+8, ranging from 8 to 248; a pixel at or above
                        // it becomes 0xFF, otherwise 0. For example, entry 0 turns any pixel of 8
                        // or more into 0xFF.
                        int threshold = (matrix[(y % 4)][(x % 4)] << 4) + 8;
                        if (threshold <= color) {
                            data[(k++)] = -1;
                        } else {
                            data[(k++)] = 0;
                        }
                    }
                }
                break;
            default:
                return 1101;
        }
        return 0;
    }

    public final byte[] toBmp()
    {
        byte[] buf = new byte[0];

        int j = 0;//Position in output buffer
        int w = this.width;
        int h = this.height;
        byte[] data = this.pixels;

        if (!isValid()) {
            return buf;
        }
        //Bitmapheader
        BitmapHeader bh = new BitmapHeader();
        byte[] quad = {127, -65, -33, -17, -9, -5, -3, -2};

        // Each row takes w bits rounded up to a multiple of 4 bytes; for example, w=10 gives
        // (41/32)*4=4 bytes per row, and h=3 gives a size of 12.
        int pad = ((w + 31) / 32) * 4;
        int size = pad * h;

        byte[] newData = new byte[size];

        int i0 = 0;
        for (int k = 0; k < h; k++)
        {
            int i1 = i0;
            i0 += w;
            // Rows are stored bottom-up, so source row k lands at output row h-1-k.
            int i2 = (h - 1 - k) * pad;
            for (int b8 = 0; b8 < w; b8 += 8)
            {
                // The byte starts at 255, and each of its up to 8 pixels that is 127 or below ANDs
                // in its quad entry; positions at or past w are skipped.
                int b32 = 255;
                for (int j8 = 0; j8 < 8; j8++) {
                    if ((b8 + j8 < w) &&
                            ((data[(i1 + b8 + j8)] & 0xFF) <= 127)) {
                        b32 &= quad[j8];
                    }
                }
                newData[(i2++)] = (byte)b32;
            }
        }

        // 62 is 14 file-header bytes plus 40 info-header bytes plus the 8-byte color table, which
        // is the offset where pixel rows begin.
        bh.reserved = 62L;
        bh.fileSize = bh.reserved + size;
        bh.width = w;
        bh.height = h;
        bh.bitCount = 1;
        bh.compression = size;
        bh.yPixelsPerMeter = 2L;
        bh.colorsUsed = 2L;

        LittleEndianWriter leow = new LittleEndianWriter();
        // The order of these calls fixes the layout: 54 header bytes, each field little-endian.
        leow.writeShort(bh.signature);
        leow.writeInt(bh.fileSize);
        leow.writeShort(0);
        leow.writeShort(0);
        leow.writeInt(bh.reserved);
        leow.writeInt(bh.headerSize);
        leow.writeInt(bh.width);
        leow.writeInt(bh.height);
        leow.writeShort(bh.planes);
        leow.writeShort(bh.bitCount);
        leow.writeInt(0L);
        leow.writeInt(bh.compression);
        leow.writeInt(bh.imageSize);
        leow.writeInt(bh.xPixelsPerMeter);
        leow.writeInt(bh.yPixelsPerMeter);
        leow.writeInt(bh.colorsUsed);
        byte[] leo = new byte[leow.size()];
        System.arraycopy(leow.toByteArray(), 0, leo, 0, leow.size());

        byte[] colorTable = new byte[8];
        int ctj = 0;
        // Two 4-byte entries: index 0 is 0,0,0,0 and index 1 is 255,255,255,0.
        for (int a = 0; a < 2; a++)
        {
            byte v = a == 1 ? -1 : (byte)(a << 7);
            colorTable[(ctj++)] = v;
            colorTable[(ctj++)] = v;
            colorTable[(ctj++)] = v;
            colorTable[(ctj++)] = 0;
        }

        int bmpStart = leo.length;

        buf = new byte[bmpStart + colorTable.length + newData.length];
        System.arraycopy(leo, 0, buf, j, bmpStart);
        j += bmpStart;
        System.arraycopy(colorTable, 0, buf, j, colorTable.length);
        j += colorTable.length;
        System.arraycopy(newData, 0, buf, j, newData.length);
        j += newData.length;
		
		//Converting to byte array
        byte[] newbuf = new byte[j];
        // j equals buf.length here, so the result is a copy of buf.
        if (newbuf.length > 0)
        {
            byte[] dbuf = new byte[newbuf.length];
            if (j > 0) {
                System.arraycopy(buf, 0, dbuf, 0, j);
            }
            return dbuf;
        }
        newbuf = new byte[0];
        return newbuf;
    }
}
