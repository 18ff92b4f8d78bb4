/*
 * Maps each link type to its target, which may be null.
 */
package com.zalsavel.android.qrc.ui.activation

interface QrcActivationInfoProvider {
    val activationLinks: Map<QrcLinkType, String?>

    companion object
}
