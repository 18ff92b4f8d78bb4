package com.alnolix.sdk.terminal;

import android.os.Parcel;
import android.os.Parcelable;
import java.lang.Override;
import java.lang.String;
import javax.annotation.processing.Generated;

@Generated("com.ryanharter.auto.value.parcel.AutoValueParcelExtension")
final class AutoValue_TerminalInfoResult extends $AutoValue_TerminalInfoResult {
  public static final Parcelable.Creator<AutoValue_TerminalInfoResult> CREATOR = new Parcelable.Creator<AutoValue_TerminalInfoResult>() {
    @Override
    public AutoValue_TerminalInfoResult createFromParcel(Parcel in) {
      return new AutoValue_TerminalInfoResult(
          in.readString(),
          in.readString(),
          in.readString(),
          in.readString(),
          in.readString(),
          in.readString(),
          in.readString(),
          in.readString(),
          in.readString(),
          in.readString(),
          in.readString(),
          in.readString(),
          in.readString(),
          in.readString(),
          in.readString(),
          in.readString()
          );
    }
    @Override
    public AutoValue_TerminalInfoResult[] newArray(int size) {
      return new AutoValue_TerminalInfoResult[size];
    }
  };

  AutoValue_TerminalInfoResult(String productReference, String productFullReference,
      String productName, String productCode, String constructorCode, String serialNumber,
      String sdkVersion, String sdkBuild, String systemVersion, String terminalType, String esspId,
      String estateOwnerId, String esspName, String tid, String cid, String mid) {
    super(productReference, productFullReference, productName, productCode, constructorCode, serialNumber, sdkVersion, sdkBuild, systemVersion, terminalType, esspId, estateOwnerId, esspName, tid, cid, mid);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(getProductReference());
    dest.writeString(getProductFullReference());
    dest.writeString(getProductName());
    dest.writeString(getProductCode());
    dest.writeString(getConstructorCode());
    dest.writeString(getSerialNumber());
    dest.writeString(getSdkVersion());
    dest.writeString(getSdkBuild());
    dest.writeString(getSystemVersion());
    dest.writeString(getTerminalType());
    dest.writeString(getEsspId());
    dest.writeString(getEstateOwnerId());
    dest.writeString(getEsspName());
    dest.writeString(getTid());
    dest.writeString(getCid());
    dest.writeString(getMid());
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
