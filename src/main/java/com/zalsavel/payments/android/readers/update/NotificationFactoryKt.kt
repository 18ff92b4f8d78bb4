/*
 * Holds shared constants and Notification.Builder helpers that hide platform differences. The
 * builder is bound to the update channel on Oreo and later, the accent colour is picked from the
 * night-mode setting, and the sort key is set only where the API has it.
 */
package com.zalsavel.payments.android.readers.update

import android.app.Notification
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import com.zalsavel.android.commons.util.AndroidVersion
import com.zalsavel.android.commons.util.PlatformInfo

// Brand colours for the notification accent
private const val NOTIFICATION_COLOR_LILAC_BRAND = "#A18EF0"
private const val NOTIFICATION_COLOR_MAGNETIC_BRAND = "#192550"

/**
 * Must stay identical between channel creation and the builder constructor, or notifications on
 * Oreo and later target a channel that doesn't exist.
 */
internal const val CHANNEL_ID = "zalsaVel-Reader-Update-Channel-Id"
internal const val NOTIFICATION_TAG = "zalsaVel-Reader-Update-Tag"

/**
 * Fully qualified class names, resolved against the application package to pick the notification's
 * return screen.
 */
internal const val CARD_READER_ACTIVITY =
    "com.zalsavel.payments.android.ui.readers.CardReadersActivity"
internal const val CARD_READER_TOUCH_ACTIVITY =
    "com.zalsavel.android.sdk.payment.settings.ActivityTouchReaderInfoSettings"

internal fun createNotificationBuilderCompat(context: Context, platformInfo: PlatformInfo) =
    if (platformInfo.isVersionAtLeast(AndroidVersion.Oreo)) {
        Notification.Builder(context, CHANNEL_ID)
    } else {
        @Suppress("DEPRECATION")
        Notification.Builder(context)
    }

/**
 * Masks uiMode down to its night bits before matching, so an undefined night mode lands in the
 * else branch.
 */
internal fun Notification.Builder.setColorCompat(context: Context) =
    apply {
        setColor(
            when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                // Day mode gets the dark brand colour, everything else lilac
                Configuration.UI_MODE_NIGHT_NO -> Color.parseColor(
                    NOTIFICATION_COLOR_MAGNETIC_BRAND
                )
                Configuration.UI_MODE_NIGHT_YES -> Color.parseColor(
                    NOTIFICATION_COLOR_LILAC_BRAND
                )
                else -> Color.parseColor(NOTIFICATION_COLOR_LILAC_BRAND)
            }
        )
    }

internal fun Notification.Builder.setSortKeyCompat(sortKey: String, platformInfo: PlatformInfo) =
    apply {
        // setSortKey exists only from API 20, so older versions leave the sort key unset.
        if (platformInfo.isVersionAtLeast(AndroidVersion.KitKatWatch)) {
            setSortKey(sortKey)
        }
    }
