/*
 * Holds one hotel invoice with its reservation, guest and stay details, and serializes them two
 * ways. Gson maps each field to a one-letter JSON key through @SerializedName, while toJson builds
 * an org.json object keyed by the full property names. @Expose marks every field, so a Gson
 * instance that excludes unexposed fields still writes all of them.
 */
package com.galvivan.geho.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

/**
 * Only id is mutable, so it can be set after construction; every other field is fixed.
 */
data class HotelInvoice(@Expose @SerializedName("a") var id : Long,
    @Expose @SerializedName("b") val resNumber : String,
    @Expose @SerializedName("c") val customerId : String,
    @Expose @SerializedName("d") val roomNo : String,
    @Expose @SerializedName("e") val invoiceType : String,
    @Expose @SerializedName("f") val customerName : String,
    @Expose @SerializedName("g") val companyName : String,
    @Expose @SerializedName("h") val boardType : String,
    @Expose @SerializedName("i") val nbChild : Int,
    @Expose @SerializedName("j") val nbAdult : Int,
    @Expose @SerializedName("k") val invoiceNumber : String,
    @Expose @SerializedName("l") val arrival : String,
    @Expose @SerializedName("m") val departure : String,
    @Expose @SerializedName("n") val factKey : String      ) {


    override fun toString(): String {
        return "Réservation : $resNumber; RoomNumber: $roomNo ; ClientName : $customerName"
    }

    /**
     * Omits id, nbChild and nbAdult, and its keys differ from the one-letter Gson keys.
     */
    fun  toJson() : JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("resNumber", resNumber)
        jsonObject.put("customerId", customerId)
        jsonObject.put("roomNo",roomNo)
        jsonObject.put("invoiceType", invoiceType)
        jsonObject.put("customerName", customerName)
        jsonObject.put("companyName", companyName)
        jsonObject.put("boardType", boardType)
        jsonObject.put("invoiceNumber", invoiceNumber)
        jsonObject.put("arrival", arrival)
        jsonObject.put("departure", departure)
        jsonObject.put("factKey", factKey)
        return jsonObject
    }
}
