package com.zalsavel.ui.components.listitem

enum class ListItemHorizontalModes(val value: Int) {
    DEFAULT(0), AVERAGE(1), FLEXIBLE(2);

    companion object {
        /**
         * Values that match no entry fall back to DEFAULT, which is also the value when the
         * attribute is absent.
         */
        fun findByValue(value: Int): ListItemHorizontalModes = values().firstOrNull { it.value == value } ?: DEFAULT
    }
}
