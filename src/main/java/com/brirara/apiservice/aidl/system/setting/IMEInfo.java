package com.brirara.apiservice.aidl.system.setting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An input method of the terminal: its package and display name. Parcelled field by field in
 * declaration order; an out-parameter is filled again with readFromParcel.
 */
public class IMEInfo implements Parcelable {

    private String packageName;
    private String name;

    public IMEInfo() {
    }

    /**
     * Builds through readFromParcel, so CREATOR and refilling an existing object share one field
     * order.
     */
    protected IMEInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<IMEInfo> CREATOR = new Creator<IMEInfo>() {
        @Override
        public IMEInfo createFromParcel(Parcel in) {
            return new IMEInfo(in);
        }

        @Override
        public IMEInfo[] newArray(int size) {
            return new IMEInfo[size];
        }
    };

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads packageName then name, the order writeToParcel writes them. Changing one side alone
     * swaps the two values without any error.
     */
    public void readFromParcel(Parcel in) {
        packageName = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(name);
    }
}
