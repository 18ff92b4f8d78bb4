/*
 * Turns reader state changes into configuration analytics events, keeping one observer per
 * registered reader tag. Each observer is attached to its reader's state on the events loop and
 * folds Configuring and Configured states into a small private state machine. Events go out only
 * on three transitions: Initial to Started, Started to Failed and Started to Finished.
 * Registration and removal update the tag map under a lock, but attaching and detaching the
 * observer happen after the lock is released.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import org.json.JSONObject

/**
 * Works as a ReaderStateManager, so readers are attached through register and detached through
 * forget.
 */
internal class ReaderConfigurationAnalyticsReporter(
    private val analytics: Analytics,
    private val eventsLoop: EventsLoop,
    private val appInfo: AppInfo,
) : ReaderStateManager {

    /**
     * Keyed by tag and guarded by synchronized(this); a tag can hold only one observer at a time.
     */
    private val observers: MutableMap<String, ReaderConfigurationStateObserver> = mutableMapOf()

    /**
     * The states the analytics machine moves through; each state carries exactly the fields that
     * go into its event payload.
     */
    sealed class State {
        object Initial : State()
        class ReaderConfigurationStarted(val serial: String, val readerType: String, val sdkVersion: String) : State() {
            override fun toString(): String {
                return "ReaderConfigurationStarted(serial: $serial, readerType: $readerType, sdkVersion: $sdkVersion)"
            }
        }

        class ReaderConfigurationFinished(val serial: String, val readerType: String, val sdkVersion: String) : State() {
            override fun toString(): String {
                return "ReaderConfigurationFinished(serial: $serial, readerType: $readerType, sdkVersion: $sdkVersion)"
            }
        }

        class ReaderConfigurationFailed(
            val serial: String,
            val readerType: String,
            val error: ReaderConfigurator.Error,
            val sdkVersion: String,
        ) : State() {
            override fun toString(): String {
                return "ReaderConfigurationFailed(serial: $serial, readerType: $readerType, error: $error, sdkVersion: $sdkVersion)"
            }
        }
    }

    /**
     * Created once per registered reader; its state starts at Initial and is never reset, so each
     * observer can report at most one Started event.
     */
    class ReaderConfigurationStateObserver(
        private val reader: Reader,
        private val analytics: Analytics,
        private val appInfo: AppInfo,
    ) {
        /**
         * Only Configuring and Configured values can change the state; every other reader state
         * keeps the current value.
         */
        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(value: ReaderState) {
                // The new value goes through the MutableState built below, whose callback is
                // mutate.
                state.update { state ->
                    when (value) {
                        is ReaderState.Configuring -> reduce(state, value)
                        is ReaderState.Configured -> reduce(state, value)
                        else -> state
                    }
                }
            }
        }

        /**
         * Only the Started and Failed configuration stages produce a new state; Batch, BatchResult
         * and CommunicationFinished keep the current one. The readerType comes from the model
         * identifier for the reader's capabilities.
         */
        fun reduce(state: State, readerState: ReaderState.Configuring) = when (readerState) {
            is ReaderConfigurator.State.Started -> State.ReaderConfigurationStarted(
                readerState.info.serial,
                readerState.info.model.identifier(readerState.info.capabilities),
                appInfo.sdkVersion,
            )
            is ReaderConfigurator.State.Failed -> State.ReaderConfigurationFailed(
                readerState.info.serial,
                readerState.info.model.identifier(readerState.info.capabilities),
                readerState.error,
                appInfo.sdkVersion,
            )
            else -> state
        }

        /**
         * Any Configured value maps to Finished whatever came before; mutate decides whether that
         * transition is reported.
         */
        fun reduce(state: State, readerState: ReaderState.Configured): State = State.ReaderConfigurationFinished(
            readerState.info.serial,
            readerState.info.model.identifier(readerState.info.capabilities),
            appInfo.sdkVersion,
        )


        /**
         * Property initialisers run in order, so state exists once construction ends, before
         * register can attach the observer that reads it.
         */
        private val state: MutableState<State> = MutableState.create(State.Initial, ::mutate)

        /**
         * Compares the old and new state to pick an event. For example, Initial then Started sends
         * "Started", then Failed sends "Failed"; a later Started arriving after Failed matches no
         * branch and sends nothing.
         */
        internal fun mutate(old: State, state: State) {
            if (old is State.Initial && state is State.ReaderConfigurationStarted) {
                dispatch("Started", JSONObject().apply {
                    put("serialNumber", state.serial)
                    put("readerType", state.readerType)
                    put("sdkVersion", state.sdkVersion)
                })
            }
            // A failure is reported only when the state was Started just before it; a Failed
            // arriving from Initial is not sent.
            if (old is State.ReaderConfigurationStarted && state is State.ReaderConfigurationFailed) {
                dispatch("Failed", JSONObject().apply {
                    put("serialNumber", state.serial)
                    put("readerType", state.readerType)
                    put("error", state.error.toString())
                    put("sdkVersion", state.sdkVersion)
                })
            }
            // Likewise, Finished is reported only when the state was Started just before it.
            if (old is State.ReaderConfigurationStarted && state is State.ReaderConfigurationFinished) {
                dispatch("Finished", JSONObject().apply {
                    put("serialNumber", state.serial)
                    put("readerType", state.readerType)
                    put("sdkVersion", state.sdkVersion)
                })
            }
        }

        /**
         * Every event shares the same domain, subdomain and page; only the action and payload
         * vary.
         */
        private fun dispatch(action: String, payload: JSONObject) {
            analytics.dispatch(
                Gdp.Event(
                    domain = "CardReader",
                    subdomain = "Configuration",
                    page = "Background",
                    action = action,
                    payload = payload
                )
            )
        }

        /**
         * Observer callbacks are delivered on the given events loop.
         */
        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }
    }

    /**
     * A duplicate tag throws AssertionError before anything is created. The observer is stored
     * under the lock and attached after the lock is released.
     */
    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        synchronized(this) {
            if (observers.contains(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }

            ReaderConfigurationStateObserver(
                reader = reader, analytics = analytics, appInfo = appInfo
            ).also { observers[tag] = it }
        }.also { observer ->
            observer.register(eventsLoop)
        }
    }

    /**
     * An unknown tag makes remove return null, so nothing is detached.
     */
    override fun forget(tag: String) {
        synchronized(this) {
            observers.remove(tag)
        }?.also { observer ->
            observer.unregister()
        }
    }
}
