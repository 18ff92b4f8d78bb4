package com.zalsavel.android.auth.model

/**
 * The account currencies, by their ISO 4217 codes.
 */
enum class CurrencyId {
    EUR, GBP, USD, SEK, NOK, DKK, CHF, PLN, BRL, MXN
}
