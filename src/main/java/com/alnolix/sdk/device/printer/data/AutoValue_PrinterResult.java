package com.alnolix.sdk.device.printer.data;

import android.os.Parcel;
import android.os.Parcelable;
import java.lang.Boolean;
import java.lang.Enum;
import java.lang.Override;
import javax.annotation.processing.Generated;

@Generated("com.ryanharter.auto.value.parcel.AutoValueParcelExtension")
final class AutoValue_PrinterResult extends $AutoValue_PrinterResult {
  public static final Parcelable.Creator<AutoValue_PrinterResult> CREATOR = new Parcelable.Creator<AutoValue_PrinterResult>() {
    @Override
    public AutoValue_PrinterResult createFromParcel(Parcel in) {
      return new AutoValue_PrinterResult(
          Enum.valueOf(PrinterStatus.class, in.readString()),
          in.readInt() == 1
          );
    }
    @Override
    public AutoValue_PrinterResult[] newArray(int size) {
      return new AutoValue_PrinterResult[size];
    }
  };

  AutoValue_PrinterResult(PrinterStatus status, Boolean printingState) {
    super(status, printingState);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(((Enum<?>) getStatus()).name());
    dest.writeInt(getPrintingState() ? 1 : 0);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
