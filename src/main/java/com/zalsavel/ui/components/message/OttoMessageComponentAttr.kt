/*
 * Reads the OttoMessageComponent styleable attributes once, in the initializer, into mutable
 * properties for style, type, icon resources and tints, texts and accessibility descriptions.
 * Integer style and type values become enums through their findByValue lookups, which fall back to
 * DEFAULT and STATIC. Missing attributes leave 0 or null. The properties stay writable, so callers
 * can override them after construction.
 */
package com.zalsavel.ui.components.message

import android.content.res.TypedArray

import com.zalsavel.android.sdk.core.R

/**
 * Only attrsTypedArray takes part in the generated equals, hashCode, copy and toString; the values
 * read in init are body properties and are left out of them.
 */
data class OttoMessageComponentAttr(
    val attrsTypedArray: TypedArray
) {

    /**
     * These initial values are also the defaults passed to getInt below, so an absent attribute
     * yields DEFAULT and STATIC.
     */
    var messageStyle = OttoMessageComponentStyles.DEFAULT
    var messageType = OttoMessageComponentTypes.STATIC

    /**
     * Zero means no drawable resource was set, and a zero tint is what getColor returns here when
     * the attribute is absent.
     */
    var leadingMessageIconDrawableResId: Int = 0
    var leadingMessageIconDrawableTintResColor = 0

    var trailingMessageIconDrawableResId: Int = 0
    var trailingMessageIconDrawableTintResColor = 0

    /**
     * Null when the attribute is absent in the layout.
     */
    var messageTitleText: String? = null
    var messageDescriptionText: String? = null

    var leadingMessageIconContentDescription: String? = null
    var trailingMessageIconContentDescription: String? = null
    var messageTitleContentDescription: String? = null
    var messageDescriptionContentDescription: String? = null
    var groupDescriptionContentDescription: String? = null

    init {
        val attrs = attrsTypedArray
        // The typed array is recycled once read, also when reading fails
        try {
            // An unmatched integer, such as 7, also maps to DEFAULT through findByValue.
            messageStyle = OttoMessageComponentStyles.findByValue(
                attrs.getInt(R.styleable.OttoMessageComponent_msg_style, messageStyle.value)
            )
            messageType = OttoMessageComponentTypes.findByValue(
                attrs.getInt(R.styleable.OttoMessageComponent_msg_type, messageType.value)
            )

            leadingMessageIconDrawableResId = attrs.getResourceId(
                R.styleable.OttoMessageComponent_msg_leadingIconSrc, 0
            )
            leadingMessageIconDrawableTintResColor = attrs.getColor(
                R.styleable.OttoMessageComponent_msg_leadingIconTint, 0
            )

            trailingMessageIconDrawableResId = attrs.getResourceId(
                R.styleable.OttoMessageComponent_msg_trailingIconSrc, 0
            )
            trailingMessageIconDrawableTintResColor = attrs.getColor(
                R.styleable.OttoMessageComponent_msg_trailingIconTint, 0
            )

            messageTitleText = attrs.getString(R.styleable.OttoMessageComponent_msg_titleText)
            messageDescriptionText = attrs.getString(R.styleable.OttoMessageComponent_msg_descriptionText)

            leadingMessageIconContentDescription = attrs.getString(
                R.styleable.OttoMessageComponent_msg_leadingIconContentDescription
            )

            trailingMessageIconContentDescription = attrs.getString(
                R.styleable.OttoMessageComponent_msg_trailingIconContentDescription
            )

            messageTitleContentDescription = attrs.getString(
                R.styleable.OttoMessageComponent_msg_titleContentDescription
            )

            messageDescriptionContentDescription = attrs.getString(
                R.styleable.OttoMessageComponent_msg_descriptionContentDescription
            )

            groupDescriptionContentDescription = attrs.getString(
                R.styleable.OttoMessageComponent_msg_groupContentDescription
            )
        } finally {
            // After this the array must not be read again, although the class still holds it as a
            // property.
            attrs.recycle()
        }
    }
}
