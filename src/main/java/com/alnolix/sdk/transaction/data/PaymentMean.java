/*
 * Defines an immutable, parcelable payment mean holding an int value, a label and a service class
 * name, created with create or the public builder.
 */
package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class PaymentMean implements Parcelable {

    /**
     * Forwards to AutoValue_PaymentMean.CREATOR so Parcel reads that ask for PaymentMean get the
     * concrete implementation and correctly typed arrays.
     */
    public static final Parcelable.Creator<PaymentMean> CREATOR = new Parcelable.Creator<PaymentMean>() {
        @Override
        public PaymentMean createFromParcel(Parcel in) {
            return AutoValue_PaymentMean.CREATOR.createFromParcel(in);
        }

        @Override
        public PaymentMean[] newArray(int size) {
            return AutoValue_PaymentMean.CREATOR.newArray(size);
        }
    };

    public abstract int getValue();

    public abstract String getLabel();

    public abstract String getServiceClass();

    /**
     * Sets every property before build, so the result never has an unset property; create(1, "a",
     * "b") yields getValue 1, getLabel "a" and getServiceClass "b".
     */
    public static PaymentMean create(int value, String label, String serviceClass) {
        return builder()
                .setValue(value)
                .setLabel(label)
                .setServiceClass(serviceClass)
                .build();
    }

    public static Builder builder() {
        return new AutoValue_PaymentMean.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder setValue(int value);

        public abstract Builder setLabel(String label);

        public abstract Builder setServiceClass(String serviceClass);

        public abstract PaymentMean build();
    }
}
