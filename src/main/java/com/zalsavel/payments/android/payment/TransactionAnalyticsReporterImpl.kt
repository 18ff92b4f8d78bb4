/*
 * Turns transaction state changes into analytics events. `report` compares the previous and new
 * `State`, and for each matching transition calls `dispatch` with a page name, an action name and
 * data read from one of the two states. `dispatch` builds a JSON payload from the purchase info
 * plus every optional field that is non-null, then sends one `Gdp.Event` to `Analytics`.
 * `reportedSet` is the only state kept between calls. Callers must pass the state that was current
 * just before the change as `old`, because most checks depend on it.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.payment.Transaction.State
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import org.json.JSONObject

/**
 * Report analytics about provided state transitions.
 */
internal class TransactionAnalyticsReporterImpl(
    private val analytics: Analytics
): TransactionAnalyticsReporter {

    /**
     * Keys of events that may be sent only once per reporter instance. `MutableSet.add` returns
     * false when the key is already present. Nothing here removes entries, so
     * `ViewedPaymentStarting` is reported at most once for the lifetime of this object, even if
     * `LoadingPaymentInfo` is entered again.
     */
    private val reportedSet = mutableSetOf<String>()

    /**
     * Builds and sends one event. Each optional argument adds its keys only when it is non-null.
     * `updateError`, `gratuityError` and `error` all write the key "error", and `JSONObject.put`
     * replaces an existing value. If several are given, the last one written (`error`, then
     * `gratuityError`, then `updateError` in reverse order of precedence) is the one sent.
     */
    private fun dispatch(pageView: String, action: String, transactionInfo: PurchaseInfo,
                         cardReaderInfo: SelectedReaderInfo? = null,
                         approvedPayload: TransactionApprovedPayload? = null,
                         failureReason: TransactionFailureReason? = null,
                         entryMode: CardEntryMode? = null,
                         updateError: UpdateReaderError? = null,
                         installment: com.zalsavel.payments.android.payment.InstallmentOption? = null,
                         gratuityError: GratuityValueError? = null,
                         tippingAmount: Long? = null,
                         totalAmount: Long? = null,
                         canBypass: Boolean? = null,
                         cvm: String? = null,
                         error: String? = null
    ) {
        val properties = JSONObject()
        // A fixed literal that is added to every event payload.
        properties.put("sdkVersion", "1.30.1")
        // Purchase fields are written first, so every event carries the session id and amount,
        // whatever else is added.
        putPurchaseInfo(properties, transactionInfo)
        tippingAmount?.let { properties.put("tippingAmount", it) }
        totalAmount?.let { putTotalAmount(properties, it) }
        cardReaderInfo?.let { putCardReaderInfo(properties, it) }
        // In `report`, only the `FinalizedPayment` call passes a payload, so only that event
        // carries "paymentUuid".
        approvedPayload?.let { properties.put(
            "paymentUuid",
            approvedPayload.cardPaymentUUID
        ) }
        entryMode?.let { properties.put("entryMode", it.toEntryDescription()) }
        failureReason?.let { properties.put("reason", it.toReasonDescription()) }
        updateError?.let { properties.put("error", it.toDescription()) }
        // An installment choice adds two keys together: the card type description and the
        // installment count.
        installment?.let {
            properties.put("type", it.cardType.toDescription())
            properties.put("installments", it.installments)
        }
        gratuityError?.let { properties.put("error", it.toErrorDescription()) }
        canBypass?.let { properties.put("canBypass", it) }
        cvm?.let { properties.put("cvm", it) }
        error?.let { properties.put("error", it) }
        analytics.dispatch(
            Gdp.Event(
                domain = "Payments",
                subdomain = "Card",
                page = pageView,
                action = action,
                payload = properties
            )
        )
    }

    private fun putCardReaderInfo(properties: JSONObject, readerInfo: SelectedReaderInfo) {
        // The reported reader type depends on both the model and the capabilities, so two readers
        // of one model can report different values.
        properties.put(
            "readerType",
            readerInfo.model.identifier(readerInfo.capabilities)
        )

        properties.put(
            "readerVersion",
            readerInfo.software.softwareVersionName
        )

        properties.put(
            "serialNumber",
            readerInfo.serial
        )
    }

    private fun putPurchaseInfo(properties: JSONObject, transactionInfo: PurchaseInfo) {
        properties.put("paymentSessionId", transactionInfo.id)
        // `putOpt` does nothing when the value is null, so a payload may lack "reference" when the
        // reference has no id.
        properties.putOpt("reference", transactionInfo.reference.id)
        properties.put("amount", transactionInfo.amount)
    }

    private fun putTotalAmount(properties: JSONObject, totalAmount: Long) {
        properties.put("totalAmount", totalAmount)
    }

    /**
     * Most predicates below have the form "old is not X and new is X". They fire only on entering
     * X, so repeated updates within the same state type are not reported again. The others compare
     * a specific pair of states or PIN digit counts. Events are sent in the order of the `if`
     * statements. For example, `Authorizing` to `Failed(BelowMinimum)` sends
     * `CompletedAuthorizing`, then `AmountBelowMinimum`, then `AbortedPayment`.
     */
    override fun report(old: State?, new: State) {
        // Each transition is checked independently, so one state change may report several events.
        fun isLoadingTransaction() = old !is State.LoadingPaymentInfo && new is State.LoadingPaymentInfo && reportedSet.add("ViewedPaymentStarting")
        fun isWaitingForReaderConnected() = old !is State.WaitingReaderConnected && new is State.WaitingReaderConnected
        fun isTurningOnReader() = old !is State.WaitingReaderTurnedOn && new is State.WaitingReaderTurnedOn
        fun isNoCardReaderAvailable() = old !is State.NoReaderAvailable && new is State.NoReaderAvailable
        fun isReaderUpdateStartedEvent() = old !is State.ReaderUpdating && new is State.ReaderUpdating
        fun isRebootReaderStarted() = old !is State.ReaderRebooting && new is State.ReaderRebooting
        fun isReaderUpdateFailedEvent() = old !is State.UpdateFailed && new is State.UpdateFailed
        fun isInitializingTransaction() = old !is State.ReservingReader && new is State.ReservingReader
        fun isWakingUpReader() = old !is State.WakingUpReader && new is State.WakingUpReader
        fun isWaitingForInstallment() = old !is State.SelectInstallment && new is State.SelectInstallment
        // Fires only when the installment selection moves from `SelectInstallment` to
        // `SelectingInstallment`. That is the point where the chosen option is available to
        // report.
        fun isWaitingForSelectedInstallment() = old is State.SelectInstallment && new is State.SelectingInstallment
        // Re-entering `WaitingForGratuity` after `WrongGratuityValue` does not count. A retry
        // after a bad tip value therefore does not repeat `ViewedRequestGratuity`.
        fun isWaitingForValidGratuity() = new is State.WaitingForGratuity && (old !is State.WrongGratuityValue && old !is State.WaitingForGratuity)
        fun isWaitingForGratuity() = old is State.WaitingForGratuity && new is State.WrongGratuityValue
        fun isWaitingForTransaction() = old !is State.PresentCard && new is State.PresentCard
        // `PresentedCard` has three sources: entering `CardPresented` here, `PresentCard` to
        // `Authorizing`, and `PresentCard` to `PinEntrance`. `PresentCard` to `PinEntrance` also
        // matches `isPinEntrance`, so it sends both `PresentedCard` and `ViewedPinEntry`.
        fun isPresentingCard() = old !is State.CardPresented && new is State.CardPresented
        fun isWaitingForSignature() = old !is State.RequireSignature && new is State.RequireSignature
        fun hasPresentedCard() = old is State.PresentCard && new is State.Authorizing
        fun isUploadingSignature() = old is State.RequireSignature && new is State.UploadingSignature

        fun isWaitingForPin() = old is State.PresentCard && new is State.PinEntrance

        // A rise in the digit count, for example 2 to 3, counts as a digit press. A fall to zero,
        // for example 3 to 0, is handled as a clear by the next check. A fall to a non-zero count,
        // such as 3 to 2, and 0 to 0 match neither check.
        fun isEnteringPinCode() = old is State.PinEntrance && new is State.PinEntrance && (new as State.PinEntrance).digits > (old as State.PinEntrance).digits
        fun isClearingPinCode() = old is State.PinEntrance && new is State.PinEntrance && (new as State.PinEntrance).digits == 0 && (old as State.PinEntrance).digits > 0
        // Any exit from `PinEntrance`, including into `Failed`, is reported as a PIN confirm,
        // using data from the old state.
        fun hasEnteredPinCode() = old is State.PinEntrance && new !is State.PinEntrance

        fun isWaitingCapturing() = old !is State.Authorizing && new is State.Authorizing
        fun isCanceling() = old is State.RequireSignature && new is State.Canceling
        fun isRemoveCard() = old !is State.RemoveCard && new is State.RemoveCard
        fun isCardRemoved() = old is State.RemoveCard && new is State.Completed
        fun isRemoveCardFailure() = old is State.RemoveCard && new is State.Failed
        fun isPaymentFinalized() = old !is State.Completed && new is State.Completed
        // Any exit from `Authorizing` counts, not only failures. For that reason the matching
        // dispatch reads the failure with a nullable cast and takes its other data from `old`.
        fun isAuthorizingFailure() = old is State.Authorizing && new !is State.Authorizing

        fun isPinEntrance() = old !is State.PinEntrance && new is State.PinEntrance
        // Going from `Authorizing` back to `RequireSignature` is reported as a bypassed PIN, with
        // `canBypass` forced to true.
        fun isPinCancelledBackToSign() = old is State.Authorizing && new is State.RequireSignature

        // These two checks do not exclude the generic failure events. `BelowMinimum` and
        // `AboveMaximum` are not in the cancel list, so `AbortedPayment` is also sent for them.
        fun isAmountBelowMinimum() = old !is State.Failed && new is State.Failed && (new as State.Failed).reason is TransactionFailureReason.BelowMinimum
        fun isAmountAboveMaximum() = old !is State.Failed && new is State.Failed && (new as State.Failed).reason is TransactionFailureReason.AboveMaximum

        // This check and the next are exact complements on entering `Failed`, so exactly one of
        // `AbortedPayment` and `CancelledByUser` is sent. A `BackendError` whose error equals
        // "USER_ABORTED" counts as a user cancel. For any other reason, the safe cast gives null,
        // and null is not equal to that string.
        fun isAbortedPaymentEvent() =
            old !is State.Failed && new is State.Failed &&
            ((new as State.Failed).reason !is TransactionFailureReason.CanceledByUser &&
            (new as State.Failed).reason !is TransactionFailureReason.CanceledByReader &&
            (new as State.Failed).reason !is TransactionFailureReason.GratuityCanceledByReader &&
            ((new as State.Failed).reason as? TransactionFailureReason.BackendError)?.error != "USER_ABORTED")

        fun isUserAbortedPaymentEvent() =
            old !is State.Failed && new is State.Failed &&
            ((new as State.Failed).reason is TransactionFailureReason.CanceledByUser ||
            (new as State.Failed).reason is TransactionFailureReason.CanceledByReader ||
            (new as State.Failed).reason is TransactionFailureReason.GratuityCanceledByReader ||
            ((new as State.Failed).reason as? TransactionFailureReason.BackendError)?.error == "USER_ABORTED")

        // The casts cannot fail because each predicate has just checked the type. Local functions
        // do not give the compiler a smart cast, so the casts are written out.
        if (isLoadingTransaction()) dispatch(pageView = "Card", action = "ViewedPaymentStarting", transactionInfo = (new as State.LoadingPaymentInfo).info)
        if (isWaitingForReaderConnected()) (new as State.WaitingReaderConnected).let {
            dispatch(pageView = "Background", action = "ViewedConnectingToReader", transactionInfo = it.info, cardReaderInfo = it.readerInfo)
        }
        if (isTurningOnReader()) (new as State.WaitingReaderTurnedOn).let {
            dispatch(pageView = "Background",  action = "ViewedPowerOnReader", transactionInfo = it.info, cardReaderInfo = it.readerInfo)
        }
        if (isNoCardReaderAvailable()) dispatch(pageView = "Card", action = "ViewedConnectReader", transactionInfo = (new as State.NoReaderAvailable).info)
        if (isReaderUpdateStartedEvent()) (new as State.ReaderUpdating).let {
            dispatch(pageView = "Reader", action = "ViewedReaderUpdating",  transactionInfo = it.info, cardReaderInfo = it.readerInfo)
        }
        if (isRebootReaderStarted()) (new as State.ReaderRebooting).let {
            dispatch(pageView = "Reader", action = "ViewedReaderRebooting",  transactionInfo = it.info, cardReaderInfo = it.readerInfo)
        }
        if (isReaderUpdateFailedEvent()) (new as State.UpdateFailed).let {
            dispatch(pageView = "Reader", action = "ViewedReaderUpdateFailed",  transactionInfo = it.info, cardReaderInfo = it.readerInfo, updateError = it.error)
        }
        if (isInitializingTransaction()) (new as State.ReservingReader).let {
            dispatch(pageView = "Card", action = "ViewedInitializingTransaction", transactionInfo = it.info, cardReaderInfo = it.readerInfo)
        }
        if (isWakingUpReader()) (new as State.WakingUpReader).let {
            dispatch(pageView = "Background", action = "StartedWakingUpReader", transactionInfo = it.info, cardReaderInfo = it.readerInfo)
        }
        if (isWaitingForInstallment()) (new as State.SelectInstallment).let {
            dispatch(pageView = "Background", action = "ViewedInstallments", transactionInfo = it.info, cardReaderInfo = it.readerInfo)
        }
        if (isWaitingForSelectedInstallment()) (new as State.SelectingInstallment).let {
            dispatch(pageView = "Background", action = "ClickedInstallments", transactionInfo = it.info, cardReaderInfo = it.readerInfo, installment = it.option)
        }
        if (isWaitingForValidGratuity()) (new as State.WaitingForGratuity).let {
            dispatch(pageView = "Reader", action = "ViewedRequestGratuity", transactionInfo = it.info, cardReaderInfo = it.readerInfo)
        }
        if (isWaitingForGratuity()) (new as State.WrongGratuityValue).let {
            dispatch(pageView = "Reader", action = "ViewedRequestGratuityError", transactionInfo = it.info, cardReaderInfo = it.readerInfo, gratuityError = it.error, totalAmount = it.error.totalAmount)
        }
        if (isWaitingForTransaction()) (new as State.PresentCard).let {
            // A tip amount is attached only when the gratuity is a `GratuityInfo.Value`. Any other
            // gratuity form leaves "tippingAmount" out.
            dispatch(pageView = "Card", action = "ViewedPresentCard", transactionInfo = it.info, cardReaderInfo = it.readerInfo, tippingAmount = (it.info.gratuity as? GratuityInfo.Value)?.amount)
        }
        if (isPresentingCard()) (new as State.CardPresented).let {
            dispatch(pageView = "Reader", action = "PresentedCard", transactionInfo = it.info, cardReaderInfo = it.readerInfo, entryMode = it.cardEntryMode)
        }
        if (hasPresentedCard()) (new as State.Authorizing).let {
            dispatch(pageView = "Reader", action = "PresentedCard", transactionInfo = it.info, cardReaderInfo = it.readerInfo, entryMode = it.cardEntryMode)
        }
        if (isWaitingForPin()) (new as State.PinEntrance).let {
            dispatch(pageView = "Reader", action = "PresentedCard", transactionInfo = it.info, cardReaderInfo = it.readerInfo, entryMode = it.cardEntryMode)
        }
        if (isPinEntrance()) (new as State.PinEntrance).let {
            dispatch(pageView = "Card", action = "ViewedPinEntry", transactionInfo = it.info, cardReaderInfo = it.readerInfo, entryMode = it.cardEntryMode, canBypass = it.canSkipPin)
        }
        if (isEnteringPinCode()) (new as State.PinEntrance).let {
            dispatch(pageView = "Reader", action = "ClickedPinDigit", transactionInfo = it.info, cardReaderInfo = it.readerInfo, entryMode = it.cardEntryMode)
        }
        if (isClearingPinCode()) (new as State.PinEntrance).let {
            dispatch(pageView = "Reader", action = "ClickedPinClear", transactionInfo = it.info, cardReaderInfo = it.readerInfo, entryMode = it.cardEntryMode)
        }
        // Data comes from `old`, because `new` is by definition no longer a `PinEntrance`.
        if (hasEnteredPinCode()) (old as State.PinEntrance).let {
            dispatch(pageView = "Reader", action = "ClickedPinConfirm", transactionInfo = it.info, cardReaderInfo = it.readerInfo, entryMode = it.cardEntryMode)
        }
        if (isWaitingCapturing()) (new as State.Authorizing).let {
            // The cvm is sent as the string form of `info.cvm`.
            dispatch(pageView = "Card", action = "ViewedAuthorzing", transactionInfo = it.info, cardReaderInfo = it.readerInfo, cvm = it.info.cvm.toString(), entryMode = it.cardEntryMode)
        }
        if (isWaitingForSignature()) (new as State.RequireSignature).let {
            dispatch(pageView = "Card", action = "ViewedSignature", transactionInfo = it.info, cardReaderInfo = it.readerInfo, entryMode = it.cardEntryMode)
        }
        // One transition sends two events in this order: the user's confirm on the card page, then
        // the background upload start.
        if (isUploadingSignature()) (new as State.UploadingSignature).let {
            dispatch(pageView = "Card", action =  "ClickedConfirmSignature", transactionInfo = it.info, cardReaderInfo = it.readerInfo, entryMode = it.cardEntryMode)
            dispatch(pageView = "Background", action =  "StartedUploadingSignature", transactionInfo = it.info, cardReaderInfo = it.readerInfo, entryMode = it.cardEntryMode)
        }
        // Data comes from the signature state being left, because the canceling state is not read
        // here.
        if (isCanceling()) (old as State.RequireSignature).let {
            dispatch(pageView = "Card", action = "CancelledSignature", transactionInfo = it.info, cardReaderInfo = it.readerInfo, entryMode = it.cardEntryMode)
        }
        if (isPinCancelledBackToSign()) (new as State.RequireSignature).let {
            dispatch(pageView = "Card", action = "BypassedPin", transactionInfo = it.info, cardReaderInfo = it.readerInfo, entryMode = it.cardEntryMode, canBypass = true)
        }
        if (isRemoveCard()) (new as State.RemoveCard).let {
            dispatch(pageView = "Card", action = "ViewedRemoveCard", transactionInfo = it.info, cardReaderInfo = it.readerInfo, entryMode = it.cardEntryMode)
        }
        // `RemoveCard` to `Completed` also matches `isPaymentFinalized`, so `RemovedCard` is sent
        // first and `FinalizedPayment` follows.
        if (isCardRemoved()) (new as State.Completed).let {
            dispatch(pageView = "Reader", action = "RemovedCard", transactionInfo = it.info, cardReaderInfo = it.readerInfo, entryMode = it.cardEntryMode)
        }
        // Card removal is reported with the same action on failure, using the old state's data.
        // The `Failed` checks below then add their own events for the same transition.
        if (isRemoveCardFailure()) (old as State.RemoveCard).let {
            dispatch(pageView = "Reader", action = "RemovedCard", transactionInfo = it.info, cardReaderInfo = it.readerInfo, entryMode = it.cardEntryMode)
        }
        if (isPaymentFinalized()) (new as State.Completed).let {
            dispatch(pageView = "Background", action = "FinalizedPayment", transactionInfo = it.info, cardReaderInfo = it.readerInfo, approvedPayload = it.payload, entryMode = it.cardEntryMode)
        }
        // `new` may be any state, so the safe cast can give null. In that case the failure reason
        // and error are omitted. The error text comes from a `BackendError` if present, otherwise
        // from a `CanceledByBackend`.
        if (isAuthorizingFailure()) (new as? State.Failed).let {
            dispatch(pageView = "Card", action = "CompletedAuthorizing", transactionInfo = (old as State.Authorizing).info, cardReaderInfo = (old as State.Authorizing).readerInfo, failureReason = it?.reason, entryMode = (old as State.Authorizing).cardEntryMode, error = ((it?.reason as? TransactionFailureReason.BackendError)?.error ?: (it?.reason as? TransactionFailureReason.CanceledByBackend)?.error) )
        }
        if (isAmountBelowMinimum()) dispatch(pageView = "Background", action = "AmountBelowMinimum", transactionInfo = (new as State.Failed).info)
        if (isAmountAboveMaximum()) dispatch(pageView = "Background", action = "AmountAboveMaximum", transactionInfo = (new as State.Failed).info)
        if (isAbortedPaymentEvent()) dispatch(pageView = "Background", action = "AbortedPayment", transactionInfo = (new as State.Failed).info, failureReason = (new as State.Failed).reason)
        if (isUserAbortedPaymentEvent()) dispatch(pageView = "Background", action = "CancelledByUser", transactionInfo = (new as State.Failed).info, failureReason = (new as State.Failed).reason)
    }

}
