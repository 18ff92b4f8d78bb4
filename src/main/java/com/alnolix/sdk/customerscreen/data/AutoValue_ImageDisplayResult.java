/*
 * Adds Parcel support to the image display result: writeToParcel stores the status as its enum
 * constant name, and CREATOR rebuilds the object by looking that name up with valueOf.
 */
package com.alnolix.sdk.customerscreen.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_ImageDisplayResult extends $AutoValue_ImageDisplayResult {

    AutoValue_ImageDisplayResult(
            ImageDisplayStatus status) {
        super(status);
    }

    public static final Parcelable.Creator<AutoValue_ImageDisplayResult> CREATOR =
            new Parcelable.Creator<AutoValue_ImageDisplayResult>() {
                @Override
                public AutoValue_ImageDisplayResult createFromParcel(Parcel in) {
                    // valueOf throws IllegalArgumentException if the string names no
                    // ImageDisplayStatus constant, so both processes need the same set of enum
                    // constants.
                    return new AutoValue_ImageDisplayResult(
                            ImageDisplayStatus.valueOf(in.readString()));
                }

                @Override
                public AutoValue_ImageDisplayResult[] newArray(int size) {
                    return new AutoValue_ImageDisplayResult[size];
                }
            };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getStatus().name());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
