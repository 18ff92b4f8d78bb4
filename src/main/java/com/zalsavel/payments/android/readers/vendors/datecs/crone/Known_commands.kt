/*
 * Translates between the app's reader commands and this reader's binary protocol. Outgoing
 * ReaderCommand objects are matched by type in toCroneCommand and built into CroneCommand frames
 * through CommandBuilder. Small packers build the pairing, bonding, device-info and display-text
 * payloads. Incoming CroneCommand frames are read as TLV tags by the to* extension functions,
 * which extract device info, CVM, payment method, PIN attempt state, gratuity amounts and card
 * application lists. The constants at the top hold the command codes, tag numbers and flag values
 * that both directions share.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.payment.CardPaymentApp
import com.zalsavel.payments.android.payment.Cvm
import com.zalsavel.payments.android.payment.PaymentMethod
import com.zalsavel.payments.android.payment.RemoveCardCommand
import com.zalsavel.payments.android.payment.TransactionAuthorizerReaderCommand
import com.zalsavel.payments.android.payment.TransactionsInitializer
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherCommands
import com.zalsavel.payments.android.readers.TlvTag
import com.zalsavel.payments.android.readers.calculateXorChecksum
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcher

import java.nio.charset.Charset

/**
 * Screen geometry used by buildDisplayTextPayload: prepareText wraps at 20 characters, and the
 * font height and screen height give the vertical centering offset.
 */
private const val MAX_CHARS_IN_LINE = 20
private const val SMALL_FONT_HEIGHT = 8
private const val LARGE_FONT_HEIGHT = 16
private const val SCREEN_HEIGHT = 32

/**
 * Command codes written by CommandBuilder and compared against CroneCommand.command, for example
 * in fixReaderResponse.
 */
internal const val COMMAND_START_PAIRING = 0x801
internal const val COMMAND_COMPLETE_PAIRING = 0x80A4
internal const val COMMAND_DEVICE_INFO = 0x101
internal const val COMMAND_PIN_ENTRY_STARTED = 0x49A
internal const val COMMAND_PIN_DIGIT_ENTERED = 0x49f
internal const val COMMAND_PIN_ENTRY_CANCELED = 0x49C
internal const val COMMAND_PIN_ENTRY_SCREEN_SHOWN = 0x4A6
internal const val COMMAND_INIT_TX = 0x401
internal const val COMMAND_ONLINE_AUTH_REQUIRED = 0x481
internal const val COMMAND_ONLINE_PIN_COMPLETED = 0x483
internal const val COMMAND_TRANSACTION_COMPLETED = 0x482
internal const val COMMAND_CAPTURE_GRATUITY = 0x405
internal const val COMMAND_CANCEL_GRATUITY = 0x406
internal const val COMMAND_CANCEL_TX = 0x403
internal const val COMMAND_DISPLAY_TEXT = 0x501
internal const val COMMAND_CONFIRMATION_VALUE = 0x802
internal const val COMMAND_DISPLAY_CHECK_VALUE = 0x804
internal const val COMMAND_NONCE_VALUE = 0x803
internal const val COMMAND_FINALIZE_BONDING = 0x805
internal const val COMMAND_INIT_BARCODE_SCANNER = 0x103
internal const val COMMAND_BARCODE_SCANNED = 0x505
internal const val COMMAND_CARD_INSERTED = 0x8193
internal const val COMMAND_CARD_REMOVED = 0x8194
internal const val COMMAND_CTLS_CARD_READ = 0x8196
internal const val COMMAND_CARD_SWIPED = 0x8195
internal const val COMMAND_DEVICE_CVM_REQUIRED = 0x819E
internal const val COMMAND_CHARGING_STARTED = 0x8297
internal const val COMMAND_CHARGING_STOPPED = 0x8298

/**
 * Combined with the INFO_TAG values in buildGetDeviceInfo, where each requested byte is 0xC0 plus
 * one info tag number.
 */
const val TAG_GROUP_PRIVATE = 0xC0L

internal const val INFO_TAG_SW_VERSION = 1L
internal const val INFO_TAG_HARDWARE_MODEL = 2L
internal const val INFO_TAG_DEVICE_SERIAL_NR = 3L
internal const val INFO_TAG_BATTERY_STAT = 7L
internal const val INFO_TAG_HW_CAPABILITIES = 12L
internal const val INFO_TAG_FW_VERSION = 0x09L
internal const val INFO_TAG_BT_VERSION = 10L
internal const val INFO_TAG_PAYMENT_METHOD = 15L

internal const val CVM_TAG = 8L

internal const val COMMAND_SELECT_APP = 0x407
internal const val COMMAND_APPS_LIST = 0x484

internal const val TEXT_SIZE_SMALL = 0.toByte()
internal const val TEXT_SIZE_LARGE = 1.toByte()

internal const val TEXT_ALIGNMENT_NONE = 0.toByte()
internal const val TEXT_ALIGNMENT_RIGHT = 1.toByte()
internal const val TEXT_ALIGNMENT_LEFT = 2.toByte()
internal const val TEXT_ALIGNMENT_CENTER = 3.toByte()

internal const val TEXT_CODEPAGE_LATIN1 = 0.toByte()
internal const val TEXT_CODEPAGE_LATIN2 = 1.toByte()
internal const val TEXT_CODEPAGE_LATIN3 = 2.toByte()
internal const val TEXT_CODEPAGE_LATIN4 = 3.toByte()
internal const val TEXT_CODEPAGE_CYRILLIC = 4.toByte()
internal const val TEXT_CODEPAGE_ARABIC = 5.toByte()
internal const val TEXT_CODEPAGE_GREEK = 6.toByte()
internal const val TEXT_CODEPAGE_HEBREW = 7.toByte()
internal const val TEXT_CODEPAGE_LATIN5 = 8.toByte()
internal const val TEXT_CODEPAGE_LATIN6 = 9.toByte()

internal const val STATUS_OK = 0
internal const val STATUS_CHECK_VALUE_TIMOUT = 9
internal const val STATUS_CHECK_VALUE_REJECTED = 18

internal const val GRATUITY_ERROR_TIMEOUT = 9
internal const val GRATUITY_ERROR_CANCELED = 18

internal const val COMMAND_GET_CARD_STATUS = 0x102
internal const val COMMAND_TRY_OTHER_INTERFACE = 0x81A2
internal const val COMMAND_TRY_OTHER_CARD = 0x81A1

internal const val PAYMENT_METHOD_CHIP = 0
internal const val PAYMENT_METHOD_MAGSTRIPE = 2
internal const val PAYMENT_METHOD_CONTACTLESS = 1

/**
 * Bit masks tested against byte 1 of the hardware capabilities tag in toDeviceInfo.
 */
const val SUPPORTS_MAGSTRIPE = 0x10
const val SUPPORTS_CONTACTLESS = 0x01

// Produces values by calling block with the same context until it returns null
fun <R, T : Any> generateSequence(context: R, block: (R) -> T?): Sequence<T> = generateSequence { block(context) }

/**
 * Uses the first tag 0x14 found. Its first byte maps 0 to FirstAttempt, 1 to Retry and 2 to
 * LastAttempt; any other byte, or no such tag, gives None.
 */
internal fun CroneCommand.toPinAttemptInfo(): PinAttemptInfo {
    val reader = tlvReader()
    return generateSequence { reader.next() }
            .filter { it.tag == 0x14L }
            .map { when(it.get(0)) { 0.toByte() -> PinAttemptInfo.FirstAttempt; 1.toByte() -> PinAttemptInfo.Retry; 2.toByte() -> PinAttemptInfo.LastAttempt; else -> PinAttemptInfo.None} }
            .firstOrNull() ?: PinAttemptInfo.None
}

/**
 * Walks every TLV tag once and keeps the last valid value for each field. Tags whose size does not
 * match what their branch expects are skipped, so a missing or malformed field stays at its
 * default.
 */
internal fun CroneCommand.toDeviceInfo(): DatecsDeviceInfo {
    var batteryState : ReaderBatteryState = ReaderBatteryState.Unknown

    var swVersionCode = 0L
    var swVersion : String? = null
    var fwVersion : String? = null
    var btVersion : String? = null

    var serialNumber : String? = null

    var capabilities: ReaderCapabilities? = null

    this.tlvReader().apply {
        var tag = next()
        while (tag != null) {
            when (tag.tag) {
                INFO_TAG_SW_VERSION -> {
                    if (tag.size == 4) {
                        swVersion = "${tag.get(0).toInt() and 0xFF}.${tag.get(1).toInt() and 0xFF}.${tag.get(2).toInt() and 0xFF}.${tag.get(3).toInt() and 0xFF}"
                        swVersionCode = (tag.get(0).toLong() and 0xFF) shl 24 or
                                ((tag.get(1).toLong() and 0xFF) shl 16) or
                                ((tag.get(2).toLong() and 0xFF) shl 8) or
                                (tag.get(3).toLong() and 0xFF)
                    }
                }
                INFO_TAG_FW_VERSION -> {
                    if (tag.size == 4) {
                        fwVersion = "${tag.get(0).toInt() and 0xFF}.${tag.get(1).toInt() and 0xFF}.${tag.get(2).toInt() and 0xFF}.${tag.get(3).toInt() and 0xFF}"
                    }
                }
                INFO_TAG_BT_VERSION -> {
                    if (tag.size == 4) {
                        btVersion = "${ if(tag.get(0) != 0.toByte()) (tag.get(0).toInt() and 0xFF).toString() else ""}${tag.get(1).toInt() and 0xFF}.${tag.get(2).toInt() and 0xFF}${tag.get(3).toInt() and 0xFF}"
                    }
                }
                INFO_TAG_BATTERY_STAT -> {
                    if (tag.size > 1) {
                        // Passes whether byte 1 is nonzero, together with byte 0 as an int.
                        batteryState = ReaderBatteryState.create(tag.get(1) != 0.toByte(), tag.get(0).toInt())
                    }
                }
                INFO_TAG_HW_CAPABILITIES -> {
                    if (tag.size > 1) {
                        // Byte 1 is a bit set: 0x11 means both magstripe and contactless, and 0x10
                        // means magstripe only. The remaining three capability flags are fixed
                        // here and not read from the tag.
                        capabilities = ReaderCapabilities((tag.get(1).toInt() and SUPPORTS_MAGSTRIPE) == SUPPORTS_MAGSTRIPE, (tag.get(1).toInt() and SUPPORTS_CONTACTLESS) == SUPPORTS_CONTACTLESS, true, false, false)
                    }
                }
                INFO_TAG_DEVICE_SERIAL_NR -> {
                    if (tag.size == 4) {
                        // The serial number is four big-endian bytes printed in decimal and
                        // left-padded to 10 digits: 00 00 30 39 gives "0000012345".
                        serialNumber = ((tag.get(0).toLong() and 0xFF) shl 24 or
                                ((tag.get(1).toLong() and 0xFF) shl 16) or
                                ((tag.get(2).toLong() and 0xFF) shl 8) or
                                (tag.get(3).toLong() and 0xFF)).toString().padStart(10, '0')
                    }
                }
            }
            tag = next()
        }
    }
    // Software info is reported only when both the software and the firmware versions were
    // present. The Bluetooth version may be null.
    val softwareInfo = if(swVersion != null && fwVersion != null) ReaderSoftwareInfo(swVersionCode, swVersion!!, fwVersion!!, btVersion) else null
    return DatecsDeviceInfo(serialNumber, capabilities, softwareInfo, batteryState)
}

/**
 * Returns on the first one-byte CVM tag. Values 1 to 5 map to the CVM kinds, and any other value
 * or no tag at all gives Unknown.
 */
internal fun CroneCommand.toCvm(): Cvm {
    this.tlvReader().apply {
        var tag = next()
        while (tag != null) {
            if (tag.tag == CVM_TAG && tag.size == 1) {
                return when(tag.get(0)) {
                    1.toByte() -> Cvm.OfflinePin
                    2.toByte() -> Cvm.OnlinePin
                    3.toByte() -> Cvm.Signature
                    4.toByte() -> Cvm.NoCvm
                    5.toByte() -> Cvm.OnDevice
                    else -> Cvm.Unknown
                }
            }
            tag = next()
        }
    }
    return Cvm.Unknown
}

/**
 * Returns -1 when tag 0x02 is missing or is not exactly 6 bytes long, so a valid result always has
 * 12 decimal digits.
 */
internal fun CroneCommand.toGratuityAmount(): Long {
    val reader = tlvReader()
    return generateSequence { reader.next() }.firstOrNull { it.tag == 0x02L }?.let {
        if(it.size != 6) {
            -1L
        } else {
            // Amount is BCD encoded, two digits per byte
            var amount = 0L
            it.forEach { byte ->
                val b = byte.toLong() and 0xFF
                // Each byte adds two decimal digits: for bytes 00 00 00 00 12 34, 0x12 gives 12
                // and then 0x34 gives 100 * 12 + 34 = 1234.
                amount = 100 * amount + ( 10 * (b / 16) + ( b % 16 ))
            }
            amount
        }
    } ?: -1L
}

/**
 * Reads EMV FCI templates (tag 6F) and, inside each one, the proprietary templates (tag A5). From
 * each template it builds one app, named from the issuer code table and preferred name, or else
 * from the application label. Templates without a usable name are dropped.
 */
internal fun CroneCommand.toExtAppsList(): List<CardPaymentApp> {
    // Ids are given in the reader's order and only to apps that got a name. They are assigned
    // before sorting, so after the sort the ids keep the reader's order and not the list position.
    var num = 0
    return generateSequence(tlvReader()) { it.next() }.filter { it.fullTag == 0x0000006f.toLong() }.flatMap { fcsTemplate ->
        return@flatMap generateSequence(fcsTemplate.read()) { it.next() }.filter { it.fullTag == 0x000000A5.toLong() }.mapNotNull { fcsTemplate ->
            var codePageTable: TlvTag? = null
            var preferredLabel: TlvTag? = null
            var defaultLabel: TlvTag? = null
            // An app without a priority tag keeps MAX_VALUE and sorts after every app that has
            // one.
            var priority = Integer.MAX_VALUE

            generateSequence(fcsTemplate.read()) { it.next() }.forEach { tag ->
                when (tag.fullTag) {
                    0x9F11L -> codePageTable = tag
                    0x9F12L -> preferredLabel = tag
                    0x50L -> defaultLabel = tag
                    // Only the low nibble of the application priority indicator is the priority
                    // number, and lower numbers sort first.
                    0x87L -> priority = tag.get(0).toInt() and 0xF
                    else -> {
                    }
                }
            }

            val appName = if (codePageTable != null)
                // The code table byte picks the ISO 8859 part, for example 1 gives ISO8859-1. If
                // the preferred name is missing, the ASCII application label is used instead.
                Charset.forName("ISO8859-${codePageTable?.get(0)}")?.let { charset -> preferredLabel?.valueAsString(charset) }
                        ?: defaultLabel?.valueAsString(Charset.forName("ASCII"))
            else
                defaultLabel?.valueAsString(Charset.forName("ASCII"))

            return@mapNotNull appName?.let { DatecsCardPaymentApp(num++, it, priority) }
        }
    }.sortedBy { it.priority }.toList()
}

/**
 * A message without a payment method tag keeps the caller's previous method. Without a previous
 * method this throws, so the first message read needs to carry the tag.
 */
internal fun CroneCommand.toPaymentMethod(previous: PaymentMethod? = null): PaymentMethod {

    this.tlvReader().apply {
        var tag = next()
        while (tag != null) {
            if (tag.tag == INFO_TAG_PAYMENT_METHOD && tag.size == 1) {
                return when(tag.get(0)) {
                    PAYMENT_METHOD_CHIP.toByte() -> PaymentMethod.Chip
                    PAYMENT_METHOD_CONTACTLESS.toByte() -> PaymentMethod.Contactless
                    PAYMENT_METHOD_MAGSTRIPE.toByte() -> PaymentMethod.Swipe
                    else -> throw IllegalArgumentException("Unknown payment method tag 0x${tag.get(0).toInt()}")
                }
            }
            tag = next()
        }
    }
    if(previous != null) {
        return previous
    } else {
        throw AssertionError("No payment method in command $this")
    }
}

internal fun CroneCommand.toBarcode(): String  {
    // The first three bytes are skipped, and every later byte becomes one character.
    return asSequence().toList().drop(3).joinToString("") { it.toChar().toString() }
}

/**
 * seq is passed unchanged into every frame. Wrapper commands unwrap and recurse on their inner
 * command, and any type not listed here throws.
 */
internal fun ReaderCommand.toCroneCommand(seq: Short): CroneCommand {
    return when (this) {
        is DatecsReaderCommand.StartPairing -> {
            // StartPairing and VerifyKey share one command code. Only the fullCheck flag and the
            // key bytes tell them apart.
            val data = packStartPairing(fullCheck = false, key = key)
            CommandBuilder(seq, COMMAND_START_PAIRING).data(data).build()
        }
        is DatecsReaderCommand.VerifyKey -> {
            val data = packStartPairing(fullCheck = true, key = kcv)
            CommandBuilder(seq, COMMAND_START_PAIRING).data(data).build()
        }
        is DatecsReaderCommand.ShareConfirm -> {
            CommandBuilder(seq, COMMAND_CONFIRMATION_VALUE).data(confirm).build()
        }
        is DatecsReaderCommand.ShareNonce -> {
            CommandBuilder(seq, COMMAND_NONCE_VALUE).data(nonce).build()
        }
        is DatecsReaderCommand.DisplayCheckValue -> {
            CommandBuilder(seq, COMMAND_DISPLAY_CHECK_VALUE).build()
        }
        is DatecsReaderCommand.FinalizeBonding -> {
            val data = buildFinalizeBonding(this.kcv, this.isConfirmed)
            CommandBuilder(seq, COMMAND_FINALIZE_BONDING).data(data).build()
        }
        is ManagerReaderCommand.GetInfo -> {
            CommandBuilder(seq, COMMAND_DEVICE_INFO).buildGetDeviceInfo().build()
        }
        is ReaderConfigurator.Command.BatchCommand -> {
            command.toCroneCommand(seq)
        }
        is DatecsUpdateDescriptorsFetcher.Command.RunCommand -> {
            command.toCroneCommand(seq)
        }
        is DatecsDescriptorsFetcherCommands.RunCommand -> {
            command.toCroneCommand(seq)
        }
        is TransactionAuthorizerReaderCommand.RunCommand -> {
            command.toCroneCommand(seq)
        }
        is RemoveCardCommand.ShowRemoveCardMessage -> {
            val textData = buildDisplayTextPayload(input = message, alignment = TEXT_ALIGNMENT_CENTER)
            CommandBuilder(seq, COMMAND_DISPLAY_TEXT).data(textData).build()
        }
        is DatecsReaderCommand.EnableBarcodeScanner -> {
            // The reader's barcode scanner init command takes the fixed two-byte payload 0, 1.
            CommandBuilder(seq, COMMAND_INIT_BARCODE_SCANNER).data(byteArrayOf(0,1)).build()
        }
        is TransactionsInitializer.Command.SelectExtApp -> {
            CommandBuilder(seq, COMMAND_SELECT_APP).data(byteArrayOf(appId.toByte())).build()
        }
        else -> throw IllegalArgumentException("Unsupported command ${this::class.java.simpleName}")
    }
}

/**
 * A builder that already carries a checksum is a complete frame and is wrapped as is. Otherwise it
 * is rebuilt with the caller's sequence number.
 */
internal fun ParametrisedCommand.Builder.toCroneCommand(seq: Short) : CroneCommand {
    if(hasChecksum) {
        return CroneCommand.wrap(build())
    } else {
        val txCommand = build()

        // The first two bytes form the big-endian command code: 0x04 0x01 gives 0x401. The same
        // array is then passed to the builder with 5 as the data start index.
        val domain = ((txCommand[0].toInt() and 0xFF) shl 8) or
                (txCommand[1].toInt() and 0xFF)

        return CommandBuilder(seq, domain)
                .data(txCommand, 5).build()
    }
}

private fun CommandBuilder.buildGetDeviceInfo(): CommandBuilder {
    // Requests these info tags, each byte being 0xC0 plus a tag number: serial (3), model (2),
    // capabilities (12), software (1), firmware (9), Bluetooth (10) and battery (7).
    return data(byteArrayOf(0xC3.toByte(), 0xC2.toByte(), 0xCC.toByte(), 0xC1.toByte(),
            0xC9.toByte(), 0xCA.toByte(), 0xC7.toByte()))
}

/**
 * Layout is the check flag, a constant 1, the key length and then the key, so a 16-byte key gives
 * a 19-byte payload. The length is stored in one byte.
 */
private fun packStartPairing(fullCheck: Boolean, key: ByteArray): ByteArray {
    val data = ByteArray(key.size + 3)
    data[0] = if (fullCheck) 1 else 0
    data[1] = 1
    data[2] = key.size.toByte()
    key.copyInto(data, 3)
    return data
}

/**
 * Layout is the status (0 when confirmed, 18 when rejected), the KCV length 3 and then the three
 * KCV bytes, 5 bytes in total.
 */
private fun buildFinalizeBonding( kcv: ByteArray, isConfirmed: Boolean ): ByteArray {
    if(kcv.size != 3) throw IllegalArgumentException("KCV must be exact 3 bytes length")

    val data = ByteArray(kcv.size + 2)
    data[0] = (if(isConfirmed) STATUS_OK else STATUS_CHECK_VALUE_REJECTED).toByte()
    data[1] = kcv.size.toByte()
    kcv.copyInto(data, 2)
    return data
}

// Gratuity capture responses get their first byte cleared and the checksum recomputed
internal fun CroneCommand.fixReaderResponse() : CroneCommand {
    return when (this.command) {
        COMMAND_CAPTURE_GRATUITY -> {
            val newArray = rawData()
            newArray[0] = 0
            val length = newArray.size
            // The checksum is computed with calculateXorChecksum from index 0 to length - 1 and
            // written into the last byte, so the edited frame stays consistent.
            val cs = newArray.calculateXorChecksum(0, length - 1)
            newArray[newArray.size - 1] = cs
            CroneCommand.wrap(newArray)
        }
        else -> this
    }
}

// Replaces a space at or before every 20th character with a line break
internal fun prepareText(input: String) : String {
    // Scans input but edits text. Replacing one space with one newline keeps both strings the same
    // length, so indexes stay valid across iterations.
    var text = input
    var lastBreak = -1
    var cursor = 20
    while (cursor < input.length) {
        // Walks back from the 20-character mark to the nearest space after the last break. For
        // "Please remove the card now", the walk from index 20 lands on the space at 17, giving
        // "Please remove the\ncard now".
        while (cursor > lastBreak && input[cursor] != ' ') cursor--
        if (cursor == lastBreak) cursor = input.indexOf(' ', lastBreak + 1)
        if (cursor < 0) break
        text = text.replaceRange(cursor,cursor+1, "\n")
        lastBreak = cursor
        cursor+=20
    }
    return text
}

/**
 * Payload layout is the clear flag, alignment, size, 0, the vertical offset, 0 and then the
 * Windows-1252 text bytes. Any size other than small or large throws.
 */
internal fun buildDisplayTextPayload(input: String, clear: Boolean = true, alignment: Byte = TEXT_ALIGNMENT_LEFT, size: Byte = TEXT_SIZE_SMALL): ByteArray {
    val fontHeight = when (size) {
        TEXT_SIZE_SMALL  -> SMALL_FONT_HEIGHT
        TEXT_SIZE_LARGE  -> LARGE_FONT_HEIGHT
        else -> throw AssertionError("Unknown text size")
    }

    val text =
    if (input.length > MAX_CHARS_IN_LINE && input.contains(" ")) {
        prepareText(input)
    } else {
        input
    }

    // Counts line breaks, so lines + 1 is the number of display lines.
    val lines = text.fold(0) { acc, c -> if (c == '\n') acc + 1 else acc + 0 }

    // Vertical offset that centers the text block on the screen
    val offset = (SCREEN_HEIGHT - ((lines + 1) * fontHeight)) / 2


    val textData = text.toByteArray(charset=Charset.forName("Windows-1252"))

    return ByteArray(textData.size + 6).also { result ->
        result[0] = if (clear) 1 else 0
        result[1] = alignment
        result[2] = size

        result[3] = 0
        result[4] = offset.toByte()
        result[5] = 0
        textData.copyInto(result, 6, 0, textData.size)
    }
}
