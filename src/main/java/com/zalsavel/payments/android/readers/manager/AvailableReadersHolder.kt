/*
 * Available-readers provider that also takes ReadersManager states through map, with create
 * returning the default implementation.
 */
package com.zalsavel.payments.android.readers.manager

import com.zalsavel.payments.android.payment.AvailableReadersProvider

internal interface AvailableReadersHolder : AvailableReadersProvider {

    fun map(state: ReadersManager.State)

    companion object {
        fun create(): AvailableReadersHolder = AvailableReadersHolderImpl()
    }
}
