package com.solralio.commerce.payment.reports;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.commerce.entities.Payment;
import com.solralio.utilities.BaseParcel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

/**
 * Provides information for a transaction query.
 */
public class TransactionQuery extends BaseParcel {
    private static final String TAG = "TransactionQuery";

    /**
     * Capability constant to determine if a terminal can filter the fields retrieved by queries.
     */
    public static final String TRANSACTION_QUERY_FILTER_FIELDS_CAPABILITY
            = "TRANSACTION_QUERY_FILTER_FIELDS_CAPABILITY";

    /**
     * Capability constant to determine if a terminal can perform queries based on example payments.
     */
    public static final String TRANSACTION_QUERY_BY_PAYMENT_CAPABILITY
            = "TRANSACTION_QUERY_BY_PAYMENT_CAPABILITY";

    /**
     * Capability constant to determine if a terminal can perform queries based on payment ID bounds.
     */
    public static final String TRANSACTION_QUERY_PAYMENT_ID_BOUNDS_CAPABILITY
            = "TRANSACTION_QUERY_PAYMENT_ID_BOUNDS_CAPABILITY";

    /**
     * Query for completed offline transactions
     */
    public static final String TRANSACTION_STATUS_OFFLINE_APPROVED_ONLINE
           = "TRANSACTION_STATUS_OFFLINE_APPROVED_ONLINE";

    /**
     * Query for offline requests in process server side
     */
    public static final String TRANSACTION_STATUS_OFFLINE_IN_PROCESS
           = "TRANSACTION_STATUS_OFFLINE_IN_PROCESS";

    /**
     * Query for the offline payments that haven't yet been sent to the host
     */
    public static final String TRANSACTION_STATUS_OFFLINE_QUEUED
           = "TRANSACTION_STATUS_OFFLINE_QUEUED";

    /**
     * Query for offline payments that were declined by the server
     */
    public static final String TRANSACTION_STATUS_OFFLINE_DECLINED_ONLINE
           = "TRANSACTION_STATUS_OFFLINE_DECLINED_ONLINE";

     /**
     * Query for offline payment that couldn't be processed server side
     */
    public static final String TRANSACTION_STATUS_OFFLINE_PROCESS_ERROR
           = "TRANSACTION_STATUS_OFFLINE_PROCESS_ERROR";

    /**
     * This CREATOR is used by IReportManager.Stub to rebuild queries from incoming parcels.
     */
    public static final Parcelable.Creator<TransactionQuery> CREATOR = new ParcelCreator<>();


    /**
     * Query Id used to identify transaction query.
     */
    private final String mQueryId;

    /**
     * The time of the earliest payment to find. Zero if not defined.<br>
     */
    private long mStartTime;

    /**
     * The time of the latest payment to find. Zero if not defined.<br>
     */
    private long mEndTime;

    /**
     * The id of the first payment contained in the large batch.<br>
     * Providing a value indicates that a large number of transactions are being queried.
     */
    private String mStartPaymentId;

    /**
     * The id of the last payment contained in the large batch.<br>
     * Providing a value indicates that a large number of transactions are being queried.
     */
    private String mEndPaymentId;

    /**
     * Payment ids to retrieve from the specified Date/Time or range of payment ids.<br>
     * This can be used to filter payments that fall in the date/time period or range of payment ids.
     */
    private final ArrayList<String> mPaymentIds;

    /**
     * Payments to retrieve from the specified Date/Time or range of payment ids.<br>
     * This allows a query by example using specified data to be applied within
     * the date/time period or range of payment ids.
     */
    private final ArrayList<Payment> mPayments;

    /**
     * Fields to retrieve - empty field or array set to retrieve all fields
     */
    private final ArrayList<String> mFieldsToRetrieve;

    /**
     * Status of the offline transaction - to query offline transactions only<br>
     * Possible values: TRANSACTION_STATUS_OFFLINE_XXXXX<br>
     * Queries for all payments regardless of status if null
     */
    private String mOfflineStatus;

    /**
     * Flag to indicate if is an offline transaction.
     */
    private boolean mIsOffline;

    /**
     * Current shift ID
     */
    private String mShiftId;

    /**
     * Security session result userId
     */
    private String mUserId;

    /**
     * Maximum number of records to be returned
     */
    private int mLimit;

    /**
     * Indicates that we are querying for only the last transaction
     */
    private boolean mIsQueryingLastTransaction;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the parcel constructor exactly. Adding, removing or
        // reordering a field breaks reading on the other side.
        super.writeToParcel(dest, flags);
        dest.writeString(getQueryId());
        dest.writeLong(getStartTime());
        dest.writeLong(getEndTime());
        dest.writeString(getStartPaymentId());
        dest.writeString(getEndPaymentId());
        dest.writeStringList(getPaymentIds());
        dest.writeTypedList(getPayments());
        dest.writeStringList(getFieldsToRetrieve());
        dest.writeString(getOfflineStatus());
        // Booleans are written as 1/0. The parcel constructor treats only 1 as true.
        dest.writeInt(isOffline() ? 1 : 0);
        dest.writeString(getShiftId());
        dest.writeString(getUserId());
        dest.writeInt(getLimit());
        dest.writeInt(isQueryingLastTransaction() ? 1 : 0);
    }

    /**
     * Constructs a new transaction query with a random query id.
     */
    public TransactionQuery() {
        super();

        // Each new query gets a random UUID. Because mQueryId is final and has no setter, the id
        // can only be carried over through a parcel.
        this.mQueryId = UUID.randomUUID().toString();

        // The lists start empty, never null, when a query is built in code. A query rebuilt from a
        // parcel takes whatever the parcel held.
        mPaymentIds = new ArrayList<>();
        mPayments = new ArrayList<>();
        mFieldsToRetrieve = new ArrayList<>();
    }

    /**
     * Utility constructor to build TransactionQuery for offline payments
     */
    public TransactionQuery(String txnStatus) {
        this();
        // The offline flag is set together with the status. The txnStatus argument is expected to
        // be one of the TRANSACTION_STATUS_OFFLINE_ constants; null means any offline status.
        setOffline(true);
        setOfflineStatus(txnStatus);
    }

    /**
     * Utility constructor to build TransactionQuery for only querying last transaction
     * @param isQueryingLastTransaction
     */
    public TransactionQuery(boolean isQueryingLastTransaction) {
         this();
         setQueryingLastTransaction(isQueryingLastTransaction);
    }

    /**
     * Sets the time of the earliest payment to find. Zero if not defined.
     * @param time
     */
    public void setStartTime(long time) {
        this.mStartTime = time;
    }

    /**
     * Sets the time of the latest payment to find. Zero if not defined.
     * @param time
     */
    public void setEndTime(long time) {
        this.mEndTime = time;
    }

    /**
     * Sets the id of the first payment contained in the large batch.<br>
     * Providing a value indicates that a large number of transactions are being queried.
     * @param paymentId First paymentId to query
     */
    public void setStartPaymentId(String paymentId) {
        this.mStartPaymentId = paymentId;
    }

    /**
     * Sets the id of the last payment contained in the large batch.<br>
     * Providing a value indicates that a large number of transactions are being queried.
     * @param paymentId Last paymentId to query
     */
    public void setEndPaymentId(String paymentId) {
        this.mEndPaymentId = paymentId;
    }

    /**
     * Adds the payment Ids of transactions to be searched.
     * @param paymentIds The list of payment Ids.
     */
    public void setPaymentIds(Collection<String> paymentIds) {
        // Despite the set prefix, this appends to the existing ids, and duplicates are kept. To
        // replace the ids, remove the old ones first.
        mPaymentIds.addAll(paymentIds);
    }

    /**
     * Removes the payment Ids of transactions to be searched.
     * @param paymentIds The list of payment Ids.
     */
    public void removePaymentIds(Collection<String> paymentIds) {
        // removeAll removes every occurrence of each given id, including duplicates.
        mPaymentIds.removeAll(paymentIds);
    }

    /**
     * Adds a payment Id to the search list.
     * @param paymentId Payment Id to search.
     */
    public void addPaymentId(String paymentId) {
        mPaymentIds.add(paymentId);
    }

    /**
     * Removes a payment Id from the search list.
     * @param paymentId Payment Id to remove from the search.
     */
    public void removePaymentId(String paymentId) {
        // remove drops only the first matching occurrence.
        mPaymentIds.remove(paymentId);
    }

    /**
     * Adds payments of transactions to be searched.
     * @param payments The list of payments to be searched.
     */
    public void setPayments(Collection<Payment> payments) {
        // This appends like setPaymentIds. Removal relies on Payment's equals.
        mPayments.addAll(payments);
    }

    /**
     * Removes payments of transactions to be searched.
     * @param payments The list of payments to be removed from the search.
     */
    public void removePayments(Collection<Payment> payments) {
        mPayments.removeAll(payments);
    }

    /**
     * Adds a payment to the search list.
     * @param payment Payment to search.
     */
    public void addPayment(Payment payment) {
        mPayments.add(payment);
    }

    /**
     * Removes a payment from the search list.
     * @param payment Payment to remove from the search.
     */
    public void removePayment(Payment payment) {
        mPayments.remove(payment);
    }

    /**
     * Adds specific fields from the transactions to be included in the QueryEvent response.
     * @param fields Fields to be included in the QueryEvent response.
     */
    public void setFieldsToRetrieve(Collection<String> fields) {
        // This appends. Leaving the list empty asks for all fields.
        mFieldsToRetrieve.addAll(fields);
    }

    /**
     * Sets the status of the offline transaction
     */
    public void setOfflineStatus(String offlineStatus) {
        this.mOfflineStatus = offlineStatus;
    }

    /**
     * Sets the value of the offline transaction indicator
     */
    public void setOffline(boolean offline) {
        this.mIsOffline = offline;
    }

    /**
     * Set the current shift ID
     * @param shiftId shift id
     */
    public void setShiftId(String shiftId) {
        this.mShiftId = shiftId;
    }

    /**
     * Set the user ID.
     * @param userId user Id
     */
    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    /**
     * Set maximum number of records to be returned<br>
     * @param limit number of records to return
     */
    public void setLimit(int limit) {
        this.mLimit = limit;
    }

    /**
     * Indicates we are querying for the last transaction only
     * @param isQueryingLast flag for if querying just the last transaction
     */
    public void setQueryingLastTransaction(boolean isQueryingLast) {
        this.mIsQueryingLastTransaction = isQueryingLast;
    }

    /**
     * Gets an id used to indicate the query associated with the request.
     * @return The query id.
     */
    public String getQueryId() {
        return mQueryId;
    }

    /**
     * Gets the time of the earliest payment to find. Zero if not defined.
     * @return transaction start time
     */
    public long getStartTime() {
        return this.mStartTime;
    }

    /**
     * Gets the time of the latest payment to find. Zero if not defined.
     * @return transaction end time
     */
    public long getEndTime() {
        return this.mEndTime;
    }

    /**
     * Gets the value of the first payment contained in the large batch.<br>
     * Providing a value indicates that a large number of transactions are being queried.
     * @return start payment ID
     */
    public String getStartPaymentId() {
        return this.mStartPaymentId;
    }

    /**
     * Gets the id of the last payment within this large batch payment.<br>
     * Providing a value indicates that a large number of transactions are being queried.
     * @return end payment ID
     */
    public String getEndPaymentId() {
        return this.mEndPaymentId;
    }

    /**
     * Gets the Ids of the payments to retrieve corresponding to the specified Date/Time or range of payment ids.<br>
     * This filters payments that fall within the date / time period or range of payment ids based on the specified ids.
     * @return list of payment IDs
     */
    public ArrayList<String> getPaymentIds() {
        // The live list is returned, so changes the caller makes to it alter this query.
        return mPaymentIds;
    }

    /**
     * Gets the payments used to search.<br>
     * @return list of payments
     */
    public ArrayList<Payment> getPayments() {
        return mPayments;
    }

    /**
     * Gets the fields to retrieve - empty field or array set to retrieve all fields
     * @return list of fields to retrieve
     */
    public ArrayList<String> getFieldsToRetrieve() {
        return mFieldsToRetrieve;
    }

    /**
     * Gets the offline Status constant value
     * @return offline status
     */
    public String getOfflineStatus() {
        return mOfflineStatus;
    }

    /**
     * Indicates if this transaction is an offline payment
     * @return true is transaction is offline request
     */
    public boolean isOffline() {
        return mIsOffline;
    }

    /**
     * Gets the current Shift ID.
     * @return Shift ID
     */
    public String getShiftId() {
       return mShiftId;
    }

    /**
     * Gets the user ID.
     * @return user ID
     */
    public String getUserId() {
       return mUserId;
    }

     /**
      * Get maximum number of records to return
      * @return maximum number of records to return
      */
    public int getLimit() {
        return this.mLimit;
    }

    /**
     * Gets the flag for if we are querying just the last transaction
     * @return isQueryingLastTransaction
     */
    public boolean isQueryingLastTransaction() {
        return mIsQueryingLastTransaction;
    }

    /**
     * Constructs a new transaction query from Parcel data.
     * @param p the parcel to read.
     * @param data evaluated for special contents.
     */
    public TransactionQuery(Parcel p, int data) {
        super(p, data);

        mQueryId = p.readString();
        this.setStartTime(p.readLong());
        this.setEndTime(p.readLong());
        this.setStartPaymentId(p.readString());
        this.setEndPaymentId(p.readString());
        // createStringArrayList returns null if null was written. The final list fields can
        // therefore be null after unparceling, unlike after the public constructors.
        mPaymentIds = p.createStringArrayList();
        mPayments = p.createTypedArrayList(Payment.CREATOR);
        mFieldsToRetrieve = p.createStringArrayList();
        this.setOfflineStatus(p.readString());
        // Only 1 is read as true, matching the 1/0 values writeToParcel produces.
        this.setOffline(p.readInt() == 1);
        this.setShiftId(p.readString());
        this.setUserId(p.readString());
        this.setLimit(p.readInt());
        this.setQueryingLastTransaction(p.readInt() == 1);
    }
}
