/*
 * Looks up string resources through one of two contexts: the application context for the device
 * locale, or a copy reconfigured to the account's terminal locale. It then fills "%@" placeholders
 * with the arguments in order. An observer on the user config state, registered on the given loop
 * at construction, swaps the account context, and a null config falls back to the device one. Key
 * lookups first map the key to a resource id through the dynamic string map.
 */
package com.zalsavel.payments.android.readers.core

import android.content.Context
import android.content.res.Configuration
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log

class TranslationsImpl internal constructor(
    context: Context,
    userConfig: State<UserConfig>,
    private val dynamicStrings: Map<String, Int>,
    loop: EventsLoop
): Translations
{
    private val deviceLocaleContext = context.applicationContext
    // Starts as the device context, so Account lookups use the device locale until the observer is
    // notified of a config.
    private var accountLocaleContext = deviceLocaleContext

    private val userConfigObserver = object : StateObserver<UserConfig?> {
        override fun onNext(state: UserConfig?) {
            if (state == null) {
                accountLocaleContext = deviceLocaleContext;
            } else {
                val account = state.userInfo
                val resources = deviceLocaleContext.resources
                // Edits a copy, so the application context's own configuration stays unchanged.
                val config = Configuration(resources.configuration)
                config.setLocale(account.terminalLocale)
                accountLocaleContext = deviceLocaleContext.createConfigurationContext(config)
            }
        }
    }

    init {
        userConfig.addObserver(userConfigObserver, loop)
    }

    private fun prepareForReader(text: String) =
        text.replace("\u2026", "...")

    @Suppress("NAME_SHADOWING")
    override fun translate(source: Translations.LocaleSource, id: Int, vararg args: Any): String {
        val localeContext = when (source) {
            Translations.LocaleSource.Account -> accountLocaleContext
            Translations.LocaleSource.Device -> deviceLocaleContext
        }

        // Only Account text goes through prepareForReader, which turns the single ellipsis
        // character into three dots.
        val text = localeContext.getString(id).let { when (source) {
            Translations.LocaleSource.Account -> prepareForReader(it)
            Translations.LocaleSource.Device -> it
        } }

        if (args.isEmpty()) return text

        // The limit leaves placeholders beyond the argument count inside the last part: "A %@ B %@
        // C" with argument x splits to ["A ", " B %@ C"] and yields "A x B %@ C". Every part but
        // the last is followed by the next argument, so extra arguments are dropped and text
        // without "%@" comes back unchanged.
        val parts = text.split("%@", limit = args.size + 1)

        return StringBuilder().apply {
            val strings = parts.asSequence().take(parts.lastIndex).iterator()
            val args = args.iterator()
            while (strings.hasNext()) {
                append(strings.next())
                if (args.hasNext()) append(args.next().toString())
            }
            append(parts.last())
        }.toString()
    }

    override fun translate(source: Translations.LocaleSource, key: String, vararg args: Any): String {
        val id = dynamicStrings[key]
        // An unknown key is logged and returned as the text itself.
        return if (id == null) key.also { Log.get("Translations").e("Unknown translation key $it") }
        else translate(source, id, *args)
    }


}
