/*
 * Posts a NotificationBuilder's result under the given id, and a repeated id replaces the earlier
 * notification.
 */
package com.zalsavel.payments.android.readers.update

import android.app.NotificationManager
import android.content.Context

class NotificationManagerWrapperImpl(private val context: Context) :
    NotificationManagerWrapper {

    /**
     * Looked up on the first notify, not at construction.
     */
    val manager: NotificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun notify(id: Int, builder: NotificationBuilder) {
        manager.notify(id, builder.build())
    }
}
