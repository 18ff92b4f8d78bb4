/*
 * Parcel form of Session: the session balance as a nested parcelable, then the scheme list written
 * with writeList and read back with readArrayList, in that order.
 */
package com.alnolix.sdk.financialservices.data;

import android.os.Parcel;

import java.util.List;

final class AutoValue_Session extends $AutoValue_Session {

    public static final Creator<AutoValue_Session> CREATOR = new Creator<AutoValue_Session>() {
        @Override
        public AutoValue_Session createFromParcel(Parcel in) {
            return new AutoValue_Session(
                in.readParcelable(Session.class.getClassLoader()),
                in.readArrayList(Session.class.getClassLoader())
            );
        }

        @Override
        public AutoValue_Session[] newArray(int size) {
            return new AutoValue_Session[size];
        }
    };

    AutoValue_Session(
        Balance balance,
        List<Scheme> listScheme) {
        super(balance, listScheme);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(balance(), flags);
        dest.writeList(listScheme());
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
