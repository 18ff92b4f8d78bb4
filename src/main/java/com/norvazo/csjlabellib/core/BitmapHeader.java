/*
 * Mutable holder of BMP header values; BmpImage.toBmp overwrites several of these defaults and
 * then writes the fields in its own order.
 */
package com.norvazo.csjlabellib.core;

final class BitmapHeader
{
    public int signature = 19778;
    public long fileSize = 0;
    public long reserved = 0;
    public long headerSize = 40;
    public long width = 0;
    public long height = 0;
    public int planes = 1;
    public int bitCount = 1;
    public long compression = 0;
    public long imageSize = 8000;
    public long xPixelsPerMeter = 8000;
    public long yPixelsPerMeter = 16;
    public long colorsUsed = 16;
}
