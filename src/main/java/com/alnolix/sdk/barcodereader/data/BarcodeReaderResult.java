package com.alnolix.sdk.barcodereader.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

/**
 * A barcode that the reader decoded: its symbology family and its data.
 */
@AutoValue
public abstract class BarcodeReaderResult implements Parcelable {

    /**
     * Android looks up CREATOR on the declared Parcelable type, so it is defined here and hands
     * both calls to AutoValue_BarcodeReaderResult.CREATOR.
     */
    public static final Parcelable.Creator<BarcodeReaderResult> CREATOR = new Parcelable.Creator<BarcodeReaderResult>() {
        @Override
        public BarcodeReaderResult createFromParcel(Parcel in) {
            return AutoValue_BarcodeReaderResult.CREATOR.createFromParcel(in);
        }

        @Override
        public BarcodeReaderResult[] newArray(int size) {
            return AutoValue_BarcodeReaderResult.CREATOR.newArray(size);
        }
    };

    public abstract String getFamily();

    public abstract String getData();

    /**
     * Starts an empty builder; set family and data, then call build().
     */
    public static Builder builder() {
        return new $AutoValue_BarcodeReaderResult.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder setFamily(String family);

        public abstract Builder setData(String data);

        public abstract BarcodeReaderResult build();
    }
}
