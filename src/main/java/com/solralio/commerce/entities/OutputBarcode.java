package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Defines an object that includes data for display of a barcode.
 */
public class OutputBarcode implements Parcelable {

    // Barcode Attributes.

    /**
     * Type takes values: EAN8 UPCA EAN13 Code25 Code128 PDF417
     */
    public String BarcodeType = "";

    /**
     * Barcode value as text string.
     */
    public String BarcodeValue = "";

    /**
     * Default constructor
     */
    public OutputBarcode(){
        BarcodeType = "";
        BarcodeValue = "";
    }

    /**
     * Read order must match writeToParcel: type first, then value.
     */
    protected OutputBarcode(Parcel in) {
        BarcodeType = in.readString();
        BarcodeValue = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(BarcodeType);
        dest.writeString(BarcodeValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OutputBarcode> CREATOR = new Creator<OutputBarcode>() {
        @Override
        public OutputBarcode createFromParcel(Parcel in) {
            return new OutputBarcode(in);
        }

        @Override
        public OutputBarcode[] newArray(int size) {
            return new OutputBarcode[size];
        }
    };

}
