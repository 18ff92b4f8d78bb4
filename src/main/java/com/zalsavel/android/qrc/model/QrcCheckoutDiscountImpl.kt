/*
 * Holds a discount's optional amount, percentage and name, and writes them to and reads them back
 * from an Android Parcel in a fixed order.
 */
package com.zalsavel.android.qrc.model

import android.os.Parcel
import android.os.Parcelable

internal class QrcCheckoutDiscountImpl(
  override val amount: Long?,
  override val percentage: Double?,
  override val name: String?
) : QrcCheckout.Discount() {

  override fun describeContents() = 0

  /**
   * Each nullable number gets an Int flag first, 1 if present and 0 if absent, so a null amount
   * writes only 0.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    amount?.let {
      parcel.writeInt(1)
      parcel.writeLong(it)
    } ?: run { parcel.writeInt(0) }
    percentage?.let {
      parcel.writeInt(1)
      parcel.writeDouble(it)
    } ?: run { parcel.writeInt(0) }
    parcel.writeString(name)
  }

  companion object {

    @JvmField
    val CREATOR = object : Parcelable.Creator<QrcCheckoutDiscountImpl> {
      override fun createFromParcel(parcel: Parcel): QrcCheckoutDiscountImpl {
        // Reads follow the write order: amount flag and value, percentage flag and value, then
        // name; any nonzero flag means present.
        return QrcCheckoutDiscountImpl(
          amount = if (parcel.readInt() != 0) parcel.readLong() else null,
          percentage = if (parcel.readInt() != 0) parcel.readDouble() else null,
          name = parcel.readString()
        )
      }

      override fun newArray(size: Int) = arrayOfNulls<QrcCheckoutDiscountImpl>(size)
    }
  }
}
