package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;
import com.solralio.utilities.ConversionUtility;
import com.solralio.utilities.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyAdjustment extends BaseParcel implements Parcelable, ICpToJson {
    private static final String TAG = LoyaltyAdjustment.class.getSimpleName();
    private String mPublisher;
    private String mPublisherId;
    private ArrayList<Offer> mLoyaltyOffers;
    private ArrayList<LoyaltyIdentifier> mLoyaltyIdentifiers;
    private String mQrCodeString;

    /**
     * Gets the program publisher name
     * @return publisher name
     */
    public String getPublisher() {
        return mPublisher;
    }

    /**
     * Sets the Publisher Name. This is configured by the merchant identifying the program publisher
     * @param publisher publisher name
     */
    public void setPublisher(String publisher) {
        mPublisher = publisher;
    }

    /**
     * Get the publisher Id
     * @return publisher Id
     */
    public String getPublisherId() {
        return mPublisherId;
    }

    /**
     * Sets the Publisher ID. This is configure by the merchant identifying the program publisher
     * @param publisher_id publisher Id
     */
    public void setPublisherId(String publisher_id) {
        mPublisherId = publisher_id;
    }

    /**
     * Gets array of individual loyalty offers applied as an array
     * @return An array of Offers
     */
    public Offer[] getLoyaltyOffers() {
        // Returns null rather than an empty array when there are no offers.
        Offer[] loyaltyOffers = null;
        if(mLoyaltyOffers != null && !mLoyaltyOffers.isEmpty()){
            loyaltyOffers = mLoyaltyOffers.toArray(new Offer[mLoyaltyOffers.size()]);
        }
        return loyaltyOffers;
    }

    /**
     * Gets individual loyalty offers applied as a list
     * @return List of Offers
     */
    public ArrayList<Offer> getLoyaltyOffersList() {
        // Returns the live list, so changes made by the caller change this object, and it is null
        // if never set.
        return mLoyaltyOffers;
    }

    /**
     * Adds a LoyaltyOffers (list) that represent an individual loyalty offer applied on the current transaction
     * to perform an adjustment for a loyalty program
     * @param LoyaltyOffers list of Offers
     */
    public void addLoyaltyOffers(ArrayList<Offer> LoyaltyOffers) {
        // Null or empty input is ignored. The first non-empty call copies the list, and later
        // calls append, duplicates included.
        if(LoyaltyOffers != null && !LoyaltyOffers.isEmpty()){
            if(mLoyaltyOffers == null){
                mLoyaltyOffers = new ArrayList<>(LoyaltyOffers);
            }else{
                mLoyaltyOffers.addAll(LoyaltyOffers);
            }
        }
    }

    /**
     * Adds a LoyaltyOffer that represents an individual loyalty offer applied on the current transaction
     * to perform an adjustment for a loyalty program
     * @param loyaltyOffer A Offer
     */
    public void addLoyaltyOffer(Offer loyaltyOffer) {
        // Null offers are skipped. The list is created on first use with room for one entry.
        if(loyaltyOffer != null){
            if(mLoyaltyOffers == null){
                mLoyaltyOffers = new ArrayList<>(1);
            }
            mLoyaltyOffers.add(loyaltyOffer);
        }
    }

    /**
     * Removes a LoyaltyOffer from the List
     * @param loyaltyOffer A LoyaltyOffer
     */
    public void removeLoyaltyOffer(Offer loyaltyOffer){
        if(mLoyaltyOffers != null && loyaltyOffer != null){
            // List.remove drops only the first element equal to the argument.
            mLoyaltyOffers.remove(loyaltyOffer);
        }
    }

    /**
     * Gets the loyalty program details
     * @return LoyaltyIdentifier Array
     */
    public LoyaltyIdentifier[] getLoyaltyIdentifiers() {
        // Returns null rather than an empty array when there are no identifiers.
        LoyaltyIdentifier[] loyaltyIdentifier = null;
        if(mLoyaltyIdentifiers != null && !mLoyaltyIdentifiers.isEmpty()){
            loyaltyIdentifier = mLoyaltyIdentifiers.toArray(new LoyaltyIdentifier[mLoyaltyIdentifiers.size()]);
        }
        return loyaltyIdentifier;
    }

    /**
     * Adds the loyalty program details
     * @param loyaltyIdentifiers LoyaltyIdentifier list
     */
    public void addLoyaltyIdentifiers(ArrayList<LoyaltyIdentifier> loyaltyIdentifiers) {
        // Same rules as addLoyaltyOffers: ignores null or empty input, copies on first use, then
        // appends.
        if(loyaltyIdentifiers != null && !loyaltyIdentifiers.isEmpty()){
            if(mLoyaltyIdentifiers == null){
                mLoyaltyIdentifiers = new ArrayList<>(loyaltyIdentifiers);
            }else{
                mLoyaltyIdentifiers.addAll(loyaltyIdentifiers);
            }
        }
    }

    /**
     * Adds the loyalty program details
     * @param loyaltyIdentifier A LoyaltyIdentifier
     */
    public void addLoyaltyIdentifier(LoyaltyIdentifier loyaltyIdentifier) {
        if(loyaltyIdentifier != null){
            if(mLoyaltyIdentifiers == null){
                mLoyaltyIdentifiers = new ArrayList<>(1);
            }
            mLoyaltyIdentifiers.add(loyaltyIdentifier);
        }
    }

    /**
     * Removes a LoyaltyIdentifier from the List
     * @param loyaltyIdentifier A LoyaltyIdentifier
     */
    public void removeLoyaltyIdentifier(LoyaltyIdentifier loyaltyIdentifier){
        if(mLoyaltyIdentifiers != null && loyaltyIdentifier != null){
            mLoyaltyIdentifiers.remove(loyaltyIdentifier);
        }
    }

    public String getQrCodeString() {
        return mQrCodeString;
    }

    public void setQrCodeString(String qrCodeString) {
        this.mQrCodeString = qrCodeString;
    }

    /**
     * Lists start empty, not null, so parceling and JSON building always have a list.
     */
    public LoyaltyAdjustment() {
        setupLists();
    }

    /**
     * Read order must match writeToParcel: base, publisher, publisher id, offers, identifiers, QR
     * string.
     */
    public LoyaltyAdjustment(Parcel in, int parcelVersion) {
        super(in, parcelVersion);
        // readTypedList fills an existing list, so both lists must be created before reading.
        setupLists();
        mPublisher = in.readString();
        mPublisherId = in.readString();
        in.readTypedList(mLoyaltyOffers, Offer.CREATOR);
        in.readTypedList(mLoyaltyIdentifiers, LoyaltyIdentifier.CREATOR);
        mQrCodeString = in.readString();
    }

    public static final Creator<LoyaltyAdjustment> CREATOR = new ParcelCreator<LoyaltyAdjustment>() {
        @Override
        public LoyaltyAdjustment createFromParcel(Parcel in) {
            // A complete LoyaltyAdjustment from the base creator is returned as is. Otherwise it
            // is read with the recommended version.
            BaseParcel base = super.createFromParcel(in);
            if(base != null && LoyaltyAdjustment.class.isInstance(base)) {
                return (LoyaltyAdjustment) base;
            }
            return new LoyaltyAdjustment(in, getRecommendedParcelVersion());
        }

        @Override
        public LoyaltyAdjustment[] newArray(int size) {
            return new LoyaltyAdjustment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mPublisher);
        dest.writeString(mPublisherId);
        dest.writeTypedList(mLoyaltyOffers);
        dest.writeTypedList(mLoyaltyIdentifiers);
        dest.writeString(mQrCodeString);
    }

    @Override
    public void setParcelVersion(int parcelVersion) {
        super.setParcelVersion(parcelVersion);
        // Passes the version on to every contained offer and identifier so nested entries are
        // written with the same version.
        safelySetParcelVersion(parcelVersion, mLoyaltyOffers);
        safelySetParcelVersion(parcelVersion, mLoyaltyIdentifiers);
    }

    @Override
    public JSONObject buildToCpJson() {
        JSONObject json = new JSONObject();
        String CP_PUBLISHER             = "Publisher";
        String CP_PUBLISHER_ID          = "Publisher_Id";
        String CP_LOYALTY_OFFER         = "Loyalty_Offers";
        String CP_LOYALTY_IDENTIFIERS   = "Loyalty_Identifiers";
        String CP_QR_CODE_STRING        = "QR_Code_String";

        try {
            // Null fields make put drop the key, so unset values are left out of the JSON.
            json.put(CP_PUBLISHER, mPublisher);
            json.put(CP_PUBLISHER_ID, mPublisherId);
            // Each list element is serialized through its own buildToCpJson.
            json.put(CP_LOYALTY_OFFER, ConversionUtility.buildListToCpJson(mLoyaltyOffers));
            json.put(CP_LOYALTY_IDENTIFIERS, ConversionUtility.buildListToCpJson(mLoyaltyIdentifiers));
            json.put(CP_QR_CODE_STRING, mQrCodeString);

        } catch (JSONException e) {
            Log.w(TAG, "SDK Unable to put value into this object. " +e.getMessage());
        }
        return json;
    }

    /**
     * Creates empty offer and identifier lists.
     */
    private void setupLists() {
        mLoyaltyOffers = new ArrayList<>();
        mLoyaltyIdentifiers = new ArrayList<>();
    }
}
