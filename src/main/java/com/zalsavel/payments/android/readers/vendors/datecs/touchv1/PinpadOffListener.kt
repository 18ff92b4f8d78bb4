package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

/**
 * Closes the pad's channel when the pad turns off.
 */
internal interface PinpadOffListener
