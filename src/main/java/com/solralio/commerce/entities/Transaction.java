package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solralio.utilities.BaseParcel;
import com.solralio.utilities.CPBaseParcel;
import com.solralio.utilities.ConversionUtility;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The {@code Transaction} class provides all the functionality
 * to any type of transaction.
 * <p>
 * The transaction type may be passed to the constructor:
 *      <pre><code>
 *         Transaction t = new Transaction(Transaction.REFUND_TYPE);
 *      </code></pre>
 */

public class Transaction extends CPBaseParcel implements Parcelable {


    //**************************************************************************
    //********************************Constants*********************************
    //**************************************************************************

    public static final String PRE_AUTHORISATION_TYPE = "TRANSACTION_PRE_AUTHORISATION_TYPE";
    public static final String PAYMENT_TYPE = "TRANSACTION_PAYMENT_TYPE";
    public static final String REFUND_TYPE = "TRANSACTION_REFUND_TYPE";
    public static final String VOID_TYPE = "TRANSACTION_VOID_TYPE";
    public static final String PRE_AUTHORISATION_COMPLETION_TYPE =
            "TRANSACTION_PRE_AUTHORISATION_COMPLETION_TYPE";
    public static final String DEFERRED_PAYMENT_TYPE = "TRANSACTION_DEFERRED_PAYMENT_TYPE";
    public static final String DEFERRED_PAYMENT_COMPLETION_TYPE =
            "TRANSACTION_DEFERRED_PAYMENT_COMPLETION_TYPE";

    /**
     * {@hide}
     */
    public static final String ORIGINATOR_COMMERCE_APPLICATION = "CP_APPLICATION";
    /**
     * {@hide}
     */
    public static final String ORIGINATOR_PAYMENT_APPLICATION = "PAYMENT_APPLICATION";
    /**
     * {@hide}
     */
    public static final String RESULT_CANCELLED = "CANCELLED";
    /**
     * {@hide}
     */
    public static final String RESULT_SUCCESS = "SUCCESS";


    public static final Creator<Transaction> CREATOR = new BaseParcel.ParcelCreator<Transaction>() {
        @Override
        public Transaction[] newArray(int size)
        {
            return new Transaction[size];
        }

        @Override
        public Transaction createFromParcel(Parcel source)
        {
            // The base creator is tried first; a fresh Transaction is built from the parcel only
            // when it returns nothing or something that is not a Transaction.
            final BaseParcel result = super.createFromParcel(source);
            if (result != null && Transaction.class.isInstance(result)) {
                return (Transaction) result;
            }
            return new Transaction(source, getRecommendedParcelVersion());
        }
    };
    /**
     * {@hide}
     * <p>
     * type of transaction. See constants in Transaction class
     */
    private String mType = "";

    /**
     * {@hide}
     * <p>
     * Originator of the transaction (Commerce Platform or Payment Application)
     */
    private String mOriginator = "";

    /**
     * {@hide}
     * <p>
     * Acquirer merchant id for this transaction
     */
    private String mAcquirerMerchantId = "";
    /**
     * {@hide}
     * <p>
     * Acquirer terminal id for this transaction
     */
    private String mAcquirerTerminalId = "";
    /**
     * {@hide}
     * <p>
     * Acquirer id for this transaction
     */
    private String mAcquirerId = "";
    /**
     * {@hide}
     * <p>
     * Gateway merchant id for this transaction
     */
    private String mGatewayMerchantId = "";
    /**
     * {@hide}
     * <p>
     * Gateway terminal id for this transaction
     */
    private String mGatewayTerminalId = "";
    /**
     * After completing a pre-authorization, the user receives an invoice ID which uses to
     * reference this transaction. This ID is stored in this field.
     */
    private String mInvoiceId = "";
    /**
     * The payment application generates this identifier.
     */
    private String mTransactionId = "";

    /**
     * A transaction ID of a previous transaction can be set in this variable. e.g. When
     * creating a pre-authorization completion, the TransactionId belonging to the
     * pre-authorization should be set here.
     */
    private String mReferenceTransactionId = "";


    /**
     * User sets the store ID field with a "venue" number
     */
    private String mVenue = "";
    /**
     * The user sets the lane number
     */
    private String mLane = "";
    /**
     * The user ID of the cashier that is performing the transactions
     */
    private String mCashierId = "";

    /**
     * The cashier display name
     */
    private String mCashierDisplayName = "";
    /**
     * The transaction amount
     */
    private BigDecimal mAmount = BigDecimal.ZERO;
    /**
     * The tax amount
     */
    private BigDecimal mTaxAmount;
    /**
     * The gratuity amount
     */
    private BigDecimal mGratuityAmount;
    /**
     * The donation amount
     */
    private BigDecimal mDonationAmount;
    /**
     * The currency of the transaction. The format is an ISO 4217 alphabetic code.
     */
    private String mCurrency = "";
    /**
     * Optional field to specify if a manual card entry can be performed. By default it is false.
     */
    private boolean mAllowsManualEntry = false;
    private ManualPromptOption[] mManualPromptOptions;


    /**
     * Transaction type: e.g. {@link #PAYMENT_TYPE}
     */
    private String mTransactionType = "";

    /**
     * Phone number
     */
    private String mCustomerPhoneNumber = "";

    /**
     * Email address
     */
    private String mCustomerEmail = "";

    /**
     * The result of this transaction: either RESULT_SUCCESS or RESULT_CANCELLED, none of them
     * being able to indicate a technical failure.
     * {@hide} - This is not used by client applications
     */
    private String mResult = "";

    /**
     * A Transaction can have one Payment or more Payments.
     */
    private ArrayList<Payment> mPayments = new ArrayList<>(0);

    /**
     * The purchase basket
     */
    private Basket mBasket;

    /**
     * A reference to a Transaction
     */
    private Transaction mReferenceTransaction = null;

    /**
     * Optional shift ID
     */
    private Integer mShiftId;

    /**
     * Current payment that is used by the PA engine
     * {@hide}
     */
    private Payment mCurrentPayment;


    /**
     * Constructs a {@code Transaction} object with an empty type
     * <p>
     * {@hide}
     */
    public Transaction()
    {
        super();
    }


    /*****************************************************************************************
     *
     *                                 Constructors
     *
     ******************************************************************************************/
    public Transaction(Parcel in, int version)
    {
        super(in, version);
        // Negative versions use a separate, shorter layout with no originator, acquirer, gateway,
        // result, prompt options or current payment, and the shift id as a plain int. Its field
        // order must match the negative branch of writeToParcel exactly.
        if (version < 0) {
            mInvoiceId = in.readString();
            mVenue = in.readString();
            mLane = in.readString();
            mCashierId = in.readString();
            mCashierDisplayName = in.readString();
            mShiftId = in.readInt();
            mAmount = new BigDecimal(in.readString());
            mTaxAmount = new BigDecimal(in.readString());
            // Every amount must be present in this layout, because the BigDecimal constructor
            // cannot take a null string.
            mGratuityAmount = new BigDecimal(in.readString());
            mDonationAmount = new BigDecimal(in.readString());
            mCurrency = in.readString();
            mAllowsManualEntry = (in.readByte() != 0);
            mTransactionType = in.readString();
            mCustomerPhoneNumber = in.readString();
            mCustomerEmail = in.readString();
            mPayments = in.createTypedArrayList(Payment.CREATOR);
            mBasket = (Basket) in.readParcelable(Basket.class.getClassLoader());
        } else {
            // Must match the writer: for versions 0 and 1 the type comes first, ahead of the
            // originator.
            if (version <= 1) {
                mTransactionType = in.readString();
            }
            mOriginator = in.readString();
            mAcquirerMerchantId = in.readString();
            mAcquirerTerminalId = in.readString();
            mAcquirerId = in.readString();
            mGatewayMerchantId = in.readString();
            mGatewayTerminalId = in.readString();
            mInvoiceId = in.readString();
            mTransactionId = in.readString();
            mVenue = in.readString();
            mLane = in.readString();
            mCashierId = in.readString();
            mCashierDisplayName = in.readString();
            mAmount = ConversionUtility.readBigDecimalFromParcel(in);
            mTaxAmount = ConversionUtility.readBigDecimalFromParcel(in);
            mGratuityAmount = ConversionUtility.readBigDecimalFromParcel(in);
            mDonationAmount = ConversionUtility.readBigDecimalFromParcel(in);
            mCurrency = in.readString();
            mAllowsManualEntry = (in.readInt() == 1);
            // The second copy of the type only replaces the one read above when it is non-empty,
            // so an empty value in the later slot keeps the earlier one.
            String type = in.readString();
            if (!TextUtils.isEmpty(type)) {
                mTransactionType = type;
            }
            mCustomerPhoneNumber = in.readString();
            mCustomerEmail = in.readString();
            mResult = in.readString();
            mPayments = in.createTypedArrayList(Payment.CREATOR);
            String[] arr = in.createStringArray();
            if (arr != null) {
                mManualPromptOptions = new ManualPromptOption[arr.length];
                for (int i = 0; i < arr.length; i++) {
                    mManualPromptOptions[i] = ManualPromptOption.valueOf(arr[i]);
                }
            }
            mBasket = (Basket) in.readParcelable(Basket.class.getClassLoader());
            mCurrentPayment = (Payment) in.readParcelable(Payment.class.getClassLoader());
            // the shift id is only present when the sender wrote it
            if (in.dataAvail() > 0) {
                mShiftId = ConversionUtility.readIntegerFromParcel(in);
            }
        }
    }

    /**
     * Constructor for Transaction object
     *
     * @param inTrxType Transaction type.
     */
    public Transaction(String inTrxType)
    {
        // Throws for any type not accepted by validateAndSetType.
        validateAndSetType(inTrxType);
    }


    /**
     * Constructor for Transaction object, This form of the constructor should be used for
     * pre-auth completions.
     * <p>
     * The inInvoiceId provided with this constructor will be not be  checked for validity in any
     * way.
     *
     * @param inTrxType    Transaction type. Ignored when null.
     * @param inInvoiceId  The invoice ID returned after a successful pre-authorization.
     */
    public Transaction(String inTrxType, String inInvoiceId)
    {
        // A null type is skipped, because validateAndSetType would throw on it. The type then
        // stays empty.
        if (inTrxType != null) {
            validateAndSetType(inTrxType);
        }
        mInvoiceId = inInvoiceId;
    }

    /*****************************************************************************************
     *
     *                                  Setters and getters
     *
     ******************************************************************************************/

    /**
     * If transaction originator is set to something other than {@link #ORIGINATOR_PAYMENT_APPLICATION},
     * then it is a Transaction originated from outside the Payment Application
     * @return Transaction originator
     */
    public String getOriginator()
    {
        return mOriginator;
    }

    /**
     * Sets Transaction originator
     * @param inOriginator Transaction originator
     */
    public void setOriginator(String inOriginator)
    {
        mOriginator = inOriginator;
    }

    public String getAcquirerMerchantId()
    {
        return mAcquirerMerchantId;
    }

    public void setAcquirerMerchantId(String inAcquirerMerchantId)
    {
        mAcquirerMerchantId = inAcquirerMerchantId;
    }

    public String getAcquirerTerminalId()
    {
        return mAcquirerTerminalId;
    }

    public void setAcquirerTerminalId(String inAcquirerTerminalId)
    {
        mAcquirerTerminalId = inAcquirerTerminalId;
    }

    public String getAcquirerId()
    {
        return mAcquirerId;
    }

    public void setAcquirerId(String inAcquirerId)
    {
        mAcquirerId = inAcquirerId;
    }

    public String getGatewayMerchantId()
    {
        return mGatewayMerchantId;
    }

    public void setGatewayMerchantId(String inGatewayMerchantId)
    {
        mGatewayMerchantId = inGatewayMerchantId;
    }

    public String getGatewayTerminalId()
    {
        return mGatewayTerminalId;
    }

    public void setGatewayTerminalId(String inGatewayTerminalId)
    {
        mGatewayTerminalId = inGatewayTerminalId;
    }

    /**
     * This identifier is used later on to reference this transaction when a completion
     * operation is needed, such as a completion of a pre-authorization transaction.
     *
     * @param inInvoiceId Invoice id
     */
    public void setInvoiceId(String inInvoiceId)
    {
        mInvoiceId = inInvoiceId;
    }

    public String getInvoiceId()
    {
        return mInvoiceId;
    }

    /**
     * This is a unique identifier that the payment application assigns to a transaction.
     * @return id of the current transaction
     */
    public String getTransactionId()
    {
        return mTransactionId;
    }

    /**
     * Sets the Transaction id
     * @param inTransactionId Id of the current transaction
     */
    public void setTransactionId(String inTransactionId)
    {
        this.mTransactionId = inTransactionId;
    }

    /**
     * When a user completes a pre-authorization transaction, the payment application generates
     * a transaction id number. This number needs to be passed to subsequent completion
     * operations.
     *
     * @param inRefTransactionId Transaction id from a previously authorized transaction.
     */
    public void setReferenceTransactionId(String inRefTransactionId)
    {
        this.mReferenceTransactionId = inRefTransactionId;
    }

    /**
     * The reference transaction id is used later on to reference this transaction when a
     * completion operation is needed, such as a completion of a pre-authorization transaction.
     *
     * @return the reference transaction id.
     */
    public String getReferemceTransactionId()
    {
        return mReferenceTransactionId;
    }


    /**
     * Sets an alphanumeric venue identification mark.
     *
     * @param inVenue The venue identifier
     */
    public void setVenue(String inVenue)
    {
        mVenue = inVenue;
    }

    public String getVenue()
    {
        return mVenue;
    }

    /**
     * Sets an alphanumeric terminal or lane identification mark.
     *
     * @param lane The lane identifier.
     */
    public void setLane(String lane)
    {
        mLane = lane;
    }

    public String getLane()
    {
        return mLane;
    }

    /**
     * Sets an alphanumeric cashier id identifier.
     *
     * @param cashierId User id of the cashier making this transaction.
     */
    public void setCashierId(String cashierId)
    {
        mCashierId = cashierId;
    }

    public String getCashierId()
    {
        return mCashierId;
    }

    /**
     * Sets an alphanumeric cashier display name
     * @param cashierDisplayName The cashier's display name
     */
    public void setCashierDisplayName(String cashierDisplayName)
    {
        mCashierDisplayName = cashierDisplayName;
    }

    /**
     * Gets an alphanumeric cashier display name
     * @return The current cashier's display name
     */
    public String getCashierDisplayName()
    {
        return mCashierDisplayName;
    }

    /**
     * The transaction amount. This amount is associated with a corresponding preauthorization
     * or completion operation.
     *
     * @param amount the amount.
     */
    public void setAmount(BigDecimal amount)
    {
        mAmount = amount;
    }

    public BigDecimal getAmount()
    {
        return mAmount;
    }

    /**
     * Sets the tax amount associated with this transaction ID. If the product doesn't
     * charge taxes, the value should equal 0.
     *
     * @param amount the tax amount
     */
    public void setTaxAmount(BigDecimal amount)
    {
        mTaxAmount = amount;
    }

    public BigDecimal getTaxAmount()
    {
        return mTaxAmount;
    }

    public void setGratuityAmount(BigDecimal amount)
    {
        mGratuityAmount = amount;
    }

    public BigDecimal getGratuityAmount()
    {
        return mGratuityAmount;
    }

    public void setDonationAmount(BigDecimal amount)
    {
        mDonationAmount = amount;
    }

    public BigDecimal getDonationAmount()
    {
        return mDonationAmount;
    }

    /**
     * Copies amount information from the AmountTotals argument into this Transaction.
     * A null or unset argument resets the amount to zero and clears tax and gratuity.
     *
     * @param amtotals The AmountTotals object containing updated amount information
     */
    public void setAmountTotals(AmountTotals amtotals)
    {
        // With no usable totals, the amount becomes zero while tax and gratuity become null, which
        // merge then treats as unset.
        if (amtotals != null && !amtotals.isUnset()) {
            setAmount(amtotals.getRunningTotal());
            setTaxAmount(amtotals.getRunningTax());
            setGratuityAmount(amtotals.getRunningGratuity());
        } else {
            setAmount(BigDecimal.ZERO);
            setTaxAmount(null);
            setGratuityAmount(null);
        }
    }

    /**
     * Retrieves amount information from the Transaction and populates an AmountTotals
     * object.
     *
     * @return An AmountTotals object containing the current set of amounts for this Transaction
     */
    public AmountTotals getAmountTotals()
    {
        AmountTotals totals = new AmountTotals();
        // The first value is passed as null, so no subtotal is carried over. The donation amount
        // is not included in the totals.
        totals.setAmounts(null, getTaxAmount(), getGratuityAmount(), getAmount());
        return totals;
    }

    /**
     * The currency corresponding to the amount of the transaction.
     * <p>
     * The format is an ISO 4217 alphabetic code.
     *
     * @param currency currency
     */
    public void setCurrency(String currency)
    {
        mCurrency = currency;
    }

    public String getCurrency()
    {
        return mCurrency;
    }

    /**
     * The boolean flag which indicates if manual card entry is allowed or
     * whether it is disallowed for the transaction.
     *
     * @param allowsManualEntry flag which enables manual card entry
     */
    public void setAllowsManualEntry(boolean allowsManualEntry)
    {
        this.mAllowsManualEntry = allowsManualEntry;
    }

    public boolean getAllowsManualEntry()
    {
        return mAllowsManualEntry;
    }

    /**
     * Sets the user prompt options
     *
     * @param promptOptions prompts for CVV or zip
     */
    public void setManualPromptOptions(ManualPromptOption[] promptOptions)
    {
        this.mManualPromptOptions = promptOptions;
    }

    public ManualPromptOption[] getManualPromptOptions()
    {
        return mManualPromptOptions;
    }


    /**
     * Sets a {@link java.lang.String} transaction type.  This should be set through the
     * constructor and must be a constant defined in Transaction, e.g. {@link #PAYMENT_TYPE}.
     *
     * @param type Transaction type.
     */
    public void setTransactionType(String type)
    {
        this.mTransactionType = type;
    }

    /**
     * Returns a {@link java.lang.String} value of the transaction type.
     *
     * @return Transaction type.
     */
    public String getTransactionType()
    {
        return mTransactionType;
    }

    /**
     * Sets the phone number of the customer
     *
     * @param inPhoneNumber the customer's phone number
     */
    public void setCustomerPhoneNumber(String inPhoneNumber)
    {
        this.mCustomerPhoneNumber = inPhoneNumber;
    }

    /**
     * Returns the customer phone number.
     *
     * @return The phone number
     */
    public String getCustomerPhoneNumber()
    {
        return mCustomerPhoneNumber;
    }

    /**
     * Sets the email address of the customer.
     *
     * @param inCustomerEmail the customer's e-mail address.
     */
    public void setCustomerEmail(String inCustomerEmail)
    {
        this.mCustomerEmail = inCustomerEmail;
    }

    /**
     * The e-mail address of the customer.
     *
     * @return the e-mail address
     */
    public String getCustomerEmail()
    {
        return mCustomerEmail;
    }

    /**
     * Gets the list of Payment objects.
     *
     * @return payments array list.
     */
    public ArrayList<Payment> getPayments()
    {
        return mPayments;
    }

    /**
     * Sets a new list of Payment objects.
     *
     * @param payments Payments array list.
     */
    public void setPayments(ArrayList<Payment> payments)
    {
        this.mPayments = payments;
    }


    public String getResult()
    {
        return mResult;
    }

    /**
     * Kept private so that, outside this class, the result can only change through merge or
     * parceling.
     */
    private void setResult(String res)
    {
        this.mResult = res;
    }

    /**
     * Returns the {@link com.solralio.commerce.entities.Basket}
     * @return Transaction basket
     */
    public Basket getBasket()
    {
        return mBasket;
    }

    /**
     * Sets the {@link com.solralio.commerce.entities.Basket}
     * @param basket The transaction basket
     */
    public void setBasket(Basket basket)
    {
        mBasket = basket;
    }

    /**
     * Returns the reference transaction to which this transaction might relate.
     * @return The reference transaction
     */
    public Transaction getReferenceTransaction()
    {
        return mReferenceTransaction;
    }

    /**
     * Sets a reference transaction if this {@link Transaction} might relate to another one.
     * @param referenceTransaction The reference transaction
     */
    public void setReferenceTransaction(Transaction referenceTransaction)
    {
        this.mReferenceTransaction = referenceTransaction;
    }

    /**
     * Returns the shiftId attribute of this Transaction
     * @return The shiftId of this Transaction
     */
    public Integer getShiftId()
    {
        return mShiftId;
    }

    /**
     * Sets the shiftId attribute of this Transaction
     *
     * @param loyaltyAcctId The shiftId of this Transaction
     */
    public void setShiftId(Integer loyaltyAcctId)
    {
        this.mShiftId = loyaltyAcctId;
    }
    /**
     * Method used to merge this instance of {@link Transaction}
     * with a second instance of the same type
     *
     * @param trx       - The second instance of this {@link Transaction}
     * @param overwrite - Flag which specifies if we should overwrite the values of this
     *                  {@link Transaction} instance, with those of trx.
     */
    public void merge(Transaction trx, boolean overwrite)
    {
        // Merges the transaction type string based on the BaseParcel version
        if (trx.getParcelVersion() <= 1 &&
                !TextUtils.isEmpty(trx.mType)) {
            if (shouldMerge(getTransactionType(), trx.mType, overwrite)) {
                setTransactionType(trx.mType);
            }
        } else if (shouldMerge(getTransactionType(), trx.mTransactionType, overwrite)) {
            setTransactionType(trx.mTransactionType);
        }

        if (shouldMerge(getOriginator(), trx.getOriginator(), overwrite)) {
            setOriginator(trx.getOriginator());
        }

        if (shouldMerge(getAcquirerMerchantId(), trx.getAcquirerMerchantId(), overwrite)) {
            setAcquirerMerchantId(trx.getAcquirerMerchantId());
        }

        if (shouldMerge(getAcquirerTerminalId(), trx.getAcquirerTerminalId(), overwrite)) {
            setAcquirerTerminalId(trx.getAcquirerTerminalId());
        }

        if (shouldMerge(getAcquirerId(), trx.getAcquirerId(), overwrite)) {
            setAcquirerId(trx.getAcquirerId());
        }

        if (shouldMerge(getGatewayMerchantId(), trx.getGatewayMerchantId(), overwrite)) {
            setGatewayMerchantId(trx.getGatewayMerchantId());
        }

        if (shouldMerge(getGatewayTerminalId(), trx.getGatewayTerminalId(), overwrite)) {
            setGatewayTerminalId(trx.getGatewayTerminalId());
        }

        if (shouldMerge(getInvoiceId(), trx.getInvoiceId(), overwrite)) {
            setInvoiceId(trx.getInvoiceId());
        }

        if (shouldMerge(getTransactionId(), trx.getTransactionId(), overwrite)) {
            setTransactionId(trx.getTransactionId());
        }

        if (shouldMerge(getVenue(), trx.getVenue(), overwrite)) {
            setVenue(trx.getVenue());
        }

        if (shouldMerge(getLane(), trx.getLane(), overwrite)) {
            setLane(trx.getLane());
        }

        if (shouldMerge(getCashierId(), trx.getCashierId(), overwrite)) {
            setCashierId(trx.getCashierId());
        }

        if (shouldMerge(getCashierDisplayName(), trx.getCashierDisplayName(), overwrite)) {
            setCashierDisplayName(trx.getCashierDisplayName());
        }

        // Amounts are compared with equals, which is scale-sensitive, so 0.00 does not count as
        // zero here and is kept unless overwrite is set.
        if (getAmount().equals(BigDecimal.ZERO) || overwrite) {
            setAmount(trx.getAmount());
        }

        if (shouldMerge(getTaxAmount(), trx.getTaxAmount(), overwrite)) {
            setTaxAmount(trx.getTaxAmount());
        }

        if (shouldMerge(getGratuityAmount(), trx.getGratuityAmount(), overwrite)) {
            setGratuityAmount(trx.getGratuityAmount());
        }

        if (shouldMerge(getDonationAmount(), trx.getDonationAmount(), overwrite)) {
            setDonationAmount(trx.getDonationAmount());
        }

        if (shouldMerge(getCurrency(), trx.getCurrency(), overwrite)) {
            setCurrency(trx.getCurrency());
        }

        // A false flag always takes the other side's value; a true flag changes only with
        // overwrite, so without overwrite merge can turn manual entry on but never off.
        if (!getAllowsManualEntry() || overwrite) {
            setAllowsManualEntry(trx.getAllowsManualEntry());
        }

        // Because && binds tighter than ||, overwrite alone replaces the options, even with null.
        // Otherwise they are replaced only when this side has none and trx has some.
        if ((getManualPromptOptions() == null || getManualPromptOptions().length == 0) &&
                trx.getManualPromptOptions() != null || overwrite) {
            setManualPromptOptions(trx.getManualPromptOptions());
        }

        if (shouldMerge(getTransactionType(), trx.getTransactionType(), overwrite)) {
            setTransactionType(trx.getTransactionType());
        }

        if (shouldMerge(getCustomerPhoneNumber(), trx.getCustomerPhoneNumber(), overwrite)) {
            setCustomerPhoneNumber(trx.getCustomerPhoneNumber());
        }

        if (shouldMerge(getCustomerEmail(), trx.getCustomerEmail(), overwrite)) {
            setCustomerEmail(trx.getCustomerEmail());
        }

        if (shouldMerge(getResult(), trx.getResult(), overwrite)) {
            setResult(trx.getResult());
        }

        // Take over the payment list of trx if it has at least as many payments
        // as this instance
        if (overwrite || trx.getPayments().size() >= getPayments().size()) {
            setPayments(trx.getPayments());
        }

        if (overwrite || trx.getBasket() != null) {
            setBasket(trx.getBasket());
        }

        if (overwrite || trx.getCurrentPayment() != null) {
            setCurrentPayment(trx.getCurrentPayment());
        }

        if (shouldMerge(getShiftId(), trx.getShiftId(), overwrite)) {
            setShiftId(trx.getShiftId());
        }
    }

    /**
     * A null or empty value from trx never replaces a set value, even when overwrite is true.
     */
    private boolean shouldMerge(String a, String b, boolean overwrite)
    {
        return !TextUtils.isEmpty(b) && (TextUtils.isEmpty(a) || overwrite);
    }

    /**
     * Unlike the String form, b is not checked, so a null from trx clears this value when
     * overwrite is true or when this value is already null.
     */
    private boolean shouldMerge(Integer a, Integer b, boolean overwrite)
    {
        return (a == null || overwrite);
    }

    /**
     * As with the Integer form, a null from trx replaces this value whenever this value is null or
     * overwrite is true.
     */
    private boolean shouldMerge(BigDecimal a, BigDecimal b, boolean overwrite)
    {
        return (a == null || overwrite);
    }


    /**
     * {@hide}
     * @param version the parcel version
     */
    @Override
    public void setParcelVersion(final int version)
    {
        super.setParcelVersion(version);

        // call setParcelVersion to CPEntities
        if (getPayments() != null) {
            for (Payment p : getPayments()) {
                p.setParcelVersion(version);
            }
        }

        if (getCurrentPayment() != null) {
            getCurrentPayment().setParcelVersion(version);
        }

        if (getBasket() != null) {
            getBasket().setParcelVersion(version);
        }

        // The identity check stops a transaction that references itself from recursing into
        // itself; longer reference cycles are not guarded.
        if (getReferenceTransaction() != null && getReferenceTransaction() != this) {
            getReferenceTransaction().setParcelVersion(version);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        // Negative versions write the shorter layout that the reading constructor expects for
        // version < 0. The shift id is a plain int there, so an unset one is written as 0.
        if (getParcelVersion() < 0) {
            dest.writeString(getInvoiceId());
            dest.writeString(getVenue());
            dest.writeString(getLane());
            dest.writeString(getCashierId());
            dest.writeString(getCashierDisplayName());
            dest.writeInt(getShiftId() != null ? getShiftId() : 0);
            ConversionUtility.writeBigDecimalToParcel(getAmount(), dest);
            ConversionUtility.writeBigDecimalToParcel(getTaxAmount(), dest);
            ConversionUtility.writeBigDecimalToParcel(getGratuityAmount(), dest);
            ConversionUtility.writeBigDecimalToParcel(getDonationAmount(), dest);
            dest.writeString(getCurrency());
            dest.writeByte((byte) (getAllowsManualEntry() ? 1 : 0));
            dest.writeString(getTransactionType());
            dest.writeString(getCustomerPhoneNumber());
            dest.writeString(getCustomerEmail());
            dest.writeTypedList(getPayments());
            dest.writeParcelable(getBasket(), flags);
        } else {
            // Versions 0 and 1 carry the transaction type at the front of the record and again
            // further down; this condition must match the one in the reading constructor, or every
            // later field is read at the wrong offset.
            if (getParcelVersion() <= 1) {
                dest.writeString(mTransactionType);
            }
            dest.writeString(mOriginator);
            dest.writeString(mAcquirerMerchantId);
            dest.writeString(mAcquirerTerminalId);
            dest.writeString(mAcquirerId);
            dest.writeString(mGatewayMerchantId);
            dest.writeString(mGatewayTerminalId);
            dest.writeString(mInvoiceId);
            dest.writeString(mTransactionId);
            dest.writeString(mVenue);
            dest.writeString(mLane);
            dest.writeString(mCashierId);
            dest.writeString(mCashierDisplayName);
            ConversionUtility.writeBigDecimalToParcel(mAmount, dest);
            ConversionUtility.writeBigDecimalToParcel(mTaxAmount, dest);
            ConversionUtility.writeBigDecimalToParcel(mGratuityAmount, dest);
            ConversionUtility.writeBigDecimalToParcel(mDonationAmount, dest);
            dest.writeString(mCurrency);
            dest.writeInt(mAllowsManualEntry ? 1 : 0);
            dest.writeString(mTransactionType);
            dest.writeString(mCustomerPhoneNumber);
            dest.writeString(mCustomerEmail);
            dest.writeString(mResult);
            dest.writeTypedList(mPayments);
            // Prompt options go on the wire as enum names and are turned back with valueOf when
            // read. Renaming or removing an enum constant makes older records fail to read. A null
            // array is written as null and is read back as null.
            if (mManualPromptOptions != null) {
                String[] arr = new String[mManualPromptOptions.length];
                for (int i = 0; i < mManualPromptOptions.length; i++) {
                    arr[i] = mManualPromptOptions[i].name();
                }
                dest.writeStringArray(arr);
            } else {
                String[] arr = null;
                dest.writeStringArray(arr);
            }
            dest.writeParcelable(mBasket, flags);
            dest.writeParcelable(mCurrentPayment, flags);
            // This must stay the final write, because the reader takes the shift id only when data
            // is still available.
            ConversionUtility.writeIntegerToParcel(mShiftId, dest);
        }
    }

    @Override
    protected <CPEntityType extends CPBaseParcel> CPEntityType buildFromCpJson(
            JSONObject cpjson, CPEntityType target)
    {
        Transaction trx;
        if (target != null) {
            trx = (Transaction) target;
        } else {
            trx = this;
        }

        // Each key is applied only when it is present, so fields that are missing from the JSON
        // keep their current values on the target.
        String trxOriginator = cpjson.optString("Transaction_Originator", null);
        if (trxOriginator != null) {
            trx.setOriginator(trxOriginator);
        }

        String acquirerId = cpjson.optString("Acquirer_Id", null);
        if (acquirerId != null) {
            trx.setAcquirerId(acquirerId);
        }

        String acquirerMerchantId = cpjson.optString("Acquirer_Merchant_Id", null);
        if (acquirerMerchantId != null) {
            trx.setAcquirerMerchantId(acquirerMerchantId);
        }

        String acquirerTerminalId = cpjson.optString("Acquirer_Terminal_Id", null);
        if (acquirerTerminalId != null) {
            trx.setAcquirerTerminalId(acquirerTerminalId);
        }

        String gatewayMerchantId = cpjson.optString("Gateway_Merchant_Id", null);
        if (gatewayMerchantId != null) {
            trx.setGatewayMerchantId(gatewayMerchantId);
        }

        String gatewayTerminalId = cpjson.optString("Gateway_Terminal_Id", null);
        if (gatewayTerminalId != null) {
            trx.setGatewayTerminalId(gatewayTerminalId);
        }

        String invoice = cpjson.optString("Invoice", null);
        if (invoice != null) {
            trx.setInvoiceId(invoice);
        }

        String venue = cpjson.optString("Store_Num", null);
        if (venue != null) {
            trx.setVenue(venue);
        }

        String lane = cpjson.optString("Lane", null);
        if (lane != null) {
            trx.setLane(lane);
        }

        String cashierId = cpjson.optString("Cashier_Id", null);
        if (cashierId != null) {
            trx.setCashierId(cashierId);
        }

        String transType = cpjson.optString("Transaction_Type", null);
        if (transType != null) {
            trx.setTransactionType(transType);
        }

        String transAmount = cpjson.optString("Trans_Amount", null);
        if (transAmount != null) {
            trx.setAmount(ConversionUtility.parseAmount(transAmount));
        }

        String currency = cpjson.optString("Currency", null);
        if (currency != null) {
            trx.setCurrency(currency);
        }

        // Each entry that matches a PaymentType name exactly produces one empty Payment of that
        // type; entries with other names are skipped.
        ArrayList<Payment> payments = new ArrayList<>();
        JSONArray paymentMethodsArray = cpjson.optJSONArray("Payment_Methods");
        if (paymentMethodsArray != null) {
            for (int i = 0; i < paymentMethodsArray.length(); ++i) {
                String paymentMethodType = paymentMethodsArray.optString(i, null);
                if (paymentMethodType != null) {
                    for (Payment.PaymentType type : Payment.PaymentType.values()) {
                        if (type.name().equals(paymentMethodType)) {
                            Payment payment = new Payment();
                            payment.setPaymentType(type);
                            payments.add(payment);
                        }
                    }
                }
            }
        }
        // add details from response into the last payment in the list of payments
        if (payments.size() > 0) {
            Payment lastPayment = payments.get(payments.size() - 1);
            Payment p = CPBaseParcel.buildFromCpJson(cpjson, Payment.class, null);
            p.setPaymentMethod(lastPayment.getPaymentMethod());
            payments.remove(payments.size() - 1);
            payments.add(p);
        } else {
            Payment p = CPBaseParcel.buildFromCpJson(cpjson, Payment.class, null);
            payments.add(p);
        }

        // This is always true, because one of the branches above adds a payment, so the existing
        // payment list is always replaced.
        if (payments.size() > 0) {
            trx.setPayments(payments);
        }

        return (CPEntityType) trx;
    }

    // package-private
    Payment getCurrentPayment()
    {
        return mCurrentPayment;
    }

    // package-private
    void setCurrentPayment(Payment currentPayment)
    {
        this.mCurrentPayment = currentPayment;
    }

    // package-private
    void addPaymentToList(Payment payment)
    {
        // Appends to the current list in place. After setPayments or merge, that list may be
        // shared with another transaction.
        getPayments().add(payment);
    }

    /**
     * Only these five constants are accepted. Any other value, including both deferred types,
     * throws IllegalArgumentException, and a null type throws NullPointerException from the
     * switch.
     */
    private void validateAndSetType(String type)
    {
        switch (type) {
            case PAYMENT_TYPE:
            case REFUND_TYPE:
            case VOID_TYPE:
            case PRE_AUTHORISATION_TYPE:
            case PRE_AUTHORISATION_COMPLETION_TYPE:
                this.mTransactionType = type;
                break;
            default:
                throw new IllegalArgumentException(
                        "Type " + type + " not supported in Transaction.");
        }
    }

    public enum ManualPromptOption {
        NOCVV,
        ZIP
    }
}
