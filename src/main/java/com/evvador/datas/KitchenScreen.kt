/*
 * Describes one kitchen screen and converts it between JSON and objects. getKitchenScreen reads
 * the same keys that toJson writes, so a round trip keeps all six fields.
 */
package com.evvador.datas

import org.json.JSONObject

data class KitchenScreen(val id: Int, val name: String, val number: Int, val type: Int, val touchMode: Int, var activated: Boolean) {
    companion object{
        fun getKitchenScreen(k: JSONObject): KitchenScreen {
            val kitchenScreen: KitchenScreen
            var activated = false
            // If activated is absent or not a boolean, getBoolean throws and the screen is treated
            // as active. Every other key is required.
            try {
                activated = k.getBoolean("activated")
            }
            catch (_: Exception){
                activated = true
            }
            val id = k.getInt("id")
            val name = k.getString("name")
            val number = k.getInt("number")
            val type = k.getInt("type")
            val touchMode = k.getInt("touch_mode")

            kitchenScreen = KitchenScreen(id, name, number, type, touchMode, activated)

            return kitchenScreen
        }
    }

    private val TAG = "KitchenScreen"

    fun toJson(): JSONObject {
        val json = JSONObject()

        json.put("id", id)
        json.put("name", name)
        json.put("number", number)
        json.put("type", type)
        json.put("touch_mode", touchMode)
        json.put("activated", activated)

        return json
    }

    // activated is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KitchenScreen) return false
        return id == other.id && name == other.name && number == other.number && type == other.type && touchMode == other.touchMode
    }

    /**
     * The hash uses the same five fields as equals, so screens that differ only in activated are
     * equal and hash alike. The generated toString and copy still include activated.
     */
    override fun hashCode(): Int = listOf(id, name, number, type, touchMode).hashCode()
}
