/*
 * Holds the string resource id used as the activation screen title.
 */
package com.zalsavel.android.qrc.ui.activation

import androidx.annotation.StringRes

class ActivationActivityResources(@StringRes val title: Int)
