package com.zalsavel.android.auth.model

/**
 * The account countries, by their ISO 3166 codes.
 */
enum class CountryId {
    FR, GB, DE, IT, ES, NL, BE, SE, NO, DK, FI, AT, IE, PT, CH, PL, US, BR, MX
}
