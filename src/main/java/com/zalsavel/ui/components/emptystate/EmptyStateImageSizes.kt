/*
 * Maps integer size codes from XML attributes to empty-state image sizes.
 */
package com.zalsavel.ui.components.emptystate

enum class EmptyStateImageSizes(val value: Int) {
    SIZE_SMALL(0),
    SIZE_MEDIUM(1),
    SIZE_LARGE(2),
    SIZE_DEFAULT(3); // wraps image

    companion object {
        /**
         * Linear scan over the constants; an unknown code such as 7 falls back to SIZE_DEFAULT
         * instead of failing.
         */
        fun findByValue(value: Int): EmptyStateImageSizes {
            values().forEach { if (it.value == value) return it }
            return SIZE_DEFAULT
        }
    }
}
