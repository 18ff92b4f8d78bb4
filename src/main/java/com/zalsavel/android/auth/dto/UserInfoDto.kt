/*
 * Holds the account and organization profile as named JSON keys, one constructor parameter per
 * key. The same key string is given to the field's serialization annotation and to the parameter's
 * deserialization annotation. All values except timeZoneId and userUUID are nullable, so a missing
 * key can leave a property null. equals and hashCode give the object value semantics over most of
 * its properties, so two instances built from the same data compare equal and hash alike.
 * isNeedKyc and isNeedDocUpload are the only mutable properties.
 */
package com.zalsavel.android.auth.dto

import com.zalsavel.android.auth.model.CurrencyId
import com.zalsavel.android.auth.model.TaxationMode
import com.zalsavel.android.auth.model.TaxationType
import com.zalsavel.android.auth.model.TimeZoneId
import com.zalsavel.android.serialization.annotations.JsonDeserialize
import com.zalsavel.android.serialization.annotations.JsonSerialize
import java.math.BigDecimal
import java.util.Objects

/**
 * Every property is a constructor property, and none has a default value. Code that constructs
 * this class directly must pass all arguments, including the nullable ones.
 */
class UserInfoDto(
    @field:JsonSerialize("PUBLIC_NAME") @param:JsonDeserialize("PUBLIC_NAME")
    val publicName: String?,
    @field:JsonSerialize("USER_FULL_NAME") @param:JsonDeserialize("USER_FULL_NAME")
    val username: String?,
    @field:JsonSerialize("ORGANIZATION_NAME") @param:JsonDeserialize("ORGANIZATION_NAME")
    val organizationName: String?,

    @field:JsonSerialize("IS_OWNER_ACCOUNT") @param:JsonDeserialize("IS_OWNER_ACCOUNT")
    val isOwnerAccount: Boolean?,

    @field:JsonSerialize("TIME_ZONE_ID") @param:JsonDeserialize("TIME_ZONE_ID")
    val timeZoneId: TimeZoneId,

    @field:JsonSerialize("CASH_DENOMINATORS") @param:JsonDeserialize("CASH_DENOMINATORS")
    val cashDenominators: List<Long>?,

    @field:JsonSerialize("CURRENCY") @param:JsonDeserialize("CURRENCY")
    val currency: CurrencyId?,
    @field:JsonSerialize("IS_CASH_REGISTER_OPEN") @param:JsonDeserialize("IS_CASH_REGISTER_OPEN")
    val isCashRegisterOpen: Boolean?,
    @field:JsonSerialize("HAS_CASH_REGISTER") @param:JsonDeserialize("HAS_CASH_REGISTER")
    val hasCashRegister: Boolean?,
    @field:JsonSerialize("IS_CASH_REGISTER_ADMIN") @param:JsonDeserialize("IS_CASH_REGISTER_ADMIN")
    val isCashRegisterAdmin: Boolean?,
    @field:JsonSerialize("EMAIL_ADDRESS") @param:JsonDeserialize("EMAIL_ADDRESS")
    val emailAddress: String?,
    @field:JsonSerialize("IMAGE_URL_TEMPLATE") @param:JsonDeserialize("IMAGE_URL_TEMPLATE")
    val imageUrlTemplate: String?,
    @field:JsonSerialize("USES_VAT") @param:JsonDeserialize("USES_VAT")
    val isUsesVat: Boolean?,
    @field:JsonSerialize("DEFAULT_VAT_PERCENTAGE") @param:JsonDeserialize("DEFAULT_VAT_PERCENTAGE")
    val defaultVatPercentage: BigDecimal?,
    @field:JsonSerialize("ALLOWED_VAT_PERCENTAGES") @param:JsonDeserialize("ALLOWED_VAT_PERCENTAGES")
    val allowedVATPercentages: List<BigDecimal>?,
    @field:JsonSerialize("TAX_CODES") @param:JsonDeserialize("TAX_CODES")
    val availableTaxCodes: List<TaxCodeDto>?,
    @field:JsonSerialize("DEFAULT_TAX_CODE") @param:JsonDeserialize("DEFAULT_TAX_CODE")
    val defaultTaxCode: String?,
    @field:JsonSerialize("VAT_NUMBER") @param:JsonDeserialize("VAT_NUMBER")
    val vatNumber: String?,
    @field:JsonSerialize("CASH_DENOMINATOR_ROUNDING_HINT") @param:JsonDeserialize("CASH_DENOMINATOR_ROUNDING_HINT")
    val cashDenominatorRoundingHint: Long?,
    @field:JsonSerialize("COUNTRY_CALLING_CODE") @param:JsonDeserialize("COUNTRY_CALLING_CODE")
    val countryCallingCode: Int?,

    @field:JsonSerialize("TERMINAL_LOCALE") @param:JsonDeserialize("TERMINAL_LOCALE")
    val terminalLocale: String?,

    @field:JsonSerialize("COUNTRY_ID") @param:JsonDeserialize("COUNTRY_ID")
    val countryId: String?,

    @field:JsonSerialize("BETA_FEATURES") @param:JsonDeserialize("BETA_FEATURES")
    val betaFeatures: Set<String>?,

    @field:JsonSerialize("FEATURES") @param:JsonDeserialize("FEATURES")
    val features: Set<String>?,

    @field:JsonSerialize("ACCESS") @param:JsonDeserialize("ACCESS")
    val access: AccessDto?,

    @field:JsonSerialize("ORGANIZATION_SETTINGS") @param:JsonDeserialize("ORGANIZATION_SETTINGS")
    val organizationSettings: OrganizationSettingsDto?,

    @field:JsonSerialize("USER_UUID") @param:JsonDeserialize("USER_UUID")
    val userUUID: String,
    @field:JsonSerialize("ORGANIZATION_UUID") @param:JsonDeserialize("ORGANIZATION_UUID")
    val organizationUUID: String?,

    @field:JsonSerialize("NEED_KYC") @param:JsonDeserialize("NEED_KYC")
    var isNeedKyc: Boolean?,
    @field:JsonSerialize("NEEDS_DOC_UPLOAD") @param:JsonDeserialize("NEEDS_DOC_UPLOAD")
    var isNeedDocUpload: Boolean?,
    @field:JsonSerialize("SHOW_ADVANCE") @param:JsonDeserialize("SHOW_ADVANCE")
    val isShowAdvance: Boolean?,

    @field:JsonSerialize("ENABLED_PAYMENT_TYPES") @param:JsonDeserialize("ENABLED_PAYMENT_TYPES")
    val enabledPaymentTypes: List<String>?,
    @field:JsonSerialize("HAS_GET_STARTED_LIST") @param:JsonDeserialize("HAS_GET_STARTED_LIST")
    val isGetStartedList: Boolean?,
    @field:JsonSerialize("GRATUITY_AMOUNT_MAX_PERCENTAGE") @param:JsonDeserialize("GRATUITY_AMOUNT_MAX_PERCENTAGE")
    val gratuityAmountMaxPercentage: String?,
    @field:JsonSerialize("MANUAL_APP_EVENTS") @param:JsonDeserialize("MANUAL_APP_EVENTS")
    val manualAppEvents: Map<String, String>?,
    @field:JsonSerialize("TAXATION_MODE") @param:JsonDeserialize("TAXATION_MODE")
    val taxationMode: TaxationMode?,
    @field:JsonSerialize("TAXATION_TYPE") @param:JsonDeserialize("TAXATION_TYPE")
    val taxationType: TaxationType?
) {
    // organizationName takes no part in equality
    override fun equals(other: Any?): Boolean {
        // Rejects null and every other type. Kotlin classes are final by default, so this check
        // matches only UserInfoDto instances.
        if (other !is UserInfoDto) return false
        // Compares property by property with ==, which calls equals and treats two nulls as equal.
        // timeZoneId, currency, taxationMode and taxationType use === instead, so they match only
        // when both sides hold the very same instance, or both are null, not merely equal values.
        // defaultVatPercentage and allowedVATPercentages rely on BigDecimal.equals, which also
        // checks scale: 7.5 and 7.50 differ, so the same rate sent with another number of decimals
        // makes the objects unequal. Lists compare element by element in order, while betaFeatures
        // and features compare as sets and ignore order.
        return other.publicName == publicName && other.username == username &&
            other.isOwnerAccount == isOwnerAccount && other.timeZoneId === timeZoneId &&
            other.cashDenominators == cashDenominators && other.currency === currency &&
            other.isCashRegisterOpen == isCashRegisterOpen &&
            other.hasCashRegister == hasCashRegister &&
            other.isCashRegisterAdmin == isCashRegisterAdmin &&
            other.emailAddress == emailAddress &&
            other.imageUrlTemplate == imageUrlTemplate &&
            other.isUsesVat == isUsesVat &&
            other.defaultVatPercentage == defaultVatPercentage &&
            other.allowedVATPercentages == allowedVATPercentages &&
            other.availableTaxCodes == availableTaxCodes &&
            other.defaultTaxCode == defaultTaxCode &&
            other.vatNumber == vatNumber &&
            other.cashDenominatorRoundingHint == cashDenominatorRoundingHint &&
            other.countryCallingCode == countryCallingCode &&
            other.terminalLocale == terminalLocale &&
            other.countryId == countryId &&
            other.betaFeatures == betaFeatures &&
            other.features == features && other.access == access &&
            other.organizationSettings == organizationSettings &&
            other.userUUID == userUUID &&
            other.organizationUUID == organizationUUID &&
            other.isNeedKyc == isNeedKyc &&
            other.isNeedDocUpload == isNeedDocUpload &&
            other.isShowAdvance == isShowAdvance &&
            other.enabledPaymentTypes == enabledPaymentTypes &&
            other.isGetStartedList == isGetStartedList &&
            other.gratuityAmountMaxPercentage == gratuityAmountMaxPercentage &&
            other.manualAppEvents == manualAppEvents && other.taxationMode === taxationMode &&
            other.taxationType === taxationType
    }

    // Hashes a subset of the properties that equals compares. username and isOwnerAccount are left
    // out, along with organizationName. This still keeps the contract that equal objects hash
    // alike, but instances that differ only in those two properties get the same hash. Properties
    // compared by reference in equals are hashed through their own hashCode, and identical
    // references always give identical hashes.
    override fun hashCode(): Int {
        // Objects.hash puts the values in an array and hashes it as Arrays.hashCode does, with
        // each null counting as 0. isNeedKyc and isNeedDocUpload are mutable and included here.
        // Setting either one after the instance has gone into a HashSet, or has been used as a
        // HashMap key, changes its hash, and the collection may then fail to find it. Any property
        // listed here must also be compared in equals, or equal objects could hash differently.
        return Objects.hash(publicName, timeZoneId, cashDenominators, currency, isCashRegisterOpen, hasCashRegister,
            isCashRegisterAdmin, emailAddress, imageUrlTemplate, isUsesVat, defaultVatPercentage,
            allowedVATPercentages, availableTaxCodes, defaultTaxCode, vatNumber, cashDenominatorRoundingHint,
            countryCallingCode, terminalLocale, countryId, betaFeatures, features, access, organizationSettings,
            userUUID, organizationUUID, isNeedKyc, isNeedDocUpload, isShowAdvance, enabledPaymentTypes,
            isGetStartedList, gratuityAmountMaxPercentage, manualAppEvents, taxationMode, taxationType)
    }
}
