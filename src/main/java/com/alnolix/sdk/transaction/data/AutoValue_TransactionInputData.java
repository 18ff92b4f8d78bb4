package com.alnolix.sdk.transaction.data;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import java.lang.Boolean;
import java.lang.Integer;
import java.lang.Long;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.math.BigDecimal;
import java.util.List;
import javax.annotation.processing.Generated;

@Generated("com.ryanharter.auto.value.parcel.AutoValueParcelExtension")
final class AutoValue_TransactionInputData extends $AutoValue_TransactionInputData {
  public static final Parcelable.Creator<AutoValue_TransactionInputData> CREATOR = new Parcelable.Creator<AutoValue_TransactionInputData>() {
    @Override
    @SuppressWarnings("unchecked")
    public AutoValue_TransactionInputData createFromParcel(Parcel in) {
      return new AutoValue_TransactionInputData(
          in.readInt(),
          (BigDecimal) in.readSerializable(),
          in.readLong(),
          (List<Integer>) in.readArrayList(TransactionInputData.class.getClassLoader()),
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readInt() : null,
          in.readInt() == 0 ? in.readInt() == 1 : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readInt() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? (BigDecimal) in.readSerializable() : null,
          in.readInt() == 0 ? (BigDecimal) in.readSerializable() : null,
          in.readInt() == 0 ? (BigDecimal) in.readSerializable() : null,
          in.readInt() == 0 ? (BigDecimal) in.readSerializable() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? (BigDecimal) in.readSerializable() : null,
          in.readInt() == 0 ? (BigDecimal) in.readSerializable() : null,
          in.readInt() == 0 ? in.readInt() : null,
          (List<String>) in.readArrayList(TransactionInputData.class.getClassLoader()),
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? in.readString() : null,
          in.readInt() == 0 ? (BigDecimal) in.readSerializable() : null,
          (CustomProcessingData) in.readParcelable(TransactionInputData.class.getClassLoader()),
          (List<Long>) in.readArrayList(TransactionInputData.class.getClassLoader())
          );
    }
    @Override
    public AutoValue_TransactionInputData[] newArray(int size) {
      return new AutoValue_TransactionInputData[size];
    }
  };

  AutoValue_TransactionInputData(Integer transactionType, BigDecimal amount, Long currency,
      List<Integer> paymentMeans, @Nullable String paymentApplication, @Nullable String invoiceId,
      @Nullable String stan, @Nullable String transactionId, @Nullable String productCodeId,
      @Nullable Integer cardType, @Nullable Boolean forceAutho, @Nullable String cashierId,
      @Nullable String approvalCode, @Nullable String retrievalReferenceNumber,
      @Nullable Integer acquirerTransactionType, @Nullable String cardholderName,
      @Nullable BigDecimal tipAmount, @Nullable BigDecimal cashbackAmount,
      @Nullable BigDecimal donationAmount, @Nullable BigDecimal otherFeesAmount,
      @Nullable String ngoId, @Nullable BigDecimal surchargeAmount, @Nullable BigDecimal cashAmount,
      @Nullable Integer motoType, @Nullable List<String> paymentApplications,
      @Nullable String receiptNumber, @Nullable String installmentNumber,
      @Nullable String timeStamp, @Nullable String merchantId,
      @Nullable BigDecimal initialPreauthAmount,
      @Nullable CustomProcessingData customProprietaryTags,
      @Nullable List<Long> customProcessingRequiredTags) {
    super(transactionType, amount, currency, paymentMeans, paymentApplication, invoiceId, stan, transactionId, productCodeId, cardType, forceAutho, cashierId, approvalCode, retrievalReferenceNumber, acquirerTransactionType, cardholderName, tipAmount, cashbackAmount, donationAmount, otherFeesAmount, ngoId, surchargeAmount, cashAmount, motoType, paymentApplications, receiptNumber, installmentNumber, timeStamp, merchantId, initialPreauthAmount, customProprietaryTags, customProcessingRequiredTags);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(getTransactionType());
    dest.writeSerializable(getAmount());
    dest.writeLong(getCurrency());
    dest.writeList(getPaymentMeans());
    if (getPaymentApplication() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getPaymentApplication());
    }
    if (getInvoiceId() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getInvoiceId());
    }
    if (getStan() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getStan());
    }
    if (getTransactionId() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getTransactionId());
    }
    if (getProductCodeId() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getProductCodeId());
    }
    if (getCardType() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeInt(getCardType());
    }
    if (getForceAutho() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeInt(getForceAutho() ? 1 : 0);
    }
    if (getCashierId() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getCashierId());
    }
    if (getApprovalCode() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getApprovalCode());
    }
    if (getRetrievalReferenceNumber() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getRetrievalReferenceNumber());
    }
    if (getAcquirerTransactionType() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeInt(getAcquirerTransactionType());
    }
    if (getCardholderName() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getCardholderName());
    }
    if (getTipAmount() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(getTipAmount());
    }
    if (getCashbackAmount() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(getCashbackAmount());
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
    if (getSurchargeAmount() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(getSurchargeAmount());
    }
    if (getCashAmount() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(getCashAmount());
    }
    if (getMotoType() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeInt(getMotoType());
    }
    dest.writeList(getPaymentApplications());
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
    if (getTimeStamp() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getTimeStamp());
    }
    if (getMerchantId() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(getMerchantId());
    }
    if (getInitialPreauthAmount() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(getInitialPreauthAmount());
    }
    dest.writeParcelable(getCustomProprietaryTags(), flags);
    dest.writeList(getCustomProcessingRequiredTags());
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
