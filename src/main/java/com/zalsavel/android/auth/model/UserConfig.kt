package com.zalsavel.android.auth.model

import android.os.Parcelable

interface UserConfig : Parcelable {
    val userInfo: UserInfo
    val userInfoHash: String
    val transactionConfigHash: String
    val transactionConfig: TransactionConfig
}
