/*
 * Supplies the default cap of one kept finished transaction, a lazily fetched log and a lazily
 * created transactions events loop.
 */
@file:JvmName("TransactionsManagerKt")

package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log

internal const val MAX_FINISHED_TRANSACTIONS = 1

val Log.Companion.TransactionsManager by lazy { Log.get("TransactionsManager") }

internal val transactionsEventsLoop = lazy { EventsLoop.create("transactions") }
