/*
 * Runs one card-payment transaction as a state machine: actions from callers and from observers
 * enter through action(), the overloaded reduce functions map the current Transaction.State and
 * the action to the next state, and mutate, handed to MutableState.create with the initial state,
 * compares old and new to send reader commands and attach or detach observers. The observers for
 * payment configuration, available readers, requirements and the chosen reader's state turn their
 * values back into actions. Which observers are attached follows from the kind of state, and a
 * reader-holding state may be followed only by one holding the same Reader or by a reader-less
 * state.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.payments.android.payment.configuration.PaymentConfigurationManager
import com.zalsavel.payments.android.readers.core.isOffline
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderWithAccessibilitySupport
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import java.util.UUID

/**
 * Constructor dependencies by role: paymentConfigState, readersProviderHolder and
 * requirementsChecker are observed only while matching states are active; translations builds the
 * failure reasons created in this class; clock supplies the timeSinceBoot values behind connection
 * deadlines; validator and gratuityValidator check the payment method and the tip; reporter
 * receives every old and new state pair; and eventsLoop is passed to every addObserver call made
 * here.
 */
internal class TransactionImpl(override val id: UUID,
                               override val reference: TransactionReference,
                               private val paymentConfigState: com.zalsavel.android.commons.state.State<PaymentConfigurationManager.State>,
                               private val reporter: TransactionAnalyticsReporter,
                               private val readersProviderHolder: AvailableReadersProvider,
                               private val translations: Translations,
                               private val clock: PlatformClock,
                               private val requirementsChecker: RequirementsChecker,
                               private val validator: PaymentMethodValidator,
                               private val gratuityValidator: CardGratuityValidator,
                               private val eventsLoop: EventsLoop) : Transaction {
    /**
     * Logger obtained from Log.transaction under this transaction's id string; action() logs each
     * transition through it.
     */
    private val logger = Log.transaction.get(id.toString())

    /**
     * Holds the transaction's current state, starting at Initial. ::mutate is passed to
     * MutableState.create next to that initial value and takes an old and a new state; the reader
     * commands, observer changes and reporting all live there, so the reduce functions only have
     * to compute the next state.
     */
    private val _state = MutableState.create<Transaction.State>(Transaction.State.Initial, ::mutate)
    /**
     * Exposes _state typed as the plain State interface, so code outside this class cannot reach
     * MutableState.update and goes through action() instead.
     */
    override val state: com.zalsavel.android.commons.state.State<Transaction.State> = _state

    /**
     * Single entry point for actions, used both by callers of Transaction and by the four
     * observers below. The next state is computed inside _state.update from the value it hands in,
     * and any IllegalTransitionException or AssertionError thrown by reduce propagates out of this
     * call.
     */
    override fun action(action: Transaction.Action) {
        _state.update {
            reduce(it, action).apply {
                // Inside apply, this is the new state returned by reduce while it still refers to
                // the update lambda's parameter, so the message reads old -> new; apply returns
                // the new state unchanged.
                logger.d("State: $it -> $this. Action: $action")
            }
        }
    }

    /**
     * Reacts to a transition by comparing old and new. The first if-else chain sends at most one
     * reader command, chosen by the first matching type of new; the checks after it attach or
     * detach each observer independently, report the pair, and reconcile the reader-state
     * subscription. Some command branches also require old to be of a different kind, so their
     * command fires only on entry, while others send whenever new matches.
     */
    internal fun mutate(old: Transaction.State, new: Transaction.State) {
        // Start is sent when Preparing is entered from another kind of state.
        // ConfiguringAccessibilityMode and CancelingAccessibilityMode are excluded because they
        // move to Preparing only when the reader reports TransactionStarted; re-entering Preparing
        // from ReservingReader or WakingUpReader does send Start again with the same info.
        if (new is Transaction.State.Preparing && old !is Transaction.State.Preparing && old !is Transaction.State.ConfiguringAccessibilityMode && old !is Transaction.State.CancelingAccessibilityMode) {
            val reader = new.reader
            reader.command(TransactionReaderCommands.Start(new.info))
        } else if (new is Transaction.State.WakingUpReader && old !is Transaction.State.WakingUpReader) {
            new.reader.command(ReaderCommand.WakeUp)
        } else if (new is Transaction.State.UploadingSignature && old !is Transaction.State.UploadingSignature) {
            new.reader.command(TransactionReaderCommands.SignatureCollected(id, new.signature))
        } else if (new is Transaction.State.Canceling) {
            val reason = TransactionFailureReason.CanceledByUser(translations)
            new.reader.command(TransactionReaderCommands.Cancel(id, reason))
        } else if (new is Transaction.State.PreparingAccessibilityConfiguration) {
            val reader = new.reader
            reader.command(TransactionReaderCommands.RequestAccessibilityMode(id, new.accessibilityMode))
        } else if (new is Transaction.State.ConfiguringAccessibilityMode) {
            val reader = new.reader
            reader.command(TransactionReaderCommands.ConfigureAccessibilityMode(id, new.accessibilityMode, new.accessibilityConfiguration))
        } else if (new is Transaction.State.CancelingAccessibilityMode) {
            val reader = new.reader
            reader.command(TransactionReaderCommands.CancelAccessibilityModeConfiguration(id))
        } else if (new is Transaction.State.SelectingInstallment) {
            val reader = new.reader
            reader.command(InstallmentManager.Command.SelectInstallment(new.info.id, new.option))
        } else if (new is Transaction.State.SelectingPaymentApp) {
            new.reader.command(TransactionsInitializer.Command.SelectExtApp(new.info.id, new.app.id))
        } else if (new is Transaction.State.SelectingGratuity) {
            // The gratuity is validated before anything reaches the reader. Valid and Skipped both
            // send SetGratuityValue with the validator's result.new value, not the raw input; the
            // state stays SelectingGratuity whatever the outcome, and the reader's following
            // reports move it on.
            val command: ReaderCommand = when (val result = gratuityValidator.validateGratuity(new.info, new.gratuity)) {
                is CardGratuityValidator.Result.Valid -> GratuityManager.Command.SetGratuityValue(result.new)
                is CardGratuityValidator.Result.Skipped -> GratuityManager.Command.SetGratuityValue(result.new)
                else -> {
                    // Any other validation result cancels the whole transaction on the reader with
                    // a GratuityError reason, while the state itself remains SelectingGratuity
                    // until the reader reports back.
                    TransactionReaderCommands.Cancel(id, TransactionFailureReason.GratuityError(translations))
                }
            }

            new.reader.command(command)
        }

        // Payment configuration is watched only while the state is LoadingPaymentInfo. Computing
        // both flags and comparing them means a move from one LoadingPaymentInfo to another
        // neither subscribes twice nor unsubscribes.
        val wasSubscribed = old is Transaction.State.LoadingPaymentInfo
        val shouldBeSubscribed = new is Transaction.State.LoadingPaymentInfo

        if (!wasSubscribed && shouldBeSubscribed) {
            paymentConfigState.addObserver(userConfigObserver, eventsLoop)
        }

        if (wasSubscribed && !shouldBeSubscribed) {
            paymentConfigState.removeObserver(userConfigObserver)
        }

        // Same enter and leave pattern for the available-readers provider. Example: SelectReader
        // to ReservingReader keeps the observer, ReservingReader to Preparing removes it, and
        // Preparing falling back to ReservingReader on Disconnected adds it again.
        if (!old.observeReadersProvider && new.observeReadersProvider) {
            readersProviderHolder.state.addObserver(availableReadersObserver, eventsLoop)
        }

        if (old.observeReadersProvider && !new.observeReadersProvider) {
            readersProviderHolder.state.removeObserver(availableReadersObserver)
        }

        // Requirements are observed over a wider set of states than readers, including
        // WakingUpReader, so a Denied there still moves the flow to RequirementsDenied.
        // LoadingPaymentInfo is outside the set, so moving there from CheckingRequirements drops
        // this observer until LoadingReaders adds it back.
        if (!old.observeRequirements && new.observeRequirements) {
            requirementsChecker.state.addObserver(requirementsObserver, eventsLoop)
        }

        if (old.observeRequirements && !new.observeRequirements) {
            requirementsChecker.state.removeObserver(requirementsObserver)
        }

        // Every call reports the pair, including transitions between two states of the same kind.
        reporter.report(old, new)
        // The reader subscription follows readerOrNull of both states, so entering Completed or
        // Failed, which hold no reader, ends it.
        mutateReaderStateSubscription(old.readerOrNull(), new.readerOrNull())
    }

    /**
     * States in which the provider's reader list matters: choosing a reader, or waiting for the
     * chosen one to be reserved, connect or power on, where the reducers leave the wait if its tag
     * vanishes from the list. Later states either ignore AvailableReaders or throw for it.
     */
    private val Transaction.State.observeReadersProvider: Boolean
        get() = when (this) {
            is Transaction.State.ReservingReader,
            is Transaction.State.LoadingReaders,
            is Transaction.State.NoReaderAvailable,
            is Transaction.State.SelectReader,
            is Transaction.State.WaitingReaderTurnedOn,
            is Transaction.State.WaitingReaderConnected -> true

            else -> false
        }

    /**
     * Requirements are watched from the first check until the reader is awake and the flow reaches
     * Preparing. Every listed state maps RequirementsDenied to the RequirementsDenied state, and
     * CheckingRequirements and RequirementsDenied may instead fail on a missing Authentication.
     */
    private val Transaction.State.observeRequirements: Boolean
        get() = when (this) {
            is Transaction.State.CheckingRequirements,
            is Transaction.State.RequirementsDenied,
            is Transaction.State.ReservingReader,
            is Transaction.State.LoadingReaders,
            is Transaction.State.NoReaderAvailable,
            is Transaction.State.SelectReader,
            is Transaction.State.WakingUpReader,
            is Transaction.State.WaitingReaderTurnedOn,
            is Transaction.State.WaitingReaderConnected -> true

            else -> false
        }

    /**
     * Forwards every state of the reserved reader unfiltered; the current Transaction.State's
     * reducer decides which ones matter. It is attached and detached only by
     * mutateReaderStateSubscription.
     */
    private val readerStateObserver = object : StateObserver<ReaderState> {
        override fun onNext(state: ReaderState) {
            action(Transaction.Action.UpdateReaderState(state))
        }
    }

    /**
     * Turns provider updates into actions. AvailableReaders carries the full list; NotInitialized
     * makes the states from RequirementsDenied through WakingUpReader fail with AuthRequired,
     * while Preparing and several later states ignore it; any other provider state produces no
     * action.
     */
    private val availableReadersObserver = object : StateObserver<AvailableReadersProvider.State> {
        override fun onNext(state: AvailableReadersProvider.State) {
            when (state) {
                is AvailableReadersProvider.State.AvailableReaders -> {
                    action(Transaction.Action.AvailableReaders(state.readers))
                }
                is AvailableReadersProvider.State.NotInitialized -> {
                    action(Transaction.Action.NotInitialized)
                }
                else -> {}
            }
        }
    }

    /**
     * Only Granted and Denied produce actions; the when is a statement, so any other checker state
     * is dropped.
     */
    private val requirementsObserver = object : StateObserver<RequirementsChecker.State> {
        override fun onNext(state: RequirementsChecker.State) {
            when (state) {
                is RequirementsChecker.State.Granted -> {
                    action(Transaction.Action.RequirementsGranted)
                }
                is RequirementsChecker.State.Denied -> {
                    action(Transaction.Action.RequirementsDenied(state.requirements))
                }
            }
        }
    }

    /**
     * Maps configuration loading results to actions. Offline is treated like NoConfiguration, so
     * LoadingPaymentInfo fails with AuthRequired in both cases.
     */
    private val userConfigObserver = object : StateObserver<PaymentConfigurationManager.State> {
        override fun onNext(state: PaymentConfigurationManager.State) {
            val nextAction = when (state) {
                is PaymentConfigurationManager.State.HasConfiguration -> {
                    Transaction.Action.PaymentConfigValue(state.configuration)
                }
                is PaymentConfigurationManager.State.NoConfiguration -> {
                    Transaction.Action.NoPaymentConfig
                }
                is PaymentConfigurationManager.State.Offline -> {
                    Transaction.Action.NoPaymentConfig
                }
                // Still waiting for a configuration, nothing to report yet
                is PaymentConfigurationManager.State.WaitingForNetwork,
                is PaymentConfigurationManager.State.WaitingForRetry,
                is PaymentConfigurationManager.State.Loading -> return
            }
            // Reached only from the three reporting branches, because the waiting branches return
            // out of onNext.
            action(nextAction)
        }
    }

    /**
     * Keeps one reader-state subscription across transitions. Null to reader subscribes, reader to
     * null unsubscribes, and reader to an equal reader does nothing; a switch to a different
     * Reader in one step throws AssertionError, so a state holding another reader must be reached
     * through a reader-less state such as LoadingReaders.
     */
    private fun mutateReaderStateSubscription(old: Reader?, new: Reader?) {
        if (new != null) {
            if (old != null) {
                // Equality, not identity, is compared here; every reader-to-reader transition in
                // the reducers passes current.reader along, so only a different reader reaches the
                // assertion.
                if (new != old) {
                    throw AssertionError()
                }
            } else {
                // Entering the first reader-holding state, for example SelectReader to
                // ReservingReader on the SelectReader action.
                new.state.addObserver(readerStateObserver, eventsLoop)
            }
        } else {
            // Leaving the reader behind, for example WakingUpReader to LoadingReaders on
            // Disconnected, or any state reaching Completed or Failed. The ?. call skips the
            // removal when old.state is null.
            if (old != null) {
                old.state?.removeObserver(readerStateObserver)
            }
        }
    }

    /**
     * Dispatches on the concrete type of old; the smart cast in each branch selects the matching
     * private overload, and because the when is an expression without else, a new
     * Transaction.State subtype needs a branch here, a reducer and an entry in readerOrNull. Each
     * overload throws IllegalTransitionException for actions it does not list, and that exception
     * leaves through action().
     */
    internal fun reduce(old: Transaction.State, action: Transaction.Action): Transaction.State = when (old) {
        is Transaction.State.Initial -> reduce(old, action)
        is Transaction.State.LoadingPaymentInfo -> reduce(old, action)
        is Transaction.State.CheckingRequirements -> reduce(old, action)
        is Transaction.State.RequirementsDenied -> reduce(old, action)
        is Transaction.State.LoadingReaders -> reduce(old, action)
        is Transaction.State.NoReaderAvailable -> reduce(old, action)
        is Transaction.State.SelectReader -> reduce(old, action)
        is Transaction.State.WaitingReaderConnected -> reduce(old, action)
        is Transaction.State.WaitingReaderTurnedOn -> reduce(old, action)
        is Transaction.State.ReaderUpdating -> reduce(old, action)
        is Transaction.State.UpdateFailed -> reduce(old, action)
        is Transaction.State.ReaderRebooting -> reduce(old, action)
        is Transaction.State.WakingUpReader -> reduce(old, action)
        is Transaction.State.ReservingReader -> reduce(old, action)
        is Transaction.State.Preparing -> reduce(old, action)
        is Transaction.State.PresentCard -> reduce(old, action)
        is Transaction.State.PreparingAccessibilityConfiguration -> reduce(old, action)
        is Transaction.State.AccessibilityConfiguration -> reduce(old, action)
        is Transaction.State.ConfiguringAccessibilityMode -> reduce(old, action)
        is Transaction.State.CancelingAccessibilityMode -> reduce(old, action)
        is Transaction.State.CardPresented -> reduce(old, action)
        is Transaction.State.WaitingForGratuity -> reduce(old, action)
        is Transaction.State.SelectingGratuity -> reduce(old, action)
        is Transaction.State.WrongGratuityValue -> reduce(old, action)
        is Transaction.State.SelectInstallment -> reduce(old, action)
        is Transaction.State.SelectingInstallment -> reduce(old, action)
        is Transaction.State.Initializing -> reduce(old, action)
        is Transaction.State.PaymentAppList -> reduce(old, action)
        is Transaction.State.SelectingPaymentApp -> reduce(old, action)
        is Transaction.State.PinEntrance -> reduce(old, action)
        is Transaction.State.WrongPinEntered -> reduce(old, action)
        is Transaction.State.Authorizing -> reduce(old, action)
        is Transaction.State.UploadingSignature -> reduce(old, action)
        is Transaction.State.RequireSignature -> reduce(old, action)
        is Transaction.State.RemoveCard -> reduce(old, action)
        is Transaction.State.Approved -> reduce(old, action)
        is Transaction.State.Completed -> reduce(old, action)
        is Transaction.State.Canceling -> reduce(old, action)
        is Transaction.State.Failed -> reduce(old, action)
    }

    /**
     * Only Start is valid first. Amounts of zero or below fail at once with InvalidArguments:
     * amount 0 goes straight to Failed, amount 1 to CheckingRequirements, whose entry attaches the
     * requirements observer.
     */
    private fun reduce(state: Transaction.State.Initial, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.Start -> {
                when {
                    action.info.amount <= 0 -> {
                        val reason = TransactionFailureReason.InvalidArguments(translations)
                        Transaction.State.Failed(action.info, reason)
                    }
                    else -> Transaction.State.CheckingRequirements(action.info)
                }
            }
            else -> throw IllegalTransitionException(state, action)
        }
    }

    /**
     * Waits for the requirements observer's verdict. A missing Authentication is fatal only when
     * the info does not allow authentication inside the flow; any other denial, or Authentication
     * with isAuthInFlowEnabled true, waits in RequirementsDenied for a later Granted.
     */
    private fun reduce(current: Transaction.State.CheckingRequirements, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.RequirementsGranted -> Transaction.State.LoadingPaymentInfo(current.info)
            is Transaction.Action.RequirementsDenied -> {
                when {
                    !current.info.isAuthInFlowEnabled && action.requirements.contains(Requirement.Authentication) -> {
                        val reason = TransactionFailureReason.AuthRequired(translations)
                        Transaction.State.Failed(current.info, reason)
                    }
                    else -> Transaction.State.RequirementsDenied(current.info, action.requirements)
                }
            }
            is Transaction.Action.Cancel -> {
                // Cancel before a reader is involved fails directly; no Canceling stage is used
                // because no reader command has been sent in these states.
                val reason = TransactionFailureReason.CanceledByUser(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.NoPaymentConfig -> current
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Same verdict logic as CheckingRequirements, applied to each new Denied set. A later Granted
     * restarts from LoadingPaymentInfo even if the flow had already reached reader selection, so
     * the excluded readers from before are not carried over.
     */
    private fun reduce(current: Transaction.State.RequirementsDenied, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.RequirementsGranted -> Transaction.State.LoadingPaymentInfo(current.info)
            is Transaction.Action.RequirementsDenied -> {
                when {
                    !current.info.isAuthInFlowEnabled && action.requirements.contains(Requirement.Authentication) -> {
                        val reason = TransactionFailureReason.AuthRequired(translations)
                        Transaction.State.Failed(current.info, reason)
                    }
                    else -> Transaction.State.RequirementsDenied(current.info, action.requirements)
                }
            }
            is Transaction.Action.Cancel -> {
                val reason = TransactionFailureReason.CanceledByUser(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.NotInitialized -> {
                val reason = TransactionFailureReason.AuthRequired(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.AvailableReaders,
            is Transaction.Action.SelectReader,
            is Transaction.Action.UpdateReaderState,
            is Transaction.Action.NoPaymentConfig -> {
                // Reader-related actions and a missing configuration are ignored while denied,
                // instead of throwing.
                current
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Converts the stored info with the loaded configuration, then validates the payment method
     * against config.configs using that converted info. On Ok the converted info goes into
     * LoadingReaders with no excluded readers; on Failed the validator's own reason is used, again
     * with the converted info.
     */
    private fun reduce(current: Transaction.State.LoadingPaymentInfo, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.PaymentConfigValue -> {
                val info = current.info.toTransactionInfo(action.config)
                when (val result = validator.validate(info, action.config.configs)) {
                    is PaymentMethodValidator.Result.Ok -> Transaction.State.LoadingReaders(info, emptySet())
                    is PaymentMethodValidator.Result.Failed -> {
                        val reason = result.reason
                        Transaction.State.Failed(info, reason)
                    }
                }
            }
            is Transaction.Action.NoPaymentConfig -> {
                // NoPaymentConfig arrives for both NoConfiguration and Offline and is reported as
                // AuthRequired.
                val reason = TransactionFailureReason.AuthRequired(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.RequirementsGranted -> current
            is Transaction.Action.RequirementsDenied -> {
                // Unlike CheckingRequirements there is no Authentication check here; any Denied
                // set moves to RequirementsDenied, which applies that check when the next Denied
                // arrives.
                Transaction.State.RequirementsDenied(current.info, action.requirements)
            }
            is Transaction.Action.Cancel -> {
                val reason = TransactionFailureReason.CanceledByUser(translations)
                Transaction.State.Failed(current.info, reason)
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the first reader list. Excluded tags are first pruned of readers that are
     * currently online, then the list is filtered by the pruned set. Example: excluded {R1}, with
     * R1 offline and R2 online, gives excluded {R1} and SelectReader [R2]; once R1 is online the
     * same list gives excluded {} and SelectReader [R1, R2]. Offline readers that are not excluded
     * stay in the list.
     */
    private fun reduce(current: Transaction.State.LoadingReaders, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders -> {
                val excludedReaders = removeOnlineReaders(current.excludedReaders, action.readers)
                val readers = action.readers.filterNot { excludedReaders.contains(it.tag) }
                when {
                    readers.isNotEmpty() -> {
                        Transaction.State.SelectReader(current.info, readers, excludedReaders)
                    }
                    else -> {
                        Transaction.State.NoReaderAvailable(current.info, excludedReaders)
                    }
                }
            }
            is Transaction.Action.NotInitialized -> {
                val reason = TransactionFailureReason.AuthRequired(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.RequirementsGranted,
            is Transaction.Action.NoPaymentConfig -> {
                // The flow reaches this state only after a Granted, so another Granted changes
                // nothing, and a late NoPaymentConfig is ignored once the configuration was
                // accepted.
                current
            }
            is Transaction.Action.RequirementsDenied -> {
                Transaction.State.RequirementsDenied(current.info, action.requirements)
            }
            is Transaction.Action.Cancel -> {
                val reason = TransactionFailureReason.CanceledByUser(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.SelectReader -> {
                // Picking a reader before any list has arrived is ignored.
                current
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Same pruning and filtering as LoadingReaders, but returns the same current instance when
     * neither branch above applies, so only a non-empty list or a different-sized excluded set
     * produces a new state.
     */
    private fun reduce(current: Transaction.State.NoReaderAvailable, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders -> {
                val excludedReaders = removeOnlineReaders(current.excludedReaders, action.readers)
                val readers = action.readers.filterNot { excludedReaders.contains(it.tag) }
                when {
                    readers.isNotEmpty() -> {
                        Transaction.State.SelectReader(current.info, readers, excludedReaders)
                    }
                    excludedReaders.size != current.excludedReaders.size -> {
                        Transaction.State.NoReaderAvailable(current.info, excludedReaders)
                    }
                    else -> {
                        current
                    }
                }
            }
            is Transaction.Action.NotInitialized -> {
                val reason = TransactionFailureReason.AuthRequired(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.RequirementsGranted,
            is Transaction.Action.NoPaymentConfig -> {
                current
            }
            is Transaction.Action.RequirementsDenied -> {
                Transaction.State.RequirementsDenied(current.info, action.requirements)
            }
            is Transaction.Action.Cancel -> {
                val reason = TransactionFailureReason.CanceledByUser(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.SelectReader -> {
                // No readers are offered in this state, so a selection has nothing to match and is
                // ignored.
                current
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Refreshes the offered list on every update with the same pruning as LoadingReaders, dropping
     * to NoReaderAvailable when the filtered list becomes empty.
     */
    private fun reduce(current: Transaction.State.SelectReader, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders -> {
                val excludedReaders = removeOnlineReaders(current.excludedReaders, action.readers)
                val readers = action.readers.filterNot { excludedReaders.contains(it.tag) }
                when {
                    readers.isNotEmpty() -> {
                        Transaction.State.SelectReader(current.info, readers, excludedReaders)
                    }
                    else -> {
                        Transaction.State.NoReaderAvailable(current.info, excludedReaders)
                    }
                }
            }
            is Transaction.Action.NotInitialized -> {
                val reason = TransactionFailureReason.AuthRequired(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.RequirementsGranted,
            is Transaction.Action.NoPaymentConfig -> {
                current
            }
            is Transaction.Action.RequirementsDenied -> {
                Transaction.State.RequirementsDenied(current.info, action.requirements)
            }
            is Transaction.Action.Cancel -> {
                val reason = TransactionFailureReason.CanceledByUser(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.SelectReader -> {
                // The tag is looked up in the list shown in this state, not in the latest provider
                // list. A match reserves that reader, keeping its battery state and the excluded
                // set, and mutate then subscribes to the reader's state; an unknown tag rebuilds
                // SelectReader from the current fields instead of failing.
                val readerInfo = current.readers.find { it.tag == action.tag }
                if (readerInfo != null) {
                    Transaction.State.ReservingReader(current.info, SelectedReaderInfo(action.tag, readerInfo.info, readerInfo.batteryState), current.excludedReaders, readerInfo.reader)
                } else {
                    Transaction.State.SelectReader(current.info, current.readers, current.excludedReaders)
                }
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the chosen reader to report a usable state. Provider updates matter only when the
     * reserved tag disappears: the flow returns to selection with the new list unfiltered and the
     * exclusions cleared, and the reader subscription ends because SelectReader holds no reader.
     */
    private fun reduce(current: Transaction.State.ReservingReader, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders -> {
                when {
                    action.readers.any { it.tag == current.readerInfo.tag } -> {
                        current
                    }
                    action.readers.isNotEmpty() -> {
                        Transaction.State.SelectReader(current.info, action.readers, emptySet())
                    }
                    else -> {
                        Transaction.State.NoReaderAvailable(current.info, emptySet())
                    }
                }
            }
            is Transaction.Action.NotInitialized -> {
                val reason = TransactionFailureReason.AuthRequired(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.RequirementsGranted,
            is Transaction.Action.NoPaymentConfig -> {
                current
            }
            is Transaction.Action.RequirementsDenied -> {
                Transaction.State.RequirementsDenied(current.info, action.requirements)
            }
            is Transaction.Action.Cancel -> {
                val reason = TransactionFailureReason.CanceledByUser(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.UpdateReaderState -> {
                // Disconnected keeps waiting; InTransaction or Invalid gives the reader up and
                // reloads with the same exclusions; Sleeping wakes it; Connecting starts a
                // deadline at timeSinceBoot + 20000, so at 5000 the deadline is 25000;
                // ReadyForTransaction moves to Preparing, where mutate sends Start.
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        current
                    }
                    is ReaderState.InTransaction,
                    is ReaderState.Invalid -> Transaction.State.LoadingReaders(current.info, current.excludedReaders)
                    is ReaderState.Sleeping -> Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    is ReaderState.Connecting -> Transaction.State.WaitingReaderConnected(current.info, current.readerInfo, current.excludedReaders, clock.timeSinceBoot + 20000, current.reader)
                    is ReaderState.Updating -> onUpdatingReader(current, current.info, current.readerInfo, current.reader, action.state as ReaderState.Updating)
                    is TransactionReaderStates.ReadyForTransaction -> {
                        // ReaderState.Updating is tested before ReadyForTransaction, so a report
                        // that is both goes through onUpdatingReader, which reaches Preparing only
                        // when the update is not Necessary. The reserved reader's tag is kept
                        // while info and stats come from the reader's report.
                        val readyForTransaction = action.state as TransactionReaderStates.ReadyForTransaction
                        Transaction.State.Preparing(current.info, SelectedReaderInfo(current.readerInfo.tag, readyForTransaction.info, readyForTransaction.stats), current.reader)
                    }
                    else -> current
                }
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for a connecting reader. Provider-list handling matches ReservingReader, and a further
     * Connecting report falls into the else branch, leaving the deadline unchanged.
     */
    private fun reduce(current: Transaction.State.WaitingReaderConnected, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders -> {
                when {
                    action.readers.any { it.tag == current.readerInfo.tag } -> {
                        current
                    }
                    action.readers.isNotEmpty() -> {
                        Transaction.State.SelectReader(current.info, action.readers, emptySet())
                    }
                    else -> {
                        Transaction.State.NoReaderAvailable(current.info, emptySet())
                    }
                }
            }
            is Transaction.Action.NotInitialized -> {
                val reason = TransactionFailureReason.AuthRequired(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.RequirementsGranted,
            is Transaction.Action.NoPaymentConfig -> {
                current
            }
            is Transaction.Action.RequirementsDenied -> {
                Transaction.State.RequirementsDenied(current.info, action.requirements)
            }
            is Transaction.Action.Cancel -> {
                val reason = TransactionFailureReason.CanceledByUser(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        // The deadline is checked only when a Disconnected report arrives; nothing
                        // here fires on time alone, and integrated readers never leave on
                        // Disconnected. Example: entered at 1000, timeoutAt is 21000; a
                        // Disconnected at 15000 keeps waiting, one at 21000 moves to
                        // WaitingReaderTurnedOn with a new deadline of 41000.
                        if (!current.readerInfo.capabilities.isIntegratedReader && clock.timeSinceBoot >= current.timeoutAt) {
                            Transaction.State.WaitingReaderTurnedOn(current.info, current.readerInfo, current.excludedReaders, clock.timeSinceBoot + 20000, current.reader)
                        } else {
                            current
                        }
                    }
                    is ReaderState.InTransaction,
                    is ReaderState.Invalid -> Transaction.State.LoadingReaders(current.info, current.excludedReaders)
                    is ReaderState.Sleeping -> Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    is ReaderState.Updating -> onUpdatingReader(current, current.info, current.readerInfo, current.reader, action.state as ReaderState.Updating)
                    is TransactionReaderStates.ReadyForTransaction -> {
                        val readyForTransaction = action.state as TransactionReaderStates.ReadyForTransaction
                        Transaction.State.Preparing(current.info, SelectedReaderInfo(current.readerInfo.tag, readyForTransaction.info, readyForTransaction.stats), current.reader)
                    }
                    else -> {
                        current
                    }
                }
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Last wait for an external reader to power on; provider-list and requirements handling match
     * the two states above.
     */
    private fun reduce(current: Transaction.State.WaitingReaderTurnedOn, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders -> {
                when {
                    action.readers.any { it.tag == current.readerInfo.tag } -> {
                        current
                    }
                    action.readers.isNotEmpty() -> {
                        Transaction.State.SelectReader(current.info, action.readers, emptySet())
                    }
                    else -> {
                        Transaction.State.NoReaderAvailable(current.info, emptySet())
                    }
                }
            }
            is Transaction.Action.NotInitialized -> {
                val reason = TransactionFailureReason.AuthRequired(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.RequirementsGranted,
            is Transaction.Action.NoPaymentConfig -> {
                current
            }
            is Transaction.Action.RequirementsDenied -> {
                Transaction.State.RequirementsDenied(current.info, action.requirements)
            }
            is Transaction.Action.Cancel -> {
                val reason = TransactionFailureReason.CanceledByUser(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        // Past the deadline the reader is given up and its tag added to the
                        // excluded set, so LoadingReaders hides it until removeOnlineReaders sees
                        // it online again. Example: excluded {} and tag R1 give LoadingReaders
                        // with {R1}.
                        if (clock.timeSinceBoot >= current.timeoutAt) {
                            Transaction.State.LoadingReaders(current.info, current.excludedReaders + current.readerInfo.tag)
                        } else {
                            current
                        }
                    }
                    is ReaderState.InTransaction,
                    is ReaderState.Invalid -> Transaction.State.LoadingReaders(current.info, current.excludedReaders)
                    is ReaderState.Sleeping -> Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    is ReaderState.Updating -> onUpdatingReader(current, current.info, current.readerInfo, current.reader, action.state as ReaderState.Updating)
                    is TransactionReaderStates.ReadyForTransaction -> {
                        val readyForTransaction = action.state as TransactionReaderStates.ReadyForTransaction
                        Transaction.State.Preparing(current.info, SelectedReaderInfo(current.readerInfo.tag, readyForTransaction.info, readyForTransaction.stats), current.reader)
                    }
                    else -> {
                        current
                    }
                }
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * During a mandatory update the flow follows only reader states and Cancel. InTransaction
     * throws IllegalTransitionException rather than being ignored, and requirements actions are
     * not listed, so they throw too; this state is outside observeRequirements.
     */
    private fun reduce(current: Transaction.State.ReaderUpdating, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized -> {
                val reason = TransactionFailureReason.AuthRequired(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.AvailableReaders -> {
                current
            }
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        // A disconnect re-reserves the same reader with no exclusions; the reader
                        // is unchanged so its subscription stays, while the readers and
                        // requirements observers are attached again because ReservingReader needs
                        // both.
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.InTransaction -> {
                        throw IllegalTransitionException(current, action)
                    }
                    is ReaderState.Sleeping -> Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    is ReaderState.Updating -> onUpdatingReader(current, current.info, current.readerInfo, current.reader, action.state as ReaderState.Updating)
                    else -> {
                        current
                    }
                }
            }
            is Transaction.Action.Cancel -> {
                val reason = TransactionFailureReason.CanceledByUser(translations)
                Transaction.State.Failed(current.info, reason)
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Same handling as ReaderUpdating, plus the reboot outcomes: Configuring starts a fresh
     * connection wait with a deadline of timeSinceBoot + 20000, ReadyForTransaction resumes at
     * Preparing, and the RebootTimeout action gives up on the reader and reloads with no
     * exclusions.
     */
    private fun reduce(current: Transaction.State.ReaderRebooting, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized -> {
                val reason = TransactionFailureReason.AuthRequired(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.AvailableReaders -> {
                current
            }
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.InTransaction -> {
                        throw IllegalTransitionException(current, action)
                    }
                    is ReaderState.Sleeping -> Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    is ReaderState.Updating -> onUpdatingReader(current, current.info, current.readerInfo, current.reader, action.state as ReaderState.Updating)
                    is ReaderState.Configuring -> {
                        Transaction.State.WaitingReaderConnected(current.info, current.readerInfo, emptySet(), clock.timeSinceBoot + 20000, current.reader)
                    }
                    is TransactionReaderStates.ReadyForTransaction -> {
                        val readyForTransaction = action.state as TransactionReaderStates.ReadyForTransaction
                        Transaction.State.Preparing(current.info, SelectedReaderInfo(current.readerInfo.tag, readyForTransaction.info, readyForTransaction.stats), current.reader)
                    }
                    else -> {
                        current
                    }
                }
            }
            is Transaction.Action.Cancel -> {
                val reason = TransactionFailureReason.CanceledByUser(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.RebootTimeout -> {
                // LoadingReaders holds no reader, so mutate ends the reader subscription on this
                // step.
                Transaction.State.LoadingReaders(current.info, emptySet())
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * After a failed mandatory update the flow waits for the reader to disconnect, sleep or report
     * a new update state; ReadyForTransaction is not handled and leaves the state as it is.
     */
    private fun reduce(current: Transaction.State.UpdateFailed, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized -> {
                val reason = TransactionFailureReason.AuthRequired(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.AvailableReaders -> {
                current
            }
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.InTransaction -> {
                        throw IllegalTransitionException(current, action)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is ReaderState.Updating -> {
                        onUpdatingReader(current, current.info, current.readerInfo, current.reader, action.state as ReaderState.Updating)
                    }
                    else -> {
                        current
                    }
                }
            }
            is Transaction.Action.Cancel -> {
                val reason = TransactionFailureReason.CanceledByUser(translations)
                Transaction.State.Failed(current.info, reason)
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the reader to answer WakeUp. Disconnected or Disconnecting releases the reader and
     * reloads with no exclusions; FallingInSleep goes back to ReservingReader, whose Sleeping
     * branch returns here and sends WakeUp again.
     */
    private fun reduce(current: Transaction.State.WakingUpReader, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized -> {
                val reason = TransactionFailureReason.AuthRequired(translations)
                Transaction.State.Failed(current.info, reason)
            }
            is Transaction.Action.AvailableReaders -> {
                current
            }
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected, is ReaderState.Disconnecting -> {
                        Transaction.State.LoadingReaders(current.info, emptySet())
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Updating -> {
                        onUpdatingReader(current, current.info, current.readerInfo, current.reader, action.state as ReaderState.Updating)
                    }
                    is TransactionReaderStates.ReadyForTransaction -> {
                        val readyForTransaction = action.state as TransactionReaderStates.ReadyForTransaction
                        // Reaching Preparing from here sends Start with the same info, so a
                        // transaction interrupted by sleep is started again on the reader.
                        Transaction.State.Preparing(current.info, SelectedReaderInfo(current.readerInfo.tag, readyForTransaction.info, readyForTransaction.stats), current.reader)
                    }
                    else -> {
                        current
                    }
                }
            }
            is Transaction.Action.RequirementsGranted,
            is Transaction.Action.NoPaymentConfig -> {
                // A Denied still interrupts the wake-up: RequirementsDenied holds no reader, so
                // mutate drops the reader subscription.
                current
            }
            is Transaction.Action.RequirementsDenied -> {
                Transaction.State.RequirementsDenied(current.info, action.requirements)
            }
            is Transaction.Action.Cancel -> {
                val reason = TransactionFailureReason.CanceledByUser(translations)
                Transaction.State.Failed(current.info, reason)
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the reader to react to Start. Disconnected or FallingInSleep returns to
     * ReservingReader with the same reader, so no resubscription happens and Start is sent again
     * once it reports ready; transaction-level reports go to
     * onTransactionReaderStatesWhilePreparing. Cancel enters Canceling, whose entry sends the
     * Cancel command.
     */
    private fun reduce(current: Transaction.State.Preparing, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders,
            is Transaction.Action.NotInitialized -> {
                current
            }
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionReaderStates -> onTransactionReaderStatesWhilePreparing(current, action.state as TransactionReaderStates)
                    else -> {
                        current
                    }
                }
            }
            is Transaction.Action.Cancel -> {
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Shows the installment options offered by the reader. The chosen option is matched by
     * cardType and installments and the instance from current.options is used, so the command sent
     * on entering SelectingInstallment carries the reader's own option; a choice with no match is
     * ignored.
     */
    private fun reduce(current: Transaction.State.SelectInstallment, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders,
            is Transaction.Action.NotInitialized -> {
                current
            }
            is Transaction.Action.Cancel -> {
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            }
            is Transaction.Action.SelectInstallment -> {
                val option = current.options.find { it.cardType == action.option.cardType && it.installments == action.option.installments }
                if (option != null) {
                    Transaction.State.SelectingInstallment(current.info, current.readerInfo, option, current.reader)
                } else {
                    current
                }
            }
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        val declined = action.state as TransactionReaderStates.Declined
                        Transaction.State.Failed(current.info, declined.reason)
                    }
                    else -> {
                        current
                    }
                }
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the reader to apply the installment; HasFinalAmount moves on to Initializing with
     * the reader's copy of the transaction, which later states keep as their info.
     */
    private fun reduce(current: Transaction.State.SelectingInstallment, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders,
            is Transaction.Action.NotInitialized -> {
                current
            }
            is Transaction.Action.Cancel -> Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionReaderStates.HasFinalAmount -> {
                        Transaction.State.Initializing((action.state as TransactionReaderStates.HasFinalAmount).transaction, current.readerInfo, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        val declined = action.state as TransactionReaderStates.Declined
                        Transaction.State.Failed(current.info, declined.reason)
                    }
                    else -> {
                        current
                    }
                }
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the tip. SelectGratuity moves to SelectingGratuity, where mutate validates and
     * sends the value; the reader may also skip ahead to installments or a final amount, or
     * decline.
     */
    private fun reduce(current: Transaction.State.WaitingForGratuity, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders, is Transaction.Action.NotInitialized -> current
            is Transaction.Action.SelectGratuity -> Transaction.State.SelectingGratuity(current.info, current.readerInfo, current.mode, action.gratuity, current.reader)
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionReaderStates.RequestingGratuity.GratuityValueInvalid -> {
                        val state = action.state as TransactionReaderStates.RequestingGratuity.GratuityValueInvalid

                        // The reader's error is kept in WrongGratuityValue, which accepts a new
                        // SelectGratuity.
                        Transaction.State.WrongGratuityValue(current.info, current.readerInfo, current.mode, state.error, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        val declined = action.state as TransactionReaderStates.Declined
                        Transaction.State.Failed(current.info, declined.reason)
                    }
                    is TransactionReaderStates.SelectingInstallment -> {
                        val state = action.state as TransactionReaderStates.SelectingInstallment
                        Transaction.State.SelectInstallment(state.transaction, current.readerInfo, state.options, current.reader)
                    }
                    is TransactionReaderStates.HasFinalAmount -> {
                        val state = action.state as TransactionReaderStates.HasFinalAmount
                        Transaction.State.Initializing(state.transaction, current.readerInfo, current.reader)
                    }
                    else -> {
                        current
                    }
                }
            }
            is Transaction.Action.Cancel -> Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * A value is already in flight, so another SelectGratuity returns current unchanged; the
     * reader's outcome reports are mapped exactly as in WaitingForGratuity.
     */
    private fun reduce(current: Transaction.State.SelectingGratuity, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders, is Transaction.Action.NotInitialized, is Transaction.Action.SelectGratuity -> current
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionReaderStates.RequestingGratuity.GratuityValueInvalid -> {
                        val state = action.state as TransactionReaderStates.RequestingGratuity.GratuityValueInvalid
                        Transaction.State.WrongGratuityValue(current.info, current.readerInfo, current.mode, state.error, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        val declined = action.state as TransactionReaderStates.Declined
                        Transaction.State.Failed(current.info, declined.reason)
                    }
                    is TransactionReaderStates.SelectingInstallment -> {
                        val state = action.state as TransactionReaderStates.SelectingInstallment
                        Transaction.State.SelectInstallment(state.transaction, current.readerInfo, state.options, current.reader)
                    }
                    is TransactionReaderStates.HasFinalAmount -> {
                        val state = action.state as TransactionReaderStates.HasFinalAmount
                        Transaction.State.Initializing(state.transaction, current.readerInfo, current.reader)
                    }
                    else -> {
                        current
                    }
                }
            }
            is Transaction.Action.Cancel -> Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * After a rejected value a new SelectGratuity can be entered, or the reader may ask again: a
     * RequestingGratuity report rebuilds WaitingForGratuity from its request type, maximum
     * percentage and cents flag.
     */
    private fun reduce(current: Transaction.State.WrongGratuityValue, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders, is Transaction.Action.NotInitialized -> current
            is Transaction.Action.SelectGratuity -> Transaction.State.SelectingGratuity(current.info, current.readerInfo, current.mode, action.gratuity, current.reader)
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionReaderStates.RequestingGratuity -> {
                        val state = action.state as TransactionReaderStates.RequestingGratuity
                        Transaction.State.WaitingForGratuity(current.info, current.readerInfo, state.requestType, state.maxPercentage, state.allowCents, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        val declined = action.state as TransactionReaderStates.Declined
                        Transaction.State.Failed(current.info, declined.reason)
                    }
                    else -> {
                        current
                    }
                }
            }
            is Transaction.Action.Cancel -> Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the reader to prepare card reading with the final amount. The Preparing report
     * decides between a card already presented, whose entry mode comes from its stats, and the
     * PresentCard prompt listing the reader's accessibility modes.
     */
    private fun reduce(current: Transaction.State.Initializing, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders,
            is Transaction.Action.NotInitialized -> {
                current
            }
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        val declined = action.state as TransactionReaderStates.Declined
                        Transaction.State.Failed(current.info, declined.reason)
                    }
                    is TransactionReaderStates.Preparing -> {
                        val preparing = action.state as TransactionReaderStates.Preparing
                        if (preparing.stats.cardPresenceState.isCardPresented) {
                            Transaction.State.CardPresented(current.info, current.readerInfo, preparing.stats.toCardEntryMode(), current.reader)
                        } else {
                            Transaction.State.PresentCard(current.info, current.readerInfo, current.reader.availableAccessibilityModes, current.reader)
                        }
                    }
                    else -> {
                        current
                    }
                }
            }
            is Transaction.Action.Cancel -> {
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Accessibility modes are offered only by readers implementing ReaderWithAccessibilitySupport;
     * other readers give an empty list, which PresentCard receives as is.
     */
    private val Reader.availableAccessibilityModes: List<AccessibilityModeType> get() = if (this is ReaderWithAccessibilitySupport) { modes() } else { emptyList() }

    /**
     * Prompts for a card. Preparing reports are compared with !==, so a new transaction object
     * from the reader refreshes the prompt even if it equals the old one; that refresh keeps the
     * accessibility list stored in this state instead of reading it from the reader again.
     */
    private fun reduce(current: Transaction.State.PresentCard, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders, is Transaction.Action.NotInitialized -> {
                current
            }
            is Transaction.Action.SelectAccessibilityMode -> {
                // Choosing an accessibility mode makes mutate send RequestAccessibilityMode on
                // entry.
                Transaction.State.PreparingAccessibilityConfiguration(current.info, current.readerInfo, action.mode, current.reader)
            }
            is Transaction.Action.Cancel -> {
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            }
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        val state = action.state as TransactionReaderStates.Declined
                        Transaction.State.Failed(current.info, state.reason)
                    }
                    is TransactionReaderStates.Preparing -> {
                        val state = action.state as TransactionReaderStates.Preparing

                        when {
                            state.stats.cardPresenceState.isCardPresented -> {
                                Transaction.State.CardPresented(current.info, current.readerInfo, state.stats.toCardEntryMode(), current.reader)
                            }
                            state.transaction !== current.info -> {
                                Transaction.State.PresentCard(state.transaction, current.readerInfo, current.availableAccessibilityModes, current.reader)
                            }
                            else -> {
                                current
                            }
                        }
                    }
                    is TransactionReaderStates.PinEntrance -> {
                        val state = action.state as TransactionReaderStates.PinEntrance
                        // A PIN request while no card was seen as presented is recorded as
                        // Contactless, and PIN bypass is not offered on this path.
                        Transaction.State.PinEntrance(current.info, current.readerInfo, CardEntryMode.Contactless, false, state.digits, current.reader)
                    }
                    else -> {
                        current
                    }
                }
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the reader's configuration options. A repeated mode choice and Cancel both return
     * current here, so cancelling becomes possible again once AccessibilityConfiguration is shown
     * or the flow returns to PresentCard.
     */
    private fun reduce(current: Transaction.State.PreparingAccessibilityConfiguration, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.SelectAccessibilityMode,
            is Transaction.Action.Cancel -> {
                current
            }
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionReaderStates.SelectingAccessibilityMode -> {
                        val state = action.state as TransactionReaderStates.SelectingAccessibilityMode
                        // The offered mode and configurations are taken from the reader's report,
                        // not from the action that started this step.
                        Transaction.State.AccessibilityConfiguration(current.info, current.readerInfo, state.mode, state.configs, current.reader)
                    }
                    is TransactionReaderStates.Preparing -> {
                        val state = action.state as TransactionReaderStates.Preparing

                        when {
                            state.stats.cardPresenceState.isCardPresented -> {
                                Transaction.State.CardPresented(current.info, current.readerInfo, state.stats.toCardEntryMode(), current.reader)
                            }
                            // Same identity check as PresentCard, but here the accessibility list
                            // is read from the reader again.
                            state.transaction !== current.info -> {
                                Transaction.State.PresentCard(state.transaction, current.readerInfo, current.reader.availableAccessibilityModes, current.reader)
                            }
                            else -> {
                                current
                            }
                        }
                    }
                    is TransactionReaderStates.Declined -> {
                        val state = action.state as TransactionReaderStates.Declined
                        Transaction.State.Failed(current.info, state.reason)
                    }
                    else -> {
                        current
                    }
                }
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Shows the configuration options. ConfigureAccessibilityMode keeps the mode stored in this
     * state and takes only the configuration from the action; CancelAccessibilityConfiguration
     * abandons accessibility, and Cancel abandons the payment.
     */
    private fun reduce(current: Transaction.State.AccessibilityConfiguration, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.SelectAccessibilityMode -> {
                current
            }
            is Transaction.Action.Cancel -> {
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            }
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        val state = action.state as TransactionReaderStates.Declined
                        Transaction.State.Failed(current.info, state.reason)
                    }
                    else -> {
                        current
                    }
                }
            }
            is Transaction.Action.ConfigureAccessibilityMode -> {
                Transaction.State.ConfiguringAccessibilityMode(current.info, current.readerInfo, current.accessibilityMode, action.configuration, current.reader)
            }
            is Transaction.Action.CancelAccessibilityConfiguration -> {
                Transaction.State.CancelingAccessibilityMode(current.info, current.readerInfo, current.reader)
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the reader to start the transaction with the chosen configuration.
     * TransactionStarted returns to Preparing, and because old is ConfiguringAccessibilityMode,
     * mutate sends no second Start.
     */
    private fun reduce(current: Transaction.State.ConfiguringAccessibilityMode, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders,
            is Transaction.Action.NotInitialized -> {
                current
            }
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionReaderStates.TransactionStarted -> {
                        Transaction.State.Preparing(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        val state = action.state as TransactionReaderStates.Declined
                        Transaction.State.Failed(current.info, state.reason)
                    }
                    else -> {
                        current
                    }
                }
            }
            is Transaction.Action.Cancel -> {
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Like ConfiguringAccessibilityMode but without a Declined branch, so a decline report returns
     * current while in this state.
     */
    private fun reduce(current: Transaction.State.CancelingAccessibilityMode, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders,
            is Transaction.Action.NotInitialized -> {
                current
            }
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionReaderStates.TransactionStarted -> {
                        Transaction.State.Preparing(current.info, current.readerInfo, current.reader)
                    }
                    else -> {
                        current
                    }
                }
            }
            is Transaction.Action.Cancel -> {
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * A card is in the reader. Here a Disconnected report reloads readers instead of re-reserving,
     * which ends the reader subscription. Preparing reports are checked in order: card gone
     * returns to PresentCard, a changed entry mode rebuilds CardPresented, and a different
     * transaction object replaces the info. Example: Chip stored, report CtlsCardRead, gives
     * CardPresented with Contactless.
     */
    private fun reduce(current: Transaction.State.CardPresented, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders,
            is Transaction.Action.NotInitialized -> {
                current
            }
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> Transaction.State.LoadingReaders(current.info, emptySet())
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionsInitializer.State.SelectExtApp -> {
                        Transaction.State.PaymentAppList(current.info, current.readerInfo, current.cardEntryMode, (action.state as TransactionsInitializer.State.SelectExtApp).apps, current.reader)
                    }
                    is TransactionReaderStates.Preparing -> {
                        val preparing = action.state as TransactionReaderStates.Preparing
                        when {
                            !preparing.stats.cardPresenceState.isCardPresented -> {
                                Transaction.State.PresentCard(current.info, current.readerInfo, current.reader.availableAccessibilityModes, current.reader)
                            }
                            preparing.stats.toCardEntryMode() != current.cardEntryMode -> {
                                Transaction.State.CardPresented(current.info, current.readerInfo, preparing.stats.toCardEntryMode(), current.reader)
                            }
                            preparing.transaction !== current.info -> {
                                Transaction.State.CardPresented(preparing.transaction, current.readerInfo, current.cardEntryMode, current.reader)
                            }
                            else -> {
                                current
                            }
                        }
                    }
                    is TransactionReaderStates.PinEntrance -> {
                        val state = action.state as TransactionReaderStates.PinEntrance
                        // PIN bypass is offered only when the reader configuration reports
                        // PinByPassSupported.Supported and the entry mode is Chip; a swiped card
                        // with bypass support still gets canSkipPin false.
                        Transaction.State.PinEntrance(current.info, current.readerInfo, current.cardEntryMode, state.configuration.pinByPassSupport == PinByPassSupported.Supported && current.cardEntryMode == CardEntryMode.Chip, state.digits, current.reader)
                    }
                    is TransactionReaderStates.Authorizing -> {
                        Transaction.State.Authorizing(current.info, current.readerInfo, current.cardEntryMode, current.reader)
                    }
                    is TransactionReaderStates.Validating -> {
                        // Validating is shown as Authorizing as well.
                        Transaction.State.Authorizing(current.info, current.readerInfo, current.cardEntryMode, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        val state = action.state as TransactionReaderStates.Declined
                        Transaction.State.Failed(current.info, state.reason)
                    }
                    else -> {
                        current
                    }
                }
            }
            is Transaction.Action.Cancel -> {
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Lists the external payment apps the reader offered; a new SelectExtApp report replaces the
     * list. SelectPaymentsApp picks by index from apps, so an index outside the list throws
     * IndexOutOfBoundsException from the indexed access.
     */
    private fun reduce(current: Transaction.State.PaymentAppList, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders,
            is Transaction.Action.NotInitialized -> {
                current
            }
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> Transaction.State.LoadingReaders(current.info, emptySet())
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionsInitializer.State.SelectExtApp -> {
                        Transaction.State.PaymentAppList(current.info, current.readerInfo, current.cardEntryMode, (action.state as TransactionsInitializer.State.SelectExtApp).apps, current.reader)
                    }
                    is TransactionReaderStates.Authorizing -> {
                        Transaction.State.Authorizing(current.info, current.readerInfo, current.cardEntryMode, current.reader)
                    }
                    is TransactionReaderStates.Validating -> {
                        Transaction.State.Authorizing(current.info, current.readerInfo, current.cardEntryMode, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        val state = action.state as TransactionReaderStates.Declined
                        Transaction.State.Failed(current.info, state.reason)
                    }
                    else -> {
                        current
                    }
                }
            }
            is Transaction.Action.SelectPaymentsApp -> {
                Transaction.State.SelectingPaymentApp(current.info, current.readerInfo, current.cardEntryMode, current.apps[action.appIndex], current.reader)
            }
            is Transaction.Action.Cancel -> {
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the reader to accept the app; Initialized returns to CardPresented with the same
     * entry mode, where PIN or authorization reports continue the flow.
     */
    private fun reduce(current: Transaction.State.SelectingPaymentApp, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders,
            is Transaction.Action.NotInitialized -> {
                current
            }
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> Transaction.State.LoadingReaders(current.info, emptySet())
                    is ReaderState.FallingInSleep -> {
                        Transaction.State.ReservingReader(current.info, current.readerInfo, emptySet(), current.reader)
                    }
                    is ReaderState.Sleeping -> {
                        Transaction.State.WakingUpReader(current.info, current.readerInfo, current.reader)
                    }
                    is TransactionsInitializer.State.Initialized -> {
                        Transaction.State.CardPresented(current.info, current.readerInfo, current.cardEntryMode, current.reader)
                    }
                    is TransactionReaderStates.Authorizing -> {
                        Transaction.State.Authorizing(current.info, current.readerInfo, current.cardEntryMode, current.reader)
                    }
                    is TransactionReaderStates.Validating -> {
                        Transaction.State.Authorizing(current.info, current.readerInfo, current.cardEntryMode, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        val state = action.state as TransactionReaderStates.Declined
                        Transaction.State.Failed(current.info, state.reason)
                    }
                    else -> current
                }
            }
            is Transaction.Action.Cancel -> {
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Once PIN entry starts, a lost or sleeping reader fails the payment with ReaderDisconnected
     * instead of re-reserving. Each new PinEntrance report refreshes the digits, and authorizing
     * or validating reports switch to Authorizing with the reader's copy of the transaction.
     */
    private fun reduce(current: Transaction.State.PinEntrance, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected -> {
                        val reason = TransactionFailureReason.ReaderDisconnected(translations)
                        Transaction.State.Failed(current.info, reason)
                    }
                    is ReaderState.FallingInSleep, is ReaderState.Sleeping -> {
                        val reason = TransactionFailureReason.ReaderDisconnected(translations)
                        Transaction.State.Failed(current.info, reason)
                    }
                    is TransactionReaderStates.Preparing -> {
                        val state = action.state as TransactionReaderStates.Preparing
                        // A Preparing report during PIN entry maps straight to Authorizing with
                        // the reader's transaction, not back to card presentation as the
                        // Authorizing reducer does with the same report.
                        Transaction.State.Authorizing(state.transaction, current.readerInfo, current.cardEntryMode, current.reader)
                    }
                    is TransactionReaderStates.PinEntrance -> {
                        val state = action.state as TransactionReaderStates.PinEntrance
                        Transaction.State.PinEntrance(current.info, current.readerInfo, current.cardEntryMode, current.canSkipPin, state.digits, current.reader)
                    }
                    is TransactionReaderStates.Authorizing -> {
                        val state = action.state as TransactionReaderStates.Authorizing
                        Transaction.State.Authorizing(state.transaction, current.readerInfo, current.cardEntryMode, current.reader)
                    }
                    is TransactionReaderStates.Validating -> {
                        val state = action.state as TransactionReaderStates.Validating
                        Transaction.State.Authorizing(state.transaction, current.readerInfo, current.cardEntryMode, current.reader)
                    }
                    is TransactionReaderStates.WrongPin -> {
                        val state = action.state as TransactionReaderStates.WrongPin
                        // A wrong PIN keeps canSkipPin and records the reader's lastAttempt flag.
                        Transaction.State.WrongPinEntered(current.info, current.readerInfo, current.cardEntryMode, state.lastAttempt, current.canSkipPin, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        val state = action.state as TransactionReaderStates.Declined
                        Transaction.State.Failed(current.info, state.reason)
                    }
                    else -> {
                        current
                    }
                }
            }
            is Transaction.Action.Cancel -> {
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Binding the reader state in the when subject smart-casts it in each branch, so digits and
     * reason are read without explicit casts; a new PinEntrance report returns to PIN entry with
     * the stored canSkipPin.
     */
    private fun reduce(current: Transaction.State.WrongPinEntered, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.UpdateReaderState -> {
                when (val state = action.state) {
                    is ReaderState.Disconnected -> {
                        val reason = TransactionFailureReason.ReaderDisconnected(translations)
                        Transaction.State.Failed(current.info, reason)
                    }
                    is ReaderState.FallingInSleep, is ReaderState.Sleeping -> {
                        val reason = TransactionFailureReason.ReaderDisconnected(translations)
                        Transaction.State.Failed(current.info, reason)
                    }
                    is TransactionReaderStates.PinEntrance -> {
                        Transaction.State.PinEntrance(current.info, current.readerInfo, current.cardEntryMode, current.canSkipPin, state.digits, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        Transaction.State.Failed(current.info, state.reason)
                    }
                    else -> {
                        current
                    }
                }
            }
            is Transaction.Action.Cancel -> {
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Authorization in progress. Cancel is not among the listed actions here, so it reaches the
     * else branch and throws IllegalTransitionException. A Preparing report restarts card handling
     * with the reader's transaction, and the flow can end in signature, card removal, approval or
     * completion.
     */
    private fun reduce(current: Transaction.State.Authorizing, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.UpdateReaderState -> {
                when (val state = action.state) {
                    is ReaderState.Disconnected, is ReaderState.FallingInSleep, is ReaderState.Sleeping -> {
                        val reason = TransactionFailureReason.ReaderDisconnected(translations)
                        Transaction.State.Failed(current.info, reason)
                    }
                    is TransactionReaderStates.Preparing -> {
                        val preparing = action.state as TransactionReaderStates.Preparing

                        if (preparing.stats.cardPresenceState.isCardPresented) {
                            Transaction.State.CardPresented(preparing.transaction, current.readerInfo, preparing.stats.toCardEntryMode(), current.reader)
                        } else {
                            Transaction.State.PresentCard(preparing.transaction, current.readerInfo, current.reader.availableAccessibilityModes, current.reader)
                        }
                    }
                    is TransactionReaderStates.PinEntrance -> {
                        Transaction.State.PinEntrance(current.info, current.readerInfo, current.cardEntryMode, false, state.digits, current.reader)
                    }
                    is TransactionReaderStates.Declined -> {
                        Transaction.State.Failed(current.info, state.reason)
                    }
                    is TransactionReaderStates.SignatureRequired -> {
                        val payload = (state as TransactionReaderStates.SignatureRequired).payload
                        val cardInfo = CardInfo(payload.cardHolderName, payload.cardLastDigits, payload.cardType)
                        // Card holder name, last digits and card type from the payload are packed
                        // into CardInfo; merchant info comes straight from the reader state.
                        Transaction.State.RequireSignature(current.info, current.readerInfo, current.cardEntryMode, cardInfo, state.merchantInfo, current.reader)
                    }
                    is TransactionReaderStates.RemoveCard -> {
                        val removeCard = state as TransactionReaderStates.RemoveCard
                        when {
                            // RemoveCard is entered only while the stats report the card as
                            // inserted; any other presence leaves the flow in Authorizing, waiting
                            // for approval or completion.
                            removeCard.stats.cardPresenceState == CardPresenceState.CardInserted -> {
                                Transaction.State.RemoveCard(current.info, current.readerInfo, current.cardEntryMode, removeCard.payload, current.reader)
                            }
                            else -> {
                                current
                            }
                        }
                    }
                    is TransactionReaderStates.ApprovedMessage -> {
                        Transaction.State.Approved(current.info, current.readerInfo, current.cardEntryMode, (state as TransactionReaderStates.ApprovedMessage).payload, current.reader)
                    }
                    is TransactionReaderStates.Completing -> {
                        val completing = state as TransactionReaderStates.Completing
                        // Completed stores the payload and its toResult() value but no reader, so
                        // readerOrNull returns null and mutate drops the reader subscription.
                        Transaction.State.Completed(current.info, current.readerInfo, current.cardEntryMode, completing.payload.toResult(), completing.payload)
                    }
                    else -> {
                        current
                    }
                }
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the signature. UploadSignature moves to UploadingSignature, whose entry sends
     * SignatureCollected to the reader; a lost or sleeping reader fails the payment.
     */
    private fun reduce(current: Transaction.State.RequireSignature, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Disconnected, is ReaderState.FallingInSleep, is ReaderState.Sleeping -> {
                        val reason = TransactionFailureReason.ReaderDisconnected(translations)
                        Transaction.State.Failed(current.info, reason)
                    }
                    is TransactionReaderStates.Declined -> {
                        Transaction.State.Failed(current.info, (action.state as TransactionReaderStates.Declined).reason)
                    }
                    else -> {
                        current
                    }
                }
            }
            is Transaction.Action.Cancel -> {
                Transaction.State.Canceling(current.info, current.readerInfo, current.reader)
            }
            is Transaction.Action.UploadSignature -> {
                Transaction.State.UploadingSignature(current.info, current.readerInfo, current.cardEntryMode, action.signature, current.reader)
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the reader's verdict on the signature. As in Authorizing, Cancel is not listed and
     * throws; approval, card removal and completion are handled like Authorizing's branches.
     */
    private fun reduce(current: Transaction.State.UploadingSignature, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.UpdateReaderState -> {
                when (val state = action.state) {
                    is ReaderState.Disconnected, is ReaderState.FallingInSleep, is ReaderState.Sleeping -> {
                        val reason = TransactionFailureReason.ReaderDisconnected(translations)
                        Transaction.State.Failed(current.info, reason)
                    }
                    is TransactionReaderStates.Declined -> {
                        val declined = action.state as TransactionReaderStates.Declined
                        Transaction.State.Failed(current.info, declined.reason)
                    }
                    is TransactionReaderStates.ApprovedMessage -> {
                        val approvedMessage = action.state as TransactionReaderStates.ApprovedMessage
                        Transaction.State.Approved(current.info, current.readerInfo, current.cardEntryMode, approvedMessage.payload, current.reader)
                    }
                    is TransactionReaderStates.RemoveCard -> {
                        val removeCard = state as TransactionReaderStates.RemoveCard
                        when {
                            removeCard.stats.cardPresenceState == CardPresenceState.CardInserted -> {
                                Transaction.State.RemoveCard(current.info, current.readerInfo, current.cardEntryMode, removeCard.payload, current.reader)
                            }
                            else -> {
                                current
                            }
                        }
                    }
                    is TransactionReaderStates.Completing -> {
                        val completing = state as TransactionReaderStates.Completing
                        Transaction.State.Completed(current.info, current.readerInfo, current.cardEntryMode, completing.payload.toResult(), completing.payload)
                    }
                    else -> {
                        current
                    }
                }
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * The payment was approved. A reader that sleeps or disconnects now completes the transaction
     * with the approval payload instead of failing it, and Cancel returns current. Completing also
     * uses the stored payload rather than the one in the Completing report.
     */
    private fun reduce(current: Transaction.State.Approved, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Sleeping, is ReaderState.FallingInSleep, is ReaderState.Disconnected -> {
                        Transaction.State.Completed(current.info, current.readerInfo, current.cardEntryMode, current.payload.toResult(), current.payload)
                    }
                    is TransactionReaderStates.Declined -> {
                        val declined = action.state as TransactionReaderStates.Declined
                        Transaction.State.Failed(current.info, declined.reason)
                    }
                    is TransactionReaderStates.RemoveCard -> {
                        val removeCard = action.state as TransactionReaderStates.RemoveCard
                        when {
                            removeCard.stats.cardPresenceState == CardPresenceState.CardInserted -> {
                                Transaction.State.RemoveCard(current.info, current.readerInfo, current.cardEntryMode, removeCard.payload, current.reader)
                            }
                            else -> {
                                current
                            }
                        }
                    }
                    is TransactionReaderStates.Completing -> {
                        Transaction.State.Completed(current.info, current.readerInfo, current.cardEntryMode, current.payload.toResult(), current.payload)
                    }
                    else -> current
                }
            }
            is Transaction.Action.Cancel -> current
            else -> throw IllegalTransitionException(current, action)
        }
    }


    /**
     * Same completion rules as Approved, using the payload taken from the RemoveCard report; the
     * reader going away counts as completion and Cancel returns current.
     */
    private fun reduce(current: Transaction.State.RemoveCard, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Sleeping, is ReaderState.FallingInSleep, is ReaderState.Disconnected -> {
                        Transaction.State.Completed(current.info, current.readerInfo, current.cardEntryMode, current.payload.toResult(), current.payload)
                    }
                    is TransactionReaderStates.Declined -> {
                        Transaction.State.Failed(current.info, (action.state as TransactionReaderStates.Declined).reason)
                    }
                    is TransactionReaderStates.Completing -> {
                        Transaction.State.Completed(current.info, current.readerInfo, current.cardEntryMode, current.payload.toResult(), current.payload)
                    }
                    else -> current
                }
            }
            is Transaction.Action.Cancel -> current
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the reader to confirm the cancel. A reader that sleeps or disconnects ends with
     * CanceledByUser, a Declined report keeps the reader's own reason, and a Completing report
     * still completes the payment with the entry mode taken from its stats.
     */
    private fun reduce(current: Transaction.State.Canceling, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.UpdateReaderState -> {
                when (action.state) {
                    is ReaderState.Sleeping, is ReaderState.FallingInSleep, is ReaderState.Disconnected -> {
                        Transaction.State.Failed(current.info, TransactionFailureReason.CanceledByUser(translations))
                    }
                    is TransactionReaderStates.Declined -> {
                        Transaction.State.Failed(current.info, (action.state as TransactionReaderStates.Declined).reason)
                    }
                    is TransactionReaderStates.Completing -> {
                        val completing = action.state as TransactionReaderStates.Completing
                        // toCardEntryMode throws AssertionError when the completing stats report
                        // Unknown or NotPresented presence.
                        Transaction.State.Completed(current.info, current.readerInfo, completing.stats.toCardEntryMode(), completing.payload.toResult(), completing.payload)
                    }
                    else -> current
                }
            }
            is Transaction.Action.Cancel -> current
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Terminal: late reader reports return current, and every other action throws
     * IllegalTransitionException.
     */
    private fun reduce(current: Transaction.State.Completed, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.UpdateReaderState -> current
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Terminal: reader reports, provider lists and reader selections that arrive after failure
     * return current; any other action, Cancel included, throws.
     */
    private fun reduce(current: Transaction.State.Failed, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders,
            is Transaction.Action.UpdateReaderState,
            is Transaction.Action.SelectReader -> current
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Shared handling for ReaderState.Updating reports. If the update is not Necessary, a report
     * that is also ReadyForTransaction moves the four waiting states to Preparing, the three
     * update states throw AssertionError, and anything else keeps current. If it is Necessary,
     * Started, Failed and Rebooting reports build ReaderUpdating, UpdateFailed and
     * ReaderRebooting, keeping prevInfo's tag and taking info and stats from the report.
     */
    private fun onUpdatingReader(current: Transaction.State, transactionInfo: TransactionInfo, prevInfo: SelectedReaderInfo, reader: Reader, state: ReaderState.Updating): Transaction.State {
        if (state.configuration.softwareUpdate != ReaderSoftwareUpdate.Necessary) {
            return when {
                state is TransactionReaderStates.ReadyForTransaction && current is Transaction.State.ReservingReader -> {
                    Transaction.State.Preparing(transactionInfo, SelectedReaderInfo(current.readerInfo.tag, state.info, state.stats), reader)
                }
                state is TransactionReaderStates.ReadyForTransaction && current is Transaction.State.WakingUpReader -> {
                    Transaction.State.Preparing(transactionInfo, SelectedReaderInfo(current.readerInfo.tag, state.info, state.stats), reader)
                }
                state is TransactionReaderStates.ReadyForTransaction && current is Transaction.State.WaitingReaderConnected -> {
                    Transaction.State.Preparing(transactionInfo, SelectedReaderInfo(current.readerInfo.tag, state.info, state.stats), reader)
                }
                state is TransactionReaderStates.ReadyForTransaction && current is Transaction.State.WaitingReaderTurnedOn -> {
                    Transaction.State.Preparing(transactionInfo, SelectedReaderInfo(current.readerInfo.tag, state.info, state.stats), reader)
                }
                current is Transaction.State.ReaderUpdating -> {
                    throw AssertionError("Updating state should be possible only for mandatory update")
                }
                current is Transaction.State.UpdateFailed -> {
                    throw AssertionError("Updating state should be possible only for mandatory update")
                }
                current is Transaction.State.ReaderRebooting -> {
                    throw AssertionError("Updating state should be possible only for mandatory update")
                }

                else -> current
            }
        } else {
            return when {
                state is UpdateReaderStates.Started -> {
                    // Progress comes from the stats' updateStatus: an InProgress status with
                    // progress 0.4 yields ReaderUpdating with 0.4, and each new Started report
                    // rebuilds the state with the latest value.
                    Transaction.State.ReaderUpdating(transactionInfo, SelectedReaderInfo(prevInfo.tag, state.info, state.stats), state.stats.toUpdateProgress(), reader)
                }
                state is UpdateReaderStates.Failed -> {
                    Transaction.State.UpdateFailed(transactionInfo, SelectedReaderInfo(prevInfo.tag, state.info, state.stats), state.error, reader)
                }
                state is UpdateReaderStates.Rebooting -> {
                    Transaction.State.ReaderRebooting(transactionInfo, SelectedReaderInfo(prevInfo.tag, state.info, state.stats), reader)
                }

                else -> current
            }
        }
    }

    /**
     * Returns the excluded tags minus those whose reader is not offline right now. The check reads
     * each reader's currentValue at reduce time, not a value carried by the action. Example:
     * excluded {A, B}, with A online and B offline, gives {B}; tags absent from the list stay
     * excluded.
     */
    private fun removeOnlineReaders(excludedReaders: Set<String>, readers: List<AvailableReader>): Set<String> =
        (excludedReaders - readers.asSequence().filter { !it.reader.state.currentValue.isOffline() }.map { it.tag })

    /**
     * A report naming a different transaction id sends the flow back to LoadingReaders with no
     * exclusions, which releases the reader; this check runs before the type dispatch, so even a
     * Declined for another transaction does not fail this one.
     */
    private fun onTransactionReaderStatesWhilePreparing(current: Transaction.State.Preparing, state: TransactionReaderStates): Transaction.State {
        if (state.transaction.id != current.info.id) {
            return Transaction.State.LoadingReaders(current.info, emptySet())
        }

        return when (state) {
            is TransactionReaderStates.Declined -> {
                Transaction.State.Failed(current.info, state.reason)
            }
            is TransactionReaderStates.RequestingGratuity -> {
                Transaction.State.WaitingForGratuity(current.info, current.readerInfo, state.requestType, state.maxPercentage, state.allowCents, current.reader)
            }
            is TransactionReaderStates.SelectingInstallment -> {
                // SelectInstallment and Initializing take state.transaction, the reader's copy, as
                // their info from here on; Failed and WaitingForGratuity keep current.info.
                Transaction.State.SelectInstallment(state.transaction, current.readerInfo, state.options, current.reader)
            }
            is TransactionReaderStates.HasFinalAmount -> {
                Transaction.State.Initializing(state.transaction, current.readerInfo, current.reader)
            }
            else -> current
        }
    }

    /**
     * Maps the presence in stats to an entry mode: inserted is Chip, swiped is Magstripe,
     * contactless read is Contactless. The two non-presented values throw AssertionError, and the
     * callers in Initializing, PresentCard, PreparingAccessibilityConfiguration, CardPresented and
     * Authorizing test isCardPresented before calling it.
     */
    private fun CardReaderStats.toCardEntryMode(): CardEntryMode = when (cardPresenceState) {
        CardPresenceState.Unknown -> throw AssertionError()
        CardPresenceState.NotPresented -> throw AssertionError()
        CardPresenceState.CardInserted -> CardEntryMode.Chip
        CardPresenceState.CardSwiped -> CardEntryMode.Magstripe
        CardPresenceState.CtlsCardRead -> CardEntryMode.Contactless
    }

    /**
     * Only an InProgress update status carries a progress value; any other status throws
     * AssertionError naming it.
     */
    private fun CardReaderStats.toUpdateProgress(): Double {
        val status = updateStatus
        if (status !is ReaderUpdateStatus.InProgress) {
            throw AssertionError("Unsupported reader update status $status")
        }
        return status.progress
    }

    /**
     * Which Reader a state holds: null before reservation and in Completed and Failed, otherwise
     * the state's own reader. mutateReaderStateSubscription relies on this to subscribe and
     * unsubscribe, so a new reader-holding state must be listed here with its reader.
     */
    private fun Transaction.State.readerOrNull(): Reader? = when (this) {
        is Transaction.State.Initial,
        is Transaction.State.LoadingPaymentInfo,
        is Transaction.State.LoadingReaders,
        is Transaction.State.SelectReader,
        is Transaction.State.NoReaderAvailable,
        is Transaction.State.CheckingRequirements,
        is Transaction.State.RequirementsDenied -> null

        is Transaction.State.ReservingReader -> reader
        is Transaction.State.WaitingReaderConnected -> reader
        is Transaction.State.WaitingReaderTurnedOn -> reader
        is Transaction.State.ReaderUpdating -> reader
        is Transaction.State.UpdateFailed -> reader
        is Transaction.State.ReaderRebooting -> reader
        is Transaction.State.WakingUpReader -> reader
        is Transaction.State.SelectInstallment -> reader
        is Transaction.State.SelectingInstallment -> reader
        is Transaction.State.Preparing -> reader
        is Transaction.State.WaitingForGratuity -> reader
        is Transaction.State.SelectingGratuity -> reader
        is Transaction.State.WrongGratuityValue -> reader
        is Transaction.State.Initializing -> reader
        is Transaction.State.PresentCard -> reader
        is Transaction.State.CardPresented -> reader

        is Transaction.State.PreparingAccessibilityConfiguration -> reader
        is Transaction.State.AccessibilityConfiguration -> reader
        is Transaction.State.ConfiguringAccessibilityMode -> reader
        is Transaction.State.CancelingAccessibilityMode -> reader

        is Transaction.State.PaymentAppList -> reader
        is Transaction.State.SelectingPaymentApp -> reader
        is Transaction.State.PinEntrance -> reader
        is Transaction.State.WrongPinEntered -> reader
        is Transaction.State.Authorizing -> reader
        is Transaction.State.RequireSignature -> reader
        is Transaction.State.UploadingSignature -> reader
        is Transaction.State.RemoveCard -> reader
        is Transaction.State.Canceling -> reader
        is Transaction.State.Approved -> reader
        is Transaction.State.Completed -> null
        is Transaction.State.Failed -> null
    }
}
