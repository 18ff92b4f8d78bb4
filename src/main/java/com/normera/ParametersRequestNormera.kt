/*
 * Builds the JSON body of a payment request. The primary constructor holds the fixed fields, the
 * secondary one also sets ids, and toJSON puts them all into a JSONObject.
 */
package com.normera

import org.json.JSONArray
import org.json.JSONObject

data class ParametersRequestNormera (val amount: Float,
                              val descriptionPayment: NormeraConstant.Companion.DescriptionPayment,
                              val media: String,
                              val model: String,
                              val type: Int,
                              val idClient: Long) {
    var ids: Array<String> = emptyArray()

    constructor(amount: Float,
                descriptionPayment: NormeraConstant.Companion.DescriptionPayment,
                media: String,
                model: String,
                type: Int,
                idClient: Long,
                ids: Array<String>) : this(amount, descriptionPayment, media, model, type, idClient) {
        this.ids = ids
    }

    fun toJSON(): JSONObject {
        val data = JSONObject()
        data.put("amount", amount)
        data.put("media", media)
        // The media value serves as the key under which model is stored, next to the "media" entry
        // that holds media itself.
        data.put(media, model)
        data.put("type", type)

        // idClient is sent as id_client for types 1 and 3, as id_order for type 4, and not at all
        // for any other type.
        when (type) {
            1, 3 -> { data.put("id_client", idClient) }
            4 -> { data.put("id_order", idClient) }
        }
        // The ids key is added only when at least one id was set, so an empty array is never sent.
        if(ids.isNotEmpty()) {
            val array = JSONArray()
            for(id in ids)
                array.put(id)
            data.put("ids", array)
        }

        data.put("title", descriptionPayment.value)
        return data
    }
}
