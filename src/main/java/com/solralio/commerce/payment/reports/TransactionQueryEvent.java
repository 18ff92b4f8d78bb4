package com.solralio.commerce.payment.reports;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.commerce.entities.Payment;
import com.solralio.commerce.payment.TransactionEvent;
import com.solralio.utilities.BaseParcel;

import java.util.ArrayList;

/**
 * Event for a transaction query.
 * <p>The event contains the references to payment information sought after.</p>
 */
public class TransactionQueryEvent extends TransactionEvent {
    private static final String TAG = "TransactionQueryEvent";

    /**
     * The event type for the payments query.
     */
    public static final String TYPE = TAG;
    
    /**
     * A {@link Parcelable.Creator} object
     * to create a new event from a parcel.
     */
    public static final Parcelable.Creator<TransactionQueryEvent> CREATOR = new BaseParcel.ParcelCreator<>();
    
    /**
     * Payment information queried for.
     */
    private final ArrayList<Payment> mPayments;
    
    /**
     * The TransactionQuery which resulted in this query Event.
     */
    private final TransactionQuery mTransactionQuery;

    /**
     * Constructs a new transaction payments query event.
     * @param event Event.
     * @param message Message corresponding to the event.
     * @param payments Resulting payments.
     * @param transactionQuery The query which resulted in this event.
     */
    TransactionQueryEvent(int event, String message,
        ArrayList<Payment> payments, TransactionQuery transactionQuery) {
        // No parcel is passed to the superclass, and the type is fixed to TYPE.
        super(null, event, TYPE, message);
        mPayments = payments;
        mTransactionQuery = transactionQuery;
    }
    
   /**
    * Gets whether or not the query returned any payments.
    * @return Whether or not the query returned any payments.
    */
    public boolean foundPayments() {
        // A null list and an empty list both count as no payments found.
        return mPayments != null && mPayments.size() > 0;
    }
    
    /**
     * Gets the payment information, if any, found on the query executed.
     * @return The payment information, if any, found on the query executed.
     */
    public ArrayList<Payment> getPayments() {
        return mPayments;
    }

    /**
     * Gets the TransactionQuery for this query Event
     * @return TransactionQuery
     */
    public TransactionQuery getTransactionQuery() {
        return mTransactionQuery;
    }
    
    /**
     * Constructs a new transaction payments query event from a parcel.
     * @param p the parcel to read.
     * @param data evaluated for special contents.
     */
    public TransactionQueryEvent(Parcel p, int data) {
        super(p, data);
        mPayments = p.createTypedArrayList(Payment.CREATOR);
        // The query is read with TransactionQuery's class loader, which it needs to find that
        // class when unmarshalling. A null query written by writeParcelable comes back as null.
        mTransactionQuery = p.readParcelable(TransactionQuery.class.getClassLoader());
    }
    
    @Override
    public void writeToParcel(Parcel p, int flags) {
        super.writeToParcel(p, flags);
        // The read order in the parcel constructor is payments, then query. These writes must keep
        // that order.
        p.writeTypedList(mPayments);
        p.writeParcelable(mTransactionQuery,flags);
    }
}
