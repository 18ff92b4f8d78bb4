/*
 * Runs a card-payment screen as a state machine over the sealed State classes. View intents arrive
 * through intent(). Observers on TransactionsManager and on the active Transaction turn each
 * emitted state into an Action. action() passes every Action through reduce against the current
 * state inside _state.update, then logs the step. Reducers only build the next state; mutate,
 * handed to the state holder, compares each old and new pair to attach or detach observers and to
 * send commands to the manager or the transaction. A payment starts from Initial with Start, waits
 * for the manager's list, then schedules a new transaction or reattaches to one by reference id,
 * follows that transaction's states until Completed or Failed, and Stop returns to Initial from
 * any state.
 */
package com.zalsavel.payments.android.models.payment

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.AvailableReader
import com.zalsavel.payments.android.payment.CardEntryMode
import com.zalsavel.payments.android.payment.CardInfo
import com.zalsavel.payments.android.payment.CardPaymentApp
import com.zalsavel.payments.android.payment.GratuityRequestType
import com.zalsavel.payments.android.payment.GratuityValueError
import com.zalsavel.payments.android.payment.InstallmentOption
import com.zalsavel.payments.android.payment.MerchantInfo
import com.zalsavel.payments.android.payment.PurchaseInfo
import com.zalsavel.payments.android.payment.SelectedReaderInfo
import com.zalsavel.payments.android.payment.Signature
import com.zalsavel.payments.android.payment.Transaction
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import kotlin.math.ceil

/**
 * Its only collaborator is the TransactionsManager. Scheduling goes through the manager, and every
 * later command goes through the Transaction object that the manager reports.
 */
internal class PaymentViewModelImpl(
        private val transactionsManager: TransactionsManager
) : PaymentViewModel {

    /**
     * Union of all states.
     */
    internal sealed class State {
        object Initial : PaymentViewModel.State.Initial {
            override fun toString(): String {
                // Each state's toString feeds the transition log written in action(). Most print
                // only the class name, and a few append a key field in brackets.
                return this::class.java.simpleName
            }
        }

        /**
         * Holds the Start parameters while the manager observer reports its first state. If that
         * report has a transaction with the same reference id, the model reattaches to it;
         * otherwise the same amount, reference and features move into Scheduling.
         */
        class ConnectingToTransactionsManager(
                val amount: Long,
                val reference: TransactionReference,
                val features: Long
        ) : PaymentViewModel.State.Loading {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Entered only from ConnectingToTransactionsManager, and that transition is the only one
         * where mutate sends ScheduleTransaction with these three values. It then waits for a
         * HasTransactions list that contains this reference id.
         */
        class Scheduling(
                val amount: Long,
                val reference: TransactionReference,
                val features: Long
        ) : PaymentViewModel.State.Loading {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * First state that carries a Transaction. Entering it makes mutate stop watching the
         * manager and start watching this transaction, and it lasts until the transaction emits
         * its first mapped state.
         */
        class ConnectingToTransaction(
                override val transaction: Transaction
        ) : PaymentViewModel.State.Loading, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Replaces any transaction-bearing state when requirements are denied. Its reducer
         * compares the lists as sets, so a repeat of the same requirements keeps this object.
         */
        class RequirementsDenied(
                override val requirements: List<Requirement>,
                override val info: PurchaseInfo,
                override val transaction: Transaction
        ) : PaymentViewModel.State.RequirementsDenied, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Shows the installment options from the transaction. A SelectInstallment intent from the
         * view is accepted only while this state is current.
         */
        class SelectInstallment(
                override val options: List<InstallmentOption>,
                override val info: TransactionInfo,
                override val transaction: Transaction
        ) : PaymentViewModel.State.SelectInstallment, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * A transient state. Entering it makes mutate send the chosen option to the transaction,
         * and the log shows the option's card type and installment count in brackets.
         */
        class SelectingInstallment(
                override val option: InstallmentOption,
                override val info: TransactionInfo,
                override val transaction: Transaction
        ) : PaymentViewModel.State.SelectingInstallment, StateWithTransaction {
            override fun toString(): String {
                return "${this::class.java.simpleName}[${option.cardType}, ${option.installments}]"
            }
        }

        /**
         * Reached when the transaction reports that no reader is available. Unlike the reader
         * states that follow, it carries no SelectedReaderInfo.
         */
        class ConnectReader(
                override val info: TransactionInfo,
                override val transaction: Transaction
        ) : PaymentViewModel.State.ConnectReader, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Holds the tag picked by the SelectReader reducer. Entering it makes mutate ask the
         * transaction to use that reader, and the tag appears in the log.
         */
        class ReservingReader(
                override val tag: String,
                override val info: TransactionInfo,
                override val transaction: Transaction
        ) : PaymentViewModel.State.ReservingReader, StateWithTransaction {
            override fun toString(): String {
                return "${this::class.java.simpleName}[$tag]"
            }
        }

        /**
         * Built from the transaction's ReservingReader state through the WaitingForReader action.
         * It is a different step from the ReservingReader view state above, so the names do not
         * line up across the two layers.
         */
        class WaitingForReader(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val transaction: Transaction
        ) : PaymentViewModel.State.WaitingForReader, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Built from the transaction's WaitingReaderConnected state.
         */
        class ConnectingToReader(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val transaction: Transaction
        ) : PaymentViewModel.State.ConnectingToReader, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Built from the PowerOnReader action, which the observer creates for the transaction's
         * WaitingReaderTurnedOn state.
         */
        class ReaderIsSwitchedOff(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val transaction: Transaction
        ) : PaymentViewModel.State.ReaderIsSwitchedOff, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Built from the transaction's WakingUpReader state and carries the same info and reader
         * data.
         */
        class WakingUpReader(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val transaction: Transaction
        ) : PaymentViewModel.State.WakingUpReader, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * progress is the transaction's value rounded up to an Int by the observer, so 42.1
         * becomes 43 and 100.0 stays 100. The log prints it in brackets.
         */
        class ReaderUpdating(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val progress: Int,
                override val transaction: Transaction
        ) : PaymentViewModel.State.ReaderUpdating, StateWithTransaction {
            override fun toString(): String {
                return "${this::class.java.simpleName}[$progress]"
            }
        }

        /**
         * Carries the reader update error, and toString adds the error so failed updates can be
         * told apart in the log.
         */
        class UpdateFailed(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val error: UpdateReaderError,
                override val transaction: Transaction
        ) : PaymentViewModel.State.UpdateFailed, StateWithTransaction {
            override fun toString(): String {
                return "${this::class.java.simpleName}[$error]"
            }
        }

        /**
         * Built from the transaction's ReaderRebooting state and keeps the transaction, so its
         * observer stays attached while the reader restarts.
         */
        class ReaderRebooting(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val transaction: Transaction
        ) : PaymentViewModel.State.ReaderRebooting, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * The gratuity prompt. mode, maxPercentage and allowCents are passed through from the
         * transaction unchanged for the view, and a SelectGratuity intent is accepted only from
         * this state.
         */
        class WaitingForGratuity(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val transaction: Transaction,
                override val mode: GratuityRequestType,
                override val maxPercentage: Int,
                override val allowCents: Boolean
        ) : PaymentViewModel.State.WaitingForGratuity, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Entered only from WaitingForGratuity. mutate then sends amount to the transaction
         * unchanged, null included.
         */
        class SelectingGratuity(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val transaction: Transaction,
                override val mode: GratuityRequestType,
                override val amount: Long?
        ) : PaymentViewModel.State.SelectingGratuity, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Shows a gratuity error reported by the transaction. Because it is not
         * WaitingForGratuity, a SelectGratuity intent here leaves the state unchanged until the
         * transaction asks for a gratuity again.
         */
        class WrongGratuityValue(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val transaction: Transaction,
                override val mode: GratuityRequestType,
                override val error: GratuityValueError
        ) : PaymentViewModel.State.WrongGratuityValue, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Built from the transaction's Initializing state through the Initializing action.
         */
        class StartingTransaction(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val transaction: Transaction
        ) : PaymentViewModel.State.StartingTransaction, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * supportedAccessibilityModes stays internal to this class but is kept so that
         * ShowAvailableAccessibilityModes can copy it into SelectAccessibilityMode, and
         * HideAvailableAccessibilityModes can rebuild this state from there.
         */
        class PresentCard(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                internal val supportedAccessibilityModes: List<AccessibilityModeType>,
                override val transaction: Transaction
        ) : PaymentViewModel.State.PresentCard, StateWithTransaction {
            /**
             * Computed once at construction. An empty list gives false, and any mode in the list
             * gives true.
             */
            override val hasAccessibilitySupport: Boolean = supportedAccessibilityModes.isNotEmpty()
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * A view-only step. Moving between PresentCard and this state sends nothing to the
         * transaction; only a following SelectAccessibilityMode intent does.
         */
        class SelectAccessibilityMode(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val supportedAccessibilityModes: List<AccessibilityModeType>,
                override val transaction: Transaction
        ) : PaymentViewModel.State.SelectAccessibilityMode, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Entered from SelectAccessibilityMode, which makes mutate send the chosen mode. The
         * transaction's AccessibilityConfiguration state then moves this to
         * ConfigureAccessibilityMode.
         */
        class SelectingAccessibilityMode(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val mode: AccessibilityModeType,
                override val transaction: Transaction
        ) : PaymentViewModel.State.SelectingAccessibilityMode, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * The only state that accepts the ConfigureAccessibilityMode and CancelAccessibilityMode
         * intents. Its mode and configurations come from the transaction's report, not from the
         * earlier selection.
         */
        class ConfigureAccessibilityMode(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val mode: AccessibilityModeType,
                override val transaction: Transaction,
                override val configurations: List<AccessibilityModeConfig>
        ) : PaymentViewModel.State.ConfigureAccessibilityMode, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Entered from ConfigureAccessibilityMode, which makes mutate send configuration to the
         * transaction. Both mode and configuration come from the view's intent.
         */
        class ConfiguringAccessibilityMode(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val mode: AccessibilityModeType,
                override val configuration: AccessibilityModeConfig,
                override val transaction: Transaction
        ) : PaymentViewModel.State.ConfiguringAccessibilityMode, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Entered from ConfigureAccessibilityMode, which makes mutate send
         * CancelAccessibilityConfiguration. It keeps no mode.
         */
        class CancelingAccessibilityMode(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val transaction: Transaction
        ) : PaymentViewModel.State.CancelingAccessibilityMode, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Records how the card was read. The same entry mode is copied into the app list and app
         * selection states that follow.
         */
        class CardPresented(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val cardEntryMode: CardEntryMode,
                override val transaction: Transaction
        ) : PaymentViewModel.State.CardPresented, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * apps holds only the names of the CardPaymentApp values, in the order the transaction
         * gave them. The view's choice comes back as appIndex.
         */
        class PaymentAppsList(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val cardEntryMode: CardEntryMode,
                override val apps: List<String>,
                override val transaction: Transaction
        ) : PaymentViewModel.State.PaymentAppsList, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Entered only from PaymentAppsList, which makes mutate send appIndex to the transaction.
         */
        class SelectingPaymentsApp(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val cardEntryMode: CardEntryMode,
                override val appIndex: Int,
                override val transaction: Transaction
        ) : PaymentViewModel.State.SelectingPaymentsApp, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * digits and canSkipPinEntrance are copied from the transaction's PinEntrance state for
         * the view.
         */
        class PinEntrance(
                override val canSkipPinEntrance: Boolean,
                override val digits: Int,
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val transaction: Transaction
        ) : PaymentViewModel.State.PinEntrance, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * canSkipPinEntrance and lastAttempt are copied from the transaction's WrongPinEntered
         * state for the view.
         */
        class WrongPinEntered(
                override val canSkipPinEntrance: Boolean,
                override val lastAttempt: Boolean,
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val transaction: Transaction
        ) : PaymentViewModel.State.WrongPinEntered, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Built from the transaction's Authorizing state. It keeps the transaction, so later
         * reports from it still arrive.
         */
        class Authorizing(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val transaction: Transaction
        ) : PaymentViewModel.State.Authorizing, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Waits for a signature from the view. An UploadSignature intent is accepted only in this
         * state.
         */
        class RequireSignature(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val cardInfo: CardInfo,
                override val merchantInfo: MerchantInfo,
                override val transaction: Transaction
        ) : PaymentViewModel.State.RequireSignature, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Exposes the RequireSignature view type and adds the signature. Entering it from
         * RequireSignature makes mutate send that signature to the transaction.
         */
        class UploadSignature(
                val signature: Signature,
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val cardInfo: CardInfo,
                override val merchantInfo: MerchantInfo,
                override val transaction: Transaction
        ) : PaymentViewModel.State.RequireSignature, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Set when the transaction reports its own UploadingSignature state.
         */
        class UploadingSignature(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val transaction: Transaction
        ) : PaymentViewModel.State.UploadingSignature, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Built from the transaction's RemoveCard state.
         */
        class WaitingCardRemoval(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val transaction: Transaction
        ) : PaymentViewModel.State.WaitingCardRemoval, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Still holds the transaction, so its observer stays attached until the Completed report
         * arrives.
         */
        class Approved(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val transaction: Transaction
        ) : PaymentViewModel.State.Approved, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Holds the result payload but no Transaction. Reaching it therefore detaches the
         * transaction observer, and any later transaction action leaves the state as it is.
         */
        class Completed(
                override val info: TransactionInfo,
                override val cardReaderInfo: SelectedReaderInfo,
                override val result: Transaction.ResultPayload
        ) : PaymentViewModel.State.Completed {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Keeps only the reason. Like Completed it drops the Transaction, so mutate detaches the
         * observer on entry.
         */
        class Failed(
                override val reason: TransactionFailureReason
        ) : PaymentViewModel.State.Failed {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Entered on Cancel from a cancelable transaction state, and mutate sends Cancel once on
         * entry. As a StateWithTransaction it keeps observing, so the transaction's next mapped
         * state replaces it.
         */
        class Canceling(
                override val transaction: Transaction
        ) : PaymentViewModel.State.Canceling, StateWithTransaction {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }
    }

    /**
     * Marks states that own a Transaction. mutate attaches or detaches the transaction observer
     * when a transition crosses this boundary, and most transaction reducers act only when the
     * current state implements it.
     */
    interface StateWithTransaction {
        val transaction: Transaction
    }

    /**
     * The inputs to reduce. Intent wraps a view intent, NoTransactions and HasTransactions come
     * from the manager observer, and every other subtype comes from the transaction observer.
     */
    internal sealed class Action {
        class Intent(
                val intent: PaymentViewModel.ViewIntent
        ) : Action() {
            override fun toString(): String {
                return "${this::class.java.simpleName}[$intent]"
            }
        }

        object NoTransactions : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Holds the active transactions followed by the finished ones. The reducer searches both
         * for a matching reference id.
         */
        class HasTransactions(
                val transactions: List<Transaction>
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class RequirementsDenied(
                val info: PurchaseInfo,
                val requirements: List<Requirement>
        ) : Action() {
            override fun toString(): String {
                return "${this::class.java.simpleName}[$requirements]"
            }
        }

        class SelectInstallment(
                val info: TransactionInfo,
                val options: List<InstallmentOption>
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * readers can mix online and offline entries. The reducer, not the transaction, picks
         * which one to reserve.
         */
        class SelectReader(
                val info: TransactionInfo,
                val readers: List<AvailableReader>
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class ConnectReader(
                val info: TransactionInfo
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class WaitingForReader(
                val info: TransactionInfo, val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class ConnectingToReader(
                val info: TransactionInfo,
                val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class PowerOnReader(
                val info: TransactionInfo,
                val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class WakingUpReader(
                val info: TransactionInfo,
                val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * progress here has already been rounded up from the transaction's value.
         */
        class ReaderUpdating(
                val info: TransactionInfo, val cardReaderInfo: SelectedReaderInfo, val progress: Int
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class UpdateFailed(
                val info: TransactionInfo,
                val cardReaderInfo: SelectedReaderInfo,
                val error: UpdateReaderError
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class ReaderRebooting(
                val info: TransactionInfo,
                val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class WaitForGratuity(
                val info: TransactionInfo,
                val cardReaderInfo: SelectedReaderInfo,
                val mode: GratuityRequestType,
                val maxPercentage: Int,
                val allowCents: Boolean
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class SetWrongGratuityValue(
                val info: TransactionInfo,
                val cardReaderInfo: SelectedReaderInfo,
                val mode: GratuityRequestType,
                val error: GratuityValueError
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class Initializing(
                val info: TransactionInfo,
                val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class PresentCard(
                val info: TransactionInfo,
                val cardReaderInfo: SelectedReaderInfo,
                val supportedAccessibilityModes: List<AccessibilityModeType>
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Unlike most actions it carries no info or reader data. The reducer copies those from the
         * SelectingAccessibilityMode state.
         */
        class ConfigureAccessibilityMode(
                val mode: AccessibilityModeType,
                val configurations: List<AccessibilityModeConfig>
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class CardPresented(
                val info: TransactionInfo,
                val cardReaderInfo: SelectedReaderInfo,
                val entryMode: CardEntryMode
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * apps keeps the full CardPaymentApp values, but only their names reach the view state.
         */
        class SelectPaymentApp(
                val info: TransactionInfo,
                val cardReaderInfo: SelectedReaderInfo,
                val entryMode: CardEntryMode,
                val apps: List<CardPaymentApp>
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class PinEntrance(
                val canSkipPin: Boolean,
                val digits: Int,
                val info: TransactionInfo,
                val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class WrongPinEntered(
                val canSkipPin: Boolean,
                val lastAttempt: Boolean,
                val info: TransactionInfo,
                val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class Authorizing(
                val info: TransactionInfo,
                val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class RequireSignature(
                val info: TransactionInfo,
                val cardReaderInfo: SelectedReaderInfo,
                val cardInfo: CardInfo,
                val merchantIno: MerchantInfo
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class UploadingSignature(
                val info: TransactionInfo,
                val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class RemoveCard(
                val info: TransactionInfo,
                val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class Approved(
                val info: TransactionInfo,
                val cardReaderInfo: SelectedReaderInfo
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        /**
         * Becomes the Completed state, and payload is passed on as that state's result.
         */
        class Complete(
                val info: TransactionInfo,
                val cardReaderInfo: SelectedReaderInfo,
                val payload: Transaction.ResultPayload
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }

        class Failed(
                val reason: TransactionFailureReason
        ) : Action() {
            override fun toString(): String {
                return this::class.java.simpleName
            }
        }
    }

    /**
     * The only mutable holder of the current state. It is created with Initial and with mutate as
     * the hook that receives each old and new state pair, and every change goes through action().
     */
    private val _state: MutableState<PaymentViewModel.State> = MutableState.create(State.Initial, ::mutate)

    /**
     * Returns the same holder under its read-only State type, so callers of this property see only
     * that type.
     */
    override val state: com.zalsavel.android.commons.state.State<PaymentViewModel.State>
        get() = _state

    /**
     * Registered when the model enters ConnectingToTransactionsManager. It is removed when the
     * first transaction-bearing state is entered or when the model returns to Initial.
     */
    private val transactionsManagerStateObserver = object : StateObserver<TransactionsManager.State> {
        override fun onNext(value: TransactionsManager.State) {
            // Empty becomes NoTransactions. HasTransaction becomes HasTransactions with the active
            // and finished lists joined, so a reference whose transaction already finished is
            // still found.
            when (value) {
                is TransactionsManager.State.Empty -> action(Action.NoTransactions)
                is TransactionsManager.State.HasTransaction -> action(Action.HasTransactions(value.active + value.finished))
            }
        }
    }

    /**
     * Attached to the transaction held by the current StateWithTransaction. It turns each
     * Transaction.State into the matching Action.
     */
    private val transactionStateObserver = object : StateObserver<Transaction.State> {
        override fun onNext(value: Transaction.State) {
            // Each readerInfo becomes cardReaderInfo, and ReaderUpdating's progress is rounded up
            // with ceil before becoming an Int. States not listed fall into the empty else, so the
            // view state stays as it is.
            when (value) {
                is Transaction.State.RequirementsDenied -> action(Action.RequirementsDenied(value.info, value.requirements))
                is Transaction.State.SelectReader -> action(Action.SelectReader(value.info, value.readers))
                is Transaction.State.NoReaderAvailable -> action(Action.ConnectReader(value.info))
                is Transaction.State.SelectInstallment -> action(Action.SelectInstallment(value.info, value.options))
                is Transaction.State.ReservingReader -> action(Action.WaitingForReader(value.info, value.readerInfo))
                is Transaction.State.WaitingReaderConnected -> action(Action.ConnectingToReader(value.info, value.readerInfo))
                is Transaction.State.WaitingReaderTurnedOn -> action(Action.PowerOnReader(value.info, value.readerInfo))
                is Transaction.State.WakingUpReader -> action(Action.WakingUpReader(value.info, value.readerInfo))
                is Transaction.State.ReaderUpdating -> action(Action.ReaderUpdating(value.info, value.readerInfo, ceil(value.progress).toInt()))
                is Transaction.State.UpdateFailed -> action(Action.UpdateFailed(value.info, value.readerInfo, value.error))
                is Transaction.State.ReaderRebooting -> action(Action.ReaderRebooting(value.info, value.readerInfo))
                is Transaction.State.WaitingForGratuity -> action(Action.WaitForGratuity(value.info, value.readerInfo, value.mode, value.maxPercentage, value.allowCents))
                is Transaction.State.WrongGratuityValue -> action(Action.SetWrongGratuityValue(value.info, value.readerInfo, value.mode, value.error))
                is Transaction.State.Initializing -> action(Action.Initializing(value.info, value.readerInfo))
                is Transaction.State.PresentCard -> action(Action.PresentCard(value.info, value.readerInfo, value.availableAccessibilityModes))
                is Transaction.State.AccessibilityConfiguration -> action(Action.ConfigureAccessibilityMode(value.accessibilityMode, value.configuration))
                is Transaction.State.CardPresented -> action(Action.CardPresented(value.info, value.readerInfo, value.cardEntryMode))
                is Transaction.State.PaymentAppList -> action(Action.SelectPaymentApp(value.info, value.readerInfo, value.cardEntryMode, value.apps))
                is Transaction.State.PinEntrance -> action(Action.PinEntrance(value.canSkipPin, value.digits, value.info, value.readerInfo))
                is Transaction.State.WrongPinEntered -> action(Action.WrongPinEntered(value.canSkipPin, value.lastAttempt, value.info, value.readerInfo))
                is Transaction.State.Authorizing -> action(Action.Authorizing(value.info, value.readerInfo))
                is Transaction.State.RequireSignature -> action(Action.RequireSignature(value.info, value.readerInfo, value.cardInfo, value.merchantInfo))
                is Transaction.State.UploadingSignature -> action(Action.UploadingSignature(value.info, value.readerInfo))
                is Transaction.State.RemoveCard -> action(Action.RemoveCard(value.info, value.readerInfo))
                is Transaction.State.Approved -> action(Action.Approved(value.info, value.readerInfo))
                is Transaction.State.Completed -> action(Action.Complete(value.info, value.readerInfo, value.result))
                is Transaction.State.Failed -> action(Action.Failed(value.reason))
                else -> {}
            }
        }
    }

    // Component reaction to a change in the global state. Side effects that have to be triggered
    // on a state change (observers, transaction actions) are started here.
    internal fun mutate(old: PaymentViewModel.State, state: PaymentViewModel.State) {
        // Watching the manager starts only on the first step after Start. The manager's reply then
        // leads to Scheduling or ConnectingToTransaction.
        if (old is State.Initial && state is State.ConnectingToTransactionsManager) {
            transactionsManager.state.addObserver(transactionsManagerStateObserver)
        }

        // Only the Stop intent produces Initial, so this runs when a started payment is stopped.
        if (old !is State.Initial && state is State.Initial) {
            transactionsManager.state.removeObserver(transactionsManagerStateObserver)
        }

        // Checks of the form "old is not X, new is X" fire only on entry. A reducer that returns
        // the same state produces an old-to-old pair, so the command is not sent again.
        if (old !is State.SelectingInstallment && state is State.SelectingInstallment) {
            state.transaction.action(Transaction.Action.SelectInstallment(state.option))
        }

        // The tag was chosen by the SelectReader reducer, which prefers an online reader.
        if (old !is State.ReservingReader && state is State.ReservingReader) {
            state.transaction.action(Transaction.Action.SelectReader(state.tag))
        }

        // Scheduling is entered only from ConnectingToTransactionsManager, either on
        // NoTransactions or on a HasTransactions list with no matching reference. Both paths
        // schedule here once.
        if (old is State.ConnectingToTransactionsManager && state is State.Scheduling) {
            transactionsManager.action(TransactionsManager.Action.ScheduleTransaction(
                    amount = state.amount,
                    reference = state.reference,
                    features = state.features))
        }

        // This check and the accessibility checks below it need the exact prior state. The intent
        // reducers only produce these targets from that state, so a jump from anywhere else would
        // send nothing.
        if (old is State.PaymentAppsList && state is State.SelectingPaymentsApp) {
            state.transaction.action(Transaction.Action.SelectPaymentsApp(state.appIndex))
        }

        if (old is State.SelectAccessibilityMode && state is State.SelectingAccessibilityMode) {
            state.transaction.action(Transaction.Action.SelectAccessibilityMode(state.mode))
        }

        if (old is State.ConfigureAccessibilityMode && state is State.ConfiguringAccessibilityMode) {
            state.transaction.action(Transaction.Action.ConfigureAccessibilityMode(state.configuration))
        }

        if (old is State.ConfigureAccessibilityMode && state is State.CancelingAccessibilityMode) {
            state.transaction.action(Transaction.Action.CancelAccessibilityConfiguration)
        }

        // Entering the first state with a transaction switches observers. The manager observer is
        // removed and the transaction observer is added, so from here the transaction's own states
        // drive every step.
        if (old !is StateWithTransaction && state is StateWithTransaction) {
            transactionsManager.state.removeObserver(transactionsManagerStateObserver)
            state.transaction.state.addObserver(transactionStateObserver)
        }

        // Uses old.transaction because the new state, which is Completed, Failed or Initial, no
        // longer holds one.
        if (old is StateWithTransaction && state !is StateWithTransaction) {
            old.transaction.state.removeObserver(transactionStateObserver)
        }

        // The signature travels inside UploadSignature. The transaction's UploadingSignature
        // report then replaces this state.
        if (old is State.RequireSignature && state is State.UploadSignature) {
            state.transaction.action(Transaction.Action.UploadSignature(state.signature))
        }

        // The amount may be null and is passed to the transaction as it is.
        if (old is State.WaitingForGratuity && state is State.SelectingGratuity) {
            state.transaction.action(Transaction.Action.SelectGratuity(state.amount))
        }

        // Cancel goes to the transaction once, on entering Canceling from any other state.
        if (old !is State.Canceling && state is State.Canceling) {
            state.transaction.action(Transaction.Action.Cancel)
        }
    }

    // State machine. It should not have side-effects.
    internal fun reduce(old: PaymentViewModel.State, action: Action): PaymentViewModel.State = when (action) {
        is Action.Intent -> reduce(old, action.intent)
        is Action.NoTransactions -> reduce(old, action)
        is Action.HasTransactions -> reduce(old, action)
        is Action.RequirementsDenied -> reduce(old, action)
        is Action.SelectInstallment -> reduce(old, action)
        is Action.SelectReader -> reduce(old, action)
        is Action.ConnectReader -> reduce(old, action)
        is Action.WaitingForReader -> reduce(old, action)
        is Action.ConnectingToReader -> reduce(old, action)
        is Action.PowerOnReader -> reduce(old, action)
        is Action.WakingUpReader -> reduce(old, action)
        is Action.ReaderUpdating -> reduce(old, action)
        is Action.UpdateFailed -> reduce(old, action)
        is Action.ReaderRebooting -> reduce(old, action)
        is Action.WaitForGratuity -> reduce(old, action)
        is Action.SetWrongGratuityValue -> reduce(old, action)
        is Action.Initializing -> reduce(old, action)
        is Action.PresentCard -> reduce(old, action)
        is Action.ConfigureAccessibilityMode -> reduce(old, action)
        is Action.CardPresented -> reduce(old, action)
        is Action.SelectPaymentApp -> reduce(old, action)
        is Action.PinEntrance -> reduce(old, action)
        is Action.WrongPinEntered -> reduce(old, action)
        is Action.Authorizing -> reduce(old, action)
        is Action.RequireSignature -> reduce(old, action)
        is Action.UploadingSignature -> reduce(old, action)
        is Action.RemoveCard -> reduce(old, action)
        is Action.Approved -> reduce(old, action)
        is Action.Complete -> reduce(old, action)
        is Action.Failed -> reduce(old, action)
    }

    // Dispatch intent for processing
    override fun intent(intent: PaymentViewModel.ViewIntent) { action(Action.Intent(intent)) }

    // Runs the reducer to calculate and apply the new state, logging the transition.
    private fun action(action: Action) = _state.update {
        // update hands the current state to this lambda, and reduce computes the next one. The log
        // line prints old, new and the action through their toString overrides, and the result is
        // returned to the holder.
        reduce(it, action).also { state ->
            Log.PaymentViewModel.d("State: $it -> $state. Action: $action")
        }
    }

    // Routes a view intent to its matching reducer.
    private fun reduce(old: PaymentViewModel.State, intent: PaymentViewModel.ViewIntent): PaymentViewModel.State = when (intent) {
        is PaymentViewModel.ViewIntent.Start -> reduce(old, intent)
        is PaymentViewModel.ViewIntent.SelectInstallment -> reduce(old, intent)
        is PaymentViewModel.ViewIntent.SelectApp -> reduce(old, intent)
        is PaymentViewModel.ViewIntent.SelectGratuity -> reduce(old, intent)
        is PaymentViewModel.ViewIntent.Stop -> reduce(old, intent)
        is PaymentViewModel.ViewIntent.UploadSignature -> reduce(old, intent)
        is PaymentViewModel.ViewIntent.Cancel -> reduce(old, intent)
        is PaymentViewModel.ViewIntent.ShowAvailableAccessibilityModes -> reduce(old, intent)
        is PaymentViewModel.ViewIntent.HideAvailableAccessibilityModes -> reduce(old, intent)
        is PaymentViewModel.ViewIntent.SelectAccessibilityMode -> reduce(old, intent)
        is PaymentViewModel.ViewIntent.ConfigureAccessibilityMode -> reduce(old, intent)
        is PaymentViewModel.ViewIntent.CancelAccessibilityMode -> reduce(old, intent)
    }

    /**
     * Start is honoured only from Initial. A second Start during a payment is ignored, so Stop
     * must come first before another payment can start.
     */
    private fun reduce(old: PaymentViewModel.State, intent: PaymentViewModel.ViewIntent.Start) = when (old) {
        is State.Initial -> State.ConnectingToTransactionsManager(intent.amount, intent.reference, intent.features)
        else -> old
    }

    /**
     * Returns Initial from any state, even in the middle of a payment. mutate then drops whichever
     * observers apply, and no Cancel is sent to the transaction.
     */
    private fun reduce(old: PaymentViewModel.State, intent: PaymentViewModel.ViewIntent.Stop) = State.Initial

    /**
     * Copies every field of RequireSignature and adds the signature. In any other state the intent
     * is ignored.
     */
    private fun reduce(old: PaymentViewModel.State, intent: PaymentViewModel.ViewIntent.UploadSignature) = when (old) {
        is State.RequireSignature -> State.UploadSignature(intent.signature, old.info, old.cardReaderInfo, old.cardInfo, old.merchantInfo, old.transaction)
        else -> old
    }

    /**
     * Valid only while options are shown; the chosen option is carried with the existing info and
     * transaction.
     */
    private fun reduce(old: PaymentViewModel.State, intent: PaymentViewModel.ViewIntent.SelectInstallment) = when (old) {
        is State.SelectInstallment -> State.SelectingInstallment(intent.option, old.info, old.transaction)
        else -> old
    }

    /**
     * Cancel needs both a transaction and the PaymentViewModel.CancelableState interface. A state
     * that lacks either stays as it is.
     */
    private fun reduce(old: PaymentViewModel.State, intent: PaymentViewModel.ViewIntent.Cancel) = when (old) {
        is StateWithTransaction -> when (old) {
            is PaymentViewModel.CancelableState -> State.Canceling(old.transaction)
            else -> old
        }
        else -> old
    }

    /**
     * Opens the mode list from PresentCard and carries its list of supported modes along.
     */
    private fun reduce(old: PaymentViewModel.State, intent: PaymentViewModel.ViewIntent.ShowAvailableAccessibilityModes) = when (old) {
        is State.PresentCard -> State.SelectAccessibilityMode(old.info, old.cardReaderInfo, old.supportedAccessibilityModes, old.transaction)
        else -> old
    }

    /**
     * Rebuilds PresentCard from the same fields, so the view returns to card presentation without
     * telling the transaction.
     */
    private fun reduce(old: PaymentViewModel.State, intent: PaymentViewModel.ViewIntent.HideAvailableAccessibilityModes) = when (old) {
        is State.SelectAccessibilityMode -> State.PresentCard(old.info, old.cardReaderInfo, old.supportedAccessibilityModes, old.transaction)
        else -> old
    }

    /**
     * The mode comes from the intent, and everything else is copied from SelectAccessibilityMode.
     */
    private fun reduce(old: PaymentViewModel.State, intent: PaymentViewModel.ViewIntent.SelectAccessibilityMode) = when (old) {
        is State.SelectAccessibilityMode -> State.SelectingAccessibilityMode(old.info, old.cardReaderInfo, intent.mode, old.transaction)
        else -> old
    }

    /**
     * The mode and config come from the intent rather than from the current state's fields.
     */
    private fun reduce(old: PaymentViewModel.State, intent: PaymentViewModel.ViewIntent.ConfigureAccessibilityMode) = when (old) {
        is State.ConfigureAccessibilityMode -> State.ConfiguringAccessibilityMode(old.info, old.cardReaderInfo, intent.mode, intent.config, old.transaction)
        else -> old
    }

    /**
     * Keeps info, reader and transaction and drops the mode and configurations.
     */
    private fun reduce(old: PaymentViewModel.State, intent: PaymentViewModel.ViewIntent.CancelAccessibilityMode) = when (old) {
        is State.ConfigureAccessibilityMode -> State.CancelingAccessibilityMode(old.info, old.cardReaderInfo, old.transaction)
        else -> old
    }

    /**
     * An empty manager during ConnectingToTransactionsManager moves to Scheduling with the start
     * values. In Scheduling itself an empty report changes nothing, so the model keeps waiting for
     * the scheduled transaction to appear.
     */
    private fun reduce(old: PaymentViewModel.State, transactions: Action.NoTransactions) = when (old) {
        is State.ConnectingToTransactionsManager -> State.Scheduling(old.amount, old.reference, old.features)
        else -> old
    }

    /**
     * Example: if the manager already lists a transaction with the started reference id,
     * ConnectingToTransactionsManager jumps straight to ConnectingToTransaction with no new
     * schedule. If it lists only other ids, the model goes to Scheduling and schedules. In
     * Scheduling, a list without the id keeps waiting.
     */
    private fun reduce(old: PaymentViewModel.State, transactions: Action.HasTransactions) = when (old) {
        is State.Scheduling -> transactions.transactions.find { transaction -> transaction.reference.id == old.reference.id }?.let { transaction ->
            State.ConnectingToTransaction(transaction)
        } ?: old
        is State.ConnectingToTransactionsManager -> transactions.transactions.find { transaction -> transaction.reference.id == old.reference.id }?.let { transaction ->
            State.ConnectingToTransaction(transaction)
        } ?: State.Scheduling(old.amount, old.reference, old.features)
        else -> old
    }

    /**
     * Requirement denials replace any transaction state. When the new list holds exactly the
     * requirements already shown, the current state object is kept.
     */
    private fun reduce(old: PaymentViewModel.State, denied: Action.RequirementsDenied) = when (old) {
        is StateWithTransaction -> when (old) {
            is State.RequirementsDenied -> when {
                // Example: old [A, B] and new [B, A] keep the current object, while new [A] builds
                // a new state. Duplicates do not count, so [A, A] against [A] also keeps it.
                denied.requirements.containsAll(old.requirements) && old.requirements.containsAll(denied.requirements) -> old
                else -> State.RequirementsDenied(denied.requirements, denied.info, old.transaction)
            }
            else -> State.RequirementsDenied(denied.requirements, denied.info, old.transaction)
        }
        else -> old
    }

    /**
     * Builds SelectInstallment from every transaction-bearing state. From any other state the
     * action is ignored.
     */
    private fun reduce(old: PaymentViewModel.State, installment: Action.SelectInstallment) = when (old) {
        is StateWithTransaction -> when (old) {
            else -> State.SelectInstallment(installment.options, installment.info, old.transaction)
        }
        else -> old
    }

    /**
     * Picks the first online reader, or else the first reader in the list. With [offline X, online
     * Y] the tag is Y's; with all readers offline it is the first one's. An empty list makes
     * first() throw NoSuchElementException.
     */
    private fun reduce(old: PaymentViewModel.State, reader: Action.SelectReader) = when (old) {
        is StateWithTransaction -> State.ReservingReader((reader.readers.find { it.isOnline }
                ?: reader.readers.first()).tag, reader.info, old.transaction)
        else -> old
    }

    /**
     * This reducer and the transaction-driven ones below share one rule. From any
     * StateWithTransaction they build the new state from the action's data plus old.transaction;
     * from a state without a transaction the action is ignored.
     */
    private fun reduce(old: PaymentViewModel.State, reader: Action.ConnectReader) = when (old) {
        is StateWithTransaction -> State.ConnectReader(reader.info, old.transaction)
        else -> old
    }

    /**
     * The reader info comes from the action, so a change of reader reported by the transaction
     * replaces the earlier one.
     */
    private fun reduce(old: PaymentViewModel.State, reader: Action.WaitingForReader) = when (old) {
        is StateWithTransaction -> State.WaitingForReader(reader.info, reader.cardReaderInfo, old.transaction)
        else -> old
    }

    /**
     * Same shape as WaitingForReader, and it keeps the transaction attached through the connection
     * step.
     */
    private fun reduce(old: PaymentViewModel.State, reader: Action.ConnectingToReader) = when (old) {
        is StateWithTransaction -> State.ConnectingToReader(reader.info, reader.cardReaderInfo, old.transaction)
        else -> old
    }

    /**
     * The switched-off prompt can replace any transaction-bearing state, including later steps,
     * whenever the transaction reports it.
     */
    private fun reduce(old: PaymentViewModel.State, reader: Action.PowerOnReader) = when (old) {
        is StateWithTransaction -> State.ReaderIsSwitchedOff(reader.info, reader.cardReaderInfo, old.transaction)
        else -> old
    }

    /**
     * Carries the reader data unchanged from the action.
     */
    private fun reduce(old: PaymentViewModel.State, reader: Action.WakingUpReader) = when (old) {
        is StateWithTransaction -> State.WakingUpReader(reader.info, reader.cardReaderInfo, old.transaction)
        else -> old
    }

    /**
     * Each progress report builds a new state, so every step is logged with its rounded value.
     */
    private fun reduce(old: PaymentViewModel.State, updating: Action.ReaderUpdating) = when (old) {
        is StateWithTransaction -> State.ReaderUpdating(updating.info, updating.cardReaderInfo, updating.progress, old.transaction)
        else -> old
    }

    /**
     * The error is kept on the state and shown in the log in brackets.
     */
    private fun reduce(old: PaymentViewModel.State, failed: Action.UpdateFailed) = when (old) {
        is StateWithTransaction -> State.UpdateFailed(failed.info, failed.cardReaderInfo, failed.error, old.transaction)
        else -> old
    }

    /**
     * Keeps the transaction so that the reader's next report after rebooting is still received.
     */
    private fun reduce(old: PaymentViewModel.State, rebooting: Action.ReaderRebooting) = when (old) {
        is StateWithTransaction -> State.ReaderRebooting(rebooting.info, rebooting.cardReaderInfo, old.transaction)
        else -> old
    }

    /**
     * The gratuity limits come from the transaction each time, not from any earlier gratuity
     * state.
     */
    private fun reduce(old: PaymentViewModel.State, gratuity: Action.WaitForGratuity) = when (old) {
        is StateWithTransaction -> State.WaitingForGratuity(gratuity.info, gratuity.cardReaderInfo, old.transaction, gratuity.mode, gratuity.maxPercentage, gratuity.allowCents)
        else -> old
    }

    /**
     * The error replaces the prompt; the transaction decides when to ask for a gratuity again.
     */
    private fun reduce(old: PaymentViewModel.State, value: Action.SetWrongGratuityValue) = when (old) {
        is StateWithTransaction -> State.WrongGratuityValue(value.info, value.cardReaderInfo, old.transaction, value.mode, value.error)
        else -> old
    }

    /**
     * Initializing from the transaction becomes the StartingTransaction view state.
     */
    private fun reduce(old: PaymentViewModel.State, initializing: Action.Initializing) = when (old) {
        is StateWithTransaction -> State.StartingTransaction(initializing.info, initializing.cardReaderInfo, old.transaction)
        else -> old
    }

    /**
     * The accessibility list from the transaction is stored on PresentCard for the show and hide
     * intents.
     */
    private fun reduce(old: PaymentViewModel.State, card: Action.PresentCard) = when (old) {
        is StateWithTransaction -> State.PresentCard(card.info, card.cardReaderInfo, card.supportedAccessibilityModes, old.transaction)
        else -> old
    }

    /**
     * Accepted only after the user has picked a mode. If the transaction reports a configuration
     * while the model is in any other state, the action is ignored.
     */
    private fun reduce(old: PaymentViewModel.State, mode: Action.ConfigureAccessibilityMode) = when (old) {
        is State.SelectingAccessibilityMode -> State.ConfigureAccessibilityMode(old.info, old.cardReaderInfo, mode.mode, old.transaction, mode.configurations)
        else -> old
    }

    /**
     * The entry mode from the action is stored for the app list and app selection states that may
     * follow.
     */
    private fun reduce(old: PaymentViewModel.State, presented: Action.CardPresented) = when (old) {
        is StateWithTransaction -> State.CardPresented(presented.info, presented.cardReaderInfo, presented.entryMode, old.transaction)
        else -> old
    }

    /**
     * Only the app names reach the view, in the transaction's order.
     */
    private fun reduce(old: PaymentViewModel.State, app: Action.SelectPaymentApp) = when (old) {
        is StateWithTransaction -> State.PaymentAppsList(app.info, app.cardReaderInfo, app.entryMode, app.apps.map { it.name }, old.transaction)
        else -> old
    }

    /**
     * Valid only from PaymentAppsList. The intent's app value becomes appIndex, which mutate sends
     * on.
     */
    private fun reduce(old: PaymentViewModel.State, intent: PaymentViewModel.ViewIntent.SelectApp) = when (old) {
        is State.PaymentAppsList -> State.SelectingPaymentsApp(old.info, old.cardReaderInfo, old.cardEntryMode, intent.app, old.transaction)
        else -> old
    }

    /**
     * The gratuity comes from the intent and the mode from WaitingForGratuity. In any other state
     * the choice is ignored.
     */
    private fun reduce(old: PaymentViewModel.State, intent: PaymentViewModel.ViewIntent.SelectGratuity) = when (old) {
        is State.WaitingForGratuity -> State.SelectingGratuity(old.info, old.cardReaderInfo, old.transaction, old.mode, intent.gratuity)
        else -> old
    }

    /**
     * A new PIN prompt replaces any transaction-bearing state, including WrongPinEntered.
     */
    private fun reduce(old: PaymentViewModel.State, entrance: Action.PinEntrance) = when (old) {
        is StateWithTransaction -> State.PinEntrance(entrance.canSkipPin, entrance.digits, entrance.info, entrance.cardReaderInfo, old.transaction)
        else -> old
    }

    /**
     * The retry flags come from the action each time the transaction reports a wrong PIN.
     */
    private fun reduce(old: PaymentViewModel.State, entered: Action.WrongPinEntered) = when (old) {
        is StateWithTransaction -> State.WrongPinEntered(entered.canSkipPin, entered.lastAttempt, entered.info, entered.cardReaderInfo, old.transaction)
        else -> old
    }

    /**
     * Any transaction-bearing state moves to Authorizing when the transaction reports it.
     */
    private fun reduce(old: PaymentViewModel.State, authorizing: Action.Authorizing) = when (old) {
        is StateWithTransaction -> State.Authorizing(authorizing.info, authorizing.cardReaderInfo, old.transaction)
        else -> old
    }

    /**
     * The action's merchantIno value fills the state's merchantInfo.
     */
    private fun reduce(old: PaymentViewModel.State, signature: Action.RequireSignature) = when (old) {
        is StateWithTransaction -> State.RequireSignature(signature.info, signature.cardReaderInfo, signature.cardInfo, signature.merchantIno, old.transaction)
        else -> old
    }

    /**
     * Built when the transaction confirms the upload, usually after UploadSignature sent the
     * signature.
     */
    private fun reduce(old: PaymentViewModel.State, signature: Action.UploadingSignature) = when (old) {
        is StateWithTransaction -> State.UploadingSignature(signature.info, signature.cardReaderInfo, old.transaction)
        else -> old
    }

    /**
     * The transaction's RemoveCard report becomes the WaitingCardRemoval view state.
     */
    private fun reduce(old: PaymentViewModel.State, card: Action.RemoveCard) = when (old) {
        is StateWithTransaction -> State.WaitingCardRemoval(card.info, card.cardReaderInfo, old.transaction)
        else -> old
    }

    /**
     * Approval keeps the transaction so that the Completed report can still arrive.
     */
    private fun reduce(old: PaymentViewModel.State, approved: Action.Approved) = when (old) {
        is StateWithTransaction -> State.Approved(approved.info, approved.cardReaderInfo, old.transaction)
        else -> old
    }

    /**
     * Drops the transaction, which makes mutate remove the transaction observer.
     */
    private fun reduce(old: PaymentViewModel.State, complete: Action.Complete) = when (old) {
        is StateWithTransaction -> State.Completed(complete.info, complete.cardReaderInfo, complete.payload)
        else -> old
    }

    /**
     * Keeps only the reason. A Failed action that arrives before the first transaction-bearing
     * state, for example during Scheduling, is ignored.
     */
    private fun reduce(old: PaymentViewModel.State, failed: Action.Failed) = when (old) {
        is StateWithTransaction -> State.Failed(failed.reason)
        else -> old
    }
}
