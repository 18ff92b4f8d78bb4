package com.zalsavel.android.qrc.ui.payment

import androidx.annotation.StringRes

/**
 * String resource ids for the loading texts, resolved when each state is shown.
 */
class LoadingFragmentResources(
    @StringRes val inProgress: Int,
    @StringRes val pleaseWait: Int,
    @StringRes val scanned: Int
)
