package com.solralio.commerce.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;
import com.solralio.utilities.ConversionUtility;

/**
 * {@code TransactionEndedEvent} objects represent a final billing an account transaction, whether successfully or not,
 * with the {@link TransactionResult} accordingly represent in it.<br>
 * It also contains the final {@link com.solralio.commerce.entities.Transaction}.
 */
public class TransactionEndedEvent extends TransactionEvent {

    /**
     * Constant field that is set via the super class and is used through out
     * the framework.
     */
    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<TransactionEndedEvent> CREATOR = new BaseParcel.ParcelCreator<TransactionEndedEvent>();

    /**
     * {@code TransactionResult} represent the possible state of the transaction after it is finished.
     */
    public enum TransactionResult {
        SUCCESS, CANCELLED, FAILED
    }

    /** The result. */
    private TransactionResult mResult;

    /**
     * Sets the result.
     *
     * @param value
     *            the new result
     */
    void setResult(TransactionResult value) {
        // Package-private so only code in this package can change the result after construction.
        mResult = value;
    }

    /**
     * Gets the transaction result.
     *
     * @return the transaction result
     */
    public TransactionResult getTransactionResult() {
        return mResult;
    }

    @Override
    public String getType() {
        return super.getType();
    }

    /**
     * Instantiates a new transaction ended event.
     *
     * @param sessionId
     *            the session id
     * @param result
     *            the result
     * @param additionalInfo
     *            the additional info
     */
    protected TransactionEndedEvent(final String sessionId, final int state, final String additionalInfo,
            final TransactionResult result) {
        // The event type is always TRANSACTION_ENDED regardless of the state passed in.
        super(sessionId, state, TRANSACTION_ENDED, additionalInfo);
        mResult = result;
    }

    /**
     * Constructor that receives a {@code Parcel} object and returns an {@code TransactionEndedEvent} instance.
     *
     * @param in
     *            An instance of android.os.Parcel, containing the information that is being transferred.
     */
    public TransactionEndedEvent(final Parcel in, final int parcelVersion) {
        super(in, parcelVersion);

        // Reads the result after every field the superclass reads, mirroring the order in
        // writeToParcel; the two must change together or later fields are misread.
        mResult = ConversionUtility.readEnumFromParcel(in, TransactionResult.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
       
        // Written last, after the superclass fields, so the parcel constructor can read it back in
        // the same position.
        ConversionUtility.writeEnumToParcel(dest, mResult);
    }
}
