/*
 * Builds a reader of pinpad touch areas from the app's manifest meta-data, its XML resources and
 * the display metrics.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Bundle

internal interface PinpadTouchAreasReader {

    fun read(): List<Rect>

    companion object {

        fun create(context: Context): PinpadTouchAreasReader {
            // An app without meta-data gets an empty Bundle instead of null.
            val metaData = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData ?: Bundle()
            // Loads an XML resource by id.
            val fetcher = { id: Int -> context.resources.getXml(id) }
            return PinpadTouchAreasReaderImpl(context.resources.displayMetrics, metaData, fetcher)
        }

    }

}
