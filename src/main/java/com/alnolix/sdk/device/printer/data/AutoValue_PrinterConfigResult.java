package com.alnolix.sdk.device.printer.data;

import android.os.Parcel;
import android.os.Parcelable;
import java.lang.Enum;
import java.lang.Integer;
import java.lang.Override;
import javax.annotation.processing.Generated;

@Generated("com.ryanharter.auto.value.parcel.AutoValueParcelExtension")
final class AutoValue_PrinterConfigResult extends $AutoValue_PrinterConfigResult {
  public static final Parcelable.Creator<AutoValue_PrinterConfigResult> CREATOR = new Parcelable.Creator<AutoValue_PrinterConfigResult>() {
    @Override
    public AutoValue_PrinterConfigResult createFromParcel(Parcel in) {
      return new AutoValue_PrinterConfigResult(
          Enum.valueOf(PrinterStatus.class, in.readString()),
          in.readInt()
          );
    }
    @Override
    public AutoValue_PrinterConfigResult[] newArray(int size) {
      return new AutoValue_PrinterConfigResult[size];
    }
  };

  AutoValue_PrinterConfigResult(PrinterStatus status, Integer printingWidth) {
    super(status, printingWidth);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(((Enum<?>) getStatus()).name());
    dest.writeInt(getPrintingWidth());
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
