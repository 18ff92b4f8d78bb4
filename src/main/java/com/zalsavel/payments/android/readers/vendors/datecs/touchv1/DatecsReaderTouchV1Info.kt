/*
 * Describes the integrated terminal by name, tag and whether the device has the pinpad hardware;
 * create reads that flag from the package manager's system features.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import android.content.Context

private const val TAG_TOUCH_READER_V1 = "Zettle Terminal"
private const val NAME_TOUCH_READER_V1 = "Zettle Terminal"

interface DatecsReaderTouchV1Info {
    val name: String
    val tag: String
    val isDatecsReaderTouchHardware: Boolean

    companion object {
        fun create(context: Context): DatecsReaderTouchV1Info =
            DatecsReaderTouchV1InfoImpl(
                context.packageManager.hasSystemFeature("vendor.datecs.pinpad")
            )
    }
}
