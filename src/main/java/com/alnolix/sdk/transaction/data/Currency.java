/*
 * Defines an immutable, parcelable currency made of a code, a numeric code and a minor unit, built
 * through create or the public builder.
 */
package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class Currency implements Parcelable {

    /**
     * Delegates to AutoValue_Currency.CREATOR so code that knows only the public Currency type can
     * still unparcel instances and create typed arrays.
     */
    public static final Parcelable.Creator<Currency> CREATOR = new Parcelable.Creator<Currency>() {
        @Override
        public Currency createFromParcel(Parcel in) {
            return AutoValue_Currency.CREATOR.createFromParcel(in);
        }

        @Override
        public Currency[] newArray(int size) {
            return AutoValue_Currency.CREATOR.newArray(size);
        }
    };

    public abstract String getCode();

    public abstract int getNumericCode();

    public abstract int getMinorUnit();

    /**
     * Sets all three properties and builds, so the result has none left unset; create("ABC", 1, 2)
     * gives a Currency whose getters return "ABC", 1 and 2.
     */
    public static Currency create(String code, int numericCode, int minorUnit) {
        return builder()
                .setCode(code)
                .setNumericCode(numericCode)
                .setMinorUnit(minorUnit)
                .build();
    }

    public static Builder builder() {
        return new AutoValue_Currency.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Currency build();

        public abstract Builder setCode(String code);

        public abstract Builder setNumericCode(int numericCode);

        public abstract Builder setMinorUnit(int minorUnit);

    }
}
