package com.zalsavel.payments.android.payment.refunds

import android.app.Activity
import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.payments.android.payment.TransactionReference
import java.util.UUID

/**
 * A refund of one card payment: it waits for the merchant's confirmation, verifies the merchant's
 * refund right, then asks the back end to refund.
 */
interface Refund {

    /**
     * A refund moves Initial, WaitingConfirmation, Verifying, Refunding, then Completed or Failed.
     * Every state after Initial carries the same refundInfo.
     */
    sealed class State {
        object Initial : State() {
            override fun toString(): String = "Initial"
        }

        class WaitingConfirmation(val refundInfo: RefundInfo) : State() {
            override fun toString(): String = "WaitingConfirmation"
        }

        /**
         * The auth is internal, so only this module can drive the verification screens.
         */
        class Verifying(val refundInfo: RefundInfo, internal val auth: ZettleAuth) : State() {
            override fun toString(): String = "Verifying"
        }

        class Refunding(val refundInfo: RefundInfo) : State() {
            override fun toString(): String = "Refunding"
        }

        /**
         * toString gives the state name only; the payload and refundInfo stay out of logs.
         */
        class Completed(val refundInfo: RefundInfo, val payload: RefundPayload) : State() {
            override fun toString(): String = "Completed"
        }

        class Failed(val refundInfo: RefundInfo, val reason: RefundFailureReason) : State() {
            override fun toString(): String = "Failed($reason)"
        }
    }

    /**
     * Start, Cancel and Confirm come from callers. Confirm holds the host Activity only for the
     * verification screens.
     */
    sealed class Action {
        object Start : Action() {
            override fun toString(): String = "Start"
        }

        object Cancel : Action() {
            override fun toString(): String = "Cancel"
        }

        /**
         * The merchant confirms; the verification screens show over host.
         */
        class Confirm(val host: Activity, val toolbarColor: Int?) : Action() {
            override fun toString(): String = "Confirm"
        }

        /**
         * The refund feeds these results back to itself when verification or the back-end call
         * ends.
         */
        sealed class Internal : Action() {
            object VerificationComplete : Internal() {
                override fun toString(): String = "VerificationComplete"
            }

            object VerificationFailed : Internal() {
                override fun toString(): String = "VerificationFailed"
            }

            class Completed(val payload: RefundPayload) : Internal() {
                override fun toString(): String = "Completed"
            }

            class Failed(val reason: RefundFailureReason) : Internal() {
                override fun toString(): String = "Failed($reason)"
            }
        }
    }

    val id: UUID
    val reference: TransactionReference
    val state: com.zalsavel.android.commons.state.State<State>

    fun action(action: Action)
}
