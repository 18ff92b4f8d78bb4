/*
 * Converts a Scope into auth scope strings; both cases share READ:PAYMENT and READ:USERINFO and
 * differ only in their write entry.
 */
package com.zalsavel.payments.android.readers.core.network.extensions

import com.zalsavel.android.commons.network.Scope

internal fun Scope.toAuthScopes(): Array<String> {
    return when (this) {
        Scope.Payment -> arrayOf("READ:PAYMENT", "WRITE:PAYMENT", "READ:USERINFO")
        Scope.Refund -> arrayOf("READ:PAYMENT", "WRITE:REFUND2", "READ:USERINFO")
    }
}
