package com.zalsavel.payments.android.payment

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * The merchant's reference of a card payment: its id (the apiReference the payment is found by
 * later, e.g. for a refund) and extra values sent with it.
 */
class TransactionReference private constructor(
    val id: String,
    private val values: Map<String, String>
) : Parcelable {

    class Builder(private val id: String) {
        /**
         * A linked map keeps insertion order, so the parcel and the REFERENCES object list the
         * values in the order they were put.
         */
        private val values = linkedMapOf<String, String>()

        /**
         * Putting the same key again replaces the earlier value.
         */
        fun put(key: String, value: String) = apply { values[key] = value }

        /**
         * toMap copies the values, so later puts on the builder do not change a built reference.
         */
        fun build(): TransactionReference = TransactionReference(id, values.toMap())
    }

    /**
     * A copy that carries the fraud-check client id, when there is one.
     */
    internal fun prepareMagnesClientId(clientId: String?): TransactionReference =
        if (clientId == null) this else TransactionReference(id, values + (KEY_MAGNES_CLIENT_ID to clientId))

    /**
     * Writes the id and the values into a request's REFERENCES object.
     */
    internal fun packToObject(references: JSONObject) {
        // The id goes in first, so a value stored under the key apiReference would overwrite it in
        // the object.
        references.put(KEY_API_REFERENCE, id)
        values.forEach { (key, value) -> references.put(key, value) }
    }

    /**
     * The values count toward equality, so a copy with the client id is not equal to the original.
     */
    override fun equals(other: Any?): Boolean = other is TransactionReference && other.id == id && other.values == values

    override fun hashCode(): Int = id.hashCode() * 31 + values.hashCode()

    override fun toString(): String = "TransactionReference($id)"

    /**
     * The layout is the id, then the entry count, then key and value pairs in turn;
     * createFromParcel reads it back in the same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(values.size)
        values.forEach { (key, value) ->
            parcel.writeString(key)
            parcel.writeString(value)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TransactionReference> {
        private const val KEY_API_REFERENCE = "apiReference"
        private const val KEY_MAGNES_CLIENT_ID = "magnesPaypalClientMetaDataId"

        override fun createFromParcel(parcel: Parcel): TransactionReference {
            val id = parcel.readString()!!
            val values = (0 until parcel.readInt()).associate { parcel.readString()!! to parcel.readString()!! }
            return TransactionReference(id, values)
        }

        override fun newArray(size: Int): Array<TransactionReference?> = arrayOfNulls(size)
    }
}
