/*
 * Maps activation-manager state emissions onto the screen's LiveData state, reports analytics
 * events on state transitions and user actions, and sends user commands back to the manager.
 * onStart subscribes only from Initial, and onDispose unsubscribes, so the pair must bracket the
 * screen's lifetime. While the state is Activating, a one-second main-thread ticker re-emits
 * Activating with a subtitle step derived from the elapsed time. The ticker, the observer and
 * onUpdateActivatingSubtitleStep all read and replace the same state value, so each decision
 * compares the previous state with the new one before the value is overwritten.
 */
package com.zalsavel.android.qrc.ui.activation

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.qrc.activation.QrcActivationManager
import com.zalsavel.android.qrc.analytics.ActivationAnalyticsReporter
import java.util.UUID
import java.util.concurrent.TimeUnit

class QrcActivationViewModelBase(private val id: UUID,
                                 private val activationReporter: ActivationAnalyticsReporter,
                                 private val activationManager: QrcActivationManager,
                                 private val infoProvider: QrcInfoProvider) : QrcActivationViewModel {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Reads the monotonic clock, which counts time since boot, so each access gives a fresh
     * reading.
     */
    private val now: Long get() = SystemClock.elapsedRealtime()

    override val state = MutableLiveData<QrcActivationState>(QrcActivationState.Initial)

    /**
     * Buckets elapsed whole seconds into a subtitle step: 5 s gives 0, 25 s gives 1, 45 s gives 2.
     * A negative difference also gives 0.
     */
    private fun toActivatingSubtitleStep(startTime: Long, now: Long): Int =
            when (TimeUnit.MILLISECONDS.toSeconds(now - startTime)) {
                in Long.MIN_VALUE..19 -> 0
                in 20..39 -> 1
                else -> 2
            }

    /**
     * Becomes true once the manager has reported Activating and is never reset. A failure reported
     * before any Activating shows NotActivated with a null reason.
     */
    private var showError = false

    private val stateObserver = object : StateObserver<QrcActivationManager.State> {

        override fun onNext(managerState: QrcActivationManager.State) {
            val currentState = state.value
            val newState: QrcActivationState =
                    when (managerState) {
                        is QrcActivationManager.State.Unknown ->
                            QrcActivationState.Invalid

                        is QrcActivationManager.State.FeatureNotEnabled ->
                            QrcActivationState.Invalid

                        is QrcActivationManager.State.Activating -> {
                            showError = true
                            // Keeps the original start time so elapsed time keeps growing across
                            // repeated Activating emissions. A fresh start reads the clock once
                            // through let, so the start time equals now and the step is 0.
                            if (currentState is QrcActivationState.Activating)
                                QrcActivationState.Activating(currentState.startTime,
                                        toActivatingSubtitleStep(currentState.startTime, now))
                            else
                                now.let { QrcActivationState.Activating(it, toActivatingSubtitleStep(it, it)) }
                        }

                        is QrcActivationManager.State.ActivationFailed ->
                            QrcActivationState.NotActivated(managerState.reason.takeIf { showError })

                        is QrcActivationManager.State.NotActivated ->
                            QrcActivationState.NotActivated(null)

                        is QrcActivationManager.State.Activated ->
                            QrcActivationState.Activated(managerState.enabled)
                    }

            // Only the first emission after Initial or Starting counts, so the missing flag is
            // reported once per screen.
            if ((currentState is QrcActivationState.Initial || currentState is QrcActivationState.Starting) &&
                    managerState is QrcActivationManager.State.FeatureNotEnabled)
                activationReporter.reportFeatureFlagMissing()

            // The checks below compare the previous screen state with the new one. They must run
            // before state.value is replaced at the end.
            val wasActivating = currentState is QrcActivationState.Activating

            // Starts the ticker only on entry into Activating. Posting on every Activating
            // emission would start parallel tick chains.
            if (!wasActivating && newState is QrcActivationState.Activating)
                handler.postDelayed({ onUpdateActivatingSubtitleStep() }, TimeUnit.SECONDS.toMillis(1))

            // This clears every pending callback on this handler, which ends the self-rescheduling
            // tick chain.
            if (wasActivating && newState !is QrcActivationState.Activating)
                handler.removeCallbacksAndMessages(null)

            // A failure is reported only if it ends an activation in progress.
            if (wasActivating && managerState is QrcActivationManager.State.ActivationFailed)
                activationReporter.reportActivationError(managerState.reason)

            if (wasActivating && newState is QrcActivationState.Activated)
                activationReporter.reportActivationCompleted()

            // A toggle is reported only when two consecutive Activated states differ in enabled.
            if (currentState is QrcActivationState.Activated &&
                    newState is QrcActivationState.Activated &&
                    currentState.enabled != newState.enabled)
                activationReporter.reportTogged(newState.enabled)

            state.value = newState
        }

    }

    /**
     * Runs once per second on the main looper. It refreshes the step and reposts itself only while
     * the state is still Activating, so the chain stops by itself after a transition.
     */
    internal fun onUpdateActivatingSubtitleStep() {
        val currentState = state.value

        if (currentState is QrcActivationState.Activating) {
            state.value = QrcActivationState.Activating(
                    currentState.startTime,
                    toActivatingSubtitleStep(currentState.startTime, now)
            )

            handler.postDelayed({ onUpdateActivatingSubtitleStep() }, TimeUnit.SECONDS.toMillis(1))
        }
    }

    override fun onActivateClick() {
        performActivation()
        activationReporter.reportClickedActivate()
    }

    override fun onBottomSheetExpanded() {
        activationReporter.reportReportBottomSheetExpanded()
    }

    override fun onDispose() {
        // Removing the observer and clearing the handler stops any ticker already posted.
        activationManager.state.removeObserver(stateObserver)
        handler.removeCallbacksAndMessages(null)
        activationReporter.reportScreenClosed()
    }

    /**
     * Analytics are reported only when a link Intent was built. A missing URL yields null and
     * reports nothing.
     */
    override fun onLinkClick(type: QrcLinkType) =
            performLinkClick(type)?.also {
                when (type) {
                    QrcLinkType.READ_MORE -> activationReporter.reportClickedReadMore()
                    QrcLinkType.GENERAL_TERMS -> activationReporter.reportClickedGeneralTerms()
                    QrcLinkType.PAYMENT_TERMS -> activationReporter.reportClickedPaymentsTerms()
                    QrcLinkType.PRIVACY_TERMS -> activationReporter.reportClickedPrivacyTerms()
                }
            }

    override fun onPageChanged(position: Int, isLastPage: Boolean) {
        // Position 1 is reported as the first move away from the opening page.
        if (position == 1)
            activationReporter.reportStartPagerScroll()

        if (isLastPage)
            activationReporter.reportShowPagerLastPage()
    }

    override fun onStart() {
        // Makes onStart run only once. Later calls, in any non-Initial state, neither re-subscribe
        // nor report a second screen open.
        if (state.value !is QrcActivationState.Initial)
            return

        state.value = QrcActivationState.Starting

        activationManager.state.addObserver(stateObserver)

        activationReporter.reportScreenOpen()
    }

    override fun onSwitchChanged(enabled: Boolean) {
        activationManager.action(QrcActivationManager.Action.SetEnabled(enabled))
    }

    fun performActivation() {
        activationManager.action(QrcActivationManager.Action.Activate(id))
    }

    /**
     * Returns null when the map has no entry for the type or the entry is null. Otherwise it
     * returns an ACTION_VIEW Intent for the parsed URL.
     */
    fun performLinkClick(type: QrcLinkType): Intent? {
        infoProvider.links[type]?.let { url ->
            return Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }
        }
        return null
    }

}
