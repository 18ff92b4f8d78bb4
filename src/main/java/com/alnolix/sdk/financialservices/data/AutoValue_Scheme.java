/*
 * Parcel form of Scheme: the card scheme id as a 0/1 null marker followed by the string when
 * present, then the balance as a nested parcelable, read back in the same order.
 */
package com.alnolix.sdk.financialservices.data;

import android.os.Parcel;

final class AutoValue_Scheme extends $AutoValue_Scheme {

    public static final Creator<AutoValue_Scheme> CREATOR = new Creator<AutoValue_Scheme>() {
        @Override
        public AutoValue_Scheme createFromParcel(Parcel in) {
            return new AutoValue_Scheme(
                in.readInt() == 0 ? in.readString() : null,
                in.readParcelable(Scheme.class.getClassLoader())
            );
        }

        @Override
        public AutoValue_Scheme[] newArray(int size) {
            return new AutoValue_Scheme[size];
        }
    };

    AutoValue_Scheme(
        String cardSchemeId,
        Balance balance) {
        super(cardSchemeId, balance);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (cardSchemeId() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(cardSchemeId());
        }
        // The balance needs no marker of its own, because writeParcelable records a null itself
        // and readParcelable returns null for it.
        dest.writeParcelable(balance(), flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
