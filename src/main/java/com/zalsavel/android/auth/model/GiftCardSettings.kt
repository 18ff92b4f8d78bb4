package com.zalsavel.android.auth.model

import android.os.Parcelable

interface GiftCardSettings : Parcelable {
    val isEnabled: Boolean
    val isCheckoutEnabled: Boolean
}
