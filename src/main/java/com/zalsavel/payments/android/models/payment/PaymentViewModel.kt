/*
 * Defines the contract of a payment screen model: the UI sends ViewIntent objects and observes
 * State objects, both bound through the ViewModel type parameters. The intents start and stop a
 * payment, answer prompts for installments, payment apps, gratuity and signature, and drive
 * accessibility modes. The states name steps such as connecting, updating or waking the reader,
 * presenting the card, PIN entry, authorization and signature, and outcomes such as Approved,
 * Completed, Failed and Canceling. Most states carry TransactionInfo, and many also carry
 * SelectedReaderInfo. CancelableState flags the states where cancelling is still possible, and the
 * companion builds PaymentViewModelImpl over a TransactionsManager.
 */
package com.zalsavel.payments.android.models.payment

import com.zalsavel.payments.android.models.ViewModel
import com.zalsavel.payments.android.payment.CardEntryMode
import com.zalsavel.payments.android.payment.CardInfo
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

/**
 * State and ViewIntent are the two type arguments, tying this model's inputs and outputs to the
 * nested types below.
 */
interface PaymentViewModel : ViewModel<PaymentViewModel.State, PaymentViewModel.ViewIntent> {

    /**
     * Intents user can perform on UI
     */
    sealed class ViewIntent {
        /**
         * Begins a payment of amount with a reference; amount and features are plain Longs, so no
         * unit or range is enforced at this point.
         */
        class Start(
            val amount: Long,
            val reference: TransactionReference,
            val features: Long
        ) : ViewIntent() {
            /**
             * Only the intent's kind is printed; amount, reference and features stay out of its
             * string form, as with the other intents that carry data.
             */
            override fun toString(): String = "Start"
        }

        object Stop : ViewIntent() {
            override fun toString(): String = "Stop"
        }

        class UploadSignature(val signature: Signature) : ViewIntent() {
            override fun toString(): String = "UploadSignature"
        }

        class SelectInstallment(val option: InstallmentOption) : ViewIntent() {
            override fun toString(): String = "SelectInstallment"
        }

        object Cancel : ViewIntent() {
            override fun toString(): String = "Cancel"
        }

        /**
         * app is an Int, the same type as appIndex in SelectingPaymentsApp, whereas
         * PaymentAppsList lists the apps as strings.
         */
        class SelectApp(val app: Int) : ViewIntent() {
            override fun toString(): String = "SelectApp"
        }

        /**
         * gratuity is nullable, matching the nullable amount in SelectingGratuity, so null is a
         * distinct value from zero.
         */
        class SelectGratuity(val gratuity: Long?) : ViewIntent() {
            override fun toString(): String = "SelectGratuity"
        }

        object ShowAvailableAccessibilityModes : ViewIntent() {
            override fun toString(): String = "ShowAvailableAccessibilityModes"
        }

        object HideAvailableAccessibilityModes : ViewIntent() {
            override fun toString(): String = "HideAvailableAccessibilityModes"
        }

        class SelectAccessibilityMode(val mode: AccessibilityModeType) : ViewIntent() {
            override fun toString(): String = "SelectAccessibilityMode"
        }

        /**
         * Unlike SelectAccessibilityMode, this also carries one AccessibilityModeConfig, the type
         * that the ConfigureAccessibilityMode state lists.
         */
        class ConfigureAccessibilityMode(
            val mode: AccessibilityModeType,
            val config: AccessibilityModeConfig
        ) : ViewIntent() {
            override fun toString(): String = "ConfigureAccessibilityMode"
        }

        object CancelAccessibilityMode : ViewIntent() {
            override fun toString(): String = "CancelAccessibilityMode"
        }
    }

    /**
     * Marks states in which the payment can still be cancelled
     */
    interface CancelableState

    /**
     * View states
     */
    interface State {
        interface Initial : State
        /**
         * Carries PurchaseInfo and the unmet requirements instead of TransactionInfo; the list has
         * no length bound here.
         */
        interface RequirementsDenied : State, CancelableState {
            val info: PurchaseInfo
            val requirements: List<Requirement>
        }

        interface Loading : State

        /**
         * ConnectReader and ReservingReader hold no SelectedReaderInfo; ReservingReader adds only
         * a String tag.
         */
        interface ConnectReader : State, CancelableState {
            val info: TransactionInfo
        }

        interface ReservingReader : State, CancelableState {
            val info: TransactionInfo
            val tag: String
        }

        /**
         * From here on, most states pair TransactionInfo with SelectedReaderInfo; the exceptions
         * are the two installment states, Failed and Canceling.
         */
        interface ConnectingToReader : State, CancelableState {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        interface ReaderIsSwitchedOff : State, CancelableState {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        interface WaitingForReader : State, CancelableState {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        interface WakingUpReader : State, CancelableState {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        /**
         * progress is a plain Int; this interface fixes no range or unit for it.
         */
        interface ReaderUpdating : State, CancelableState {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
            val progress: Int
        }

        /**
         * Still cancelable, and it carries an UpdateReaderError alongside the reader info.
         */
        interface UpdateFailed : State, CancelableState {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
            val error: UpdateReaderError
        }

        interface ReaderRebooting : State, CancelableState {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        /**
         * SelectInstallment offers a list of options, while SelectingInstallment holds the single
         * chosen option; the gratuity, accessibility and payment-app states follow the same
         * pattern of a list followed by one choice.
         */
        interface SelectInstallment : State, CancelableState {
            val info: TransactionInfo
            val options: List<InstallmentOption>
        }

        interface SelectingInstallment : State, CancelableState {
            val info: TransactionInfo
            val option: InstallmentOption
        }

        /**
         * mode, maxPercentage and allowCents describe how the gratuity is requested; this
         * interface sets no range on maxPercentage.
         */
        interface WaitingForGratuity : State, CancelableState {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
            val mode: GratuityRequestType
            val maxPercentage: Int
            val allowCents: Boolean
        }

        interface SelectingGratuity : State, CancelableState {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
            val mode: GratuityRequestType
            val amount: Long?
        }

        /**
         * Keeps the request mode alongside the GratuityValueError, so the gratuity can be asked
         * for again in the same mode.
         */
        interface WrongGratuityValue : State, CancelableState {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
            val mode: GratuityRequestType
            val error: GratuityValueError
        }

        interface StartingTransaction : State, CancelableState {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        /**
         * hasAccessibilitySupport is the only field here tied to the accessibility states that
         * follow.
         */
        interface PresentCard : State, CancelableState {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
            val hasAccessibilitySupport: Boolean
        }

        /**
         * None of the five accessibility states, nor CardPresented, implements CancelableState,
         * unlike PresentCard before them.
         */
        interface SelectAccessibilityMode : State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
            val supportedAccessibilityModes: List<AccessibilityModeType>
        }

        interface SelectingAccessibilityMode : State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
            val mode: AccessibilityModeType
        }

        interface ConfigureAccessibilityMode : State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
            val mode: AccessibilityModeType
            val configurations: List<AccessibilityModeConfig>
        }

        interface ConfiguringAccessibilityMode : State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
            val mode: AccessibilityModeType
            val configuration: AccessibilityModeConfig
        }

        interface CancelingAccessibilityMode : State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        interface CardPresented : State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
            val cardEntryMode: CardEntryMode
        }

        /**
         * PaymentAppsList is cancelable, but SelectingPaymentsApp, which holds the chosen index,
         * is not.
         */
        interface PaymentAppsList : State, CancelableState {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
            val cardEntryMode: CardEntryMode
            val apps: List<String>
        }

        interface SelectingPaymentsApp : State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
            val appIndex: Int
            val cardEntryMode: CardEntryMode
        }

        /**
         * digits is an Int with no range given; canSkipPinEntrance appears again in
         * WrongPinEntered.
         */
        interface PinEntrance : State, CancelableState {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
            val digits:Int
            val canSkipPinEntrance: Boolean
        }

        /**
         * Unlike PinEntrance, this state is not cancelable.
         */
        interface WrongPinEntered : State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
            val lastAttempt: Boolean
            val canSkipPinEntrance: Boolean
        }
        /**
         * Of the states from here to the end, only RequireSignature implements CancelableState.
         */
        interface Authorizing : State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        /**
         * cardInfo and merchantInfo are carried by no other state in this interface.
         */
        interface RequireSignature : State, CancelableState {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
            val cardInfo: CardInfo
            val merchantInfo: MerchantInfo
        }

        interface UploadingSignature : State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        interface WaitingCardRemoval : State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        interface Approved : State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
        }

        /**
         * Completed alone carries a Transaction.ResultPayload.
         */
        interface Completed : State {
            val info: TransactionInfo
            val cardReaderInfo: SelectedReaderInfo
            val result: Transaction.ResultPayload
        }

        /**
         * Payment failed
         */
        interface Failed : State {
            /**
             * Failed holds just a TransactionFailureReason, with no TransactionInfo or reader
             * info.
             */
            val reason: TransactionFailureReason
        }

        /**
         * Canceling, like Initial and Loading, carries no data.
         */
        interface Canceling : State
    }

    /**
     * Returns a PaymentViewModelImpl, so callers see only the interface.
     */
    companion object {
        fun create(transactionsManager: TransactionsManager): PaymentViewModel =
            PaymentViewModelImpl(
                transactionsManager
            )
    }
}
