/*
 * Builds a JSON description of this point of sale's display theme and messages. execute reads the
 * request's "action" and, only for "get", hands off to get. get collects the app name, login,
 * point-of-sale id, three stored messages, the theme colour and the point-of-sale details into one
 * object. If a JSONException is raised while building it, get returns null, never a partial
 * object.
 */
package com.evvador.multipos.api

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.evvador.R
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import org.json.JSONException
import org.json.JSONObject

class ThemeManager(private val ctx: Context) {
    companion object {
        private const val TAG = "ThemeManager"
    }

    init {
        Debug.e(TAG, "ThemeManager is called")
    }

    fun get(): JSONObject? {
        Debug.e(TAG, "get() is called")

        // Resolved before the try block as a packed ARGB int; only its RGB part is written out
        // further down.
        @ColorInt val local = ContextCompat.getColor(ctx, R.color.colorOnPrimaryContainer)
        var jsonObject: JSONObject? = null
        try {
            jsonObject = JSONObject()
            jsonObject.put("code", 1)
            jsonObject.put("login", MyApplication.getInstance().login)
            // With no point-of-sale info the value is null, and org.json's put removes the key for
            // a null value, so the payload then has no id_point_of_sale entry.
            jsonObject.put("id_point_of_sale", MyApplication.getPointOfSaleInfos()?.id)
            jsonObject.put("mode", 0)
            jsonObject.put("app_name", ctx.getString(R.string.app_name))
            jsonObject.put(
                "message_default",
                LocalPreferenceManager.getInstance(ctx)
                    .getString(LocalPreferenceConstant.printCstmMsg, "")
            )
            jsonObject.put(
                "message_promotionnal",
                LocalPreferenceManager.getInstance(ctx)
                    .getString(LocalPreferenceConstant.printPromoMsg, "")
            )
            jsonObject.put(
                "message_welcome",
                LocalPreferenceManager.getInstance(ctx)
                    .getString(LocalPreferenceConstant.VFDMessage, ctx.getString(R.string.welcome))
            )
            // Masking with 0xFFFFFF drops the alpha byte, so the string always has six hex digits;
            // for example 0xFF1A2B3C becomes "#1A2B3C".
            val colorResult = String.format("#%06X", 0xFFFFFF and local)
            jsonObject.put("theme_color", colorResult)
            // The details block is added only when point-of-sale info exists, so callers must
            // handle a payload without "informations".
            if (MyApplication.getPointOfSaleInfos() != null) {
                jsonObject.put(
                    "informations",
                    MyApplication.getPointOfSaleInfos().writeInternalJSON(ctx)
                )
            }
        } catch (e: JSONException) {
            Debug.e(TAG, "JSONException " + e.message)
            // Callers receive null instead of a half-filled object.
            return null
        }
        return jsonObject
    }

    @Throws(JSONException::class)
    fun execute(jsonObject: JSONObject): JSONObject? {
        // getString throws JSONException when "action" is absent, which propagates as declared;
        // any action other than "get" yields null.
        return when (jsonObject.getString("action")) {
            "get" -> get()
            else -> null
        }
    }
}
