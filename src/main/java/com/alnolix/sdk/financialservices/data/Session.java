/*
 * Public value type for a session: an overall balance plus the schemes in it, each carrying its
 * own balance. create goes through the builder, and CREATOR delegates to AutoValue_Session, which
 * writes the balance and then the scheme list.
 */
package com.alnolix.sdk.financialservices.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public abstract class Session implements Parcelable {

    public static final Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel in) {
            return AutoValue_Session.CREATOR.createFromParcel(in);
        }

        @Override
        public Session[] newArray(int size) {
            return AutoValue_Session.CREATOR.newArray(size);
        }
    };

    public static Session create(Balance balance,
            List<Scheme> listScheme) {
        // The list is passed on as given; parceling later rebuilds it as a new ArrayList of
        // unmarshalled schemes.
        return builder()
                .setBalance(balance)
                .setListScheme(listScheme)
                .build();
    }

    public abstract Balance balance();

    public abstract List<Scheme> listScheme();

    static Builder builder() {
        return new $AutoValue_Session.Builder();
    }

    abstract static class Builder {
        abstract Builder setBalance(Balance value);

        abstract Builder setListScheme(List<Scheme> value);

        abstract Session build();
    }

}
