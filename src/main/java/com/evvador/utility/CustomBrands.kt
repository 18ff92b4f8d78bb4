/*
 * Lets debug builds override a few list-layout settings from a JSON file named custom_brands;
 * otherwise the values come from Android resources. readFile loads the file and caches it in
 * jsonObject, and readIntParams pulls an integer from it, with -1 meaning absent. Each public
 * getter picks between that value and the matching resource. reset clears the cache so that the
 * next read reloads the file.
 */
package com.evvador.utility

import android.content.Context
import com.evvador.R
import com.evvador.tools.Tools
import com.google.gson.JsonObject

object CustomBrands {

    val TAG = "CustomBrands"

    var jsonObject: JsonObject? = null

    /**
     * When readJSONFile returns null, an empty object is cached instead, so the file is not read
     * again until reset is called.
     */
    private fun readFile(ctx: Context): JsonObject? {
        if (jsonObject == null) {
            Debug.d(TAG, "readJSONFile")
            jsonObject = Tools.readJSONFile(ctx, "custom_brands")
        }
        if (jsonObject == null) {
            jsonObject = JsonObject()
        }
        Debug.d(TAG, "jsonObject = $jsonObject")
        return jsonObject
    }

    fun reset() {
        jsonObject = null
    }

    /**
     * Returns -1 when the key is absent or its value cannot be read as an int, since asInt throws
     * and the exception is caught. A stored negative number is therefore treated the same as an
     * absent key.
     */
    private fun readIntParams(ctx: Context, name: String): Int {
        val jsonObject1 = readFile(ctx)
        try {
            if (jsonObject1 != null) {
                if (jsonObject1.has(name)) {
                    Debug.d(TAG, name + " asInt = " + jsonObject1[name].asInt)
                    return jsonObject1[name].asInt
                } else {
                    Debug.d(TAG, "$name not found")
                }
            }
        } catch (e: Exception) {
            Debug.e(TAG, e.message)
        }
        Debug.d(TAG, "readIntParams not found")
        return -1
    }

    fun getRubricListColumns(ctx: Context): Int {
        return if (Debug.debug) {
            val tmp = readIntParams(ctx, "list_order_rubrics_nb_colums")
            if (tmp < 0) ctx.resources.getInteger(R.integer.list_order_rubrics_nb_colums)
            else tmp
        } else ctx.resources.getInteger(R.integer.list_order_rubrics_nb_colums)
    }

    /**
     * A stored 1 gives true, any other non-negative value such as 0 or 2 gives false, and a
     * missing key uses the resource.
     */
    fun getRubricListUseSelectedUserColor(ctx: Context): Boolean {
        return if (Debug.debug) {
            val tmp = readIntParams(ctx, "list_order_rubrics_selected_color_user")
            if (tmp < 0) ctx.resources.getBoolean(R.bool.list_order_rubrics_selected_color_user)
            else tmp == 1
        } else ctx.resources.getBoolean(R.bool.list_order_rubrics_selected_color_user)
    }

    fun getSaleMethodListButtonsColor(ctx: Context): Boolean {
        return if (Debug.debug) {
            val tmp = readIntParams(ctx, "list_sale_methods_buttons_color")
            if (tmp < 0) ctx.resources.getBoolean(R.bool.list_sale_methods_buttons_color)
            else tmp == 1
        } else ctx.resources.getBoolean(R.bool.list_sale_methods_buttons_color)
    }

    fun isOrderableListImageCircle(ctx: Context): Boolean {
        return if (Debug.debug) {
            val tmp = readIntParams(ctx, "list_order_products_image_circle")
            if (tmp < 0) ctx.resources.getBoolean(R.bool.list_order_products_image_circle)
            else tmp == 1
        } else ctx.resources.getBoolean(R.bool.list_order_products_image_circle)
    }

    fun getOrderableListImageRadius(ctx: Context): Int {
        return if (Debug.debug) {
            val tmp = readIntParams(ctx, "list_order_products_image_radius")
            if (tmp < 0) ctx.resources.getInteger(R.integer.list_order_products_image_radius)
            else tmp
        } else ctx.resources.getInteger(R.integer.list_order_products_image_radius)
    }

}
