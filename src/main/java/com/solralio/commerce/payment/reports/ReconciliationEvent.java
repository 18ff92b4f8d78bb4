package com.solralio.commerce.payment.reports;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.commerce.payment.TransactionEvent;
import com.solralio.utilities.BaseParcel;

/**
 * <p>An event related to a transaction reconciliation.</p>
 * <p>The class inherits from the {@link TransactionEvent} class and adds the id of the
 * reconciliation.</p>
 */
public class ReconciliationEvent extends TransactionEvent {
    private static final String TAG = "ReconciliationEvent";
    
    /** The type of the events from this class. */
    public static final String TYPE = "ReconciliationEvent";
    
    /**
     * A {@link Parcelable.Creator} object
     * to create a new reconciliation event from a parcel.
     */
    public static final Parcelable.Creator<ReconciliationEvent> CREATOR = new BaseParcel.ParcelCreator<>();
    /*Unique ID of the reconciliation event.*/
    private final String mReconciliationId;
    
    /**
     * Constructs a new reconciliation event.
     * @param event The event code.
     * @param message The event message.
     * @param id Unique id of the reconciliation event.
     */
    ReconciliationEvent(int event, String message, String id) {
        // No parcel is passed to the superclass, and the type is fixed to TYPE so receivers can
        // tell reconciliation events apart.
        super(null, event, TYPE, message);
        mReconciliationId = id;
    }
    
    /**
     * Gets the unique ID of the reconciliation event.
     * @return Unique id of the reconciliation event.
     */
    public String getReconciliationId() {
        return mReconciliationId;
    }
    
    /**
     * Constructs a new reconciliation event from Parcel data.
     * @param p The parcel to read.
     * @param data Evaluated for special contents.
     */
    public ReconciliationEvent(Parcel p, int data) {
        super(p, data);
        // The id is read after the superclass fields, the same order writeToParcel uses. Both
        // methods must change together or the fields will be misaligned.
        mReconciliationId = p.readString();
    }
    
    @Override
    public void writeToParcel(Parcel p, int flags) {
        super.writeToParcel(p, flags);
        p.writeString(mReconciliationId);
    }
}
