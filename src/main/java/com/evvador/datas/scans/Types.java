/*
 * Integer constants naming the scale barcode formats, where 0 means disabled.
 */
package com.evvador.datas.scans;

public class Types {
    public static final int DISABLE = 0;
    public static final int HELMAC = 1;
    public static final int EXA = 2;
    public static final int EAN_13 = 3;
}
