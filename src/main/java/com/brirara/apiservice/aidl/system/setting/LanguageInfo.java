package com.brirara.apiservice.aidl.system.setting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A language of the terminal: its locale tag and display name. Parcelled field by field in
 * declaration order; an out-parameter is filled again with readFromParcel.
 */
public class LanguageInfo implements Parcelable {

    private String language;
    private String name;

    public LanguageInfo() {
    }

    /**
     * Shares readFromParcel, so CREATOR and refilling an out-parameter read the same layout.
     */
    protected LanguageInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<LanguageInfo> CREATOR = new Creator<LanguageInfo>() {
        @Override
        public LanguageInfo createFromParcel(Parcel in) {
            return new LanguageInfo(in);
        }

        @Override
        public LanguageInfo[] newArray(int size) {
            return new LanguageInfo[size];
        }
    };

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Language first, then name, as writeToParcel writes them. Both are strings, so a mismatch
     * gives no error, only swapped values.
     */
    public void readFromParcel(Parcel in) {
        language = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(language);
        dest.writeString(name);
    }
}
