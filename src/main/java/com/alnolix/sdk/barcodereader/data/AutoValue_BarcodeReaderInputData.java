/*
 * Adds Parcel support to the settings object. writeToParcel writes the seven properties in a fixed
 * order, and CREATOR reads them back in the same order to rebuild an equal object.
 */
package com.alnolix.sdk.barcodereader.data;

import java.util.List;

final class AutoValue_BarcodeReaderInputData extends $AutoValue_BarcodeReaderInputData {

  public static final android.os.Parcelable.Creator<AutoValue_BarcodeReaderInputData> CREATOR
      = new android.os.Parcelable.Creator<AutoValue_BarcodeReaderInputData>() {
    @Override
    public AutoValue_BarcodeReaderInputData createFromParcel(android.os.Parcel in) {
      // The read order must match writeToParcel exactly. The list is read with this package's
      // class loader, and the rebuilt object passes through the null-checking constructor.
      return new AutoValue_BarcodeReaderInputData(
          (Integer) in.readInt(),
          (Integer) in.readInt(),
          (Integer) in.readInt(),
          (Integer) in.readInt(),
          (List<Integer>) in.readArrayList(BarcodeReaderInputData.class.getClassLoader()),
          (Integer) in.readInt(),
          (Integer) in.readInt()
      );
    }
    @Override public AutoValue_BarcodeReaderInputData[] newArray(int size) {
      return new AutoValue_BarcodeReaderInputData[size];
    }
  };

  AutoValue_BarcodeReaderInputData(
      final Integer cameraType,
      final Integer previewWidth,
      final Integer previewHeight,
      final Integer timeOut,
      final List<Integer> barcodeSymbols,
      final Integer captureWidth,
      final Integer captureHeight) {
    super(
        cameraType,
        previewWidth,
        previewHeight,
        timeOut,
        barcodeSymbols,
        captureWidth,
        captureHeight);
  }

  @Override
  public void writeToParcel(android.os.Parcel dest, int flags) {
    // The Integer getters are unboxed here; the constructor has already rejected nulls. Moving any
    // line means making the same move in createFromParcel.
    dest.writeInt(getCameraType());
    dest.writeInt(getPreviewWidth());
    dest.writeInt(getPreviewHeight());
    dest.writeInt(getTimeOut());
    dest.writeList(getBarcodeSymbols());
    dest.writeInt(getCaptureWidth());
    dest.writeInt(getCaptureHeight());
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
