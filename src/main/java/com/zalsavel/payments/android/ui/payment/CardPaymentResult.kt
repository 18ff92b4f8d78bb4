/*
 * Parcelable outcome of a card payment, with three cases: Canceled carries no data, Completed
 * wraps a transaction result payload, and Failed wraps a failure reason. Each case writes only its
 * single parcelable field and reads it back through its own CREATOR companion.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Parcel
import android.os.Parcelable
import com.zalsavel.payments.android.payment.Transaction

sealed class CardPaymentResult : Parcelable {

    class Canceled : CardPaymentResult() {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {}

        companion object CREATOR : Parcelable.Creator<Canceled> {
            /**
             * Nothing was written for this case, so any parcel, even a null one, yields a fresh
             * Canceled.
             */
            override fun createFromParcel(source: Parcel?): Canceled = Canceled()

            override fun newArray(size: Int): Array<Canceled?> = arrayOfNulls(size)
        }
    }

    class Completed(val payload: Transaction.ResultPayload) : CardPaymentResult() {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(payload, flags)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Completed> {
            /**
             * Returns null instead of throwing when the source is null or the stored payload reads
             * back as null, so receivers must handle a missing result.
             */
            override fun createFromParcel(source: Parcel?): Completed? {
                val payload = source?.readParcelable<Transaction.ResultPayload>(Transaction::class.java.classLoader)
                        ?: return null
                return Completed(payload)
            }

            override fun newArray(size: Int): Array<Completed?> = arrayOfNulls(size)
        }
    }

    class Failed(val reason: FailureReason) : CardPaymentResult() {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(reason, flags)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Failed> {
            override fun createFromParcel(source: Parcel?): Failed? {
                val reason = source?.readParcelable<FailureReason>(FailureReason::class.java.classLoader)
                        ?: return null
                return Failed(reason)
            }

            override fun newArray(size: Int): Array<Failed?> = arrayOfNulls(size)
        }
    }

}
