/*
 * Four dot states with int codes; findByValue maps a code back, defaulting to NORMAL.
 */
package com.zalsavel.ui.components.pagerindicator

enum class OttoPagerIndicatorDotStates(val value: Int) {
    NORMAL(0),
    SELECTED(1),
    EDGE(2),
    HIDDEN(3);

    companion object {
        fun findByValue(value: Int): OttoPagerIndicatorDotStates =
                values().find { it.value == value } ?: NORMAL
    }
}
