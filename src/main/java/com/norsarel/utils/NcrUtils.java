package com.norsarel.utils;

import com.norsarel.posprinter.NcrPrinterConst;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Utility methods for printer byte arrays and code pages.
 */
public class NcrUtils {

    /**
     * current selected codepage to detect char set
     */
    public static int codePage = NcrPrinterConst.CodePage.CodePage437.getID();

    /**
     * hashMap encoding strings
     */
    private static HashMap EncodingStrings;

    /**
     * Concatenate 2 byte array in one
     */
    public static byte[] concatArray(byte[] a, byte[] b) {
        // The result holds every byte of a followed by every byte of b, so its length is a.length
        // + b.length; a null array throws NullPointerException.
        int aLen = a.length;
        int bLen = b.length;
        byte[] c = new byte[aLen+bLen];
        int d = 0;
        for(int i = 0; i < a.length; i++){
            c[i] = a[i];
        }
        // The start index simplifies to aLen, so b is copied right after a, with d walking b from
        // 0; an empty b copies nothing.
        for(int i = aLen+bLen - b.length; i < aLen+bLen; i++){
            c[i] = b[d];
            d = d + 1;
        }
        return c;
    }

    /**
     * Concatenate 3 byte array in one
     */
    public static byte[] concatArraysThree(byte[] a, byte[] b, byte[] c) {
        // Arrays are copied in the order a, b, c, with i as the single write position; the total
        // length can overflow int only for very large inputs.
        byte[] result = new byte[a.length + b.length + c.length];
        int i = 0;
        for (int j = 0; j < a.length; j++) {
            result[i] = a[j];
            i++;
        }
        for (int j = 0; j < b.length; j++) {
            result[i] = b[j];
            i++;
        }
        for (int j = 0; j < c.length; j++) {
            result[i] = c[j];
            i++;
        }

        return result;
    }


    /**
     * convert numeric print area parameter to byte print area
     *
     * @param pa print area parameter with length 4, format {x,y,dx,dy}
     * @return print area bytes
     */
    public static byte[] calculatePrintArea(int[] pa) {
        // Each value becomes a low byte then a high byte, two bytes per value, giving 8 bytes for
        // x, y, dx and dy; for example x = 300 gives xL = 44 and xH = 1.
        byte[] area = new byte[8];
        // pa must hold at least 4 entries, otherwise ArrayIndexOutOfBoundsException is thrown;
        // values above 65535 lose their upper bits in the high byte, and negative values give
        // wrapped bytes.
        int x = pa[0];
        int y = pa[1];
        int dx = pa[2];
        int dy = pa[3];
        //xL
        area[0] = (byte) (x % 256);
        //xH
        area[1] = (byte) (x / 256);
        //yL
        area[2] = (byte) (y % 256);
        //yH
        area[3] = (byte) (y / 256);
        //dxL
        area[4] = (byte) (dx % 256);
        //dxH
        area[5] = (byte) (dx / 256);
        //dyL
        area[6] = (byte) (dy % 256);
        //dyH
        area[7] = (byte) (dy / 256);
        return area;
    }

    /**
     * Models of printer
     *  NCR_PRINTER_7197 = "7197";
     *  NCR_PRINTER_7198 = "7198";
     *  NCR_PRINTER_7199 = "7199";
     */
    public enum PrinterModels {
        NCR_PRINTER_7197("7197"),
        NCR_PRINTER_7198("7198"),
        NCR_PRINTER_7199("7199");

        private String csModel;

        PrinterModels(String model) {
            this.csModel = model;
        }

        public String getString() {
            return csModel;
        }
    }

    /**
     * Get list of the code page
     * @return result
     *           int list of hashmap code page
     */
    public static int[] getCodePageList()
    {
        // The map is filled lazily on first use; the same check runs again in getStringEncoding.
        if(EncodingStrings == null)
            InitEncodingString();
        if(EncodingStrings != null)
        {
            Set<Integer> keys = EncodingStrings.keySet();
            // The order of the returned list follows HashMap key iteration, not numeric order.
            int[] ls = new int[keys.size()];
            int index = 0;
            for (Integer i : keys)
            {
                ls[index] = i;
                index++;
            }

            return ls;
        }
        return null;
    }

    /**
     * hashmap Encoding String
     */
    private static void InitEncodingString()
    {
        // The map keys are code page numbers and the values are charset names; the map does not
        // hold 874, 932, 936, 949 or 950, even though getCodePage maps them.
        if(EncodingStrings == null)
        {
            EncodingStrings = new HashMap();
            EncodingStrings.put(437,"cp437");
            EncodingStrings.put(850,"cp850");
            EncodingStrings.put(852,"cp852");
            EncodingStrings.put(858,"cp858");
            EncodingStrings.put(860,"860");
            EncodingStrings.put(862,"cp862");
            EncodingStrings.put(863,"863");
            EncodingStrings.put(865,"865");
            EncodingStrings.put(866,"cp866");
            EncodingStrings.put(1252,"cp1252");
            EncodingStrings.put(864,"Cp864");
        }
    }

    /**
     * Get the current string encoding for the specific code page
     * @param cp
     *           code page
     * @return  result
     *            encoding string
     */
    public static String getStringEncoding(int cp)
    {
        if(EncodingStrings == null)
            InitEncodingString();
        // Only a known code page updates the shared codePage field; an unknown one leaves it
        // unchanged and falls back to cp437.
        if( EncodingStrings.containsKey(cp))
        {
            codePage = cp;
            return EncodingStrings.get(cp).toString();
        }
        return "cp437";
    }

    /**
     * convert byte array to hex string
     * @param bytes
     * @return hex string
     */
    public static String ByteArrayToHex(byte[] bytes) {
        // The builder starts with bytes.length capacity but grows to three characters per byte,
        // for example {0x0A, 0xFF} gives "0a ff " with a trailing space.
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes from printing as sign-extended values.
            sb.append(String.format("%02x", b & 0xff));
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Get the printer code page number for a code page
     * @param cp
     *           code page
     * @return printer code page number, 0 when unknown
     */
    public static byte getCodePage(int cp) {
        // Any code page not listed returns 0, the same value as 437.
        byte code = 0;
        switch (cp){
            case 437:code=0;break;
            case 850:code=1;break;
            case 852:code=2;break;
            case 858:code=6;break;
            case 860:code=3;break;
            case 862:code=9;break;
            case 863:code=4;break;
            case 865:code=5;break;
            case 866:code=7;break;
            case 1252:code=8;break;
            case 864:code=22;break;
            case 874:code=21;break;
            // Values above 127 are cast, so they are stored as negative bytes but keep the same
            // bit pattern.
            case 932:code=(byte)128;break;
            case 936:code=(byte)129;break;
            case 949:code=(byte)130;break;
            case 950:code=(byte)131;break;
        }

        return code;
    }
}
