/*
 * Parcel form of SettlementResult: the optional error code behind a 0/1 null marker, then the
 * merchant list through writeList, read back in that order.
 */
package com.alnolix.sdk.financialservices.data;

import android.os.Parcel;

import java.util.List;

final class AutoValue_SettlementResult extends $AutoValue_SettlementResult {

  public static final Creator<AutoValue_SettlementResult> CREATOR = new Creator<AutoValue_SettlementResult>() {
    @Override
    public AutoValue_SettlementResult createFromParcel(Parcel in) {
      // A marker of 1 gives a null error rather than 0, so the absence of an error stays distinct
      // from an error code of 0.
      return new AutoValue_SettlementResult(
          in.readInt() == 0 ? in.readLong() : null,
          in.readArrayList(SettlementResult.class.getClassLoader())
      );
    }

    @Override
    public AutoValue_SettlementResult[] newArray(int size) {
      return new AutoValue_SettlementResult[size];
    }
  };

  AutoValue_SettlementResult(
      Long error,
      List<SettlementMerchant> merchants) {
    super(error, merchants);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    if (error() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeLong(error());
    }
    dest.writeList(merchants());
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
