/*
 * Wraps a single characteristic created from the service's own UUID; closing and link state
 * changes are forwarded to it.
 */
package com.zalsavel.payments.android.bluetooth.classic

import com.zalsavel.payments.android.bluetooth.Characteristic
import java.util.UUID

internal class ClassicServiceImpl(
    override val uuid: UUID,
    factory: CharacteristicsFactory
) : ClassicService {

    /**
     * The list always holds exactly one element.
     */
    private val _characteristics = listOf(factory.create(uuid))

    override fun close() {
        _characteristics.forEach { it.close() }
    }

    override val characteristics: List<Characteristic>
        get() = _characteristics

    override fun onLinkStateChanged(state: Int) {
        _characteristics.forEach {
            it.onLinkStateChanged(state)
        }
    }
}
