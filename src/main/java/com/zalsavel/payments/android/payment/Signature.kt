package com.zalsavel.payments.android.payment

/**
 * A signature returned from a reader
 */
class Signature internal constructor(
    /**
     * Touch points of the signature, grouped by stroke
     */
    internal val points: List<List<Triple<Int, Int, Long>>>
)
