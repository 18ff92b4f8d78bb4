/*
 * Adds Parcel support to UsedApplication, writing the service class name and then the application
 * identifier.
 */
package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_UsedApplication extends $AutoValue_UsedApplication {
    AutoValue_UsedApplication(
            String serviceClassName,
            int applicationIdentifier) {
        super(serviceClassName, applicationIdentifier);
    }

    public static final Parcelable.Creator<AutoValue_UsedApplication> CREATOR = new Parcelable.Creator<AutoValue_UsedApplication>() {
        @Override
        public AutoValue_UsedApplication createFromParcel(Parcel in) {
            // Reads the string first and the int second, mirroring writeToParcel; a null name from
            // the parcel would be rejected by the base constructor with NullPointerException.
            return new AutoValue_UsedApplication(
                    in.readString(), in.readInt());
        }

        @Override
        public AutoValue_UsedApplication[] newArray(int size) {
            return new AutoValue_UsedApplication[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getServiceClassName());
        dest.writeInt(getApplicationIdentifier());
    }
}
