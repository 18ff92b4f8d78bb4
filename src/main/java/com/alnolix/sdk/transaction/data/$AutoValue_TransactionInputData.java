/*
 * Holds the input values of one transaction as an immutable value object. The abstract base
 * TransactionInputData supplies the accessor contract, and this class adds the fields, value
 * equality, hashing and a text form. Values enter only through the nested Builder: callers set
 * properties in any order, then autoBuild checks that transactionType and paymentMeans were set
 * and passes every stored value, in declaration order, to the concrete subclass
 * AutoValue_TransactionInputData. The constructor rejects null for those two properties again, so
 * every built instance has both, while every other property may be null. Lists and the
 * CustomProcessingData object are kept by reference, not copied, so the caller, the builder and
 * the instance all share them.
 */
package com.alnolix.sdk.transaction.data;

import java.math.BigDecimal;
import java.util.List;

/**
 * Being abstract, it is never instantiated directly; Builder.autoBuild creates the subclass
 * AutoValue_TransactionInputData. All state lives in final fields set once by the constructor, so
 * an instance changes only if a list or object it refers to is mutated.
 */
abstract class $AutoValue_TransactionInputData extends TransactionInputData {

  /**
   * Required: both the constructor and the builder setter throw NullPointerException on null. This
   * lets equals and hashCode call methods on it without a null check.
   */
  private final Integer transactionType;

  /**
   * Optional amount. BigDecimal.equals also compares scale, so 10.0 and 10.00 make two otherwise
   * identical instances unequal even though the numeric value is the same.
   */
  private final BigDecimal amount;

  private final Long currency;

  /**
   * Required like transactionType. The list is held by reference, so adding to the caller's list
   * after building changes what getPaymentMeans, equals and hashCode see.
   */
  private final List<Integer> paymentMeans;

  private final String paymentApplication;

  private final String invoiceId;

  private final String stan;

  private final String transactionId;

  private final String productCodeId;

  private final Integer cardType;

  private final Boolean forceAutho;

  private final String cashierId;

  private final String approvalCode;

  private final String retrievalReferenceNumber;

  private final Integer acquirerTransactionType;

  private final String cardholderName;

  private final BigDecimal tipAmount;

  private final BigDecimal cashbackAmount;

  private final BigDecimal donationAmount;

  private final BigDecimal otherFeesAmount;

  private final String ngoId;

  private final BigDecimal surchargeAmount;

  private final BigDecimal cashAmount;

  private final Integer motoType;

  private final List<String> paymentApplications;

  private final String receiptNumber;

  private final String installmentNumber;

  private final String timeStamp;

  private final String merchantId;

  private final BigDecimal initialPreauthAmount;

  /**
   * Optional. Equality and hashing of this property are decided entirely by CustomProcessingData's
   * own equals and hashCode, since this class only delegates to them.
   */
  private final CustomProcessingData customProprietaryTags;

  private final List<Long> customProcessingRequiredTags;

  /**
   * Package-private and called from autoBuild with arguments in exactly this order. Several
   * neighbouring parameters share a type (runs of String and BigDecimal), so swapping two
   * arguments still compiles but silently stores values in the wrong properties.
   */
  $AutoValue_TransactionInputData(
      Integer transactionType,
      BigDecimal amount,
      Long currency,
      List<Integer> paymentMeans,
      String paymentApplication,
      String invoiceId,
      String stan,
      String transactionId,
      String productCodeId,
      Integer cardType,
      Boolean forceAutho,
      String cashierId,
      String approvalCode,
      String retrievalReferenceNumber,
      Integer acquirerTransactionType,
      String cardholderName,
      BigDecimal tipAmount,
      BigDecimal cashbackAmount,
      BigDecimal donationAmount,
      BigDecimal otherFeesAmount,
      String ngoId,
      BigDecimal surchargeAmount,
      BigDecimal cashAmount,
      Integer motoType,
      List<String> paymentApplications,
      String receiptNumber,
      String installmentNumber,
      String timeStamp,
      String merchantId,
      BigDecimal initialPreauthAmount,
      CustomProcessingData customProprietaryTags,
      List<Long> customProcessingRequiredTags) {
    // Checked here as well as in the builder, so an instance cannot hold a null transactionType
    // however its constructor is reached.
    if (transactionType == null) {
      throw new NullPointerException("Null transactionType");
    }
    this.transactionType = transactionType;
    
    this.amount = amount;
    
    this.currency = currency;
    // This is the second and last required check. Every assignment after it accepts null
    // unchanged.
    if (paymentMeans == null) {
      throw new NullPointerException("Null paymentMeans");
    }
    this.paymentMeans = paymentMeans;
    
    // From here on each property is optional and stored exactly as given, including null.
    this.paymentApplication = paymentApplication;
    
    this.invoiceId = invoiceId;
    
    this.stan = stan;
    
    this.transactionId = transactionId;
    
    this.productCodeId = productCodeId;
    
    this.cardType = cardType;
    
    this.forceAutho = forceAutho;
    
    this.cashierId = cashierId;
    
    this.approvalCode = approvalCode;
    
    this.retrievalReferenceNumber = retrievalReferenceNumber;
    
    this.acquirerTransactionType = acquirerTransactionType;
    
    this.cardholderName = cardholderName;
    
    this.tipAmount = tipAmount;
    
    this.cashbackAmount = cashbackAmount;
    
    this.donationAmount = donationAmount;
    
    this.otherFeesAmount = otherFeesAmount;
    
    this.ngoId = ngoId;
    
    this.surchargeAmount = surchargeAmount;
    
    this.cashAmount = cashAmount;
    
    this.motoType = motoType;
    
    this.paymentApplications = paymentApplications;
    
    this.receiptNumber = receiptNumber;
    
    this.installmentNumber = installmentNumber;
    
    this.timeStamp = timeStamp;
    
    this.merchantId = merchantId;
    
    this.initialPreauthAmount = initialPreauthAmount;
    
    this.customProprietaryTags = customProprietaryTags;
    
    this.customProcessingRequiredTags = customProcessingRequiredTags;
  }

  /**
   * Each getter returns the stored field directly with no copy, so a returned list is the same
   * object that was passed to the builder.
   */
  @Override
  public Integer getTransactionType() {
    return transactionType;
  }

  @Override
  public BigDecimal getAmount() {
    return amount;
  }

  @Override
  public Long getCurrency() {
    return currency;
  }

  @Override
  public List<Integer> getPaymentMeans() {
    return paymentMeans;
  }

  @Override
  public String getPaymentApplication() {
    return paymentApplication;
  }

  @Override
  public String getInvoiceId() {
    return invoiceId;
  }

  @Override
  public String getStan() {
    return stan;
  }

  @Override
  public String getTransactionId() {
    return transactionId;
  }

  @Override
  public String getProductCodeId() {
    return productCodeId;
  }

  @Override
  public Integer getCardType() {
    return cardType;
  }

  /**
   * Unlike the other getters this one is not public: it overrides a package-private accessor, so
   * forceAutho can be read only within this package. It still takes part in equals, hashCode and
   * toString.
   */
  @Override
  Boolean getForceAutho() {
    return forceAutho;
  }

  @Override
  public String getCashierId() {
    return cashierId;
  }

  @Override
  public String getApprovalCode() {
    return approvalCode;
  }

  @Override
  public String getRetrievalReferenceNumber() {
    return retrievalReferenceNumber;
  }

  @Override
  public Integer getAcquirerTransactionType() {
    return acquirerTransactionType;
  }

  @Override
  public String getCardholderName() {
    return cardholderName;
  }

  @Override
  public BigDecimal getTipAmount() {
    return tipAmount;
  }

  @Override
  public BigDecimal getCashbackAmount() {
    return cashbackAmount;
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
  public BigDecimal getSurchargeAmount() {
    return surchargeAmount;
  }

  @Override
  public BigDecimal getCashAmount() {
    return cashAmount;
  }

  @Override
  public Integer getMotoType() {
    return motoType;
  }

  @Override
  public List<String> getPaymentApplications() {
    return paymentApplications;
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
  public String getTimeStamp() {
    return timeStamp;
  }

  @Override
  public String getMerchantId() {
    return merchantId;
  }

  @Override
  public BigDecimal getInitialPreauthAmount() {
    return initialPreauthAmount;
  }

  @Override
  public CustomProcessingData getCustomProprietaryTags() {
    return customProprietaryTags;
  }

  @Override
  public List<Long> getCustomProcessingRequiredTags() {
    return customProcessingRequiredTags;
  }

  /**
   * Lists every property in declaration order as name=value pairs. Null values are written as the
   * text null and lists use their own toString, so a minimal instance begins
   * TransactionInputData{transactionType=1, amount=null, and so on.
   */
  @Override
  public String toString() {
    return "TransactionInputData{"
        + "transactionType=" + transactionType + ", "
        + "amount=" + amount + ", "
        + "currency=" + currency + ", "
        + "paymentMeans=" + paymentMeans + ", "
        + "paymentApplication=" + paymentApplication + ", "
        + "invoiceId=" + invoiceId + ", "
        + "stan=" + stan + ", "
        + "transactionId=" + transactionId + ", "
        + "productCodeId=" + productCodeId + ", "
        + "cardType=" + cardType + ", "
        + "forceAutho=" + forceAutho + ", "
        + "cashierId=" + cashierId + ", "
        + "approvalCode=" + approvalCode + ", "
        + "retrievalReferenceNumber=" + retrievalReferenceNumber + ", "
        + "acquirerTransactionType=" + acquirerTransactionType + ", "
        + "cardholderName=" + cardholderName + ", "
        + "tipAmount=" + tipAmount + ", "
        + "cashbackAmount=" + cashbackAmount + ", "
        + "donationAmount=" + donationAmount + ", "
        + "otherFeesAmount=" + otherFeesAmount + ", "
        + "ngoId=" + ngoId + ", "
        + "surchargeAmount=" + surchargeAmount + ", "
        + "cashAmount=" + cashAmount + ", "
        + "motoType=" + motoType + ", "
        + "paymentApplications=" + paymentApplications + ", "
        + "receiptNumber=" + receiptNumber + ", "
        + "installmentNumber=" + installmentNumber + ", "
        + "timeStamp=" + timeStamp + ", "
        + "merchantId=" + merchantId + ", "
        + "initialPreauthAmount=" + initialPreauthAmount + ", "
        + "customProprietaryTags=" + customProprietaryTags + ", "
        + "customProcessingRequiredTags=" + customProcessingRequiredTags
        + "}";
  }

  /**
   * Equality is by value across any TransactionInputData, not only this subclass. The other side
   * is read through its getters, so a different implementation holding equal values compares
   * equal.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Anything else, including null (for which instanceof is false), falls through to false.
    if (o instanceof TransactionInputData) {
      TransactionInputData that = (TransactionInputData) o;
      // The two required fields are compared with equals directly because the constructor
      // guarantees they are non-null. Every optional field follows the rule that null matches only
      // null and otherwise delegates to equals. The && chain stops at the first property that
      // differs.
      return (this.transactionType.equals(that.getTransactionType()))
           && ((this.amount == null) ? (that.getAmount() == null) : this.amount.equals(that.getAmount()))
           && ((this.currency == null) ? (that.getCurrency() == null) : this.currency.equals(that.getCurrency()))
           && (this.paymentMeans.equals(that.getPaymentMeans()))
           && ((this.paymentApplication == null) ? (that.getPaymentApplication() == null) : this.paymentApplication.equals(that.getPaymentApplication()))
           && ((this.invoiceId == null) ? (that.getInvoiceId() == null) : this.invoiceId.equals(that.getInvoiceId()))
           && ((this.stan == null) ? (that.getStan() == null) : this.stan.equals(that.getStan()))
           && ((this.transactionId == null) ? (that.getTransactionId() == null) : this.transactionId.equals(that.getTransactionId()))
           && ((this.productCodeId == null) ? (that.getProductCodeId() == null) : this.productCodeId.equals(that.getProductCodeId()))
           && ((this.cardType == null) ? (that.getCardType() == null) : this.cardType.equals(that.getCardType()))
           && ((this.forceAutho == null) ? (that.getForceAutho() == null) : this.forceAutho.equals(that.getForceAutho()))
           && ((this.cashierId == null) ? (that.getCashierId() == null) : this.cashierId.equals(that.getCashierId()))
           && ((this.approvalCode == null) ? (that.getApprovalCode() == null) : this.approvalCode.equals(that.getApprovalCode()))
           && ((this.retrievalReferenceNumber == null) ? (that.getRetrievalReferenceNumber() == null) : this.retrievalReferenceNumber.equals(that.getRetrievalReferenceNumber()))
           && ((this.acquirerTransactionType == null) ? (that.getAcquirerTransactionType() == null) : this.acquirerTransactionType.equals(that.getAcquirerTransactionType()))
           && ((this.cardholderName == null) ? (that.getCardholderName() == null) : this.cardholderName.equals(that.getCardholderName()))
           && ((this.tipAmount == null) ? (that.getTipAmount() == null) : this.tipAmount.equals(that.getTipAmount()))
           && ((this.cashbackAmount == null) ? (that.getCashbackAmount() == null) : this.cashbackAmount.equals(that.getCashbackAmount()))
           && ((this.donationAmount == null) ? (that.getDonationAmount() == null) : this.donationAmount.equals(that.getDonationAmount()))
           && ((this.otherFeesAmount == null) ? (that.getOtherFeesAmount() == null) : this.otherFeesAmount.equals(that.getOtherFeesAmount()))
           && ((this.ngoId == null) ? (that.getNgoId() == null) : this.ngoId.equals(that.getNgoId()))
           && ((this.surchargeAmount == null) ? (that.getSurchargeAmount() == null) : this.surchargeAmount.equals(that.getSurchargeAmount()))
           && ((this.cashAmount == null) ? (that.getCashAmount() == null) : this.cashAmount.equals(that.getCashAmount()))
           && ((this.motoType == null) ? (that.getMotoType() == null) : this.motoType.equals(that.getMotoType()))
           && ((this.paymentApplications == null) ? (that.getPaymentApplications() == null) : this.paymentApplications.equals(that.getPaymentApplications()))
           && ((this.receiptNumber == null) ? (that.getReceiptNumber() == null) : this.receiptNumber.equals(that.getReceiptNumber()))
           && ((this.installmentNumber == null) ? (that.getInstallmentNumber() == null) : this.installmentNumber.equals(that.getInstallmentNumber()))
           && ((this.timeStamp == null) ? (that.getTimeStamp() == null) : this.timeStamp.equals(that.getTimeStamp()))
           && ((this.merchantId == null) ? (that.getMerchantId() == null) : this.merchantId.equals(that.getMerchantId()))
           && ((this.initialPreauthAmount == null) ? (that.getInitialPreauthAmount() == null) : this.initialPreauthAmount.equals(that.getInitialPreauthAmount()))
           && ((this.customProprietaryTags == null) ? (that.getCustomProprietaryTags() == null) : this.customProprietaryTags.equals(that.getCustomProprietaryTags()))
           && ((this.customProcessingRequiredTags == null) ? (that.getCustomProcessingRequiredTags() == null) : this.customProcessingRequiredTags.equals(that.getCustomProcessingRequiredTags()));
    }
    return false;
  }

  /**
   * Combines the same properties as equals in the same order, so equal instances get equal hashes.
   * BigDecimal and List hashes follow their own equals, so a 1.0 versus 1.00 difference stays
   * consistent here too.
   */
  @Override
  public int hashCode() {
    // Starts at 1 and, for each property, multiplies by 1000003 and then XORs in that property's
    // hash, with int overflow wrapping silently. Example: transactionType 1 (an Integer hashes to
    // its value) gives 1 * 1000003 = 1000003, then 1000003 ^ 1 = 1000002 before the next multiply.
    int h$ = 1;
    h$ *= 1000003;
    // transactionType and paymentMeans are hashed without null checks, relying on the
    // constructor's guarantee. List.hashCode depends on element order, so [1, 2] and [2, 1] both
    // hash and compare differently.
    h$ ^= transactionType.hashCode();
    h$ *= 1000003;
    // A null optional property contributes 0, so null and a value whose hash happens to be 0 mix
    // in the same way; equals still tells them apart.
    h$ ^= (amount == null) ? 0 : amount.hashCode();
    h$ *= 1000003;
    h$ ^= (currency == null) ? 0 : currency.hashCode();
    h$ *= 1000003;
    h$ ^= paymentMeans.hashCode();
    h$ *= 1000003;
    h$ ^= (paymentApplication == null) ? 0 : paymentApplication.hashCode();
    h$ *= 1000003;
    h$ ^= (invoiceId == null) ? 0 : invoiceId.hashCode();
    h$ *= 1000003;
    h$ ^= (stan == null) ? 0 : stan.hashCode();
    h$ *= 1000003;
    h$ ^= (transactionId == null) ? 0 : transactionId.hashCode();
    h$ *= 1000003;
    h$ ^= (productCodeId == null) ? 0 : productCodeId.hashCode();
    h$ *= 1000003;
    h$ ^= (cardType == null) ? 0 : cardType.hashCode();
    h$ *= 1000003;
    h$ ^= (forceAutho == null) ? 0 : forceAutho.hashCode();
    h$ *= 1000003;
    h$ ^= (cashierId == null) ? 0 : cashierId.hashCode();
    h$ *= 1000003;
    h$ ^= (approvalCode == null) ? 0 : approvalCode.hashCode();
    h$ *= 1000003;
    h$ ^= (retrievalReferenceNumber == null) ? 0 : retrievalReferenceNumber.hashCode();
    h$ *= 1000003;
    h$ ^= (acquirerTransactionType == null) ? 0 : acquirerTransactionType.hashCode();
    h$ *= 1000003;
    h$ ^= (cardholderName == null) ? 0 : cardholderName.hashCode();
    h$ *= 1000003;
    h$ ^= (tipAmount == null) ? 0 : tipAmount.hashCode();
    h$ *= 1000003;
    h$ ^= (cashbackAmount == null) ? 0 : cashbackAmount.hashCode();
    h$ *= 1000003;
    h$ ^= (donationAmount == null) ? 0 : donationAmount.hashCode();
    h$ *= 1000003;
    h$ ^= (otherFeesAmount == null) ? 0 : otherFeesAmount.hashCode();
    h$ *= 1000003;
    h$ ^= (ngoId == null) ? 0 : ngoId.hashCode();
    h$ *= 1000003;
    h$ ^= (surchargeAmount == null) ? 0 : surchargeAmount.hashCode();
    h$ *= 1000003;
    h$ ^= (cashAmount == null) ? 0 : cashAmount.hashCode();
    h$ *= 1000003;
    h$ ^= (motoType == null) ? 0 : motoType.hashCode();
    h$ *= 1000003;
    h$ ^= (paymentApplications == null) ? 0 : paymentApplications.hashCode();
    h$ *= 1000003;
    h$ ^= (receiptNumber == null) ? 0 : receiptNumber.hashCode();
    h$ *= 1000003;
    h$ ^= (installmentNumber == null) ? 0 : installmentNumber.hashCode();
    h$ *= 1000003;
    h$ ^= (timeStamp == null) ? 0 : timeStamp.hashCode();
    h$ *= 1000003;
    h$ ^= (merchantId == null) ? 0 : merchantId.hashCode();
    h$ *= 1000003;
    h$ ^= (initialPreauthAmount == null) ? 0 : initialPreauthAmount.hashCode();
    h$ *= 1000003;
    h$ ^= (customProprietaryTags == null) ? 0 : customProprietaryTags.hashCode();
    h$ *= 1000003;
    h$ ^= (customProcessingRequiredTags == null) ? 0 : customProcessingRequiredTags.hashCode();
    return h$;
  }

  /**
   * Mutable collector for the properties. Fields start null, each setter overwrites any earlier
   * value and returns this for chaining, and nothing is checked across fields until autoBuild.
   */
  static final class Builder extends TransactionInputData.Builder {
    /**
     * Null in these fields means not yet set. For the two required properties, that distinction is
     * exactly what autoBuild checks.
     */
    private Integer transactionType;
    private BigDecimal amount;
    private Long currency;
    private List<Integer> paymentMeans;
    private String paymentApplication;
    private String invoiceId;
    private String stan;
    private String transactionId;
    private String productCodeId;
    private Integer cardType;
    private Boolean forceAutho;
    private String cashierId;
    private String approvalCode;
    private String retrievalReferenceNumber;
    private Integer acquirerTransactionType;
    private String cardholderName;
    private BigDecimal tipAmount;
    private BigDecimal cashbackAmount;
    private BigDecimal donationAmount;
    private BigDecimal otherFeesAmount;
    private String ngoId;
    private BigDecimal surchargeAmount;
    private BigDecimal cashAmount;
    private Integer motoType;
    private List<String> paymentApplications;
    private String receiptNumber;
    private String installmentNumber;
    private String timeStamp;
    private String merchantId;
    private BigDecimal initialPreauthAmount;
    private CustomProcessingData customProprietaryTags;
    private List<Long> customProcessingRequiredTags;
    /**
     * Package-private, so only code in this package can create a builder directly.
     */
    Builder() {
    }
    /**
     * Rejects null immediately, so once set, a required property cannot be unset through this
     * setter.
     */
    @Override
    public TransactionInputData.Builder setTransactionType(Integer transactionType) {
      if (transactionType == null) {
        throw new NullPointerException("Null transactionType");
      }
      this.transactionType = transactionType;
      return this;
    }
    /**
     * Optional setters accept null, which clears any earlier value so that the built instance
     * reports null.
     */
    @Override
    public TransactionInputData.Builder setAmount(BigDecimal amount) {
      this.amount = amount;
      return this;
    }
    @Override
    public TransactionInputData.Builder setCurrency(Long currency) {
      this.currency = currency;
      return this;
    }
    /**
     * Stores the caller's list reference. A later setPaymentMeans call replaces it, but edits to
     * the list itself reach every instance built from it.
     */
    @Override
    public TransactionInputData.Builder setPaymentMeans(List<Integer> paymentMeans) {
      if (paymentMeans == null) {
        throw new NullPointerException("Null paymentMeans");
      }
      this.paymentMeans = paymentMeans;
      return this;
    }
    /**
     * Lets code in TransactionInputData.Builder read the list before building. It throws
     * IllegalStateException instead of returning null when the list was never set, since null is
     * never a valid value for this property.
     */
    @Override
    List<Integer> getPaymentMeans() {
      if (paymentMeans == null) {
        throw new IllegalStateException("Property \"paymentMeans\" has not been set");
      }
      return paymentMeans;
    }
    
    @Override
    public TransactionInputData.Builder setPaymentApplication(String paymentApplication) {
      this.paymentApplication = paymentApplication;
      return this;
    }
    @Override
    public TransactionInputData.Builder setInvoiceId(String invoiceId) {
      this.invoiceId = invoiceId;
      return this;
    }
    @Override
    public TransactionInputData.Builder setStan(String stan) {
      this.stan = stan;
      return this;
    }
    @Override
    public TransactionInputData.Builder setTransactionId(String transactionId) {
      this.transactionId = transactionId;
      return this;
    }
    @Override
    public TransactionInputData.Builder setProductCodeId(String productCodeId) {
      this.productCodeId = productCodeId;
      return this;
    }
    @Override
    public TransactionInputData.Builder setCardType(Integer cardType) {
      this.cardType = cardType;
      return this;
    }
    @Override
    public TransactionInputData.Builder setForceAutho(Boolean forceAutho) {
      this.forceAutho = forceAutho;
      return this;
    }
    @Override
    public TransactionInputData.Builder setCashierId(String cashierId) {
      this.cashierId = cashierId;
      return this;
    }
    @Override
    public TransactionInputData.Builder setApprovalCode(String approvalCode) {
      this.approvalCode = approvalCode;
      return this;
    }
    @Override
    public TransactionInputData.Builder setRetrievalReferenceNumber(String retrievalReferenceNumber) {
      this.retrievalReferenceNumber = retrievalReferenceNumber;
      return this;
    }
    @Override
    public TransactionInputData.Builder setAcquirerTransactionType(Integer acquirerTransactionType) {
      this.acquirerTransactionType = acquirerTransactionType;
      return this;
    }
    @Override
    public TransactionInputData.Builder setCardholderName(String cardholderName) {
      this.cardholderName = cardholderName;
      return this;
    }
    @Override
    public TransactionInputData.Builder setTipAmount(BigDecimal tipAmount) {
      this.tipAmount = tipAmount;
      return this;
    }
    @Override
    public TransactionInputData.Builder setCashbackAmount(BigDecimal cashbackAmount) {
      this.cashbackAmount = cashbackAmount;
      return this;
    }
    @Override
    public TransactionInputData.Builder setDonationAmount(BigDecimal donationAmount) {
      this.donationAmount = donationAmount;
      return this;
    }
    @Override
    public TransactionInputData.Builder setOtherFeesAmount(BigDecimal otherFeesAmount) {
      this.otherFeesAmount = otherFeesAmount;
      return this;
    }
    @Override
    public TransactionInputData.Builder setNgoId(String ngoId) {
      this.ngoId = ngoId;
      return this;
    }
    @Override
    public TransactionInputData.Builder setSurchargeAmount(BigDecimal surchargeAmount) {
      this.surchargeAmount = surchargeAmount;
      return this;
    }
    @Override
    public TransactionInputData.Builder setCashAmount(BigDecimal cashAmount) {
      this.cashAmount = cashAmount;
      return this;
    }
    @Override
    public TransactionInputData.Builder setMotoType(Integer motoType) {
      this.motoType = motoType;
      return this;
    }
    /**
     * Unlike paymentMeans, this list is optional and may be left null; it is also stored by
     * reference.
     */
    @Override
    public TransactionInputData.Builder setPaymentApplications(List<String> paymentApplications) {
      this.paymentApplications = paymentApplications;
      return this;
    }
    @Override
    public TransactionInputData.Builder setReceiptNumber(String receiptNumber) {
      this.receiptNumber = receiptNumber;
      return this;
    }
    @Override
    public TransactionInputData.Builder setInstallmentNumber(String installmentNumber) {
      this.installmentNumber = installmentNumber;
      return this;
    }
    @Override
    public TransactionInputData.Builder setTimeStamp(String timeStamp) {
      this.timeStamp = timeStamp;
      return this;
    }
    @Override
    public TransactionInputData.Builder setMerchantId(String merchantId) {
      this.merchantId = merchantId;
      return this;
    }
    @Override
    public TransactionInputData.Builder setInitialPreauthAmount(BigDecimal initialPreauthAmount) {
      this.initialPreauthAmount = initialPreauthAmount;
      return this;
    }
    @Override
    public TransactionInputData.Builder setCustomProprietaryTags(CustomProcessingData customProprietaryTags) {
      this.customProprietaryTags = customProprietaryTags;
      return this;
    }
    /**
     * Like every setter, it returns the base Builder type, so chains written against
     * TransactionInputData.Builder keep working.
     */
    @Override
    public TransactionInputData.Builder setCustomProcessingRequiredTags(List<Long> customProcessingRequiredTags) {
      this.customProcessingRequiredTags = customProcessingRequiredTags;
      return this;
    }
    /**
     * Package-private, so code outside this package cannot call it directly. It checks the
     * required properties and then builds an instance. It does not reset the builder, so calling
     * it twice yields two equal instances that share the same list objects.
     */
    @Override
    TransactionInputData autoBuild() {
      // Collects the name of every missing required property so that one exception reports all of
      // them. With neither property set, the message reads Missing required properties:
      // transactionType paymentMeans.
      String missing = "";
      if (transactionType == null) {
        missing += " transactionType";
      }
      if (paymentMeans == null) {
        missing += " paymentMeans";
      }
      // Throws only when at least one name was appended; optional properties never cause a failure
      // here.
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Arguments must follow the constructor's parameter order exactly. The constructor repeats
      // the null checks on the two required values, so the two checks stay in agreement.
      return new AutoValue_TransactionInputData(
          this.transactionType,
          this.amount,
          this.currency,
          this.paymentMeans,
          this.paymentApplication,
          this.invoiceId,
          this.stan,
          this.transactionId,
          this.productCodeId,
          this.cardType,
          this.forceAutho,
          this.cashierId,
          this.approvalCode,
          this.retrievalReferenceNumber,
          this.acquirerTransactionType,
          this.cardholderName,
          this.tipAmount,
          this.cashbackAmount,
          this.donationAmount,
          this.otherFeesAmount,
          this.ngoId,
          this.surchargeAmount,
          this.cashAmount,
          this.motoType,
          this.paymentApplications,
          this.receiptNumber,
          this.installmentNumber,
          this.timeStamp,
          this.merchantId,
          this.initialPreauthAmount,
          this.customProprietaryTags,
          this.customProcessingRequiredTags);
    }
  }

}
