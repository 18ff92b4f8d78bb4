/*
 * Runs the Qrc activation of the signed-in organization as a state machine. Every action is posted
 * to the events loop, where reduce maps the current state and the action to the next state. The
 * MutableState then reports the old and new state to onMutate, which starts the side effects.
 * Leaving Initial subscribes to the user config, and returning to Initial unsubscribes. Entering
 * Activating sends the activate request, and entering or advancing CheckingActivation sends a
 * check request. Those requests and the user-config observer report back only through action,
 * while storage supplies the enabled flag of every Activated state and SetEnabled writes it.
 */
package com.zalsavel.android.qrc.activation

import com.zalsavel.android.auth.model.OrganizationSettings
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.qrc.model.QrcCoordinates
import com.zalsavel.android.qrc.network.QrcActivateOrganizationResult
import com.zalsavel.android.qrc.network.QrcCheckActivationResult
import com.zalsavel.android.qrc.network.QrcService
import com.zalsavel.android.qrc.storage.ActivationStorage
import com.zalsavel.payments.android.core.LocationInfo
import java.util.UUID

/**
 * The first constructor argument builds a QrcService from an activation id and an optional Long:
 * the activate request passes null and each check request passes 90. The default stateFactory
 * creates a MutableState that starts in Initial and reports every change to the callback it is
 * given, so another factory can be injected that still has to call that callback.
 */
class QrcActivationManagerInternalImpl constructor(
	private val provideService: (UUID, Long?) -> QrcService,
	private val storage: ActivationStorage,
	private val locationInfo: LocationInfo,
	private val userConfig: com.zalsavel.android.commons.state.State<UserConfig?>,
	private val hasFeatureSettings: (OrganizationSettings?) -> Boolean,
	private val isFeatureCheckoutEnabled: (OrganizationSettings?) -> Boolean,
	private val featureQrcInstore: String,
	private val eventsLoop: EventsLoop,
	log: Log,
	stateFactory: ((QrcActivationManagerInternal.State, QrcActivationManagerInternal.State) -> Unit) -> MutableState<QrcActivationManagerInternal.State> = {
		MutableState.create(QrcActivationManagerInternal.State.Initial, it)
	}
) : QrcActivationManagerInternal {

	private val logger = log.get("QrcActivationManager")

	// The state is created with onMutate as its change callback, so onMutate runs side effects
	// from reduce's results and reduce itself stays free of network and observer work, apart from
	// the storage calls.
	override val state: MutableState<QrcActivationManagerInternal.State> = stateFactory(::onMutate)

	override val publicApi = QrcActivationManager.create(this, eventsLoop)

	// Posting defers the reduce until the events loop runs it, so network callbacks and the
	// observer never update the state on their own thread. The old state, the new state and the
	// action are logged together, even when reduce returns the current state unchanged.
	override fun action(action: QrcActivationManagerInternal.Action) {
		eventsLoop.post { state.update { old -> (reduce(old, action)).also { new ->
				logger.d("State: $old -> $new Action: $action")
			}
		}}
	}

	// The observer turns each user config into one action, and the order of the checks decides
	// which one. Example: an org id is present, the settings pass hasFeatureSettings, the features
	// contain featureQrcInstore and checkout is off, so the result is NotActivated(orgId). A null
	// features list counts as not containing the feature and gives FeatureNotEnabled.
	private val userConfigObserver: StateObserver<UserConfig?> = object : StateObserver<UserConfig?> {
		override fun onNext(value: UserConfig?) {
			val orgId = value?.userInfo?.organizationUUID
			// Both settings predicates run before the null check, so they receive null settings
			// whenever the config or its user info is missing.
			val hasFeature = hasFeatureSettings(value?.userInfo?.organizationSettings)
			val checkoutEnabled = isFeatureCheckoutEnabled(value?.userInfo?.organizationSettings)
			if (value == null || orgId == null || !hasFeature) {
				action(QrcActivationManagerInternal.Action.NotAuthenticated)
			} else if (!(value.userInfo?.features?.contains(featureQrcInstore) ?: false)) {
				action(QrcActivationManagerInternal.Action.FeatureNotEnabled(orgId = orgId))
			} else if (checkoutEnabled) {
				action(QrcActivationManagerInternal.Action.Activated(orgId = orgId))
			} else {
				action(QrcActivationManagerInternal.Action.NotActivated(orgId = orgId))
			}
		}
	}

	// Each test compares the state types or the attempts, so an update that keeps the same kind of
	// state starts nothing again.
	private fun onMutate(old: QrcActivationManagerInternal.State, new: QrcActivationManagerInternal.State) {
		// Only Start leaves Initial, so the observer is added once per Start, and its
		// notifications arrive through the events loop like every other action.
		if (old is QrcActivationManagerInternal.State.Initial && new !is QrcActivationManagerInternal.State.Initial) {
			userConfig.addObserver(userConfigObserver, eventsLoop)
		}
		// Stop is the only action that leads back to Initial, and this removal makes later config
		// changes stop producing actions.
		if (old !is QrcActivationManagerInternal.State.Initial && new is QrcActivationManagerInternal.State.Initial) {
			userConfig.removeObserver(userConfigObserver)
		}
		// Activating handles no Activate action, so a repeated Activate while a request is pending
		// sends no second request.
		if (old !is QrcActivationManagerInternal.State.Activating && new is QrcActivationManagerInternal.State.Activating) {
			onActivate(id = new.id)
		}
		// A new check is sent on entry with attempt 0 and again each time Retry raises the
		// attempt. An update that keeps the same attempt sends nothing.
		if (new is QrcActivationManagerInternal.State.CheckingActivation && (old !is QrcActivationManagerInternal.State.CheckingActivation || old.attempt < new.attempt)) {
			onCheckActivation(id = new.id, ack = new.ack)
		}
	}

	// The last known location is used as it is and no fresh fix is requested. Without one, the
	// flow ends in ActivationFailed with LocationFetchFailed.
	private fun onActivate(id: UUID) {
		val location = locationInfo.lastKnown
		if (location == null)  {
			action(QrcActivationManagerInternal.Action.ActivateRequest.LocationFetchFail)
		} else {
			// The reply only becomes an action. Whether it still applies is decided by reduce,
			// which acts on it only while the state is Activating.
			provideService(id, null).activateOrganization(
				coordinates = QrcCoordinates(
					latitude = location.latitude,
					longitude = location.longitude
				)
			) { result ->
				if (result is Success) {
					action(
						QrcActivationManagerInternal.Action.ActivateRequest.Result(
							result = result.value
						)
					)
				}
				if (result is Failure) {
					action(
						QrcActivationManagerInternal.Action.ActivateRequest.Error
					)
				}
			}
		}
	}

	// A reply that arrives after the state has left CheckingActivation falls to the else branch of
	// the current state's reduce and is ignored.
	private fun onCheckActivation(id: UUID, ack: String) {
		provideService(id, 90).checkActivation(
			ack = ack
		) { result ->
			if (result is Success) {
				action(
					QrcActivationManagerInternal.Action.CheckingActivationRequest.Result(
						result = result.value
					)
				)
			}
			if (result is Failure) {
				action(
					QrcActivationManagerInternal.Action.CheckingActivationRequest.Error
				)
			}
		}
	}

	// The when expression must name every state subclass, so adding a state forces a new overload.
	// Each overload returns the current state for actions it does not handle, which makes stray or
	// late actions no-ops.
	private fun reduce(current: QrcActivationManagerInternal.State, action: QrcActivationManagerInternal.Action): QrcActivationManagerInternal.State =
		when (current) {
			is QrcActivationManagerInternal.State.Initial -> reduce(current, action)
			is QrcActivationManagerInternal.State.Starting -> reduce(current, action)
			is QrcActivationManagerInternal.State.NotAuthenticated -> reduce(current, action)
			is QrcActivationManagerInternal.State.FeatureNotEnabled -> reduce(current, action)
			is QrcActivationManagerInternal.State.NotActivated -> reduce(current, action)
			is QrcActivationManagerInternal.State.Activating -> reduce(current, action)
			is QrcActivationManagerInternal.State.CheckingActivation -> reduce(current, action)
			is QrcActivationManagerInternal.State.Activated -> reduce(current, action)
			is QrcActivationManagerInternal.State.ActivationFailed -> reduce(current, action)
		}

	// Only Start leaves Initial; every other action, including Stop, is ignored until then.
	private fun reduce(current: QrcActivationManagerInternal.State.Initial, action: QrcActivationManagerInternal.Action): QrcActivationManagerInternal.State =
		when (action) {
			is QrcActivationManagerInternal.Action.Start -> QrcActivationManagerInternal.State.Starting
			else -> current
		}

	// Starting waits for the observer's first verdict. An Activate here is dropped, because
	// activation can only begin from NotActivated or ActivationFailed.
	private fun reduce(current: QrcActivationManagerInternal.State.Starting, action: QrcActivationManagerInternal.Action): QrcActivationManagerInternal.State =
		when (action) {
			is QrcActivationManagerInternal.Action.Stop -> QrcActivationManagerInternal.State.Initial
			is QrcActivationManagerInternal.Action.NotAuthenticated -> QrcActivationManagerInternal.State.NotAuthenticated
			is QrcActivationManagerInternal.Action.FeatureNotEnabled -> QrcActivationManagerInternal.State.FeatureNotEnabled(orgId = action.orgId)
			is QrcActivationManagerInternal.Action.NotActivated -> QrcActivationManagerInternal.State.NotActivated(orgId = action.orgId)
			is QrcActivationManagerInternal.Action.Activated -> (QrcActivationManagerInternal.State.Activated(
				orgId = action.orgId,
				enabled = storage.isEnabled(orgId = action.orgId)
			))
			else -> current
		}

	// A repeated NotAuthenticated keeps this state. Activate is ignored because the state carries
	// no orgId.
	private fun reduce(current: QrcActivationManagerInternal.State.NotAuthenticated, action: QrcActivationManagerInternal.Action): QrcActivationManagerInternal.State =
		when (action) {
			is QrcActivationManagerInternal.Action.Stop -> QrcActivationManagerInternal.State.Initial
			is QrcActivationManagerInternal.Action.FeatureNotEnabled -> QrcActivationManagerInternal.State.FeatureNotEnabled(orgId = action.orgId)
			is QrcActivationManagerInternal.Action.NotActivated -> QrcActivationManagerInternal.State.NotActivated(orgId = action.orgId)
			is QrcActivationManagerInternal.Action.Activated -> (QrcActivationManagerInternal.State.Activated(
				orgId = action.orgId,
				enabled = storage.isEnabled(orgId = action.orgId)
			))
			else -> current
		}

	private fun reduce(current: QrcActivationManagerInternal.State.FeatureNotEnabled, action: QrcActivationManagerInternal.Action): QrcActivationManagerInternal.State =
		when (action) {
			is QrcActivationManagerInternal.Action.Stop -> QrcActivationManagerInternal.State.Initial
			is QrcActivationManagerInternal.Action.NotAuthenticated -> QrcActivationManagerInternal.State.NotAuthenticated
			is QrcActivationManagerInternal.Action.NotActivated -> QrcActivationManagerInternal.State.NotActivated(orgId = action.orgId)
			is QrcActivationManagerInternal.Action.Activated -> (QrcActivationManagerInternal.State.Activated(
				orgId = action.orgId,
				enabled = storage.isEnabled(orgId = action.orgId)
			))
			else -> current
		}

	// The activation id comes from the action and the orgId from this state. The request itself is
	// sent by onMutate, not here.
	private fun reduce(current: QrcActivationManagerInternal.State.NotActivated, action: QrcActivationManagerInternal.Action): QrcActivationManagerInternal.State =
		when (action) {
			is QrcActivationManagerInternal.Action.Stop -> QrcActivationManagerInternal.State.Initial
			is QrcActivationManagerInternal.Action.NotAuthenticated -> QrcActivationManagerInternal.State.NotAuthenticated
			is QrcActivationManagerInternal.Action.FeatureNotEnabled -> QrcActivationManagerInternal.State.FeatureNotEnabled(orgId = action.orgId)
			is QrcActivationManagerInternal.Action.Activated -> (QrcActivationManagerInternal.State.Activated(
				orgId = action.orgId,
				enabled = storage.isEnabled(orgId = action.orgId)
			))
			is QrcActivationManagerInternal.Action.Activate -> QrcActivationManagerInternal.State.Activating(
				id = action.id,
				orgId = current.orgId
			)
			else -> current
		}

	// A NotActivated action from the observer is ignored here, so a config update arriving
	// mid-request does not cancel it. An Activating result starts polling at attempt 0 with the
	// returned ack. The other results end in ActivationFailed with FeatureNotEnabled,
	// TechnicalError or BackendError as mapped below.
	private fun reduce(current: QrcActivationManagerInternal.State.Activating, action: QrcActivationManagerInternal.Action): QrcActivationManagerInternal.State =
		when (action) {
			is QrcActivationManagerInternal.Action.Stop -> QrcActivationManagerInternal.State.Initial
			is QrcActivationManagerInternal.Action.NotAuthenticated -> QrcActivationManagerInternal.State.NotAuthenticated
			is QrcActivationManagerInternal.Action.FeatureNotEnabled -> QrcActivationManagerInternal.State.FeatureNotEnabled(orgId = action.orgId)
			is QrcActivationManagerInternal.Action.Activated -> (QrcActivationManagerInternal.State.Activated(
				orgId = action.orgId,
				enabled = storage.isEnabled(orgId = action.orgId)
			))
			is QrcActivationManagerInternal.Action.ActivateRequest.Error ->  QrcActivationManagerInternal.State.ActivationFailed(
				orgId = current.orgId,
				reason = QrcActivationFailureReason.NetworkError
			)
			is QrcActivationManagerInternal.Action.ActivateRequest.LocationFetchFail ->  QrcActivationManagerInternal.State.ActivationFailed(
				orgId = current.orgId,
				reason = QrcActivationFailureReason.LocationFetchFailed
			)
			is QrcActivationManagerInternal.Action.ActivateRequest.Result -> when (action.result) {
				is QrcActivateOrganizationResult.Activating -> QrcActivationManagerInternal.State.CheckingActivation(
					id = current.id,
					orgId = current.orgId,
					ack = action.result.ack,
					attempt = 0
				)
				is QrcActivateOrganizationResult.FeatureNotEnabled -> QrcActivationManagerInternal.State.ActivationFailed(
					orgId = current.orgId,
					reason = QrcActivationFailureReason.FeatureNotEnabled
				)
				is QrcActivateOrganizationResult.InvalidInputFormat -> QrcActivationManagerInternal.State.ActivationFailed(
					orgId = current.orgId,
					reason = QrcActivationFailureReason.TechnicalError
				)
				is QrcActivateOrganizationResult.SellerDataError -> QrcActivationManagerInternal.State.ActivationFailed(
					orgId = current.orgId,
					reason = QrcActivationFailureReason.TechnicalError
				)
				is QrcActivateOrganizationResult.BackendError -> QrcActivationManagerInternal.State.ActivationFailed(
					orgId = current.orgId,
					reason = QrcActivationFailureReason.BackendError
				)
			}
			else -> current
		}

	// The failure reason stays in place until Activate retries, Stop runs or the config reports a
	// different condition. A NotActivated action is ignored, so the failure is not replaced by it.
	private fun reduce(current: QrcActivationManagerInternal.State.ActivationFailed, action: QrcActivationManagerInternal.Action): QrcActivationManagerInternal.State =
		when (action) {
			is QrcActivationManagerInternal.Action.Stop -> QrcActivationManagerInternal.State.Initial
			is QrcActivationManagerInternal.Action.NotAuthenticated -> QrcActivationManagerInternal.State.NotAuthenticated
			is QrcActivationManagerInternal.Action.FeatureNotEnabled -> QrcActivationManagerInternal.State.FeatureNotEnabled(orgId = action.orgId)
			is QrcActivationManagerInternal.Action.Activated -> (QrcActivationManagerInternal.State.Activated(
				orgId = action.orgId,
				enabled = storage.isEnabled(orgId = action.orgId)
			))
			is QrcActivationManagerInternal.Action.Activate -> QrcActivationManagerInternal.State.Activating(
				id = action.id,
				orgId = current.orgId
			)
			else -> current
		}

	// An Error reply and every non-Retry result end the polling. Only Retry keeps the same id and
	// ack and raises the attempt.
	private fun reduce(current: QrcActivationManagerInternal.State.CheckingActivation, action: QrcActivationManagerInternal.Action): QrcActivationManagerInternal.State =
		when (action) {
			is QrcActivationManagerInternal.Action.Stop -> QrcActivationManagerInternal.State.Initial
			is QrcActivationManagerInternal.Action.NotAuthenticated -> QrcActivationManagerInternal.State.NotAuthenticated
			is QrcActivationManagerInternal.Action.FeatureNotEnabled -> QrcActivationManagerInternal.State.FeatureNotEnabled(orgId = action.orgId)
			is QrcActivationManagerInternal.Action.Activated -> (QrcActivationManagerInternal.State.Activated(
				orgId = action.orgId,
				enabled = storage.isEnabled(orgId = action.orgId)
			))
			is QrcActivationManagerInternal.Action.CheckingActivationRequest.Error -> QrcActivationManagerInternal.State.ActivationFailed(
				orgId = current.orgId,
				reason = QrcActivationFailureReason.NetworkError
			)
			is QrcActivationManagerInternal.Action.CheckingActivationRequest.Result -> when (action.result) {
				is QrcCheckActivationResult.Activated -> QrcActivationManagerInternal.State.Activated(
					orgId = current.orgId,
					enabled = storage.isEnabled(orgId = current.orgId)
				)
				is QrcCheckActivationResult.FeatureNotEnabled -> QrcActivationManagerInternal.State.ActivationFailed(
					orgId = current.orgId,
					reason = QrcActivationFailureReason.FeatureNotEnabled
				)
				// Keep polling until the attempt limit is exceeded, then fall back to not activated
				is QrcCheckActivationResult.Retry -> if (current.attempt > 20) {
					// Trace of the limit: attempts 0 through 20 each advance on Retry, and a Retry
					// at attempt 21 lands here, so at most 22 check requests are sent before the
					// flow gives up without a failure reason.
					QrcActivationManagerInternal.State.NotActivated(
						orgId = current.orgId
					)
				} else {
					// Raising the attempt is what makes onMutate send the next check. This class
					// adds no wait between checks.
					QrcActivationManagerInternal.State.CheckingActivation(
						id = current.id,
						orgId = current.orgId,
						ack = current.ack,
						attempt = current.attempt + 1
					)
				}
				is QrcCheckActivationResult.NotFound -> QrcActivationManagerInternal.State.ActivationFailed(
					orgId = current.orgId,
					reason = QrcActivationFailureReason.TechnicalError
				)
				is QrcCheckActivationResult.SellerDataError -> QrcActivationManagerInternal.State.ActivationFailed(
					orgId = current.orgId,
					reason = QrcActivationFailureReason.TechnicalError
				)
				is QrcCheckActivationResult.BackendError -> QrcActivationManagerInternal.State.ActivationFailed(
					orgId = current.orgId,
					reason = QrcActivationFailureReason.BackendError
				)
			}
			else -> current
		}

	// SetEnabled stores the flag, and the value storage returns becomes the new enabled field. A
	// repeated Activated action is ignored, so enabled is not read from storage again while this
	// state lasts.
	private fun reduce(current: QrcActivationManagerInternal.State.Activated, action: QrcActivationManagerInternal.Action): QrcActivationManagerInternal.State =
		when (action) {
			is QrcActivationManagerInternal.Action.Stop -> QrcActivationManagerInternal.State.Initial
			is QrcActivationManagerInternal.Action.NotAuthenticated -> QrcActivationManagerInternal.State.NotAuthenticated
			is QrcActivationManagerInternal.Action.FeatureNotEnabled -> QrcActivationManagerInternal.State.FeatureNotEnabled(orgId = action.orgId)
			is QrcActivationManagerInternal.Action.NotActivated -> QrcActivationManagerInternal.State.NotActivated(orgId = action.orgId)
			is QrcActivationManagerInternal.Action.SetEnabled -> (QrcActivationManagerInternal.State.Activated(
				orgId = current.orgId,
				enabled = storage.setEnabled(current.orgId, action.enabled)
			))
			else -> current
		}
}
