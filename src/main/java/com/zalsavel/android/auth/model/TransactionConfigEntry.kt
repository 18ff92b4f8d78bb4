package com.zalsavel.android.auth.model

interface TransactionConfigEntry {
    val minTransactionAmount: Long?
    val maxTransactionAmount: Long?
    val cardHolderEntryPanRegex: String?
}
