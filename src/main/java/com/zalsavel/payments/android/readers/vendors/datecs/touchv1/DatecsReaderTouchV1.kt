package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.util.Log

/**
 * Created on first use and shared afterward.
 */
val Log.Companion.datecsReaderTouchV1: Log by lazy { Log["DatecsReaderTouchV1"] }
