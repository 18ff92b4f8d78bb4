/*
 * Converts between a token response and OAuthTokens, turning a relative lifetime in seconds into
 * an absolute expiry date and back.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.TokenResponse
import com.zalsavel.android.auth.dto.decodeAsJwtOrNull
import com.zalsavel.android.auth.model.OAuthTokens
import java.util.Date

class OAuthTokensMapper : Mapper<TokenResponse, OAuthTokens> {
    /**
     * Remaining lifetime is expiry minus now in milliseconds, divided by 1000 and truncated toward
     * zero; an already passed expiry gives a negative number.
     */
    override fun inverseMap(from: OAuthTokens): TokenResponse =
        TokenResponse(
            from.accessToken,
            from.refreshToken,
            ((from.expirationDate.time - System.currentTimeMillis()) / 1000).toInt()
        )

    /**
     * Throws IllegalArgumentException when the access token is null, decodes to null, or yields no
     * scopes.
     */
    override fun map(from: TokenResponse): OAuthTokens {
        return OAuthTokens(
            from.accessToken,
            from.refreshToken,
            from.expiresInSeconds?.let {
                // For example, 3600 gives an expiry 3,600,000 ms from now; a null lifetime falls
                // back to Date() at the current time.
                Date(System.currentTimeMillis() + it.toInt() * 1000)
            } ?: Date(),
            from.accessToken?.decodeAsJwtOrNull()?.scopes
                ?: throw IllegalArgumentException("Access token contains no scopes")
        )
    }
}
