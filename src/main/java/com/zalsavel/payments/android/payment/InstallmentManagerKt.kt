/*
 * Declares a file-private Long constant with the value 5.
 */
package com.zalsavel.payments.android.payment

private const val INSTALLMENT_TIMEOUT_INTERVAL_MINUTES = 5L
