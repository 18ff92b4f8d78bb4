/*
 * Exposes a reader's observable state and a way to send it commands.
 */
package com.zalsavel.payments.android.readers.core

import com.zalsavel.android.commons.state.State

interface Reader {

    val state: State<ReaderState>

    fun command(command: ReaderCommand): Boolean

    companion object

}
