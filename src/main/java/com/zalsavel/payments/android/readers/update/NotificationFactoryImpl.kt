/*
 * Builds the reader-update notifications. Construction registers the low-importance channel. Each
 * Type then maps to a notification that shares an icon, colour, low priority and a tap intent. The
 * result is wrapped in a builder whose build() hands back that finished instance. The tap intent
 * opens UpdateNotificationActivity with a return intent to the reader screen and the app's launch
 * intent, and it is left off when either is unavailable.
 */
package com.zalsavel.payments.android.readers.update

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import com.zalsavel.android.commons.util.AndroidVersion
import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.readers.R
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.DatecsReaderTouchV1Info

class NotificationFactoryImpl(
    private val context: Context,
    private val touchV1Info: DatecsReaderTouchV1Info,
    private val platformInfo: PlatformInfo
) : NotificationFactory {

    /**
     * Holds an already-built Notification, and build() returns that same instance on every call
     * rather than building a new one.
     */
    class NotificationBuilderImpl(private val notification: Notification) : NotificationBuilder {
        override fun build(): Notification {
            return notification
        }
    }

    /**
     * Runs at construction so the channel exists before any Oreo builder posts to CHANNEL_ID.
     */
    init {
        createChannel()
    }

    private fun createChannel() {
        // Channels exist only from Oreo, so older versions skip this step.
        if (!platformInfo.isVersionAtLeast(AndroidVersion.Oreo)) return

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // An existing channel is left as it is, so repeated construction returns here without
        // touching it.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return

        val name = context.getString(R.string.reader_update_notification_info_channel)

        val channel = NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW)
        channel.setShowBadge(false)

        manager.createNotificationChannel(channel)
    }

    /**
     * Applies the shared defaults first and the caller's block last, so a block can override any
     * of them. Low priority governs importance below Oreo, where no channel is used.
     */
    private fun createNotification(builder: Notification.Builder.() -> Unit): Notification {
        val compatBuilder = createNotificationBuilderCompat(context, platformInfo)

            .setPriority(Notification.PRIORITY_LOW)
            .setSmallIcon(R.drawable.reader_update_notification_icon)
            .setColorCompat(context)
            .setContentIntent(createPendingIntent())
            .apply { this.builder() }

        return compatBuilder.build()
    }

    private fun createPendingIntent(): PendingIntent? {
        val returnIntent = Intent()
        // The return target depends on hardware: Touch reader hardware goes to the touch reader
        // settings screen, and anything else goes to the card readers list.
        returnIntent.component = ComponentName(
            context.applicationContext,
            if (touchV1Info.isDatecsReaderTouchHardware)
                CARD_READER_TOUCH_ACTIVITY
            else
                CARD_READER_ACTIVITY
        )
        // resolveActivity returns null when no installed activity matches, so this is true only if
        // the chosen screen exists.
        val hasReturnActivity = context.packageManager.resolveActivity(returnIntent, 0)?.let { true } ?: false

        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // Both the return screen and a launch intent are required; otherwise null is returned and
        // the notification has no tap action.
        if (hasReturnActivity && launchIntent != null) {
            val intent = UpdateNotificationActivity.newIntent(context, returnIntent, launchIntent)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // From Android 12 a mutability flag is mandatory, so the intent is marked immutable
            // there and gets no flags on older versions.
            val flags =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0
            return PendingIntent.getActivity(context, 0, intent, flags)
        }
        return null
    }

    private fun createProgressNotification(progress: Int): Notification =
        createNotification {
            setContentTitle(context.getString(R.string.reader_update_notification_title_progress))
            setContentText(
                context.getString(
                    R.string.reader_update_notification_percentage,
                    progress
                )
            )
            // Draws a determinate bar out of 100. For example, progress 42 fills 42 of 100, and
            // the same value fills the percentage text.
            setProgress(100, progress, false)
            setSortKeyCompat(NOTIFICATION_TAG, platformInfo)
            // With auto-cancel off and ongoing on, the user can't dismiss this notification while
            // the update runs.
            setAutoCancel(false)
            setOngoing(true)
        }

    private fun createRebootNotification(): Notification =
        createNotification {
            setContentTitle(context.getString(R.string.reader_update_notification_title_progress))
            setContentText(context.getString(R.string.reader_update_notification_reader_restarting))
            // Shows an indeterminate bar while the reader restarts.
            setProgress(100, 50, true)
            setSortKeyCompat(NOTIFICATION_TAG, platformInfo)
            setAutoCancel(false)
            setOngoing(true)
        }

    private fun createSuccessNotification(): Notification =
        createNotification {
            setContentTitle(context.getString(R.string.reader_update_done_title))
            setContentText(context.getString(R.string.reader_update_notification_description_done))
            // Unlike the two progress states, the done notice can be dismissed and clears itself
            // when tapped.
            setAutoCancel(true)
            setOngoing(false)
        }

    /**
     * The when is exhaustive over the sealed Type, so adding a Type forces a new branch here.
     */
    override fun create(type: NotificationFactory.Type): NotificationBuilder {
        val notification = when (type) {
            is NotificationFactory.Type.ReaderUpdating -> createProgressNotification(type.progress)
            NotificationFactory.Type.ReaderBooting -> createRebootNotification()
            NotificationFactory.Type.UpdateSuccess -> createSuccessNotification()
        }
        return NotificationBuilderImpl(notification)
    }
}
