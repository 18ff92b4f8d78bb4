package com.zalsavel.payments.android.payment

import android.os.Parcel
import android.os.Parcelable

/**
 * The back end's approval of a card payment: what the receipt shows, and whether the cardholder
 * must sign.
 */
class TransactionApprovedPayload internal constructor(
    override val reference: TransactionReference,
    override val amount: Long,
    override val gratuityAmount: Long?,
    override val tvr: String,
    override val tsi: String,
    override val cardIssuingBank: String,
    override val maskedPan: String,
    override val panHash: String,
    override val cardType: String,
    override val nrOfInstallments: Int,
    override val installmentAmount: Long,
    override val applicationIdentifier: String,
    override val applicationName: String,
    override val cardPaymentEntryMode: String,
    override val cardholderVerificationMethod: String,
    override val authorizationCode: String,
    override val mxPaymentMethodCode: Int?,
    override val mxCardType: String,
    override val mxFiid: String,
    val cardHolderName: String?,
    val cardLastDigits: String?,
    val cardPaymentUUID: String,
    val signatureRequired: Boolean,
    val signaturePermissive: Boolean
) : Transaction.ResultPayload {

    /**
     * The result handed to the app.
     */
    fun toResult(): Transaction.ResultPayload = this

    /**
     * A copy that differs only in cardPaymentUUID; every other field is passed through in
     * constructor order.
     */
    internal fun mutate(cardPaymentUUID: String) = TransactionApprovedPayload(
        reference, amount, gratuityAmount, tvr, tsi, cardIssuingBank, maskedPan, panHash, cardType,
        nrOfInstallments, installmentAmount, applicationIdentifier, applicationName, cardPaymentEntryMode,
        cardholderVerificationMethod, authorizationCode, mxPaymentMethodCode, mxCardType, mxFiid,
        cardHolderName, cardLastDigits, cardPaymentUUID, signatureRequired, signaturePermissive
    )

    /**
     * Only the card payment id is printed, so the card data and the cardholder name stay out of
     * the string.
     */
    override fun toString(): String = "TransactionApprovedPayload($cardPaymentUUID)"

    /**
     * The write order must match createFromParcel field by field. writeValue is used for the
     * nullable numbers so that null survives the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(reference, flags)
        parcel.writeLong(amount)
        parcel.writeValue(gratuityAmount)
        listOf(tvr, tsi, cardIssuingBank, maskedPan, panHash, cardType).forEach(parcel::writeString)
        parcel.writeInt(nrOfInstallments)
        parcel.writeLong(installmentAmount)
        listOf(applicationIdentifier, applicationName, cardPaymentEntryMode, cardholderVerificationMethod, authorizationCode).forEach(parcel::writeString)
        parcel.writeValue(mxPaymentMethodCode)
        listOf(mxCardType, mxFiid, cardHolderName, cardLastDigits, cardPaymentUUID).forEach(parcel::writeString)
        // Each flag takes one byte: 1 for true, 0 for false. Any nonzero byte reads back as true.
        parcel.writeByte(if (signatureRequired) 1 else 0)
        parcel.writeByte(if (signaturePermissive) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * The companion is named CREATOR so that Android finds it as this type's Parcelable creator.
     */
    companion object CREATOR : Parcelable.Creator<TransactionApprovedPayload> {
        override fun createFromParcel(parcel: Parcel): TransactionApprovedPayload {
            // This class loader is used by readValue for the boxed gratuityAmount and
            // mxPaymentMethodCode.
            val loader = TransactionApprovedPayload::class.java.classLoader
            // Strings that were written non-null are forced with !!; a parcel holding null there
            // throws. Only cardHolderName and cardLastDigits may be null.
            return TransactionApprovedPayload(
                reference = parcel.readParcelable(TransactionReference::class.java.classLoader)!!,
                amount = parcel.readLong(),
                gratuityAmount = parcel.readValue(loader) as Long?,
                tvr = parcel.readString()!!,
                tsi = parcel.readString()!!,
                cardIssuingBank = parcel.readString()!!,
                maskedPan = parcel.readString()!!,
                panHash = parcel.readString()!!,
                cardType = parcel.readString()!!,
                nrOfInstallments = parcel.readInt(),
                installmentAmount = parcel.readLong(),
                applicationIdentifier = parcel.readString()!!,
                applicationName = parcel.readString()!!,
                cardPaymentEntryMode = parcel.readString()!!,
                cardholderVerificationMethod = parcel.readString()!!,
                authorizationCode = parcel.readString()!!,
                mxPaymentMethodCode = parcel.readValue(loader) as Int?,
                mxCardType = parcel.readString()!!,
                mxFiid = parcel.readString()!!,
                cardHolderName = parcel.readString(),
                cardLastDigits = parcel.readString(),
                cardPaymentUUID = parcel.readString()!!,
                signatureRequired = parcel.readByte() != 0.toByte(),
                signaturePermissive = parcel.readByte() != 0.toByte()
            )
        }

        override fun newArray(size: Int): Array<TransactionApprovedPayload?> = arrayOfNulls(size)
    }
}
