package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;

/**
 * This class defines a valid transaction type.
 */
@AutoValue
@SuppressWarnings({"unused", "SpellCheckingInspection"})
public abstract class TransactionType implements Parcelable {

    // Public CREATOR on the abstract type that forwards to the generated subclass, so callers can
    // unmarshal through TransactionType.CREATOR.
    public static final Parcelable.Creator<TransactionType> CREATOR = new Parcelable.Creator<TransactionType>() {
        @Override
        public TransactionType createFromParcel(Parcel parcel) {
            return AutoValue_TransactionType.CREATOR.createFromParcel(parcel);
        }

        @Override
        public TransactionType[] newArray(int size) {
            return AutoValue_TransactionType.CREATOR.newArray(size);
        }
    };

    /**
     * Label associated to the transaction type, depending on the configuration.
     */
    @NonNull
    public abstract String getLabel();

    /**
     * An integer value to be used in a transaction.
     */
    @NonNull
    public abstract int getValue();

    // Both properties are required. A null label throws NullPointerException in setLabel. The
    // value is a primitive and any int is accepted, including 0 and negative numbers.
    public static TransactionType create(int value, String label) {
        return builder()
                .setValue(value)
                .setLabel(label)
                .build();
    }

    // The builder has no defaults, so build throws IllegalStateException if the label or the value
    // was never set.
    public static Builder builder() {
        return new $AutoValue_TransactionType.Builder();
    }

    /**
     * Builder I/F for a {@link TransactionType}.
     */
    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder setLabel(String label);

        public abstract Builder setValue(int value);

        public abstract TransactionType build();

    }

}
