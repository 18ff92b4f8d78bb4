/*
 * Declares the parcelable shape of a payment, with nested commission, commission model and details
 * types. Only amount and uuid are non-nullable; every other value may be null.
 */
package com.zalsavel.android.qrc.model

import android.os.Parcelable

interface QrcPayment : Parcelable {
    val amount: Long

    val commission: Commission?
    val country: String?
    val createdAt: String?
    val currency: String?
    val details: Details?
    val receiverOrganization: String?
    val referenceNumber: String?
    val references: BaseQrcReferences?
    val type: String?
    val uuid: String

    fun toJSON(): String

    /**
     * Every commission value is nullable, including the nested Model with its fixed and percentage
     * parts.
     */
    interface Commission : Parcelable {
        val model: Model?
        val modelId: String?
        val totalAmount: Long?
        val vatAmount: Long?
        val vatRate: Double?

        interface Model : Parcelable {
            val fixed: Long?
            val percentage: Double?
        }
    }

    interface Details : Parcelable {
        val coordinates: QrcCoordinates?
        val transactionId: String?
    }
}
