package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;
import com.solralio.utilities.ConversionUtility;
import com.solralio.utilities.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the adjustments made to the Basket. Will contain the Basket status,
 * as well as the adjusted Offers and Donations.
 */
public class BasketAdjustment extends BaseParcel implements Parcelable, ICpToJson {

    /**
     * Tag used for logging.
     */
    private static final String TAG = BasketAdjustment.class.getSimpleName();

    /**
     * Controls buildToCpJson: offers and donations are written to JSON only when this is true.
     */
    private boolean mIsBasketAdjusted = false;

    private ArrayList<Offer> mOffers;

    private ArrayList<Donation> mDonations;

    /**
     * Provides the current adjusted state of the Basket.
     *
     * @return True if an adjustment was made to the basket, false otherwise.
     */
    public boolean getIsBasketAdjusted() {
        return mIsBasketAdjusted;
    }

    /**
     * Sets the Basket Adjusted status.
     *
     * @param isBasketAdjusted The Adjusted state of the Basket.
     */
    public void setBasketAdjusted(boolean isBasketAdjusted) {
        mIsBasketAdjusted = isBasketAdjusted;
    }

    /**
     * Adds the provided Offer to the Offers being returned as part of the Basket Adjustment.
     *
     * @param offer The offer to add to the Adjustments return.
     */
    public void addOffer(Offer offer) {
        // A null offer is ignored; the list is created on first use if it does not yet exist.
        if (offer != null) {
            if (mOffers == null) {
                mOffers = new ArrayList<>(1);
            }
            mOffers.add(offer);
        }
    }

    /**
     * Removes the provided Offer from the Offers being returned as part of the Basket Adjustment.
     *
     * @param offer The offer to remove from the Adjustments return.
     */
    public void removeOffer(Offer offer) {
        if (mOffers != null && offer != null) {
            // Removes only the first element equal to offer; does nothing if it is absent.
            mOffers.remove(offer);
        }
    }

    /**
     * Gets the Offers which are adjusted within the Basket.
     *
     * @return A list of the adjusted Offers.
     */
    public Offer[] getOffers() {
        // Returns null, not an empty array, when there are no offers.
        Offer[] returnOffers = null;
        if (mOffers != null && (!mOffers.isEmpty())) {
            returnOffers = mOffers.toArray(new Offer[mOffers.size()]);
        }
        return returnOffers;
    }

    /**
     * Returns the live list, not a copy; it may be empty.
     */
    public ArrayList<Offer> getOffersList() {
        return mOffers;
    }

    /**
     * Adds the provided Offers to the Offers being returned as part of the Basket Adjustment.
     *
     * @param offers The offers to add to the Adjustments return.
     */
    public void addOffers(List<Offer> offers) {
        // Null or empty input does nothing. Entries are appended after the existing ones, and
        // duplicates are kept.
        if (offers != null && !offers.isEmpty()) {
            if (mOffers == null) {
                mOffers = new ArrayList<>(offers);
            } else {
                mOffers.addAll(offers);
            }
        }
    }

    /**
     * Adds the provided Donation to the Donations being returned as part of the Basket Adjustment.
     *
     * @param donation The donation to add to the Adjustments return.
     */
    public void addDonation(Donation donation) {
        // A null donation is ignored; the list is created on first use if it does not yet exist.
        if (donation != null) {
            if (mDonations == null) {
                mDonations = new ArrayList<>(1);
            }
            mDonations.add(donation);
        }
    }

    /**
     * Removes the provided Donation from the Donations being returned as part of the Basket Adjustment.
     *
     * @param donation The donation to remove from the Adjustments return.
     */
    public void removeDonation(Donation donation) {
        if (mDonations != null && donation != null) {
            // Removes only the first element equal to donation.
            mDonations.remove(donation);
        }
    }

    /**
     * Gets the Donations which are adjusted within the Basket.
     *
     * @return A list of the adjusted Donations.
     */
    public Donation[] getDonations() {
        // Returns null, not an empty array, when there are no donations.
        Donation[] returnDonations = null;
        if (mDonations != null && (!mDonations.isEmpty())) {
            returnDonations = mDonations.toArray(new Donation[mDonations.size()]);
        }
        return returnDonations;
    }

    /**
     * Adds the provided Donations to the Donations being returned as part of the Basket Adjustment.
     *
     * @param donations The donations to add to the Adjustments return.
     */
    public void addDonations(List<Donation> donations) {
        // Null or empty input does nothing; entries are appended and duplicates are kept.
        if (donations != null && !donations.isEmpty()) {
            if (mDonations == null) {
                mDonations = new ArrayList<>(donations);
            } else {
                mDonations.addAll(donations);
            }
        }
    }

    public BasketAdjustment() {
        setupLists();
    }

    public BasketAdjustment(Parcel in, int parcelVersion) {
        super(in, parcelVersion);
        // The lists must exist before readTypedList fills them. The read order matches
        // writeToParcel: flag, offers, donations.
        setupLists();
        mIsBasketAdjusted = in.readInt() == 1;
        in.readTypedList(mOffers, Offer.CREATOR);
        in.readTypedList(mDonations, Donation.CREATOR);
    }

    private void setupLists() {
        mOffers = new ArrayList<Offer>();
        mDonations = new ArrayList<Donation>();
    }

    @Override
    public void setParcelVersion(int parcelVersion) {
        super.setParcelVersion(parcelVersion);
        safelySetParcelVersion(parcelVersion, mOffers);
        safelySetParcelVersion(parcelVersion, mDonations);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // The flag is written as an int, 1 or 0, and the constructor reads it back by comparing
        // with 1.
        dest.writeInt(mIsBasketAdjusted ? 1 : 0);
        dest.writeTypedList(mOffers);
        dest.writeTypedList(mDonations);
    }

    public static final Parcelable.Creator<BasketAdjustment> CREATOR = new ParcelCreator<BasketAdjustment>() {

        @Override
        public BasketAdjustment createFromParcel(Parcel source) {
            BaseParcel baseParcel = super.createFromParcel(source);
            if (baseParcel != null && BasketAdjustment.class.isInstance(baseParcel)) {
                return (BasketAdjustment) baseParcel;
            }
            return new BasketAdjustment(source, getRecommendedParcelVersion());
        }

        @Override
        public BasketAdjustment[] newArray(int size) {
            return new BasketAdjustment[size];
        }

    };

    @Override
    public JSONObject buildToCpJson() {

        JSONObject jsonObject = new JSONObject();

        try {
            // When the basket is not adjusted, the JSON holds only Basket_Adjusted, and its offers
            // and donations are left out.
            jsonObject.put("Basket_Adjusted", mIsBasketAdjusted);

            if (mIsBasketAdjusted) {
                jsonObject.put("Offers", ConversionUtility.buildListToCpJson(mOffers));
                jsonObject.put("Donations", ConversionUtility.buildListToCpJson(mDonations));
            }
        } catch (JSONException e) {
            // A failed put is only logged, and the fields written up to that point are still
            // returned.
            Log.w(TAG, "SDK Unable to put value into this object. " + e.getMessage());

        }
        return jsonObject;
    }
}
