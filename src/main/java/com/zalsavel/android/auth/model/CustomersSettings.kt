package com.zalsavel.android.auth.model

import android.os.Parcelable

interface CustomersSettings : Parcelable {
    val isEnabled: Boolean
}
