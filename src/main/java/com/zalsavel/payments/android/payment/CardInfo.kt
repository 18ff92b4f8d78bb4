package com.zalsavel.payments.android.payment

data class CardInfo(val cardHolderName: String?, val cardLastDigits: String?, val cardType: String?)
