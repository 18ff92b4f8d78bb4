/*
 * Adds Parcel support to the cash drawer result. writeToParcel stores a presence flag and then the
 * state's enum name, and CREATOR reads them back in the same order to rebuild the object.
 */
package com.alnolix.sdk.device.accessories.cashdrawer;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.sdk.device.accessories.cashdrawer.data.CashDrawerState;

final class AutoValue_CashDrawerInfoResult extends $AutoValue_CashDrawerInfoResult {


    AutoValue_CashDrawerInfoResult(CashDrawerState cashDrawerState) {
        super(cashDrawerState);
    }

    public static final Creator<AutoValue_CashDrawerInfoResult> CREATOR = new Creator<AutoValue_CashDrawerInfoResult>() {
        @Override
        public AutoValue_CashDrawerInfoResult createFromParcel(Parcel in) {
            // Flag 0 means a name follows, which valueOf turns back into the enum and which throws
            // IllegalArgumentException for a name the enum lacks; any other flag gives a null
            // state.
            return new AutoValue_CashDrawerInfoResult((in.readInt() == 0) ? com.alnolix.sdk.device.accessories.cashdrawer.data.CashDrawerState.valueOf(in.readString()) : null);
        }

        @Override
        public AutoValue_CashDrawerInfoResult[] newArray(int size) {
            return new AutoValue_CashDrawerInfoResult[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: CON_STATE_CONNECTED is written as int 0 followed by the string
        // "CON_STATE_CONNECTED", while a null state is written as the single int 1.
        if (getCashDrawerState() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getCashDrawerState().name());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
