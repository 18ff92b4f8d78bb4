/*
 * Writes a preview size to a Parcel as two ints, width then height, and CREATOR reads them back in
 * the same order to make an equal object.
 */
package com.alnolix.sdk.barcodereader.data;

final class AutoValue_PreviewSize extends $AutoValue_PreviewSize {

  public static final android.os.Parcelable.Creator<AutoValue_PreviewSize> CREATOR
      = new android.os.Parcelable.Creator<AutoValue_PreviewSize>() {
    @Override
    public AutoValue_PreviewSize createFromParcel(android.os.Parcel in) {
      return new AutoValue_PreviewSize(
          (Integer) in.readInt(),
          (Integer) in.readInt()
      );
    }
    @Override public AutoValue_PreviewSize[] newArray(int size) {
      return new AutoValue_PreviewSize[size];
    }
  };

  AutoValue_PreviewSize(
      final Integer width,
      final Integer height) {
    super(
        width,
        height);
  }

  @Override
  public void writeToParcel(android.os.Parcel dest, int flags) {
    // Unboxing never meets null here because the constructor rejects null values. Keep this order
    // matched with createFromParcel.
    dest.writeInt(getWidth());
    dest.writeInt(getHeight());
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
