/*
 * Immutable AutoValue value pairing an integer application identifier with a service class name,
 * able to cross Android process boundaries as a Parcelable. Instances come from builder(), and
 * parceling in both directions is delegated to the generated subclass.
 */
package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;

/**
 * This class contains the AID and the service of the used application.
 */
@AutoValue
@SuppressWarnings({"unused", "SpellCheckingInspection"})
public abstract class UsedApplication implements Parcelable {

    // Android finds this public static field named CREATOR when unparcelling; it forwards to the
    // generated creator so fields are read in the order the generated class writes them.
    public static final Parcelable.Creator<UsedApplication> CREATOR = new Parcelable.Creator<UsedApplication>() {
        @Override
        public UsedApplication createFromParcel(Parcel parcel) {
            return AutoValue_UsedApplication.CREATOR.createFromParcel(parcel);
        }

        @Override
        public UsedApplication[] newArray(int size) {
            return AutoValue_UsedApplication.CREATOR.newArray(size);
        }
    };

    /**
     * The Application Identifier.
     */
    @NonNull
    public abstract int getApplicationIdentifier();
    /**
     * The Service Class name.
     */
    @NonNull
    public abstract String getServiceClassName();

    public static Builder builder() {
        return new $AutoValue_UsedApplication.Builder();
    }

    /**
     * Builder I/F for a {@link UsedApplication}.
     */
    @AutoValue.Builder
    public interface Builder {

        /**
         * AutoValue's build() throws IllegalStateException if either property was never set,
         * including the primitive identifier.
         */
        UsedApplication build();

        Builder setApplicationIdentifier(int aid);

        Builder setServiceClassName(String servceClassName);
    }
}
