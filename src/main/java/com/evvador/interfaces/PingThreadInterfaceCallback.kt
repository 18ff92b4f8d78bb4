/*
 * Callback that receives each ping result, tagged with which kind of endpoint answered and its
 * address.
 */
package com.evvador.interfaces

interface PingThreadInterfaceCallback {
    fun onNewPing(whoResponded: WhoResponded, address: String, ping: String)

    enum class WhoResponded(description: String) {
        PRINTER("printer"),
        DEVICE("device"),
        SOLVOVEX("solvovex")
    }
}
