/*
 * Carries the refund type and the two references for one refund as a Parcelable, so they can pass
 * through a Bundle. writeToParcel and CREATOR.createFromParcel must handle the fields in the same
 * order: type, payment reference, then refund reference.
 */
package com.zalsavel.android.qrc.ui.refund

import android.os.Parcel
import android.os.Parcelable
import com.zalsavel.android.qrc.refund.RefundType

class QrcRefundRequest(
    val refundType: RefundType,
    val paymentReference: String,
    val refundReference: String
) : Parcelable {
    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(refundType, flags)
        parcel.writeString(paymentReference)
        parcel.writeString(refundReference)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<QrcRefundRequest> {
            override fun createFromParcel(parcel: Parcel): QrcRefundRequest {
                // Reads fields in the order writeToParcel wrote them; each !! throws if a value
                // comes back null.
                return QrcRefundRequest(
                    parcel.readParcelable(QrcRefundRequest::class.java.classLoader)!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<QrcRefundRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
