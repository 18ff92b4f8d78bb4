/*
 * Lists the header sizes with the integer each one uses in XML. findByValue maps an integer back
 * to a size: 1 gives SMALL, and any unmatched value such as 5 gives DEFAULT.
 */
package com.zalsavel.ui.components.sectionheader

enum class SectionHeaderTypes(val value: Int) {
    DEFAULT(0), SMALL(1);

    companion object {
        fun findByValue(value: Int): SectionHeaderTypes {
            SectionHeaderTypes.values().forEach { if (it.value == value) return it }
            return DEFAULT
        }
    }
}
