package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

internal class OrganizationSettingsImpl(
    override val payPalQrcSettings: PayPalQrcSettingsImpl?,
    override val venmoQrcSettings: VenmoQrcSettingsImpl?,
    override val alipayQrcSettings: AlipayQrcSettingsImpl?,
) : OrganizationSettings {

    override fun equals(other: Any?): Boolean =
        other is OrganizationSettingsImpl && other.payPalQrcSettings == payPalQrcSettings &&
            other.venmoQrcSettings == venmoQrcSettings && other.alipayQrcSettings == alipayQrcSettings

    override fun hashCode(): Int = Objects.hash(payPalQrcSettings, venmoQrcSettings, alipayQrcSettings)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(payPalQrcSettings, flags)
        parcel.writeParcelable(venmoQrcSettings, flags)
        parcel.writeParcelable(alipayQrcSettings, flags)
    }

    override fun describeContents() = 0

    constructor(parcel: Parcel) : this(
        parcel.readParcelable(PayPalQrcSettingsImpl::class.java.classLoader),
        parcel.readParcelable(VenmoQrcSettingsImpl::class.java.classLoader),
        parcel.readParcelable(AlipayQrcSettingsImpl::class.java.classLoader),
    )

    companion object CREATOR : Parcelable.Creator<OrganizationSettingsImpl> {
        override fun createFromParcel(parcel: Parcel) = OrganizationSettingsImpl(parcel)

        override fun newArray(size: Int): Array<OrganizationSettingsImpl?> = arrayOfNulls(size)
    }
}
