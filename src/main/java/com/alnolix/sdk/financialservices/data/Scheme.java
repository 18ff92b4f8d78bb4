/*
 * Public value type tying a card scheme id to that scheme's balance. create fills the builder with
 * both values and builds it, and CREATOR hands parcel reading to AutoValue_Scheme, so either route
 * yields that concrete class.
 */
package com.alnolix.sdk.financialservices.data;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Scheme implements Parcelable {

    public static final Creator<Scheme> CREATOR = new Creator<Scheme>() {
        @Override
        public Scheme createFromParcel(Parcel in) {
            return AutoValue_Scheme.CREATOR.createFromParcel(in);
        }

        @Override
        public Scheme[] newArray(int size) {
            return AutoValue_Scheme.CREATOR.newArray(size);
        }
    };

    /**
     * The parcel form handles a null id or a null balance, since AutoValue_Scheme marks both.
     */
    public static Scheme create(String cardSchemeId,
            Balance balance) {
        return builder()
                .setCardSchemeId(cardSchemeId)
                .setBalance(balance)
                .build();
    }

    public abstract Balance balance();

    public abstract String cardSchemeId();

    static Builder builder() {
        return new $AutoValue_Scheme.Builder();
    }

    abstract static class Builder {
        abstract Builder setBalance(Balance value);

        abstract Builder setCardSchemeId(String value);

        abstract Scheme build();
    }
}
