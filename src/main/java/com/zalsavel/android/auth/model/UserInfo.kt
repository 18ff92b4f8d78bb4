/*
 * Describes a signed-in user's account and organization data as a Parcelable interface, so that
 * implementations can be written to and restored from an Android Parcel.
 */
package com.zalsavel.android.auth.model

import android.os.Parcelable
import java.math.BigDecimal
import java.util.Locale

interface UserInfo : Parcelable {
	val organizationUUID: String
	val organizationName: String?
	val userUUID: String
	val username: String?
	val emailAddress: String?
	val taxationMode: TaxationMode?
	val currency: CurrencyId
	val publicName: String?
	val imageUrlTemplate: String?
	val vatNumber: String?
	val countryCallingCode: Int
	val defaultTaxCode: String?
	val access: Access?

	val taxationType: TaxationType?
	val defaultVatPercentage: BigDecimal?
	val features: Set<String>

	val allowedVATPercentages: List<BigDecimal>
	val timeZoneId: TimeZoneId
	val countryId: CountryId
	val enabledPaymentTypes: List<PaymentType>
	/**
	 * Must hold at least two parts split by an underscore, because terminalLocale reads the first
	 * two parts as language and country and has no fallback.
	 */
	val terminalLocaleString: String
	val betaFeatures: Set<String>
	val availableTaxCodes: List<TaxCode>
	val cashDenominators: List<Long>
	val cashDenominatorRoundingHint: Long
	/**
	 * This and isNeedDocUpload are the only settable properties, so implementations must accept
	 * changes after they are created.
	 */
	var isNeedKyc: Boolean
	var isNeedDocUpload: Boolean
	val hasCashRegister: Boolean
	val organizationSettings: OrganizationSettings?
	val isOwnerAccount: Boolean
	val gratuityAmountMaxPercentage: String?
	val isCashRegisterOpen: Boolean
	val isShowAdvance: Boolean
	val manualAppEvents: Map<String, String>?
	val isUsesVat: Boolean
	val isCashRegisterAdmin: Boolean
	val isGetStartedList: Boolean

	// Built from a "language_COUNTRY" string, e.g. "sv_SE"
	val terminalLocale: Locale
		get() = terminalLocaleString.split("_".toRegex()).dropLastWhile { it.none() }.toTypedArray().let { Locale(it[0], it[1]) }
}
