/*
 * Describes per-feature access values as nullable strings that can travel in Android Parcels, with
 * Scope for checking them.
 */
package com.zalsavel.android.auth.model

import android.os.Parcelable

interface Access : Parcelable {

    enum class Scope {
        WRITE,
        READ,
        NONE;

        /**
         * Compares case-sensitively against the constant's name; a null value never matches.
         */
        fun matches(value: String?) = value?.equals(toString()) ?: false
    }

    val accountSettings: String?
    val apiMerchantDbaData: String?
    val apiOrganization: String?
    val cashRegister: String?
    val eMoney: String?
    val extendedReportInsights: String?
    val invoice: String?
    val library: String?
}
