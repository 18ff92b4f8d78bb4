/*
 * Defines the contract for bonding with one card reader. Callers drive it by sending Action values
 * to action() and watch progress through the observable state. A run ends in Done, which carries a
 * tag and the reader info, or in Failed, which carries an Error. The companion's create picks a
 * vendor-specific implementation from the ReaderModel. It wires in Bluetooth access, the readers
 * manager and key storage as each vendor needs them.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.manager.readers
import com.zalsavel.payments.android.readers.storage.EncryptionKeysStorage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderV2
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderBonderV1
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderBonderV2

interface ReaderBonder {

    sealed class State {
        object Initial : State()
        object Connecting : State()

        /**
         * toString returns only the state's name, so the code value does not appear in string
         * output such as logs.
         */
        class ConfirmCode internal constructor(val code: Int) : State() {
            override fun toString(): String {
                return "ConfirmCode"
            }
        }

        class ConfirmCodeOnReader internal constructor(val code: Int) : State() {
            override fun toString(): String {
                return "ConfirmCodeOnReader"
            }
        }

        object AdvertisingStopNeeded : State() {
            override fun toString(): String {
                return "AdvertisingStopNeeded"
            }
        }

        object Finalizing : State() {
            override fun toString(): String {
                return "Finalizing"
            }
        }

        class Done internal constructor(
            val tag: String,
            val info: CardReaderInfo
        ) : State() {
            override fun toString(): String {
                return "Done"
            }
        }

        /**
         * Unlike the code states, toString here includes the error value.
         */
        class Failed internal constructor(val error: Error) : State() {
            override fun toString(): String {
                return "Failed[$error]"
            }
        }
    }

    sealed class Action {
        object Start : Action() {
            override fun toString(): String {
                return "Start"
            }
        }

        object Stop : Action() {
            override fun toString(): String {
                return "Stop"
            }
        }

        object ConfirmCode : Action() {
            override fun toString(): String {
                return "ConfirmCode"
            }
        }

        object ContinueBonding : Action() {
            override fun toString(): String {
                return "ContinueBonding"
            }
        }
    }

    enum class Error {
        Cancelled,
        Failed,
        TransportError,
        InvalidHardware,
        CodeRejected,
        ConfirmCodeTimeout,
        InvalidPublicKey,
        InvalidNonce,
        NoEncryption
    }

    fun action(action: Action)

    /**
     * The type is fully qualified because inside this interface the bare name State resolves to
     * the nested sealed class.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    companion object {
        internal fun create(
            bluetooth: Bluetooth,
            manager: ReadersManager,
            keyStorage: EncryptionKeysStorage,
            model: ReaderModel,
            name: String,
            address: String,
            color: ReaderColor
        ): ReaderBonder =
            when (model) {
                // The reader is supplied as a lambda, so DatecsReaderV2 and its peripheral are
                // built only when the bonder invokes it, not when create runs. V2 passes 2 as the
                // second argument of peripheral, while V1 passes 1.
                ReaderModel.DatecsV2 -> ReaderBonderV2(
                    manager, keyStorage,
                    EventsLoop.readers, address,
                    { DatecsReaderV2(bluetooth.peripheral(address, 2), name, color) }
                )

                // The V1 bonder gets an already-built peripheral and the Bluetooth object. Key
                // storage, color and the events loop are not passed to it.
                ReaderModel.DatecsV1 -> ReaderBonderV1(
                    bluetooth,
                    bluetooth.peripheral(address, 1),
                    name,
                    manager
                )

                // DatecsTouchV1 is not in PAIRING_SUPPORTED_MODELS and fails here with an
                // AssertionError.
                ReaderModel.DatecsTouchV1 -> throw AssertionError("Not supported reader")
            }
    }
}
