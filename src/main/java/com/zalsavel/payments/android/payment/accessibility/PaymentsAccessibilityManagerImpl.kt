/*
 * Drives accessibility output (high contrast or speech) for card payments by running transaction
 * updates through a small state machine. Updates from the transactions manager and from each
 * observed transaction become actions. action() folds each action through reduce into a new State.
 * mutate is handed to the state as its change callback: it keeps the per-transaction observer
 * attached only to transactions held by the current state, and it tells the delegate to switch
 * mode or to speak. Mode switches and speech happen only in mutate, and nothing reaches the state
 * machine until inject subscribes to a TransactionsManager.
 */
package com.zalsavel.payments.android.payment.accessibility

import android.content.Context
import android.icu.text.PluralRules
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.AccessibilityMode
import com.zalsavel.payments.android.payment.CardEntryMode
import com.zalsavel.payments.android.payment.CardEntryStatus
import com.zalsavel.payments.android.payment.R
import com.zalsavel.payments.android.payment.Transaction
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import java.util.Locale
import kotlin.math.pow

/**
 * context supplies string resources, and delegate formats numbers, sets the accessibility mode and
 * speaks. Every observer this class registers is registered on eventsLoop.
 */
internal class PaymentsAccessibilityManagerImpl(
    private val context: Context,
    override val delegate: PaymentsAccessibilityDelegate,
    private val eventsLoop: EventsLoop
) : PaymentsAccessibilityManager {

    /**
     * Starts in Initial. mutate's (old, new) signature matches the callback passed here, so it
     * sees each transition made through action().
     */
    private val state = MutableState.create<PaymentsAccessibilityManager.State>(PaymentsAccessibilityManager.State.Initial, ::mutate)
    /**
     * Empty becomes two empty lists, and every reducer turns an empty active list into NotActive.
     */
    private val transactionsObserver = object : StateObserver<TransactionsManager.State> {
        override fun onNext(value: TransactionsManager.State) {
            when (value) {
                is TransactionsManager.State.Empty -> action(PaymentsAccessibilityManager.Action.TransactionsChanged(emptyList(), emptyList()))
                is TransactionsManager.State.HasTransaction -> action(PaymentsAccessibilityManager.Action.TransactionsChanged(value.active, value.finished))
            }
        }
    }
    /**
     * A single observer instance is shared by all active transactions. Its updates carry only the
     * state and no transaction identity, so whichever observed transaction changed last decides
     * the mode and the step.
     */
    private val transactionObserver: StateObserver<Transaction.State> = object : StateObserver<Transaction.State> {
        override fun onNext(value: Transaction.State) {
            action(PaymentsAccessibilityManager.Action.TransactionChanged(value))
        }
    }

    /**
     * The reduced state is logged at debug level together with the old state and the action, and
     * is then returned to update as the next state.
     */
    private fun action(action: PaymentsAccessibilityManager.Action) {
        state.update { current ->
            reduce(current, action).also { newState ->
                Log.get("PaymentsAccessibilityManager").d("State: $current -> $newState: Action: $action")
            }
        }
    }

    private fun formatAmountText(info: TransactionInfo): CharSequence? {
        // get units and cents
        val multiplier = 10.0.pow(info.currency.defaultFractionDigits).toInt()
        // With two fraction digits the multiplier is 100, so an amount of 1234 gives units 12 and
        // cents 34. With zero fraction digits the multiplier is 1 and cents are always 0.
        val units = info.amount / multiplier
        val cents = info.amount % multiplier
        val builder = StringBuilder()
        // The plural category (such as one or other) is chosen by the device default locale, not
        // by the currency.
        val pluralRules = PluralRules.forLocale(Locale.getDefault())
        // The first map holds major-unit forms and the second holds minor-unit forms, both keyed
        // by plural category. A currency with no entry gives no amount text at all.
        val currencyRes: Pair<Map<String, Int>, Map<String, Int>> = CURRENCY_FORMS[info.currency] ?: return null
        // A zero part is skipped. For example, 500 with multiplier 100 gives units 5 and cents 0,
        // so only the units phrase is built. An amount of 0 builds nothing, and the total template
        // receives an empty string.
        if (units > 0) {
            // A missing plural form for either part drops the whole amount text rather than
            // speaking half of it.
            val currencyRID: Int = currencyRes.first[pluralRules.select(units.toDouble())] ?: return null
            // The SSML say-as element asks for the number to be read as a cardinal. Units go
            // through delegate.formatNumber, while cents are inserted as plain digits.
            val amount = "<say-as interpret-as=\"cardinal\">${delegate.formatNumber(units)}</say-as>"
            builder.append(context.getString(currencyRID, amount))
        }
        if (cents > 0) {
            val currencyRID: Int = currencyRes.second[pluralRules.select(cents.toDouble())] ?: return null
            val amount = "<say-as interpret-as=\"cardinal\">$cents</say-as>"
            // Separates the cents phrase from the units phrase. When units are zero, the text
            // starts with this space.
            builder.append(" ")
            builder.append(context.getString(currencyRID, amount))
        }
        return context.getString(R.string.speech_payment_total_amount, builder.toString())
    }

    /**
     * Returns null when step is null or has no entry in messages, and toState then picks Silence.
     * Otherwise it returns the string resource id, widened to Long, as the message id, paired with
     * the resource text wrapped in an SSML speak element.
     */
    private fun getMessage(state: Transaction.State, step: PaymentsAccessibilityManager.Step?, messages: Map<PaymentsAccessibilityManager.Step, Int>): Pair<Long, CharSequence>? {
        return messages[step]?.let {
            val speechTextTemplate = context.getString(it)
            val builder = StringBuilder()
            builder.append("<speak>")
            // Only the plain WaitingForCard step of a PresentCard state is prefixed with the
            // spoken total. If formatAmountText returns null, the prompt is spoken without the
            // amount.
            if (step == PaymentsAccessibilityManager.Step.WaitingForCard && state is Transaction.State.PresentCard) {
                formatAmountText(state.info)?.let { amount ->
                    builder.append(amount)
                    builder.append(" ")
                }
            }
            builder.append("$speechTextTemplate</speak>")
            Log.get("PaymentsAccessibilityManager").d("Playing: $builder")
            it.toLong() to builder
        }
    }

    /**
     * The outcome depends only on the accessibility mode in the changed transaction's info.
     * NotRequested, Requested, or no mode at all (the Initial transaction state) gives NotActive.
     * HighContrast and SpeechMode map the transaction state to a step, and then to Silence or
     * Speaking. The current transactions list is carried over unchanged.
     */
    private fun processTransactionChange(transactions: List<Transaction>, changed: PaymentsAccessibilityManager.Action.TransactionChanged): PaymentsAccessibilityManager.State {
        return when (val mode = changed.state.toAccessibilityMode()) {
            is AccessibilityMode.NotRequested, is AccessibilityMode.Requested, null ->
                PaymentsAccessibilityManager.State.NotActive(transactions)
            is AccessibilityMode.HighContrast ->
                changed.state.toStep().toState(transactions, AccessibilityModeType.HighContrast, mode.type, changed.state)
            is AccessibilityMode.SpeechMode ->
                changed.state.toStep().toState(transactions, AccessibilityModeType.Speech, mode.type, changed.state)
        }
    }

    /**
     * From Initial, only a TransactionsChanged moves on: any active transaction gives
     * Initializing, and none gives NotActive. A single transaction update leaves the state as it
     * is, since Initial holds no transactions and so no transaction observer is attached yet.
     */
    private fun reduce(
        current: PaymentsAccessibilityManager.State.Initial,
        action: PaymentsAccessibilityManager.Action
    ): PaymentsAccessibilityManager.State {
        return when (action) {
            is PaymentsAccessibilityManager.Action.TransactionsChanged -> when {
                !action.active.isEmpty() -> PaymentsAccessibilityManager.State.Initializing(action.active)
                else -> PaymentsAccessibilityManager.State.NotActive(action.active)
            }
            is PaymentsAccessibilityManager.Action.TransactionChanged -> current
        }
    }

    /**
     * mode picks which message table applies. config is not used here and is only passed through
     * into the resulting state, so mutate can hand it to the delegate.
     */
    private fun PaymentsAccessibilityManager.Step?.toState(transactions: List<Transaction>, mode: AccessibilityModeType, config: AccessibilityModeConfig, state: Transaction.State): PaymentsAccessibilityManager.State {
        val messages: Map<PaymentsAccessibilityManager.Step, Int> = when (mode) {
            AccessibilityModeType.HighContrast -> HIGHCONTRAST_MODE_MESSAGES
            AccessibilityModeType.Speech -> SPEECH_MODE_MESSAGES
        }
        // A step with a message gives Speaking. A null step, or a step missing from the chosen
        // table, gives Silence.
        return when (val message = getMessage(state, this, messages)) {
            null -> PaymentsAccessibilityManager.State.Silence(transactions, mode, config)
            else -> PaymentsAccessibilityManager.State.Speaking(transactions, mode, config, message.first, message.second)
        }
    }

    /**
     * Entry point of the whole flow. Until this observer is added, no TransactionsChanged arrives,
     * and therefore no transaction is observed either.
     */
    override fun inject(transactions: TransactionsManager) {
        transactions.state.addObserver(transactionsObserver, eventsLoop)
    }

    /**
     * Called with the previous and next state on each change. It first diffs the two transaction
     * lists by equality to move the shared transactionObserver, then performs mode and speech side
     * effects based on which kinds of state the change crosses.
     */
    internal fun mutate(old: PaymentsAccessibilityManager.State, newState: PaymentsAccessibilityManager.State) {
        val isInitial: Boolean = old is PaymentsAccessibilityManager.State.Initial

        val oldTransactions: List<Transaction> = when (old) {
            is PaymentsAccessibilityManager.State.Initial -> emptyList()
            is PaymentsAccessibilityManager.State.Initializing -> old.transactions
            is PaymentsAccessibilityManager.State.NotActive -> old.transactions
            is PaymentsAccessibilityManager.State.Silence -> old.transactions
            is PaymentsAccessibilityManager.State.Speaking -> old.transactions
        }
        val newTransactions: List<Transaction> = when (newState) {
            is PaymentsAccessibilityManager.State.Initial -> emptyList()
            is PaymentsAccessibilityManager.State.Initializing -> newState.transactions
            is PaymentsAccessibilityManager.State.NotActive -> newState.transactions
            is PaymentsAccessibilityManager.State.Silence -> newState.transactions
            is PaymentsAccessibilityManager.State.Speaking -> newState.transactions
        }

        // Detaches before attaching, so a transaction present in both lists keeps its existing
        // subscription untouched.
        oldTransactions.filter {
            !newTransactions.contains(it)
        }.forEach {
            it.state.removeObserver(transactionObserver)
        }

        // Example: old [A, B] and new [B, C] detach the observer from A and attach it to C, while
        // B is left alone.
        newTransactions.filter {
            !oldTransactions.contains(it)
        }.forEach {
            it.state.addObserver(transactionObserver, eventsLoop)
        }

        when (newState) {
            is PaymentsAccessibilityManager.State.NotActive ->
                when {
                    // Any move into NotActive from Initializing, Silence or Speaking clears the
                    // mode with (null, null). Moving from Initial or from NotActive itself makes
                    // no delegate call.
                    old !is PaymentsAccessibilityManager.State.NotActive && !isInitial -> delegate.setAccessibilityMode(null, null)
                    else -> Unit
                }
            is PaymentsAccessibilityManager.State.Silence ->
                when (old) {
                    is PaymentsAccessibilityManager.State.NotActive,
                    is PaymentsAccessibilityManager.State.Initializing -> {
                        // The mode is set on entering Silence from NotActive or Initializing.
                        // Speaking to Silence and Silence to Silence make no delegate call here.
                        delegate.setAccessibilityMode(newState.mode, newState.config)
                    }
                    else -> Unit
                }
            is PaymentsAccessibilityManager.State.Speaking -> {
                // The mode is set only when arriving from a state that has none (Initial,
                // Initializing or NotActive). Moving between Silence and Speaking keeps the mode
                // already set.
                if (old !is PaymentsAccessibilityManager.State.Speaking && old !is PaymentsAccessibilityManager.State.Silence) {
                    delegate.setAccessibilityMode(newState.mode, newState.config)
                }

                // Speaks on entering Speaking, or when the message differs from the previous
                // Speaking message. A list change while Speaking reuses the same message object,
                // so it is not spoken again.
                if (old !is PaymentsAccessibilityManager.State.Speaking || old.message != newState.message) {
                    delegate.say(newState.messageId, newState.message)
                }
            }
            else -> Unit
        }
    }

    /**
     * Each branch smart-casts current, so Kotlin resolves the call to the private overload for
     * that state type instead of recursing into this method.
     */
    internal fun reduce(current: PaymentsAccessibilityManager.State, action: PaymentsAccessibilityManager.Action): PaymentsAccessibilityManager.State {
        return when (current) {
            is PaymentsAccessibilityManager.State.Initial -> reduce(current, action)
            is PaymentsAccessibilityManager.State.Initializing -> reduce(current, action)
            is PaymentsAccessibilityManager.State.NotActive -> reduce(current, action)
            is PaymentsAccessibilityManager.State.Silence -> reduce(current, action)
            is PaymentsAccessibilityManager.State.Speaking -> reduce(current, action)
        }
    }

    /**
     * Initial carries no info and yields null, which processTransactionChange treats like
     * NotRequested. Every other transaction state reads the mode from its info.
     */
    internal fun Transaction.State.toAccessibilityMode(): AccessibilityMode? = when (this) {
        Transaction.State.Initial -> null
        is Transaction.State.CheckingRequirements -> info.accessibilityMode
        is Transaction.State.RequirementsDenied -> info.accessibilityMode
        is Transaction.State.LoadingPaymentInfo -> info.accessibilityMode
        is Transaction.State.LoadingReaders -> info.accessibilityMode
        is Transaction.State.AccessibilityConfiguration -> info.accessibilityMode
        is Transaction.State.Approved -> info.accessibilityMode
        is Transaction.State.Authorizing -> info.accessibilityMode
        is Transaction.State.Canceling -> info.accessibilityMode
        is Transaction.State.CancelingAccessibilityMode -> info.accessibilityMode
        is Transaction.State.CardPresented -> info.accessibilityMode
        is Transaction.State.Completed -> info.accessibilityMode
        is Transaction.State.ConfiguringAccessibilityMode -> info.accessibilityMode
        is Transaction.State.Failed -> info.accessibilityMode
        is Transaction.State.Initializing -> info.accessibilityMode
        is Transaction.State.NoReaderAvailable -> info.accessibilityMode
        is Transaction.State.PaymentAppList -> info.accessibilityMode
        is Transaction.State.PinEntrance -> info.accessibilityMode
        is Transaction.State.Preparing -> info.accessibilityMode
        is Transaction.State.PreparingAccessibilityConfiguration -> info.accessibilityMode
        is Transaction.State.PresentCard -> info.accessibilityMode
        is Transaction.State.ReaderRebooting -> info.accessibilityMode
        is Transaction.State.ReaderUpdating -> info.accessibilityMode
        is Transaction.State.RemoveCard -> info.accessibilityMode
        is Transaction.State.RequireSignature -> info.accessibilityMode
        is Transaction.State.ReservingReader -> info.accessibilityMode
        is Transaction.State.SelectInstallment -> info.accessibilityMode
        is Transaction.State.SelectReader -> info.accessibilityMode
        is Transaction.State.SelectingGratuity -> info.accessibilityMode
        is Transaction.State.SelectingInstallment -> info.accessibilityMode
        is Transaction.State.SelectingPaymentApp -> info.accessibilityMode
        is Transaction.State.UpdateFailed -> info.accessibilityMode
        is Transaction.State.UploadingSignature -> info.accessibilityMode
        is Transaction.State.WaitingForGratuity -> info.accessibilityMode
        is Transaction.State.WaitingReaderConnected -> info.accessibilityMode
        is Transaction.State.WaitingReaderTurnedOn -> info.accessibilityMode
        is Transaction.State.WakingUpReader -> info.accessibilityMode
        is Transaction.State.WrongGratuityValue -> info.accessibilityMode
        is Transaction.State.WrongPinEntered -> info.accessibilityMode
    }

    /**
     * Returns the step to announce for a transaction state, or null when there is nothing to say.
     * Failed splits into Canceled (backend, reader, user, PIN or signature cancels, a signature
     * timeout, empty responses or payloads, network errors, or a BackendError whose error is
     * USER_CANCEL) and Declined for every other reason.
     */
    internal fun Transaction.State.toStep(): PaymentsAccessibilityManager.Step? {
        return when (this) {
            is Transaction.State.Initial -> null
            is Transaction.State.CheckingRequirements -> null
            is Transaction.State.RequirementsDenied -> null
            is Transaction.State.LoadingPaymentInfo -> null
            is Transaction.State.LoadingReaders -> null
            is Transaction.State.AccessibilityConfiguration -> null
            is Transaction.State.Approved -> when (cardEntryMode) {
                // Chip approvals map to null, so they end in Silence. Every other entry mode gets
                // the Approved step.
                CardEntryMode.Chip -> null
                else -> PaymentsAccessibilityManager.Step.Approved
            }
            is Transaction.State.Authorizing -> when {
                // A canceled transaction that is still authorizing gets no step.
                !info.isCanceled -> PaymentsAccessibilityManager.Step.Authorizing
                else -> null
            }
            is Transaction.State.Canceling -> null
            is Transaction.State.CancelingAccessibilityMode -> null
            is Transaction.State.CardPresented -> when (cardEntryMode) {
                // Only contactless card presentation is announced as CardRead.
                CardEntryMode.Contactless -> PaymentsAccessibilityManager.Step.CardRead
                else -> null
            }
            is Transaction.State.Completed -> null
            is Transaction.State.ConfiguringAccessibilityMode -> null
            is Transaction.State.Failed -> when (reason) {
                is TransactionFailureReason.CanceledByBackend -> PaymentsAccessibilityManager.Step.Canceled
                is TransactionFailureReason.CanceledByReader -> PaymentsAccessibilityManager.Step.Canceled
                is TransactionFailureReason.CanceledByUser -> PaymentsAccessibilityManager.Step.Canceled
                is TransactionFailureReason.PinEntranceCanceled -> PaymentsAccessibilityManager.Step.Canceled
                is TransactionFailureReason.EmptyResponse -> PaymentsAccessibilityManager.Step.Canceled
                is TransactionFailureReason.EmptyPayload -> PaymentsAccessibilityManager.Step.Canceled
                is TransactionFailureReason.NetworkError -> PaymentsAccessibilityManager.Step.Canceled
                is TransactionFailureReason.SignatureCanceled -> PaymentsAccessibilityManager.Step.Canceled
                is TransactionFailureReason.SignatureTimeout -> PaymentsAccessibilityManager.Step.Canceled
                is TransactionFailureReason.BackendError -> when {
                    (reason as TransactionFailureReason.BackendError).error == "USER_CANCEL" -> PaymentsAccessibilityManager.Step.Canceled
                    else -> PaymentsAccessibilityManager.Step.Declined
                }
                else -> PaymentsAccessibilityManager.Step.Declined
            }
            is Transaction.State.Initializing -> null
            is Transaction.State.NoReaderAvailable -> null
            is Transaction.State.PaymentAppList -> PaymentsAccessibilityManager.Step.SelectApp
            is Transaction.State.PinEntrance -> null
            is Transaction.State.Preparing -> null
            is Transaction.State.PreparingAccessibilityConfiguration -> null
            is Transaction.State.PresentCard -> when {
                // A canceled present-card state is silent. Otherwise the card entry status picks
                // the step.
                !info.isCanceled -> when (info.cardEntryStatus) {
                    CardEntryStatus.None -> PaymentsAccessibilityManager.Step.WaitingForCard
                    CardEntryStatus.TryAnotherCard -> PaymentsAccessibilityManager.Step.TryAnotherCard
                    CardEntryStatus.PresentChip -> PaymentsAccessibilityManager.Step.PresentChip
                    // ScaChallenge shares the PresentChip step, and therefore the same message.
                    CardEntryStatus.ScaChallenge -> PaymentsAccessibilityManager.Step.PresentChip
                    CardEntryStatus.OnDeviceCVMRequired -> PaymentsAccessibilityManager.Step.ConfirmOnDevice
                }
                else -> null
            }
            is Transaction.State.ReaderRebooting -> null
            is Transaction.State.ReaderUpdating -> null
            is Transaction.State.RemoveCard -> PaymentsAccessibilityManager.Step.RemoveCard
            is Transaction.State.RequireSignature -> when (cardEntryMode) {
                // The signature prompt depends on whether the card was read by chip.
                CardEntryMode.Chip -> PaymentsAccessibilityManager.Step.SignatureChip
                else -> PaymentsAccessibilityManager.Step.SignatureNoChip
            }
            is Transaction.State.ReservingReader -> null
            is Transaction.State.SelectInstallment -> null
            is Transaction.State.SelectReader -> null
            is Transaction.State.SelectingGratuity -> null
            is Transaction.State.SelectingInstallment -> null
            is Transaction.State.SelectingPaymentApp -> null
            is Transaction.State.UpdateFailed -> null
            is Transaction.State.UploadingSignature -> null
            is Transaction.State.WaitingForGratuity -> null
            is Transaction.State.WaitingReaderConnected -> null
            is Transaction.State.WaitingReaderTurnedOn -> null
            is Transaction.State.WakingUpReader -> null
            is Transaction.State.WrongGratuityValue -> null
            is Transaction.State.WrongPinEntered -> when {
                // The final PIN try gets its own step, separate from an ordinary wrong PIN.
                lastAttempt -> PaymentsAccessibilityManager.Step.LastPinAttempt
                else -> PaymentsAccessibilityManager.Step.WrongPin
            }
        }?.apply {
            // Here this@toStep is the transaction state and this is the step. Because of the safe
            // call, only non-null steps are logged.
            Log.get("PaymentsAccessibilityManager").d("State ${this@toStep} -> Step $this")
        }
    }

    /**
     * The first transaction update decides the mode through processTransactionChange. A list
     * update stays in Initializing with the new list while any transaction is active.
     */
    private fun reduce(
        current: PaymentsAccessibilityManager.State.Initializing,
        action: PaymentsAccessibilityManager.Action
    ): PaymentsAccessibilityManager.State {
        return when (action) {
            is PaymentsAccessibilityManager.Action.TransactionChanged -> processTransactionChange(current.transactions, action)
            is PaymentsAccessibilityManager.Action.TransactionsChanged -> {
                when {
                    !action.active.isEmpty() -> PaymentsAccessibilityManager.State.Initializing(action.active)
                    else -> PaymentsAccessibilityManager.State.NotActive(action.active)
                }
            }
        }
    }

    /**
     * Example: NotActive([A]) receiving active [A, B] stays NotActive([A, B]). Only NotActive([])
     * receiving a non-empty list goes back to Initializing. A transaction update can still move it
     * straight to Silence or Speaking.
     */
    private fun reduce(
        current: PaymentsAccessibilityManager.State.NotActive,
        action: PaymentsAccessibilityManager.Action
    ): PaymentsAccessibilityManager.State {
        return when (action) {
            is PaymentsAccessibilityManager.Action.TransactionChanged -> processTransactionChange(current.transactions, action)
            is PaymentsAccessibilityManager.Action.TransactionsChanged -> {
                when {
                    current.transactions.isEmpty() && !action.active.isEmpty() -> PaymentsAccessibilityManager.State.Initializing(action.active)
                    else -> PaymentsAccessibilityManager.State.NotActive(action.active)
                }
            }
        }
    }

    /**
     * A list change keeps the mode and config and swaps in the new list. An empty list falls to
     * NotActive, and mutate answers that by clearing the mode.
     */
    private fun reduce(
        current: PaymentsAccessibilityManager.State.Silence,
        action: PaymentsAccessibilityManager.Action
    ): PaymentsAccessibilityManager.State {
        return when (action) {
            is PaymentsAccessibilityManager.Action.TransactionChanged -> processTransactionChange(current.transactions, action)
            is PaymentsAccessibilityManager.Action.TransactionsChanged -> {
                when {
                    !action.active.isEmpty() -> PaymentsAccessibilityManager.State.Silence(action.active, current.mode, current.config)
                    else -> PaymentsAccessibilityManager.State.NotActive(action.active)
                }
            }
        }
    }

    /**
     * Keeps the current message id and message object on a list change, so mutate does not repeat
     * the speech. An empty list falls to NotActive, which clears the mode.
     */
    private fun reduce(
        current: PaymentsAccessibilityManager.State.Speaking,
        action: PaymentsAccessibilityManager.Action
    ): PaymentsAccessibilityManager.State {
        return when (action) {
            is PaymentsAccessibilityManager.Action.TransactionChanged -> processTransactionChange(current.transactions, action)
            is PaymentsAccessibilityManager.Action.TransactionsChanged -> {
                when {
                    !action.active.isEmpty() -> PaymentsAccessibilityManager.State.Speaking(action.active, current.mode, current.config, current.messageId, current.message)
                    else -> PaymentsAccessibilityManager.State.NotActive(action.active)
                }
            }
        }
    }
}
