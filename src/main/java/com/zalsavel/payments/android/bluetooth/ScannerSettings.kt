/*
 * Holds an immutable filter, built through Builder, that decides whether a ScanResult passes. A
 * non-null service must appear in the result's service list, and a non-null address must equal the
 * result's address. Each criterion left null is skipped. Equality and hashing cover type, service
 * and address, so two settings built with the same values compare equal.
 */
package com.zalsavel.payments.android.bluetooth

import java.util.UUID

class ScannerSettings private constructor(val type: ScannerType,
                                                   val service: UUID?,
                                                   val address: String?) {

    /**
     * Both filters start as null, so calling build() without either setter gives settings whose
     * match accepts every result.
     */
    internal class Builder(private val type: ScannerType) {
        private var service: UUID? = null
        private var address: String? = null

        fun service(serviceUUID: UUID?): Builder {
            this.service = serviceUUID
            return this
        }

        fun address(address: String?): Builder {
            this.address = address
            return this
        }

        fun build(): ScannerSettings {
            return ScannerSettings(type, service, address)
        }
    }

    /**
     * Only service and address take part in matching; type is compared in equals but never checked
     * here.
     */
    fun match(scanResult: ScanResult): Boolean {
        if (service != null && !scanResult.services.contains(service))
            return false

        val address = address
        return address == null || address == scanResult.address
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }

        if (other !is ScannerSettings) {
            return false
        }

        return type == other.type
                && service == other.service
                && address == other.address
    }

    /**
     * Uses the same three fields as equals, with a null field counting as 0, so equal settings
     * always hash alike.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (service?.hashCode() ?: 0)
        result = 31 * result + (address?.hashCode() ?: 0)
        return result
    }
}
