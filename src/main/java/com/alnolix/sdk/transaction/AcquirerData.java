/*
 * A public read-only view of an acquirer's id and name. Callers get instances only through the two
 * create factories, which go through the package-private Builder so its null and completeness
 * checks always run.
 */
package com.alnolix.sdk.transaction;

import android.os.Parcelable;

public abstract class AcquirerData implements Parcelable {

    public abstract String acquirerId();

    public abstract String acquirerName();

    public static AcquirerData create(String acquirerId, String acquirerName) {
        return builder()
                .setAcquirerId(acquirerId)
                .setAcquirerName(acquirerName)
                .build();
    }

    /**
     * Both fields are set to empty strings rather than left unset, so build() passes its
     * missing-property check.
     */
    public static AcquirerData create() {
        return builder()
                .setAcquirerId("")
                .setAcquirerName("")
                .build();
    }

    static Builder builder() {
        return new $AutoValue_AcquirerData.Builder();
    }

    abstract static class Builder {
        abstract Builder setAcquirerId(String acquirerId);

        abstract Builder setAcquirerName(String acquirerName);

        abstract AcquirerData build();
    }
}
