/*
 * Binds callers to UpdateNotificationService through the wrapped Context, where BIND_AUTO_CREATE
 * starts the service if it isn't running, and unbinds with the same connection object.
 */
package com.zalsavel.payments.android.readers.update

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection

class ContextWrapperImpl(private val context: Context) : ContextWrapper {

    override fun bindService(connection: ServiceConnection) {
        val intent = Intent(context, UpdateNotificationService::class.java)
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    override fun unbindService(connection: ServiceConnection) {
        context.unbindService(connection)
    }
}
