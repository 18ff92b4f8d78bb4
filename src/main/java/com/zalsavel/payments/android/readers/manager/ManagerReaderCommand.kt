package com.zalsavel.payments.android.readers.manager

import com.zalsavel.payments.android.readers.core.ReaderCommand

/**
 * What the readers manager asks of a reader: connection, its info, and the idle texts it shows.
 */
sealed class ManagerReaderCommand : ReaderCommand {

    /**
     * Connect, Disconnect and GetInfo are handled by every reader the manager drives.
     */
    object Connect : ManagerReaderCommand() {
        override fun toString(): String = "Connect"
    }

    object Disconnect : ManagerReaderCommand() {
        override fun toString(): String = "Disconnect"
    }

    object GetInfo : ManagerReaderCommand() {
        override fun toString(): String = "GetInfo"
    }

    object StopTransaction : ManagerReaderCommand() {
        override fun toString(): String = "StopTransaction"
    }

    /**
     * The message is the text the reader shows in that state. toString leaves it out.
     */
    class SetReadyState(text: String) : ManagerReaderCommand() {
        val message: String = text

        override fun toString(): String = "SetReadyState"
    }

    class SetWaitingAmount(text: String) : ManagerReaderCommand() {
        val message: String = text

        override fun toString(): String = "SetWaitingAmount"
    }

    class SetUpdating(text: String) : ManagerReaderCommand() {
        val message: String = text

        override fun toString(): String = "SetUpdating"
    }
}
