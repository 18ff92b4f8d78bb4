package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;
import com.solralio.utilities.CPBaseParcel;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * During a commit message, basket offers and merchandise, as well as loyalty information
 * can be sent to the Commerce Platform and transaction backend.  The set of merchandise items
 * and offers are contained in this basket.
 */
public class Basket extends CPBaseParcel implements Parcelable {

    private ArrayList<Merchandise> mMerchandises;

    private String mInvoiceId;

    private String mLoyaltyId;

    private String mCurrency;

    private ArrayList<Offer> mOffers;

    private ArrayList<Donation> mDonations;

    /**
     * These package-private getters return the live lists, not copies, so changes made through
     * them alter the basket.
     */
    ArrayList<Merchandise> getMerchandiseList() {
        return mMerchandises;
    }

    ArrayList<Offer> getOfferList() {
        return mOffers;
    }

    ArrayList<Donation> getDonationList() {
        return mDonations;
    }

    /**
     * Stores the reference given, so the caller's list becomes the basket's list.
     */
    private void setMerchandises(ArrayList<Merchandise> merchandise) {
        mMerchandises = merchandise;
    }

    private void setOffers(ArrayList<Offer> offers) {
        mOffers = offers;
    }

    private void setDonations(ArrayList<Donation> donations) {
        mDonations = donations;
    }

    /**
     * Sets the loyalty ID associated with the basket being processed to accrue or redeem loyalty points.
     *
     * @param loyaltyId
     *            The customer's loyalty ID.
     */
    public void setLoyaltyId(String loyaltyId) {
        mLoyaltyId = loyaltyId;
    }

    /**
     * Returns the loyalty ID associated with the basket being processed.
     *
     * @return String with the loyalty ID for the basket.
     */
    public String getLoyaltyId() {
        return mLoyaltyId;
    }

    /**
     * Returns the invoice ID associated with the basket being processed.
     *
     * @return String with the invoice ID for the basket.
     */
    public String getInvoiceId() {
        return mInvoiceId;
    }

    /**
     * Sets the invoice ID for the basket.  The invoice ID should identify an invoice in a POS system that
     * should receive any total and loyalty credit for the basket.
     *
     * @param invoiceId
     *            The invoice ID for the basket.
     */
    public void setInvoiceId(String invoiceId) {
        this.mInvoiceId = invoiceId;
    }

    /**
     * Returns the currency code associated with the basket being processed.
     *
     * @return String with the currency code for the basket.
     */
    public String getCurrency() {
        return mCurrency;
    }

    /**
     * Sets the merchandises associated with this transaction.
     *
     * @param merchandise The array representation of the merchandise item list.
     */
    public void setMerchandises(Merchandise[] merchandise) {
        // Copies the array into a new ArrayList, so later writes to the array do not reach the
        // basket. A null array throws NullPointerException.
        setMerchandises(new ArrayList<Merchandise>(Arrays.asList(merchandise)));
    }

    /**
     * Gets the list of merchandise items that are contained in the transaction.
     *
     * @return The list of merchandise items.
     */
    public Merchandise[] getMerchandises() {
        // Each call returns a new array, but the elements are shared with the basket.
        return mMerchandises.toArray(new Merchandise[mMerchandises.size()]);
    }

    /**
     * Set the offers to be applied to the transaction.
     * @param offers
     *            List of offers to be applied.
     */
    public void setOffers(Offer[] offers) {
        setOffers(new ArrayList<Offer>(Arrays.asList(offers)));
    }

    /**
     * Gets the list of offers associated with this transaction
     *
     * @return Array of offer entities associated with offers for this transaction.
     */
    public Offer[] getOffers() {
        return mOffers.toArray(new Offer[mOffers.size()]);
    }

    /**
     * Sets the donations to be applied to the transaction.
     * @param donations
     *            List of donations to be applied.
     */
    public void setDonations(Donation[] donations) {
        setDonations(new ArrayList<Donation>(Arrays.asList(donations)));
    }

    /**
     * Gets the list of donations associated with this transaction.
     *
     * @return Array of donation entities for this transaction.
     */
    public Donation[] getDonations() {
        return mDonations.toArray(new Donation[mDonations.size()]);
    }

    /**
     * Sets the currency code for the basket.  This is the currency code that should be used as the currency
     * for the total transaction amount.  This field is informational only, and does not change the way in which
     * a total amount is displayed.
     *
     * @param currency
     *            The currency code for the basket.
     */
    public void setCurrency(String currency) {
        this.mCurrency = currency;
    }

    public Basket() {
        super();
        setupLists();
    }

    private void setupLists() {
        mMerchandises = new ArrayList<Merchandise>();
        mOffers = new ArrayList<Offer>();
        mDonations = new ArrayList<Donation>();
    }


    /**
     * Clears the merchandise, offers and donations.
     *
     * Does not clear invoice, loyalty or currency information.
     */
    public void clear() {
        // Empties the existing lists in place, so lists returned by the package-private getters
        // also become empty.
        mMerchandises.clear();
        mOffers.clear();
        mDonations.clear();
    }

    public Basket(Parcel in, int parcelVersion) {
        super(in, parcelVersion);
        mInvoiceId = in.readString();
        mLoyaltyId = in.readString();
        // Currency exists only from parcel version 5 on. Both reader and writer skip it below
        // that, so they must agree on the version or the later fields shift.
        if (parcelVersion >= 5) {
            mCurrency = in.readString();
        }
        // The lists must exist before readTypedList fills them, in the order merchandise, offers,
        // donations, matching writeToParcel.
        setupLists();
        in.readTypedList(mMerchandises, Merchandise.CREATOR);
        in.readTypedList(mOffers, Offer.CREATOR);
        in.readTypedList(mDonations, Donation.CREATOR);
    }

    @Override
    protected <CPEntityType extends CPBaseParcel> CPEntityType buildFromCpJson(JSONObject jsonObject,
                                                                               CPEntityType existingInstance) {
        // Fills existingInstance when one is given; otherwise fills this instance.
        Basket basket = existingInstance != null ? (Basket) existingInstance : this;

        // A missing key leaves the loyalty ID and currency unchanged. The invoice ID is never read
        // from JSON.
        String loyaltyId = jsonObject.optString("Loyalty_Id", null);

        if (loyaltyId != null) {
            basket.setLoyaltyId(loyaltyId);
        }

        String currency = jsonObject.optString("Currency", null);
        if (currency != null) {
            basket.setCurrency(currency);
        }

        // Unlike the strings above, the three lists are always replaced with whatever
        // buildListFromCpJson returns for their keys.
        ArrayList<Merchandise> merchandiseList = buildListFromCpJson(jsonObject, Merchandise.class, "Merchandises");
        basket.setMerchandises(merchandiseList);

        ArrayList<Offer> offersList = buildListFromCpJson(jsonObject, Offer.class, "Offers");
        basket.setOffers(offersList);

        ArrayList<Donation> donationList = buildListFromCpJson(jsonObject, Donation.class, "Donations");
        basket.setDonations(donationList);

        return (CPEntityType) basket;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mInvoiceId);
        out.writeString(mLoyaltyId);
        // Uses the same version-5 cutoff as the parcel constructor, so both sides agree on whether
        // currency is present.
        if (this.getParcelVersion() >= 5) {
            out.writeString(mCurrency);
        }
        out.writeTypedList(mMerchandises);
        out.writeTypedList(mOffers);
        out.writeTypedList(mDonations);
    }

    public static final Parcelable.Creator<Basket> CREATOR = new ParcelCreator<Basket>() {

        @Override
        public Basket createFromParcel(Parcel source) {
            BaseParcel baseParcel = super.createFromParcel(source);
            if (baseParcel != null && Basket.class.isInstance(baseParcel)) {
                return (Basket) baseParcel;
            }
            return new Basket(source, getRecommendedParcelVersion());
        }

        @Override
        public Basket[] newArray(int size) {
            return new Basket[size];
        }

    };

    /**
     * Hands the same version to the entries of each list, so nested entries are parceled with the
     * basket's version.
     */
    @Override
    public void setParcelVersion(int parcelVersion) {
        super.setParcelVersion(parcelVersion);
        safelySetParcelVersion(parcelVersion, mMerchandises);
        safelySetParcelVersion(parcelVersion, mOffers);
        safelySetParcelVersion(parcelVersion, mDonations);

    }
}
