/*
 * Turns a configuration response JSON object into a ConfigPayload. EMV_PROTOCOL_STATE is required,
 * and the other fields are optional with fallback values. Commands from the EMV_COMMANDS array are
 * collected first, then the single EMV_COMMAND is appended, and named blocks are gathered into a
 * map. A JSONException from a wrongly typed field is rethrown as an IOException, so callers handle
 * one exception type.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.core.network.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

internal class ConfigPayloadParser : Response.Parser<ConfigPayload> {

    override fun parse(json: JSONObject): ConfigPayload = try {
        val commands = mutableListOf<ParametrisedCommand>()
        val namedCommands = mutableMapOf<String, NamedCommand>()

        if (!json.has("EMV_PROTOCOL_STATE") || json.isNull("EMV_PROTOCOL_STATE")) {
            throw IOException("EMV_PROTOCOL_STATE field is missed or null")
        }

        val state = json.getString("EMV_PROTOCOL_STATE")

        val softwareUpdate =
            when (json.optString("READER_SOFTWARE_UPDATE", null)) {
                "AVAILABLE" -> ReaderSoftwareUpdate.Available
                "NECESSARY" -> ReaderSoftwareUpdate.Necessary
                // An absent key gives UpToDate, while any value other than the two known strings
                // gives Unknown rather than failing.
                null -> ReaderSoftwareUpdate.UpToDate
                else -> ReaderSoftwareUpdate.Unknown
            }

        val pinByPassSupport =
            if (json.has("SUPPORTS_PIN_BYPASS")) {
                // Only presence is checked, so a JSON null value makes getBoolean throw, and the
                // error surfaces as the syntax IOException.
                if (json.getBoolean("SUPPORTS_PIN_BYPASS")) PinByPassSupported.Supported
                else PinByPassSupported.NotSupported
            } else PinByPassSupported.Unknown

        val context =
            if (json.has("CONVERSATION_CONTEXT") && !json.isNull("CONVERSATION_CONTEXT")) {
                json.getString("CONVERSATION_CONTEXT")
            } else null

        // Entries in this array are parsed from strings, whereas entries in named blocks are
        // parsed from JSON objects.
        if (json.has("EMV_COMMANDS") && !json.isNull("EMV_COMMANDS")) {
            commands.addAll(json
                .getJSONArray("EMV_COMMANDS")
                .run { (0 until length()).map { getString(it) } }
                .map { ParametrisedCommand.parse(it) })
        }

        // Added after the array commands, so when both fields are present it ends up last in the
        // list.
        if (json.has("EMV_COMMAND") && !json.isNull("EMV_COMMAND")) {
            commands.add(ParametrisedCommand.parse(json.getString("EMV_COMMAND")))
        }

        if (json.has("NAMED_COMMAND_BLOCKS") && !json.isNull("NAMED_COMMAND_BLOCKS")) {
            namedCommands.putAll(json
                .getJSONObject("NAMED_COMMAND_BLOCKS")
                .run { keys().asSequence().map { it to getJSONObject(it) } }
                .map { (name, block) ->
                    if (!block.has("COMMANDS") || block.isNull("COMMANDS")) {
                        // One block without a usable COMMANDS array fails the whole parse, not
                        // just that block.
                        throw IOException("Commands are missed in named command $name block")
                    }

                    val blockCommands = mutableListOf<ParametrisedCommand>()

                    block
                        .getJSONArray("COMMANDS")
                        .run { (0 until length()).map { getJSONObject(it) } }
                        .map { ParametrisedCommand.parse(it) }
                        .also { blockCommands.addAll(it) }

                    // isNull is true for a missing key as well as an explicit null, so a block's
                    // context is optional.
                    name to NamedCommand.create(blockCommands, if (block.isNull("CONVERSATION_CONTEXT")) null else block.getString("CONVERSATION_CONTEXT"))
                })
        }

        ConfigPayload(
            commands,
            namedCommands,
            state,
            context,
            softwareUpdate,
            pinByPassSupport
        )
    } catch (e: JSONException) {
        // The original JSONException is kept as the cause.
        throw IOException("Syntax error", e)
    }
}
