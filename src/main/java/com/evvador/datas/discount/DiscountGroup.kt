/*
 * Describes a named discount group with start and end date strings, an automatic flag and its
 * discounts, which Gson maps to one-letter keys.
 */
package com.evvador.datas.discount

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

data class DiscountGroup(
    @Expose
    @SerializedName("a")
    var id: Long,
    @Expose
    @SerializedName("b")
    val name: String,
    @Expose
    @SerializedName("c")
    val dateStart: String,
    @Expose
    @SerializedName("d")
    val dateEnd: String,
    @Expose
    @SerializedName("e")
    val listDiscount: List<Discount>,
    @Expose
    @SerializedName("f")
    val automatic: Boolean
) : Serializable {

    /**
     * Writes only the group fields under snake_case keys; listDiscount is left out, and dates are
     * passed through as the stored strings.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val json = JSONObject()

        json.put("id", id)
        json.put("name", name)
        json.put("automatic", automatic)
        json.put("date_start", dateStart)
        json.put("date_end", dateEnd)

        return json
    }


}
