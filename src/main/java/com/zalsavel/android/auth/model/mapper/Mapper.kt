/*
 * Declares two-way conversion between TFrom and TTo; the Iterable defaults apply the single-item
 * method to each element, keeping order.
 */
package com.zalsavel.android.auth.model.mapper

interface Mapper<TFrom, TTo> {
    fun map(from: TFrom): TTo
    fun inverseMap(from: TTo): TFrom

    fun map(from: Iterable<TFrom>): Iterable<TTo> = from.map(this::map)
    fun inverseMap(from: Iterable<TTo>): Iterable<TFrom> = from.map(this::inverseMap)
}
