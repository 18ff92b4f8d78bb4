/*
 * Maps the reader software update states to integer codes; deserialize searches for the matching
 * code and throws AssertionError for any other, such as 7.
 */
package com.zalsavel.payments.android.readers.core.configuration

enum class ReaderSoftwareUpdate(private val value: Int) {
    Unknown(-1),
    UpToDate(0),
    Available(1),
    Necessary(2);

    fun serialize() = value

    companion object {
        @JvmStatic
        fun deserialize(value: Int): ReaderSoftwareUpdate = values().firstOrNull { it.value == value }
                ?: throw AssertionError("Unknown ReaderSoftwareUpdate value $value")
    }
}
