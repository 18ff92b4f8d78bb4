package com.alnolix.sdk.terminal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

/**
 * Parcelable so results can cross the binder; parceling itself is delegated to
 * AutoValue_TerminalInfoResult.
 */
@AutoValue
public abstract class TerminalInfoResult implements Parcelable {

    /**
     * Public CREATOR required by Parcelable; it forwards to the generated class so the declared
     * type remains TerminalInfoResult.
     */
    public static final Parcelable.Creator<TerminalInfoResult> CREATOR = new Parcelable.Creator<TerminalInfoResult>() {
        @Override
        public TerminalInfoResult createFromParcel(Parcel input) {
            return AutoValue_TerminalInfoResult.CREATOR.createFromParcel(input);
        }

        @Override
        public TerminalInfoResult[] newArray(int size) {
            return AutoValue_TerminalInfoResult.CREATOR.newArray(size);
        }
    };

    /**
     * Each call returns a fresh builder with every field null.
     */
    public static Builder builder(){
        return new $AutoValue_TerminalInfoResult.Builder();
    }
    /**
     * Setters return the builder for chaining; build() does not require any field to be set.
     */
    @AutoValue.Builder
    public static abstract class Builder {
        public abstract Builder setProductReference(String productReference);
        public abstract Builder setProductFullReference(String productFullReference);
        public abstract Builder setProductName(String productName);
        public abstract Builder setProductCode(String productCode);
        public abstract Builder setConstructorCode(String constructorCode);
        public abstract Builder setSerialNumber(String serialNumber);
        public abstract Builder setSdkVersion(String sdkVersion);
        public abstract Builder setSdkBuild(String sdkBuild);
        public abstract Builder setSystemVersion(String systemVersion);
        public abstract Builder setTerminalType(String terminalType);
        public abstract Builder setEsspId(String esspId);
        public abstract Builder setEstateOwnerId(String estateOwnerId);
        public abstract Builder setEsspName(String esspName);
        public abstract Builder setTid(String tid);
        public abstract Builder setCid(String cid);
        public abstract Builder setMid(String mid);

        public abstract TerminalInfoResult build();
    }

    /**
     * @return product reference of the device
     */
    public abstract String getProductReference();

    /**
     * @return full product reference of the device
     */
    public abstract String getProductFullReference();

    /**
     * @return name of the device in text format
     */
    public abstract String getProductName();

    /**
     * @return product code
     */
    public abstract String getProductCode();

    /**
     * @return constructor code
     */
    public abstract String getConstructorCode();

    /**
     * @return device serial number
     */
    public abstract String getSerialNumber();

    /**
     * @return SDK version
     */
    public abstract String getSdkVersion();

    /**
     * @return SDK build
     */
    public abstract String getSdkBuild();

    /**
     * @return system version
     */
    public abstract String getSystemVersion();

    /**
     * @return terminal type
     */
    public abstract String getTerminalType();

    /**
     * @return ESSP id
     */
    public abstract String getEsspId();

    /**
     * @return estate owner id
     */
    public abstract String getEstateOwnerId();

    /**
     * @return ESSP name
     */
    public abstract String getEsspName();

    /**
     * @return terminal id
     */
    public abstract String getTid();

    /**
     * @return cid
     * @deprecated not needed now
     */
    @Deprecated
    public abstract String getCid();

    /**
     * @return mid
     * @deprecated not needed now
     */
    @Deprecated
    public abstract String getMid();
}
