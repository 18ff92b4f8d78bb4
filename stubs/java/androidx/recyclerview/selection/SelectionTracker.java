// Stand-in for androidx.recyclerview:recyclerview-selection (not served by Maven Central): the part
// the app uses, a single or multiple selection of RecyclerView rows made by tapping them.
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SelectionTracker<K> {

    private final String selectionId;
    private final ItemKeyProvider<K> keyProvider;
    private final StorageStrategy<K> storage;
    private final SelectionPredicate<K> predicate;
    private final Selection<K> selection = new Selection<>();
    private final List<SelectionObserver<K>> observers = new ArrayList<>();

    private SelectionTracker(String selectionId, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                             ItemDetailsLookup<K> detailsLookup, StorageStrategy<K> storage, SelectionPredicate<K> predicate) {
        this.selectionId = selectionId;
        this.keyProvider = keyProvider;
        this.storage = storage;
        this.predicate = predicate;
        GestureDetector taps = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(e);
                // A tap toggles a row only inside its selection hotspot, even while a selection
                // exists; the library also acts on taps elsewhere then, and a long press starts a
                // selection there, which this stub ignores.
                if (details == null || details.getSelectionKey() == null || !details.inSelectionHotspot(e))
                    return false;
                K key = details.getSelectionKey();
                return selection.contains(key) ? deselect(key) : select(key);
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                taps.onTouchEvent(e);
                return false;
            }
        });
    }

    public void addObserver(SelectionObserver<K> observer) {
        observers.add(observer);
    }

    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    public Selection<K> getSelection() {
        return selection;
    }

    public boolean isSelected(K key) {
        return selection.contains(key);
    }

    public boolean select(K key) {
        if (selection.contains(key) || !predicate.canSetStateForKey(key, true))
            return false;
        if (!predicate.canSelectMultiple())
            for (K other : new ArrayList<>(selection.keys)) {
                selection.keys.remove(other);
                for (SelectionObserver<K> o : observers)
                    o.onItemStateChanged(other, false);
            }
        selection.keys.add(key);
        for (SelectionObserver<K> o : observers)
            o.onItemStateChanged(key, true);
        for (SelectionObserver<K> o : observers)
            o.onSelectionChanged();
        return true;
    }

    public boolean deselect(K key) {
        if (!selection.contains(key) || !predicate.canSetStateForKey(key, false))
            return false;
        selection.keys.remove(key);
        for (SelectionObserver<K> o : observers)
            o.onItemStateChanged(key, false);
        for (SelectionObserver<K> o : observers)
            o.onSelectionChanged();
        return true;
    }

    /**
     * Only onSelectionCleared is sent, unlike the library, which also reports each removed key as
     * deselected and then the change.
     */
    public boolean clearSelection() {
        if (selection.isEmpty())
            return false;
        selection.keys.clear();
        for (SelectionObserver<K> o : observers)
            o.onSelectionCleared();
        return true;
    }

    public void onSaveInstanceState(Bundle state) {
        if (state != null)
            state.putBundle("androidx.recyclerview.selection:" + selectionId, storage.asBundle(selection));
    }

    public void onRestoreInstanceState(Bundle state) {
        if (state == null)
            return;
        selection.keys.addAll(storage.fromBundle(state.getBundle("androidx.recyclerview.selection:" + selectionId)));
        for (SelectionObserver<K> o : observers)
            o.onSelectionRestored();
    }

    public abstract static class SelectionObserver<K> {
        public void onItemStateChanged(@NonNull K key, boolean selected) {
        }

        public void onSelectionRefresh() {
        }

        public void onSelectionChanged() {
        }

        public void onSelectionRestored() {
        }

        public void onSelectionCleared() {
        }
    }

    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(@NonNull K key, boolean nextState);

        public abstract boolean canSetStateAtPosition(int position, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    public static final class Builder<K> {
        private final String selectionId;
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final ItemDetailsLookup<K> detailsLookup;
        private final StorageStrategy<K> storage;
        private SelectionPredicate<K> predicate = SelectionPredicates.createSelectAnything();

        public Builder(@NonNull String selectionId, @NonNull RecyclerView recyclerView, @NonNull ItemKeyProvider<K> keyProvider,
                       @NonNull ItemDetailsLookup<K> detailsLookup, @NonNull StorageStrategy<K> storage) {
            this.selectionId = selectionId;
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
            this.storage = storage;
        }

        public Builder<K> withSelectionPredicate(@NonNull SelectionPredicate<K> predicate) {
            this.predicate = predicate;
            return this;
        }

        public SelectionTracker<K> build() {
            return new SelectionTracker<>(selectionId, recyclerView, keyProvider, detailsLookup, storage, predicate);
        }
    }
}
