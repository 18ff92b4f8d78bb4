package com.alnolix.sdk.device.printer.data;

import android.os.Parcel;
import android.os.Parcelable;
import java.lang.Enum;
import java.lang.Override;
import javax.annotation.processing.Generated;

@Generated("com.ryanharter.auto.value.parcel.AutoValueParcelExtension")
final class AutoValue_PrinterRequest extends $AutoValue_PrinterRequest {
  public static final Parcelable.Creator<AutoValue_PrinterRequest> CREATOR = new Parcelable.Creator<AutoValue_PrinterRequest>() {
    @Override
    public AutoValue_PrinterRequest createFromParcel(Parcel in) {
      return new AutoValue_PrinterRequest(
          Enum.valueOf(PrinterStatus.class, in.readString())
          );
    }
    @Override
    public AutoValue_PrinterRequest[] newArray(int size) {
      return new AutoValue_PrinterRequest[size];
    }
  };

  AutoValue_PrinterRequest(PrinterStatus status) {
    super(status);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(((Enum<?>) getStatus()).name());
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
