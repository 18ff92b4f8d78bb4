package com.zalsavel.payments.android.readers.update

import android.app.Notification

/**
 * Builds the reader update notification when it is shown.
 */
interface NotificationBuilder {
    fun build(): Notification
}

/**
 * What the bound update notification service offers: showing a notification (in the foreground).
 */
interface UpdateNotificationServiceLink {
    /**
     * Takes a builder, not a Notification, so building waits until the notification is shown.
     */
    fun bindNotification(builder: NotificationBuilder)
}
