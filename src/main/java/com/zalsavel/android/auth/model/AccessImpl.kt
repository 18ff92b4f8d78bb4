/*
 * Holds the eight access strings and gives them value equality and Parcel support. writeToParcel
 * and the Parcel constructor must touch the fields in the same order, because the Parcel holds
 * strings by position only. That order is this constructor's, which differs from the declaration
 * order in Access. Android rebuilds instances through CREATOR, which calls the Parcel constructor.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

internal class AccessImpl(
    override val eMoney: String?,
    override val apiMerchantDbaData: String?,
    override val apiOrganization: String?,
    override val invoice: String?,
    override val cashRegister: String?,
    override val library: String?,
    override val accountSettings: String?,
    override val extendedReportInsights: String?
) : Access {

    /**
     * Only another AccessImpl can be equal; a different Access implementation holding the same
     * eight values is not.
     */
    override fun equals(other: Any?): Boolean = if (other is AccessImpl) {
        other.eMoney == eMoney
            && other.apiMerchantDbaData == apiMerchantDbaData
            && other.apiOrganization == apiOrganization
            && other.invoice == invoice
            && other.cashRegister == cashRegister
            && other.library == library
            && other.accountSettings == accountSettings
            && other.extendedReportInsights == extendedReportInsights
    } else false

    /**
     * Hashes the same eight fields that equals compares, so equal objects always share a hash.
     */
    override fun hashCode(): Int {
        return Objects.hash(
            eMoney,
            apiMerchantDbaData,
            apiOrganization,
            invoice,
            cashRegister,
            library,
            accountSettings,
            extendedReportInsights
        )
    }

    /**
     * Null fields are written as null strings and read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(eMoney)
        parcel.writeString(apiMerchantDbaData)
        parcel.writeString(apiOrganization)
        parcel.writeString(invoice)
        parcel.writeString(cashRegister)
        parcel.writeString(library)
        parcel.writeString(accountSettings)
        parcel.writeString(extendedReportInsights)
    }

    override fun describeContents(): Int {
        return 0
    }

    internal companion object CREATOR : Parcelable.Creator<AccessImpl> {
        override fun createFromParcel(parcel: Parcel): AccessImpl {
            return AccessImpl(parcel)
        }

        override fun newArray(size: Int): Array<AccessImpl?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The reads map by position, eMoney first through extendedReportInsights last; adding a field
     * means adding it at the same place here and in writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )
}
