/*
 * Extends the transaction info with an organization string and an optional reference.
 */
package com.zalsavel.android.qrc.transaction

interface QrcTransactionInfoInternal: QrcTransactionInfo {

    val organization: String

    val reference: String?
}
