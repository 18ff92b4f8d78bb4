/*
 * Reads a point of sale's country settings from a Gson JsonObject: a country code and a default
 * price type.
 */
package com.evvador.datas.point_of_sale

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PointOfSaleCountry(jsonObject: JsonObject) {

    companion object {

        const val PRICE_TYPE_TTC = 0
        const val PRICE_TYPE_HT = 1
    }

    @SerializedName("code")
    @Expose
    val code: String

    @SerializedName("default_price_type")
    @Expose
    val default_price_type: Int

    /**
     * A missing "code" makes get return null, so construction throws. A missing
     * "default_price_type" falls back to 0, which equals PRICE_TYPE_TTC.
     */
    init {
        this.code = jsonObject.get("code").asString

        if (jsonObject.has("default_price_type")) {
            this.default_price_type = jsonObject.get("default_price_type").asInt
        } else {
            this.default_price_type = 0
        }
    }
}
