package com.zalsavel.android.auth.model

import android.os.Parcelable

interface CashRegisterSettings : Parcelable {
    val tss: TssOptInOut
}
