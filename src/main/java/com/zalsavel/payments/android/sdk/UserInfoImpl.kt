/*
 * Holds the user details built from the auth library's UserInfo and defines when two User.Info
 * values count as the same user.
 */
package com.zalsavel.payments.android.sdk

import com.zalsavel.android.auth.model.CountryId
import com.zalsavel.android.auth.model.CurrencyId
import com.zalsavel.android.auth.model.TimeZoneId
import java.util.Objects

class UserInfoImpl internal constructor(
    override val userId: String,
    override val publicName: String,
    override val imageUrl: User.ProfileImageUrl?,
    override val organizationId: String,
    override val timeZone: TimeZoneId,
    override val country: CountryId,
    override val currency: CurrencyId
) : User.Info {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is User.Info) return false
        // imageUrl is left out, and timeZone, country and currency are compared by reference, so
        // equal but distinct instances differ. hashCode hashes the same six fields.
        return userId == other.userId &&
            publicName == other.publicName &&
            organizationId == other.organizationId &&
            timeZone === other.timeZone &&
            country === other.country &&
            currency === other.currency
    }

    override fun hashCode(): Int {
        return Objects.hash(userId, publicName, organizationId, timeZone, country, currency)
    }
}
