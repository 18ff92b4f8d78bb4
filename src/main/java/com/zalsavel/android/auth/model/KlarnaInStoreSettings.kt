package com.zalsavel.android.auth.model

import android.os.Parcelable

interface KlarnaInStoreSettings : Parcelable {
    val isEnabled: Boolean
    val isCheckoutEnabled: Boolean
    val isActivated: Boolean
}
