/*
 * Holds a parsed QR code payment together with the JSON text it came from. Its Parcel form writes
 * the raw text first, then each field in declaration order. The nested references, commission and
 * details go in as parcelables, which createFromParcel restores through this class's class loader.
 * Reading must mirror writing field for field, since a Parcel carries no field names.
 */
package com.zalsavel.android.qrc.model

import android.os.Parcel
import android.os.Parcelable

internal class QrcPaymentImpl(
    private val rawJSON: String,

    override val type: String?,
    override val uuid: String,
    override val receiverOrganization: String?,
    override val amount: Long,
    override val currency: String?,
    override val country: String?,
    override val referenceNumber: String?,
    override val references: BaseQrcReferences?,
    override val createdAt: String?,
    override val commission: QrcPayment.Commission?,
    override val details: QrcPayment.Details?
) : QrcPayment {

    /**
     * Returns the stored text rather than rebuilding JSON from the fields, so keys the model does
     * not map are kept.
     */
    override fun toJSON(): String {
        return rawJSON
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(rawJSON)
        dest.writeString(type)
        dest.writeString(uuid)
        dest.writeString(receiverOrganization)
        // amount is written as a plain long with no presence flag because the constructor requires
        // it to be non-null.
        dest.writeLong(amount)
        dest.writeString(currency)
        dest.writeString(country)
        dest.writeString(referenceNumber)
        // writeParcelable stores the class name ahead of each nested object, which is how the
        // reader picks the right CREATOR, and it writes a null marker when the value is absent.
        dest.writeParcelable(references, flags)
        dest.writeString(createdAt)
        dest.writeParcelable(commission, flags)
        dest.writeParcelable(details, flags)
    }

    companion object CREATOR : Parcelable.Creator<QrcPaymentImpl> {
        override fun createFromParcel(parcel: Parcel): QrcPaymentImpl {
            return QrcPaymentImpl(
                rawJSON = parcel.readString(),
                type = parcel.readString(),
                uuid = parcel.readString(),
                receiverOrganization = parcel.readString(),
                amount = parcel.readLong(),
                currency = parcel.readString(),
                country = parcel.readString(),
                referenceNumber = parcel.readString(),
                references = parcel.readParcelable(QrcPaymentImpl::class.java.classLoader),
                createdAt = parcel.readString(),
                commission = parcel.readParcelable(QrcPaymentImpl::class.java.classLoader),
                details = parcel.readParcelable(QrcPaymentImpl::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<QrcPaymentImpl?> {
            return arrayOfNulls(size)
        }
    }
}
