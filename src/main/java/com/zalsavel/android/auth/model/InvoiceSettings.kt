package com.zalsavel.android.auth.model

import android.os.Parcelable

interface InvoiceSettings : Parcelable {
    val isEnabled: Boolean
    val isCheckoutEnabled: Boolean
}
