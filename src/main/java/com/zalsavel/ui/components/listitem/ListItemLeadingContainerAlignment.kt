package com.zalsavel.ui.components.listitem

enum class ListItemLeadingContainerAlignment(val value: Int) {
    CENTER(0), TOP(1), BOTTOM(2);

    companion object {
        /**
         * Values that match no entry fall back to CENTER, which is also the value when the
         * attribute is absent.
         */
        fun findByValue(value: Int): ListItemLeadingContainerAlignment = values().firstOrNull { it.value == value } ?: CENTER
    }
}
