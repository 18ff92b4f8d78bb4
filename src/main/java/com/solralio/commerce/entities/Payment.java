package com.solralio.commerce.entities;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solralio.utilities.BaseParcel;
import com.solralio.utilities.CPBaseParcel;
import com.solralio.utilities.ConversionUtility;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * This class handles the payment related functionalities.
 *
 */

public class Payment extends CPBaseParcel implements Parcelable {

    /**
     * The enum Payment type.
     */
    public enum PaymentType {
        /**
         * Cash Payment type.
         */
        CASH,
        /**
         * Credit Payment type.
         */
        CREDIT,
        /**
         * Debit Payment type.
         */
        DEBIT,
        /**
         * Stored Value Payment type.
         */
        STORED_VALUE,
        /**
         * EBT Payment type.
         */
        EBT,
        /**
         * Alternate Payment type.
         */
        ALTERNATE,
        /**
         * Check Payment type.
         */
        CHECK
    };

    /**
     * The enum Authorization method.
     */
    public enum AuthorizationMethod {
        /**
         * PIN Authorization method.
         */
        PIN,
        /**
         * Signature Authorization method.
         */
        SIGNATURE,
        /**
         * ID Authorization method.
         */
        ID,
        /**
         * Other Authorization method.
         */
        OTHER,
        /**
         * None Authorization method.
         */
        NONE
    };

    /**
     * The enum Authorization result.
     */
    public enum AuthorizationResult {
        /**
         * Authorized Online Authorization result.
         */
        AUTHORIZED_ONLINE,
        /**
         * Authorized Offline Authorization result.
         */
        AUTHORIZED_OFFLINE,
        /**
         * Rejected Online Authorization result.
         */
        REJECTED_ONLINE,
        /**
         * Rejected Offline Authorization result.
         */
        REJECTED_OFFLINE,
        /**
         * User cancelled Authorization result.
         */
        USER_CANCELLED,
        /**
         * Cancelled Externally Authorization result.
         */
        CANCELLED_EXTERNALLY,
        /**
         * Authorized Externally Authorization result.
         */
        AUTHORIZED_EXTERNALLY,
        /**
         * Cash Verified Authorization result.
         */
        CASH_VERIFIED,
        /**
         * Voided Authorization result.
         */
        VOIDED,
        /**
         * Void Declined Authorization result.
         */
        VOID_DECLINED,
        /**
         * Refunded Authorization result.
         */
        REFUNDED,
        /**
         * Refund Declined Authorization result.
         */
        REFUND_DECLINED
    };

    /**
     * Sets the payment id.
     */
    public void setPaymentId(String paymentId) {
        mPaymentId = paymentId;
    }

    /**
     * Payment id string.
     *
     * @return the payment id
     */
    public String getPaymentId() {
        return mPaymentId;
    }

    /**
     * Sets local payment id
     *
     * @param paymentId the payment id
     */
    public void setLocalPaymentId(String paymentId) {
        mLocalPaymentId = paymentId;
    }

    /**
     * Local payment id string.
     *
     * @return the local payment id
     */
    public String getLocalPaymentId() {
        return mLocalPaymentId;
    }

    /**
     * Gets a Payment ID that is related to a purchase on another device.
     *
     * @return the reference Payment ID
     */
    public String getReferencePaymentId() {
        return mReferencePaymentId;
    }

    /**
     * Sets a Payment ID that will be used to associate this payment with payment on another device.
     *
     * @param referencePaymentId the reference Payment ID
     */
    public void setReferencePaymentId(String referencePaymentId) {
        mReferencePaymentId = referencePaymentId;
    }

    /**
     * Gets the Local Payment ID of a referenced payment.
     *
     */
    public String getReferenceLocalPaymentId() {
        return mReferenceLocalPaymentId;
    }

    /**
     * Sets the Local Payment ID to use for a referenced payment on another device.
     *
     */
    public void setReferenceLocalPaymentId(String referenceLocalPaymentId) {
        mReferenceLocalPaymentId = referenceLocalPaymentId;
    }

    /**
     * Gets Invoice.
     *
     * @return the Invoice
     */
    public String getInvoice() {
        return mInvoice;
    }

    /**
     * Sets Invoice, only if no invoice is set yet.
     *
     * @param referenceId the invoice
     */
    public void setInvoice(String referenceId) {
        // The first non-empty invoice wins. Later calls are ignored, so this cannot overwrite or
        // clear an invoice already set. Setting null or "" first still leaves the field open.
        if (TextUtils.isEmpty(this.mInvoice)) {
            this.mInvoice = referenceId;
        }
    }

    /**
     * Gets Venue.
     *
     * @return the Venue
     */
    public String getVenue() {
        return mVenue;
    }

    /**
     * Gets Lane.
     *
     * @return the Lane
     */
    public String getLane() {
        return mLane;
    }

    /**
     * Gets Cashier ID.
     *
     * @return the Cashier ID
     */
    public String getCashierId() {
        return mCashierId;
    }

    /**
     * Sets the payment type.
     *
     * @param paymentType the payment type
     */
    public void setPaymentType(PaymentType paymentType){
        mPaymentType = paymentType;
    }

    /**
     * Gets the payment type.
     *
     * @return the payment type
     */
    public PaymentType getPaymentType(){
        return mPaymentType;
    }

    /**
     * Set the payment method.
     *
     * @param paymentMethod the payment method
     */
    public void setPaymentMethod(String paymentMethod) {
        mPaymentMethod = paymentMethod;
    }

    /**
     * Get the payment method.
     *
     * @return the payment method
     */
    public String getPaymentMethod() {
        return mPaymentMethod;
    }

    /**
     * Sets the authorization method.
     *
     * @param authorizationMethod the authorization method
     */
    public void setAuthorizationMethod(AuthorizationMethod authorizationMethod){
        mAuthorizationMethod = authorizationMethod;
    }

    /**
     * Gets the authorization method.
     *
     * @return the authorization method
     */
    public AuthorizationMethod getAuthorizationMethod(){
        return mAuthorizationMethod;
    }

    /**
     * Sets the authorization result.
     *
     * @param authorizationResult the authorization result
     */
    public void setAuthResult(AuthorizationResult authorizationResult){
        mAuthResult = authorizationResult;
    }

    /**
     * Gets the authorization result.
     *
     * @return the authorization result
     */
    public AuthorizationResult getAuthResult(){
        return mAuthResult;
    }

    /**
     * Sets the authorization code.
     *
     * @param authCode the authorization code
     */
    public void setAuthCode(String authCode){
        mAuthCode = authCode;
    }

    /**
     * Gets the authorization code.
     *
     * @return the authorization code
     */
    public String getAuthCode(){
        return mAuthCode;
    }

    /**
     * Sets the authorization response text.
     *
     * @param authResponseText the authorization response text
     */
    public void setAuthResponseText(String authResponseText){
        mAuthResponseText = authResponseText;
    }

    /**
     * Gets the authorization response text.
     *
     * @return the authorization response text
     */

    public String getAuthResponseText(){
        return mAuthResponseText;
    }


    /**
     * Sets card information instance.
     *
     * @param cardInformation the card information
     */
    public void setCardInformation(CardInformation cardInformation){
        mCardInformation = cardInformation;
    }

    /**
     * Gets card information instance.
     *
     * @return the card information
     */
    public CardInformation getCardInformation(){
        return mCardInformation;
    }


    public String getAppSpecificData() {
        return mAppSpecificData;
    }


    public void setAppSpecificData(String data) {
        mAppSpecificData = data;
    }


    /**
     * Sets requested payment amount.
     *
     * @param requestedPaymentAmount the requested payment amount
     */
    public void setRequestedPaymentAmount(BigDecimal requestedPaymentAmount){
        mRequestedPaymentAmount = requestedPaymentAmount;
    }
    /**
     * Gets requested payment amount.
     *
     * @return the requested payment amount
     */
    public BigDecimal getRequestedPaymentAmount(){
        return mRequestedPaymentAmount;
    }

    /**
     * Sets the payment amount.
     *
     * @param paymentAmount the payment amount
     */
    public void setPaymentAmount(BigDecimal paymentAmount){
        mPaymentAmount = paymentAmount;
    }

    /**
     * Gets the payment amount.
     *
     * @return the payment amount
     */
    public BigDecimal getPaymentAmount(){
        return mPaymentAmount;
    }

    /**
     * Sets the gratuity amount.
     *
     * @param gratuityAmount the gratuity amount
     */
    public void setGratuityAmount(BigDecimal gratuityAmount){
        mGratuityAmount = gratuityAmount;
    }

    /**
     * Gets the gratuity amount.
     *
     * @return the gratuity amount
     */
    public BigDecimal getGratuityAmount(){
        return mGratuityAmount;
    }


    /**
     * Sets the tax amount.
     *
     * @param taxAmount the tax amount
     */
    public void setTaxAmount(BigDecimal taxAmount) {
        mTaxAmount = taxAmount;
    }

    /**
     * Gets the tax amount.
     *
     * @return the tax amount
     */
    public BigDecimal getTaxAmount() {
        return mTaxAmount;
    }

    /**
     * Sets the cashback amount.
     *
     * @param cashbackAmount the cashback amount
     */
    public void setCashbackAmount(BigDecimal cashbackAmount) {
        mCashbackAmount = cashbackAmount;
    }

    /**
     * Gets the cashback amount.
     *
     * @return the cashback amount
     */
    public BigDecimal getCashbackAmount() {
        return mCashbackAmount;
    }

    /**
     * Helper sets the top-level requested payment amount fields from a single AmountTotals,
     * or clears them if the totals are null or unset.
     * @param requestedAmountTotals - AmountTotals to pull values from
     */
    public void setRequestedAmountTotals(AmountTotals requestedAmountTotals) {
        // Null or unset totals clear all three amounts together, so stale tax or gratuity cannot
        // outlive a cleared request.
        if (requestedAmountTotals != null && !requestedAmountTotals.isUnset()) {
            setRequestedPaymentAmount(requestedAmountTotals.getRunningTotal());
            setTaxAmount(requestedAmountTotals.getRunningTax());
            setGratuityAmount(requestedAmountTotals.getRunningGratuity());
        } else {
            setRequestedPaymentAmount(null);
            setTaxAmount(null);
            setGratuityAmount(null);
        }
    }

    /**
     * Helper gets the top-level requested payment amount fields
     */
    public AmountTotals getRequestedAmountTotals() {
        // A new object is built on each call, so changes to it do not flow back into this payment.
        // The first argument is passed as null.
        AmountTotals requestedAmountTotals = new AmountTotals();
        requestedAmountTotals.setAmounts(null, getTaxAmount(),
                getGratuityAmount(), getRequestedPaymentAmount());
        return requestedAmountTotals;
    }


    /**
     * Sets the total units redeemed
     *
     * @param unitsRedeemed the units redeemed
     */
    public void setRedeemedUnits(String unitsRedeemed){
        mRedeemedUnits = unitsRedeemed;
    }

    /**
     * Gets the total units redeemed.
     *
     * @return the Units Redeemed
     */
    public String getRedeemedUnits(){
        return mRedeemedUnits;
    }

    /**
     * Gets receipt instance, preferring receipt type 0, then type 1, then any stored receipt.
     *
     * @return the receipt
     */
    public Receipt getReceipt(){
        // Receipt type 0 is preferred, then type 1. Failing both, an arbitrary stored receipt is
        // returned, because HashMap iteration order is unspecified. With no receipts the result is
        // null.
        if (mReceipts.size() > 0) {
            if (mReceipts.containsKey(0)) {
                return mReceipts.get(0);
            } else if (mReceipts.containsKey(1)) {
                return mReceipts.get(1);
            } else {
                return mReceipts.values().iterator().next();
            }
        } else {
            return null;
        }
    }

    /**
     * Sets receipt instance.
     */
    void setReceipt(Receipt aReceipt) {
        // Receipts are keyed by their type, so a second receipt of the same type replaces the
        // first.
        mReceipts.put(aReceipt.getReceiptType(), aReceipt);
    }

    /**
     * Gets receipt instance based on receipt type.
     *
     * @param type the receipt type
     * @return the receipt
     */
    public Receipt getReceipt(int type){
        if (mReceipts.containsKey(type)) {
            return mReceipts.get(type);
        } else {
            return null;
        }
    }

    /**
     * Sets signature instance.
     *
     * @param signature the signature
     */
    public void setSignature(Bitmap signature){
        mSignature = signature;
    }

    /**
     * Gets signature instance.
     *
     * @return the signature
     */
    public Bitmap getSignature(){
        return mSignature;
    }

    /**
     * Sets timestamp.
     *
     * @param timestamp the timestamp
     */
    public void setTimestamp(String timestamp) {
        this.mTimestamp = timestamp;
    }

    /**
     * Gets timestamp.
     *
     * @return the timestamp
     */
    public String getTimestamp() {
        return mTimestamp;
    }

    /**
     * Instantiates a new Payment.
     */
    public Payment(){
        // The map is always created here and in the parcel constructor, so the receipt getters
        // never meet a null map.
        mReceipts = new HashMap<>(2);
    }

    /**
     * Constructor for parcels
     */
    public Payment(Parcel inParcel, int parcelVersion) {
        super(inParcel, parcelVersion);

        // Fields are read in exactly the order writeToParcel writes them, after the base class
        // fields. Any reorder, insertion or removal on one side must be mirrored on the other, or
        // every later field is read from the wrong bytes.
        mPaymentId = inParcel.readString();
        mLocalPaymentId = inParcel.readString();
        mInvoice = inParcel.readString();
        mVenue = inParcel.readString();
        mLane = inParcel.readString();
        mCashierId = inParcel.readString();
        mPaymentType = ConversionUtility.readEnumFromParcel(inParcel, PaymentType.class);
        mPaymentMethod = inParcel.readString();
        mAuthorizationMethod = ConversionUtility.readEnumFromParcel(inParcel, AuthorizationMethod.class);
        mAuthResult = ConversionUtility.readEnumFromParcel(inParcel, AuthorizationResult.class);
        mAuthCode = inParcel.readString();
        mAuthResponseText = inParcel.readString();
        mCardInformation = inParcel.readParcelable(CardInformation.class.getClassLoader());
        mAppSpecificData = inParcel.readString();
        mRequestedPaymentAmount = ConversionUtility.readBigDecimalFromParcel(inParcel);
        mPaymentAmount = ConversionUtility.readBigDecimalFromParcel(inParcel);
        mGratuityAmount = ConversionUtility.readBigDecimalFromParcel(inParcel);
        mTaxAmount = ConversionUtility.readBigDecimalFromParcel(inParcel);
        mCashbackAmount = ConversionUtility.readBigDecimalFromParcel(inParcel);
        mRedeemedUnits = inParcel.readString();
        // The map is created before readMap because readMap fills an existing map rather than
        // returning a new one.
        mReceipts = new HashMap<>(2);

        inParcel.readMap(mReceipts, Receipt.class.getClassLoader());

        mSignature = inParcel.readParcelable(Bitmap.class.getClassLoader());
        mTimestamp = inParcel.readString();
        mReferencePaymentId = inParcel.readString();
        mReferenceLocalPaymentId = inParcel.readString();
    }

    public static final Parcelable.Creator<Payment> CREATOR = new BaseParcel.ParcelCreator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel source) {
            // The base creator may already have built a subclass instance from the parcel. When it
            // returns a Payment, that instance is used as is. Otherwise the parcel is read as a
            // plain Payment at the recommended version.
            BaseParcel aPayment = super.createFromParcel(source);
            if (aPayment != null && Payment.class.isInstance(aPayment))
            {
                // The payment was created by something that knows about polymorphism so we are OK
                return (Payment) aPayment;
            }
            else
            {
                // Nothing worked so assume the binary is of this type
                return new Payment(source, getRecommendedParcelVersion());
            }
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };

    /**
     * The new version is pushed down to the card information and every receipt, so nested objects
     * write in the same format as this payment.
     */
    @Override
    public void setParcelVersion(int parcelVersion) {
        super.setParcelVersion(parcelVersion);
        if (getCardInformation() != null) {
            getCardInformation().setParcelVersion(parcelVersion);
        }
        if (mReceipts != null) {
            for (Receipt aReceipt : mReceipts.values()) {
                aReceipt.setParcelVersion(parcelVersion);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mPaymentId);
        out.writeString(mLocalPaymentId);
        out.writeString(mInvoice);
        out.writeString(mVenue);
        out.writeString(mLane);
        out.writeString(mCashierId);
        ConversionUtility.writeEnumToParcel(out, mPaymentType);
        out.writeString(mPaymentMethod);
        ConversionUtility.writeEnumToParcel(out, mAuthorizationMethod);
        // Parcel versions below 5 have no CASH_VERIFIED or CANCELLED_EXTERNALLY. They are mapped
        // to AUTHORIZED_EXTERNALLY and USER_CANCELLED before writing. The mapping overwrites
        // mAuthResult itself, so the object keeps the downgraded value after the write.
        if (getParcelVersion() < 5) {
            if (mAuthResult == AuthorizationResult.CASH_VERIFIED) {
                mAuthResult = AuthorizationResult.AUTHORIZED_EXTERNALLY;
            } else if (mAuthResult == AuthorizationResult.CANCELLED_EXTERNALLY) {
                mAuthResult = AuthorizationResult.USER_CANCELLED;
            }
        }
        ConversionUtility.writeEnumToParcel(out, mAuthResult);
        out.writeString(mAuthCode);
        out.writeString(mAuthResponseText);
        out.writeParcelable(mCardInformation, flags);
        out.writeString(mAppSpecificData);
        ConversionUtility.writeBigDecimalToParcel(mRequestedPaymentAmount, out);
        ConversionUtility.writeBigDecimalToParcel(mPaymentAmount, out);
        ConversionUtility.writeBigDecimalToParcel(mGratuityAmount, out);
        ConversionUtility.writeBigDecimalToParcel(mTaxAmount, out);
        ConversionUtility.writeBigDecimalToParcel(mCashbackAmount, out);
        out.writeString(mRedeemedUnits);
        out.writeMap(mReceipts);
        out.writeParcelable(mSignature, flags);
        out.writeString(mTimestamp);
        out.writeString(mReferencePaymentId);
        out.writeString(mReferenceLocalPaymentId);
    }

    @Override
    protected <CPEntityType extends CPBaseParcel> CPEntityType buildFromCpJson(JSONObject json, CPEntityType instance) {
        // When no instance is passed, the fields are filled into this object, and this object is
        // returned.
        Payment entityInstance = (Payment) instance;
        if (instance == null) {
            entityInstance = this;
        }
        // Card information is replaced on every call, even when the JSON has no card fields. Auth
        // code, result and method are only changed when their keys are present.
        CardInformation cardInformation = CardInformation.buildFromCpJson(json, CardInformation.class, null);
        String authCode = json.optString("Auth_Code", null);
        String authResult = json.optString("Auth_Result", null);
        String authMethod = json.optString("Holder_Auth", null);
        entityInstance.setCardInformation(cardInformation);
        if (authCode != null) {
            entityInstance.setAuthCode(authCode);
        }
        if (authResult != null) {
            // An Auth_Result value is matched case-sensitively against the enum names. An unknown
            // value leaves the current result unchanged instead of throwing, which valueOf would
            // do.
            for (Payment.AuthorizationResult obj : Payment.AuthorizationResult.values()) {
                if (obj.name().equals(authResult))
                    entityInstance.setAuthResult(obj);
            }
        }
        if (authMethod != null) {
            // "NO_AUTH" maps to NONE. Any other value must match an enum name exactly, or the
            // method is left unchanged.
            if ("NO_AUTH".equals(authMethod)) {
                entityInstance.setAuthorizationMethod(Payment.AuthorizationMethod.NONE);
            } else {
                for (Payment.AuthorizationMethod obj : Payment.AuthorizationMethod.values()) {
                    if (obj.name().equals(authMethod))
                        entityInstance.setAuthorizationMethod(obj);
                }
            }
        }
        return (CPEntityType) entityInstance;
    }

    private String mPaymentId;
    private String mLocalPaymentId;
    private String mReferencePaymentId;
    private String mReferenceLocalPaymentId;
    private String mInvoice;
    private String mVenue;
    private String mLane;
    private String mCashierId;
    private PaymentType mPaymentType;
    private String mPaymentMethod;
    private AuthorizationMethod mAuthorizationMethod;
    private AuthorizationResult mAuthResult;
    private String mAuthCode;
    private String mAuthResponseText;
    private CardInformation mCardInformation;
    private String mAppSpecificData;
    private BigDecimal mRequestedPaymentAmount;
    private BigDecimal mPaymentAmount;
    private BigDecimal mGratuityAmount;
    private BigDecimal mTaxAmount;
    private BigDecimal mCashbackAmount;
    private String mRedeemedUnits;
    private HashMap<Integer, Receipt> mReceipts;
    private Bitmap mSignature;
    private String mTimestamp;
    private AuthorizationMethod[] mRequestedAuthorizationMethods;
}
