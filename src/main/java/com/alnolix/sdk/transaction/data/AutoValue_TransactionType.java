/*
 * Gives TransactionType Parcel support on top of its value-holding base, writing the int value and
 * then the label.
 */
package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_TransactionType extends $AutoValue_TransactionType {
    AutoValue_TransactionType(
            int value,
            String label) {
        super(value, label);
    }

    public static final Parcelable.Creator<AutoValue_TransactionType> CREATOR = new Parcelable.Creator<AutoValue_TransactionType>() {
        @Override
        public AutoValue_TransactionType createFromParcel(Parcel in) {
            // Reads in write order, int then string; a null label here would hit the base
            // constructor's null check and throw NullPointerException.
            return new AutoValue_TransactionType(
                    in.readInt(), in.readString());
        }

        @Override
        public AutoValue_TransactionType[] newArray(int size) {
            return new AutoValue_TransactionType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getValue());
        dest.writeString(getLabel());
    }
}
