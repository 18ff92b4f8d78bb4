/*
 * Describes a gratuity value rejected as too low or too high. Each variant resolves its title and
 * description in the device locale when it is constructed, and carries the amount it was given as
 * totalAmount. TooHigh takes its description resource from the caller, while TooLow always uses
 * the fixed under-limit body.
 */
package com.zalsavel.payments.android.payment

import androidx.annotation.StringRes
import com.zalsavel.payments.android.readers.core.Translations

sealed class GratuityValueError {
    abstract val description: String
    abstract val title: String
    abstract val totalAmount: Long

    internal class TooLow(translations: Translations, amount: Long) : GratuityValueError() {

        override val title: String =
            translations.translate(Translations.LocaleSource.Device, R.string.gratuity_under_limit_title)

        override val description: String =
            translations.translate(Translations.LocaleSource.Device, R.string.gratuity_under_limit_body)

        /**
         * Holds exactly the amount passed in; no total is computed here.
         */
        override val totalAmount: Long = amount
    }

    internal class TooHigh(
        translations: Translations,
        @StringRes message: Int,
        amount: Long
    ) : GratuityValueError() {

        override val title: String =
            translations.translate(Translations.LocaleSource.Device, R.string.gratuity_over_limit_title)

        /**
         * The resource is chosen by the caller according to whether the total or an extra gratuity
         * was requested.
         */
        override val description: String =
            translations.translate(Translations.LocaleSource.Device, message)

        override val totalAmount: Long = amount
    }

}
