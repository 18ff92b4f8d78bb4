package com.zalsavel.payments.android.payment

data class MerchantInfo(val publicName: String)
