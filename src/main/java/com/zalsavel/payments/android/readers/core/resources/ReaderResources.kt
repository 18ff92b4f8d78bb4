/*
 * Defines the string and drawable resource IDs shown for a card reader, and maps a model plus
 * color to the matching singleton.
 */
package com.zalsavel.payments.android.readers.core.resources

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel

/**
 * Card reader resources.
 */
interface ReaderResources {
    @get:StringRes
    val textModelName: Int

    @get:DrawableRes
    val image: Int
}

internal fun ReaderModel.toReaderResources(color: ReaderColor): ReaderResources {
    return when (this) {
        ReaderModel.DatecsV1 -> DatecsV1Resources
        // Only DatecsV2 depends on color: any color other than Black or Ocean falls back to the
        // white image.
        ReaderModel.DatecsV2 -> when(color) {
            ReaderColor.Black -> DatecsV2BlackResources
            ReaderColor.Ocean -> DatecsV2OceanResources
            else -> DatecsV2WhiteResources
        }
        ReaderModel.DatecsTouchV1 -> DatecsTouchV1ReaderResources
    }
}
