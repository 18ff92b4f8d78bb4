/*
 * One pager page: a string resource shown with a drawable.
 */
package com.zalsavel.android.qrc.ui.activation

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class ActivationPagerItem(
    @StringRes val text: Int,
    @DrawableRes val image: Int,
)
