/*
 * Supplies the model name string and image drawable for the Datecs V1 reader.
 */
package com.zalsavel.payments.android.readers.core.resources

import com.zalsavel.payments.android.readers.core.R

internal object DatecsV1Resources : ReaderResources {
    override val textModelName: Int = R.string.card_reader_datecs_V1
    override val image: Int = R.drawable.card_reader_datecs_v1
}
