/*
 * Resolves localized strings for either the device locale or an account-chosen locale, and builds
 * the map from dynamic string keys to resource ids that key-based lookups use. create parses that
 * map from an XML resource through load, caches it in the companion and hands it to
 * TranslationsImpl, which performs the actual lookups.
 */
package com.zalsavel.payments.android.readers.core

import android.content.Context
import android.content.res.XmlResourceParser
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import org.xmlpull.v1.XmlPullParser
import java.io.IOException

interface Translations {

    fun translate(source: LocaleSource, id: Int, vararg args: Any): String
    fun translate(source: LocaleSource, key: String, vararg args: Any): String

    companion object {
        fun create(context: Context, userConfig: State<UserConfig>) =
            create(context, userConfig, EventsLoop.main)

        private const val TAG = "Translations"

        /**
         * Once the XML has been parsed this map is shared, and later create calls reuse it instead
         * of reading the resource again.
         */
        @Volatile
        private var keys: Map<String, Int>? = null

        /**
         *  Create and register [Translations].
         */
        internal fun create(
            context: Context,
            userConfig: State<UserConfig>,
            loop: EventsLoop
        ): Translations {
            // use closes the parser after load has consumed every event.
            val dynamicStrings = keys ?: context.resources.getXml(R.xml.dynamic_translations).use { parser ->
                load(parser)
            }
            keys = dynamicStrings

            return create(context, userConfig, dynamicStrings, loop)
        }

        internal fun load(parser: XmlResourceParser) = try {
            generateSequence { when (parser.next()) {
                XmlPullParser.END_DOCUMENT -> null
                else -> parser
            } }
                .filter { it.eventType == XmlPullParser.START_TAG && it.name == "item" }
                .mapNotNull {
                    val key = it.getAttributeValue(null, "key")
                    val value = it.getAttributeValue(null, "value")
                    when {
                        key != null && value != null && value.startsWith("@") -> try {
                            key to value.drop(1).toInt()
                        } catch (e: NumberFormatException) { null }
                        else -> null
                    }
                }
                .toMap()
        } catch (e: IOException) {
            Log.get(TAG).e("Error reading dynamic translations", e)
            mapOf<String, Int>()
        }

        internal fun create(
            context: Context,
            userConfig: State<UserConfig>,
            dynamicStrings: Map<String, Int>,
            loop: EventsLoop
        ): Translations = TranslationsImpl(context, userConfig, dynamicStrings, loop)
    }

    enum class LocaleSource {
        /** Source the language from the provided account. **/
        Account,

        /** Use the device language. **/
        Device
    }
}
