/*
 * Holds the Venmo string resource IDs for the three texts of the loading screen, passed by
 * position.
 */
package com.zalsavel.android.qrc.venmo.ui.payment

import com.zalsavel.android.qrc.ui.payment.LoadingFragmentResources
import com.zalsavel.android.qrc.venmo.sdk.R

internal val venmoLoadingFragmentResources = LoadingFragmentResources(
    R.string.venmo_qrc_payment_in_progress,
    R.string.venmo_qrc_payment_please_wait,
    R.string.venmo_qrc_payment_scanned
)
