package com.alnolix.sdk.barcodereader.constants;

/**
 * This class contains constants to define the symbols (barcode symbologies) supported.
 */
public final class BarcodeSymbols {
    /**
     * Value parameter to give the access to aztec symbol.
     */
    public static final int AZTEC = 0x01;

    /**
     * Value parameter to give the access to codabar symbol.
     */
    public static final int CODABAR = 0x02;

    /**
     * Value parameter to give the access to codablock symbol.
     */
    public static final int CODABLOCK = 0x03;

    /**
     * Value parameter to give the access to c11 symbol.
     */
    public static final int C11 = 0x04;

    /**
     * Value parameter to give the access to c128 symbol.
     */
    public static final int C128 = 0x05;

    /**
     * Value parameter to give the access to c39 symbol.
     */
    public static final int C39 = 0x06;

    /**
     * Value parameter to give the access to C93 symbol.
     */
    public static final int C93 = 0x07;

    /**
     * Value parameter to give the access to composite symbol.
     */
    public static final int COMPOSITE = 0x08;

    /**
     * Value parameter to give the access to data matrix symbol.
     */
    public static final int DATAMATRIX = 0x09;

    /**
     * Value parameter to give the access to I25 symbol.
     */
    public static final int I25 = 0x0A;

    /**
     * Value parameter to give the access to datamatrix rectangle symbol.
     */
    public static final int DATAMATRIX_RECTANGLE = 0x0B;

    /**
     * Value parameter to give the access to maxicode symbol.
     */
    public static final int MAXICODE = 0x0C;

    /**
     * Value parameter to give the access to micropdf symbol.
     */
    public static final int MICROPDF = 0x0D;

    /**
     * Value parameter to give the access to nec25 symbol.
     */
    public static final int NEC25 = 0x0E;

    /**
     * Value parameter to give the access to msi symbol.
     */
    public static final int MSI = 0x0F;

    /**
     * Value parameter to give the access to pdf417 symbol.
     */
    public static final int PDF417 = 0X10;

    /**
     * Value parameter to give the access to pharmacode symbol.
     */
    public static final int PHARMACODE = 0x11;

    /**
     * Value parameter to give the access to postal symbol.
     */
    public static final int POSTAL = 0x12;

    /**
     * Value parameter to give the access to qr code symbol.
     */
    public static final int QR_CODE = 0x13;

    /**
     * Value parameter to give the access to rss symbol.
     */
    public static final int RSS = 0x14;

    /**
     * Value parameter to give the access to s25 symbol.
     */
    public static final int S25 = 0x15;

    /**
     * Value parameter to give the access to telepen symbol.
     */
    public static final int TELEPEN = 0x16;

    /**
     * Value parameter to give the access to ean symbol.
     */
    public static final int EAN = 0x17;

    /**
     * Value parameter to give the access to upc symbol.
     */
    public static final int UPC = 0x18;

    /**
     * Constants holder; it is never instantiated.
     */
    private BarcodeSymbols() {
        super();
    }
}
