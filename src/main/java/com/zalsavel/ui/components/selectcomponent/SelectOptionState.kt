/*
 * Lists the states an option can be in; SelectOption parcels them by name.
 */
package com.zalsavel.ui.components.selectcomponent

enum class SelectOptionState {
    DEFAULT,
    SELECTED,
    DISABLED
}
