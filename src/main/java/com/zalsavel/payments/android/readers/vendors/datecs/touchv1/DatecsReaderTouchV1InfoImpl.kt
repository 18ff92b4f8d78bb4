/*
 * Holds fixed name and tag values plus the hardware flag that create passes in.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

class DatecsReaderTouchV1InfoImpl(override val isDatecsReaderTouchHardware: Boolean) : DatecsReaderTouchV1Info {
    override val tag = "Zettle Terminal"
    override val name = "Zettle Terminal"
}
