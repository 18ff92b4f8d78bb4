package com.evvador.utility

import androidx.recyclerview.widget.RecyclerView

/**
 * Lets a view holder ask its owner to begin a drag.
 */
interface OnStartDragListener {
    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder?)
}
