/*
 * Wraps a single transaction id string as an immutable, parcelable value, created through create
 * or the public builder interface.
 */
package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ReprintInputData implements Parcelable {

    /**
     * Lets a Parcel be read as the public ReprintInputData type by handing off to the
     * implementation's creator, including for typed arrays.
     */
    public static final Parcelable.Creator<ReprintInputData> CREATOR = new Parcelable.Creator<ReprintInputData>() {
        @Override
        public ReprintInputData createFromParcel(Parcel in) {
            return AutoValue_ReprintInputData.CREATOR.createFromParcel(in);
        }

        @Override
        public ReprintInputData[] newArray(int size) {
            return AutoValue_ReprintInputData.CREATOR.newArray(size);
        }
    };

    public abstract String getTransactionId();

    public static Builder builder() {
        return new AutoValue_ReprintInputData.Builder();
    }

    /**
     * Builds in one step from a transaction id; create("T1").getTransactionId() returns "T1".
     */
    public static ReprintInputData create(String transactionId) {
        return builder()
                .setTransactionId(transactionId)
                .build();
    }

    @AutoValue.Builder
    public interface Builder {

        Builder setTransactionId(String transactionId);

        ReprintInputData build();
    }
}
