/*
 * Holds the Venmo string resource IDs that the shared failure screen shows for each kind of
 * failure.
 */
package com.zalsavel.android.qrc.venmo.ui.payment

import com.zalsavel.android.qrc.ui.payment.FailedFragmentResources
import com.zalsavel.android.qrc.venmo.sdk.R

/**
 * Arguments are positional, so their order must match the FailedFragmentResources constructor. The
 * list has 14 IDs: most failures come as a title and body pair, but location fetching has only a
 * title, the missing connection has a subtitle instead of a body, and the dismiss button label
 * comes last.
 */
internal val venmoFailedFragmentResources = FailedFragmentResources(
    R.string.venmo_qrc_payment_failed_cancelled_title,
    R.string.venmo_qrc_payment_failed_cancelled_by_customer_body,
    R.string.venmo_qrc_payment_failed_no_internet_connection_title,
    R.string.venmo_qrc_payment_failed_no_internet_connection_subtitle,
    R.string.venmo_qrc_payment_failed_product_without_description_title,
    R.string.venmo_qrc_payment_failed_product_without_description_body,
    R.string.venmo_qrc_payment_failed_previously_timeout_title,
    R.string.venmo_qrc_payment_failed_previously_timeout_body,
    R.string.venmo_qrc_payment_failed_location_fetching_title,
    R.string.venmo_qrc_payment_failed_technical_error_title,
    R.string.venmo_qrc_payment_failed_technical_error_body,
    R.string.venmo_qrc_payment_failed_onboarding_not_completed_title,
    R.string.venmo_qrc_payment_failed_onboarding_not_completed_body,
    R.string.venmo_qrc_payment_failed_dismiss_btn
)
