package com.zalsavel.payments.android.readers.storage

import com.zalsavel.payments.android.readers.core.ParametrisedCommand

/**
 * A reader software update fetched from the back end: its conversation context, the commands
 * that install it, and the hash that identifies it.
 */
class Update(val context: String, val commands: List<ParametrisedCommand>, val hash: String)
