package com.zalsavel.android.auth.model

import android.os.Parcelable

interface PayPalQrcSettings : Parcelable {
    val isEnabled: Boolean
    val isCheckoutEnabled: Boolean
}
