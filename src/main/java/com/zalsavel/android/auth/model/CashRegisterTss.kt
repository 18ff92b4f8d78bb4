/*
 * Exposes a cash register's Tss version as a parcelable value.
 */
package com.zalsavel.android.auth.model

import android.os.Parcelable

interface CashRegisterTss : Parcelable {
    val version: TssVersion
}
