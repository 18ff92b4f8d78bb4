/*
 * Holds a donation amount and its description, and carries them across Android parcels and to and
 * from a flat JSON object. Parcelling writes the parent's state first, then the amount through
 * ConversionUtility, then the description, and the parcel constructor reads them back in that same
 * order. The JSON form stores the amount as a text decimal, and buildFromCpJson copies any keys it
 * finds into a given entity, or into this object when none is given.
 */
package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;
import com.solralio.utilities.CPBaseParcel;
import com.solralio.utilities.ConversionUtility;
import com.solralio.utilities.Log;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class containing details about donation
 */
public class Donation extends CPBaseParcel implements Parcelable, ICpToJson {
    private static final String TAG = Donation.class.getSimpleName();
    /**
     * Starts at zero, so a new Donation's JSON shows the amount as "0.0", not an absent key.
     */
    private BigDecimal mDonationAmount = new BigDecimal(0);
    private String mDescription;

    /**
     * Donation constructor
     */
    public Donation() {
        // empty constructor
    }

    /**
     * The reads must follow writeToParcel exactly: parent state, then the amount, then the
     * description. Reordering either side shifts every later field.
     */
    public Donation(Parcel in, int version) {
        super(in, version);
        mDonationAmount = ConversionUtility.readBigDecimalFromParcel(in);
        mDescription = in.readString();
    }

    public BigDecimal getDonationAmount() {
        return mDonationAmount;
    }

    public void setDonationAmount(BigDecimal donationAmount) {
        mDonationAmount = donationAmount;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ConversionUtility.writeBigDecimalToParcel(mDonationAmount, dest);
        dest.writeString(mDescription);
    }

    void update(Donation otherDonationObj) {
    }

    @Override
    public JSONObject buildToCpJson() {
        JSONObject json = new JSONObject();
        String CP_DONATION_AMOUNT   = "Donation_Amount";
        String CP_DESCRIPTION       = "Description";

        try {
            // The amount goes through double before becoming text, so 12.50 is written as "12.5".
            // A null amount passes null, which leaves the key out.
            json.put(CP_DONATION_AMOUNT, getDonationAmount() != null ? String.valueOf(getDonationAmount().doubleValue()) : null);
            json.put(CP_DESCRIPTION, getDescription());
        } catch (JSONException e) {
            // If a put fails, the object is still returned, holding only the keys put before the
            // failure.
            Log.w(TAG, "SDK Unable to put value into this object. " +e.getMessage());
        }
        return json;
    }

    @Override
    protected <CPEntityType extends CPBaseParcel> CPEntityType buildFromCpJson(JSONObject json, CPEntityType entity) {
        CPEntityType retEntity;
        String CP_DONATION_AMOUNT   = "Donation_Amount";
        String CP_DESCRIPTION       = "Description";

        // Fields are written into the caller's entity when one is given, or into this object
        // otherwise. The Donation casts below assume that target is a Donation.
        if (entity != null) {
            retEntity = entity;
        }
        else{
            retEntity = (CPEntityType)this;
        }

        // An absent key gives null, so the current amount is kept rather than cleared. The same
        // holds for the description below.
        String rawDonationValue = json.optString(CP_DONATION_AMOUNT, null);
        if(rawDonationValue != null) {
            ((Donation) retEntity).setDonationAmount(ConversionUtility.parseAmount(rawDonationValue));
        }

        String rawDescription = json.optString(CP_DESCRIPTION, null);
        if(rawDescription != null){
            ((Donation) retEntity).setDescription(rawDescription);
        }
        return retEntity;
    }

    public static final Creator<Donation> CREATOR = new ParcelCreator<Donation>() {
        @Override
        public Donation createFromParcel(Parcel in) {
            // The parent creator is tried first, and its result is used only when it is a
            // Donation. Otherwise the object is built from the parcel at the recommended version.
            BaseParcel base = super.createFromParcel(in);
            if(base != null && Donation.class.isInstance(base)) {
                return (Donation) base;
            }
            return new Donation(in, getRecommendedParcelVersion());
        }

        @Override
        public Donation[] newArray(int size) {
            return new Donation[size];
        }
    };
}
