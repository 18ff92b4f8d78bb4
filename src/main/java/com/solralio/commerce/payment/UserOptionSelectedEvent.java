/*
 * Transaction event that adds no fields of its own: it is created with the
 * TRANSACTION_NOTIFICATION type and parcels exactly as TransactionEvent does.
 */
package com.solralio.commerce.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;

public class UserOptionSelectedEvent extends TransactionEvent{

    /**
     * Constant field that is set via the super class and is used through out
     * the framework.
     */
    @SuppressWarnings("hiding")
    public final static Parcelable.Creator<UserOptionSelectedEvent> CREATOR = new BaseParcel.ParcelCreator<UserOptionSelectedEvent>();
    
    protected UserOptionSelectedEvent(String sessionId, int state, String eventType, String additionalInfo) {
        super(sessionId, state, TRANSACTION_NOTIFICATION, additionalInfo);
    }
    
    private UserOptionSelectedEvent(final Parcel in, final int parcelVersion) {
        super(in, parcelVersion);        
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing is written after the superclass data, so the parcel constructor reads back the
        // same layout.
        super.writeToParcel(dest, flags);        
    }

}
