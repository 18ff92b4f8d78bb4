/*
 * Carries one printer's settings (ids, name, address, driver, default and favorite flags, update
 * stamp, paper width and an int array of cutter capabilities) and moves them between Android
 * components as a Parcel. writeToParcel and the private Parcel constructor must handle the fields
 * in exactly the same order, because Parcel values are read back by position, not by name. CREATOR
 * is what Android calls to rebuild an instance through that constructor.
 */
package com.solralio.peripherals;

import android.os.Parcel;
import android.os.Parcelable;

public class Printer implements Parcelable {
    private static final String TAG = "PrinterParcel";
    /**
     * Required by the Parcelable contract; newArray only allocates, so every slot of the returned
     * array starts out null.
     */
    public static final Parcelable.Creator<Printer> CREATOR = new Parcelable.Creator<Printer>() {
        public Printer createFromParcel(Parcel in) {
            return new Printer(in);
        }

        public Printer[] newArray(int size) {
            return new Printer[size];
        }
    };
    private String mLocalId;
    private String mName;
    private String mAddress;
    private String mDriver;
    private boolean mIsDefault;
    private boolean mIsFavorite;
    private String mUpdatedAt;
    private int mPaperWidth;
    private int[] mCutterCapabilities;

    public static final int PRINTER_FULL_CUT = 0;
    public static final int PRINTER_NO_CUT = 1;
    public static final int PRINTER_PARTIAL_CUT = 2;

    /**
     * Reads in the order writeToParcel wrote: four strings, two int flags, the update string, the
     * paper width, then the int array. Adding a field means adding it at the same position in both
     * methods.
     */
    private Printer(Parcel in) {
        setLocalId(in.readString());
        setName(in.readString());
        setAddress(in.readString());
        setDriver(in.readString());
        // Flags travel as ints, so only 1 reads back as true; any other value, such as 2, becomes
        // false.
        setDefault(in.readInt() == 1);
        setFavorite(in.readInt() == 1);
        setUpdatedAt(in.readString());
        setPaperWidth(in.readInt());
        setCutterCapabilities(in.createIntArray());
    }

    public Printer() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getLocalId());
        out.writeString(getName());
        out.writeString(getAddress());
        out.writeString(getDriver());
        out.writeInt(isDefault() ? 1 : 0);
        out.writeInt(isFavorite() ? 1 : 0);
        out.writeString(getUpdatedAt());
        out.writeInt(getPaperWidth());
        out.writeIntArray(getCutterCapabilities());
    }

    public String getLocalId() {
        return mLocalId;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getDriver() {
        return mDriver;
    }

    public boolean isDefault() {
        return mIsDefault;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setDefault(boolean isDefault) {
        mIsDefault = isDefault;
    }

    public void setLocalId(String localId) {
        mLocalId = localId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setDriver(String driver) {
        mDriver = driver;
    }

    public void setFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public int getPaperWidth() {
        return mPaperWidth;
    }

    public void setPaperWidth(int width) {
        mPaperWidth = width;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this
     * printer's capabilities as well.
     */
    public int[] getCutterCapabilities() {
        return mCutterCapabilities;
    }

    public void setCutterCapabilities(int[] types) {
        mCutterCapabilities = types;
    }
}
