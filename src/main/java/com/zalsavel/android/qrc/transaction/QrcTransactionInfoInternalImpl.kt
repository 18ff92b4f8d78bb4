/*
 * Plain immutable implementation of the internal transaction info that holds each value exactly as
 * it is given.
 */
package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.qrc.model.QrcCheckout

import java.util.Currency
import java.util.UUID

/**
 * reference is the last parameter and defaults to null, so callers without a reference can leave
 * it out.
 */
internal class QrcTransactionInfoInternalImpl(override val id: UUID,
                                              override val currency: Currency,
                                              override val organization: String,
                                              override val checkout: QrcCheckout,
                                              override val reference: String? = null) : QrcTransactionInfoInternal
