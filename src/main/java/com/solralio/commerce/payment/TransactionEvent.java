package com.solralio.commerce.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.commerce.CommerceEvent;
import com.solralio.commerce.CommerceResponse;
import com.solralio.commerce.entities.Transaction;
import com.solralio.utilities.BaseParcel;

/**
 * {@code TransactionEvent} represent a transaction event.<br>
 *
 * Every transaction has multiple events associated, for example: start/end a transaction.
 * {@code TransactionEvent} subclasses describe these events.
 */
public class TransactionEvent extends CommerceEvent {

    public static final String TRANSACTION_STARTED = "TRANSACTION_STARTED";
    public static final String TRANSACTION_FAILED = "TRANSACTION_FAILED";
    public static final String TRANSACTION_ENDED = "TRANSACTION_ENDED";
    public static final String TRANSACTION_REQUEST = "TRANSACTION_REQUEST";
    public static final String TRANSACTION_ERROR = "TRANSACTION_ERROR";
    public static final String TRANSACTION_PAYMENT_STARTED = "TRANSACTION_PAYMENT_STARTED";
    public static final String TRANSACTION_PAYMENT_COMPLETED = "TRANSACTION_PAYMENT_COMPLETED";
    public static final String TRANSACTION_NOTIFICATION = "TRANSACTION_NOTIFICATION";
    public static final String LOGIN_COMPLETED = "LOGIN_COMPLETED";
    public static final String LOGOUT_COMPLETED = "LOGOUT_COMPLETED";
    /**
     * Constant field that is set via the super class and is used through out
     * the framework.
     */
    @SuppressWarnings("hiding")
    public final static Parcelable.Creator<TransactionEvent> CREATOR = new BaseParcel.ParcelCreator<TransactionEvent>();
    private Transaction mTransaction;
    private String mInvoiceId;

    /**
     * Gets the invoice id.
     *
     * @return the invoiceId
     */
    public String getInvoiceId() {
        return mInvoiceId;
    }

    /**
     * Gets the {@code Transaction} object from current {@code TransactionEvent}.
     *
     * @return the {@code Transaction} object, or null if none is set
     */
    public Transaction getTransaction() {
        return mTransaction;
    }

    @Override
    public String getType() {
        return super.getType();
    }

    @Override
    public Response generateResponse() {
        // The response carries no additional info and copies the current invoice id and
        // transaction, which may be null.
        return new Response(getSessionId(), null, getInvoiceId(), getTransaction());
    }

    /**
     * Creates a {@code TransactionEvent} to be used when the error occurs before the transaction has been linked
     * to an existing sessionId.
     * <p>The type for this event is {@code "ERROR"}.</p>
     *
     * @param additionalInfo another business description of this event
     */
    static TransactionEvent getGeneralErrorEvent(String sessionId, String additionalInfo) {
        // State -1 and type "ERROR" mark a failure not tied to any transaction; no transaction or
        // invoice id is attached.
        return new TransactionEvent(sessionId, -1, "ERROR", additionalInfo);
    }

    static TransactionEvent getGeneralSuccessEvent(String sessionId, String message) {
        // State 0 and type "SUCCESS" mirror the general error event for the success case.
        return new TransactionEvent(sessionId, 0, "SUCCESS", message);
    }

    /**
     * Sets the transaction.
     *
     * @param transaction
     *            the new transaction
     */
    void setTransaction(Transaction transaction) {

        mTransaction = transaction;
        // The invoice id is only overwritten when the transaction carries one, so a null
        // transaction or null invoice id keeps any id set earlier.
        if ((transaction != null) && (transaction.getInvoiceId() != null)) {
            setInvoiceId(mTransaction.getInvoiceId());
        }

    }

    /**
     * Sets the invoice id.
     *
     * @param invoiceId
     *            the new invoice id
     */
    void setInvoiceId(String invoiceId) {
        mInvoiceId = invoiceId;
    }

    /**
     * Instantiates a new transaction event.
     *
     * @param sessionId
     *            the session id
     * @param eventType
     *            the event type
     * @param additionalInfo
     *            the additional info
     */
    protected TransactionEvent(String sessionId, int state, String eventType, String additionalInfo) {
        super(sessionId, state, eventType, additionalInfo);
    }

    /**
     * Constructor that receives a {@code Parcel} object and returns an {@code TransactionEvent} instance.
     *
     * @param in
     *            An instance of android.os.Parcel, containing the information that is being transferred.
     */
    public TransactionEvent(final Parcel in, final int parcelVersion) {
        super(in, parcelVersion);

        // Field order here must match writeToParcel exactly: superclass fields, then the
        // transaction, then the invoice id.
        mTransaction = in.readParcelable(Transaction.class.getClassLoader());

        mInvoiceId = in.readString();
    }

    @Override
    public void setParcelVersion(int value) {
        super.setParcelVersion(value);

        // Propagates the version to the nested transaction so both are written in the same parcel
        // format; skipped when no transaction is set.
        if ( getTransaction() != null ) {
        	getTransaction().setParcelVersion(value);
        }        
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // A null transaction is allowed; writeParcelable records the null so the reader gets null
        // back.
        dest.writeParcelable(getTransaction(), flags);

        dest.writeString(mInvoiceId);
    }

    /**
     * Response class for {@code TransactionEvent}.
     */
    public static class Response extends CommerceEvent.Response {

        /**
         * Constant field that is set via the super class and used throughout the framework.
         */
        public final static Parcelable.Creator<Response> CREATOR = new BaseParcel.ParcelCreator<Response>() {

            @Override
            public Response createFromParcel(Parcel source) {
                // Lets the base creator build the instance first and falls back to constructing a
                // Response directly if it returns nothing usable.
                CommerceResponse response = super.createFromParcel(source);
                if (response == null || !CommerceResponse.class.isInstance(response))
                    response = new Response(source, getRecommendedParcelVersion());

                return (Response) response;
            }

            @Override
            public Response[] newArray(int size) {
                return new Response[size];
            }

        };
        private String mResponseInvoiceId;
        private Transaction mResponseTransaction;

        /**
         * @return the invoiceId
         */
        public String getInvoiceId() {
            return mResponseInvoiceId;
        }

        /**
         * Retrieves the {@code Transaction} from the current {@code Response}.
         *
         * @return the {@code Transaction}
         */
        public Transaction getTransaction() {
            return mResponseTransaction;
        }

        /**
         * Updates the current {@code Response} with the given {@code transaction}.
         *
         * @param transaction a new transaction
         */
        public void updateTransaction(Transaction transaction) {
            mResponseTransaction = transaction;
        }

        protected Response(String sessionId, String additionalInfo, String invoiceId, Transaction transaction) {
            super(sessionId, additionalInfo);
            mResponseInvoiceId = invoiceId;
            mResponseTransaction = transaction;
        }

        public Response(final Parcel in, final int parcelVersion) {
            super(in, parcelVersion);

            // Reads the invoice id before the transaction, matching writeToParcel; this is the
            // reverse of the order the event itself uses.
            mResponseInvoiceId = in.readString();
            mResponseTransaction = in.readParcelable(Transaction.class.getClassLoader());
        }

        @Override
        public void setParcelVersion(int value) {
            super.setParcelVersion(value);

            // Keeps the nested transaction on the same parcel version as this response; skipped
            // when no transaction is set.
            if (getTransaction() != null) {
                getTransaction().setParcelVersion(value);
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeString(mResponseInvoiceId);
            dest.writeParcelable(mResponseTransaction, flags);
        }
    }
}
