package com.zalsavel.android.auth.model

interface TransactionConfig {
    val configByCurrency: Map<CurrencyId, Map<String, TransactionConfigEntry>>
    val paymentSessionMaxIdleTimeMs: Long
    val supportedReaders: Set<String>
}
