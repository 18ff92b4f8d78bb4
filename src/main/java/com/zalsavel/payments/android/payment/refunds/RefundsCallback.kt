/*
 * Turns refund result codes from the backend into RefundFailureReason values that carry the shared
 * Translations, and adds two helpers that return null instead of throwing when JSON text cannot be
 * parsed or a boolean field cannot be read.
 */
package com.zalsavel.payments.android.payment.refunds

import com.zalsavel.payments.android.readers.core.Translations

import org.json.JSONException
import org.json.JSONObject

private const val REFUND_RESULT_ALREADY_REFUNDED: String = "#AlreadyRefunded"
private const val REFUND_RESULT_BLOCKED_BY_ACQUIRER: String = "#RefundNotApprovedByAcquirer"
private const val REFUND_RESULT_EXPIRED: String = "#RefundDateExpired"
private const val REFUND_RESULT_FAILED: String = "#RefundFailed"
private const val REFUND_RESULT_INSUFFICIENT_FUNDS: String = "#RefundInsufficientFunds"
private const val REFUND_RESULT_INTERNAL_ERROR: String = "#RefundUnknownError"
private const val REFUND_RESULT_INVALID_TOKEN: String = "#InvalidToken"
private const val REFUND_RESULT_PARTIAL_NOT_ALLOWED: String = "#RefundOnlyFullAmoutAllowed"
private const val REFUND_RESULT_TOO_HIGH: String = "#RefundAmountExceedOriginalAmount"

/**
 * Matches the whole string exactly and case-sensitively against the codes above. The
 * acquirer-blocked code, the generic failed code and any unknown or empty string all map to
 * Failed, so no input throws.
 */
internal fun String.toRefundFailureReason(translations: Translations): RefundFailureReason {
    return when(this) {
        REFUND_RESULT_ALREADY_REFUNDED -> RefundFailureReason.AlreadyRefunded(translations)
        REFUND_RESULT_BLOCKED_BY_ACQUIRER -> RefundFailureReason.Failed(translations)
        REFUND_RESULT_EXPIRED -> RefundFailureReason.RefundExpired(translations)
        REFUND_RESULT_FAILED -> RefundFailureReason.Failed(translations)
        REFUND_RESULT_INSUFFICIENT_FUNDS -> RefundFailureReason.InsufficientFunds(translations)
        REFUND_RESULT_INTERNAL_ERROR -> RefundFailureReason.TechnicalError(translations)
        REFUND_RESULT_INVALID_TOKEN -> RefundFailureReason.NotAuthorized(translations)
        REFUND_RESULT_PARTIAL_NOT_ALLOWED -> RefundFailureReason.PartialRefundNotSupported(translations)
        REFUND_RESULT_TOO_HIGH -> RefundFailureReason.AmountTooHigh(translations)
        else -> RefundFailureReason.Failed(translations)
    }
}

/**
 * Returns null for text org.json cannot parse, so callers branch on null instead of catching
 * JSONException.
 */
internal fun String.toJsonObjectOrNull(): JSONObject? = try { JSONObject(this) } catch (e: JSONException) { null }

/**
 * Null when the key is absent or its value cannot be read as a boolean.
 */
internal fun JSONObject.getBooleanOrNull(key: String): Boolean? = try { getBoolean(key) } catch(e: JSONException) { null }
