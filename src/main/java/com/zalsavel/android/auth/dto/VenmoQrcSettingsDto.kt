/*
 * Carries two nullable flags under the keys enabled and checkoutEnabled, with equals and hashCode
 * both built on the two flags.
 */
package com.zalsavel.android.auth.dto

import com.zalsavel.android.serialization.annotations.JsonDeserialize
import com.zalsavel.android.serialization.annotations.JsonSerialize
import java.util.Objects

class VenmoQrcSettingsDto(
    @field:JsonSerialize("enabled") @param:JsonDeserialize("enabled")
    val isEnabled: Boolean?,
    @field:JsonSerialize("checkoutEnabled") @param:JsonDeserialize("checkoutEnabled")
    val isCheckoutEnabled: Boolean?
) {
    override fun equals(other: Any?): Boolean {
        if (other !is VenmoQrcSettingsDto) return false
        // A null flag equals only another null, and Objects.hash counts a null flag as 0.
        return other.isEnabled == isEnabled && other.isCheckoutEnabled == isCheckoutEnabled
    }

    override fun hashCode(): Int {
        return Objects.hash(isEnabled, isCheckoutEnabled)
    }
}
