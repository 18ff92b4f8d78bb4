/*
 * Turns a payment JSONObject into the parcelable model objects, building references, commission,
 * its model, details and coordinates from their sub-objects when they are present. uuid and amount
 * are required, as are latitude and longitude inside coordinates. A missing required value throws
 * JSONException, while any other absent field becomes null. The source object is also kept whole
 * as text so it can be handed back later.
 */
package com.zalsavel.android.qrc.model

import com.zalsavel.android.qrc.util.getDoubleOrNull
import com.zalsavel.android.qrc.util.getLongOrNull
import com.zalsavel.android.qrc.util.getStringOrNull
import org.json.JSONException
import org.json.JSONObject

@Throws(JSONException::class)
internal fun JSONObject.toQrcPayment(): QrcPayment = QrcPaymentImpl(
    rawJSON = toString(),
    type = getStringOrNull("type"),
    uuid = getStringOrNull("uuid") ?: throw JSONException("Broken json"),
    receiverOrganization = getStringOrNull("receiverOrganization"),
    amount = getLongOrNull("amount") ?: throw JSONException("Broken json"),
    currency = getStringOrNull("currency"),
    country = getStringOrNull("country"),
    referenceNumber = getStringOrNull("referenceNumber"),
    createdAt = getStringOrNull("createdAt"),
    references = optJSONObject("references")?.toQrcReferences(),
    commission = optJSONObject("commission")?.toQrcPaymentCommission(),
    details = optJSONObject("details")?.toQrcPaymentDetails()
)

/**
 * Unlike the other nested objects, coordinates accept no partial data: a coordinates object
 * lacking either value fails the whole payment parse.
 */
private fun JSONObject.toQrcCoordinates(): QrcCoordinates = QrcCoordinates(
    latitude = getDoubleOrNull("latitude") ?: throw JSONException("Broken json"),
    longitude = getDoubleOrNull("longitude") ?: throw JSONException("Broken json")
)

@Throws(JSONException::class)
private fun JSONObject.toQrcReferences(): BaseQrcReferences {
    // Every key from keys() is copied, each value read with getString, into the map that backs
    // QrcReferencesInternal.
    val map = mutableMapOf<String, String>()

    this.keys().forEach { key ->
        map[key] = getString(key)
    }

    return QrcReferencesInternal(map)
}

@Throws(JSONException::class)
private fun JSONObject.toQrcPaymentCommission() = QrcPaymentCommissionImpl(
    totalAmount = getLongOrNull("totalAmount"),
    vatAmount = getLongOrNull("vatAmount"),
    vatRate = getDoubleOrNull("vatRate"),
    modelId = getStringOrNull("modelId"),
    model = optJSONObject("model")?.toQrcPaymentCommissionModel()
)

@Throws(JSONException::class)
private fun JSONObject.toQrcPaymentCommissionModel() = QrcPaymentCommissionModelImpl(
    fixed = getLongOrNull("fixed"),
    percentage = getDoubleOrNull("percentage")
)

@Throws(JSONException::class)
private fun JSONObject.toQrcPaymentDetails() = QrcPaymentDetailsImpl(
    transactionId = getStringOrNull("transactionId"),
    coordinates = optJSONObject("coordinates")?.toQrcCoordinates()
)
