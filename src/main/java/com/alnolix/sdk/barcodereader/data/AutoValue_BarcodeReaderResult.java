/*
 * Writes a barcode result to a Parcel as two strings, family then data, and rebuilds it by reading
 * them in the same order.
 */
package com.alnolix.sdk.barcodereader.data;

final class AutoValue_BarcodeReaderResult extends $AutoValue_BarcodeReaderResult {

  public static final android.os.Parcelable.Creator<AutoValue_BarcodeReaderResult> CREATOR
      = new android.os.Parcelable.Creator<AutoValue_BarcodeReaderResult>() {
    @Override
    public AutoValue_BarcodeReaderResult createFromParcel(android.os.Parcel in) {
      // If either string reads back as null, the constructor throws NullPointerException, so the
      // parcel must carry both strings.
      return new AutoValue_BarcodeReaderResult(
          in.readString(),
          in.readString()
      );
    }
    @Override public AutoValue_BarcodeReaderResult[] newArray(int size) {
      return new AutoValue_BarcodeReaderResult[size];
    }
  };

  AutoValue_BarcodeReaderResult(
      final String family,
      final String data) {
    super(
        family,
        data);
  }

  @Override
  public void writeToParcel(android.os.Parcel dest, int flags) {
    dest.writeString(getFamily());
    dest.writeString(getData());
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
