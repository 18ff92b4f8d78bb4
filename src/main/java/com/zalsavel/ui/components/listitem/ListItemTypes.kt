package com.zalsavel.ui.components.listitem

/**
 * value is the integer of the li_type attribute that findByValue reads.
 */
enum class ListItemTypes(val value: Int) {
    STATIC(0), INTERACTIVE(1);

    companion object {
        /**
         * Any value that matches no entry returns STATIC.
         */
        fun findByValue(value: Int): ListItemTypes = values().firstOrNull { it.value == value } ?: STATIC
    }
}
