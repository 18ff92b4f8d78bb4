/*
 * Represents a merchant with an id, name and address, readable by anyone but settable only from
 * within the package, and carries them through Android parcels after the base class's data. The
 * constructor reads the three strings in the order writeToParcel writes them, so the two must
 * change together. CREATOR uses the base creator's object when it is a Merchant and otherwise
 * builds one at the recommended parcel version.
 */
package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;

/**
 * Represents a merchant
 *
 */
public class Merchant extends BaseParcel implements Parcelable {

    private String mMerchantId;

    /**
     * Return the merchant id
     *
     * @return merchant id
     */

    public String getMerchantId() {
        return mMerchantId;
    }

    /**
     * Package-private, so only code in this package can change the id.
     */
    void setMerchantId(String merchantId) {
        this.mMerchantId = merchantId;
    }

    private String mMerchantName;

    /**
     * Return merchant name
     *
     * @return merchant name
     */
    public String getMerchantName() {
        return mMerchantName;
    }

    void setMerchantName(String merchantName) {
        this.mMerchantName = merchantName;
    }

    private String mMerchantAddress;

    /**
     * Return merchant address
     *
     * @return merchant address
     */
    public String getMerchantAddress() {
        return mMerchantAddress;
    }

    void setMerchantAddress(String merchantAddress) {
        this.mMerchantAddress = merchantAddress;
    }

    /**
     *
     * @param in
     *            Parcel to construct the object from
     */
    public Merchant(Parcel in, int parcelVersion) {
        super(in, parcelVersion);
        // Reads must follow the write order in writeToParcel: id, name, then address.
        mMerchantId = in.readString();
        mMerchantName = in.readString();
        mMerchantAddress = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base data comes first, because the constructor calls the base constructor before reading
        // these strings.
        super.writeToParcel(dest, flags);

        dest.writeString(mMerchantId);
        dest.writeString(mMerchantName);
        dest.writeString(mMerchantAddress);
    }

    public static final Parcelable.Creator<Merchant> CREATOR = new ParcelCreator<Merchant>() {
        @Override
        public Merchant createFromParcel(Parcel in) {
            // Falls back to reading a new Merchant when the base creator gives null or another
            // type.
            BaseParcel rv = super.createFromParcel(in);
            if (rv != null && Merchant.class.isInstance(rv)) {
                return (Merchant)rv;
            }
            else {
                return new Merchant(in, getRecommendedParcelVersion());
            }
        }

        @Override
        public Merchant[] newArray(int size) {
            return new Merchant[size];
        }
    };

}
