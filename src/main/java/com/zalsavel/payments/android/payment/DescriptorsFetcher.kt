package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.ReaderStateManager

/**
 * Reads the descriptors a card payment request needs from the reader, once the amount is final.
 */
interface DescriptorsFetcher : ReaderStateManager
