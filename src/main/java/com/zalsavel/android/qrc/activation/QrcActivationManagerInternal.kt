/*
 * Describes the internal activation state machine and builds it for one payment type. States are
 * grouped as preparing, not activated, activating and activated, and most of them carry the
 * organization id. Actions mix caller commands such as Start, Activate and SetEnabled with results
 * fed back in, such as authentication outcomes and the outcomes of the activate and
 * check-activation requests. The first create wires real dependencies (an OkHttp-based service
 * provider and the user config state from ZettleAuth) and delegates to the second. The second
 * derives the feature name and settings predicates from the payment type and constructs the
 * implementation.
 */
package com.zalsavel.android.qrc.activation

import com.zalsavel.android.qrc.network.QrcActivateOrganizationResult
import com.zalsavel.android.qrc.network.QrcCheckActivationResult
import java.util.UUID
import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.auth.model.OrganizationSettings
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.auth.getUserConfigState
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.network.QrcService
import com.zalsavel.android.qrc.network.create
import com.zalsavel.android.qrc.storage.ActivationStorage
import com.zalsavel.payments.android.core.LocationInfo
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

interface QrcActivationManagerInternal {
    /**
     * Public view of this manager, typed with the public State and Action classes.
     */
    val publicApi: QrcActivationManager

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
         * The attempt is part of the name, so attempt 3 prints "CheckingActivation(3)"; ack is
         * kept together with the activation id and organization.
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
         * Names nest under the parent. A Result whose result has class X prints
         * "ActivateRequest.Result(X)".
         */
        sealed class ActivateRequest(name: String) : Action("ActivateRequest.$name") {
            class Result(val result: QrcActivateOrganizationResult) :
                ActivateRequest("Result(${result::class.java.simpleName})")

            object Error : ActivateRequest("Error")
            object LocationFetchFail : ActivateRequest("LocationFetchFail")
        }

        class Activated(val orgId: String) : Action("Activated")

        /**
         * Uses the same naming as ActivateRequest with its own prefix, and has only Result and
         * Error, with no location failure case.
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

internal fun QrcActivationManagerInternal.Companion.create(
    qrcPaymentType: QrcPaymentType,
    zettleAuth: ZettleAuth,
    storage: ActivationStorage,
    okHttpClient: OkHttpClient,
    locationInfo: LocationInfo,
    eventsLoop: EventsLoop,
    log: Log,
): QrcActivationManagerInternal {
    // Builds a service client, optionally with a custom read timeout in seconds
    fun provideService(uuid: UUID, readTimeout: Long?): QrcService {
        // newBuilder starts from the shared client's settings, so each service keeps that client's
        // connection pool and interceptors while only the read timeout may differ.
        val builder = okHttpClient.newBuilder()
        // A null timeout leaves the client's own read timeout unchanged.
        if (readTimeout != null) {
            builder.readTimeout(readTimeout, TimeUnit.SECONDS)
        }
        return QrcService.create(QrcPaymentType.PayPal, uuid, builder.build(), log)
    }

    // The state factory passes the change callback it receives straight to MutableState.create,
    // with Initial as the starting state.
    return QrcActivationManagerInternal.create(
        qrcPaymentType,
        ::provideService,
        storage,
        zettleAuth.getUserConfigState(),
        eventsLoop,
        log,
        { MutableState.create(QrcActivationManagerInternal.State.Initial, it) },
        locationInfo,
    )
}

/**
 * Takes every dependency as a parameter, so the service provider, user config source and state
 * factory can be replaced.
 */
internal fun QrcActivationManagerInternal.Companion.create(
    qrcPaymentType: QrcPaymentType,
    provideService: (UUID, Long?) -> QrcService,
    storage: ActivationStorage,
    userConfig: State<UserConfig>,
    eventsLoop: EventsLoop,
    log: Log,
    stateFactory: ((QrcActivationManagerInternal.State, QrcActivationManagerInternal.State) -> Unit) -> MutableState<QrcActivationManagerInternal.State>,
    locationInfo: LocationInfo,
): QrcActivationManagerInternal {
    // Feature name for the chosen type; for example, Venmo gives "VENMO_QRC". The when has no else
    // branch, so every QrcPaymentType value must be listed here.
    val featureName = when (qrcPaymentType) {
        QrcPaymentType.PayPal -> "PAYPAL_QRC"
        QrcPaymentType.Venmo -> "VENMO_QRC"
        QrcPaymentType.Alipay -> "ALIPAY_QRC"
    }

    // True when the organization settings contain a block for this type; null settings give false.
    val hasFeatureSettings: (OrganizationSettings?) -> Boolean = when (qrcPaymentType) {
        QrcPaymentType.PayPal -> { settings -> settings?.payPalQrcSettings != null }
        QrcPaymentType.Venmo -> { settings -> settings?.venmoQrcSettings != null }
        QrcPaymentType.Alipay -> { settings -> settings?.alipayQrcSettings != null }
    }

    // Requires both the settings block and its checkout flag. The == true check turns a null
    // anywhere in the chain into false, so missing settings count as disabled.
    val isFeatureCheckoutEnabled: (OrganizationSettings?) -> Boolean = when (qrcPaymentType) {
        QrcPaymentType.PayPal -> { settings -> settings?.payPalQrcSettings?.isCheckoutEnabled == true }
        QrcPaymentType.Venmo -> { settings -> settings?.venmoQrcSettings?.isCheckoutEnabled == true }
        QrcPaymentType.Alipay -> { settings -> settings?.alipayQrcSettings?.isCheckoutEnabled == true }
    }

    // The predicates and feature name are chosen once here, so the implementation receives no
    // payment type and does not branch on it.
    return QrcActivationManagerInternalImpl(
        provideService,
        storage,
        locationInfo,
        userConfig,
        hasFeatureSettings,
        isFeatureCheckoutEnabled,
        featureName,
        eventsLoop,
        log,
        stateFactory,
    )
}
