/*
 * Read-only details of a transaction: its UUID, currency and checkout.
 */
package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.qrc.model.QrcCheckout

import java.util.Currency
import java.util.UUID

interface QrcTransactionInfo {
    val id: UUID
    val currency: Currency
    val checkout : QrcCheckout
}
