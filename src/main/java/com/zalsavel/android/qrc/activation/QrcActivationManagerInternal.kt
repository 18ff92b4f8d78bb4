package com.zalsavel.android.qrc.activation

import com.zalsavel.android.qrc.network.QrcActivateOrganizationResult
import com.zalsavel.android.qrc.network.QrcCheckActivationResult
import java.util.UUID

interface QrcActivationManagerInternal {
    val publicApi: QrcActivationManager

    /**
     * Full activation state machine. From FeatureNotEnabled onward each state carries the orgId,
     * so the organisation is known in every state from that point.
     */
    sealed class State(
        private val name: String
    ) {
        override fun toString(): String = name

        // preparing
        object Initial : State("Initial")
        object Starting : State("Starting")
        object NotAuthenticated : State("NotAuthenticated")

        // not activated
        class FeatureNotEnabled(val orgId: String) : State("FeatureNotEnabled")
        class NotActivated(val orgId: String) : State("NotActivated")
        class ActivationFailed(val orgId: String, val reason: QrcActivationFailureReason) :
            State("ActivationFailed($reason)")

        // activating
        class Activating(val id: UUID, val orgId: String) : State("Activating")
        /**
         * ack is the value used to poll for activation, and attempt counts the polling tries. The
         * attempt number appears in toString.
         */
        class CheckingActivation(val id: UUID, val orgId: String, val ack: String, val attempt: Int) :
            State("CheckingActivation($attempt)")

        // activated
        class Activated(val orgId: String, val enabled: Boolean) : State("Activated($enabled)")
    }

    sealed class Action(
        private val name: String
    ) {
        override fun toString(): String = name

        object Start : Action("Start")
        object Stop : Action("Stop")
        class Activate(val id: UUID) : Action("Activate")
        class SetEnabled(val enabled: Boolean) : Action("setEnabled($enabled)")

        // authentication
        object NotAuthenticated : Action("NotAuthenticated")

        // activation
        class FeatureNotEnabled(val orgId: String) : Action("FeatureNotEnabled")
        class NotActivated(val orgId: String) : Action("NotActivated")

        /**
         * The outcome of the activate request comes back as one of these actions. Its name carries
         * the result class, for example "ActivateRequest.Result(X)".
         */
        sealed class ActivateRequest(name: String) : Action("ActivateRequest.$name") {
            class Result(val result: QrcActivateOrganizationResult) :
                ActivateRequest("Result(${result::class.java.simpleName})")

            object Error : ActivateRequest("Error")
            /**
             * A failure to fetch location is kept separate from Error so that it can map to the
             * LocationFetchFailed reason.
             */
            object LocationFetchFail : ActivateRequest("LocationFetchFail")
        }

        class Activated(val orgId: String) : Action("Activated")

        /**
         * The outcome of an activation-check request, named like ActivateRequest: the
         * "CheckingActivationRequest." prefix plus the case name.
         */
        sealed class CheckingActivationRequest(name: String) : Action("CheckingActivationRequest.$name") {
            class Result(val result: QrcCheckActivationResult) :
                CheckingActivationRequest("Result(${result::class.java.simpleName})")

            object Error : CheckingActivationRequest("Error")
        }
    }

    fun action(action: Action)
    val state: com.zalsavel.android.commons.state.State<State>

    companion object
}
