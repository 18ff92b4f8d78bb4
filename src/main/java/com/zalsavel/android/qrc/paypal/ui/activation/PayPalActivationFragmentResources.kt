/*
 * Supplies the PayPal string resource IDs for the shared activation fragment screens by
 * implementing ActivationFragmentResources as a stateless singleton. Each overridden property maps
 * one text slot of the activation flow (title, button, toggle, progress, error and accessibility
 * texts) to a PayPal string.
 */
package com.zalsavel.android.qrc.paypal.ui.activation

import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.ui.activation.ActivationFragmentResources

object PayPalActivationFragmentResources : ActivationFragmentResources {
    override val title = R.string.paypal_qrc_payment_method_name
    override val activateButton = R.string.paypal_qrc_activation_activate_button
    override val toggleOnTitle = R.string.paypal_qrc_activation_toggle_on_title_sdk
    override val toggleOnSubtitle = R.string.paypal_qrc_activation_toggle_on_subtitle_sdk
    override val toggleOffTitle = R.string.paypal_qrc_activation_toggle_off_title
    override val toggleOffSubtitle = R.string.paypal_qrc_activation_toggle_off_subtitle
    override val activateSubtitle = R.string.paypal_qrc_activation_activate_subtitle
    override val activatingTitle = R.string.paypal_qrc_activation_activating_title
    override val activatingSubtitleOne = R.string.paypal_qrc_activation_activating_subtitle1
    override val activatingSubtitleTwo = R.string.paypal_qrc_activation_activating_subtitle2
    override val readMoreSubtitle = R.string.paypal_qrc_activation_read_more_below
    override val unknownError = R.string.paypal_qrc_activation_failed_unknown_error
    override val locationError = R.string.paypal_qrc_activation_failed_location_fetching
    override val activatedAnnouncement = R.string.paypal_qrc_activation_accessibility_activated_announcement
    /**
     * Not part of ActivationFragmentResources, so code holding only the interface type cannot
     * reach it; it must go through this object directly.
     */
    val activationDetailsTitle = R.string.paypal_qrc_activation_details_title
}
