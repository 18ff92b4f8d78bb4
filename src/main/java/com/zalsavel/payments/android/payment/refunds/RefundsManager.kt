/*
 * Declares the contract for refunds. Callers push actions and observe a State that moves from
 * Empty to HasRefunds, which holds active and finished Refund objects. They can also look up an
 * earlier card or PayPal QRC payment through a two-method success/failure callback. The companion
 * builds the implementation, wiring a factory that makes a RefundImpl for each RefundInfo, plus a
 * caller-supplied factory for the QRC refund manager.
 */
package com.zalsavel.payments.android.payment.refunds

import com.zalsavel.android.commons.util.info
import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.qrc.paypal.refund.PayPalQrcRefundManager
import com.zalsavel.android.qrc.paypal.refund.PayPalQrcRetrieveFailureReason
import com.zalsavel.android.qrc.paypal.ui.payment.PayPalQrcPayment
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.readers.core.Translations

import java.util.UUID

interface RefundsManager {

    sealed class State {

        object Empty : RefundsManager.State() {
            override fun toString(): String {
                return "Empty"
            }
        }

        /**
         * Active refunds are still running, while finished ones have reported Completed or Failed.
         * toString gives only the type name, so the state transition logs stay short.
         */
        class HasRefunds(
            val active: List<Refund>,
            val finished: List<Refund>
        ) : RefundsManager.State() {
            override fun toString(): String {
                return "HasRefunds"
            }
        }
    }

    val state: com.zalsavel.android.commons.state.State<RefundsManager.State>

    sealed class Action {

        class ScheduleRefund(val refundInfo: RefundInfo) : RefundsManager.Action() {
            override fun toString(): String {
                return "ScheduleRefund[${refundInfo.reference.id}]"
            }
        }

        // Internal actions are sent by the manager itself when a refund it observes ends, not by
        // callers.
        sealed class Internal : RefundsManager.Action() {
            class RefundFinished(val id: UUID) : RefundsManager.Action.Internal()
        }
    }

    interface Callback<T, E> {
        fun onSuccess(payload: T)
        fun onFailure(reason: E)
    }

    fun action(action: RefundsManager.Action)

    fun retrieveCardPayment(
        referenceId: String,
        callback: Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>
    )

    fun retrievePayPalQrcPayment(
        referenceId: String,
        callback: Callback<PayPalQrcPayment, PayPalQrcRetrieveFailureReason>
    )

    companion object {
        fun create(
            auth: ZettleAuth,
            network: Network,
            appInfo: AppInfo,
            locationInfo: LocationInfo,
            translations: Translations,
            qrcRefundManagerFactory: () -> PayPalQrcRefundManager
        ): RefundsManager {
            // Each call of refundFactory builds a new RefundImpl that shares this manager's auth,
            // network and translations, with platform info read from Platform.info.
            return RefundsManagerImpl(
                auth = auth,
                network = network,
                translations = translations,
                refundFactory = {
                    RefundImpl(
                        auth = auth,
                        network = network,
                        translations = translations,
                        refundInfo = it,
                        appInfo = appInfo,
                        platformInfo = Platform.info,
                        locationInfo = locationInfo
                    )
                },
                qrcRefundManagerFactory = qrcRefundManagerFactory
            )
        }
    }
}
