package com.zalsavel.payments.android.bluetooth

import java.io.Closeable
import java.util.UUID

interface Service : Closeable {
    val uuid: UUID
    val characteristics: List<Characteristic>
}
