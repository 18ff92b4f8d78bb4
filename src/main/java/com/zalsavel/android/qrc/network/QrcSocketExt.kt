/*
 * Converts between JSON text frames and socket event values. Incoming strings become SocketEventIn
 * values chosen by their action, status and respondingTo fields. Outgoing SocketEventOut values
 * become JSONObjects that use the same keys. A PING action is checked before any status, and the
 * outgoing Pong answers it by naming PING in respondingTo. Status and respondingTo pairs that are
 * not recognised return null. Malformed JSON, or a required payload field that is missing, makes
 * org.json throw JSONException.
 */
package com.zalsavel.android.qrc.network

import com.zalsavel.android.qrc.util.getStringOrNull
import org.json.JSONObject

private const val KEY_ACTION = "action"
private const val KEY_SESSION_UUID = "qrcSessionUuid"
private const val KEY_PAYLOAD = "payload"
private const val KEY_CODE = "code"
private const val KEY_STATUS = "status"
private const val KEY_RESPONDING_TO = "respondingTo"
private const val KEY_MESSAGE = "message"
private const val KEY_ACK_URL = "ack_url"

private const val STATUS_OK = "OK"
private const val STATUS_SCANNED = "SCANNED"
private const val STATUS_PROCESSED = "PROCESSED"
private const val STATUS_COMPLETED = "COMPLETED"
private const val STATUS_CANCELLED = "CANCELLED"
private const val STATUS_TIMEOUT = "TIMED_OUT"
private const val STATUS_ERROR = "ERROR"
private const val STATUS_CONFIRMED = "CONFIRMED"
private const val STATUS_FAILED = "FAILED"

private const val ACTION_PING = "PING"
private const val ACTION_PONG = "PONG"
private const val ACTION_SUBSCRIBE = "SUBSCRIBE"
private const val ACTION_STATE_CHANGE = "STATE_CHANGE"

/**
 * Maps server error codes to error types: 1011 gives CaptureIssue, 1012 gives IllegalState, 500
 * gives FailedToHandle, and any other code, such as 404, gives Unknown(404).
 */
@Suppress("ComplexMethod")
private fun Int.toErrorType() = when (this) {
    1011 -> QrcSocket.ErrorType.CaptureIssue
    1012 -> QrcSocket.ErrorType.IllegalState
    500 -> QrcSocket.ErrorType.FailedToHandle
    else -> QrcSocket.ErrorType.Unknown(this)
}

@Suppress("ComplexMethod")
internal fun String.toEventIn(): SocketEventIn? {
    val json = JSONObject(this)

    if (json.getStringOrNull(KEY_ACTION) == ACTION_PING) {
        return SocketEventIn.Ping
    }

    val respondToType = json.getStringOrNull(KEY_RESPONDING_TO)
    return when (json.getStringOrNull(KEY_STATUS)) {
        // SCANNED, PROCESSED, COMPLETED, CANCELLED and CONFIRMED only count when respondingTo is
        // STATE_CHANGE. For example, SCANNED with respondingTo SUBSCRIBE returns null.
        STATUS_SCANNED -> when (respondToType) {
            ACTION_STATE_CHANGE -> SocketEventIn.Scanned
            else -> null
        }

        STATUS_PROCESSED -> when (respondToType) {
            ACTION_STATE_CHANGE -> SocketEventIn.Processed
            else -> null
        }

        STATUS_COMPLETED -> when (respondToType) {
            // Here payload.ack_url is required: if it is missing, getJSONObject or getString
            // throws instead of returning null.
            ACTION_STATE_CHANGE -> SocketEventIn.Completed(
                ack = json.getJSONObject(KEY_PAYLOAD).getString(KEY_ACK_URL)
            )
            else -> null
        }

        STATUS_CANCELLED -> when (respondToType) {
            // optJSONObject returns null when there is no payload, so a bare CANCELLED still gives
            // Cancelled with a null message.
            ACTION_STATE_CHANGE -> SocketEventIn.Error(
                type = QrcSocket.ErrorType.Cancelled,
                message = json.optJSONObject(KEY_PAYLOAD)?.optString(KEY_MESSAGE)
            )
            else -> null
        }

        // ERROR, TIMED_OUT and FAILED are accepted whatever respondingTo holds. ERROR needs
        // payload.code as an int, so {"status":"ERROR","payload":{"code":1011}} becomes
        // Error(CaptureIssue).
        STATUS_ERROR -> SocketEventIn.Error(
            type = json.getJSONObject(KEY_PAYLOAD).getInt(KEY_CODE).toErrorType(),
            message = json.optJSONObject(KEY_PAYLOAD)?.optString(KEY_MESSAGE)
        )

        STATUS_TIMEOUT -> SocketEventIn.Error(
            type = QrcSocket.ErrorType.Timeout,
            message = json.optJSONObject(KEY_PAYLOAD)?.optString(KEY_MESSAGE)
        )

        // OK only counts as the reply to SUBSCRIBE, and it must carry payload.qrcSessionUuid.
        STATUS_OK -> when (respondToType) {
            ACTION_SUBSCRIBE -> SocketEventIn.Subscribed(
                qrcSessionUuid = json.getJSONObject(KEY_PAYLOAD).getString(KEY_SESSION_UUID)
            )
            else -> null
        }

        // CONFIRMED for STATE_CHANGE gives the same Scanned event as SCANNED.
        STATUS_CONFIRMED -> when (respondToType) {
            ACTION_STATE_CHANGE -> SocketEventIn.Scanned
            else -> null
        }

        STATUS_FAILED -> SocketEventIn.Error(
            type = QrcSocket.ErrorType.Failed,
            message = json.optJSONObject(KEY_PAYLOAD)?.optString(KEY_MESSAGE)
        )

        else -> null
    }
}

/**
 * Subscribe becomes {"action":"SUBSCRIBE","payload":{"qrcSessionUuid":…}}.
 */
internal fun SocketEventOut.toJSONObject(): JSONObject = when (this) {
    is SocketEventOut.Subscribe -> JSONObject().also { json ->
        json.put(KEY_ACTION, ACTION_SUBSCRIBE)
        json.put(
            KEY_PAYLOAD,
            JSONObject().also { payload ->
                payload.put(KEY_SESSION_UUID, qrcSessionUuid)
            }
        )
    }

    // Pong becomes {"action":"PONG","respondingTo":"PING"}, with no payload.
    SocketEventOut.Pong -> JSONObject().also { json ->
        json.put(KEY_ACTION, ACTION_PONG)
        json.put(KEY_RESPONDING_TO, ACTION_PING)
    }
}
