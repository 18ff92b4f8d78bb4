/*
 * Offer is a basket item that carries an offer's id, numeric type, refundable and combinable
 * flags, two decimal discounts and several codes. It travels two ways. A versioned Parcel form is
 * read by the constructor and written by writeToParcel, and both run after the BasketItem
 * superclass part and must keep the same field order. A JSON form is built by buildToCpJson and
 * read by buildFromCpJson, with OfferType turning the stored int into a constant name and back.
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

public class Offer extends BasketItem implements Parcelable, ICpToJson {

    /**
     * Log tag, used only by the warning in buildToCpJson.
     */
    private static final String TAG = "BasketItem";

    private String mOfferId;
    /**
     * Holds an OfferType id. The setter takes any int, but buildFromCpJson only ever stores ids of
     * real constants.
     */
    private int mOfferType;
    private boolean mOfferRefundable;
    private boolean mOfferCombinable;
    /**
     * Of the two discounts, only this one goes into the JSON output. mOfferDiscount, the
     * associated product code, the QR code and the reference line item id are kept only through
     * the Parcel.
     */
    private BigDecimal mOfferPercentDiscount;
    private BigDecimal mOfferDiscount;
    private String mProgramId;
    private String mMerchantOfferCode;
    private String mProductCode;
    private String mAssociatedProductCode;
    private String mSpecialProductCode;
    private String mQrCode;
    private String mReferenceBasketLineItemId;

    public Offer() {
    }

    public String getOfferId() {
        return mOfferId;
    }

    public void setOfferId(String offerId) {
        mOfferId = offerId;
    }

    public int getOfferType() {
        return mOfferType;
    }

    public void setOfferType(int offerType) {
        mOfferType = offerType;
    }

    /**
     * @deprecated Use getDescription() instead
     */
    @Deprecated
    public String getOfferDescription() {
        // No separate offer description field exists; this reads and writes the BasketItem
        // description.
        return getDescription();
    }

    /**
     * @deprecated Use setDescription() instead
     */
    @Deprecated
    public void setOfferDescription(String offerDescription) {
        setDescription(offerDescription);
    }

    public boolean getOfferRefundable() {
        return mOfferRefundable;
    }

    public void setOfferRefundable(boolean refundable) {
        mOfferRefundable = refundable;
    }

    public boolean getOfferCombinable() {
        return mOfferCombinable;
    }

    public void setOfferCombinable(boolean combinable) {
        mOfferCombinable = combinable;
    }

    public BigDecimal getOfferPercentDiscount() {
        return mOfferPercentDiscount;
    }

    public void setOfferPercentDiscount(BigDecimal offerPercentDiscount) {
        mOfferPercentDiscount = offerPercentDiscount;
    }

    public BigDecimal getOfferDiscount() {
        return mOfferDiscount;
    }

    public void setOfferDiscount(BigDecimal mOfferDiscount) {
        this.mOfferDiscount = mOfferDiscount;
    }

    public String getProgramId() {
        return mProgramId;
    }

    public void setProgramId(String mProgramId) {
        this.mProgramId = mProgramId;
    }

    public String getMerchantOfferCode() {
        return mMerchantOfferCode;
    }

    public void setMerchantOfferCode(String mMerchantOfferCode) {
        this.mMerchantOfferCode = mMerchantOfferCode;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public void setProductCode(String mProductCode) {
        this.mProductCode = mProductCode;
    }

    public String getAssociatedProductCode() {
        return mAssociatedProductCode;
    }

    public void setAssociatedProductCode(String associatedProductCode) {
        mAssociatedProductCode = associatedProductCode;
    }

    public String getSpecialProductCode() {
        return mSpecialProductCode;
    }

    public void setSpecialProductCode(String specialProductCode) {
        mSpecialProductCode = specialProductCode;
    }

    public String getQrCode() {
        return mQrCode;
    }

    public void setQrCode(String qrCode) {
        mQrCode = qrCode;
    }

    public String getReferenceBasketLineItemId() {
        return mReferenceBasketLineItemId;
    }

    public void setReferenceBasketLineItemId(String mReferenceBasketLineItemId) {
        this.mReferenceBasketLineItemId = mReferenceBasketLineItemId;
    }

    /**
     * Creator that first lets ParcelCreator try to produce the object and only reads the fields
     * itself when that gives nothing usable.
     */
    public static final Creator<Offer> CREATOR = new ParcelCreator<Offer>() {

        @Override
        public Offer createFromParcel(Parcel in) {

            BaseParcel parcel = super.createFromParcel(in);
            // The superclass may return some other BaseParcel type; only an Offer instance is
            // reused, anything else falls through to a fresh read.
            if (parcel != null && Offer.class.isInstance(parcel)) {
                return (Offer) parcel;
            }

            // The fallback read assumes the recommended version, so its layout must match what
            // writeToParcel produced.
            return new Offer(in, getRecommendedParcelVersion());
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };

    public Offer(Parcel in, int parcelVersion) {
        // The superclass reads its fields first, so these reads line up only when writeToParcel
        // also writes the superclass part first.
        super(in, parcelVersion);

        setOfferId(in.readString());
        setOfferType(in.readInt());
        // Streams below version 6 hold the description in this slot, right after the type. From
        // version 6 there is no slot here, so reading one would shift every later field by one
        // string.
        if (parcelVersion < 6) {
            setDescription(in.readString());
        }
        // Booleans are stored as ints, and only exactly 1 counts as true.
        setOfferRefundable(in.readInt() == 1);
        setOfferCombinable(in.readInt() == 1);
        setOfferPercentDiscount(ConversionUtility.readBigDecimalFromParcel(in));
        setOfferDiscount(ConversionUtility.readBigDecimalFromParcel(in));
        setProgramId(in.readString());
        setMerchantOfferCode(in.readString());
        setProductCode(in.readString());
        setAssociatedProductCode(in.readString());
        setSpecialProductCode(in.readString());
        setQrCode(in.readString());
        setReferenceBasketLineItemId(in.readString());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeString(getOfferId());
        out.writeInt(getOfferType());
        // Uses this object's own parcel version; the reader must pass the same version or the
        // stream misaligns from here on.
        if (getParcelVersion() < 6) {
            out.writeString(getDescription());
        }
        out.writeInt(getOfferRefundable() ? 1 : 0);
        out.writeInt(getOfferCombinable() ? 1 : 0);
        ConversionUtility.writeBigDecimalToParcel(getOfferPercentDiscount(), out);
        ConversionUtility.writeBigDecimalToParcel(getOfferDiscount(), out);
        out.writeString(getProgramId());
        out.writeString(getMerchantOfferCode());
        out.writeString(getProductCode());
        out.writeString(getAssociatedProductCode());
        out.writeString(getSpecialProductCode());
        out.writeString(getQrCode());
        out.writeString(getReferenceBasketLineItemId());
    }

    /**
     * To create the json object.
     */
    @Override
    public JSONObject buildToCpJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Offer_Id", getOfferId());
            jsonObject.put("Program_Id", getProgramId());
            // Turns the stored id into its constant name, for example 3 becomes
            // "PRODUCT_DISCOUNT". An id with no constant, such as 9, gives null.
            OfferType offerType = OfferType.findById(getOfferType());
            // org.json's put removes the key when the value is null, so an unknown type, like any
            // null string below, is left out of the output.
            jsonObject.put("Offer_Type", (offerType != null) ? offerType.name() : null);
            jsonObject.put("Offer_Description", getDescription());
            jsonObject.put("Offer_Refundable", getOfferRefundable());
            jsonObject.put("Offer_Combinable", getOfferCombinable());
            // The BigDecimal is put as a Number, not as text.
            jsonObject.put("Offer_Percent_Discount", getOfferPercentDiscount());
            jsonObject.put("Merchant_Offer_Code", getMerchantOfferCode());
            jsonObject.put("Product_Code", getProductCode());
            jsonObject.put("Special_Product_Code", getSpecialProductCode());

        } catch (JSONException e) {
            // On failure the fields already put remain, and the partly filled object is still
            // returned.
            Log.w(TAG, "SDK Unable to put value into this object. " + e.getMessage());
        }
        return jsonObject;
    }

    void update(Offer offer) {
    }

    @Override
    protected <CPEntityType extends CPBaseParcel> CPEntityType buildFromCpJson(
            JSONObject cpJsonObj, CPEntityType object) {
        // Fills the caller's object when one is given, otherwise this one. A non-Offer argument
        // makes the cast throw ClassCastException. The superclass then fills the BasketItem
        // fields.
        Offer offer = object != null ? (Offer) object : this;
        offer = super.buildFromCpJson(cpJsonObj, offer);
        // Using a null fallback lets an absent key leave the existing value untouched rather than
        // clearing it.
        String data = cpJsonObj.optString("Offer_Id", null);
        if (data != null) {
            offer.setOfferId(data);
        }

        data = cpJsonObj.optString("Program_Id", null);
        if (data != null) {
            offer.setProgramId(data);
        }

        data = cpJsonObj.optString("Offer_Type", null);
        if (data != null) {
            // Exact name lookup, for example "LOYALTY_CARD" sets type 4. An unknown name leaves
            // the current type as it is.
            OfferType offerType = OfferType.findByName(data);
            if (offerType != null) {
                offer.setOfferType(offerType.getId());
            }
        }

        data = cpJsonObj.optString("Offer_Description", null);
        if (data != null) {
            offer.setDescription(data);
        }

        // Unlike the strings, both flags are always overwritten, so a missing key resets them to
        // false.
        offer.setOfferRefundable(cpJsonObj.optBoolean("Offer_Refundable", false));
        offer.setOfferCombinable(cpJsonObj.optBoolean("Offer_Combinable", false));

        data = cpJsonObj.optString("Offer_Percent_Discount", null);
        if (data != null) {
            // optString also yields numeric JSON values as text, so the percent is parsed from its
            // string form by parseAmount.
            offer.setOfferPercentDiscount(ConversionUtility.parseAmount(data));
        }

        data = cpJsonObj.optString("Merchant_Offer_Code", null);
        if (data != null) {
            offer.setMerchantOfferCode(data);
        }

        data = cpJsonObj.optString("Product_Code", null);
        if (data != null) {
            offer.setProductCode(data);
        }

        data = cpJsonObj.optString("Special_Product_Code", null);
        if (data != null) {
            offer.setSpecialProductCode(data);
        }

        // Unchecked cast back to the caller's type; the result is the same object that was filled.
        return (CPEntityType) offer;
    }

    public enum OfferType {
        /**
         * Each constant holds a fixed numeric id, which is what mOfferType and the Parcel store.
         */
        MERCHANT_COUPON(0), MANUFACTURER_COUPON(1), OTHER_COUPON(2), PRODUCT_DISCOUNT(3), LOYALTY_CARD(
                4), TRANSACTION_DISCOUNT(5);

        OfferType(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }

        /**
         * Linear search over values(); returns null when no constant has the id.
         */
        public static OfferType findById(int id) {
            for (OfferType offerType : OfferType.values()) {
                if (offerType.getId() == id) {
                    return offerType;
                }
            }
            return null;
        }

        /**
         * Case-sensitive match on the constant name; a null or unmatched name returns null.
         */
        public static OfferType findByName(String name) {
            final OfferType[] types = OfferType.values();
            if (name != null) {
                for (OfferType offerType : types) {
                    if (offerType.name().equals(name)) {
                        return offerType;
                    }
                }
            }
            return null;
        }

        private final int mId;
    }
}
