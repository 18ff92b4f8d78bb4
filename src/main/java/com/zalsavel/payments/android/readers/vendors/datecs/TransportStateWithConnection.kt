/*
 * Exposes, as one unit, a CroneCommandReaderV1 for incoming plain commands and a
 * CharacteristicValueWriter for outgoing bytes.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommandReaderV1

internal interface TransportStateWithConnection {
    val reader: CroneCommandReaderV1
    val writer: CharacteristicValueWriter
}
