/*
 * Records which features a reader has and packs them into a Long bit mask and back, one bit per
 * feature.
 */
package com.zalsavel.payments.android.readers.core

class ReaderCapabilities(
    val hasMagstripe: Boolean,
    val hasContactless: Boolean,
    val hasGratuitySupport: Boolean,
    val isIntegratedReader: Boolean,
    val hasBarcodeScanner: Boolean,
) {

    /**
     * Each true flag sets its bit. Magstripe plus contactless gives 1 or 2 = 3, and all five flags
     * give 31.
     */
    fun encodeToLong(): Long{
        var flags = if (hasMagstripe) FLAG_MAGSTRIPE else 0L
        if (hasContactless) {
            flags = flags or FLAG_CONTACTLESS
        }

        if (hasGratuitySupport) {
            flags = flags or FLAG_HAS_GRATUITY_SUPPORT
        }
        if (isIntegratedReader) {
            flags = flags or FLAG_INTEGRATED_READER
        }
        if (hasBarcodeScanner) {
            flags = flags or FLAG_BARCODE_SCANNER
        }
        return flags
    }


    companion object {
        /**
         * Both directions share these bit positions, so changing one changes how stored masks
         * decode.
         */
        private const val FLAG_MAGSTRIPE = 1L shl 0
        private const val FLAG_CONTACTLESS = 1L shl 1
        private const val FLAG_HAS_GRATUITY_SUPPORT = 1L shl 2
        private const val FLAG_INTEGRATED_READER = 1L shl 3
        private const val FLAG_BARCODE_SCANNER = 1L shl 4

        /**
         * Reads only bits 0 to 4, so any higher bits in flags are ignored. Decoding the result of
         * encodeToLong gives back the same five values.
         */
        @JvmStatic
        fun decodeFromInt(flags: Long): ReaderCapabilities {
            val capabilities = ReaderCapabilities(
                hasMagstripe = (flags and FLAG_MAGSTRIPE) != 0L,
                hasContactless = (flags and FLAG_CONTACTLESS) != 0L,
                hasGratuitySupport = (flags and FLAG_HAS_GRATUITY_SUPPORT) != 0L,
                isIntegratedReader = (flags and FLAG_INTEGRATED_READER) != 0L,
                hasBarcodeScanner = (flags and FLAG_BARCODE_SCANNER) != 0L,

            )
            return capabilities
        }
    }
}
