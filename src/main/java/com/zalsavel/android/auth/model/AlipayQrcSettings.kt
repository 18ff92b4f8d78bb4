/*
 * Three boolean flags of the Alipay Qrc settings that can be passed between Android components.
 */
package com.zalsavel.android.auth.model

import android.os.Parcelable

interface AlipayQrcSettings : Parcelable {
    val isActivated: Boolean
    val isCheckoutEnabled: Boolean
    val isEnabled: Boolean
}
