// Stand-in for androidx.recyclerview:recyclerview-selection (not served by Maven Central): the part
// the app uses, a single or multiple selection of RecyclerView rows made by tapping them.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

import androidx.annotation.Nullable;

public abstract class ItemDetailsLookup<K> {

    @Nullable
    public abstract ItemDetails<K> getItemDetails(MotionEvent e);

    public abstract static class ItemDetails<K> {

        public abstract int getPosition();

        @Nullable
        public abstract K getSelectionKey();

        public boolean inSelectionHotspot(MotionEvent e) {
            return false;
        }

        public boolean inDragRegion(MotionEvent e) {
            return false;
        }
    }
}
