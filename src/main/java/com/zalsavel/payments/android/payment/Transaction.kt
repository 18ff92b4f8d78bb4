/*
 * Defines the public contract for one card payment, run as a state machine: inputs arrive as
 * Action values through action(), and the current State is published through the observable state
 * holder. Internal actions can only be built inside the module, while public ones (reader,
 * installment, gratuity, signature, app and accessibility choices, RebootTimeout,
 * RequirementsGranted, Cancel) are for outside callers. Each State carries what has been gathered
 * so far: only PurchaseInfo in the early checking and loading states, TransactionInfo from
 * LoadingReaders on, then SelectedReaderInfo and the Reader once a reader is chosen. The companion
 * create() builds TransactionImpl and adds the platform clock and the events loop itself. Every
 * toString override returns a short name, sometimes with a small field.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.util.clock
import android.os.Parcelable

import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.payment.configuration.PaymentConfiguration
import com.zalsavel.payments.android.payment.configuration.PaymentConfigurationManager
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError

import java.util.UUID

/**
 * Two different State types meet here: the nested sealed State describes payment steps, and the
 * state property wraps it in com.zalsavel.android.commons.state.State, which is why that type is
 * written fully qualified.
 */
interface Transaction {
    /**
     * Internal subclasses can be built only inside this module, so outside callers can send just
     * the public ones. The toString overrides leave out payloads such as PurchaseInfo, gratuity
     * amounts and signatures, so logging an action prints only its name or a small field.
     */
    sealed class Action {
        internal class Start(val info: PurchaseInfo) : Action() {
            override fun toString(): String = "Start"
        }

        /**
         * PaymentConfigValue and NoPaymentConfig are the two outcomes of a configuration lookup:
         * one carries a PaymentConfiguration and the other has no data.
         */
        internal class PaymentConfigValue(val config: PaymentConfiguration) : Action() {
            override fun toString(): String = "PaymentInfo"
        }

        internal object NoPaymentConfig : Action() {
            override fun toString(): String = "NoPaymentConfig"
        }

        /**
         * Only the list size is printed, so three readers log as "AvailableReaders [3]".
         */
        internal class AvailableReaders(val readers: List<AvailableReader>) : Action() {
            override fun toString(): String = "AvailableReaders [${readers.size}]"
        }

        internal object NotInitialized : Action() {
            override fun toString(): String = "NotAuthenticated"
        }

        /**
         * The log line shows the option's cardType and installments count, but no amounts.
         */
        class SelectInstallment(val option: InstallmentOption) : Action() {
            override fun toString(): String = "SelectInstallment [${option.cardType}, ${option.installments}]"
        }

        class SelectReader(val tag: String) : Action() {
            override fun toString(): String = "SelectReader [$tag]"
        }

        /**
         * The value is nullable, like SelectingGratuity.gratuity, so a missing gratuity can pass
         * through unchanged.
         */
        class SelectGratuity(val gratuity: Long?) : Action() {
            override fun toString(): String = "SelectGratuity"
        }

        class UploadSignature(val signature: Signature) : Action() {
            override fun toString(): String = "UploadSignature"
        }

        /**
         * The ReaderState is printed in full through its own toString.
         */
        internal class UpdateReaderState(val state: ReaderState) : Action() {
            override fun toString(): String = "UpdateReaderState [$state]"
        }

        object RebootTimeout : Action() {
            override fun toString(): String = "RebootTimeout"
        }

        /**
         * Carries the same List<Requirement> type that State.RequirementsDenied stores next to the
         * PurchaseInfo.
         */
        internal class RequirementsDenied(val requirements: List<Requirement>) : Action() {
            override fun toString(): String = "RequirementsDenied [$requirements]"
        }

        object RequirementsGranted : Action() {
            override fun toString(): String = "RequirementsGranted"
        }

        /**
         * Picks an app by Int position rather than by passing a CardPaymentApp object.
         */
        class SelectPaymentsApp(val appIndex : Int): Action() {
            override fun toString(): String = "SelectPaymentsApp"
        }

        /**
         * Together with ConfigureAccessibilityMode and CancelAccessibilityConfiguration, these
         * actions cover choosing a mode, then a configuration for it, or backing out.
         */
        class SelectAccessibilityMode(val mode : AccessibilityModeType): Action() {
            override fun toString(): String = "SelectAccessibilityMode"
        }

        class ConfigureAccessibilityMode(val configuration : AccessibilityModeConfig): Action() {
            override fun toString(): String = "ConfigureAccessibilityMode"
        }

        object CancelAccessibilityConfiguration : Action() {
            override fun toString(): String = "CancelAccessibilityConfiguration"
        }

        object Cancel : Action() {
            override fun toString(): String = "Cancel"
        }
    }

    /**
     * Initial is the only object. Every other state is a plain class, not a data class, so two
     * instances with equal fields are still unequal, and each step needs a new instance.
     */
    sealed class State {
        object Initial : State() {
            override fun toString(): String = "Initial"
        }

        internal class CheckingRequirements(val info: PurchaseInfo) : State() {
            override fun toString(): String = "CheckingRequirements"
        }

        internal class RequirementsDenied(val info: PurchaseInfo, val requirements: List<Requirement>) : State() {
            override fun toString(): String = "RequirementsDenied"
        }

        internal class LoadingPaymentInfo(val info: PurchaseInfo) : State() {
            override fun toString(): String = "LoadingPaymentInfo"
        }

        /**
         * The excludedReaders set is passed along through NoReaderAvailable, SelectReader,
         * ReservingReader, WaitingReaderConnected and WaitingReaderTurnedOn. From WakingUpReader
         * on it is no longer carried.
         */
        internal class LoadingReaders(
                val info: TransactionInfo,
                internal val excludedReaders: Set<String>
            ) : State() {

            override fun toString(): String = "LoadingReaders"
        }

        internal class NoReaderAvailable(
            val info: TransactionInfo,
            internal val excludedReaders: Set<String>) : State() {

            override fun toString(): String = "NoReaderAvailable"
        }

        internal class SelectReader(val info: TransactionInfo, val readers: List<AvailableReader>, internal val excludedReaders: Set<String>) : State() {
            override fun toString(): String = "SelectReader"
        }

        /**
         * The constructor is internal as well as the class. As in most states, reader is internal,
         * so code outside the module can read info and readerInfo but never the Reader.
         */
        internal class ReservingReader internal constructor (
                val info: TransactionInfo,
                val readerInfo: SelectedReaderInfo,
                internal val excludedReaders: Set<String>,
                internal val reader: Reader
        ) : State() {
            override fun toString(): String = "ReservingReader"
        }

        /**
         * timeoutAt is a Long stored in the state, so the wait's limit travels with the state
         * rather than living in a separate timer field. WaitingReaderTurnedOn uses the same
         * layout.
         */
        internal class WaitingReaderConnected(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            internal val excludedReaders: Set<String>,
            internal val timeoutAt: Long,
            internal val reader: Reader
        ) : State() {
            override fun toString(): String = "WaitingReaderConnected"
        }

        internal class WaitingReaderTurnedOn(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            internal val excludedReaders: Set<String>,
            internal val timeoutAt: Long,
            internal val reader: Reader
        ) : State() {
            override fun toString(): String = "WaitingReaderTurnedOn"
        }

        internal class WakingUpReader(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, internal val reader: Reader) : State() {
            override fun toString(): String = "WakingUpReader"
        }

        /**
         * The progress Double appears in logs, so a halfway update prints "ReaderUpdating [0.5]".
         */
        internal class ReaderUpdating(
                val info: TransactionInfo,
                val readerInfo: SelectedReaderInfo,
                val progress: Double,
                internal val reader: Reader
            ) : State() {

            override fun toString(): String = "ReaderUpdating [$progress]"
        }

        /**
         * Keeps the Reader along with the UpdateReaderError, so the reader stays reachable after a
         * failed update.
         */
        internal class UpdateFailed(
                val info: TransactionInfo,
                val readerInfo: SelectedReaderInfo,
                val error: UpdateReaderError,
                internal val reader: Reader
            ) : State() {
            override fun toString(): String = "UpdateFailed [$error]"
        }

        internal class ReaderRebooting(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, internal val reader: Reader) : State() {
            override fun toString(): String = "ReaderRebooting"
        }

        internal class Preparing(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, internal val reader: Reader) : State() {
            override fun toString(): String = "Preparing"
        }

        /**
         * The GratuityRequestType mode is carried on into SelectingGratuity and
         * WrongGratuityValue. maxPercentage and allowCents exist only in this state.
         */
        internal class WaitingForGratuity(
                val info: TransactionInfo,
                val readerInfo: SelectedReaderInfo,
                val mode: GratuityRequestType,
                val maxPercentage: Int,
                val allowCents: Boolean,
                internal val reader: Reader
            ) : State() {

            override fun toString(): String = "WaitingForGratuity"
        }

        internal class SelectingGratuity(
                val info: TransactionInfo,
                val readerInfo: SelectedReaderInfo,
                val mode: GratuityRequestType,
                val gratuity: Long?,
                internal val reader: Reader
            ) : State() {

            override fun toString(): String = "SelectingGratuity"
        }

        internal class WrongGratuityValue(
                val info: TransactionInfo,
                val readerInfo: SelectedReaderInfo,
                val mode: GratuityRequestType,
                val error: GratuityValueError,
                internal val reader: Reader
            ) : State() {

            override fun toString(): String = "WrongGratuityValue"
        }

        /**
         * Holds the full option list. SelectingInstallment then keeps just the one chosen
         * InstallmentOption, as an internal field.
         */
        internal class SelectInstallment(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            val options: List<InstallmentOption>,
            internal val reader: Reader
        ) : State() {
            override fun toString(): String = "SelectInstallment"
        }

        internal class SelectingInstallment(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            internal val option: InstallmentOption,
            internal val reader: Reader
        ) : State() {
            override fun toString(): String = "SelectingInstallment"
        }


        internal class Initializing(
                val info: TransactionInfo,
                val readerInfo: SelectedReaderInfo,
                internal val reader: Reader
            ) : State() {

            override fun toString(): String = "Initializing"
        }

        /**
         * Lists the modes on offer. PreparingAccessibilityConfiguration narrows this to one mode,
         * AccessibilityConfiguration adds that mode's list of configs, and
         * ConfiguringAccessibilityMode keeps the single chosen config. CancelingAccessibilityMode
         * carries no mode at all.
         */
        internal class PresentCard(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val availableAccessibilityModes : List<AccessibilityModeType>, internal val reader: Reader) : State() {
            override fun toString(): String = "PresentCard"
        }

        internal class PreparingAccessibilityConfiguration(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val accessibilityMode : AccessibilityModeType, internal val reader: Reader) : State() {
            override fun toString(): String = "PreparingAccessibilityConfiguration"
        }

        internal class AccessibilityConfiguration(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val accessibilityMode : AccessibilityModeType, val configuration : List<AccessibilityModeConfig>, internal val reader: Reader) : State() {
            override fun toString(): String = "AccessibilityConfiguration"
        }

        internal class ConfiguringAccessibilityMode(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, val accessibilityMode : AccessibilityModeType, val accessibilityConfiguration: AccessibilityModeConfig, internal val reader: Reader) : State() {
            override fun toString(): String = "AccessibilityConfiguration"
        }

        internal class CancelingAccessibilityMode(val info: TransactionInfo, val readerInfo: SelectedReaderInfo, internal val reader: Reader) : State() {
            override fun toString(): String = "CancelAccessibilityMode"
        }

        /**
         * From here on, every card state carries a CardEntryMode, up to and including Completed.
         * Canceling and Failed do not.
         */
        internal class CardPresented(
                val info: TransactionInfo,
                val readerInfo: SelectedReaderInfo,
                val cardEntryMode: CardEntryMode,
                internal val reader: Reader
            ) : State() {

            override fun toString(): String = "CardPresented"
        }

        /**
         * Offers a list of CardPaymentApp. SelectingPaymentApp then holds the single chosen app.
         */
        internal class PaymentAppList(
                val info: TransactionInfo,
                val readerInfo: SelectedReaderInfo,
                val cardEntryMode: CardEntryMode,
                val apps: List<CardPaymentApp>,
                internal val reader: Reader
            ) : State() {
            override fun toString(): String = "PaymentAppList"
        }

        internal class SelectingPaymentApp(
                val info: TransactionInfo,
                val readerInfo: SelectedReaderInfo,
                val cardEntryMode: CardEntryMode,
                val app: CardPaymentApp,
                internal val reader: Reader
            ) : State() {
            override fun toString(): String = "SelectingPaymentApp"
        }

        /**
         * From PinEntrance on, the state classes are public, not internal, though reader stays
         * internal. digits is shown in logs, so a four-digit PIN request prints "PinEntrance [4]".
         */
        class PinEntrance(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            val cardEntryMode: CardEntryMode,
            val canSkipPin : Boolean,
            val digits: Int,
            internal val reader: Reader
        ) : State() {

            override fun toString(): String = "PinEntrance [$digits]"
        }

        /**
         * lastAttempt and canSkipPin are separate flags. canSkipPin is also present in
         * PinEntrance, so the option to skip survives a wrong entry.
         */
        class WrongPinEntered(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            val cardEntryMode: CardEntryMode,
            val lastAttempt: Boolean,
            val canSkipPin : Boolean,
            internal val reader: Reader
        ) : State() {

            override fun toString(): String = "WrongPin"
        }

        class Authorizing(
                val info: TransactionInfo,
                val readerInfo: SelectedReaderInfo,
                val cardEntryMode: CardEntryMode,
                internal val reader: Reader
            ) : State() {

            override fun toString(): String = "Authorizing"
        }

        /**
         * Adds CardInfo and MerchantInfo for the signature step. UploadingSignature then keeps the
         * captured Signature internally, in place of these two.
         */
        class RequireSignature(
                val info: TransactionInfo,
                val readerInfo: SelectedReaderInfo,
                val cardEntryMode: CardEntryMode,
                val cardInfo: CardInfo,
                val merchantInfo: MerchantInfo,
                internal val reader: Reader
            ) : State() {

            override fun toString(): String = "RequireSignature"
        }

        class UploadingSignature(
                val info: TransactionInfo,
                val readerInfo: SelectedReaderInfo,
                val cardEntryMode: CardEntryMode,
                internal val signature: Signature,
                internal val reader: Reader
            ) : State() {

            override fun toString(): String = "UploadingSignature"
        }

        /**
         * Approved and RemoveCard both hold an internal TransactionApprovedPayload, so the
         * approval data is carried across the card-removal step.
         */
        class Approved(
                val info: TransactionInfo,
                val readerInfo: SelectedReaderInfo,
                val cardEntryMode: CardEntryMode,
                internal val payload: TransactionApprovedPayload,
                internal val reader: Reader
        ) : State() {

            override fun toString(): String = "Approved"
        }

        class RemoveCard(
                val info: TransactionInfo,
                val readerInfo: SelectedReaderInfo,
                val cardEntryMode: CardEntryMode,
                internal val payload: TransactionApprovedPayload,
                internal val reader: Reader
        ) : State() {

            override fun toString(): String = "RemoveCard"
        }

        class Canceling(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
            internal val reader: Reader
        ) : State() {
            override fun toString(): String = "Canceling"
        }

        /**
         * The only state with readerInfo but no Reader field. The public ResultPayload sits next
         * to the internal TransactionApprovedPayload.
         */
        class Completed(
                val info: TransactionInfo,
                val readerInfo: SelectedReaderInfo,
                val cardEntryMode: CardEntryMode,
                val result: ResultPayload,
                internal val payload: TransactionApprovedPayload
            ) : State() {

            override fun toString(): String = "Completed"
        }

        /**
         * Failed takes PurchaseInfo, not TransactionInfo, so it can be built from the early
         * states, which hold nothing else.
         */
        class Failed(val info: PurchaseInfo, val reason: TransactionFailureReason) : State() {
            override fun toString(): String = "Failed"
        }
    }

    /**
     * As a Parcelable, a result can be written into a Parcel or Bundle and passed between Android
     * components. gratuityAmount and mxPaymentMethodCode are the only nullable members.
     */
    interface ResultPayload : Parcelable {
        val reference: TransactionReference
        val amount: Long
        val gratuityAmount: Long?
        val tvr: String
        val tsi: String
        val cardIssuingBank: String
        val maskedPan: String
        val panHash: String
        val cardType: String
        val nrOfInstallments: Int
        val installmentAmount: Long
        val applicationIdentifier: String
        val applicationName: String
        val cardPaymentEntryMode: String
        val cardholderVerificationMethod: String
        val authorizationCode: String
        val mxPaymentMethodCode : Int?
        val mxCardType : String
        val mxFiid : String
    }

    val id: UUID
    /**
     * Holds the current nested State; callers follow progress through this holder instead of
     * return values from action().
     */
    val state: com.zalsavel.android.commons.state.State<State>
    val reference: TransactionReference

    /**
     * The single input point: every step, whether from a caller or produced inside the module, is
     * sent in as an Action.
     */
    fun action(action: Action)

    companion object {
        // The arguments are passed to TransactionImpl by position, and their order differs from
        // this method's: reporter comes before readersProviderHolder, and translations moves up.
        // Any change to the constructor must keep these positions matched. The clock comes from
        // Platform.clock and the loop from TransactionsManager.eventsLoop, not from callers.
        internal fun create(
            id: UUID,
            reference: TransactionReference,
            paymentConfigState: com.zalsavel.android.commons.state.State<PaymentConfigurationManager.State>,
            readersProviderHolder: AvailableReadersProvider,
            reporter: TransactionAnalyticsReporter,
            requirementsChecker: RequirementsChecker,
            validator: PaymentMethodValidator,
            gratuityValidator: CardGratuityValidator,
            translations: Translations
        ): Transaction =
            TransactionImpl(
                id,
                reference,
                paymentConfigState,
                reporter,
                readersProviderHolder,
                translations,
                Platform.clock,
                requirementsChecker,
                validator,
                gratuityValidator,
                TransactionsManager.eventsLoop
            )
    }
}
