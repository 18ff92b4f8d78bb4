package com.zalsavel.android.auth.model

import android.os.Parcelable

/**
 * The features an organization has set up; a null entry means the feature has no settings.
 */
interface OrganizationSettings : Parcelable {
    val payPalQrcSettings: PayPalQrcSettings?
    val venmoQrcSettings: VenmoQrcSettings?
    val alipayQrcSettings: AlipayQrcSettings?
}
