/*
 * Contract for supplying a Client, possibly null, that may throw NumberParseException.
 */
package com.evvador.interfaces

import com.evvador.datas.clients.Client
import com.google.i18n.phonenumbers.NumberParseException

interface GetClient {
    @Throws(NumberParseException::class)
    fun getClient(): Client?
}
