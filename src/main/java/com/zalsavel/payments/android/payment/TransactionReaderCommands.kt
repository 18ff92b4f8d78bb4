/*
 * Defines the closed set of transaction commands sent to a card reader. Start hands over the whole
 * TransactionInfo, and every later command names the transaction only by its UUID, so the receiver
 * must match that id to the transaction it started. Because the class is sealed, a when expression
 * over these commands is checked for exhaustiveness, so adding a subclass forces each such
 * expression to handle it.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.ReaderCommand
import java.util.UUID

sealed class TransactionReaderCommands : ReaderCommand {

    class Start(val transaction: TransactionInfo) : TransactionReaderCommands()

    /**
     * Carries only the id and the approved payload. RequireSignature adds a message and merchant
     * info to the same payload.
     */
    class Approved(val id: UUID, val payload: TransactionApprovedPayload) : TransactionReaderCommands()

    /**
     * Require collecting signature
     */
    class RequireSignature(
        val id: UUID,
        val message: String,
        val merchantInfo: MerchantInfo,
        val payload: TransactionApprovedPayload
    ) : TransactionReaderCommands()

    /**
     * Signature was collected
     */
    class SignatureCollected(
        val id: UUID,
        val signature: Signature
    ) : TransactionReaderCommands()

    /**
     * Cancel current transaction
     */
    class Cancel(
        val id: UUID,
        val reason: TransactionFailureReason
    ) : TransactionReaderCommands()

    /**
     * Request accessibility mode
     */
    class RequestAccessibilityMode(
        val id: UUID,
        val type: AccessibilityModeType
    ) : TransactionReaderCommands()

    /**
     * Configure accessibility mode
     */
    class ConfigureAccessibilityMode(
        val id: UUID,
        val type: AccessibilityModeType,
        val config: AccessibilityModeConfig
    ) : TransactionReaderCommands()

    /**
     * Cancel configuring accessibility mode
     */
    class CancelAccessibilityModeConfiguration(val id: UUID) : TransactionReaderCommands()

    /**
     * Complete current transaction
     */
    class Complete(val id: UUID) : TransactionReaderCommands()
}
