package com.alnolix.sdk.barcodereader.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a barcode scan asks of the reader: the camera, preview and capture sizes, the time-out and
 * the symbologies to decode (BarcodeSymbols).
 */
@AutoValue
public abstract class BarcodeReaderInputData implements Parcelable {

    /**
     * Parcelable needs a static CREATOR on the declared type. This one hands over to the AutoValue
     * class's CREATOR, so an unparceled value is an AutoValue instance.
     */
    public static final Parcelable.Creator<BarcodeReaderInputData> CREATOR = new Parcelable.Creator<BarcodeReaderInputData>() {
        @Override
        public BarcodeReaderInputData createFromParcel(Parcel in) {
            return AutoValue_BarcodeReaderInputData.CREATOR.createFromParcel(in);
        }

        @Override
        public BarcodeReaderInputData[] newArray(int size) {
            return AutoValue_BarcodeReaderInputData.CREATOR.newArray(size);
        }
    };

    /**
     * AutoValue requires every property to be set and non-null: a null setter argument throws, and
     * a property never set makes build throw.
     */
    public abstract Integer getCameraType();

    public abstract Integer getPreviewWidth();

    public abstract Integer getPreviewHeight();

    public abstract Integer getTimeOut();

    public abstract List<Integer> getBarcodeSymbols();

    public abstract Integer getCaptureWidth();

    public abstract Integer getCaptureHeight();

    public static Builder builder() {
        return new $AutoValue_BarcodeReaderInputData.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder setCameraType(Integer cameraType);

        public abstract Builder setPreviewWidth(Integer previewWidth);

        public abstract Builder setPreviewHeight(Integer previewHeight);

        public abstract Builder setTimeOut(Integer timeOut);

        public abstract Builder setBarcodeSymbols(List<Integer> barcodeSymbols);

        public abstract Builder setCaptureWidth(Integer captureWidth);

        public abstract Builder setCaptureHeight(Integer captureHeight);

        /**
         * This lets build read the list before copying it, so setBarcodeSymbols must be called
         * first.
         */
        abstract List<Integer> getBarcodeSymbols();

        abstract BarcodeReaderInputData autoBuild();

        public BarcodeReaderInputData build() {
            // the built value keeps its own, unmodifiable copy of the symbol list
            setBarcodeSymbols(Collections.unmodifiableList(new ArrayList<>(getBarcodeSymbols())));
            // A null entry in the symbol list is copied as is; the copy does not check entries.
            return autoBuild();
        }
    }
}
