/*
 * Chooses which named command blocks a configuration payload must contain, based on the reader
 * model and its software version. It then hands that set to ConfigurationValidatorImpl for
 * checking.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderModel

internal interface ConfigurationValidator {
    fun isValid(payload: ConfigPayload): Boolean

    companion object {
        fun create(readerInfo: CardReaderInfo): ConfigurationValidator {
            return when (readerInfo.model) {
                // The three listed models share the same base set of five mandatory block names.
                ReaderModel.DatecsV1, ReaderModel.DatecsV2, ReaderModel.DatecsTouchV1 -> {
                    val mandatoryCommands = mutableSetOf(
                        "CONFIGURATION",
                        "SOFTWARE_UPDATE",
                        "RESET_DEVICE",
                        "DESCRIPTORS_RESPONSE",
                        "INIT_TRANSACTION"
                    )

                    // Readers from this software version on must also provide the gratuity block
                    if (readerInfo.software.softwareVersionCode >= 16779265) {
                        // These names are checked against the keys parsed from
                        // NAMED_COMMAND_BLOCKS, so a newer reader whose payload lacks this block
                        // is reported invalid.
                        mandatoryCommands.add("CAPTURE_GRATUITY")
                    }

                    ConfigurationValidatorImpl(mandatoryCommands)
                }
            }
        }
    }
}
