/*
 * Error side of Result; its Nothing success type lets it fit any Result<T, E>.
 */
package com.zalsavel.android.core.data.result

data class Failure<out E>(
    val error: E
) : Result<Nothing, E>() {
    override fun toString(): String = "Failure($error)"
}
