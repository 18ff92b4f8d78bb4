/*
 * Black Datecs V2 variant: shares the V2 name string with other colors but has its own image.
 */
package com.zalsavel.payments.android.readers.core.resources

import com.zalsavel.payments.android.readers.core.R

internal object DatecsV2BlackResources : ReaderResources {
    override val textModelName: Int = R.string.card_reader_datecs_V2
    override val image: Int = R.drawable.card_reader_datecs_v2_black
}
