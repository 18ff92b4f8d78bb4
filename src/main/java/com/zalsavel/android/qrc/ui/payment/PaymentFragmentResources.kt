/*
 * String resource ids for the payment toolbar title and the info button's description.
 */
package com.zalsavel.android.qrc.ui.payment

import androidx.annotation.StringRes

class PaymentFragmentResources(
    @StringRes val title: Int,
    @StringRes val learnMoreContentDesc: Int
)
