/*
 * Builds large, medium and small image URLs from one template by replacing its size marker, and
 * compares equal to any User.ProfileImageUrl with the same three URLs.
 */
package com.zalsavel.payments.android.sdk

internal class ProfileImageUrlImpl(private val template: String) : User.ProfileImageUrl {
    /**
     * For template a/[size].png this gives a/l.png; every occurrence of the marker is replaced.
     */
    override val large: String = template.replace("[size]", "l")
    override val medium: String = template.replace("[size]", "m")
    override val small: String = template.replace("[size]", "s")

    override fun equals(other: Any?) = this === other
            || other is User.ProfileImageUrl
            && large == other.large
            && medium == other.medium
            && small == other.small

    override fun hashCode(): Int {
        return template.hashCode()
    }
}
