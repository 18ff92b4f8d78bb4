/*
 * Carries a merchant venue's id, name and address across a Parcel. Venue's own fields follow
 * whatever data BaseParcel writes, and CREATOR decides how an instance is rebuilt.
 */
package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;

/**
 * Information about the venue of a merchant. The venue is a place where the
 * merchant conducts business.
 */
public class Venue extends BaseParcel implements Parcelable {
    private String mVenueId;
    private String mVenueName;
    private String mVenueAddress;

    /**
     * Reads must follow writeToParcel's order: base data first, then id, name and address.
     * Reordering either side shifts every string.
     */
    public Venue(Parcel source, int version) {
        super(source, version);
        mVenueId = source.readString();
        mVenueName = source.readString();
        mVenueAddress = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mVenueId);
        dest.writeString(mVenueName);
        dest.writeString(mVenueAddress);
    }

    public static final Parcelable.Creator<Venue> CREATOR = new ParcelCreator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel source) {
            // A Venue returned by the base creator is used as is; otherwise one is read from the
            // same parcel at the recommended version.
            BaseParcel p = super.createFromParcel(source);
            if (p!=null && Venue.class.isInstance(p))
                return (Venue) p;
            else
                return new Venue(source, getRecommendedParcelVersion());
        }

        @Override
        public Venue[] newArray(int size)
        { return new Venue[size]; }
    };
}
