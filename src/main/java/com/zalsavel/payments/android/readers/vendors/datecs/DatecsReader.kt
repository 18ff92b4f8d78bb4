/*
 * Declares the reader interface and the sealed hierarchy of state values a reader moves through.
 * The stages are connection and pairing, sleep and wake-up, configuration, stats and firmware
 * update, and then a full card transaction: gratuity, installments, descriptors, PIN,
 * authorization, validation, signature, card removal and closing messages. The classes only hold
 * data: every constructor parameter is a val, and the only behavior any of them adds is toString,
 * which returns a fixed label or a label with one detail. Later states repeat the fields of
 * earlier ones, such as info, stats, configuration and transaction, so one value carries the
 * context built up to that point. Each class also implements an interface from the core,
 * configurator, update, gratuity, installment or transaction packages, which lets generic
 * components recognize it without knowing this reader. Several nested classes do not extend State
 * and implement only such interfaces, so a when over State does not reach them.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.payment.CardPaymentApp
import com.zalsavel.payments.android.payment.GratuityManager
import com.zalsavel.payments.android.payment.GratuityRequestType
import com.zalsavel.payments.android.payment.GratuityValueError
import com.zalsavel.payments.android.payment.InstallmentManager
import com.zalsavel.payments.android.payment.InstallmentOption
import com.zalsavel.payments.android.payment.MerchantInfo
import com.zalsavel.payments.android.payment.PaymentCanceledMessageState
import com.zalsavel.payments.android.payment.PaymentMethod
import com.zalsavel.payments.android.payment.RemoveCardCommand
import com.zalsavel.payments.android.payment.RemoveCardState
import com.zalsavel.payments.android.payment.Signature
import com.zalsavel.payments.android.payment.ThankYouMessageState
import com.zalsavel.payments.android.payment.TransactionApprovedMessageState
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionAuthorizerState
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorState
import com.zalsavel.payments.android.payment.TransactionValidatorState
import com.zalsavel.payments.android.payment.TransactionsInitializer
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherStates
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsTransactionsInitializer
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.storage.ChannelEncryption
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcher

/**
 * Adds no members beyond Reader and serves as the enclosing scope of State. Because the interface
 * is internal, the public nested classes below are also usable only inside this module.
 */
internal interface DatecsReader : Reader {

    /**
     * State itself implements ReaderState, so every subclass is a ReaderState. Each subclass also
     * implements a narrower interface that outside code uses to classify it, for example as
     * Connecting or Ready. Being sealed, a when with a State subject can be exhaustive over the
     * subclasses declared here.
     */
    sealed class State : ReaderState {

        /**
         * Data objects are singletons with equality by type and a toString equal to their simple
         * name. They are used for states that carry no fields.
         */
        internal data object Initial : State(), ReaderState.Initial
        internal data object Disconnecting : State(), ReaderState.Disconnecting
        /**
         * Disconnecting and Disconnected carry no fields and map directly onto the matching core
         * states.
         */
        internal data object Disconnected : State(), ReaderState.Disconnected

        /**
         * AttachedToTransport and Connecting both report as ReaderState.Connecting, so code that
         * checks only the core interface cannot tell them apart. Only a match on the concrete
         * object can.
         */
        internal data object AttachedToTransport : State(), ReaderState.Connecting
        internal data object Connecting : State(), ReaderState.Connecting

        // readers power management states
        internal data object FallingInSleep : State(), ReaderState.FallingInSleep
        /**
         * DeepSleep reports as ReaderState.FallingInSleep, the same core state as FallingInSleep,
         * and not as ReaderState.Sleeping.
         */
        internal data object DeepSleep : State(), ReaderState.FallingInSleep
        /**
         * Holds the cnValue bytes for the sleeping phase, and WakingUp carries a cnValue of the
         * same type. This is a plain class, so equals compares references: two Sleeping values
         * holding equal bytes are not equal.
         */
        internal class Sleeping(internal val cnValue: ByteArray) : State(),
            ReaderState.Sleeping {
            /**
             * The fixed label keeps the byte array out of string output. Each byte-holding class
             * below follows the same pattern.
             */
            override fun toString(): String {
                return "Sleeping"
            }
        }

        /**
         * Carries cnValue into the wake-up phase and reports as ReaderState.WakingUp.
         */
        internal class WakingUp(val cnValue: ByteArray) : State(),
            ReaderState.WakingUp {
            override fun toString(): String {
                return "WakingUp"
            }
        }

        /**
         * Also reports as ReaderState.WakingUp, so generic code sees AwaitingAwake and WakingUp as
         * one phase. It holds wakeUpChain instead of cnValue.
         */
        internal class AwaitingAwake(val wakeUpChain: ByteArray) : State(),
            ReaderState.WakingUp {
            override fun toString(): String {
                return "AwaitingAwake"
            }
        }

        /**
         * Unauthorized and the pairing states that follow report as ReaderState.Connecting, so
         * from outside, pairing is part of connecting. The exceptions are InvalidKey, which
         * reports as Invalid, and CheckValueTimeout and PairingFailed, which report as
         * Disconnecting.
         */
        internal data object Unauthorized : State(), ReaderState.Connecting

        /**
         * Holds a key together with a one-byte keyType. Like the other byte-array holders it uses
         * reference equality, and its label shows neither field.
         */
        internal class PairingStarted(val keyType: Byte, val key: ByteArray) :
            State(), ReaderState.Connecting {
            override fun toString(): String {
                return "PairingStarted"
            }
        }

        /**
         * Holds the confirm bytes as they stand, with no copying done here.
         */
        internal class ConfirmShared(val confirm: ByteArray) : State(),
            ReaderState.Connecting {
            override fun toString(): String {
                return "ConfirmShared"
            }
        }

        /**
         * Holds the nonce bytes. Its label, like the others, omits the array.
         */
        internal class NonceShared(val nonce: ByteArray) : State(),
            ReaderState.Connecting {
            override fun toString(): String {
                return "NonceShared"
            }
        }

        /**
         * Reports as ReaderState.Invalid, the same core state as the final Invalid object, so code
         * that checks only the core interface treats a bad key like an invalid reader.
         */
        internal data object InvalidKey : State(), ReaderState.Invalid

        /**
         * The check-value states carry no data. CheckValueConfirmed and CheckValueRejected still
         * report as Connecting, while CheckValueTimeout moves to Disconnecting.
         */
        internal data object DisplayingCheckValue : State(), ReaderState.Connecting
        internal data object CheckValueConfirmed : State(), ReaderState.Connecting
        internal data object CheckValueRejected : State(), ReaderState.Connecting
        internal data object CheckValueTimeout : State(), ReaderState.Disconnecting
        /**
         * Reports as Disconnecting, the same as CheckValueTimeout, so both end the connection
         * attempt in the eyes of generic code.
         */
        internal data object PairingFailed : State(), ReaderState.Disconnecting

        /**
         * PairingFinished still reports as Connecting. The link counts as connecting until later
         * states report otherwise.
         */
        internal data object PairingFinished : State(), ReaderState.Connecting
        /**
         * Holds the ChannelEncryption to be checked. The fixed label keeps its contents out of
         * string output.
         */
        internal class VerifyKey(val encryption: ChannelEncryption) : State(),
            ReaderState.Connecting {
            override fun toString(): String {
                return "VerifyKey"
            }
        }

        /**
         * Reports as ReaderState.Unknown and carries no fields.
         */
        internal data object Unknown : State(), ReaderState.Unknown

        /**
         * Reports as ReaderState.NotConfigured even though it carries a message and a
         * configuration context, the same fields as ConfigurationStarting. Generic code therefore
         * sees an unconfigured reader here.
         */
        internal class EnableBarcodeScanner(
            override val info: CardReaderInfo,
            val message: String,
            val configurationContext: ReaderConfigurator.ConfigurationContext
        ) : State(), ReaderState.NotConfigured {
            override fun toString(): String {
                return "EnableBarcodeScanner"
            }
        }

        /**
         * Holds only the reader info. No stats or configuration exist at this stage.
         */
        internal class NotConfigured(override val info: CardReaderInfo) : State(),
            ReaderState.NotConfigured {
            override fun toString(): String {
                return "NotConfigured"
            }
        }

        /**
         * Implements ReaderConfigurator.State with only info as an override. message and
         * configurationContext are plain vals, so code that holds the interface type must match
         * this class to read them.
         */
        internal class ConfigurationStarting(
            override val info: CardReaderInfo,
            val message: String,
            val configurationContext: ReaderConfigurator.ConfigurationContext
        ) : State(), ReaderConfigurator.State {
            override fun toString(): String {
                return "ConfigurationStarting"
            }
        }

        /**
         * Here configurationContext is an override, so the configurator's Started interface
         * exposes it. The message carried by ConfigurationStarting is not kept.
         */
        internal class ConfigurationStarted(
            override val info: CardReaderInfo,
            override val configurationContext: ReaderConfigurator.ConfigurationContext
        ) : State(), ReaderConfigurator.State.Started {
            override fun toString(): String {
                return "ConfigurationStarted"
            }
        }

        /**
         * Carries a batch of ParametrisedCommand values with a list of raw byte-array results and
         * a context string. The lists are read-only List views, but the ByteArray contents inside
         * them can still be changed.
         */
        internal class ConfigurationBatch(
            override val info: CardReaderInfo,
            override val configurationContext: ReaderConfigurator.ConfigurationContext,
            override val commands: List<ParametrisedCommand>,
            override val results: List<ByteArray>,
            override val context: String
        ) : State(), ReaderConfigurator.State.Batch {
            override fun toString(): String {
                return "ConfigurationBatch"
            }
        }

        /**
         * Keeps results and context but drops the command list held by ConfigurationBatch.
         */
        internal class ConfigurationResult(
            override val info: CardReaderInfo,
            override val configurationContext: ReaderConfigurator.ConfigurationContext,
            override val results: List<ByteArray>,
            override val context: String
        ) : State(), ReaderConfigurator.State.BatchResult {
            override fun toString(): String {
                return "ConfigurationResult"
            }
        }

        /**
         * The configurationContext is no longer kept. Instead it holds named commands keyed by
         * string (so each name maps to at most one command), the software update data and the PIN
         * bypass support value.
         */
        internal class ConfigurationCommunicationFinished(
            override val info: CardReaderInfo,
            override val namedCommands: Map<String, NamedCommand>,
            override val softwareUpdate: ReaderSoftwareUpdate,
            override val pinByPassSupport: PinByPassSupported,
        ) : State(), ReaderConfigurator.State.CommunicationFinished {
            override fun toString(): String {
                return "ConfigurationCommunicationFinished"
            }
        }

        /**
         * Implements only ReaderConfigurator.State and does not extend State. A when over State
         * does not include it, and code must match it by this class or by the configurator
         * interface.
         */
        internal class ConfigurationFailing(
            override val info: CardReaderInfo,
            val error: ReaderConfigurator.Error,
            val message: String,
        ) : ReaderConfigurator.State {
            /**
             * Appends the error's name, so an error whose name is X gives ConfigurationFailing(X).
             */
            override fun toString(): String {
                return "ConfigurationFailing(${error.name})"
            }
        }

        /**
         * Also lies outside the State hierarchy. Here error is an override, so the configurator's
         * Failed interface exposes it, whereas in ConfigurationFailing it is a plain val.
         */
        internal class ConfigurationFailed(
            override val info: CardReaderInfo,
            override val error: ReaderConfigurator.Error
        ) : ReaderConfigurator.State.Failed {
            override fun toString(): String {
                return "ConfigurationFailed(${error.name})"
            }
        }

        /*
         * Descriptors fetcher
         */

        internal class FetchUpdateDescriptors(
            override val info: CardReaderInfo,
            override val configuration: ReaderConfiguration
        ) : DatecsUpdateDescriptorsFetcher.State.Fetch {
            /**
             * FetchUpdateDescriptors implements the update descriptors fetcher's Fetch interface
             * and does not extend State. It holds info and configuration but no stats.
             */
            override fun toString(): String {
                return "FetchUpdateDescriptors"
            }
        }

        /**
         * Another state outside State. It adds a command batch, raw results and a context string
         * to the configuration, in the same layout as ConfigurationBatch.
         */
        internal class FetchUpdateDescriptorsBatch(
            override val info: CardReaderInfo,
            override val configuration: ReaderConfiguration,
            override val commands: List<ParametrisedCommand>,
            override val results: List<ByteArray>,
            override val context: String
        ) : DatecsUpdateDescriptorsFetcher.State.Batch {
            override fun toString(): String {
                return "FetchUpdateDescriptorsBatch"
            }
        }

        /*
         * Stats Fetcher
         */

        internal class FetchingBatteryStats(
            override val info: CardReaderInfo,
            val configuration: ReaderConfiguration,
            val stats: CardReaderStats,
        ) : ReaderState.Configuring {
            /**
             * FetchingBatteryStats and FetchingCardPresenceStats report as ReaderState.Configuring
             * and do not extend State. Only info is an override, so configuration and stats are
             * plain vals read through these classes. The two hold identical fields and differ only
             * by type.
             */
            override fun toString(): String {
                return "FetchingBatteryStats"
            }
        }

        internal class FetchingCardPresenceStats(
            override val info: CardReaderInfo,
            val configuration: ReaderConfiguration,
            val stats: CardReaderStats,
        ) : ReaderState.Configuring {
            override fun toString(): String {
                return "FetchingCardPresenceStats"
            }
        }

        /**
         * The first state to expose info, stats and configuration together as overrides, which
         * means ReaderState.Configured declares all three.
         */
        internal class Configured(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
        ) : State(), ReaderState.Configured {
            override fun toString(): String {
                return "Configured"
            }
        }

        /**
         * Already reports as ReaderState.Ready while still carrying a message. Unlike Ready, it
         * does not implement ReadyForTransaction.
         */
        internal class SwitchingToReady(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            val message: String
        ) : State(), ReaderState.Ready {
            override fun toString(): String {
                return "SwitchingToReady"
            }
        }

        /**
         * Also implements TransactionReaderStates.ReadyForTransaction, so code looking for a
         * reader that can start a transaction accepts this state.
         */
        internal class Ready(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
        ) : State(), ReaderState.Ready, TransactionReaderStates.ReadyForTransaction {
            override fun toString(): String {
                return "Ready"
            }
        }

        /**
         * Mirrors SwitchingToReady: it reports as ReaderState.WaitingForAmount, carries a message,
         * and does not implement ReadyForTransaction.
         */
        internal class SwitchingToWaitingForAmount(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            val message: String
        ) : State(), ReaderState.WaitingForAmount {
            override fun toString(): String {
                return "SwitchingToWaitingForAmount"
            }
        }

        /**
         * Like Ready, implements ReadyForTransaction. The class is public but is effectively
         * limited to the module by the internal enclosing interface.
         */
        class WaitingForAmount(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
        ) : State(), ReaderState.WaitingForAmount, TransactionReaderStates.ReadyForTransaction {
            override fun toString(): String {
                return "WaitingForAmount"
            }
        }

        /*
         * Firmware update
         */

        class SwitchingToUpdating(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            val message: String
        ) : State(), ReaderState.Updating {
            /**
             * SwitchingToUpdating reports as ReaderState.Updating and carries a message. It is not
             * ReadyForTransaction.
             */
            override fun toString(): String {
                return "SwitchingToUpdating"
            }
        }

        /**
         * UpdateStarted, UpdateBatch, UpdateBatching and UpdateFailed all implement
         * ReadyForTransaction, so a check for that interface alone also matches a reader in the
         * middle of an update.
         */
        class UpdateStarted(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
        ) : State(), UpdateReaderStates.Started, TransactionReaderStates.ReadyForTransaction {
            /**
             * Appends the string form of stats.updateStatus: a status that prints as S gives
             * "UpdateStarted [S]". UpdateBatch, UpdateBatching and UpdateFailed format the same
             * way.
             */
            override fun toString(): String {
                return "UpdateStarted [${stats.updateStatus}]"
            }
        }

        class UpdateBatch(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration
        ) : State(), UpdateReaderStates.Started, TransactionReaderStates.ReadyForTransaction {

            override fun toString(): String {
                return "UpdateBatch [${stats.updateStatus}]"
            }
        }

        /**
         * Holds a ParametrisedCommand.Builder rather than a built command. The transaction is
         * optional and defaults to null when a caller omits it.
         */
        class UpdateBatching(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            val command: ParametrisedCommand.Builder,
            val transaction: TransactionInfo? = null,
        ) : State(), UpdateReaderStates.Started, TransactionReaderStates.ReadyForTransaction {
            override fun toString(): String {
                return "UpdateBatching [${stats.updateStatus}]"
            }
        }

        /**
         * Reports as UpdateReaderStates.Failed yet stays ReadyForTransaction, unlike the three
         * rebooting states below.
         */
        class UpdateFailed(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val error: UpdateReaderError
        ) : State(), UpdateReaderStates.Failed, TransactionReaderStates.ReadyForTransaction {
            override fun toString(): String {
                return "UpdateFailed [${stats.updateStatus}]"
            }
        }

        /**
         * Holds the builder for the reboot step. UpdateRebooting, UpdateApplying and
         * UpdateReconnecting all report as UpdateReaderStates.Rebooting and none is
         * ReadyForTransaction.
         */
        class UpdateRebooting(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            val command: ParametrisedCommand.Builder
        ) : State(), UpdateReaderStates.Rebooting {
            override fun toString(): String {
                return "UpdateRebooting"
            }
        }

        /**
         * Carries only info, stats and configuration. The reboot builder held by UpdateRebooting
         * is not kept.
         */
        class UpdateApplying(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration
        ) : State(), UpdateReaderStates.Rebooting {
            override fun toString(): String {
                return "UpdateApplying"
            }
        }

        /**
         * Has the same fields as UpdateApplying and differs from it only by type and label.
         */
        class UpdateReconnecting(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration
        ) : State(), UpdateReaderStates.Rebooting {
            override fun toString(): String {
                return "UpdateReconnecting"
            }
        }

        /*
         * Transaction
         */

        class TransactionStarted(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo
        ) : State(), TransactionReaderStates.TransactionStarted {
            /**
             * From TransactionStarted on, every class carries a non-null TransactionInfo, unlike
             * UpdateBatching, where it may be null.
             */
            override fun toString(): String {
                return "TransactionStarted"
            }
        }

        /**
         * Implements only the base TransactionReaderStates marker, so mode and configs are plain
         * vals. SelectingAccessibilityMode carries the same pair as overrides of its narrower
         * interface.
         */
        class TransactionStoppingToSelectAccessibilityMode(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            val mode: AccessibilityModeType,
            val configs: List<AccessibilityModeConfig>
        ) : State(), TransactionReaderStates {
            override fun toString(): String {
                return "TransactionStoppingToSelectAccessibilityMode"
            }
        }

        /**
         * Exposes mode and configs through TransactionReaderStates.SelectingAccessibilityMode. An
         * empty configs list is accepted as is.
         */
        class SelectingAccessibilityMode(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val mode: AccessibilityModeType,
            override val configs: List<AccessibilityModeConfig>
        ) : State(), TransactionReaderStates.SelectingAccessibilityMode {
            override fun toString(): String {
                return "SelectingAccessibilityMode"
            }
        }

        /**
         * Implements GratuityManager.State and does not extend State. requestType, maxPercentage
         * and allowCents describe the request and are repeated by each gratuity state up to
         * ShowingGratuityErrorMessage. command is a nullable CroneCommand.
         */
        class WaitingForGratuity(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val requestType: GratuityRequestType,
            override val maxPercentage: Int,
            override val allowCents: Boolean,
            val command: CroneCommand?,
        ) : GratuityManager.State {
            override fun toString(): String {
                return "WaitingForGratuity"
            }
        }

        /**
         * Carries the failure reason with the gratuity parameters. CancelingGratuity holds the
         * same fields but implements only the plain GratuityManager.State.
         */
        class CancelGratuityRequested(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val requestType: GratuityRequestType,
            override val maxPercentage: Int,
            override val allowCents: Boolean,
            val reason: TransactionFailureReason
        ) : GratuityManager.State.CancelGratuityRequested {
            override fun toString(): String {
                return "CancelGratuityRequested"
            }
        }

        /**
         * Same fields as CancelGratuityRequested. Only the type distinguishes the requested step
         * from the one in progress.
         */
        class CancelingGratuity(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val requestType: GratuityRequestType,
            override val maxPercentage: Int,
            override val allowCents: Boolean,
            val reason: TransactionFailureReason
        ) : GratuityManager.State {
            override fun toString(): String {
                return "CancelingGratuity"
            }
        }

        /**
         * Adds the gratuity amount as a Long together with its GratuityStatus. The unit of the
         * amount is not fixed by this class.
         */
        class GratuityProvided(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val requestType: GratuityRequestType,
            override val maxPercentage: Int,
            override val allowCents: Boolean,
            override val gratuity: Long,
            override val status: GratuityManager.GratuityStatus
        ) : GratuityManager.State.GratuityProvided {
            override fun toString(): String {
                return "GratuityProvided"
            }
        }

        /**
         * Also implements TransactionReaderStates.RequestingGratuity.GratuityValueInvalid, so
         * transaction observers see an invalid gratuity value while the message is shown. failure
         * defaults to null.
         */
        class ShowingGratuityErrorMessage(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val requestType: GratuityRequestType,
            override val maxPercentage: Int,
            override val allowCents: Boolean,
            override val error: GratuityValueError,
            val message: String,
            val failure: TransactionFailureReason? = null,
        ) : GratuityManager.State,
            TransactionReaderStates.RequestingGratuity.GratuityValueInvalid {
            override fun toString(): String {
                return "ShowingGratuityErrorMessage"
            }
        }

        /**
         * Drops maxPercentage and allowCents, keeping requestType and the error that was shown.
         */
        class GratuityErrorMessageShown(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val requestType: GratuityRequestType,
            override val error: GratuityValueError
        ) : GratuityManager.State.ShowingError {
            /**
             * The when has no else branch, which compiles only because GratuityValueError is
             * sealed with exactly these two subtypes. Adding a subtype will break this label until
             * a branch is added. For example, a TooHigh error gives
             * "GratuityErrorMessageShown[TooHigh]".
             */
            override fun toString(): String {
                return "GratuityErrorMessageShown[${
                    when (error) {
                        is GratuityValueError.TooLow -> {
                            "TooLow"
                        }

                        is GratuityValueError.TooHigh -> {
                            "TooHigh"
                        }
                    }
                }]"
            }
        }

        /**
         * Carries only the base transaction fields. The gratuity value itself is not held here, so
         * it must be read from the TransactionInfo or from an earlier state.
         */
        class HasGratuityValue(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
        ) : GratuityManager.State.HasGratuityValue {
            override fun toString(): String {
                return "HasGratuityValue"
            }
        }

        /**
         * Implements only the base TransactionReaderStates marker and does not extend State.
         * failure is nullable but has no default, so callers must pass it explicitly.
         */
        class ShowingWaitingForInstallmentMessage(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            val options: List<InstallmentOption>,
            val message: String,
            val failure: TransactionFailureReason?,
        ) : TransactionReaderStates {
            override fun toString(): String {
                return "ShowingWaitingForInstallmentMessage"
            }
        }

        /**
         * Exposes the installment options through InstallmentManager.State.WaitingForInstallment.
         * The list is taken as given, empty or not.
         */
        class WaitingForInstallment(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val options: List<InstallmentOption>
        ) : InstallmentManager.State.WaitingForInstallment {
            override fun toString(): String {
                return "WaitingForInstallment"
            }
        }

        /**
         * Holds the single chosen InstallmentOption. The options list from the waiting state is
         * not kept.
         */
        class InstallmentSelected(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val option: InstallmentOption,
        ) : InstallmentManager.State.InstallmentSelected {
            override fun toString(): String {
                return "InstallmentSelected"
            }
        }

        /**
         * Implements TransactionReaderStates.HasFinalAmount without extending State, carrying only
         * the four base fields.
         */
        class HasFinalAmount(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo
        ) : TransactionReaderStates.HasFinalAmount {
            override fun toString(): String {
                return "HasFinalAmount"
            }
        }

        // descriptors
        class FetchDescriptorsBatch(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val commands: List<ParametrisedCommand>,
            override val results: List<ByteArray>
        ) : State(), DatecsDescriptorsFetcherStates.Batch {
            /**
             * Holds the descriptor command batch with raw results. Unlike ConfigurationBatch, it
             * has no context string.
             */
            override fun toString(): String {
                return "FetchDescriptorsBatch"
            }
        }

        /**
         * Implements only the base DatecsDescriptorsFetcherStates marker and carries the failure
         * reason.
         */
        class FetchDescriptorsCanceled(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            val reason: TransactionFailureReason,
        ) : State(), DatecsDescriptorsFetcherStates {
            override fun toString(): String {
                return "FetchDescriptorsBatch"
            }
        }

        /**
         * Exposes the fetched descriptors as a list of byte arrays through
         * TransactionReaderStates.HasDescriptors.
         */
        class HasDescriptors(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val descriptors: List<ByteArray>
        ) : State(), TransactionReaderStates.HasDescriptors {
            override fun toString(): String {
                return "HasDescriptors"
            }
        }

        // delegate initialization
        class TransactionFetchingCardState(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            val descriptors: List<ByteArray>,
            val context: String,
            val command: CroneCommand,
            val scheduledFailure: TransactionFailureReason? = null,
        ) : State(), TransactionsInitializer.State.Initializing {
            override fun toString(): String {
                return "TransactionInitializing"
            }
        }

        /**
         * TransactionFetchingCardState and TransactionInitializing have identical fields and both
         * implement TransactionsInitializer.State.Initializing, so only the concrete class
         * distinguishes them. scheduledFailure defaults to null.
         */
        class TransactionInitializing(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            val descriptors: List<ByteArray>,
            val context: String,
            val command: CroneCommand,
            val scheduledFailure: TransactionFailureReason? = null,
        ) : State(), TransactionsInitializer.State.Initializing {
            override fun toString(): String {
                return "TransactionInitializing"
            }
        }

        /**
         * Keeps descriptors and context but drops the CroneCommand and scheduledFailure held by
         * the initializing states.
         */
        class TransactionInitialized(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            val descriptors: List<ByteArray>,
            val context: String,
        ) : State(), TransactionsInitializer.State.Initialized {
            override fun toString(): String {
                return "TransactionInitialized"
            }
        }

        /**
         * Exposes the candidate CardPaymentApp list through the SelectExtApp interface, and
         * carries descriptors and context along.
         */
        class SelectPaymentApp(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val apps: List<CardPaymentApp>,
            val descriptors: List<ByteArray>,
            val context: String,
        ) : State(), TransactionsInitializer.State.SelectExtApp {
            /**
             * Joins the apps' own string forms with commas: apps printing as A and B give
             * "SelectPaymentApp[A,B]", and an empty list gives "SelectPaymentApp[]".
             */
            override fun toString(): String {
                return "SelectPaymentApp[${apps.joinToString(",")}]"
            }
        }

        /**
         * Implements only the base TransactionsInitializer.State and holds the CroneCommand of the
         * selection in progress.
         */
        class SelectingPaymentApp(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            val command: CroneCommand,
            val descriptors: List<ByteArray>,
            val context: String,
        ) : State(), TransactionsInitializer.State {
            override fun toString(): String {
                return "SelectingPaymentApp"
            }
        }

        /**
         * Implements TransactionsInitializer.State.Initialized, the same interface as
         * TransactionInitialized, with the same fields. Code matching that interface treats both
         * alike.
         */
        class PaymentAppSelected(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            val descriptors: List<ByteArray>,
            val context: String,
        ) : State(), TransactionsInitializer.State.Initialized {
            override fun toString(): String {
                return "SelectingExtApplication"
            }
        }

        /**
         * The label includes the message's string form, for example
         * "TransactionMessageFromReader[M]" for a message printing as M.
         */
        class TransactionMessageFromReader(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val message: TransactionPaymentMessagesManager.MessageType,
            val descriptors: List<ByteArray>,
            val context: String,
        ) : State(), TransactionPaymentMessagesManager.State.MessageFromReader {
            override fun toString(): String {
                return "TransactionMessageFromReader[$message]"
            }
        }

        /**
         * TransactionConfirmedByReader and TransactionCanceledByReader carry identical fields,
         * including the payment method and the raw response list. They differ only by the
         * interface each implements.
         */
        class TransactionConfirmedByReader(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val descriptors: List<ByteArray>,
            override val method: PaymentMethod,
            override val response: List<ByteArray>,
            override val context: String,
        ) : State(), DatecsTransactionsInitializer.State.TransactionConfirmed {
            override fun toString(): String {
                return "TransactionConfirmedByReader"
            }
        }

        class TransactionCanceledByReader(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val descriptors: List<ByteArray>,
            override val method: PaymentMethod,
            override val response: List<ByteArray>,
            override val context: String,
        ) : State(), DatecsTransactionsInitializer.State.TransactionCanceled {
            override fun toString(): String {
                return "TransactionCanceledByReader"
            }
        }

        /**
         * Keeps only the four base fields. Descriptors and context are not carried into the
         * failure.
         */
        class TransactionInitializationFailed(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
        ) : State(), TransactionsInitializer.State.InitializationFailed {
            override fun toString(): String {
                return "TransactionInitializationFailed"
            }
        }

        /*
         * PinEntrance
         */
        class PinEntrance(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val digits: Int,
            val descriptors: List<ByteArray>,
            val context: String,
        ) : State(), TransactionReaderStates.PinEntrance {
            /**
             * PinEntrance, PinEntranceCanceledByApp and PinEntranceCanceledByReader all implement
             * TransactionReaderStates.PinEntrance, so code matching that interface also matches
             * the canceled variants. Only the concrete class separates them.
             */
            override fun toString(): String {
                return "PinEntrance"
            }
        }

        /**
         * Exposes lastAttempt through TransactionReaderStates.WrongPin, and carries descriptors
         * and context along.
         */
        class WrongPinEntered(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val lastAttempt: Boolean,
            val descriptors: List<ByteArray>,
            val context: String,
        ) : State(), TransactionReaderStates.WrongPin {
            override fun toString(): String {
                return "WrongPinEntered"
            }
        }

        /**
         * The online PIN states carry a TransactionConfig instead of descriptors and context. The
         * online canceled variants below share its interface in the same way as the offline ones.
         */
        class OnlinePinEntrance(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val digits: Int,
            val transactionConfig: TransactionConfig
        ) : State(), TransactionReaderStates.OnlinePinEntrance {
            override fun toString(): String {
                return "OnlinePinEntrance"
            }
        }

        /**
         * Same fields as PinEntrance. Only the type marks the cancellation by the app.
         */
        class PinEntranceCanceledByApp(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val digits: Int,
            val descriptors: List<ByteArray>,
            val context: String,
        ) : State(), TransactionReaderStates.PinEntrance {
            override fun toString(): String {
                return "PinEntranceCanceledByApp"
            }
        }

        /**
         * Same fields as OnlinePinEntrance, and it also reports as
         * TransactionReaderStates.OnlinePinEntrance.
         */
        class OnlinePinEntranceCanceledByApp(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val digits: Int,
            val transactionConfig: TransactionConfig
        ) : State(), TransactionReaderStates.OnlinePinEntrance {
            override fun toString(): String {
                return "OnlinePinEntranceCanceledByApp"
            }
        }

        /**
         * Same fields as PinEntrance. Only the type marks the cancellation by the reader.
         */
        class PinEntranceCanceledByReader(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val digits: Int,
            val descriptors: List<ByteArray>,
            val context: String,
        ) : State(), TransactionReaderStates.PinEntrance {
            override fun toString(): String {
                return "PinEntranceCanceledByReader"
            }
        }

        /**
         * Same fields as OnlinePinEntrance, differing from OnlinePinEntranceCanceledByApp only by
         * type.
         */
        class OnlinePinEntranceCanceledByReader(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val digits: Int,
            val transactionConfig: TransactionConfig
        ) : State(), TransactionReaderStates.OnlinePinEntrance {
            override fun toString(): String {
                return "OnlinePinEntranceCanceledByReader"
            }
        }

        /**
         * Exposes the TransactionConfig and raw response through
         * TransactionAuthorizerState.Required. isTxStopped defaults to false when not passed.
         */
        class TransactionAuthRequired internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            override val response: List<ByteArray>,
            val isTxStopped: Boolean = false
        ) : State(), TransactionAuthorizerState.Required {
            override fun toString(): String {
                return "TransactionAuthRequired"
            }
        }

        /**
         * Implements only the base TransactionAuthorizerState and keeps one CroneCommand event.
         */
        class TransactionAuthCanceled internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            val event: CroneCommand,
        ) : State(), TransactionAuthorizerState {
            override fun toString(): String {
                return "TransactionAuthCanceled"
            }
        }

        /**
         * Exposes commands and results through TransactionAuthorizerState.Batch, plus a list of
         * CroneCommand events held as a plain val.
         */
        class TransactionAuthBatch internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            override val commands: List<ParametrisedCommand>,
            override val results: List<ByteArray>,
            val events: List<CroneCommand>,
        ) : State(), TransactionAuthorizerState.Batch {
            override fun toString(): String {
                return "TransactionAuthBatch"
            }
        }

        /**
         * Holds the same three lists as TransactionAuthBatch, but as plain vals, because it
         * implements only the base TransactionAuthorizerState.
         */
        class TransactionAuthBatchStandby internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            val commands: List<ParametrisedCommand>,
            val results: List<ByteArray>,
            val events: List<CroneCommand>,
        ) : State(), TransactionAuthorizerState {
            override fun toString(): String {
                return "TransactionAuthBatchStandby"
            }
        }

        /**
         * Same lists as the standby state, plus a ParametrisedCommand.Builder for the command in
         * hand.
         */
        class TransactionAuthBatchWaiting internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            val commands: List<ParametrisedCommand>,
            val results: List<ByteArray>,
            val events: List<CroneCommand>,
            val command: ParametrisedCommand.Builder
        ) : State(), TransactionAuthorizerState {
            override fun toString(): String {
                return "TransactionAuthBatchWaiting"
            }
        }

        /**
         * Keeps only the base fields and the TransactionConfig. The batch lists are not carried
         * forward.
         */
        class TransactionAuthBatchDone internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
        ) : State(), TransactionAuthorizerState.BatchDone {
            override fun toString(): String {
                return "TransactionAuthBatchDone"
            }
        }

        /**
         * The raw response and the isDetachedFromReader flag are both required, with no defaults.
         */
        class TransactionValidating internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            override val response: List<ByteArray>,
            override val isDetachedFromReader: Boolean
        ) : State(), TransactionValidatorState.Validating {
            override fun toString(): String {
                return "TransactionValidating"
            }
        }

        /**
         * Replaces the raw response with a TransactionApprovedPayload and keeps the detachment
         * flag.
         */
        class TransactionValidated internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            override val payload: TransactionApprovedPayload,
            override val isDetachedFromReader: Boolean,
        ) : State(), TransactionValidatorState.Validated {
            override fun toString(): String {
                return "TransactionValidated"
            }
        }

        /**
         * Same fields as TransactionValidated but reports as TransactionReaderStates.Approved. Its
         * label is "Approved", not the class name.
         */
        class TransactionApproved internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            override val payload: TransactionApprovedPayload,
            override val isDetachedFromReader: Boolean,
        ) : State(), TransactionReaderStates.Approved {
            override fun toString(): String {
                return "Approved"
            }
        }

        /**
         * transactionConfig is nullable here, so this state can be built without one, unlike the
         * authorization states. showFailureMessage defaults to true.
         */
        class TransactionDeclined(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig?,
            override val reason: TransactionFailureReason,
            val showFailureMessage: Boolean = true
        ) : State(), TransactionReaderStates.Declined {
            /**
             * The label embeds the reason's string form, for example "Declined(R)" for a reason
             * printing as R.
             */
            override fun toString(): String {
                return "Declined($reason)"
            }
        }

        /*
         * Signature
         */
        class SignatureCollecting internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            override val merchantInfo: MerchantInfo,
            override val payload: TransactionApprovedPayload,
            val message: String
        ) : State(), TransactionSignatureCollectorState.Collecting {
            /**
             * Carries merchant info, the approved payload and a message. It has no
             * isDetachedFromReader flag, which SignatureCollected does have.
             */
            override fun toString(): String {
                return "SignatureCollecting"
            }
        }

        /**
         * Adds the collected Signature and the isDetachedFromReader flag to the signature context.
         */
        class SignatureCollected internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            override val merchantInfo: MerchantInfo,
            override val payload: TransactionApprovedPayload,
            override val signature: Signature,
            override val isDetachedFromReader: Boolean,
        ) : State(), TransactionSignatureCollectorState.Collected {
            override fun toString(): String {
                return "SignatureCollected"
            }
        }

        /**
         * Same fields as SignatureCollecting minus the message. It reports as
         * TransactionSignatureCollectorState.Canceled.
         */
        class SignatureCanceled internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            override val merchantInfo: MerchantInfo,
            override val payload: TransactionApprovedPayload,
        ) : State(), TransactionSignatureCollectorState.Canceled {
            override fun toString(): String {
                return "SignatureCanceled"
            }
        }

        /*
         * Remove Card
         */

        class WaitingCardStatus internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            override val payload: TransactionApprovedPayload,
        ) : State(), RemoveCardState.WaitingCardStatus {
            /**
             * The remove-card states from WaitingCardStatus to CardIsRemoved all share the same
             * base fields, TransactionConfig and approved payload. They differ by interface, and
             * ShowingRemoveCardMessage additionally holds a command.
             */
            override fun toString(): String {
                return "WaitingCardStatus"
            }
        }

        /**
         * Reports as RemoveCardState.CardStatus with no extra field. The card status is conveyed
         * by the type alone.
         */
        class CardPresentStatus internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            override val payload: TransactionApprovedPayload,
        ) : State(), RemoveCardState.CardStatus {
            override fun toString(): String {
                return "CardPresentStatus"
            }
        }

        /**
         * Holds the RemoveCardCommand.ShowRemoveCardMessage to display and reports as
         * TransactionReaderStates.RemoveCard, so transaction observers see it.
         */
        class ShowingRemoveCardMessage internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            override val payload: TransactionApprovedPayload,
            val command: RemoveCardCommand.ShowRemoveCardMessage,
        ) : State(), TransactionReaderStates.RemoveCard {
            override fun toString(): String {
                return "ShowingRemoveCardMessage"
            }
        }

        /**
         * Reports as RemoveCardState.RemoveCardMessageShown. The command from the showing state is
         * not kept.
         */
        class RemoveCardMessageShown internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            override val payload: TransactionApprovedPayload,
        ) : State(), RemoveCardState.RemoveCardMessageShown {
            override fun toString(): String {
                return "RemoveCardMessageShown"
            }
        }

        /**
         * Reports as RemoveCardState.CardIsRemoved with the same fields as the other remove-card
         * states.
         */
        class CardIsRemoved internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            override val payload: TransactionApprovedPayload,
        ) : State(), RemoveCardState.CardIsRemoved {
            override fun toString(): String {
                return "CardIsRemoved"
            }
        }

        /**
         * Approved Message show: start
         */
        class DisplayApprovedMessage internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            val transactionConfig: TransactionConfig,
            val payload: TransactionApprovedPayload,
            val message: String,
        ) : State(), TransactionReaderStates {
            /**
             * Implements only the base TransactionReaderStates, so transactionConfig and payload
             * are plain vals alongside the message. ShowingApprovedMessage exposes the same pair
             * as overrides.
             */
            override fun toString(): String {
                return "DisplayApprovedMessage"
            }
        }

        /*
         * Approved Message
         */

        class ShowingApprovedMessage internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            override val payload: TransactionApprovedPayload,
        ) : State(), TransactionApprovedMessageState.ShowingApprovedMessage {
            /**
             * Exposes config and payload through
             * TransactionApprovedMessageState.ShowingApprovedMessage. The message text is not
             * kept.
             */
            override fun toString(): String {
                return "ShowingApprovedMessage"
            }
        }

        class ApprovedMessageShown internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            override val payload: TransactionApprovedPayload,
        ) : State(), TransactionApprovedMessageState.ApprovedMessageShown {
            /**
             * Same fields as ShowingApprovedMessage and differs only by interface.
             */
            override fun toString(): String {
                return "ApprovedMessageShown"
            }
        }

        /**
         * Thank You Message show
         */
        class ShowingThankYouMessage internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            val transactionConfig: TransactionConfig,
            val payload: TransactionApprovedPayload,
            val message: String
        ) : State(), TransactionReaderStates {
            /**
             * Like DisplayApprovedMessage, it holds config, payload and message as plain vals
             * under the base marker.
             */
            override fun toString(): String {
                return "ShowingThankYouMessage"
            }
        }

        /**
         * Exposes config and payload through ThankYouMessageState.ThankYouMessageShown.
         */
        class ThankYouMessageShown internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            override val payload: TransactionApprovedPayload,
        ) : State(), ThankYouMessageState.ThankYouMessageShown {
            override fun toString(): String {
                return "ShowingThankYouMessage"
            }
        }

        /**
         * Payment Canceled Message show: start
         */
        class ShowingPaymentCanceledMessage internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val reason: TransactionFailureReason,
            val message: String,
        ) : State(), TransactionReaderStates.Failing {
            /**
             * Reports as TransactionReaderStates.Failing and carries the reason and message, but
             * no TransactionConfig.
             */
            override fun toString(): String {
                return "ShowingPaymentCanceledMessage"
            }
        }

        class PaymentCanceledMessageShown internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val reason: TransactionFailureReason,
        ) : State(), PaymentCanceledMessageState.PaymentCanceledMessageShown {
            /**
             * Keeps the reason and drops the message. It reports as
             * PaymentCanceledMessageState.PaymentCanceledMessageShown.
             */
            override fun toString(): String {
                return "PaymentCanceledMessageShown"
            }
        }

        /* State to persist transaction detached from transport */

        class TransactionCompletedDetachedFromReader internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            override val payload: TransactionApprovedPayload,
        ) : State(), TransactionReaderStates.Completing {
            /**
             * Reports as TransactionReaderStates.Completing and keeps config and approved payload,
             * so a completed transaction can be held apart from the reader link.
             */
            override fun toString(): String {
                return "TransactionCompletedDetachedFromReader"
            }
        }

        /**
         * Reports as TransactionReaderStates.Declined, the same interface as TransactionDeclined,
         * but requires a non-null TransactionConfig.
         */
        class TransactionFailedDetachedFromReader internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            override val transactionConfig: TransactionConfig,
            override val reason: TransactionFailureReason,
        ) : State(), TransactionReaderStates.Declined {
            override fun toString(): String {
                return "TransactionFailedDetachedFromReader"
            }
        }

        /**
         * Carries only info, stats, configuration and transaction. Config and payload are not
         * kept.
         */
        class TransactionCompleted internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
        ) : State(), TransactionReaderStates.Completed {
            override fun toString(): String {
                return "TransactionCompleted"
            }
        }

        /**
         * showFailureMessage has no default here, unlike in TransactionDeclined, so each caller
         * must decide it. completeEvent is optional and defaults to null.
         */
        class TransactionCanceling internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            val reason: TransactionFailureReason,
            val showFailureMessage: Boolean,
            val completeEvent: CroneCommand? = null,
        ) : State(), TransactionReaderStates {
            override fun toString(): String {
                return "TransactionCanceling"
            }
        }

        /**
         * Same fields as TransactionCanceling minus the optional event, and both implement only
         * the base TransactionReaderStates.
         */
        class TransactionCanceled internal constructor(
            override val info: CardReaderInfo,
            override val stats: CardReaderStats,
            override val configuration: ReaderConfiguration,
            override val transaction: TransactionInfo,
            val reason: TransactionFailureReason,
            val showFailureMessage: Boolean,
        ) : State(), TransactionReaderStates {
            override fun toString(): String {
                return "TransactionCanceled"
            }
        }

        /**
         * Reports as ReaderState.Invalid, the same core state as InvalidKey, and carries no
         * fields.
         */
        internal data object Invalid : State(), ReaderState.Invalid
    }
}
