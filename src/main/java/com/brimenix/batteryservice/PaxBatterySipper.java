/*
 * Parcelable record of one battery consumer's usage. It holds the user id and Linux uid, a drain
 * type, an amount and per-item amounts, a percentage, package names, and the package with the
 * highest drain. It crosses the IPaxBatteryConsume binder interface, written by writeToParcel and
 * rebuilt through CREATOR.
 */
package com.brimenix.batteryservice;

import android.os.Parcel;
import android.os.Parcelable;

public class PaxBatterySipper implements Parcelable {
    /**
     * The user id of this application.
     */
    public int userId;

    public int drainType;

    public double value;

    public double[] values;

    /**
     * Consumption in percentage.
     */
    public double percent;

    public String[] mPackages;
    public String packageWithHighestDrain;

    public PaxBatterySipper() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: userId, uid, value, values,
     * drainType, percent, mPackages, packageWithHighestDrain. Changing one side without the other
     * shifts every later field.
     */
    protected PaxBatterySipper(Parcel in) {
        userId = in.readInt();
        uid = in.readInt();
        value = in.readDouble();
        values = in.createDoubleArray();
        drainType = in.readInt();
        percent = in.readDouble();
        mPackages = in.createStringArray();
        packageWithHighestDrain = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeInt(uid);
        dest.writeDouble(value);
        dest.writeDoubleArray(values);
        dest.writeInt(drainType);
        dest.writeDouble(percent);
        dest.writeStringArray(mPackages);
        dest.writeString(packageWithHighestDrain);
    }

    public void readFromParcel(Parcel in) {
        userId = in.readInt();
        uid = in.readInt();
        value = in.readDouble();
        // Unlike the Parcel constructor, fills the existing values and mPackages arrays in place
        // instead of creating new ones.
        in.readDoubleArray(values);
        drainType = in.readInt();
        percent = in.readDouble();
        in.readStringArray(mPackages);
        packageWithHighestDrain = in.readString();
    }

    /**
     * Used by createTypedArrayList in the binder proxy to rebuild each list element.
     */
    public static final Creator<PaxBatterySipper> CREATOR = new Creator<PaxBatterySipper>() {
        @Override
        public PaxBatterySipper createFromParcel(Parcel in) {
            return new PaxBatterySipper(in);
        }

        @Override
        public PaxBatterySipper[] newArray(int size) {
            return new PaxBatterySipper[size];
        }
    };

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUid() {
        return uid;
    }

    /**
     * Sets uid, the value that getUid returns.
     */
    public void setName(int uid) {
        this.uid = uid;
    }

    public int getDrainType() {
        return drainType;
    }

    public void setDrainType(int drainType) {
        this.drainType = drainType;
    }

    public String getPackageWithHighestDrain() {
        return packageWithHighestDrain;
    }

    public void setPackageWithHighestDraine(String packageWithHighestDrain) {
        this.packageWithHighestDrain = packageWithHighestDrain;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    /**
     * The Linux uid of this application.
     */
    public int uid;
}
