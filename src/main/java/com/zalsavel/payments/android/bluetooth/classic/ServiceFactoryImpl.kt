/*
 * Creates a ClassicServiceImpl for each UUID, all sharing the one characteristics factory.
 */
package com.zalsavel.payments.android.bluetooth.classic

import java.util.UUID

internal class ServiceFactoryImpl(private val characteristic: CharacteristicsFactory): ServiceFactory {

    override fun create(uuid: UUID): ClassicService = ClassicServiceImpl(uuid, characteristic)
}
