/*
 * Carries a tax rate, made of an optional label and a percentage, through an Android Parcel,
 * writing and reading the two values in the same order.
 */
package com.zalsavel.android.qrc.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
internal class QrcCheckoutProductTaxRateImpl(override val label: String?,
                                             override val percentage: Double) : QrcCheckout.Product.TaxRate() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeDouble(percentage)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<QrcCheckoutProductTaxRateImpl> =
            object : Parcelable.Creator<QrcCheckoutProductTaxRateImpl> {
                override fun createFromParcel(src: Parcel): QrcCheckoutProductTaxRateImpl {
                    // Arguments are read left to right to match writeToParcel: the label string
                    // comes first, then the percentage double.
                    return QrcCheckoutProductTaxRateImpl(src.readString(), src.readDouble())
                }

                override fun newArray(size: Int): Array<QrcCheckoutProductTaxRateImpl?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
