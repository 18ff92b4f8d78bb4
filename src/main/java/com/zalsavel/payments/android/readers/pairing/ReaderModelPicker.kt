/*
 * Defines the reader-model picker as a state machine. Callers send Actions through `action` and
 * observe `State` through `state`, while Internal actions carry the results of config lookup,
 * model filtering and detection. `create` builds the implementation with a filtered model provider
 * and a scanner that share one events loop.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.ReaderModel

internal interface ReaderModelPicker {

    /**
     * Represents the current state of the model picker
     */
    sealed class State {
        object Initial : State() {
            override fun toString(): String = "Initial"
        }

        object Loading : State() {
            override fun toString(): String = "Loading"
        }

        /**
         * Only the count is printed. For example, three models give "SelectModel[3]".
         */
        class SelectModel(val availableModels: List<AvailableModel>) : State() {
            override fun toString() = "SelectModel[${availableModels.size}]"
        }

        /**
         * A reader model was selected
         *
         * @property selectionSkipped indicates model picker was skipped
         */
        class Done(
            val model: ReaderModel,
            val selectionSkipped: Boolean
        ) : State() {
            /**
             * `selectionSkipped` does not appear in the string form.
             */
            override fun toString() = "Done[$model]"
        }

        class Failed(val error: Error) : State() {
            override fun toString() = "Failed[$error]"
        }
    }

    /**
     * Represents the possible actions that can be applied to [ReaderModelPicker].
     */
    sealed class Action {

        object Start : Action() {
            override fun toString(): String = "Start"
        }

        object Stop : Action() {
            override fun toString(): String = "Stop"
        }

        /**
         * UI event that selects the specified [model].
         *
         * @property model the model to be used.
         */
        class Select(val model: ReaderModel) : Action() {
            override fun toString(): String = "Select[$model]"
        }


        /**
         * Internal actions are visible only inside the module and report the outcomes of the
         * picker's own lookups.
         */
        internal sealed class Internal : Action() {
            object NoUserConfig : Internal() {
                override fun toString(): String = "NoUserConfig"
            }

            object NoAvailableModels : Internal() {
                override fun toString(): String = "NoAvailableModels"
            }

            class AvailableModels(
                val availableModels: List<ReaderModel>
            ) : Internal() {
                /**
                 * The model list is not printed, unlike SelectModel, which shows its size.
                 */
                override fun toString(): String = "AvailableModels"
            }

            /**
             * Pairs a reader model with the devices found for it.
             */
            class Detected(
                val readerModel: ReaderModel,
                val detected: List<Device>
            ) : Internal() {
                override fun toString(): String = "Detected"
            }
        }
    }


    /**
     * Carried by `State.Failed`.
     */
    enum class Error {
        Cancelled,
        NoAvailableModel,
        NotAuthenticated,
    }


    /**
     * The fully qualified name is needed because inside this interface `State` means the nested
     * sealed class.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    /**
     * Action that is applied to [ReaderModelPicker].
     */
    fun action(action: Action)

    companion object {
        // The one events loop is passed to both the picker and its scanner. The scanner factory is
        // used only by the scanner wrapper.
        internal fun create(
            userConfig: com.zalsavel.android.commons.state.State<UserConfig>,
            eventsLoop: EventsLoop,
            readerScannerFactory: (ReaderModel) -> ReaderScanner
        ): ReaderModelPicker = ReaderModelPickerImpl(
            supportedModelsProvider = { config ->
                PAIRING_SUPPORTED_MODELS.filter {
                    // A model from PAIRING_SUPPORTED_MODELS is kept if it matches any reader in
                    // the config, and its list order is preserved. An empty `supportedReaders`
                    // list leaves no models.
                    config.supportedReaders.any { supportedReader ->
                        it.hasIdentifier(supportedReader)
                    }
                }
            },
            userConfig = userConfig,
            eventsLoop = eventsLoop,
            scanner = ReaderModelPickerScannerImpl(
                eventsLoop = eventsLoop,
                readerScannerFactory = readerScannerFactory
            )
        )
    }
}
