/*
 * Maps the payload JSON of an update response to an UpdatePayload. It requires EMV_PROTOCOL_STATE
 * and treats commands and context as optional. Any JSONException is rethrown as IOException, the
 * exception type that FetchCallback catches.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.network.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

internal class UpdatePayloadParser : Response.Parser<UpdatePayload> {

    override fun parse(json: JSONObject): UpdatePayload {
        try {
            if (!json.has("EMV_PROTOCOL_STATE") || json.isNull("EMV_PROTOCOL_STATE")) {
                throw IOException("EMV_PROTOCOL_STATE field is missed or null")
            }

            val state: String = json.getString("EMV_PROTOCOL_STATE")
            val commands: MutableList<ParametrisedCommand> = ArrayList()

            // Array commands are added in order and the single EMV_COMMAND is appended last. For
            // example, an EMV_COMMANDS array of two strings plus an EMV_COMMAND gives three
            // commands, and if neither field is present the list is empty.
            if (json.has("EMV_COMMANDS") && !json.isNull("EMV_COMMANDS")) {
                val jsonCommands: JSONArray = json.getJSONArray("EMV_COMMANDS")
                for (index in 0 until jsonCommands.length()) {
                    val command: String = jsonCommands.getString(index)
                    commands.add(ParametrisedCommand.Companion.parse(command))
                }
            }

            if (json.has("EMV_COMMAND") && !json.isNull("EMV_COMMAND")) {
                commands.add(ParametrisedCommand.Companion.parse(json.getString("EMV_COMMAND")))
            }

            // A missing or JSON-null context yields null rather than an exception, so rejecting it
            // is left to the caller.
            val context: String? = if (json.has("CONVERSATION_CONTEXT") && !json.isNull("CONVERSATION_CONTEXT")) {
                json.getString("CONVERSATION_CONTEXT")
            } else {
                null
            }

            return UpdatePayload(commands, state, context)
        } catch (e: JSONException) {
            throw IOException("Syntax error", e)
        }
    }
}
