package com.zalsavel.payments.android.payment

import java.util.UUID

/**
 * What the merchant asked to be paid, before the payment configuration is known.
 */
abstract class PurchaseInfo {
    abstract val id: UUID
    abstract val amount: Long
    abstract val reference: TransactionReference
    abstract val gratuity: GratuityInfo
    abstract val restartOnTimeout: Boolean
    abstract val isInstalmentsEnabled: Boolean
    abstract val isAuthInFlowEnabled: Boolean
    abstract val accessibilityMode: AccessibilityMode

    internal companion object {
        fun create(
            id: UUID,
            amount: Long,
            reference: TransactionReference,
            gratuity: GratuityInfo,
            restartOnTimeout: Boolean,
            isInstalmentsEnabled: Boolean,
            isAuthInFlowEnabled: Boolean,
            accessibilityMode: AccessibilityMode
        ): PurchaseInfo = PurchaseInfoImpl(id, amount, reference, gratuity, restartOnTimeout, isInstalmentsEnabled, isAuthInFlowEnabled, accessibilityMode)
    }
}

private class PurchaseInfoImpl(
    override val id: UUID,
    override val amount: Long,
    override val reference: TransactionReference,
    override val gratuity: GratuityInfo,
    override val restartOnTimeout: Boolean,
    override val isInstalmentsEnabled: Boolean,
    override val isAuthInFlowEnabled: Boolean,
    override val accessibilityMode: AccessibilityMode
) : PurchaseInfo() {
    override fun toString(): String = "PurchaseInfo($id, $amount)"
}
