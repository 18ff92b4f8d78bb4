/*
 * Lists the call-to-action kinds: no button, a link-style button carrying a URL string, or a
 * secondary button carrying an Intent.
 */
package com.zalsavel.ui.components.whatsnew

import android.content.Intent

sealed class OttoWhatsNewItemActionType {

    object None : OttoWhatsNewItemActionType()

    class OpenUrl(val ctaUrl: String) : OttoWhatsNewItemActionType()

    class OpenIntent(val intent: Intent) : OttoWhatsNewItemActionType()

}
