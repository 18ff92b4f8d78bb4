/*
 * Two presentation kinds for a modal: dialog or bottom sheet.
 */
package com.zalsavel.ui.components.modal

internal enum class ModalTypes {
    MODAL_DIALOG,
    MODAL_BOTTOM_SHEET
}
