package com.zalsavel.android.auth.model

import android.os.Parcelable

interface VenmoQrcSettings : Parcelable {
    val isEnabled: Boolean
    val isCheckoutEnabled: Boolean
}
