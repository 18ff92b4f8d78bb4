// Stand-in for androidx.recyclerview:recyclerview-selection (not served by Maven Central): the part
// the app uses, a single or multiple selection of RecyclerView rows made by tapping them.
package androidx.recyclerview.selection;

import android.os.Bundle;

import java.util.ArrayList;

public class StorageStrategy<K> {

    private StorageStrategy() {
    }

    public static StorageStrategy<Long> createLongStorage() {
        return new StorageStrategy<>();
    }

    Bundle asBundle(Selection<K> selection) {
        Bundle bundle = new Bundle();
        long[] keys = new long[selection.size()];
        int i = 0;
        for (K key : selection)
            keys[i++] = (Long) key;
        bundle.putLongArray("keys", keys);
        return bundle;
    }

    @SuppressWarnings("unchecked")
    ArrayList<K> fromBundle(Bundle bundle) {
        ArrayList<K> keys = new ArrayList<>();
        long[] stored = bundle == null ? null : bundle.getLongArray("keys");
        if (stored != null)
            for (long key : stored)
                keys.add((K) Long.valueOf(key));
        return keys;
    }
}
