/*
 * Parcel form of SettlementRequest: the accepted flag as an int, 1 for true and 0 for false,
 * followed by the error code as a long. Neither field can be null, so no markers are written.
 */
package com.alnolix.sdk.financialservices.data;

import android.os.Parcel;

final class AutoValue_SettlementRequest extends $AutoValue_SettlementRequest {

  public static final Creator<AutoValue_SettlementRequest> CREATOR = new Creator<AutoValue_SettlementRequest>() {
    @Override
    public AutoValue_SettlementRequest createFromParcel(Parcel in) {
      return new AutoValue_SettlementRequest(
          in.readInt() == 1,
          in.readLong()
      );
    }

    @Override
    public AutoValue_SettlementRequest[] newArray(int size) {
      return new AutoValue_SettlementRequest[size];
    }
  };

  AutoValue_SettlementRequest(
      boolean isRequestAccepted,
      long error) {
    super(isRequestAccepted, error);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(isRequestAccepted() ? 1 : 0);
    dest.writeLong(error());
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
