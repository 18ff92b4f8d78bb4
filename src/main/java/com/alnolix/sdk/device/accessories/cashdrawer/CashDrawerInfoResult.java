/*
 * Parcelable result carrying the cash drawer's connection state. CREATOR delegates to
 * AutoValue_CashDrawerInfoResult, so a parcel must have been written by that subclass. Both
 * builder and create go through $AutoValue_CashDrawerInfoResult.Builder.
 */
package com.alnolix.sdk.device.accessories.cashdrawer;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.sdk.device.accessories.cashdrawer.data.CashDrawerState;

public abstract class CashDrawerInfoResult implements Parcelable {
    public static final Creator<CashDrawerInfoResult> CREATOR = new Creator<CashDrawerInfoResult>() {
        @Override
        public CashDrawerInfoResult createFromParcel(Parcel in) {
            return AutoValue_CashDrawerInfoResult.CREATOR.createFromParcel(in);
        }

        @Override
        public CashDrawerInfoResult[] newArray(int size) {
            return AutoValue_CashDrawerInfoResult.CREATOR.newArray(size);
        }
    };


    public abstract CashDrawerState getCashDrawerState();

    /**
     * Only CON_STATE_CONNECTED counts as connected; a null state or any other value gives false.
     */
    public boolean isCashDrawerConnected() { return getCashDrawerState() == CashDrawerState.CON_STATE_CONNECTED; }


    /**
     * @return Builder to build this class
     */
    public static Builder builder() { return new $AutoValue_CashDrawerInfoResult.Builder(); }


    /**
     * Shortcut to build this class
     *
     * @return CashDrawerInfoResult object
     */
    public static CashDrawerInfoResult create(CashDrawerState cashDrawerState) {
        // create(null) is accepted and yields a result whose state is null.
        return builder()
                .setCashDrawerState(cashDrawerState)
                .build();
    }

    /**
     * Callers get an instance from builder(); setCashDrawerState returns the builder for chaining,
     * and build creates the result.
     */
    public static abstract class Builder {

        public abstract Builder setCashDrawerState(CashDrawerState cashDrawerState);

        public abstract CashDrawerInfoResult build();
    }
}
