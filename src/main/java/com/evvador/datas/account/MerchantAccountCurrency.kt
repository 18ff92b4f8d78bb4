/*
 * Wraps the account's currency and reads id, decimal, code, symbol and number from the given
 * object, all of them required. The p_values list is optional and stays empty when its key is
 * absent.
 */
package com.evvador.datas.account

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MerchantAccountCurrency(jsonObject: JsonObject){

    @Expose
    @SerializedName("id")
    val id: Int = jsonObject["id"].asInt;

    @Expose
    @SerializedName("decimal")
    val decimal: Int = jsonObject["decimal"].asInt;

    @Expose
    @SerializedName("code")
    val code: String = jsonObject["code"].asString;

    @Expose
    @SerializedName("symbol")
    val symbol: String = jsonObject["symbol"].asString;

    @Expose
    @SerializedName("number")
    val number: Long =  jsonObject["number"].asLong;

    /**
     * The list is declared above the init block so that it exists before init fills it, because
     * Kotlin runs initializers and init blocks in source order.
     */
    @Expose
    @SerializedName("p_values")
    val values: ArrayList<Float> = ArrayList<Float>();

    companion object {
        const val FRANC_SUISSE = 4;
        const val FRANC_PACIFIQUE = 11;
    }

    init {
        if(jsonObject.has("p_values")){
            val json = jsonObject["p_values"].asJsonArray;
            val nb = json.size()
            for (i in 0..nb-1) {
                values.add(json[i].asFloat)
            }
        }

    }
}
