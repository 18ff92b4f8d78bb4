/*
 * Public type for the status result: create and builder both lead to the Builder in
 * $AutoValue_ConnectionInfoResult, whose build returns the Parcelable
 * AutoValue_ConnectionInfoResult. CREATOR forwards to that class's CREATOR, so unparcelling as
 * this abstract type reads the same one-int format.
 */
package com.alnolix.sdk.connection.data;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ConnectionInfoResult implements Parcelable {

    public static ConnectionInfoResult create(boolean status) {
        // The primitive argument is boxed, so it is never null and setStatus does not throw here.
        return builder().setStatus(status).build();
    }

    public abstract Boolean getStatus();

    public static abstract class Builder {

        public abstract Builder setStatus(Boolean status);

        public abstract ConnectionInfoResult build();

    }

    public static Builder builder() {
        return new $AutoValue_ConnectionInfoResult.Builder();
    }

    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<ConnectionInfoResult> CREATOR = new Parcelable.Creator<ConnectionInfoResult>() {
        @Override
        public ConnectionInfoResult createFromParcel(Parcel parcel) {
            return AutoValue_ConnectionInfoResult.CREATOR.createFromParcel(parcel);
        }

        @Override
        public ConnectionInfoResult[] newArray(int size) {
            return AutoValue_ConnectionInfoResult.CREATOR.newArray(size);
        }
    };
}
