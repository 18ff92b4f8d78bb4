/*
 * Represents an order level with an id, a name and a color string. It builds a JSON object for it,
 * turns the color into an Android color int, and uses the name as its display text.
 */
package com.evvador.datas.webshop

import android.graphics.Color

import org.json.JSONException
import org.json.JSONObject

class OrderLevel(
        var id           : Long,
        var name         : String,
        var color        : String

) {
        /**
         * Every new instance starts checked; toJSON does not write this flag.
         */
        var checked : Boolean = true

        fun toJSON(): JSONObject? {
                return try {
                        val item = JSONObject()
                        item.put("id", id)
                        item.put("name", name)
                        item.put("color", color)
                        item.put("callback", 1)
                        item
                } catch (e: JSONException) {
                        // Callers get null instead of an exception and must handle it.
                        null
                }
        }

        val colorInt: Int
                get() {
                        // parseColor throws IllegalArgumentException for a string it cannot read,
                        // and this getter does not catch it.
                        return Color.parseColor(color)
                }

        override fun toString(): String {
                return name
        }
}
