// Stand-in for androidx.recyclerview:recyclerview-selection (not served by Maven Central): the part
// the app uses, a single or multiple selection of RecyclerView rows made by tapping them.
package androidx.recyclerview.selection;

import androidx.annotation.Nullable;

public abstract class ItemKeyProvider<K> {

    public static final int SCOPE_MAPPED = 0;
    public static final int SCOPE_CACHED = 1;

    private final int scope;

    protected ItemKeyProvider(int scope) {
        this.scope = scope;
    }

    public boolean hasAccess(int scope) {
        return scope == this.scope;
    }

    @Nullable
    public abstract K getKey(int position);

    public abstract int getPosition(K key);
}
