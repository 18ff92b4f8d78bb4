package com.zalsavel.payments.android.ui.refunds

import android.os.Parcel
import android.os.Parcelable
import com.zalsavel.payments.android.payment.refunds.RefundFailureReason
import com.zalsavel.payments.android.payment.refunds.RefundPayload

/**
 * What RefundsActivity hands back to the app (extra "RefundsActivity::Result::Payload").
 */
sealed class RefundResult : Parcelable {

    class Canceled : RefundResult() {
        /**
         * Writes nothing, so createFromParcel reads null and rebuilds Canceled.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {}
    }

    class Completed(val payload: RefundPayload) : RefundResult() {
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeParcelable(payload, flags)
    }

    class Failed(val reason: RefundFailureReason) : RefundResult() {
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeParcelable(reason, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RefundResult> {
        override fun createFromParcel(parcel: Parcel): RefundResult {
            // The class's own loader is passed so the payload and reason classes can be
            // instantiated.
            val loader = RefundResult::class.java.classLoader
            // The type of the written value picks the subclass; anything else, including null,
            // becomes Canceled.
            return when (val value = parcel.readParcelable<Parcelable>(loader)) {
                is RefundPayload -> Completed(value)
                is RefundFailureReason -> Failed(value)
                else -> Canceled()
            }
        }

        override fun newArray(size: Int): Array<RefundResult?> = arrayOfNulls(size)
    }
}
