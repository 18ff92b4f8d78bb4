/*
 * Implements QrcService on OkHttp: each method builds one request, enqueues it, and hands the
 * callback either the IOException as Failure or the result of the matching mapper in
 * QrcService.kt. Most URLs are built on the base URL supplied by the factory, checkActivation and
 * getInStoreSessionResult use the ack string as the whole URL, and the refund builds its URL from
 * a fixed host. The instance holds no mutable state of its own, so calls are independent apart
 * from what the shared client keeps, such as cookies.
 */
package com.zalsavel.android.qrc.network

import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.qrc.model.QrcCheckout
import com.zalsavel.android.qrc.model.QrcCoordinates
import com.zalsavel.android.qrc.model.toJSONObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.Currency

/**
 * serviceUrlPlaceholder is the base URL already ending in the payment-type path, and serviceType
 * is the type string put in the activation body.
 */
internal class QrcServiceImpl(
    private val serviceUrlPlaceholder: String,
    private val serviceType: String,
    private val httpClient: OkHttpClient
) : QrcService {

    override fun activateOrganization(
        coordinates: QrcCoordinates,
        callback: (Result<QrcActivateOrganizationResult, Throwable>) -> Unit
    ) {

        // putOpt leaves out a key whose value is null.
        val jsonObject = JSONObject()
            .putOpt("coordinates", coordinates.toJSONObject())
            .putOpt("type", serviceType)

        httpClient.newCall(
            Request.Builder()
                .method("POST", jsonObject.toRequestBody())
                .url("${serviceUrlPlaceholder}/onboarding/onboard/self")
                .build()
        ).enqueue(object : Callback {
            // Only transport failures arrive here; HTTP error statuses reach onResponse and are
            // mapped there.
            override fun onFailure(call: Call, e: IOException) {
                callback(Failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                callback(response.toActivateOrganizationResult())
            }
        })
    }

    /**
     * Cancels by DELETE on the session id, with no request body.
     */
    override fun cancelInStoreSession(
        id: String,
        callback: (Result<QrcCancelInStoreSessionResult, Throwable>) -> Unit
    ) {
        httpClient.newCall(
            Request.Builder()
                .method("DELETE", null)
                .url("$serviceUrlPlaceholder/payment/$id")
                .build()
        ).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(Failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                callback(response.toCancelInStoreSessionResult())
            }
        })
    }

    override fun checkActivation(
        ack: String,
        callback: (Result<QrcCheckActivationResult, Throwable>) -> Unit
    ) {
        // url(String) throws IllegalArgumentException for a malformed ack, synchronously, before
        // anything is enqueued.
        httpClient.newCall(
            Request.Builder()
                .method("GET", null)
                .url(ack)
                .build()
        ).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(Failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                callback(response.toCheckActivationResult())
            }
        })
    }

    override fun createInStoreSession(
        checkout: QrcCheckout,
        coordinates: QrcCoordinates?,
        currency: Currency,
        callback: (Result<QrcCreateInStoreSessionResult, Throwable>) -> Unit
    ) {
        // The checkout, optional coordinates and currency together form the request JSON.
        val jsonObject = checkout.toJSONObject(coordinates, currency)
        httpClient.newCall(
            Request.Builder()
                .method("POST", jsonObject.toRequestBody())
                .url("$serviceUrlPlaceholder/payment")
                .build()
        ).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(Failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                callback(response.toCreateInStoreSessionResult())
            }
        })
    }

    override fun getActivationState(
        organization: String,
        callback: (Result<QrcActivationStateResult, Throwable>) -> Unit
    ) {
        // The organization value is placed directly into the path after onboarding.
        httpClient.newCall(
            Request.Builder()
                .method("GET", null)
                .url("${serviceUrlPlaceholder}/onboarding/$organization")
                .build()
        ).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(Failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                callback(response.toGetActivationStateResult())
            }
        })
    }

    override fun getInStoreSessionResult(
        ack: String,
        callback: (Result<QrcGetInStoreSessionResult, Throwable>) -> Unit
    ) {
        // OkHttp rejects POST without a body, so an empty JSON object is sent.
        httpClient.newCall(
            Request.Builder()
                .method("POST", JSONObject().toRequestBody())
                .url(ack)
                .build()
        ).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(Failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                callback(response.toInStoreSessionResult())
            }
        })
    }

    override fun refundPaymentByReference(
        paymentUuid: String,
        amount: Long,
        callback: (Result<QrcRefundPaymentResult, Throwable>) -> Unit
    ) {
        // The amount is sent as a JSON number, and the Scope.Refund tag is stored under the Scope
        // class key so the client's interceptors can read it from the request.
        httpClient.newCall(
            Request.Builder()
                .method(
                    method = "POST",
                    body = JSONObject()
                        .put("amount", amount)
                        .toRequestBody()
                )
                .tag(Scope::class.java, Scope.Refund)
                .url("https://qrc_service/payments/$paymentUuid/refund".toHttpUrl())
                .build()
        ).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(Failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                callback(response.toRefundPaymentResult())
            }
        })
    }

    override fun retrievePaymentByReference(
        reference: String,
        callback: (Result<QrcRetrievePaymentResult, Throwable>) -> Unit
    ) {
        // addQueryParameter percent-encodes the reference, so a space in it is sent as %20.
        httpClient.newCall(
            Request.Builder()
                .method("GET", null)
                .url(
                    "$serviceUrlPlaceholder/payment".toHttpUrl().newBuilder()
                        .addQueryParameter("sdkPaymentReference", reference)
                        .build()
                )
                .build()
        ).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(Failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                // The payment is parsed as an in-store session result, then mapped
                callback(response.toInStoreSessionResult().toQrcRefundPaymentResult())
            }
        })
    }
}
