package com.zalsavel.ui.components.listitem

enum class ListItemIconSize(val value: Int) {
    SMALL(0), MEDIUM(1), LARGE(2);

    companion object {
        /**
         * Values that match no entry fall back to SMALL, which is also the value when the
         * attribute is absent.
         */
        fun findByValue(value: Int): ListItemIconSize = values().firstOrNull { it.value == value } ?: SMALL
    }
}
