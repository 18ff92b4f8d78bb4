package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.math.BigDecimal;

/**
 * This class contains the full response of a transaction. This information can be used in your
 * transaction management system (TMS).
 * <p>
 * If MDES is used as a payment application, the token dedicated fields are retrieved only when
 * {@link TlvTag#TIP_MDES_PERSO} tag is provided in
 * {@link PaymentServiceContract#initialize(PaymentTransactionServiceConfiguration,
 * List<Long>, com.globcom.globalplatform.TLV, List<com.globcom.globalplatform.TLV>)}.
 * Both of them can be used, depending on the pre-perso done for the
 * application (see MDES documentation).
 */
@AutoValue
@SuppressWarnings({"unused", "SpellCheckingInspection"})
public abstract class TransactionResult implements Parcelable {

    // Public CREATOR on the abstract type that forwards to the generated subclass, so callers can
    // unmarshal through TransactionResult.CREATOR.
    public static final Parcelable.Creator<TransactionResult> CREATOR = new Parcelable.Creator<TransactionResult>() {
        @Override
        public TransactionResult createFromParcel(Parcel parcel) {
            return AutoValue_TransactionResult.CREATOR.createFromParcel(parcel);
        }

        @Override
        public TransactionResult[] newArray(int size) {
            return AutoValue_TransactionResult.CREATOR.newArray(size);
        }
    };

    /**
     * Status of the transaction.
     */
    @NonNull
    public abstract TransactionStatus getStatus();

    /**
     * Authorized response code of a transaction response.
     */
    @Nullable
    public abstract String getActionCode();

    /**
     * Merchant id used.
     */
    @Nullable
    public abstract String getMerchantId();

    /**
     * Terminal id used.
     */
    @Nullable
    public abstract String getTerminalId();

    /**
     * Transaction total amount.
     */
    @NonNull
    public abstract BigDecimal getAuthorizedAmount();

    /**
     * Transaction amount as requested.
     */
    @Nullable
    public abstract BigDecimal getAmount();

    /**
     * Used payment method.
     */
    @Nullable
    public abstract Integer getEffectivePaymentMean();

    /**
     * Transaction cash amount (only used for {@link PaymentMean#CEDICHQ}).
     */
    @Nullable
    public abstract BigDecimal getCashAmount();

    /**
     * Transaction tip (only used for {@link PaymentMean#GIFT}).
     */
    @Nullable
    public abstract BigDecimal getTipAmount();

    /**
     * Transaction surcharge amount (only used for surcharge paying means).
     */
    @Nullable
    public abstract BigDecimal getSurchargeAmount();

    /**
     * Transaction {@link PaymentMean#CASHBACK} amount (only used for
     * {@link NetworkType#MULTI_NETWORK}).
     */
    @Nullable
    public abstract BigDecimal getCashbackAmount();

    /**
     * Transaction {@link PaymentMean#DONATION} amount.
     */
    @Nullable
    public abstract BigDecimal getDonationAmount();

    /**
     * Transaction other fees amount.
     */
    @Nullable
    public abstract BigDecimal getOtherFeesAmount();

    /**
     * ISO 4217 transaction currency code.
     */
    @NonNull
    public abstract Long getCurrency();

    /**
     * The generated Transaction ID (could be used in case of capture mode)
     */
    @Nullable
    public abstract String getTransactionId();

    /**
     * EMV transaction IC data (including receipt data in database tagged '[Receipt]').
     */
    @Nullable
    public abstract String getAdditionalInformation();

    /**
     * Id of account (if ever used).
     */
    @Nullable
    public abstract String getAccountId();

    /**
     * Id of customer (if ever used).
     */
    @Nullable
    public abstract String getCustomerId();

    /**
     * Status of customer (if ever used).
     */
    @Nullable
    public abstract Integer getCustomerStatus();

    /**
     * Name of the payment application used (if ever used), or
     * {@link NetworkType#MULTI_NETWORK} to support {@link PaymentMean#CASHBACK}.
     */
    @Nullable
    public abstract String getAcquirerCode();

    // Raw AID bytes stay package-private. Callers read the hex text from getEmvCardAid instead.
    abstract byte[] getRawEmvCardAid();


    /**
     * Card brand of the transaction
     */
    @NonNull
    public abstract Integer getCardBrand();


    /**
     * Low-Level | The AID returned is the one tied to the used card.
     */
    @NonNull
    public abstract UsedApplication getUsedApplication();

    /**
     * Card type of the transaction - CardType enum reference.
     */
    @Nullable
    public abstract Integer getCardType();

    /**
     * The card holder's identification number, left aligned (first 6 part) and right aligned (last
     * 4 part).
     */
    @Nullable
    public abstract String getMaskedPan();

    /**
     * The card expiry date (in the new MPI API byte length is not the same between the set function
     * and tlv retrieval function (ie inputData is 2-byte length and resulting tlv is 4-byte length)
     * Wanted: retrieval function result processed to a string (format YYMM).
     */
    @Nullable
    public abstract String getExpirationDate();

    /**
     * First digits of card hashed PAN.
     */
    @Nullable
    public abstract String getIssuerIdentificationNumber();

    /**
     * Hexadecimal format of the card PAN sequence number.
     */
    @Nullable
    public abstract Integer getEmvPanSequenceNumber();

    /**
     * Hexadecimal format of the EMV Application Transaction Counter (ATC) associated to the
     * transaction.
     */
    @Nullable
    public abstract Integer getEmvAtc();

    /**
     * Hexadecimal format for the EMV Transaction Verification Results (TVR) data.
     */
    @Nullable
    public abstract byte[] getEmvTvr();

    /**
     * Hexadecimal format for the EMV Transaction Status Information (TSI) data.
     */
    @Nullable
    public abstract byte[] getEmvTsi();

    /**
     * Hexadecimal format for the EMV CVM Results (important data for reconciliation).
     */
    @Nullable
    public abstract byte[] getEmvCvmResults();

    /**
     * Token generated by the acquirer.
     */
    @Nullable
    public abstract byte[] getAcquirerToken();

    /**
     * Amount and/or quota to be paid.
     */
    @Nullable
    public abstract String getPromotionalMessage();

    /**
     * STAN number (TC only - internal tag 5AC).
     */
    @Nullable
    public abstract String getStan();

    /**
     * Payment approval code (TC only - internal tag 5AF).
     */
    @Nullable
    public abstract String getApprovalCode();

    /**
     * Retrieval Reference number (TC only - internal tag 5AF).
     */
    @Nullable
    public abstract String getRetrievalReferenceNumber();

    /**
     * Ngo identifier (TC only - internal tag 5AA).
     */
    @Nullable
    public abstract String getNgoId();

    /**
     * Invoice identifier (TC only - internal tag 5AB).
     */
    @Nullable
    public abstract String getInvoiceId();

    /**
     * Receipt number (TC only - internal tag 5B1).
     */
    @Nullable
    public abstract String getReceiptNumber();

    /**
     * Time stamp (TC only - internal tag 5AD).
     */
    @Nullable
    public abstract String getTimeStamp();

    /**
     * Product code identifier (TC only - internal tag 5AC).
     */
    @Nullable
    public abstract String getProductCodeId();

    /**
     * Installment number (TC only - internal tag 5B3).
     */
    @Nullable
    public abstract String getInstallmentNumber();

    /**
     * Type of MOTO (TC only - internal tag 5AE).
     */
    @Nullable
    public abstract Integer getMotoType();

    // Boxed flags kept package-private under their "is"-prefixed property names. The public
    // isFallback and isOnlineTransaction return them unchanged, nulls included, so unboxing them
    // at the call site can throw NullPointerException.
    abstract Boolean getIsFallback();

    abstract Boolean getIsOnlineTransaction();

    public Boolean isOnlineTransaction() {
        return getIsOnlineTransaction();
    }

    // Renders each AID byte as two upper-case hex digits, e.g. bytes {0x1F, 0xA0} give "1FA0".
    // %02X formats a negative byte as its unsigned value, so 0xA0 prints "A0" and not a
    // sign-extended form. An empty array gives "" and a null array gives null.
    public String getEmvCardAid() {
        if (getRawEmvCardAid() != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : getRawEmvCardAid()) {
                stringBuilder.append(String.format("%02X", b));
            }
            return stringBuilder.toString();
        } else {
            return null;
        }
    }

    public Boolean isFallback() {
        return getIsFallback();
    }

    /**
     * Get the total amount paid including taxes and fees (cashback, other fees, surcharges...)
     */
    public BigDecimal getTotalAmount() {
        // Returns the authorized amount unchanged. None of the separate cashback, surcharge, tip,
        // donation or other fees values is added to it here.
        return getAuthorizedAmount();
    }

    public static TransactionResult create(TransactionStatus transactionStatus,
                                           Integer effectivePaymentMean) {
        return builder()
                .setStatus(transactionStatus)
                .setEffectivePaymentMean(effectivePaymentMean)
                .build();
    }

    public static TransactionResult create(TransactionStatus transactionStatus) {
        return builder().setStatus(transactionStatus).build();
    }

    public static Builder builder() {
        return new $AutoValue_TransactionResult.Builder();
    }

    /**
     * Builder I/F for an {@link TransactionResult}.
     */
    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder setStatus(TransactionStatus transactionStatus);

        public abstract Builder setActionCode(String actionCode);

        /**
         * Package-private setter named to match the isOnlineTransaction property.
         * setOnlineTransaction is the public alias and passes the value through unchanged, null
         * included.
         */
        abstract Builder setIsOnlineTransaction(Boolean isOnlineTransaction);

        public Builder setOnlineTransaction(Boolean onlineTransaction) {
            return setIsOnlineTransaction(onlineTransaction);
        }

        public abstract Builder setEffectivePaymentMean(Integer effectivePaymentMean);

        public abstract Builder setAuthorizedAmount(BigDecimal authorizedAmount);

        public abstract Builder setAmount(BigDecimal amount);

        public abstract Builder setMerchantId(String merchantId);

        public abstract Builder setTerminalId(String terminalId);

        public abstract Builder setCurrency(Long currency);

        public abstract Builder setCardBrand(Integer cardBrand);

        public abstract Builder setUsedApplication(UsedApplication usedApplication);

        // Public setters

        public abstract Builder setCashAmount(BigDecimal cashAmount);

        public abstract Builder setTipAmount(BigDecimal tipAmount);

        public abstract Builder setSurchargeAmount(BigDecimal surchargeAmount);

        public abstract Builder setCashbackAmount(BigDecimal cashbackAmount);

        public abstract Builder setDonationAmount(BigDecimal donationAmount);

        public abstract Builder setOtherFeesAmount(BigDecimal otherFeesAmount);

        public abstract Builder setTransactionId(String transactionId);

        public abstract Builder setAdditionalInformation(String additionalInformation);

        public abstract Builder setAccountId(String accountId);

        public abstract Builder setCustomerId(String customerId);

        public abstract Builder setCustomerStatus(Integer customerStatus);

        public abstract Builder setAcquirerCode(String acquirerCode);

        /**
         * Holds the bytes later rendered as hex by getEmvCardAid.
         */
        public abstract Builder setRawEmvCardAid(byte[] cardAid);

        public abstract Builder setMaskedPan(String maskedPan);

        public abstract Builder setExpirationDate(String expirationDate);

        public abstract Builder setIssuerIdentificationNumber(String issuerIdentificationNumber);

        public abstract Builder setEmvPanSequenceNumber(Integer emvPanSequenceNumber);

        public abstract Builder setEmvAtc(Integer atc);

        public abstract Builder setCardType(Integer cardType);

        public abstract Builder setEmvTvr(byte[] tvr);

        public abstract Builder setEmvTsi(byte[] tsi);

        public abstract Builder setAcquirerToken(byte[] token);

        public abstract Builder setEmvCvmResults(byte[] emvCvmResults);

        public abstract Builder setPromotionalMessage(String promotionalMessage);

        public abstract Builder setStan(String stan);

        public abstract Builder setApprovalCode(String approvalCode);

        public abstract Builder setRetrievalReferenceNumber(String retrievalReferenceNumber);

        public abstract Builder setNgoId(String ngoId);

        public abstract Builder setInvoiceId(String invoiceId);

        public abstract Builder setReceiptNumber(String receiptNumber);

        public abstract Builder setTimeStamp(String timeStamp);

        public abstract Builder setProductCodeId(String productCodeId);

        public abstract Builder setInstallmentNumber(String installmentNumber);

        public abstract Builder setMotoType(Integer motoType);

        /**
         * Public alias for setIsFallback, mirroring setOnlineTransaction. The value passes through
         * unchanged, null included.
         */
        public Builder setFallback(Boolean isfallback) {
            return setIsFallback(isfallback);
        }

        abstract Builder setIsFallback(Boolean isfallback);

        /*
         * Build methods
         */

        public abstract TransactionResult build();

    }

}
