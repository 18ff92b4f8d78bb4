package com.brirara.apiservice.aidl.system.setting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A time zone of the terminal: its id and display name. Parcelled field by field in
 * declaration order; an out-parameter is filled again with readFromParcel.
 */
public class TimeZone implements Parcelable {

    /**
     * This class shares its simple name with java.util.TimeZone, so a file using both must qualify
     * one of them.
     */
    private String id;
    private String name;

    public TimeZone() {
    }

    protected TimeZone(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<TimeZone> CREATOR = new Creator<TimeZone>() {
        @Override
        public TimeZone createFromParcel(Parcel in) {
            return new TimeZone(in);
        }

        @Override
        public TimeZone[] newArray(int size) {
            return new TimeZone[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The id and then the name, as writeToParcel writes them. Changing one side alone swaps the
     * two strings silently.
     */
    public void readFromParcel(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }
}
