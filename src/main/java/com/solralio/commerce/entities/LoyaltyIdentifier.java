/*
 * Holds one customer's loyalty program details as plain strings, plus an array of loyalty ids. It
 * can be parcelled or written out as JSON. The parcel layout is the parent's state followed by
 * every field in declaration order, with the id array written as a string array. The JSON form
 * puts each field under a fixed key and turns the id array into a JSON array.
 */
package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;
import com.solralio.utilities.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyIdentifier extends BaseParcel implements Parcelable, ICpToJson {
    private static final String TAG = LoyaltyIdentifier.class.getSimpleName();
    private String mProgramId;
    /**
     * May be null, and a null array stays null through a parcel round trip because
     * createStringArray mirrors writeStringArray.
     */
    private String[]  mCustomerLoyaltyId;
    private String mCustomerPhoneNumber;
    private String mCustomerName;
    private String mCustomerEmail;
    /**
     * Kept as text, with no numeric parsing anywhere in this class.
     */
    private String mLoyaltyPointsBalance;
    private String mLoyaltyPayload;
    private String mConsumerId;

    public void setProgramId(String programId) {
        mProgramId = programId;
    }
    public String getProgramId() {
        return mProgramId;
    }

    /**
     * Stores the caller's array itself, not a copy, and the getter returns that same array, so
     * changes made through either reference show up in this object.
     */
    public void setCustomerLoyaltyId(String[] customerLoyaltyId) {
        mCustomerLoyaltyId = customerLoyaltyId;
    }
    public String[] getCustomerLoyaltyId() {
        return mCustomerLoyaltyId;
    }

    public void setCustomerPhoneNumber(String customerPhoneNumber) {
        mCustomerPhoneNumber = customerPhoneNumber;
    }
    public String getCustomerPhoneNumber() {
        return mCustomerPhoneNumber;
    }

    public void setCustomerName(String customerName) {
        mCustomerName = customerName;
    }
    public String getCustomerName() {
        return mCustomerName;
    }

    public void setCustomerEmail(String customerEmail) {
        mCustomerEmail = customerEmail;
    }
    public String getCustomerEmail() {
        return mCustomerEmail;
    }

    public void setLoyaltyPointsBalance(String loyaltyPointsBalance) {
        mLoyaltyPointsBalance = loyaltyPointsBalance;
    }
    public String getLoyaltyPointsBalance() {
        return mLoyaltyPointsBalance;
    }

    public void setLoyaltyPayload(String loyaltyPayload) {
        mLoyaltyPayload = loyaltyPayload;
    }
    public String getLoyaltyPayload() {
        return mLoyaltyPayload;
    }

    public void setConsumerId(String consumerId) {
        mConsumerId = consumerId;
    }
    public String getConsumerId() {
        return mConsumerId;
    }

    /**
     * Leaves every field null. Callers fill them in through the setters.
     */
    public LoyaltyIdentifier() {}

    /**
     * Reads must follow writeToParcel's order exactly, starting after the parent's state. Adding a
     * field means adding it at the same position on both sides.
     */
    public LoyaltyIdentifier(Parcel in, int parcelVersion) {
        super(in, parcelVersion);
        mProgramId = in.readString();
        mCustomerLoyaltyId = in.createStringArray();
        mCustomerPhoneNumber = in.readString();
        mCustomerName = in.readString();
        mCustomerEmail = in.readString();
        mLoyaltyPointsBalance = in.readString();
        mLoyaltyPayload = in.readString();
        mConsumerId = in.readString();
    }

    public static final Creator<LoyaltyIdentifier> CREATOR = new ParcelCreator<LoyaltyIdentifier>() {
        @Override
        public LoyaltyIdentifier createFromParcel(Parcel in) {
            // Returns the parent creator's result when it is already a LoyaltyIdentifier.
            // Otherwise it reads a new one at the recommended parcel version.
            BaseParcel base = super.createFromParcel(in);
            if(base != null && LoyaltyIdentifier.class.isInstance(base)) {
                return (LoyaltyIdentifier) base;
            }
            return new LoyaltyIdentifier(in, getRecommendedParcelVersion());
        }

        @Override
        public LoyaltyIdentifier[] newArray(int size) {
            return new LoyaltyIdentifier[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent state goes first because the parcel constructor reads it first through super.
        super.writeToParcel(dest, flags);
        dest.writeString(mProgramId);
        dest.writeStringArray(mCustomerLoyaltyId);
        dest.writeString(mCustomerPhoneNumber);
        dest.writeString(mCustomerName);
        dest.writeString(mCustomerEmail);
        dest.writeString(mLoyaltyPointsBalance);
        dest.writeString(mLoyaltyPayload);
        dest.writeString(mConsumerId);
    }

    @Override
    public JSONObject buildToCpJson() {
        JSONObject json = new JSONObject();
        String CP_PROGRAM_ID                = "Program_Id";
        String CP_CUSTOMER_LOYALTY_ID       = "Customer_Loyalty_Id";
        String CP_CUSTOMER_PHONE_NUMBER     = "Customer_Phone_Number";
        String CP_CUSTOMER_NAME             = "Customer_Name";
        String CP_CUSTOMER_EMAIL            = "Customer_Email";
        String CP_LOYALTY_POINTS_BALANCE    = "Loyalty_Points_Balance";
        String CP_LOYALTY_PAYLOAD           = "Loyalty_Payload";
        String CP_CONSUMER_ID               = "Consumer_Id";

        try {
            // Putting a null value removes the key, so unset fields are left out of the JSON
            // rather than written as null.
            json.put(CP_PROGRAM_ID, mProgramId);
            // The array is copied into a JSON array, so {"A1","B2"} becomes ["A1","B2"]. A null
            // array leaves the key out.
            json.put(CP_CUSTOMER_LOYALTY_ID, mCustomerLoyaltyId != null ? new JSONArray(mCustomerLoyaltyId) : null);
            json.put(CP_CUSTOMER_PHONE_NUMBER, mCustomerPhoneNumber);
            json.put(CP_CUSTOMER_NAME, mCustomerName);
            json.put(CP_CUSTOMER_EMAIL, mCustomerEmail);
            json.put(CP_LOYALTY_POINTS_BALANCE, mLoyaltyPointsBalance);
            json.put(CP_LOYALTY_PAYLOAD, mLoyaltyPayload);
            json.put(CP_CONSUMER_ID, mConsumerId);

        } catch (JSONException e) {
            // The object is still returned after a failure, and it keeps the keys put before the
            // failure.
            Log.w(TAG, "SDK Unable to put value into this object. " +e.getMessage());
        }
        return json;
    }
}
