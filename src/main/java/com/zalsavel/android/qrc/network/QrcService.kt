/*
 * Declares the asynchronous QR-code payment service and the functions that turn raw HTTP responses
 * into its typed results. Each Response extension branches on the status code, and only its
 * success branch reads the body: session creation picks fields out of JSON, while session,
 * retrieve and refund successes parse a payment through the private ResponseBody.toQrcPayment.
 * Non-success codes become failure variants wrapped in Success, so here Failure carries only
 * payment parsing errors. The two create factories choose a base path and a type string from the
 * payment type, and the second first wraps the client in a cookie jar and three interceptors
 * sharing one UUID.
 */
package com.zalsavel.android.qrc.network

import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.qrc.model.QrcCheckout
import com.zalsavel.android.qrc.model.QrcCoordinates
import java.util.Currency
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.core.data.result.map
import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.model.toQrcPayment
import com.zalsavel.android.qrc.refund.RefundFailureReason
import com.zalsavel.android.qrc.refund.RetrieveFailureReason
import com.zalsavel.android.qrc.transaction.QrcSession
import com.zalsavel.android.qrc.util.InMemoryCookieJar
import com.zalsavel.android.qrc.util.getLongOrNull
import com.zalsavel.android.qrc.util.getStringOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.UUID

/**
 * Each method reports through its callback instead of returning; in QrcServiceImpl the callback is
 * run from OkHttp's enqueue callbacks, so it arrives on a background thread, not the caller's.
 */
interface QrcService {

    fun activateOrganization(
        coordinates: QrcCoordinates,
        callback: (Result<QrcActivateOrganizationResult, Throwable>) -> Unit
    )

    fun cancelInStoreSession(
        id: String,
        callback: (Result<QrcCancelInStoreSessionResult, Throwable>) -> Unit
    )

    /**
     * ack is requested as a complete URL, not as a path under the service base URL.
     */
    fun checkActivation(
        ack: String,
        callback: (Result<QrcCheckActivationResult, Throwable>) -> Unit
    )

    /**
     * coordinates may be null and is passed on unchanged to the checkout's JSON conversion.
     */
    fun createInStoreSession(
        checkout: QrcCheckout,
        coordinates: QrcCoordinates?,
        currency: Currency,
        callback: (Result<QrcCreateInStoreSessionResult, Throwable>) -> Unit
    )

    fun getActivationState(
        organization: String,
        callback: (Result<QrcActivationStateResult, Throwable>) -> Unit
    )

    fun getInStoreSessionResult(
        ack: String,
        callback: (Result<QrcGetInStoreSessionResult, Throwable>) -> Unit
    )

    fun refundPaymentByReference(
        paymentUuid: String,
        amount: Long,
        callback: (Result<QrcRefundPaymentResult, Throwable>) -> Unit
    )

    fun retrievePaymentByReference(
        reference: String,
        callback: (Result<QrcRetrievePaymentResult, Throwable>) -> Unit
    )


    /**
     * The empty companion lets the create extension factories below be called as
     * QrcService.create(...).
     */
    companion object
}

/**
 * A 202 with a location header yields Activating carrying that header, and a 202 without one
 * counts as a backend error; 403 and 422 are tested before the 400..499 range, so 422 gives
 * InvalidInputFormat while 418 gives SellerDataError.
 */
internal fun Response.toActivateOrganizationResult(): Result<QrcActivateOrganizationResult, Throwable> =
    when {
        code == 202 -> headers["location"]?.let { Success(QrcActivateOrganizationResult.Activating(it)) }
            ?: Success(QrcActivateOrganizationResult.BackendError)
        code == 403 -> Success(QrcActivateOrganizationResult.FeatureNotEnabled)
        code == 422 -> Success(QrcActivateOrganizationResult.InvalidInputFormat)
        code in 400..499 -> Success(QrcActivateOrganizationResult.SellerDataError)
        else -> Success(QrcActivateOrganizationResult.BackendError)
    }

/**
 * Only 201 counts as cancelled; any other code, including 200 or 204, yields UnknownCode.
 */
internal fun Response.toCancelInStoreSessionResult(): Result<QrcCancelInStoreSessionResult, Throwable> =
    when (code) {
        201 -> Success(QrcCancelInStoreSessionResult.SessionCancelled)
        403 -> Success(QrcCancelInStoreSessionResult.FeatureNotEnabledOrMissingPermission)
        404 -> Success(QrcCancelInStoreSessionResult.NotFound)
        else -> Success(QrcCancelInStoreSessionResult.UnknownCode)
    }

/**
 * 408 must be tested before the 4xx range or it would become SellerDataError; 504 is the only 5xx
 * that gives Retry, and any 2xx other than 204 gives BackendError.
 */
internal fun Response.toCheckActivationResult(): Result<QrcCheckActivationResult, Throwable> =
    when {
        code == 204 -> Success(QrcCheckActivationResult.Activated)
        code == 403 -> Success(QrcCheckActivationResult.FeatureNotEnabled)
        code == 404 -> Success(QrcCheckActivationResult.NotFound)
        code == 408 || code == 504 -> Success(QrcCheckActivationResult.Retry)
        code in 400..499 -> Success(QrcCheckActivationResult.SellerDataError)
        else -> Success(QrcCheckActivationResult.BackendError)
    }

/**
 * Only 204 and 409 are recognised; every other code, errors included, becomes UnknownCode.
 */
internal fun Response.toGetActivationStateResult(): Result<QrcActivationStateResult, Throwable> =
    when (code) {
        204 -> Success(QrcActivationStateResult.Activated)
        409 -> Success(QrcActivationStateResult.NotActivated)
        else -> Success(QrcActivationStateResult.UnknownCode)
    }

/**
 * On 201 the location header plus qrcSessionUuid, qrcPayload, amount and rel.wssUrl must all be
 * present; each elvis return short-circuits to BackendError on the first missing one.
 */
@Throws(IOException::class)
internal fun Response.toCreateInStoreSessionResult(): Result<QrcCreateInStoreSessionResult, Throwable> {
    return when (code) {
        201 -> {
            val location = headers["location"] ?: return Success(QrcCreateInStoreSessionResult.BackendError)
            // string() reads and consumes the body, which is where the declared IOException can
            // come from.
            val json = JSONObject(body?.string() ?: return Success(QrcCreateInStoreSessionResult.BackendError))
            val uuid = json.getStringOrNull("qrcSessionUuid") ?: return Success(QrcCreateInStoreSessionResult.BackendError)
            val payload = json.getStringOrNull("qrcPayload") ?: return Success(QrcCreateInStoreSessionResult.BackendError)
            val amount = json.getLongOrNull("amount") ?: return Success(QrcCreateInStoreSessionResult.BackendError)
            val rel = json.getJSONObject("rel")
            val url: String = rel.getStringOrNull("wssUrl") ?: return Success(QrcCreateInStoreSessionResult.BackendError)

            // Argument order is uuid, payload, amount, location header, then the WebSocket URL
            // from rel.
            Success(QrcCreateInStoreSessionResult.SessionCreated(QrcSession(uuid, payload, amount, location, url)))
        }
        403 -> Success(QrcCreateInStoreSessionResult.FeatureNotEnabledOrMissingPermission)
        404 -> Success(QrcCreateInStoreSessionResult.MerchantNotFound)
        409 -> Success(QrcCreateInStoreSessionResult.ActivationNotCompleted)
        // NoProductName is chosen only when some violation's developerMessage equals
        // BLANK_PRODUCT_NAME exactly; any other 422 gives InvalidInputFormat.
        422 -> {
            Success(
                if (toViolations().contains("BLANK_PRODUCT_NAME")) {
                    QrcCreateInStoreSessionResult.NoProductName
                } else {
                    QrcCreateInStoreSessionResult.InvalidInputFormat
                }
            )
        }
        in 400..499 -> Success(QrcCreateInStoreSessionResult.SellerDataError)
        else -> Success(QrcCreateInStoreSessionResult.BackendError)
    }
}

/**
 * Collects the developerMessage of each entry in the body's violations array; a non-JSON body, a
 * missing array or missing messages give fewer entries or an empty list, since runCatching
 * swallows the parse error.
 */
private fun Response.toViolations():List<String>{
    return this.body?.runCatching { JSONObject(this.string()) }?.getOrNull()
        ?.optJSONArray("violations")?.toJSONObjectList()?.mapNotNull { it.getStringOrNull("developerMessage") } ?: emptyList()
}

/**
 * A 200 without a body matches none of the earlier branches and falls to BackendError; a 200 whose
 * payment fails to parse becomes Failure, not a Success variant.
 */
internal fun Response.toInStoreSessionResult(): Result<QrcGetInStoreSessionResult, Throwable> {
    val body = this.body
    return when {
        this.code == 200 && body != null -> {
            body.toQrcPayment().map { QrcGetInStoreSessionResult.Completed(it) }
        }
        this.code == 403 -> Success(QrcGetInStoreSessionResult.FeatureNotEnabledOrMissingPermission)
        this.code == 404 -> Success(QrcGetInStoreSessionResult.NotFound)
        this.code in 400..499 -> Success(QrcGetInStoreSessionResult.SellerDataError)
        else -> Success(QrcGetInStoreSessionResult.BackendError)
    }
}

/**
 * Every outcome but a parsed 200 is Failed wrapped in Success; a 400 with a body reads the reason
 * from its error field, and a 200 without a body gives TechnicalError through the else branch.
 */
internal fun Response.toRefundPaymentResult(): Result<QrcRefundPaymentResult, Throwable> {
    val body = this.body
    return when {
        this.code == 200 && body != null -> {
            body.toQrcPayment().map { QrcRefundPaymentResult.Completed(it) }
        }
        this.code == 400 -> {
            if (body != null) {
                Success(QrcRefundPaymentResult.Failed(body.toRefundFailureReason()))
            } else {
                Success(QrcRefundPaymentResult.Failed(RefundFailureReason.TechnicalError()))
            }
        }
        this.code == 404 -> Success(QrcRefundPaymentResult.Failed(RefundFailureReason.NotFound()))
        else -> Success(QrcRefundPaymentResult.Failed(RefundFailureReason.TechnicalError()))
    }
}

/**
 * Values of the error field in a 400 refund body, compared exactly in toRefundFailureReason.
 */
private const val REFUND_RESULT_ALREADY_REFUNDED = "#AlreadyRefunded"
private const val REFUND_RESULT_EXPIRED = "#RefundDateExpired"
private const val REFUND_RESULT_BLOCKED_BY_ACQUIRER = "#RefundNotApprovedByAcquirer"
private const val REFUND_RESULT_INSUFFICIENT_FUNDS = "#RefundInsufficientFunds"
private const val REFUND_RESULT_INTERNAL_ERROR = "#RefundUnknownError"
private const val REFUND_RESULT_FAILED = "#RefundFailed"
private const val REFUND_RESULT_INVALID_TOKEN = "#InvalidToken"
private const val REFUND_RESULT_PARTIAL_NOT_ALLOWED = "#RefundOnlyFullAmoutAllowed"
private const val REFUND_RESULT_TOO_HIGH = "#RefundAmountExceedOriginalAmount"

/**
 * Both the generic failure and the acquirer block map to Failed, while the internal-error value
 * and any unknown or missing value map to TechnicalError.
 */
private fun ResponseBody.toRefundFailureReason(): RefundFailureReason {
    val parsed = runCatching { JSONObject(this.string()) }

    // getOrThrow rethrows a parse failure and get throws on a missing key, and both are caught so
    // error becomes null; a non-string error value matches no constant either.
    val error = parsed.runCatching { this.getOrThrow().get("error") }.getOrNull()
    return when (error) {
        REFUND_RESULT_FAILED -> RefundFailureReason.Failed()
        REFUND_RESULT_ALREADY_REFUNDED -> RefundFailureReason.AlreadyRefunded()
        REFUND_RESULT_INVALID_TOKEN -> RefundFailureReason.NotAuthorized()
        REFUND_RESULT_TOO_HIGH -> RefundFailureReason.AmountTooHigh()
        REFUND_RESULT_PARTIAL_NOT_ALLOWED -> RefundFailureReason.PartialRefundNotSupported()
        REFUND_RESULT_BLOCKED_BY_ACQUIRER -> RefundFailureReason.Failed()
        REFUND_RESULT_INTERNAL_ERROR -> RefundFailureReason.TechnicalError()
        REFUND_RESULT_EXPIRED -> RefundFailureReason.RefundExpired()
        REFUND_RESULT_INSUFFICIENT_FUNDS -> RefundFailureReason.InsufficientFunds()
        else -> RefundFailureReason.TechnicalError()
    }
}

/**
 * Any exception thrown while reading or mapping becomes Failure; the IOException branch covers a
 * parse that succeeded but produced null.
 */
private fun ResponseBody.toQrcPayment(): Result<QrcPayment, Throwable> {
    val parsed = runCatching { JSONObject(this.string()).toQrcPayment() }
    val payment = parsed.getOrNull()
    val error = parsed.exceptionOrNull()
    return when {
        payment != null -> Success(payment)
        error != null -> Failure(error)
        else -> Failure(IOException())
    }
}

/**
 * Completed keeps its payment, every other variant becomes Failed with a mapped reason, and a
 * Failure is passed through unchanged.
 */
internal fun Result<QrcGetInStoreSessionResult, Throwable>.toQrcRefundPaymentResult(): Result<QrcRetrievePaymentResult, Throwable> {
    return when (this) {
        is Success -> {
            val value = this.value
            val result = when (value) {
                is QrcGetInStoreSessionResult.Completed -> QrcRetrievePaymentResult.Completed(value.payment)
                else -> QrcRetrievePaymentResult.Failed(value.toRetrieveFailureReason())
            }
            Success(result)
        }
        is Failure -> this
    }
}

/**
 * The Completed branch is unreachable from toQrcRefundPaymentResult, which handles Completed
 * first, and only keeps the when exhaustive; 403 and other 4xx codes both end as NotAuthorized.
 */
private fun QrcGetInStoreSessionResult.toRetrieveFailureReason(): RetrieveFailureReason {
    return when (this) {
        is QrcGetInStoreSessionResult.Completed -> throw AssertionError()
        is QrcGetInStoreSessionResult.BackendError -> RetrieveFailureReason.TechnicalError()
        is QrcGetInStoreSessionResult.FeatureNotEnabledOrMissingPermission -> RetrieveFailureReason.NotAuthorized()
        is QrcGetInStoreSessionResult.NotFound -> RetrieveFailureReason.NotFound()
        is QrcGetInStoreSessionResult.SellerDataError -> RetrieveFailureReason.NotAuthorized()
    }
}

/**
 * Maps each retrieve failure to the refund failure of the same name, so a failed lookup can be
 * reported as a refund failure.
 */
fun RetrieveFailureReason.toRefundFailureReason(): RefundFailureReason {
    return when (this) {
        is RetrieveFailureReason.NetworkError -> RefundFailureReason.NetworkError()
        is RetrieveFailureReason.NotAuthenticated -> RefundFailureReason.NotAuthenticated()
        is RetrieveFailureReason.NotAuthorized -> RefundFailureReason.NotAuthorized()
        is RetrieveFailureReason.NotFound -> RefundFailureReason.NotFound()
        is RetrieveFailureReason.TechnicalError -> RefundFailureReason.TechnicalError()
    }

}
/**
 * Copies the array's elements into a list by index, keeping their order.
 */
private fun JSONArray.toJSONObjectList(): List<JSONObject> {
    val list = mutableListOf<JSONObject>()
    for (i in 0 until this.length()) {
        list.add(this.optJSONObject(i))
    }
    return list
}

/**
 * An empty JSONObject yields the body {}, which getInStoreSessionResult relies on for its POST.
 */
internal fun JSONObject.toRequestBody(): RequestBody {
    return this.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
}

/**
 * As expressions, both whens must cover every payment type: the first picks the path appended to
 * BASE_URL, the second the type string that activateOrganization sends.
 */
fun QrcService.Companion.create(qrcPaymentType: QrcPaymentType, httpClient: OkHttpClient): QrcService = QrcServiceImpl(
    when (qrcPaymentType) {
        QrcPaymentType.PayPal -> "$BASE_URL/paypal"
        QrcPaymentType.Venmo -> "$BASE_URL/venmo"
        QrcPaymentType.Alipay -> "$BASE_URL/alipay"

    },
    when (qrcPaymentType) {
        QrcPaymentType.PayPal -> "PAYPAL"
        QrcPaymentType.Venmo -> "VENMO"
        QrcPaymentType.Alipay -> "ALIPAY"
    },
    httpClient
)

/**
 * newBuilder derives a client that shares the given client's connection pool and dispatcher; each
 * service gets its own InMemoryCookieJar, and the same id goes to both the trace and idempotency
 * interceptors, which run in the order added.
 */
fun QrcService.Companion.create(
    qrcPaymentType: QrcPaymentType,
    id: UUID,
    okHttpClient: OkHttpClient,
    log: Log
): QrcService {
    val client = okHttpClient.newBuilder()
        .cookieJar(InMemoryCookieJar())
        .addInterceptor(TraceInterceptor(id))
        .addInterceptor(IdempotencyInterceptor(id))
        .addInterceptor(LoggerInterceptor(log.get("QrcService")))
        .build()

    // Delegates to the two-argument factory with the decorated client.
    return create(qrcPaymentType, client)
}

/**
 * The create factory appends the payment-type path to this base.
 */
private const val BASE_URL = "https://qrc_service"
private const val REFUND_URL = "$BASE_URL/payments"
