/*
 * Maps each activation screen slot to a string resource ID, giving the shared activation fragment
 * its wording for this payment method.
 */
package com.zalsavel.android.qrc.venmo.ui.activation

import com.zalsavel.android.qrc.ui.activation.ActivationFragmentResources
import com.zalsavel.android.qrc.venmo.sdk.R

object VenmoActivationFragmentResources : ActivationFragmentResources {
    /**
     * Uses the same payment method name resource that the activity's resources use.
     */
    override val title = R.string.venmo_qrc_payment_method_name
    /**
     * Null where the interface allows the value to be absent; no read-more subtitle is supplied
     * here.
     */
    override val readMoreSubtitle: Int? = null
    override val activateButton = R.string.venmo_qrc_activation_activate_button
    override val toggleOnTitle = R.string.venmo_qrc_activation_toggle_on_title
    override val toggleOffTitle = R.string.venmo_qrc_activation_toggle_off_title
    override val toggleOnSubtitle = R.string.venmo_qrc_activation_toggle_on_subtitle
    override val toggleOffSubtitle = R.string.venmo_qrc_activation_toggle_off_subtitle
    override val activateSubtitle = R.string.venmo_qrc_activation_activate_subtitle
    override val activatingTitle = R.string.venmo_qrc_activation_activating_title
    override val activatingSubtitleOne = R.string.venmo_qrc_activation_activating_subtitle1
    override val activatingSubtitleTwo = R.string.venmo_qrc_activation_activating_subtitle2
    /**
     * These two are not overrides, so they can only be reached through this object, not through
     * the ActivationFragmentResources interface.
     */
    val activationDetailsTitle = R.string.venmo_qrc_activation_details_title
    val activationDetailsBody = R.string.venmo_qrc_activation_details_body
    override val unknownError = R.string.venmo_qrc_activation_failed_unknown_error
    override val locationError = R.string.venmo_qrc_activation_failed_location_fetching
    override val activatedAnnouncement = R.string.venmo_qrc_activation_accessibility_activated_announcement
}
