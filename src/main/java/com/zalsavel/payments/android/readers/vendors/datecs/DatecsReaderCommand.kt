package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.storage.ChannelEncryption

/**
 * Commands only Datecs readers know: power management, pairing and the encrypted channel, and the
 * barcode scanner. toString never shows key material.
 */
sealed class DatecsReaderCommand : ReaderCommand {

    /**
     * Objects carry no data, so a single instance serves every send.
     */
    object CheckSleep : DatecsReaderCommand() {
        override fun toString(): String = "CheckSleep"
    }

    /**
     * The wake-up bytes are left out of toString.
     */
    class SendWakeupChain(val data: ByteArray) : DatecsReaderCommand() {
        override fun toString(): String = "SendWakeupChain"
    }

    /**
     * The constructor and the property are internal because ChannelEncryption is internal, and
     * Kotlin rejects a public signature that exposes an internal type.
     */
    class SetupEncryption internal constructor(internal val encryption: ChannelEncryption) : DatecsReaderCommand() {
        override fun toString(): String = "SetupEncryption"
    }

    object SetKeyIsNotValid : DatecsReaderCommand() {
        override fun toString(): String = "SetKeyIsNotValid"
    }

    class VerifyKey(val kcv: ByteArray) : DatecsReaderCommand() {
        override fun toString(): String = "VerifyKey"
    }

    class StartPairing(val key: ByteArray) : DatecsReaderCommand() {
        override fun toString(): String = "StartPairing"
    }

    class ShareConfirm(val confirm: ByteArray) : DatecsReaderCommand() {
        override fun toString(): String = "ShareConfirm"
    }

    class ShareNonce(val nonce: ByteArray) : DatecsReaderCommand() {
        override fun toString(): String = "ShareNonce"
    }

    object DisplayCheckValue : DatecsReaderCommand() {
        override fun toString(): String = "DisplayCheckValue"
    }

    /**
     * Only isConfirmed is printed, so the kcv bytes stay out of logs.
     */
    class FinalizeBonding(val isConfirmed: Boolean, val kcv: ByteArray) : DatecsReaderCommand() {
        override fun toString(): String = "FinalizeBonding($isConfirmed)"
    }

    object EnableBarcodeScanner : DatecsReaderCommand() {
        override fun toString(): String = "EnableBarcodeScanner"
    }
}
