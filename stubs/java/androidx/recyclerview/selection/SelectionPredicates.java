// Stand-in for androidx.recyclerview:recyclerview-selection (not served by Maven Central): the part
// the app uses, a single or multiple selection of RecyclerView rows made by tapping them.
package androidx.recyclerview.selection;

public final class SelectionPredicates {

    private SelectionPredicates() {
    }

    public static <K> SelectionTracker.SelectionPredicate<K> createSelectAnything() {
        return predicate(true);
    }

    public static <K> SelectionTracker.SelectionPredicate<K> createSelectSingleAnything() {
        return predicate(false);
    }

    private static <K> SelectionTracker.SelectionPredicate<K> predicate(boolean multiple) {
        return new SelectionTracker.SelectionPredicate<K>() {
            @Override
            public boolean canSetStateForKey(K key, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSetStateAtPosition(int position, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSelectMultiple() {
                return multiple;
            }
        };
    }
}
