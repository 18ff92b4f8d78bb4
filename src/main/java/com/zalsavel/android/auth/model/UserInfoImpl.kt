/*
 * Holds the signed-in user's account, organization, cash register, tax and feature settings as one
 * value, and lets Android pass it between components by flattening it into a Parcel. writeToParcel
 * writes each constructor property in a fixed positional order. The Parcel constructor, reached
 * through CREATOR.createFromParcel, reads them back in exactly that order, so the two lists must
 * always change together. Enums travel as names or string ids and are looked up again on read,
 * nullable decimals travel as text, and sets travel as string lists. equals and hashCode compare
 * property values rather than references.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import java.util.Objects

internal class UserInfoImpl(
    override val publicName: String?,
    override val username: String?,
    override val organizationName: String?,
    override val isOwnerAccount: Boolean,
    override val timeZoneId: TimeZoneId,
    override val cashDenominators: List<Long>,
    override val currency: CurrencyId,
    override val isCashRegisterOpen: Boolean,
    override val hasCashRegister: Boolean,
    override val isCashRegisterAdmin: Boolean,
    override val emailAddress: String?,
    override val imageUrlTemplate: String?,
    override val isUsesVat: Boolean,
    override val defaultVatPercentage: BigDecimal?,
    override val allowedVATPercentages: List<BigDecimal>,
    override val availableTaxCodes: List<TaxCodeImpl>,
    override val defaultTaxCode: String?,
    override val vatNumber: String?,
    override val cashDenominatorRoundingHint: Long,
    override val countryCallingCode: Int,
    override val terminalLocaleString: String,
    override val countryId: CountryId,
    override val betaFeatures: Set<String>,
    override val features: Set<String>,
    override val access: AccessImpl?,
    override val organizationSettings: OrganizationSettingsImpl?,
    override val userUUID: String,
    override val organizationUUID: String,
    override var isNeedKyc: Boolean,
    override var isNeedDocUpload: Boolean,
    override val isShowAdvance: Boolean,
    override val enabledPaymentTypes: List<PaymentType>,
    override val isGetStartedList: Boolean,
    override val gratuityAmountMaxPercentage: String?,
    override val manualAppEvents: Map<@JvmSuppressWildcards String, String>?,
    override val taxationMode: TaxationMode?,
    override val taxationType: TaxationType?
) : UserInfo, Parcelable {

    // Fields are read in the same order writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        findTimeZoneId(parcel.readString()),
        parcel.createLongArray()!!.toList(),
        findByName(parcel.readString()),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readString()?.let { BigDecimal(it) },
        readBigDecimals(parcel),
        parcel.createTypedArrayList(TaxCodeImpl.CREATOR) ?: emptyList(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString()!!,
        findByName(parcel.readString()),
        parcel.createStringArrayList()!!.toSet(),
        parcel.createStringArrayList()!!.toSet(),
        parcel.readParcelable(Access::class.java.classLoader),
        parcel.readParcelable(OrganizationSettings::class.java.classLoader),
        requireNotNull(parcel.readString()),
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.createStringArrayList()?.map { PaymentType.valueOf(it) } ?: emptyList(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readHashMap(ClassLoader.getSystemClassLoader()) as Map<String, String>?,
        parcel.readString()?.let { TaxationMode.valueOf(it) },
        parcel.readString()?.let { TaxationType.valueOf(it) }
    )

    // Lists, sets and maps compare by content, so two instances built from separate parcels of the
    // same data are equal.
    override fun equals(other: Any?): Boolean {
        return other is UserInfoImpl &&
            other.publicName == publicName &&
            other.username == username &&
            other.organizationName == organizationName &&
            other.timeZoneId == timeZoneId &&
            other.cashDenominators == cashDenominators &&
            other.currency == currency &&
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
            other.terminalLocaleString == terminalLocaleString &&
            other.countryId == countryId &&
            other.betaFeatures == betaFeatures &&
            other.features == features &&
            other.access == access &&
            other.organizationSettings == organizationSettings &&
            other.userUUID == userUUID &&
            other.organizationUUID == organizationUUID &&
            other.isNeedKyc == isNeedKyc &&
            other.isNeedDocUpload == isNeedDocUpload &&
            other.isShowAdvance == isShowAdvance &&
            other.enabledPaymentTypes == enabledPaymentTypes &&
            other.isGetStartedList == isGetStartedList &&
            other.gratuityAmountMaxPercentage ==
            gratuityAmountMaxPercentage &&
            other.taxationMode == taxationMode &&
            other.taxationType == taxationType
    }

    // Objects.hash boxes each value and hashes collections by content. It lists the same
    // properties as equals, and any property added to one must be added to the other so equal
    // objects keep equal hashes.
    override fun hashCode() = Objects.hash(
        publicName,
        username,
        organizationName,
        timeZoneId,
        cashDenominators,
        currency,
        isCashRegisterOpen,
        hasCashRegister,
        isCashRegisterAdmin,
        emailAddress,
        imageUrlTemplate,
        isUsesVat,
        defaultVatPercentage,
        allowedVATPercentages,
        availableTaxCodes,
        defaultTaxCode,
        vatNumber,
        cashDenominatorRoundingHint,
        countryCallingCode,
        terminalLocaleString,
        countryId,
        betaFeatures,
        features,
        access,
        organizationSettings,
        userUUID,
        organizationUUID,
        isNeedKyc,
        isNeedDocUpload,
                isShowAdvance,
                enabledPaymentTypes,
                isGetStartedList,
        gratuityAmountMaxPercentage,
        taxationMode,
        taxationType
    )

    // Each write here pairs positionally with one read in the Parcel constructor. Inserting,
    // removing or reordering a line without the matching change shifts every later field. flags is
    // passed on unchanged to the nested parcelables.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(publicName)
        parcel.writeString(username)
        parcel.writeString(organizationName)
        // Booleans are stored as a byte and read back as "byte != 0", so true becomes 1 and then
        // true again.
        parcel.writeByte(if (isOwnerAccount) 1 else 0)
        // Stored by stringId and restored by findTimeZoneId, which throws if no TimeZoneId has
        // that id.
        parcel.writeString(timeZoneId.stringId)
        // Read back with createLongArray()!!, so the order of the denominations is kept.
        parcel.writeLongArray(cashDenominators.toLongArray())
        // Stored by enum name; findByName infers CurrencyId from the constructor parameter type.
        parcel.writeString(currency.name)
        parcel.writeByte(if (isCashRegisterOpen) 1 else 0)
        parcel.writeByte(if (hasCashRegister) 1 else 0)
        parcel.writeByte(if (isCashRegisterAdmin) 1 else 0)
        parcel.writeString(emailAddress)
        parcel.writeString(imageUrlTemplate)
        parcel.writeByte(if (isUsesVat) 1 else 0)
        // Stored as text, with null written as a null string and read back as null. Rebuilding
        // through BigDecimal(String) keeps the scale, so 20.50 returns as 20.50 and not 20.5,
        // which matters because BigDecimal equality checks scale.
        parcel.writeString(defaultVatPercentage?.toString())
        // writeList stores each BigDecimal as a generic Parcel value; readBigDecimals refills a
        // list in the same order.
        parcel.writeList(allowedVATPercentages)
        // Read with TaxCodeImpl.CREATOR, and a null list comes back as an empty list.
        parcel.writeTypedList(availableTaxCodes)
        parcel.writeString(defaultTaxCode)
        parcel.writeString(vatNumber)
        parcel.writeLong(cashDenominatorRoundingHint)
        parcel.writeInt(countryCallingCode)
        parcel.writeString(terminalLocaleString)
        parcel.writeString(countryId.name)
        // Sets are flattened to lists and rebuilt with toSet, which keeps the iteration order.
        parcel.writeStringList(betaFeatures.toList())
        parcel.writeStringList(features.toList())
        // Null is allowed for both nested parcelables; the reader passes a class loader so the
        // concrete classes can be found.
        parcel.writeParcelable(access, flags)
        parcel.writeParcelable(organizationSettings, flags)
        // The reader rejects null for both UUIDs, with requireNotNull throwing
        // IllegalArgumentException for this one and !! throwing for organizationUUID.
        parcel.writeString(userUUID)
        parcel.writeString(organizationUUID)
        parcel.writeByte(if (isNeedKyc) 1 else 0)
        parcel.writeByte(if (isNeedDocUpload) 1 else 0)
        parcel.writeByte(if (isShowAdvance) 1 else 0)
        // Read back with PaymentType.valueOf, so each string written must equal a constant's name,
        // or the read throws IllegalArgumentException.
        parcel.writeStringList(enabledPaymentTypes.map { it.toString() })
        parcel.writeByte(if (isGetStartedList) 1 else 0)
        parcel.writeString(gratuityAmountMaxPercentage)
        // A null map is written as a marker and read back as null. The reader uses the system
        // class loader and an unchecked cast to Map<String, String>.
        parcel.writeMap(manualAppEvents)
        // Nullable enums go as name or null and come back through valueOf only when non-null.
        parcel.writeString(taxationMode?.name)
        parcel.writeString(taxationType?.name)
    }

    // Zero declares that the parcel carries no file descriptors.
    override fun describeContents() = 0

    // Naming the companion CREATOR makes it the static CREATOR field that Android looks up to
    // unparcel this class.
    companion object CREATOR : Parcelable.Creator<UserInfoImpl> {
        private fun findTimeZoneId(stringId: String?): TimeZoneId {
            // first throws NoSuchElementException when nothing matches, including when the stored
            // id is null.
            return TimeZoneId.values().first { it.stringId == stringId }
        }

        /**
         * Reified so that one helper serves both CurrencyId and CountryId; a null or unknown name
         * throws NoSuchElementException.
         */
        private inline fun <reified T: Enum<T>> findByName(name: String?): T {
            return enumValues<T>().first { it.name == name }
        }

        @Suppress("UNCHECKED_CAST")
        private fun readBigDecimals(parcel: Parcel): List<BigDecimal> {
            val result = mutableListOf<BigDecimal>()
            // readList takes an untyped list, hence the cast; elements are appended in the order
            // writeList stored them.
            parcel.readList(result as MutableList<Any?>, BigDecimal::class.java.classLoader)
            return result
        }

        override fun createFromParcel(parcel: Parcel): UserInfoImpl {
            // Delegates to the Parcel constructor, which does all the positional reading.
            return UserInfoImpl(parcel)
        }

        override fun newArray(size: Int): Array<UserInfoImpl?> {
            // Returns nulls for the framework to fill when it unparcels arrays of this type.
            return arrayOfNulls(size)
        }
    }
}
