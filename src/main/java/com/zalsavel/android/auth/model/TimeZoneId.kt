package com.zalsavel.android.auth.model

import java.util.TimeZone

/**
 * The account time zones; stringId is the tz database id.
 */
enum class TimeZoneId(val stringId: String) {
    UTC("UTC"),
    EUROPE_PARIS("Europe/Paris"),
    EUROPE_LONDON("Europe/London"),
    EUROPE_BERLIN("Europe/Berlin"),
    EUROPE_MADRID("Europe/Madrid"),
    EUROPE_ROME("Europe/Rome"),
    EUROPE_AMSTERDAM("Europe/Amsterdam"),
    EUROPE_BRUSSELS("Europe/Brussels"),
    EUROPE_STOCKHOLM("Europe/Stockholm"),
    EUROPE_OSLO("Europe/Oslo"),
    EUROPE_COPENHAGEN("Europe/Copenhagen"),
    EUROPE_HELSINKI("Europe/Helsinki"),
    AMERICA_NEW_YORK("America/New_York"),
    AMERICA_LOS_ANGELES("America/Los_Angeles"),
    AMERICA_SAO_PAULO("America/Sao_Paulo"),
    AMERICA_MEXICO_CITY("America/Mexico_City");

    fun getTimeZone(): TimeZone = TimeZone.getTimeZone(stringId)
}
