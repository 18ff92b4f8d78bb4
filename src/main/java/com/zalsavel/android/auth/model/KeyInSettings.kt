package com.zalsavel.android.auth.model

import android.os.Parcelable

interface KeyInSettings : Parcelable {
    val isEnabled: Boolean
    val isCheckoutEnabled: Boolean
    val isActivated: Boolean
}
