/*
 * Holds the outcome of a payment transaction as a value object with one final field per property.
 * Callers fill a nested Builder through chained setters, and build() checks that status is present
 * before passing every collected value, in declaration order, to the AutoValue_TransactionResult
 * constructor. Status is the only required property: the status setter, build() and the
 * constructor each reject null for it, and every other property may be null. Getters return the
 * stored fields as they are. equals, hashCode and toString cover every property, and they treat
 * byte arrays by content rather than by identity.
 */
package com.alnolix.sdk.transaction.data;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Objects;

/**
 * Abstract, so the objects in use are of the concrete type that build() creates,
 * AutoValue_TransactionResult. Each getter here overrides an abstract getter of TransactionResult,
 * and equals reads the other object through those same getters.
 */
abstract class $AutoValue_TransactionResult extends TransactionResult {

  /**
   * The only field the constructor guarantees to be non-null, which is why equals and hashCode
   * call its methods without a null check.
   */
  private final TransactionStatus status;
  /**
   * Nullable Long. equals compares it with Long.equals, so two results with the same numeric value
   * match, and null matches only null.
   */
  private final Long currency;
  /**
   * BigDecimal fields such as this one are compared with BigDecimal.equals, which also compares
   * scale: 10.0 and 10.00 make two results unequal, and their hashCode usually differs too.
   */
  private final BigDecimal authorizedAmount;
  private final Integer effectivePaymentMean;
  private final String transactionId;
  private final String invoiceId;
  private final String actionCode;
  private final Integer cardType;
  private final String productCodeId;
  /**
   * A Boolean wrapper, so it has three states: null, true and false. Its getter and setter are
   * package-private, unlike most other properties.
   */
  private final Boolean isOnlineTransaction;
  private final Integer cardBrand;
  private final String acquirerCode;
  private final String additionalInformation;
  private final String timeStamp;
  private final String stan;
  private final String maskedPan;
  private final String retrievalReferenceNumber;
  /**
   * The byte-array fields hold the reference passed to the constructor. equals, hashCode and
   * toString go through Arrays, so they compare, hash and print these fields by content.
   */
  private final byte[] acquirerToken;
  private final String expirationDate;
  private final String terminalId;
  private final String merchantId;
  private final BigDecimal cashbackAmount;
  private final BigDecimal tipAmount;
  private final BigDecimal donationAmount;
  private final BigDecimal otherFeesAmount;
  private final String ngoId;
  private final String issuerIdentificationNumber;
  private final String approvalCode;
  private final BigDecimal amount;
  private final BigDecimal surchargeAmount;
  private final UsedApplication usedApplication;
  private final BigDecimal cashAmount;
  private final byte[] rawEmvCardAid;
  private final Integer emvPanSequenceNumber;
  private final Integer emvAtc;
  private final byte[] emvTvr;
  private final byte[] emvTsi;
  private final byte[] emvCvmResults;
  private final Integer motoType;
  private final String customerId;
  private final String accountId;
  private final Integer customerStatus;
  private final String receiptNumber;
  private final String installmentNumber;
  private final String promotionalMessage;
  private final Boolean isFallback;

  /**
   * Parameters follow field declaration order, and build() passes its values in the same order.
   * Many neighbouring parameters share a type (String, Integer, BigDecimal, byte[]), so if two
   * arguments are swapped the code still compiles and values land in the wrong field.
   */
  $AutoValue_TransactionResult(TransactionStatus status, Long currency, BigDecimal authorizedAmount,
      Integer effectivePaymentMean, String transactionId, String invoiceId, String actionCode,
      Integer cardType, String productCodeId, Boolean isOnlineTransaction, Integer cardBrand,
      String acquirerCode, String additionalInformation, String timeStamp, String stan,
      String maskedPan, String retrievalReferenceNumber, byte[] acquirerToken,
      String expirationDate, String terminalId, String merchantId, BigDecimal cashbackAmount,
      BigDecimal tipAmount, BigDecimal donationAmount, BigDecimal otherFeesAmount, String ngoId,
      String issuerIdentificationNumber, String approvalCode, BigDecimal amount,
      BigDecimal surchargeAmount, UsedApplication usedApplication, BigDecimal cashAmount,
      byte[] rawEmvCardAid, Integer emvPanSequenceNumber, Integer emvAtc, byte[] emvTvr,
      byte[] emvTsi, byte[] emvCvmResults, Integer motoType, String customerId, String accountId,
      Integer customerStatus, String receiptNumber, String installmentNumber,
      String promotionalMessage, Boolean isFallback) {
	  
    // Objects.requireNonNull throws NullPointerException with the message "Null status" when
    // status is null. This holds even for callers that reach the constructor without going through
    // the Builder.
    this.status = Objects.requireNonNull(status, "Null status");
	
    // From here on, values are stored without checks, so null is kept and later returned by the
    // matching getter.
    this.currency = currency;
	
    this.authorizedAmount = authorizedAmount;
	
    this.effectivePaymentMean = effectivePaymentMean;
	
    this.transactionId = transactionId;
	
    this.invoiceId = invoiceId;
	
    this.actionCode = actionCode;
	
    this.cardType = cardType;
	
    this.productCodeId = productCodeId;
	
    this.isOnlineTransaction = isOnlineTransaction;
	
    this.cardBrand = cardBrand;
	
    this.acquirerCode = acquirerCode;
	
    this.additionalInformation = additionalInformation;
	
    this.timeStamp = timeStamp;
	
    this.stan = stan;
	
    this.maskedPan = maskedPan;
	
    this.retrievalReferenceNumber = retrievalReferenceNumber;
	
    // The array is assigned directly, so this object and the caller hold the same array.
    this.acquirerToken = acquirerToken;
	
    this.expirationDate = expirationDate;
	
    this.terminalId = terminalId;
	
    this.merchantId = merchantId;
	
    this.cashbackAmount = cashbackAmount;
	
    this.tipAmount = tipAmount;
	
    this.donationAmount = donationAmount;
	
    this.otherFeesAmount = otherFeesAmount;
	
    this.ngoId = ngoId;
	
    this.issuerIdentificationNumber = issuerIdentificationNumber;
	
    this.approvalCode = approvalCode;
	
    this.amount = amount;
	
    this.surchargeAmount = surchargeAmount;
	
    this.usedApplication = usedApplication;
	
    this.cashAmount = cashAmount;
	
    this.rawEmvCardAid = rawEmvCardAid;
	
    this.emvPanSequenceNumber = emvPanSequenceNumber;
	
    this.emvAtc = emvAtc;
	
    this.emvTvr = emvTvr;
	
    this.emvTsi = emvTsi;
	
    this.emvCvmResults = emvCvmResults;
	
    this.motoType = motoType;
	
    this.customerId = customerId;
	
    this.accountId = accountId;
	
    this.customerStatus = customerStatus;
	
    this.receiptNumber = receiptNumber;
	
    this.installmentNumber = installmentNumber;
	
    this.promotionalMessage = promotionalMessage;
	
    this.isFallback = isFallback;
  }

  /**
   * Never returns null, because the constructor rejects a null status.
   */
  @Override
  public TransactionStatus getStatus() {
    return status;
  }

  @Override
  public Long getCurrency() {
    return currency;
  }

  @Override
  public BigDecimal getAuthorizedAmount() {
    return authorizedAmount;
  }

  @Override
  public Integer getEffectivePaymentMean() {
    return effectivePaymentMean;
  }

  @Override
  public String getTransactionId() {
    return transactionId;
  }

  @Override
  public String getInvoiceId() {
    return invoiceId;
  }

  @Override
  public String getActionCode() {
    return actionCode;
  }

  @Override
  public Integer getCardType() {
    return cardType;
  }

  @Override
  public String getProductCodeId() {
    return productCodeId;
  }

  /**
   * Package-private: it is visible only inside this package. equals still calls it on the other
   * object, which compiles because both types are in the same package.
   */
  @Override
  Boolean getIsOnlineTransaction() {
    return isOnlineTransaction;
  }

  @Override
  public Integer getCardBrand() {
    return cardBrand;
  }

  @Override
  public String getAcquirerCode() {
    return acquirerCode;
  }

  @Override
  public String getAdditionalInformation() {
    return additionalInformation;
  }

  @Override
  public String getTimeStamp() {
    return timeStamp;
  }

  @Override
  public String getStan() {
    return stan;
  }

  @Override
  public String getMaskedPan() {
    return maskedPan;
  }

  @Override
  public String getRetrievalReferenceNumber() {
    return retrievalReferenceNumber;
  }

  /**
   * Returns the stored array reference itself, the same one given to the Builder.
   */
  @Override
  public byte[] getAcquirerToken() {
    return acquirerToken;
  }

  @Override
  public String getExpirationDate() {
    return expirationDate;
  }

  @Override
  public String getTerminalId() {
    return terminalId;
  }

  @Override
  public String getMerchantId() {
    return merchantId;
  }

  @Override
  public BigDecimal getCashbackAmount() {
    return cashbackAmount;
  }

  @Override
  public BigDecimal getTipAmount() {
    return tipAmount;
  }

  @Override
  public BigDecimal getDonationAmount() {
    return donationAmount;
  }

  @Override
  public BigDecimal getOtherFeesAmount() {
    return otherFeesAmount;
  }

  @Override
  public String getNgoId() {
    return ngoId;
  }

  @Override
  public String getIssuerIdentificationNumber() {
    return issuerIdentificationNumber;
  }

  @Override
  public String getApprovalCode() {
    return approvalCode;
  }

  @Override
  public BigDecimal getAmount() {
    return amount;
  }

  @Override
  public BigDecimal getSurchargeAmount() {
    return surchargeAmount;
  }

  @Override
  public UsedApplication getUsedApplication() {
    return usedApplication;
  }

  @Override
  public BigDecimal getCashAmount() {
    return cashAmount;
  }

  /**
   * Package-private like getIsOnlineTransaction. The other array getters in this class are public.
   */
  @Override
  byte[] getRawEmvCardAid() {
    return rawEmvCardAid;
  }

  @Override
  public Integer getEmvPanSequenceNumber() {
    return emvPanSequenceNumber;
  }

  @Override
  public Integer getEmvAtc() {
    return emvAtc;
  }

  @Override
  public byte[] getEmvTvr() {
    return emvTvr;
  }

  @Override
  public byte[] getEmvTsi() {
    return emvTsi;
  }

  @Override
  public byte[] getEmvCvmResults() {
    return emvCvmResults;
  }

  @Override
  public Integer getMotoType() {
    return motoType;
  }

  @Override
  public String getCustomerId() {
    return customerId;
  }

  @Override
  public String getAccountId() {
    return accountId;
  }

  @Override
  public Integer getCustomerStatus() {
    return customerStatus;
  }

  @Override
  public String getReceiptNumber() {
    return receiptNumber;
  }

  @Override
  public String getInstallmentNumber() {
    return installmentNumber;
  }

  @Override
  public String getPromotionalMessage() {
    return promotionalMessage;
  }

  /**
   * Package-private. A Boolean that may be null, so callers that unbox it must handle the null
   * case.
   */
  @Override
  Boolean getIsFallback() {
    return isFallback;
  }

  /**
   * Lists every property as name=value in declaration order, joined by ", ". Null values print as
   * "null". Byte arrays go through Arrays.toString, so a two-byte token prints as [1, 2] rather
   * than an identity string, and a null array prints as "null".
   */
  @Override
  public String toString() {
    return "TransactionResult{"
        + "status=" + status + ", "
        + "currency=" + currency + ", "
        + "authorizedAmount=" + authorizedAmount + ", "
        + "effectivePaymentMean=" + effectivePaymentMean + ", "
        + "transactionId=" + transactionId + ", "
        + "invoiceId=" + invoiceId + ", "
        + "actionCode=" + actionCode + ", "
        + "cardType=" + cardType + ", "
        + "productCodeId=" + productCodeId + ", "
        + "isOnlineTransaction=" + isOnlineTransaction + ", "
        + "cardBrand=" + cardBrand + ", "
        + "acquirerCode=" + acquirerCode + ", "
        + "additionalInformation=" + additionalInformation + ", "
        + "timeStamp=" + timeStamp + ", "
        + "stan=" + stan + ", "
        + "maskedPan=" + maskedPan + ", "
        + "retrievalReferenceNumber=" + retrievalReferenceNumber + ", "
        + "acquirerToken=" + Arrays.toString(acquirerToken) + ", "
        + "expirationDate=" + expirationDate + ", "
        + "terminalId=" + terminalId + ", "
        + "merchantId=" + merchantId + ", "
        + "cashbackAmount=" + cashbackAmount + ", "
        + "tipAmount=" + tipAmount + ", "
        + "donationAmount=" + donationAmount + ", "
        + "otherFeesAmount=" + otherFeesAmount + ", "
        + "ngoId=" + ngoId + ", "
        + "issuerIdentificationNumber=" + issuerIdentificationNumber + ", "
        + "approvalCode=" + approvalCode + ", "
        + "amount=" + amount + ", "
        + "surchargeAmount=" + surchargeAmount + ", "
        + "usedApplication=" + usedApplication + ", "
        + "cashAmount=" + cashAmount + ", "
        + "rawEmvCardAid=" + Arrays.toString(rawEmvCardAid) + ", "
        + "emvPanSequenceNumber=" + emvPanSequenceNumber + ", "
        + "emvAtc=" + emvAtc + ", "
        + "emvTvr=" + Arrays.toString(emvTvr) + ", "
        + "emvTsi=" + Arrays.toString(emvTsi) + ", "
        + "emvCvmResults=" + Arrays.toString(emvCvmResults) + ", "
        + "motoType=" + motoType + ", "
        + "customerId=" + customerId + ", "
        + "accountId=" + accountId + ", "
        + "customerStatus=" + customerStatus + ", "
        + "receiptNumber=" + receiptNumber + ", "
        + "installmentNumber=" + installmentNumber + ", "
        + "promotionalMessage=" + promotionalMessage + ", "
        + "isFallback=" + isFallback
        + "}";
  }

  /**
   * Two results are equal only when all properties match. Nullable fields match when both are null
   * or equals holds, and arrays match when Arrays.equals holds.
   */
  @Override
  public boolean equals(Object o) {
    // Same-instance check: it skips the comparison of every property when an object is compared
    // with itself.
    if (o == this) {
      return true;
    }
    // Accepts any TransactionResult, not only this class, and reads the other side through its
    // getters. Another implementation that returns the same values is therefore equal. A null
    // argument fails instanceof and falls through to false.
    if (o instanceof TransactionResult) {
      TransactionResult that = (TransactionResult) o;
      // status.equals is called directly because this.status is never null. If another
      // implementation returns a null status, equals returns false for it.
      return this.status.equals(that.getStatus())
          && (this.currency == null ? that.getCurrency() == null : this.currency.equals(that.getCurrency()))
          && (this.authorizedAmount == null ? that.getAuthorizedAmount() == null : this.authorizedAmount.equals(that.getAuthorizedAmount()))
          && (this.effectivePaymentMean == null ? that.getEffectivePaymentMean() == null : this.effectivePaymentMean.equals(that.getEffectivePaymentMean()))
          && (this.transactionId == null ? that.getTransactionId() == null : this.transactionId.equals(that.getTransactionId()))
          && (this.invoiceId == null ? that.getInvoiceId() == null : this.invoiceId.equals(that.getInvoiceId()))
          && (this.actionCode == null ? that.getActionCode() == null : this.actionCode.equals(that.getActionCode()))
          && (this.cardType == null ? that.getCardType() == null : this.cardType.equals(that.getCardType()))
          && (this.productCodeId == null ? that.getProductCodeId() == null : this.productCodeId.equals(that.getProductCodeId()))
          && (this.isOnlineTransaction == null ? that.getIsOnlineTransaction() == null : this.isOnlineTransaction.equals(that.getIsOnlineTransaction()))
          && (this.cardBrand == null ? that.getCardBrand() == null : this.cardBrand.equals(that.getCardBrand()))
          && (this.acquirerCode == null ? that.getAcquirerCode() == null : this.acquirerCode.equals(that.getAcquirerCode()))
          && (this.additionalInformation == null ? that.getAdditionalInformation() == null : this.additionalInformation.equals(that.getAdditionalInformation()))
          && (this.timeStamp == null ? that.getTimeStamp() == null : this.timeStamp.equals(that.getTimeStamp()))
          && (this.stan == null ? that.getStan() == null : this.stan.equals(that.getStan()))
          && (this.maskedPan == null ? that.getMaskedPan() == null : this.maskedPan.equals(that.getMaskedPan()))
          && (this.retrievalReferenceNumber == null ? that.getRetrievalReferenceNumber() == null : this.retrievalReferenceNumber.equals(that.getRetrievalReferenceNumber()))
          && Arrays.equals(this.acquirerToken, (that instanceof $AutoValue_TransactionResult) ? (($AutoValue_TransactionResult) that).acquirerToken : that.getAcquirerToken())
          && (this.expirationDate == null ? that.getExpirationDate() == null : this.expirationDate.equals(that.getExpirationDate()))
          && (this.terminalId == null ? that.getTerminalId() == null : this.terminalId.equals(that.getTerminalId()))
          && (this.merchantId == null ? that.getMerchantId() == null : this.merchantId.equals(that.getMerchantId()))
          && (this.cashbackAmount == null ? that.getCashbackAmount() == null : this.cashbackAmount.equals(that.getCashbackAmount()))
          && (this.tipAmount == null ? that.getTipAmount() == null : this.tipAmount.equals(that.getTipAmount()))
          && (this.donationAmount == null ? that.getDonationAmount() == null : this.donationAmount.equals(that.getDonationAmount()))
          && (this.otherFeesAmount == null ? that.getOtherFeesAmount() == null : this.otherFeesAmount.equals(that.getOtherFeesAmount()))
          && (this.ngoId == null ? that.getNgoId() == null : this.ngoId.equals(that.getNgoId()))
          && (this.issuerIdentificationNumber == null ? that.getIssuerIdentificationNumber() == null : this.issuerIdentificationNumber.equals(that.getIssuerIdentificationNumber()))
          && (this.approvalCode == null ? that.getApprovalCode() == null : this.approvalCode.equals(that.getApprovalCode()))
          && (this.amount == null ? that.getAmount() == null : this.amount.equals(that.getAmount()))
          && (this.surchargeAmount == null ? that.getSurchargeAmount() == null : this.surchargeAmount.equals(that.getSurchargeAmount()))
          && (this.usedApplication == null ? that.getUsedApplication() == null : this.usedApplication.equals(that.getUsedApplication()))
          && (this.cashAmount == null ? that.getCashAmount() == null : this.cashAmount.equals(that.getCashAmount()))
          && Arrays.equals(this.rawEmvCardAid, (that instanceof $AutoValue_TransactionResult) ? (($AutoValue_TransactionResult) that).rawEmvCardAid : that.getRawEmvCardAid())
          && (this.emvPanSequenceNumber == null ? that.getEmvPanSequenceNumber() == null : this.emvPanSequenceNumber.equals(that.getEmvPanSequenceNumber()))
          && (this.emvAtc == null ? that.getEmvAtc() == null : this.emvAtc.equals(that.getEmvAtc()))
          && Arrays.equals(this.emvTvr, (that instanceof $AutoValue_TransactionResult) ? (($AutoValue_TransactionResult) that).emvTvr : that.getEmvTvr())
          && Arrays.equals(this.emvTsi, (that instanceof $AutoValue_TransactionResult) ? (($AutoValue_TransactionResult) that).emvTsi : that.getEmvTsi())
          && Arrays.equals(this.emvCvmResults, (that instanceof $AutoValue_TransactionResult) ? (($AutoValue_TransactionResult) that).emvCvmResults : that.getEmvCvmResults())
          && (this.motoType == null ? that.getMotoType() == null : this.motoType.equals(that.getMotoType()))
          && (this.customerId == null ? that.getCustomerId() == null : this.customerId.equals(that.getCustomerId()))
          && (this.accountId == null ? that.getAccountId() == null : this.accountId.equals(that.getAccountId()))
          && (this.customerStatus == null ? that.getCustomerStatus() == null : this.customerStatus.equals(that.getCustomerStatus()))
          && (this.receiptNumber == null ? that.getReceiptNumber() == null : this.receiptNumber.equals(that.getReceiptNumber()))
          && (this.installmentNumber == null ? that.getInstallmentNumber() == null : this.installmentNumber.equals(that.getInstallmentNumber()))
          && (this.promotionalMessage == null ? that.getPromotionalMessage() == null : this.promotionalMessage.equals(that.getPromotionalMessage()))
          && (this.isFallback == null ? that.getIsFallback() == null : this.isFallback.equals(that.getIsFallback()));
    }
    // Reached for null and for any object that is not a TransactionResult.
    return false;
  }

  /**
   * Folds every property into one int in declaration order. Each step multiplies the running value
   * by 1000003, then XORs in the property's hash, with null contributing 0. Equal results give
   * equal hashes because each part matches how equals compares that property. For example, the
   * first steps go 1, then 1000003, then 1000003 XOR status.hashCode(). Overflow wraps silently in
   * int arithmetic, which is fine for a hash.
   */
  @Override
  public int hashCode() {
    // Starting from 1 rather than 0 means the first multiplication yields 1000003 instead of 0, so
    // the status hash is combined with a nonzero value.
    int h$ = 1;
    h$ *= 1000003;
    // No null branch is needed here, for the same reason as in equals: status is never null.
    h$ ^= this.status.hashCode();
    h$ *= 1000003;
    // Null maps to 0 so that two results with a null currency hash alike, matching equals, which
    // treats them as equal.
    h$ ^= (currency == null) ? 0 : this.currency.hashCode();
    h$ *= 1000003;
    h$ ^= (authorizedAmount == null) ? 0 : this.authorizedAmount.hashCode();
    h$ *= 1000003;
    h$ ^= (effectivePaymentMean == null) ? 0 : this.effectivePaymentMean.hashCode();
    h$ *= 1000003;
    h$ ^= (transactionId == null) ? 0 : this.transactionId.hashCode();
    h$ *= 1000003;
    h$ ^= (invoiceId == null) ? 0 : this.invoiceId.hashCode();
    h$ *= 1000003;
    h$ ^= (actionCode == null) ? 0 : this.actionCode.hashCode();
    h$ *= 1000003;
    h$ ^= (cardType == null) ? 0 : this.cardType.hashCode();
    h$ *= 1000003;
    h$ ^= (productCodeId == null) ? 0 : this.productCodeId.hashCode();
    h$ *= 1000003;
    h$ ^= (isOnlineTransaction == null) ? 0 : this.isOnlineTransaction.hashCode();
    h$ *= 1000003;
    h$ ^= (cardBrand == null) ? 0 : this.cardBrand.hashCode();
    h$ *= 1000003;
    h$ ^= (acquirerCode == null) ? 0 : this.acquirerCode.hashCode();
    h$ *= 1000003;
    h$ ^= (additionalInformation == null) ? 0 : this.additionalInformation.hashCode();
    h$ *= 1000003;
    h$ ^= (timeStamp == null) ? 0 : this.timeStamp.hashCode();
    h$ *= 1000003;
    h$ ^= (stan == null) ? 0 : this.stan.hashCode();
    h$ *= 1000003;
    h$ ^= (maskedPan == null) ? 0 : this.maskedPan.hashCode();
    h$ *= 1000003;
    h$ ^= (retrievalReferenceNumber == null) ? 0 : this.retrievalReferenceNumber.hashCode();
    h$ *= 1000003;
    // Arrays.hashCode returns 0 for a null array and otherwise a hash of the contents, so it needs
    // no null check, and two arrays with the same content hash alike, as equals requires.
    h$ ^= Arrays.hashCode(this.acquirerToken);
    h$ *= 1000003;
    h$ ^= (expirationDate == null) ? 0 : this.expirationDate.hashCode();
    h$ *= 1000003;
    h$ ^= (terminalId == null) ? 0 : this.terminalId.hashCode();
    h$ *= 1000003;
    h$ ^= (merchantId == null) ? 0 : this.merchantId.hashCode();
    h$ *= 1000003;
    h$ ^= (cashbackAmount == null) ? 0 : this.cashbackAmount.hashCode();
    h$ *= 1000003;
    h$ ^= (tipAmount == null) ? 0 : this.tipAmount.hashCode();
    h$ *= 1000003;
    h$ ^= (donationAmount == null) ? 0 : this.donationAmount.hashCode();
    h$ *= 1000003;
    h$ ^= (otherFeesAmount == null) ? 0 : this.otherFeesAmount.hashCode();
    h$ *= 1000003;
    h$ ^= (ngoId == null) ? 0 : this.ngoId.hashCode();
    h$ *= 1000003;
    h$ ^= (issuerIdentificationNumber == null) ? 0 : this.issuerIdentificationNumber.hashCode();
    h$ *= 1000003;
    h$ ^= (approvalCode == null) ? 0 : this.approvalCode.hashCode();
    h$ *= 1000003;
    // amount is hashed with BigDecimal.hashCode, which takes scale into account. That matches
    // equals, which also treats 5.0 and 5.00 as different.
    h$ ^= (amount == null) ? 0 : this.amount.hashCode();
    h$ *= 1000003;
    h$ ^= (surchargeAmount == null) ? 0 : this.surchargeAmount.hashCode();
    h$ *= 1000003;
    h$ ^= (usedApplication == null) ? 0 : this.usedApplication.hashCode();
    h$ *= 1000003;
    h$ ^= (cashAmount == null) ? 0 : this.cashAmount.hashCode();
    h$ *= 1000003;
    h$ ^= Arrays.hashCode(this.rawEmvCardAid);
    h$ *= 1000003;
    h$ ^= (emvPanSequenceNumber == null) ? 0 : this.emvPanSequenceNumber.hashCode();
    h$ *= 1000003;
    h$ ^= (emvAtc == null) ? 0 : this.emvAtc.hashCode();
    h$ *= 1000003;
    h$ ^= Arrays.hashCode(this.emvTvr);
    h$ *= 1000003;
    h$ ^= Arrays.hashCode(this.emvTsi);
    h$ *= 1000003;
    h$ ^= Arrays.hashCode(this.emvCvmResults);
    h$ *= 1000003;
    h$ ^= (motoType == null) ? 0 : this.motoType.hashCode();
    h$ *= 1000003;
    h$ ^= (customerId == null) ? 0 : this.customerId.hashCode();
    h$ *= 1000003;
    h$ ^= (accountId == null) ? 0 : this.accountId.hashCode();
    h$ *= 1000003;
    h$ ^= (customerStatus == null) ? 0 : this.customerStatus.hashCode();
    h$ *= 1000003;
    h$ ^= (receiptNumber == null) ? 0 : this.receiptNumber.hashCode();
    h$ *= 1000003;
    h$ ^= (installmentNumber == null) ? 0 : this.installmentNumber.hashCode();
    h$ *= 1000003;
    h$ ^= (promotionalMessage == null) ? 0 : this.promotionalMessage.hashCode();
    h$ *= 1000003;
    h$ ^= (isFallback == null) ? 0 : this.isFallback.hashCode();
    // The result depends on property order, so reordering fields or steps changes hash values but
    // keeps equals and hashCode consistent, as long as both change together.
    return h$;
  }

  /**
   * Mutable collector for the properties. Every field starts as null, and each setter overwrites
   * its field and returns this, so calls can be chained. build() does not reset anything, so
   * calling it again returns a new result holding the current values, with the same array
   * references.
   */
  static final class Builder extends TransactionResult.Builder {
    private TransactionStatus status;
    private Long currency;
    private BigDecimal authorizedAmount;
    private Integer effectivePaymentMean;
    private String transactionId;
    private String invoiceId;
    private String actionCode;
    private Integer cardType;
    private String productCodeId;
    private Boolean isOnlineTransaction;
    private Integer cardBrand;
    private String acquirerCode;
    private String additionalInformation;
    private String timeStamp;
    private String stan;
    private String maskedPan;
    private String retrievalReferenceNumber;
    private byte[] acquirerToken;
    private String expirationDate;
    private String terminalId;
    private String merchantId;
    private BigDecimal cashbackAmount;
    private BigDecimal tipAmount;
    private BigDecimal donationAmount;
    private BigDecimal otherFeesAmount;
    private String ngoId;
    private String issuerIdentificationNumber;
    private String approvalCode;
    private BigDecimal amount;
    private BigDecimal surchargeAmount;
    private UsedApplication usedApplication;
    private BigDecimal cashAmount;
    private byte[] rawEmvCardAid;
    private Integer emvPanSequenceNumber;
    private Integer emvAtc;
    private byte[] emvTvr;
    private byte[] emvTsi;
    private byte[] emvCvmResults;
    private Integer motoType;
    private String customerId;
    private String accountId;
    private Integer customerStatus;
    private String receiptNumber;
    private String installmentNumber;
    private String promotionalMessage;
    private Boolean isFallback;
    /**
     * Package-private, so a Builder can be created only from code in this package.
     */
    Builder() {
    }
    @Override
    public TransactionResult.Builder setStatus(TransactionStatus status) {
      // Rejects null at the call that supplies it, with the same "Null status" message as the
      // constructor, so the failure points at the setter call rather than at build().
      if (status == null) {
        throw new NullPointerException("Null status");
      }
      this.status = status;
      return this;
    }
    @Override
    public TransactionResult.Builder setCurrency(Long currency) {
      // Like every setter except setStatus, this accepts null and can clear a previously set
      // value. If a property is set twice, the last call wins.
      this.currency = currency;
      return this;
    }
    @Override
    public TransactionResult.Builder setAuthorizedAmount(BigDecimal authorizedAmount) {
      this.authorizedAmount = authorizedAmount;
      return this;
    }
    @Override
    public TransactionResult.Builder setEffectivePaymentMean(Integer effectivePaymentMean) {
      this.effectivePaymentMean = effectivePaymentMean;
      return this;
    }
    @Override
    public TransactionResult.Builder setTransactionId(String transactionId) {
      this.transactionId = transactionId;
      return this;
    }
    @Override
    public TransactionResult.Builder setInvoiceId(String invoiceId) {
      this.invoiceId = invoiceId;
      return this;
    }
    @Override
    public TransactionResult.Builder setActionCode(String actionCode) {
      this.actionCode = actionCode;
      return this;
    }
    @Override
    public TransactionResult.Builder setCardType(Integer cardType) {
      this.cardType = cardType;
      return this;
    }
    @Override
    public TransactionResult.Builder setProductCodeId(String productCodeId) {
      this.productCodeId = productCodeId;
      return this;
    }
    /**
     * Package-private, matching the visibility of getIsOnlineTransaction.
     */
    @Override
    TransactionResult.Builder setIsOnlineTransaction(Boolean isOnlineTransaction) {
      this.isOnlineTransaction = isOnlineTransaction;
      return this;
    }
    @Override
    public TransactionResult.Builder setCardBrand(Integer cardBrand) {
      this.cardBrand = cardBrand;
      return this;
    }
    @Override
    public TransactionResult.Builder setAcquirerCode(String acquirerCode) {
      this.acquirerCode = acquirerCode;
      return this;
    }
    @Override
    public TransactionResult.Builder setAdditionalInformation(String additionalInformation) {
      this.additionalInformation = additionalInformation;
      return this;
    }
    @Override
    public TransactionResult.Builder setTimeStamp(String timeStamp) {
      this.timeStamp = timeStamp;
      return this;
    }
    @Override
    public TransactionResult.Builder setStan(String stan) {
      this.stan = stan;
      return this;
    }
    @Override
    public TransactionResult.Builder setMaskedPan(String maskedPan) {
      this.maskedPan = maskedPan;
      return this;
    }
    @Override
    public TransactionResult.Builder setRetrievalReferenceNumber(String retrievalReferenceNumber) {
      this.retrievalReferenceNumber = retrievalReferenceNumber;
      return this;
    }
    @Override
    public TransactionResult.Builder setAcquirerToken(byte[] acquirerToken) {
      // Keeps the caller's array reference. The built result then holds that same array.
      this.acquirerToken = acquirerToken;
      return this;
    }
    @Override
    public TransactionResult.Builder setExpirationDate(String expirationDate) {
      this.expirationDate = expirationDate;
      return this;
    }
    @Override
    public TransactionResult.Builder setTerminalId(String terminalId) {
      this.terminalId = terminalId;
      return this;
    }
    @Override
    public TransactionResult.Builder setMerchantId(String merchantId) {
      this.merchantId = merchantId;
      return this;
    }
    @Override
    public TransactionResult.Builder setCashbackAmount(BigDecimal cashbackAmount) {
      this.cashbackAmount = cashbackAmount;
      return this;
    }
    @Override
    public TransactionResult.Builder setTipAmount(BigDecimal tipAmount) {
      this.tipAmount = tipAmount;
      return this;
    }
    @Override
    public TransactionResult.Builder setDonationAmount(BigDecimal donationAmount) {
      this.donationAmount = donationAmount;
      return this;
    }
    @Override
    public TransactionResult.Builder setOtherFeesAmount(BigDecimal otherFeesAmount) {
      this.otherFeesAmount = otherFeesAmount;
      return this;
    }
    @Override
    public TransactionResult.Builder setNgoId(String ngoId) {
      this.ngoId = ngoId;
      return this;
    }
    @Override
    public TransactionResult.Builder setIssuerIdentificationNumber(String issuerIdentificationNumber) {
      this.issuerIdentificationNumber = issuerIdentificationNumber;
      return this;
    }
    @Override
    public TransactionResult.Builder setApprovalCode(String approvalCode) {
      this.approvalCode = approvalCode;
      return this;
    }
    @Override
    public TransactionResult.Builder setAmount(BigDecimal amount) {
      this.amount = amount;
      return this;
    }
    @Override
    public TransactionResult.Builder setSurchargeAmount(BigDecimal surchargeAmount) {
      this.surchargeAmount = surchargeAmount;
      return this;
    }
    @Override
    public TransactionResult.Builder setUsedApplication(UsedApplication usedApplication) {
      this.usedApplication = usedApplication;
      return this;
    }
    @Override
    public TransactionResult.Builder setCashAmount(BigDecimal cashAmount) {
      this.cashAmount = cashAmount;
      return this;
    }
    @Override
    public TransactionResult.Builder setRawEmvCardAid(byte[] rawEmvCardAid) {
      // Stores the array as given, like the other byte-array setters. The result's getter returns
      // that reference.
      this.rawEmvCardAid = rawEmvCardAid;
      return this;
    }
    @Override
    public TransactionResult.Builder setEmvPanSequenceNumber(Integer emvPanSequenceNumber) {
      this.emvPanSequenceNumber = emvPanSequenceNumber;
      return this;
    }
    @Override
    public TransactionResult.Builder setEmvAtc(Integer emvAtc) {
      this.emvAtc = emvAtc;
      return this;
    }
    @Override
    public TransactionResult.Builder setEmvTvr(byte[] emvTvr) {
      this.emvTvr = emvTvr;
      return this;
    }
    @Override
    public TransactionResult.Builder setEmvTsi(byte[] emvTsi) {
      this.emvTsi = emvTsi;
      return this;
    }
    @Override
    public TransactionResult.Builder setEmvCvmResults(byte[] emvCvmResults) {
      this.emvCvmResults = emvCvmResults;
      return this;
    }
    @Override
    public TransactionResult.Builder setMotoType(Integer motoType) {
      this.motoType = motoType;
      return this;
    }
    @Override
    public TransactionResult.Builder setCustomerId(String customerId) {
      this.customerId = customerId;
      return this;
    }
    @Override
    public TransactionResult.Builder setAccountId(String accountId) {
      this.accountId = accountId;
      return this;
    }
    @Override
    public TransactionResult.Builder setCustomerStatus(Integer customerStatus) {
      this.customerStatus = customerStatus;
      return this;
    }
    @Override
    public TransactionResult.Builder setReceiptNumber(String receiptNumber) {
      this.receiptNumber = receiptNumber;
      return this;
    }
    @Override
    public TransactionResult.Builder setInstallmentNumber(String installmentNumber) {
      this.installmentNumber = installmentNumber;
      return this;
    }
    @Override
    public TransactionResult.Builder setPromotionalMessage(String promotionalMessage) {
      this.promotionalMessage = promotionalMessage;
      return this;
    }
    @Override
    TransactionResult.Builder setIsFallback(Boolean isFallback) {
      this.isFallback = isFallback;
      return this;
    }
    @Override
    public TransactionResult build() {
      // Collects the names of required properties that are still unset, each with a leading space.
      // status is the only one checked, so the only possible message is "Missing required
      // properties: status".
      String missing = "";
      // This is only reached when setStatus was never called, since setStatus itself refuses null.
      if (this.status == null) {
        missing += " status";
      }
      // Throws IllegalStateException rather than NullPointerException, because the fault is an
      // incomplete builder rather than a null argument.
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The arguments must stay in the constructor's parameter order. Because of the checks above,
      // status is non-null here, so the constructor's requireNonNull does not throw on this path.
      return new AutoValue_TransactionResult(
          this.status,
          this.currency,
          this.authorizedAmount,
          this.effectivePaymentMean,
          this.transactionId,
          this.invoiceId,
          this.actionCode,
          this.cardType,
          this.productCodeId,
          this.isOnlineTransaction,
          this.cardBrand,
          this.acquirerCode,
          this.additionalInformation,
          this.timeStamp,
          this.stan,
          this.maskedPan,
          this.retrievalReferenceNumber,
          this.acquirerToken,
          this.expirationDate,
          this.terminalId,
          this.merchantId,
          this.cashbackAmount,
          this.tipAmount,
          this.donationAmount,
          this.otherFeesAmount,
          this.ngoId,
          this.issuerIdentificationNumber,
          this.approvalCode,
          this.amount,
          this.surchargeAmount,
          this.usedApplication,
          this.cashAmount,
          this.rawEmvCardAid,
          this.emvPanSequenceNumber,
          this.emvAtc,
          this.emvTvr,
          this.emvTsi,
          this.emvCvmResults,
          this.motoType,
          this.customerId,
          this.accountId,
          this.customerStatus,
          this.receiptNumber,
          this.installmentNumber,
          this.promotionalMessage,
          this.isFallback);
    }
  }

}
