/*
 * Carries a reference ID and a language string across Android component boundaries as a
 * Parcelable, with CREATOR rebuilding instances through the parcel constructor.
 */
package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class PredefinedContent implements Parcelable {
    public PredefinedContent() {
        ReferenceID = "";
        Language = "";
    }

    /**
     * Reads ReferenceID before Language, matching the write order in writeToParcel; swapping
     * either side would exchange the two values.
     */
    protected PredefinedContent(Parcel in) {
        ReferenceID = in.readString();
        Language = in.readString();
    }

    public static final Creator<PredefinedContent> CREATOR = new Creator<PredefinedContent>() {
        @Override
        public PredefinedContent createFromParcel(Parcel in) {
            return new PredefinedContent(in);
        }

        @Override
        public PredefinedContent[] newArray(int size) {
            return new PredefinedContent[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(ReferenceID);
        parcel.writeString(Language);
    }

    public String ReferenceID = "";
    public String Language = "";
}
