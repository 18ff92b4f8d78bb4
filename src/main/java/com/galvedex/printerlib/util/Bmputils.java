/*
 * Converts an Android Bitmap into a 1-bit-per-pixel monochrome BMP file at a fixed static path,
 * and can read that file back as a Bitmap. changeBmpBitCountToFile drives the work.
 * alterSizeBitmap first narrows the width to a multiple of 8, then the pixels are read as ARGB
 * ints. The file is written as a 14-byte file header, a 40-byte info header, an 8-byte two-entry
 * palette, then the packed rows from rgbToGrayData. changeBmpBitCount and writeToFileTest both go
 * through that method, so every call overwrites the same file, which changeBmpBitCount then
 * decodes.
 */
package com.galvedex.printerlib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class Bmputils {
    private Context mContext;

    public Bmputils(Context context) {
        this.mContext = context;
    }

    /**
     * 功 能: 测试把资源图片转换成 1bit 位图文件
     */
    public void writeToFileTest(Context context, int imageID) {
        // Takes the first external files directory for DCIM that the context reports.
        File directory = ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_DCIM)[0];
        String directoryPath = directory.getAbsolutePath();
        Log.d(TAG, "directory:" + directoryPath);
        String filPath = directoryPath.concat("/test.png");//文件路径
        filPath = directoryPath.concat("/test3.bmp");//文件路径
        Bitmap Test_logtest_bmp = null;
        try {
            InputStream file_str = context.getResources().openRawResource(imageID);
            Test_logtest_bmp = BitmapFactory.decodeStream(file_str);
            Log.e(TAG, "mBitmapSrc.isMutable():" + Test_logtest_bmp.isMutable());
            file_str.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "" + e.toString());
        } catch (IOException e) {
            Log.d(TAG, "" + e.toString());
        }
        // If decoding failed the bitmap is still null here, and changeBmpBitCountToFile logs that
        // and returns without writing anything.
        changeBmpBitCountToFile(Test_logtest_bmp); //   1bit
    }

    /**
     * Shared output path for every conversion: changeBmpBitCountToFile replaces this file and
     * changeBmpBitCount reads it back, so conversions must not overlap or they overwrite each
     * other's output.
     */
    static String filename = "sdcard/print_img.bmp";

    /**
     * Round-trips through the file: it writes the monochrome, width-trimmed version of the input,
     * then decodes filename back, returning null when that decode yields nothing.
     */
    public static Bitmap changeBmpBitCount(Bitmap newBitmap) {
        changeBmpBitCountToFile(newBitmap);  //将 原图片 变成 二进制 图片
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap_out = BitmapFactory.decodeStream(fin);
        if (bitmap_out == null) {
            return null;
        }
        return bitmap_out;
    }

    /**
     * Decodes an encoded image byte array at full resolution, since inSampleSize 1 means no
     * downsampling. The bitmap is taken straight out of the SoftReference, so the caller gets a
     * strong reference, or null if decoding failed.
     */
    public static Bitmap byteToBitmap(byte[] imgByte) {
        InputStream input = null;
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        input = new ByteArrayInputStream(imgByte);
        SoftReference softRef = new SoftReference(BitmapFactory.decodeStream(
                input, null, options));
        bitmap = (Bitmap) softRef.get();
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private final static String TAG = "changebit";

    // change bitmap to bmpfile
    public static void changeBmpBitCountToFile(Bitmap mBitmapSrc) {
        //先读取原图片信息
        if (mBitmapSrc == null) {
            Log.e(TAG, "mBitmapSrc is null");
            return;
        }
        // Returns null when the width is already a multiple of 8, and the original bitmap is then
        // used as is.
        Bitmap mBitmapSrcNew = alterSizeBitmap(mBitmapSrc);  //变长 不够 8 的倍数
        if (mBitmapSrcNew != null) {
            Log.e(TAG, "mBitmapSrcNew.isMutable():" + mBitmapSrcNew.isMutable());
        } else {
            Log.e(TAG, "mBitmapSrcNew is null");
            mBitmapSrcNew = mBitmapSrc;
        }
        int bitmapWidth = mBitmapSrcNew.getWidth();
        int bitmapHeigth = mBitmapSrcNew.getHeight();
        int bitmapDataSize = bitmapWidth*bitmapHeigth;
        // Packed pixel data size: width/8 bytes per row, rounded up to a multiple of 4. For
        // example, width 200 gives 25 bytes, padded to 28, times the height.
        int bufferSize = ((bitmapWidth/8 + 3) & ~3) * bitmapHeigth;
        Log.e(TAG, "width*height:" + bitmapWidth +"*"+ bitmapHeigth);
        Log.e(TAG, "bufferSize:"+bufferSize);
        Log.e(TAG, "filename:"+filename);

        int buffer[] = new int[bitmapDataSize];
        mBitmapSrcNew.getPixels(buffer, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeigth);


        try {
            boolean isExists = false;
            File filitest = new File(filename);
            // Any earlier output is deleted and recreated; isExists only records whether
            // createNewFile succeeded.
            if (!filitest.exists()) {
                isExists = filitest.createNewFile();
            } else {
                filitest.delete();  //删除之前的图片
                isExists = filitest.createNewFile();
            }
            Log.d(TAG, "create file:"+isExists);

            FileOutputStream fos = new FileOutputStream(filename);
            // 0x3e is 62, the 14-byte file header plus the 40-byte info header plus the 8-byte
            // palette, so pixel data starts right after the palette and the file size is 62 plus
            // bufferSize.
            fos.write(getBitmapHeader(0x3e, 0x3e + bufferSize));
            fos.write(getBitmapInfoHeader(bitmapWidth, bitmapHeigth));

            // Two-entry palette in blue, green, red, reserved order: index 0 is white and index 1
            // is black, which matches RGB2Gray returning 1 for dark pixels.
            byte[] tmpdata = { (byte) 0xff, (byte) 0xff, (byte) 0xff, // 255, 255,
                    // 255,
                    (byte) 0x00, // Reserved; must be zero
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, // 0, 0, 0,
                    (byte) 0x00 // Reserved; must be zero
            };
            fos.write(tmpdata);

            byte[] rgb2GrayData = rgbToGrayData(bitmapWidth, bitmapHeigth, buffer);

            fos.write(rgb2GrayData);

            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "" + e.toString());
        } catch (IOException e) {
            Log.d(TAG, "" + e.toString());
        }
    }

    /**
     * Rounds value up to a multiple of mode, which must be a power of two: ROUND_UP(13, 8) is 16.
     */
    private int ROUND_UP(int value, int mode) {
        return (value + (mode - 1)) & ~(mode - 1);
    }

    /**
     * Clears the low bits so value drops to a multiple of a power-of-two mode: ROUND_DOWN(100, 8)
     * is 96.
     */
    private static int ROUND_DOWN(int value, int mode) {
        return value & ~(mode - 1);
    }

    /**
     * Narrows the width to the nearest lower multiple of 8 by scaling rather than cropping, so the
     * whole image stays visible, slightly squeezed, while the height scale is always 1. Width 100
     * gives newWidth 96 and scaleWidth 0.96.
     */
    public static Bitmap alterSizeBitmap(Bitmap bitmap) {

        int width = bitmap.getWidth();
        int heigth = bitmap.getHeight();
        int mod = width % 8;
        int newWidth = 0;
        // A remainder of 0 is mapped to 8 so the following check treats exact multiples as needing
        // no change.
        if(mod==0)
            mod = 8;
        if(mod==8){
            Log.e(TAG,"don't need change size");
            return null;
        }
        newWidth = ROUND_DOWN(width, 8);
        Log.e(TAG, "newWidth:" + newWidth);
        float scaleWidth = ((float) newWidth) / (float) bitmap.getWidth();
        float scaleHeight = ((float) heigth) / (float) bitmap.getHeight();
        Log.e(TAG, "scaleWidth:" + scaleWidth + "scaleHeight:" + scaleHeight);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // Passing true applies filtering while scaling, so the narrowed pixels are smoothed before
        // they are thresholded.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }


    // //// get bmp file info

    // get the BitmapInfo, length 40 byte;
    private static byte[] getBitmapInfoHeader(int width, int height) {
        // Info header layout: header size, width, height, planes, bit count, compression, image
        // size, two resolutions and two color counts, all little-endian.
        byte[] mybmpInfo = new byte[40]; // 40byte
        byte[] tmp;

        // write BitmapInfoHeader
        tmp = writeInt(40);
        System.arraycopy(tmp, 0, mybmpInfo, 0, tmp.length);

        // write width
        tmp = writeInt(width);
        System.arraycopy(tmp, 0, mybmpInfo, 4, tmp.length);

        // write height
        tmp = writeInt(height);
        System.arraycopy(tmp, 0, mybmpInfo, 8, tmp.length);

        // write planes
        tmp = writeInt(1);
        System.arraycopy(tmp, 0, mybmpInfo, 12, tmp.length);

         // writeInt writes 4 bytes, so the planes value at 12 spills into 14–15. This write puts a
         // bit count of 1 at 14–15, and its own spill into 16–17 is then overwritten by the
         // compression field.
         tmp = writeInt(1);
        System.arraycopy(tmp, 0, mybmpInfo, 14, tmp.length);

        //write compress
        tmp = writeInt(0);
        // Compression 0 means uncompressed rows. With zero color counts the reader uses the full
        // 2-entry palette implied by 1 bit per pixel.
        System.arraycopy(tmp, 0, mybmpInfo, 16, tmp.length);

        // write imagesize
        tmp = writeInt(0);
        System.arraycopy(tmp, 0, mybmpInfo, 20, tmp.length);

        // write xPelsPerMeter
        tmp = writeInt(0);
        System.arraycopy(tmp, 0, mybmpInfo, 24, tmp.length);

        // write yPelsPerMeter
        tmp = writeInt(0);
        System.arraycopy(tmp, 0, mybmpInfo, 28, tmp.length);

        // write palColorUsed
        tmp = writeInt(0);
        System.arraycopy(tmp, 0, mybmpInfo, 32, tmp.length);

        // write colorImportant
        tmp = writeInt(0);
        System.arraycopy(tmp, 0, mybmpInfo, 36, tmp.length);

        return mybmpInfo;
    }

    // handler the rgb file data,
    // 1bit, rows written bottom-up
    private static byte[] rgbToGrayData(int width, int height, int[] imgBuf) {
        byte[] buf_1bit = null;
        int rgb = 0;
        //(bit depth is 1,one bit )
        int rowBytes = (width/8 + 3) & ~3;
        Log.d(TAG, "b:"+rowBytes);
        // One byte holds 8 pixels, so a row is width/8 bytes, padded up to a multiple of 4 as BMP
        // requires. Pixels past the last full group of 8
        // would have no room, which is why the width is reduced to a multiple of 8 first.
        buf_1bit = new byte[rowBytes * height];

        int outRow = 0;
        // BMP with a positive height stores the bottom row first, so the source rows are read from
        // height-1 down while outRow counts the output rows from 0.
        for (int i = height - 1; i >= 0; i--, outRow++) {
            for (int j = 0; j < width; j++) {
                rgb = imgBuf[i * width + j];
                // Alpha is discarded, so transparent pixels are judged only by their stored color.
                int red = (rgb & 0x00ff0000) >> 16;
                int green = (rgb & 0x0000ff00) >> 8;
                int blue = rgb & 0x000000ff;

                byte dst = RGB2Gray(red, green, blue);
                // Pixel j goes into byte j/8 of its row, most significant bit first: j = 10 lands
                // in byte 1 at bit 5. The buffer starts zeroed, so only dark pixels set bits.
                int y = outRow * rowBytes + j / 8;
                buf_1bit[y] |= dst << (7-(j%8));
            }
        }

        return buf_1bit;
    }

    // rgb to 1 bit: 1 when the gray value is below 200
    private static byte RGB2Gray(int r, int g, int b) {
        // Luma weights 0.299, 0.587 and 0.114 are used. Mid gray (128,128,128) gives 128, below
        // 200, so it prints black, while white gives 255 and stays 0.
        int gray = (int) ((float) r * 0.299 + (float) g * 0.587 + (float) b * 0.114);

        if (gray < 200)
            return (byte) (1 & 0xff);
        else
            return (byte) (0 & 0xff);
    }

    // get the bmpHeader, length 14 byte
    private static byte[] getBitmapHeader(int off,int size) {
        // Writes the 'BM' signature, then the file size, four reserved zero bytes, then the
        // pixel-data offset, each little-endian.
        byte[] mybmpHeader = new byte[14]; // 14byte
        mybmpHeader[0] = (byte) 0x42;
        mybmpHeader[1] = (byte) 0x4D;
        mybmpHeader[2] = (byte) (size & 0xff);
        mybmpHeader[3] = (byte) ((size >> 8)&0xff);
        mybmpHeader[4] = (byte) ((size >> 16)&0xff);
        mybmpHeader[5] = (byte) ((size >> 24)&0xff);
        mybmpHeader[6] = (byte) (0 & 0xff);
        mybmpHeader[7] = (byte) (0 & 0xff);
        mybmpHeader[8] = (byte) (0 & 0xff);
        mybmpHeader[9] = (byte) (0 & 0xff);
        mybmpHeader[10] = (byte) (off & 0xff);
        mybmpHeader[11] = (byte) ((off >> 8) & 0xff);
        mybmpHeader[12] = (byte) ((off >> 16)& 0xff);
        mybmpHeader[13] = (byte) ((off >> 24)& 0xff);
        return mybmpHeader;
    }

    // int to 4 byte
    private static byte[] writeInt(int val) {
        // Little-endian: writeInt(62) gives 3e 00 00 00.
        byte[] arr = new byte[4];
        arr[0] = (byte) (val & 0xff);
        arr[1] = (byte) ((val >> 8)&0xff);
        arr[2] = (byte) ((val >> 16)&0xff);
        arr[3] = (byte) ((val >> 24)&0xff);
        return arr;
    }

    /**
     * Two-byte little-endian form of the low 16 bits of val, for example 0x0102 becomes 02 01.
     */
    private byte[] writeShort(int val) {
        byte[] arr = new byte[2];
        arr[0] = (byte) (val & 0xff);
        arr[1] = (byte) ((val >> 8)&0xff);
        return arr;
    }

}
