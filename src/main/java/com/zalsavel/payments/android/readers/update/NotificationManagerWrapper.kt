/*
 * Declares a one-method notification poster; invoking the companion with a Context yields the
 * default implementation.
 */
package com.zalsavel.payments.android.readers.update

import android.content.Context

interface NotificationManagerWrapper {

    companion object {

        operator fun invoke(context: Context): NotificationManagerWrapper =
            NotificationManagerWrapperImpl(context)
    }

    fun notify(id: Int, builder: NotificationBuilder)
}
