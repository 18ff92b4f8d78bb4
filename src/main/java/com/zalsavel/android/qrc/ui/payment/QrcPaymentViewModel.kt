/*
 * Drives one QR-code payment screen by turning transaction manager and transaction states into
 * QrcPaymentState values published through state. onStart moves Initial to Starting and starts an
 * inner Observer. The Observer schedules a transaction under uuid once the manager is Ready, then
 * follows the transaction whose id matches. Back presses and dismiss clicks rewrite the current
 * state, cancelling the transaction while its code is shown or scanned. onCleared marks the state
 * Invalid, stops the observer and releases the QR generator.
 */
package com.zalsavel.android.qrc.ui.payment

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri

import androidx.annotation.MainThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.analytics.PaymentInfoAnalyticsReporter
import com.zalsavel.android.qrc.analytics.TransactionAnalyticsReporter
import com.zalsavel.android.qrc.model.QrcCheckout
import com.zalsavel.android.qrc.storage.PaymentStorage
import com.zalsavel.android.qrc.transaction.QrcTransaction
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import com.zalsavel.android.qrc.transaction.QrcTransactionManager
import com.zalsavel.android.qrc.ui.activation.QrcInfoProvider
import com.zalsavel.android.qrc.ui.activation.QrcLinkType
import com.zalsavel.android.qrc.ui.observer.QrcTransactionObserver

import java.util.UUID

@MainThread
internal abstract class QrcPaymentViewModel : ViewModel() {

    abstract val baseLog: Log
    abstract val checkout: QrcCheckout
    abstract val eventsLoop: EventsLoop
    abstract val infoProvider: QrcInfoProvider
    abstract val manager: QrcTransactionManager
    abstract val paymentInfoReporter: PaymentInfoAnalyticsReporter
    abstract val qrCodeGenerator: CachedQrCodeGenerator
    abstract val reference: String?
    abstract val storage: PaymentStorage
    abstract val transactionReporter: TransactionAnalyticsReporter
    abstract val uuid: UUID

    /**
     * Lazy because baseLog is abstract and supplied by the subclass, so it must not be read during
     * base-class construction; the hash code tells instances apart in the log.
     */
    private val logger: Log by lazy {
        baseLog.get("QrcPaymentViewModel-${hashCode()}")
    }
    /**
     * Assigned only by onStart when it leaves Initial; it stays null, and onCleared skips it, if
     * onStart never ran.
     */
    private var transactionObserver: Observer? = null
    val state = MutableLiveData<QrcPaymentState>(QrcPaymentState.Initial)

    fun onBackPressed() {
        val current = state.value
        logger.d("onBackPressed State: $current")
        // Failed is posted again with its first flag set to true, keeping info and reason. Initial
        // and Starting have no transaction yet and become Invalid. InProgress and Scanned are
        // reported as cancelled by the merchant, then Cancel is sent to the transaction. Completed
        // and Authorizing stay unchanged.
        when (current) {
            is QrcPaymentState.Failed -> {
                state.postValue(QrcPaymentState.Failed(true, current.info, current.reason))
            }

            is QrcPaymentState.Initial -> state.postValue(QrcPaymentState.Invalid)
            is QrcPaymentState.Starting -> state.postValue(QrcPaymentState.Invalid)
            is QrcPaymentState.InProgress -> {
                state.postValue(QrcPaymentState.Failed(false, current.info, QrcTransactionFailureReason.CancelledByMerchant))
                current.transaction.action(QrcTransaction.Action.Cancel)
            }
            is QrcPaymentState.Scanned -> {
                state.postValue(QrcPaymentState.Failed(false, current.info, QrcTransactionFailureReason.CancelledByMerchant))
                current.transaction.action(QrcTransaction.Action.Cancel)
            }
            else -> Unit
        }
    }

    @MainThread
    public override fun onCleared() {
        super.onCleared()
        logger.d("onCleared State: ${state.value}")
        state.postValue(QrcPaymentState.Invalid)
        transactionObserver?.stop()
        qrCodeGenerator.release()
    }

    /**
     * A null bitmap means generation failed; it is reported as a failure and returned to the
     * caller as is.
     */
    fun onCreateQrCode(payload: String, size: Int): Bitmap? {
        val bitmap = qrCodeGenerator.create(payload, size)
        when {
            bitmap != null -> transactionReporter.reportQrCodeGenerated()
            else -> transactionReporter.reportQrCodeGenerationFailed()
        }
        return bitmap
    }

    fun onDismissButtonClicked() {
        val current = state.value
        logger.d("dismiss State: $current")

        if (current is QrcPaymentState.Failed) {
            state.postValue(QrcPaymentState.Failed(true, current.info, current.reason))
        }
    }

    @MainThread
    fun onInfoScreenClosed() {
        transactionReporter.reportInfoScreenClosed()
    }

    @MainThread
    fun onInfoScreenOpened() {
        transactionReporter.reportInfoScreenOpen()
    }

    @MainThread
    fun onLinkClick(type: QrcLinkType): Intent? {
        val link = infoProvider.links[type]
        if (link != null) {
            when(type) {
                QrcLinkType.GENERAL_TERMS -> paymentInfoReporter.reportClickedGeneralTerms()
                QrcLinkType.PAYMENT_TERMS -> paymentInfoReporter.reportClickedPaymentsTerms()
                QrcLinkType.PRIVACY_TERMS -> paymentInfoReporter.reportClickedPrivacyTerms()
                QrcLinkType.READ_MORE -> paymentInfoReporter.reportClickedReadMore()
            }
            return Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(link)
            }
        }
        return null
    }

    /**
     * A true result clears the stored flag, so later calls return false unless something sets it
     * again.
     */
    @MainThread
    fun onShouldOpenPaymentInfo(): Boolean {
        val shouldOpen = storage.shouldOpenInfoOnBoarding
        if (shouldOpen) {
            // Ensure open one time only.
            storage.shouldOpenInfoOnBoarding = false
        }
        return shouldOpen
    }


    /**
     * Uses setValue, so Starting is in place before the observer starts. Any state other than
     * Initial, including a repeated call, leaves the existing observer alone.
     */
    fun onStart() {
        when (state.value) {
            is QrcPaymentState.Initial -> {
                state.value = QrcPaymentState.Starting
                logger.d("start State: ${state.value}")

                transactionObserver = Observer().apply { start() }
            }
            else -> Unit
        }
    }

    internal inner class Observer : QrcTransactionObserver(manager, baseLog) {
        override fun onQrcTransactionManagerState(manager: QrcTransactionManager, current: QrcTransactionManager.State) {
            when {
                current is QrcTransactionManager.State.Ready -> {
                    manager.action(QrcTransactionManager.Action.ScheduleTransaction(uuid, checkout, reference))
                }
                // A busy manager whose transaction id equals uuid is running this screen's
                // payment, so that transaction is followed. A manager busy with another id, or in
                // any other state, makes the screen Invalid.
                current is QrcTransactionManager.State.Busy && current.transaction.info.id == uuid -> {
                    subscribe(current.transaction)
                }
                else -> {
                    state.postValue(QrcPaymentState.Invalid)
                }
            }
        }

        override fun onQrcTransactionState(transaction: QrcTransaction, current: QrcTransaction.State) {
            val info = transaction.info
            when{
                // InProgress keeps the payload to draw as a QR code. InProgress, Scanned and
                // Authorizing keep the transaction, which onBackPressed needs to cancel it. Other
                // states post nothing.
                current is QrcTransaction.State.Completed -> state.postValue(QrcPaymentState.Completed(info, current.payment))
                current is QrcTransaction.State.Failed -> state.postValue(QrcPaymentState.Failed(false, info, current.reason))
                current is QrcTransaction.State.QrCodePayload -> state.postValue(QrcPaymentState.InProgress(current.payload, info, transaction))
                current is QrcTransaction.State.Scanned -> state.postValue(QrcPaymentState.Scanned(info, transaction))
                current is QrcTransaction.State.Authorizing -> state.postValue(QrcPaymentState.Authorizing(info, transaction))
            }
        }
    }
}
