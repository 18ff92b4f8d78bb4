/*
 * Lets a long press drag rows of a NoteDetailAdapter up and down. Every step of a drag moves the
 * row with the flag false, and when the row is released one final call with true reports the whole
 * move from first to last position.
 */
package com.evvador.utility;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.adapter.NoteDetailAdapter;

public class RecyclerViewItemTouchHelperCallback extends ItemTouchHelper.Callback {
    public static final String TAG = "RecyclerViewItemTouchHelperCallback";

    private final NoteDetailAdapter mAdapter;
    /**
     * -1 means no drag is in progress. dragFrom keeps the first source position and dragTo the
     * latest target.
     */
    int dragFrom = -1;
    int dragTo = -1;

    public RecyclerViewItemTouchHelperCallback(NoteDetailAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Swipe directions are declared, but swiping never starts because isItemViewSwipeEnabled
        // returns false.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        Debug.d(TAG, "onMove is called");

        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        // Only the first step records the origin. A drag through 2→3 then 3→4 leaves dragFrom 2
        // and dragTo 4, so the final call is reallyMoved(2, 4).
        if(dragFrom == -1) {
            this.dragFrom = fromPosition;
        }
       this.dragTo = toPosition;

        mAdapter.onItemMove(fromPosition, toPosition, false);
        return true; // true if moved, false otherwise
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {}

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        Debug.d(TAG, "clearView is called");
        super.clearView(recyclerView, viewHolder);
        // A row dropped back where it started produces no final move, and both markers are reset
        // for the next drag.
        if(this.dragFrom != -1 && this.dragTo != -1 && dragFrom != dragTo) {
            reallyMoved(dragFrom, dragTo);
        }
        dragTo = -1;
        dragFrom = -1;
    }

    private void reallyMoved(int fromPosition, int toPosition) {
        Debug.d(TAG, "reallyMoved is called");
        Debug.d(TAG, "fromPosition " + fromPosition);
        Debug.d(TAG,"toPosition " + toPosition);
        mAdapter.onItemMove(fromPosition, toPosition, true);
    }
}
