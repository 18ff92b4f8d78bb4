/*
 * Reports a payload as valid when every mandatory block name appears among its named commands; an
 * empty mandatory set accepts any payload.
 */
package com.zalsavel.payments.android.readers.configuration

internal class ConfigurationValidatorImpl(
    private val mandatoryNamedCommands: Set<String>
) : ConfigurationValidator {

    override fun isValid(payload: ConfigPayload): Boolean =
        mandatoryNamedCommands
            .takeIf { it.isNotEmpty() }
            ?.all { payload.namedCommands.containsKey(it) }
            ?: true
}
