/*
 * Callback interface through which an implementer learns an order changed.
 */
package com.evvador.utility

interface OrderNotifyAdapter {
    fun onOrderChanged()
}
