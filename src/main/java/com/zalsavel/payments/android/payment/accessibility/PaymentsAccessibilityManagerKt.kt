/*
 * Maps currencies and payment stages to string resources for spoken and high-contrast prompts. The
 * plural tables give the resource for each plural category of a currency's major or minor unit.
 * CURRENCY_FORMS pairs each supported currency with its major-unit and minor-unit table. The two
 * step tables give the prompt resource for each Step in speech mode and in high-contrast mode.
 */
package com.zalsavel.payments.android.payment.accessibility

import com.zalsavel.payments.android.payment.R
import java.util.Currency

/**
 * Keys follow the plural categories "one" and "other"; a category missing from a table, such as
 * "few", finds no entry, so callers need their own fallback.
 */
internal val CENTS_FORMS = mapOf(
    "other" to R.string.speech_payment_total_amount_cents_other,
    "one" to R.string.speech_payment_total_amount_cents_one
)

internal val PENCE_FORMS = mapOf(
    "other" to R.string.speech_payment_total_amount_pences_other,
    "one" to R.string.speech_payment_total_amount_pences_one
)

internal val ORE_FORMS = mapOf(
    "other" to R.string.speech_payment_total_amount_ores_other,
    "one" to R.string.speech_payment_total_amount_ores_one
)

internal val CENTAVO_FORMS = mapOf(
    "other" to R.string.speech_payment_total_amount_centavos_other,
    "one" to R.string.speech_payment_total_amount_centavos_one
)

internal val DOLLAR_FORMS = mapOf(
    "other" to R.string.speech_payment_total_amount_dollars_other,
    "one" to R.string.speech_payment_total_amount_dollars_one
)

internal val POUND_FORMS = mapOf(
    "other" to R.string.speech_payment_total_amount_pounds_other,
    "one" to R.string.speech_payment_total_amount_pounds_one
)

internal val EURO_FORMS = mapOf(
    "other" to R.string.speech_payment_total_amount_euros_other,
    "one" to R.string.speech_payment_total_amount_euros_one
)

internal val KRONA_FORMS = mapOf(
    "other" to R.string.speech_payment_total_amount_kronas_other,
    "one" to R.string.speech_payment_total_amount_kronas_one
)

internal val PESO_FORMS = mapOf(
    "other" to R.string.speech_payment_total_amount_pesos_other,
    "one" to R.string.speech_payment_total_amount_pesos_one
)

internal val REAL_FORMS = mapOf(
    "other" to R.string.speech_payment_total_amount_reals_other,
    "one" to R.string.speech_payment_total_amount_reals_one
)

/**
 * The pair's first item holds the major-unit forms and the second holds the minor-unit forms; EUR
 * reuses the cent tables of USD, and SEK, DKK and NOK share the krona and ore tables. A currency
 * not listed, such as JPY, gets null from a lookup. The map is built on its first read without
 * locking.
 */
internal val CURRENCY_FORMS: Map<Currency, Pair<Map<String, Int>, Map<String, Int>>> by lazy(LazyThreadSafetyMode.NONE) {
    mapOf(
        Currency.getInstance("USD") to (DOLLAR_FORMS to CENTS_FORMS),
        Currency.getInstance("GBP") to (POUND_FORMS to PENCE_FORMS),
        Currency.getInstance("SEK") to (KRONA_FORMS to ORE_FORMS),
        Currency.getInstance("EUR") to (EURO_FORMS to CENTS_FORMS),
        Currency.getInstance("DKK") to (KRONA_FORMS to ORE_FORMS),
        Currency.getInstance("NOK") to (KRONA_FORMS to ORE_FORMS),
        Currency.getInstance("MXN") to (PESO_FORMS to CENTAVO_FORMS),
        Currency.getInstance("BRL") to (REAL_FORMS to CENTAVO_FORMS)
    )
}

/**
 * Covers all fifteen Step values, so a lookup by step always finds a speech prompt.
 */
internal val SPEECH_MODE_MESSAGES = mapOf(
    PaymentsAccessibilityManager.Step.WaitingForCard to R.string.speech_payment_waiting_for_card,
    PaymentsAccessibilityManager.Step.TryAnotherCard to R.string.speech_payment_try_another_card,
    PaymentsAccessibilityManager.Step.PresentChip to R.string.speech_payment_present_chip,
    PaymentsAccessibilityManager.Step.ConfirmOnDevice to R.string.speech_payment_confirm_on_device,
    PaymentsAccessibilityManager.Step.SelectApp to R.string.speech_payment_select_app,
    PaymentsAccessibilityManager.Step.CardRead to R.string.speech_payment_card_read,
    PaymentsAccessibilityManager.Step.Authorizing to R.string.speech_payment_authorizing,
    PaymentsAccessibilityManager.Step.WrongPin to R.string.speech_payment_wrong_pin,
    PaymentsAccessibilityManager.Step.LastPinAttempt to R.string.speech_payment_wrong_pin_last_attempt,
    PaymentsAccessibilityManager.Step.SignatureNoChip to R.string.speech_payment_signature_no_chip,
    PaymentsAccessibilityManager.Step.SignatureChip to R.string.speech_payment_signature_chip,
    PaymentsAccessibilityManager.Step.Approved to R.string.speech_payment_approved,
    PaymentsAccessibilityManager.Step.RemoveCard to R.string.speech_payment_remove_card,
    PaymentsAccessibilityManager.Step.Declined to R.string.speech_payment_declined,
    PaymentsAccessibilityManager.Step.Canceled to R.string.speech_payment_canceled
)

/**
 * Holds nine steps; ConfirmOnDevice, SelectApp, CardRead, Authorizing, SignatureNoChip and
 * SignatureChip have no entry and look up to null, so those stages show no high-contrast prompt.
 */
internal val HIGHCONTRAST_MODE_MESSAGES = mapOf(
    PaymentsAccessibilityManager.Step.WaitingForCard to R.string.highcontrast_payment_waiting_for_card,
    PaymentsAccessibilityManager.Step.TryAnotherCard to R.string.highcontrast_payment_try_another_card,
    PaymentsAccessibilityManager.Step.PresentChip to R.string.highcontrast_payment_present_chip,
    PaymentsAccessibilityManager.Step.WrongPin to R.string.highcontrast_payment_wrong_pin,
    PaymentsAccessibilityManager.Step.LastPinAttempt to R.string.highcontrast_payment_wrong_pin_last_attempt,
    PaymentsAccessibilityManager.Step.Approved to R.string.highcontrast_payment_approved,
    PaymentsAccessibilityManager.Step.RemoveCard to R.string.highcontrast_payment_remove_card,
    PaymentsAccessibilityManager.Step.Declined to R.string.highcontrast_payment_declined,
    PaymentsAccessibilityManager.Step.Canceled to R.string.highcontrast_payment_canceled
)
