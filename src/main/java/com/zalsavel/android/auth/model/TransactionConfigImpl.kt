/*
 * Groups per-currency transaction entries, a session idle timeout in milliseconds and a set of
 * supported reader names, and moves them through a Parcel. The nested map is flattened into a
 * Bundle of Bundles, keyed first by currency and then by entry key, and readConfigByCurrency
 * rebuilds it on the way back. Fields go out and come back in the order map, timeout, readers.
 */
package com.zalsavel.android.auth.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import java.util.Objects

class TransactionConfigImpl(
    override val configByCurrency: Map<CurrencyId, Map<String, TransactionConfigEntryImpl>>,
    override val paymentSessionMaxIdleTimeMs: Long,
    override val supportedReaders: Set<String>
) : TransactionConfig, Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readConfigByCurrency(),
        parcel.readLong(),
        parcel.createStringArrayList()!!.toSet()
    )

    override fun equals(other: Any?): Boolean =
        other is TransactionConfigImpl &&
                other.configByCurrency == configByCurrency &&
                other.paymentSessionMaxIdleTimeMs == paymentSessionMaxIdleTimeMs &&
                other.supportedReaders == supportedReaders

    override fun hashCode(): Int =
        Objects.hash(configByCurrency, paymentSessionMaxIdleTimeMs, supportedReaders)


    companion object CREATOR : Parcelable.Creator<TransactionConfigImpl> {

        // Each outer key is matched against CurrencyId.values() by name, and first throws if no
        // constant matches; a missing inner bundle or a null entry throws at the !! checks.
        private fun Parcel.readConfigByCurrency():Map<CurrencyId, Map<String, TransactionConfigEntryImpl>> =
            readBundle(TransactionConfigImpl::class.java.classLoader)!!.let { outer ->
                outer.keySet()
                    .associate { currencyName ->
                        CurrencyId.values()
                            .first { it.name == currencyName }
                            .to(outer.getBundle(currencyName)!!
                                .let { inner ->
                                    inner.keySet()
                                        .associate { typeName ->
                                            typeName to inner.getParcelable<TransactionConfigEntryImpl>(typeName)!!
                                        }
                                })
                    }
            }

        override fun createFromParcel(parcel: Parcel) = TransactionConfigImpl(parcel)

        override fun newArray(size: Int): Array<TransactionConfigImpl?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeBundle(Bundle().apply {
            configByCurrency.forEach { (currency, entries) ->
                putBundle(currency.toString(),
                    Bundle().apply {
                        entries.forEach {
                            putParcelable(it.key, it.value)
                        }
                    })
            }
        })

        parcel.writeLong(paymentSessionMaxIdleTimeMs)
        parcel.writeStringList(supportedReaders.toList())
    }
}
