/*
 * Turns the backend's reply to an update fetch into either an Update or an UpdateReaderError.
 * onFailure handles transport failures. onResponse runs its checks in a fixed order: HTTP success,
 * non-empty body, parsed status 200, payload, protocol state, commands, then context. The first
 * check that fails reports its error and returns. Only if all of them pass is onFetched called,
 * carrying the construction-time hash unchanged.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.network.ResponseParser
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import com.zalsavel.payments.android.readers.storage.Update
import java.io.IOException

internal class FetchCallback(
    private val logger: Log,
    private val onFetched: (Update) -> Unit,
    private val onFailed: (UpdateReaderError) -> Unit,
    private val hash: String,
    private val responseParser: ResponseParser = ResponseParser.create(),
) : NetworkClient.Callback {

    override fun onFailure(e: IOException) {
        logger.e("Request failed", e)
        onFailed(UpdateReaderError.NetworkError)
    }

    override fun onResponse(response: NetworkClient.Response) {
        try {
            if (!response.isSuccessful) {
                logger.d("App <- Backend http code: ${response.code}")
                onFailed(UpdateReaderError.BackendError)
                return
            }

            val body: String? = response.body()
            if (body.isNullOrEmpty()) {
                logger.d("Response has no body")
                onFailed(UpdateReaderError.EmptyResponse)
                return
            }

            return body.let {
                val parsedResponse = responseParser.parse(it)
                val status = parsedResponse.status
                // HTTP success is not enough on its own: a 200 reply whose parsed status is, say,
                // 503 still ends here as BackendError.
                if (status != 200) {
                    logger.d("Response status: $status")
                    onFailed(UpdateReaderError.BackendError)

                    // Server errors invalidate the cached service url
                    if (status in 500..599) {
                        // Runs after onFailed, so a 503 reports BackendError and then invalidates
                        // the URL, while a 404 only reports BackendError.
                        response.invalidateUrl()
                    }
                    return
                }

                if (!parsedResponse.hasPayload) {
                    logger.d("Response has no payload")
                    onFailed(UpdateReaderError.EmptyPayload)
                    return
                }

                val updatePayload = parsedResponse.payload(UpdatePayloadParser())

                // Only a command-issuing step can produce an Update, so any other state ends the
                // fetch as UnsupportedConversation.
                if (updatePayload.state != "ISSUE_READER_COMMAND") {
                    logger.d("Protocol state not supported: ${updatePayload.state}")
                    onFailed(UpdateReaderError.UnsupportedConversation)
                    return
                }

                val commands: List<ParametrisedCommand> = updatePayload.commands
                if (commands.isEmpty()) {
                    logger.d("Update commands empty ")
                    onFailed(UpdateReaderError.EmptyCommands)
                    return
                }

                val context: String? = updatePayload.context
                if (context.isNullOrEmpty()) {
                    logger.d("Update context empty ")
                    onFailed(UpdateReaderError.EmptyContext)
                    return
                }

                // The isNullOrEmpty check above smart-casts context to a non-null String here.
                onFetched(Update(context, commands, hash))
            }
        } catch (e: IOException) {
            // Catches any IOException thrown in the try, including the one UpdatePayloadParser
            // raises for malformed JSON, and reports it as NetworkError just like a transport
            // failure.
            logger.e("Response processing failed", e)
            onFailed(UpdateReaderError.NetworkError)
        }
    }
}
