package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.payment.CardPaymentApp
import java.io.Closeable
import java.io.IOException

/**
 * Reads whole Crone frames from a reader's link; null once the link has closed.
 */
interface CronePlainCommandReader : Closeable {
    @Throws(IOException::class, InterruptedException::class)
    fun read(): CroneCommand?
}

internal interface CroneEncryptedCommandReader : Closeable {
    @Throws(IOException::class, InterruptedException::class)
    fun read(): ResponseContainer?
}

interface PlainResponseContainer : ResponseContainer {
    fun toCommand(): CroneCommand
}

interface DecryptedResponseContainer : ResponseContainer {
    val sequence: Int
    val session: Int

    fun toCommand(): CroneCommand
}

/**
 * Collects a plain frame: the 6-byte header, the payload and the checksum byte.
 */
internal class CroneDataCollectorV1 : CroneDataCollector<CroneCommand>() {
    override fun build(): CroneCommand = CroneCommand.wrap(command)
}

/**
 * V2 frames build a ResponseContainer instead of a CroneCommand.
 */
internal class CroneDataCollectorV2 : CroneDataCollector<ResponseContainer>() {
    override fun build(): ResponseContainer = ResponseContainer.wrap(command)
}

internal enum class PinAttemptInfo {
    None,
    FirstAttempt,
    Retry,
    LastAttempt,
    FirstPinFailure,
    LastPinFailure
}

/**
 * Reads the byte as unsigned, so 0xFF.toByte() gives 255 instead of -1.
 */
internal fun Byte.toPositiveInt(): Int = toInt() and 0xFF

/**
 * A payment application the card offers; id is the reader's index of it, priority its order (low
 * first).
 */
internal class DatecsCardPaymentApp(override val id: Int, override val name: String, val priority: Int) : CardPaymentApp {
    /**
     * Shows only the id; the name stays out of logs.
     */
    override fun toString(): String = "DatecsCardPaymentApp($id)"
}
