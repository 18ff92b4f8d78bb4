package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import java.lang.Boolean;
import java.lang.Enum;
import java.lang.Integer;
import java.lang.Long;
import java.lang.Override;
import java.lang.String;
import java.math.BigDecimal;
import javax.annotation.processing.Generated;

@Generated("com.ryanharter.auto.value.parcel.AutoValueParcelExtension")
final class AutoValue_TransactionResult extends $AutoValue_TransactionResult {
  public static final Parcelable.Creator<AutoValue_TransactionResult> CREATOR = new Parcelable.Creator<AutoValue_TransactionResult>() {
    @Override
    public AutoValue_TransactionResult createFromParcel(Parcel in) {
      return new AutoValue_TransactionResult(
          Enum.valueOf(TransactionStatus.class, in.readString()),
          in.readLong(),
          (BigDecimal) in.readSerializable(),
          in.readInt() == 0 ? in.readInt() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readInt() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 1,
          in.readInt(),
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.createByteArray() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? (BigDecimal) in.readSerializable() : null,
          in.readInt() == 0 ? (BigDecimal) in.readSerializable() : null,
          in.readInt() == 0 ? (BigDecimal) in.readSerializable() : null,
          in.readInt() == 0 ? (BigDecimal) in.readSerializable() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? (BigDecimal) in.readSerializable() : null,
          in.readInt() == 0 ? (BigDecimal) in.readSerializable() : null,
          (UsedApplication) in.readParcelable(TransactionResult.class.getClassLoader()),
          in.readInt() == 0 ? (BigDecimal) in.readSerializable() : null,
          in.createByteArray(),
          in.readInt() == 0 ? in.readInt() : null,
          in.readInt() == 0 ? in.readInt() : null,
          in.readInt() == 0 ? in.createByteArray() : null,
          in.readInt() == 0 ? in.createByteArray() : null,
          in.readInt() == 0 ? in.createByteArray() : null,
          in.readInt() == 0 ? in.readInt() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readInt() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 1
          );
    }
    @Override
    public AutoValue_TransactionResult[] newArray(int size) {
      return new AutoValue_TransactionResult[size];
    }
  };

  AutoValue_TransactionResult(TransactionStatus status, Long currency, BigDecimal authorizedAmount,
      @Nullable Integer effectivePaymentMean, @Nullable String transactionId,
      @Nullable String invoiceId, @Nullable String actionCode, @Nullable Integer cardType,
      @Nullable String productCodeId, Boolean isOnlineTransaction, Integer cardBrand,
      @Nullable String acquirerCode, @Nullable String additionalInformation,
      @Nullable String timeStamp, @Nullable String stan, @Nullable String maskedPan,
      @Nullable String retrievalReferenceNumber, @Nullable byte[] acquirerToken,
      @Nullable String expirationDate, @Nullable String terminalId, @Nullable String merchantId,
      @Nullable BigDecimal cashbackAmount, @Nullable BigDecimal tipAmount,
      @Nullable BigDecimal donationAmount, @Nullable BigDecimal otherFeesAmount,
      @Nullable String ngoId, @Nullable String issuerIdentificationNumber,
      @Nullable String approvalCode, @Nullable BigDecimal amount,
      @Nullable BigDecimal surchargeAmount, UsedApplication usedApplication,
      @Nullable BigDecimal cashAmount, byte[] rawEmvCardAid, @Nullable Integer emvPanSequenceNumber,
      @Nullable Integer emvAtc, @Nullable byte[] emvTvr, @Nullable byte[] emvTsi,
      @Nullable byte[] emvCvmResults, @Nullable Integer motoType, @Nullable String customerId,
      @Nullable String accountId, @Nullable Integer customerStatus, @Nullable String receiptNumber,
      @Nullable String installmentNumber, @Nullable String promotionalMessage, Boolean isFallback) {
    super(status, currency, authorizedAmount, effectivePaymentMean, transactionId, invoiceId, actionCode, cardType, productCodeId, isOnlineTransaction, cardBrand, acquirerCode, additionalInformation, timeStamp, stan, maskedPan, retrievalReferenceNumber, acquirerToken, expirationDate, terminalId, merchantId, cashbackAmount, tipAmount, donationAmount, otherFeesAmount, ngoId, issuerIdentificationNumber, approvalCode, amount, surchargeAmount, usedApplication, cashAmount, rawEmvCardAid, emvPanSequenceNumber, emvAtc, emvTvr, emvTsi, emvCvmResults, motoType, customerId, accountId, customerStatus, receiptNumber, installmentNumber, promotionalMessage, isFallback);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(((Enum<?>) getStatus()).name());
    dest.writeLong(getCurrency());
    dest.writeSerializable(getAuthorizedAmount());
    if (getEffectivePaymentMean() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeInt(getEffectivePaymentMean());
    }
    if (getTransactionId() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getTransactionId());
    }
    if (getInvoiceId() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getInvoiceId());
    }
    if (getActionCode() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getActionCode());
    }
    if (getCardType() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeInt(getCardType());
    }
    if (getProductCodeId() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getProductCodeId());
    }
    dest.writeInt(getIsOnlineTransaction() ? 1 : 0);
    dest.writeInt(getCardBrand());
    if (getAcquirerCode() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getAcquirerCode());
    }
    if (getAdditionalInformation() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getAdditionalInformation());
    }
    if (getTimeStamp() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getTimeStamp());
    }
    if (getStan() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getStan());
    }
    if (getMaskedPan() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getMaskedPan());
    }
    if (getRetrievalReferenceNumber() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getRetrievalReferenceNumber());
    }
    if (getAcquirerToken() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeByteArray(getAcquirerToken());
    }
    if (getExpirationDate() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getExpirationDate());
    }
    if (getTerminalId() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getTerminalId());
    }
    if (getMerchantId() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getMerchantId());
    }
    if (getCashbackAmount() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(getCashbackAmount());
    }
    if (getTipAmount() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(getTipAmount());
    }
    if (getDonationAmount() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(getDonationAmount());
    }
    if (getOtherFeesAmount() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(getOtherFeesAmount());
    }
    if (getNgoId() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getNgoId());
    }
    if (getIssuerIdentificationNumber() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getIssuerIdentificationNumber());
    }
    if (getApprovalCode() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getApprovalCode());
    }
    if (getAmount() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(getAmount());
    }
    if (getSurchargeAmount() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(getSurchargeAmount());
    }
    dest.writeParcelable(getUsedApplication(), flags);
    if (getCashAmount() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(getCashAmount());
    }
    dest.writeByteArray(getRawEmvCardAid());
    if (getEmvPanSequenceNumber() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeInt(getEmvPanSequenceNumber());
    }
    if (getEmvAtc() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeInt(getEmvAtc());
    }
    if (getEmvTvr() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeByteArray(getEmvTvr());
    }
    if (getEmvTsi() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeByteArray(getEmvTsi());
    }
    if (getEmvCvmResults() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeByteArray(getEmvCvmResults());
    }
    if (getMotoType() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeInt(getMotoType());
    }
    if (getCustomerId() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getCustomerId());
    }
    if (getAccountId() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getAccountId());
    }
    if (getCustomerStatus() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeInt(getCustomerStatus());
    }
    if (getReceiptNumber() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getReceiptNumber());
    }
    if (getInstallmentNumber() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getInstallmentNumber());
    }
    if (getPromotionalMessage() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getPromotionalMessage());
    }
    dest.writeInt(getIsFallback() ? 1 : 0);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
