/*
 * Declares the factory that turns an update stage into a finished notification. create(context)
 * wires the implementation with Touch reader hardware info and platform info, and Type lists three
 * stages: done, rebooting, and updating with a progress value.
 */
package com.zalsavel.payments.android.readers.update

import com.zalsavel.android.commons.util.info
import android.content.Context
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.DatecsReaderTouchV1Info

interface NotificationFactory {

    companion object {
        fun create(context: Context): NotificationFactory {
            val touchV1Info = DatecsReaderTouchV1Info.create(context)
            return NotificationFactoryImpl(
                context,
                touchV1Info,
                Platform.info
            )
        }
    }

    fun create(type: Type): NotificationBuilder

    sealed class Type {
        object UpdateSuccess : Type()
        object ReaderBooting : Type()
        class ReaderUpdating(val progress: Int) : Type()
    }
}
