/*
 * Binds one boolean, mAssetIsGiftCard, to a scrolling layout that holds a table row and a list.
 * When the flag is true, the remaining column is shown and the table's weight sum becomes 5; when
 * it is false, the column is GONE and the sum is 4. The setter and invalidateAll only record bits
 * in mDirtyFlags and request a rebind. executeBindings later takes those bits, so the views change
 * on the rebind pass and not inside the setter.
 */
package com.evvador.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;

public class ItemHistoricAssetFragmentBindingImpl extends ItemHistoricAssetFragmentBinding  {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only list_asset is found by id, into slot 3; mapBindings fills slots 0 to 2 from the
        // layout's own binding tags.
        sViewsWithIds.put(R.id.list_asset, 3);
    }
    @NonNull
    private final androidx.core.widget.NestedScrollView scrollView;


    public ItemHistoricAssetFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: slot 0 is the root scroll view, 1 the table, 2 the remaining column and 3
        // the list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemHistoricAssetFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable object is registered, which is why
        // onFieldChange can return false.
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            );
        this.remainingColumn.setTag(null);
        this.scrollView = (androidx.core.widget.NestedScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.table.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR: it replaces the all-ones starting value with
                // 0x2, which the 0x3 mask in executeBindings still catches, so the next pass
                // writes both views.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The value must be a non-null Boolean, because it is unboxed to boolean; any other
        // variable id is left unset and reported as false.
        if (7 == variableId) {
            setAssetIsGiftCard((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAssetIsGiftCard(boolean AssetIsGiftCard) {
        this.mAssetIsGiftCard = AssetIsGiftCard;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are read and cleared under the lock, so a change made during this pass sets
            // fresh bits and triggers a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int weightSum = 0;
        int remainingColumnVISIBLEVISIBLEGONE = 0;
        boolean assetIsGiftCard = mAssetIsGiftCard;
        // Bit 0x1 comes from the setter and 0x2 from invalidateAll; either one recomputes both
        // values, for example true gives VISIBLE and 5.
        if ((dirtyFlags & 0x3L) != 0) {
                if((dirtyFlags & 0x3L) != 0) {
                    if(assetIsGiftCard) {
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                            dirtyFlags |= 0x10L;
                    }
                }

                // read assetIsGiftCard ? 5 : 4
                weightSum = ((assetIsGiftCard) ? (5) : (4));
                // read assetIsGiftCard ? View.VISIBLE : View.GONE
                remainingColumnVISIBLEVISIBLEGONE = ((assetIsGiftCard) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.remainingColumn.setVisibility(remainingColumnVISIBLEVISIBLEGONE);
            this.table.setWeightSum(weightSum);
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
