/*
 * Adds Android Parcel support to the printer state value. writeToParcel flattens the status and
 * the two nullable flags, and CREATOR rebuilds an equal object by reading them back in the same
 * order.
 */
package com.alnolix.sdk.device.printer.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_PrinterStateResult extends $AutoValue_PrinterStateResult {
  public static final Creator<AutoValue_PrinterStateResult> CREATOR
      = new Creator<AutoValue_PrinterStateResult>() {
    @Override
    public AutoValue_PrinterStateResult createFromParcel(Parcel in) {
      // Reads the status by enum name, so an unknown name makes valueOf throw. Each Boolean is a
      // marker int: 0 followed by a 1/0 value, or 1 alone for null.
      return new AutoValue_PrinterStateResult(
          Enum.valueOf(PrinterStatus.class, in.readString()),
          in.readInt() == 0 ? ((in.readInt() == 1)) : null,
          in.readInt() == 0 ? ((in.readInt() == 1)) : null
          );
    }

    @Override
    public AutoValue_PrinterStateResult[] newArray(int size) {
      return new AutoValue_PrinterStateResult[size];
    }
  };

  AutoValue_PrinterStateResult(
      final PrinterStatus status,
      final Boolean noPaperState,
      final Boolean printingState) {
    super(status, noPaperState, printingState);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(getStatus().name());
    // Example: noPaperState true and printingState null write the name, then 0 and 1, then 1.
    if (getNoPaperState() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeInt(getNoPaperState() ? 1 : 0);
    }
    if (getPrintingState() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeInt(getPrintingState() ? 1 : 0);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
