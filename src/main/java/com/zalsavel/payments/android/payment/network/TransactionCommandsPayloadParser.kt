/*
 * Parses a backend JSON reply into a TransactionCommandsPayload holding the protocol state, the
 * commands and the conversation context. A missing required field or a JSON error is raised as an
 * IOException.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.qrc.util.getArrayOrNull
import com.zalsavel.android.qrc.util.getStringOrNull
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.network.Response
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

internal class TransactionCommandsPayloadParser : Response.Parser<TransactionCommandsPayload> {
    override fun parse(json: JSONObject): TransactionCommandsPayload {
        try {
            // An EMV_COMMANDS array takes precedence, and each element is parsed as a string. An
            // empty array therefore gives an empty list and does not fall back to EMV_COMMAND.
            val commands = json.getArrayOrNull("EMV_COMMANDS")?.let { array ->
                (0 until array.length())
                    .map {
                        array.getString(it)
                    }.map {
                        ParametrisedCommand.parse(it)
                    }.toList()
            } ?: run {
                // Reached only when the array is absent: a single EMV_COMMAND becomes a
                // one-element list, and otherwise commands stays null.
                json.getStringOrNull("EMV_COMMAND")?.let {
                    ParametrisedCommand.parse(it)
                }?.let {
                    listOf(it)
                }
            }

            val state = json.getStringOrNull("EMV_PROTOCOL_STATE")
                ?: throw IOException("EMV_PROTOCOL_STATE field is missed or null")

            val context = json.getStringOrNull("CONVERSATION_CONTEXT")
                ?: throw IOException("CONVERSATION_CONTEXT field is missed or null")

            return TransactionCommandsPayload(
                state = state,
                commands = commands ?: throw IOException("EMV_COMMAND field is missed or null"),
                context = context
            )
        } catch (error: JSONException) {
            // Type errors, such as a non-string array element, also end up here as IOException.
            throw IOException("Syntax error", error)
        }
    }
}
