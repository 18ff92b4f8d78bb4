package com.zalsavel.payments.android.readers.update

import android.content.ServiceConnection

/**
 * Binds to the update notification service.
 */
interface ContextWrapper {
    /**
     * Pair each bind with an unbindService call on the same connection.
     */
    fun bindService(connection: ServiceConnection)

    fun unbindService(connection: ServiceConnection)
}
