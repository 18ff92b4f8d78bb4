/*
 * Callback interface passing a tab position and a size to onUpdateTab.
 */
package com.evvador.utility

interface TabUpdateNoteInterface {
    fun onUpdateTab(position: Int, size: Int)
}
