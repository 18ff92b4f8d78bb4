package com.zalsavel.android.auth.model

import android.os.Parcelable

interface TaxCode : Parcelable {
    val code: String?
    val label: String?
}
