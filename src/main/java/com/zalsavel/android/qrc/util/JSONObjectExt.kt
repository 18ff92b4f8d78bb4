/*
 * Reads optional JSON values, returning null when a key is missing or unusable, by checking the
 * fallback passed to the opt call.
 */
package com.zalsavel.android.qrc.util

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.getDoubleOrNull(key: String): Double? =
    optDouble(key, Double.MIN_VALUE)
        .takeUnless { it == Double.MIN_VALUE }

fun JSONObject.getLongOrNull(key: String): Long? =
    optLong(key, Long.MIN_VALUE)
        .takeUnless { it == Long.MIN_VALUE }

/**
 * The check uses identity, so only the fallback instance itself, not an equal stored string, maps
 * to null.
 */
fun JSONObject.getStringOrNull(key: String): String? =
    optString(key, JSON_OBJECT_EXT_EMPTY_STRING)
        .takeUnless { it === JSON_OBJECT_EXT_EMPTY_STRING }

fun JSONObject.getArrayOrNull(key: String): JSONArray? = optJSONArray(key)

private const val JSON_OBJECT_EXT_EMPTY_STRING = "JSON_OBJECT_EXT_EMPTY_STRING"
