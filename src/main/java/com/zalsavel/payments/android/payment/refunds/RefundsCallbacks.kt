package com.zalsavel.payments.android.payment.refunds

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.network.CardPaymentPayloadParser
import com.zalsavel.payments.android.payment.network.RefundErrorPayloadParser
import com.zalsavel.payments.android.payment.network.RefundPayloadParser
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.network.ResponseParser
import java.io.IOException

/**
 * Hands the results to the callback on the events loop.
 */
internal class CallbackWrapper<T, E>(
    private val eventsLoop: EventsLoop,
    private val callback: RefundsManager.Callback<T, E>
) : RefundsManager.Callback<T, E> {
    /**
     * Both results run on the events loop, never on the network thread that called in.
     */
    override fun onSuccess(payload: T) = eventsLoop.post { callback.onSuccess(payload) }

    override fun onFailure(reason: E) = eventsLoop.post { callback.onFailure(reason) }
}

/**
 * The card payment of a reference (a JSON object). A payment that lists refunds already is not
 * refunded twice; otherwise onNoRefundFound asks the back end whether it may be refunded.
 */
internal class RetrieveCardPaymentResponseCallback(
    private val apiReference: String,
    private val translations: Translations,
    private val callback: RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>,
    private val cardPaymentParser: CardPaymentPayloadParser,
    private val onNoRefundFound: (CardPaymentPayload, RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>) -> Unit
) : NetworkClient.Callback {

    override fun onFailure(e: IOException) {
        Log.refundsManager.e("Retrieving card payment $apiReference failed", e)
        callback.onFailure(RetrieveCardPaymentFailureReason.NetworkError(translations))
    }

    /**
     * The status checks come first: 401 or 403 means NotAuthorized even when a body is present.
     */
    override fun onResponse(response: NetworkClient.Response) {
        val json = response.body()?.toJsonObjectOrNull()
        when {
            response.code == 401 || response.code == 403 -> callback.onFailure(RetrieveCardPaymentFailureReason.NotAuthorized(translations))
            // A missing or empty "refunds" array counts as no refund.
            !response.isSuccessful || json == null -> callback.onFailure(RetrieveCardPaymentFailureReason.NotFound(translations))
            (json.optJSONArray(KEY_REFUNDS)?.length() ?: 0) > 0 -> callback.onFailure(RetrieveCardPaymentFailureReason.AlreadyRefunded(translations))
            else -> try {
                // On this path onNoRefundFound reports the result; this callback never calls
                // onSuccess itself.
                onNoRefundFound(cardPaymentParser.parse(json), callback)
            } catch (e: IOException) {
                // A payment that fails to parse is reported as NotFound, the same as a missing
                // one.
                Log.refundsManager.e("Card payment $apiReference can't be read", e)
                callback.onFailure(RetrieveCardPaymentFailureReason.NotFound(translations))
            }
        }
    }

    private companion object {
        const val KEY_REFUNDS = "refunds"
    }
}

/**
 * Whether the back end still takes a refund of the payment: {"refundable": true|false}.
 */
internal class CheckRefundableResponseCallback(
    private val cardPaymentPayload: CardPaymentPayload,
    private val translations: Translations,
    private val callback: RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>
) : NetworkClient.Callback {

    override fun onFailure(e: IOException) {
        callback.onFailure(RetrieveCardPaymentFailureReason.NetworkError(translations))
    }

    override fun onResponse(response: NetworkClient.Response) {
        // A missing body, a missing key or a key that isn't a boolean all give null, which means
        // NotFound.
        val refundable = response.body()?.toJsonObjectOrNull()?.getBooleanOrNull(KEY_REFUNDABLE)
        when {
            response.code == 401 || response.code == 403 -> callback.onFailure(RetrieveCardPaymentFailureReason.NotAuthorized(translations))
            // A false answer is still onSuccess; the payload carries the flag, and the caller
            // decides what to do with it.
            !response.isSuccessful || refundable == null -> callback.onFailure(RetrieveCardPaymentFailureReason.NotFound(translations))
            else -> callback.onSuccess(cardPaymentPayload.refundable(refundable))
        }
    }

    private companion object {
        const val KEY_REFUNDABLE = "refundable"
    }
}

/**
 * The back end's answer to a refund: a service message whose payload is the refund, or the reason
 * (RESULT) it was refused.
 */
internal class RefundResponseCallback(
    private val refundInfo: RefundInfo,
    private val translations: Translations,
    private val callback: RefundsManager.Callback<RefundPayload, RefundFailureReason>,
    private val responseParser: ResponseParser = ResponseParser.create()
) : NetworkClient.Callback {

    override fun onFailure(e: IOException) {
        Log.refundsManager.e("Refund ${refundInfo.id} failed", e)
        callback.onFailure(RefundFailureReason.TechnicalError(translations))
    }

    override fun onResponse(response: NetworkClient.Response) {
        val body = response.body()
        // Here only 401 maps to NotAuthorized; any other HTTP failure or an empty body is
        // TechnicalError.
        if (!response.isSuccessful || body.isNullOrEmpty()) {
            callback.onFailure(if (response.code == 401) RefundFailureReason.NotAuthorized(translations) else RefundFailureReason.TechnicalError(translations))
            return
        }
        try {
            val message = responseParser.parse(body)
            // The service STATUS is separate from the HTTP code. An HTTP 200 whose STATUS isn't
            // 200 is a refusal, and its payload code names the reason.
            when {
                message.status == 200 && message.hasPayload ->
                    callback.onSuccess(message.payload(RefundPayloadParser(refundInfo.cardPayment.amount)))
                message.hasPayload ->
                    callback.onFailure(message.payload(RefundErrorPayloadParser()).code.toRefundFailureReason(translations))
                else -> callback.onFailure(RefundFailureReason.Failed(translations))
            }
        } catch (e: IOException) {
            Log.refundsManager.e("Refund response can't be read", e)
            callback.onFailure(RefundFailureReason.TechnicalError(translations))
        }
    }
}
