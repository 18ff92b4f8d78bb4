/*
 * Holds a client cookie whose expiry is an absolute epoch time in milliseconds, with -1 meaning it
 * never expires, and converts it to a java.net.HttpCookie whose max age counts whole seconds from
 * now.
 */
package com.zalsavel.android.net

/**
 * The Cookie class represent an item of a client cookie
 */
data class HttpCookie(
    val name: String,
    val value: String,
    val expiresAt: Long = EXPIRATION_DATE_UNSPECIFIED,
    val domain: String? = null,
    val path: String? = null,
    val secure: Boolean = false
) {

  fun hasExpired(): Boolean =
      expiresAt != EXPIRATION_DATE_UNSPECIFIED && expiresAt - System.currentTimeMillis() < 0

  internal fun toNetCookie(): java.net.HttpCookie {
    return java.net.HttpCookie(name, value).apply {
      // An expiry 5,500 ms ahead gives maxAge 5 by integer division; a past expiry is clamped to
      // 0, and exactly 0 also maps to 0.
      maxAge = when (expiresAt) {
        EXPIRATION_DATE_UNSPECIFIED -> EXPIRATION_DATE_UNSPECIFIED
        0L -> 0
        else -> ((expiresAt - System.currentTimeMillis()) / 1000).coerceAtLeast(0L)
      }

      domain = this@HttpCookie.domain
      path = this@HttpCookie.path
      secure = this@HttpCookie.secure
    }
  }

  companion object {
    const val EXPIRATION_DATE_UNSPECIFIED: Long = -1L
  }
}
