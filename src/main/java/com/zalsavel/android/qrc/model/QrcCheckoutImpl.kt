/*
 * Flattens a checkout into an Android Parcel and rebuilds it from one: products, optional
 * discounts, an optional service charge, optional references and a Long amount. writeToParcel and
 * CREATOR.createFromParcel must touch the Parcel in exactly the same order, because Parcel values
 * carry no names. Any field that is added or moved has to change on both sides together. Lists go
 * out as a count followed by their elements, and the nullable discount list is preceded by a
 * presence flag.
 */
package com.zalsavel.android.qrc.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
internal class QrcCheckoutImpl(override val products: List<QrcCheckout.Product>,
                               override val discounts: List<QrcCheckout.Discount>?,
                               override val serviceCharge: QrcCheckout.ServiceCharge?,
                               override val references: QrcReferences?,
                               override val amount: Long) : QrcCheckout() {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order: product count and products, then the discount flag with an optional count and
     * discounts, then the service charge, the references and the amount.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(products.size)
        for (product in products) {
            dest.writeParcelable(product, flags)
        }

        // A 1 marks a present list and a 0 marks a null one, so null and empty stay distinct: an
        // empty list writes 1 and then 0.
        if (discounts != null) {
            dest.writeInt(1)
            dest.writeInt(discounts.size)
            for (discount in discounts) {
                dest.writeParcelable(discount, flags)
            }
        } else {
            dest.writeInt(0)
        }

        // writeParcelable accepts null here and readParcelable gives back null for it, so these
        // two fields need no separate flag.
        dest.writeParcelable(serviceCharge, flags)

        dest.writeParcelable(references, flags)

        dest.writeLong(amount)
    }

    @Suppress("USELESS_CAST")
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<QrcCheckoutImpl> = object : Parcelable.Creator<QrcCheckoutImpl> {
            override fun createFromParcel(src: Parcel): QrcCheckoutImpl {

                val productsSize = src.readInt()
                val products = ArrayList<QrcCheckout.Product>(productsSize)

                // Counts down from the size to 1 only to run the read that many times; for
                // example, a size of 3 gives i = 3, 2, 1, and a size of 0 reads nothing.
                for (i in productsSize downTo 1) {
                    products.add(src.readParcelable(QrcCheckoutImpl::class.java.classLoader) as QrcCheckout.Product)
                }

                var discounts: ArrayList<QrcCheckout.Discount>? = null

                val hasDiscounts = src.readInt() != 0
                if (hasDiscounts) {
                    val discountsSize = src.readInt()
                    discounts = ArrayList(discountsSize)

                    for (i in discountsSize downTo 1) {
                        discounts.add(src.readParcelable(QrcCheckoutImpl::class.java.classLoader) as QrcCheckout.Discount)
                    }
                }

                // Kotlin evaluates these arguments left to right, so the service charge, the
                // references and the amount are read in the order they were written.
                return QrcCheckoutImpl(
                    products,
                    discounts,
                    src.readParcelable(QrcCheckoutImpl::class.java.classLoader) as QrcCheckout.ServiceCharge?,
                    src.readParcelable(QrcCheckoutImpl::class.java.classLoader) as QrcReferences?,
                    src.readLong())
            }

            override fun newArray(size: Int): Array<QrcCheckoutImpl?> {
                return arrayOfNulls(size)
            }
        }
    }
}
