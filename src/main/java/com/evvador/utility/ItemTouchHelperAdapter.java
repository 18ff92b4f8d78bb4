/*
 * Callbacks for moving and dismissing list items, with a levels flag on moves.
 */
package com.evvador.utility;

public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition, boolean isLevels);
    void onItemDismiss(int position);
}
