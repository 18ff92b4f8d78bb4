package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * This class contains the input data needed for a transaction.
 */
@AutoValue
@SuppressWarnings("unused")
public abstract class TransactionInputData implements Parcelable {

    /**
     * Public CREATOR on the abstract type, so callers can unmarshal through
     * TransactionInputData.CREATOR. Both methods forward to the CREATOR of the AutoValue-generated
     * subclass, so the parcel layout is defined in that one place.
     */
    public static final Parcelable.Creator<TransactionInputData> CREATOR = new Parcelable.Creator<TransactionInputData>() {
        @Override
        public TransactionInputData createFromParcel(Parcel parcel) {
            return AutoValue_TransactionInputData.CREATOR.createFromParcel(parcel);
        }

        @Override
        public TransactionInputData[] newArray(int size) {
            return AutoValue_TransactionInputData.CREATOR.newArray(size);
        }
    };

    /**
     * Required transaction amount. This amount does not include other fees amount, tip amount or
     * surcharge amount.
     */
    @NonNull
    public abstract BigDecimal getAmount();

    /**
     * Required transaction ISO 4217 currency code.
     */
    @NonNull
    public abstract Long getCurrency();

    /**
     * Required payment means in order of priority (first element is the highest priority). Note
     * that some of the payment means require additional information or authorization.
     */
    @NonNull
    public abstract List<Integer> getPaymentMeans();

    /**
     * Required transaction type.
     */
    @NonNull
    public abstract Integer getTransactionType();

    /**
     * Optional, forcing authorization is only available for some payment means (see
     * {@link ClessLoaResult} and isForceAutho parameter of
     * {@link PaymentServiceContract#linkAcquirer(String, String)}).
     */
    @Nullable
    abstract Boolean getForceAutho();

    /**
     * Optional, merchant id to override default merchant id.
     */
    @Nullable
    public abstract String getMerchantId();

    /**
     * Optional transaction cash amount (only used for {@link PaymentMean#CEDICHQ}).
     */
    @Nullable
    public abstract BigDecimal getCashAmount();

    /**
     * Optional transaction tip (only used for {@link PaymentMean#GIFT}).
     */
    @Nullable
    public abstract BigDecimal getTipAmount();

    /**
     * Optional transaction surcharge amount (only used for {@link PaymentMean#MASTERCARD} or
     * {@link PaymentMean#VISA}).
     */
    @Nullable
    public abstract BigDecimal getSurchargeAmount();

    /**
     * Optional transaction cashback amount (only used for {@link PaymentMean#CASHBACK}).
     */
    @Nullable
    public abstract BigDecimal getCashbackAmount();

    /**
     * Optional transaction donation amount (only used for {@link PaymentMean#DONATION}).
     */
    @Nullable
    public abstract BigDecimal getDonationAmount();

    /**
     * Optional transaction other fees amount.
     */
    @Nullable
    public abstract BigDecimal getOtherFeesAmount();

    /**
     * Optional transaction identifier to be used in case pre-auth mode is enabled (although
     * {@link PaymentMean#GIFT} cannot be used along with pre-auth).
     */
    @Nullable
    public abstract String getTransactionId();

    /**
     * Optional amount to use in case pre-auth mode is enabled and different than the amount to be
     * set for the authorization to be finalized, otherwise
     * {@link TransactionInputData#getAmount()} will be used.
     */
    @Nullable
    public abstract BigDecimal getInitialPreauthAmount();

    /**
     * Optional approval code to be used in case pre-auth mode is enabled (otherwise a banking
     * authorization will be asked for finalization).
     */
    @Nullable
    public abstract String getApprovalCode();

    /**
     * Optional acquirer specific transaction type parameter.
     */
    @Nullable
    public abstract Integer getAcquirerTransactionType();

    /**
     * Optional product code identifier.
     */
    @Nullable
    public abstract String getProductCodeId();

    /**
     * Optional cardholder name (should be used with {@link PaymentMean#CEDICHQ} only).
     */
    @Nullable
    public abstract String getCardholderName();

    /**
     * Optional ngo identifier.
     */
    @Nullable
    public abstract String getNgoId();

    /**
     * Optional receipt number to identify the transaction with.
     */
    @Nullable
    public abstract String getReceiptNumber();


    /**
     * Optional invoice id to identify the transaction with.
     */
    @Nullable
    public abstract String getInvoiceId();

    /**
     * Optional cashier id to identify the transaction with.
     */
    @Nullable
    public abstract String getCashierId();

    /**
     * Optional table for custom EMV TLV processing (e.g for custom EMV AIDS...).
     */
    @Nullable
    public abstract CustomProcessingData getCustomProprietaryTags();

    /**
     * Optional installment number if transaction amount is to be paid in several installments.
     */
    @Nullable
    public abstract String getInstallmentNumber();

    /**
     * Optional MOTO type to request for the transaction (considered only when analyzing MCC
     * restrictions). If not set, terminal MOTO type will be used, otherwise it will override it.
     * Possible values are defined in {@link MotoType} class.
     */
    @Nullable
    public abstract Integer getMotoType();

    /**
     * Optional card type to indicate when a transaction (PURCHASE or REFUND) is to be performed
     * using a supplied card.
     * Possible values are defined in {@link CardType} class.
     */
    @Nullable
    public abstract Integer getCardType();

    /**
     * Optional indication that matching of supplied validated AIDs for the payment is done by the
     * framework.
     */
    @Nullable
    public abstract String getPaymentApplication();

    /**
     * Optional indication that matching of supplied validated AIDs for the payment is done by the
     * framework.
     */
    @Nullable
    public abstract List<String> getPaymentApplications();

    /**
     * Optional Transaction Cloud interface only ; STAN number (TC only).
     */
    @Nullable
    public abstract String getStan();

    /**
     * Optional Transaction Cloud interface only ; Retrieval Reference number (TC only).
     */
    @Nullable
    public abstract String getRetrievalReferenceNumber();

    /**
     * Optional Transaction Cloud interface only ; Date (TC only).
     */
    @Nullable
    public abstract String getTimeStamp();

    /**
     * Optional WSM interface only ; the list of EMV tags that need to be filled by merchant
     * application (WSM only, ignored for other APIs).
     */
    @Nullable
    public abstract List<Long> getCustomProcessingRequiredTags();

    /**
     * Public accessor for the package-private getForceAutho property. It returns the boxed value
     * as stored, so it is null when no forcing was requested, and unboxing it straight into a
     * boolean throws NullPointerException.
     */
    public Boolean isForceAutho() {
        return getForceAutho();
    }

    /**
     * Seeds two required properties: an empty mutable payment means list, so addPaymentMean works
     * at once, and transaction type 0. Amount and currency get no seed, so build throws
     * IllegalStateException until both are set.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static Builder builder() {
        return new $AutoValue_TransactionInputData.Builder()
                .setPaymentMeans(new ArrayList<>()).setTransactionType(0);
    }

    /**
     * Builder I/F for an {@link TransactionInputData}.
     */
    @AutoValue.Builder
    public abstract static class Builder {

        /**
         * Kept package-private so that build is the only public way to obtain an instance.
         */
        @SuppressWarnings("SpellCheckingInspection")
        abstract TransactionInputData autoBuild();

        /**
         * Amount and currency are required. Passing null to either setter throws
         * NullPointerException, since neither property is nullable.
         */
        public abstract Builder setAmount(BigDecimal amount);

        public abstract Builder setCurrency(Long currency);

        public abstract Builder setTransactionType(Integer transactionType);

        /**
         * Public setter even though the matching getter is package-private; the value is read back
         * through isForceAutho.
         */
        public abstract Builder setForceAutho(Boolean forceAutho);

        public abstract Builder setMerchantId(String merchantId);

        // Public setters

        public abstract Builder setCashAmount(BigDecimal cashAmount);

        public abstract Builder setTipAmount(BigDecimal tipAmount);

        public abstract Builder setSurchargeAmount(BigDecimal surchargeAmount);

        public abstract Builder setCashbackAmount(BigDecimal cashbackAmount);

        public abstract Builder setDonationAmount(BigDecimal donationAmount);

        public abstract Builder setOtherFeesAmount(BigDecimal otherFeesAmount);

        public abstract Builder setTransactionId(String transactionId);

        public abstract Builder setInitialPreauthAmount(BigDecimal initialPreauthAmount);

        public abstract Builder setApprovalCode(String approvalCode);

        public abstract Builder setAcquirerTransactionType(Integer acquirerTransactionType);

        public abstract Builder setProductCodeId(String productCodeId);

        public abstract Builder setCardholderName(String cardholderName);

        public abstract Builder setNgoId(String ngoId);

        public abstract Builder setReceiptNumber(String receiptNumber);

        public abstract Builder setInvoiceId(String invoiceId);

        public abstract Builder setCashierId(String cashierId);

        public abstract Builder setCustomProprietaryTags(CustomProcessingData customProprietaryTags);

        public abstract Builder setInstallmentNumber(String installmentNumber);

        public abstract Builder setMotoType(Integer motoType);

        public abstract Builder setCardType(Integer cardType);

        /**
         * This single-value form is stored as a property separate from setPaymentApplications.
         * Neither setter reads or changes the other.
         */
        @Deprecated
        public abstract Builder setPaymentApplication(String paymentApplication);

        public abstract Builder setPaymentApplications(List<String> paymentApplications);

        public abstract Builder setStan(String stan);

        public abstract Builder setRetrievalReferenceNumber(String referenceNumber);

        public abstract Builder setTimeStamp(String timeStamp);

        public abstract Builder setCustomProcessingRequiredTags(List<Long> customProcessingRequiredTags);

        /**
         * Replaces the whole list, dropping anything added earlier with addPaymentMean. Passing
         * null throws NullPointerException.
         */
        public abstract Builder setPaymentMeans(List<Integer> paymentMeans);

        /**
         * Builder-side getter used by addPaymentMean. It throws IllegalStateException if the list
         * was never set, which builder() prevents by seeding an empty list.
         */
        abstract List<Integer> getPaymentMeans();

        // Public helper methods

        public Builder addPaymentMean(Integer paymentMean) {
            // Copies before adding, so a list handed to setPaymentMeans is never changed, even if
            // it is immutable or still held by the caller. The order of calls sets the priority:
            // the first mean added ranks highest. Duplicates and null entries are not filtered.
            List<Integer> paymentMeans = new ArrayList<>(getPaymentMeans());
            paymentMeans.add(paymentMean);
            setPaymentMeans(paymentMeans);
            return this;
        }

        /*
         * Build methods
         */

        public TransactionInputData build() {
            // Missing required properties are reported here as IllegalStateException, not at the
            // setter calls.
            return autoBuild();
        }
    }
}
