package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;
import com.solralio.utilities.CPBaseParcel;
import com.solralio.utilities.ConversionUtility;

import org.json.JSONObject;

/**
 * Holds the stored-value card information returned by card reader.
 */
public class StoredValueCardInformation extends CardInformation {
    /**
     * Phone card type
     */
    public static final String PHONE_CARD_TYPE = "PHONE_CARD_TYPE";

    /**
     * Card that is provided by Foodstamp or similar
     */
    public static final String EBT_CARD_TYPE = "EBT_CARD_TYPE";

    /**
     * Other card type
     */
    public static final String OTHER_CARD_TYPE = "OTHER_CARD_TYPE";

    /**
     * Gift card provided by the retailers
     */
    public static final String GIFT_CARD_TYPE = "GIFT_CARD_TYPE";

    /**
     * The type of EBT card
     */
    public enum EbtType {
        FOOD_BENEFITS,
        CASH_BENEFITS,
        UNKNOWN,
        INVALID
    }

    /**
     * The card's service provider
     */
    private String mProvider;

    /**
     * Type of the card, PHONE_CARD_TYPE, EBT_CARD_TYPE, etc
     */
    private String mType;

    /**
     * The card pin in encrypted or plain text
     */
    private String mPinCode;

    /**
     * The card Cvv2, Card Verified Value
     */
    private String mCvv2;

    /**
     * The barcode of the card, usually for the gift card
     */
    private String mBarcode;

    /**
     * The type of the EBT card
     */
    private EbtType mEbtType;

    /**
     * Returns the card provider
     *
     * @return the card's service provider
     */
    public String getProvider() {
        return mProvider;
    }

    /**
     * Sets the card provider
     *
     * @param provider is the service provider of the card
     */
    public void setProvider(String provider) {
        mProvider = provider;
    }

    /**
     * Returns the type of card
     *
     * @return the type of the card, PHONE_CARD_TYPE, EBT_CARD_TYPE, etc
     */
    public String getType() {
        return mType;
    }

    /**
     * Sets the card type
     *
     * @param type is the type of the card
     */
    public void setType(String type) {
        mType = type;
    }

    /**
     * Sets the pincode of the card in plain text or encrypted format
     *
     * @param pinCode is phone card pin value
     */
    public void setPinCode(String pinCode) {
        mPinCode = pinCode;
    }

    /**
     * Returns the pin code of the card
     *
     * @return the pin code in plain text or encrypted format
     */
    public String getPinCode() {
        return mPinCode;
    }

    /**
     * Sets the card Cvv2
     *
     * @param cvv2 Card Cvv2 regardless the format, e,g. encrypted or plain text
     */
    public void setCvv2(String cvv2) {
        mCvv2 = cvv2;
    }

    /**
     * Returns the card Cvv2
     *
     * @return The card's Cvv2 value in either plain text or encrypted format
     */
    public String getCvv2() {
        return mCvv2;
    }

    /**
     * Sets the card barcode
     *
     * @param barcode the barcode of the card
     */
    public void setBarcode(String barcode) {
        mBarcode = barcode;
    }

    /**
     * Returns the card barcode
     *
     * @return card barcode
     */
    public String getBarcode() {
        return mBarcode;
    }

    public EbtType getEbtType() {
        return mEbtType;
    }

    public void setEbtType(EbtType mEbtType) {
        this.mEbtType = mEbtType;
    }

    /**
     * New cards start with the card status "NON_PCI_CARD" and the type OTHER_CARD_TYPE until a
     * setter changes them.
     */
    public StoredValueCardInformation() {
        setCardStatus("NON_PCI_CARD");
        mType = OTHER_CARD_TYPE;
    }

    /**
     * Fields are read in the order writeToParcel writes them, following the base card data.
     */
    public StoredValueCardInformation(Parcel source, int version) {
        super(source, version);
        // Skip the available balance written by writeToParcel.
        source.readString();
        // The provider is read only after the available balance string has been consumed; dropping
        // that skip would shift every later field by one.
        mProvider = source.readString();
        mType = source.readString();
        mPinCode = source.readString();
        mCvv2 = source.readString();
        mBarcode = source.readString();
        // The EBT type is read only when bytes remain, so a parcel that ends after the barcode
        // still loads, leaving the EBT type null.
        if (source.dataAvail() > 0) {
            mEbtType = ConversionUtility.readEnumFromParcel(source, EbtType.class);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The available balance is written here even though the parcel constructor skips it when
        // reading back.
        ConversionUtility.writeBigDecimalToParcel(this.getAvailableBalance(), dest);
        dest.writeString(mProvider);
        dest.writeString(mType);
        dest.writeString(mPinCode);
        dest.writeString(mCvv2);
        dest.writeString(mBarcode);
        ConversionUtility.writeEnumToParcel(dest, mEbtType);
    }

    @Override
    protected <CPEntityType extends CPBaseParcel> CPEntityType buildFromCpJson(JSONObject response, CPEntityType object) {
        // When no target object is given, this instance is filled from the JSON.
        return (CPEntityType) super.buildFromCpJson(response, object != null ? (StoredValueCardInformation) object : this);
    }


    public static final Parcelable.Creator<StoredValueCardInformation> CREATOR =
            new ParcelCreator<StoredValueCardInformation>() {
        @Override
        public StoredValueCardInformation createFromParcel(Parcel source) {
            // The base creator is tried first; a new instance is read at the recommended version
            // only if that yields null or another class.
            BaseParcel p = super.createFromParcel(source);
            if (p!=null && StoredValueCardInformation.class.isInstance(p)) {
                return (StoredValueCardInformation) p;
            } else {
                return new StoredValueCardInformation(source, getRecommendedParcelVersion());
            }
        }

        @Override
        public StoredValueCardInformation[] newArray(int size)
        { return new StoredValueCardInformation[size]; }
    };
}
