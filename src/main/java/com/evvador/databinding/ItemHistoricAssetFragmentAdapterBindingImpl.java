/*
 * Turns the single assetIsGiftCard flag into two view changes: fifthColumn visibility and the
 * table's weight sum. A setter or invalidateAll sets bits in mDirtyFlags and requests a rebind.
 * executeBindings then takes and clears those bits and applies the views. Bit 0x1 means the flag
 * changed and 0x2 means a full refresh; the mask 0x3 covers both.
 */
package com.evvador.databinding;

import android.annotation.SuppressLint;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;

public class ItemHistoricAssetFragmentAdapterBindingImpl extends ItemHistoricAssetFragmentAdapterBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Values are slots in the bindings array. Slots 0 and 1, table and fifthColumn, have no id
        // entry here, so the array needs 6 slots in total.
        sViewsWithIds.put(R.id.first_column, 2);
        sViewsWithIds.put(R.id.third_column, 3);
        sViewsWithIds.put(R.id.fourth_column, 4);
        sViewsWithIds.put(R.id.second_column, 5);
    }
    /**
     * -1 marks every bit dirty until the constructor's invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public ItemHistoricAssetFragmentAdapterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    @SuppressLint("RestrictedApi")
    private ItemHistoricAssetFragmentAdapterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            );
        // Only the two views located without an id have their tags cleared here.
        this.fifthColumn.setTag(null);
        this.table.setTag(null);
        setRootTag(root);
        // Forces a first pass, so a false flag is applied right away: fifthColumn GONE and weight
        // sum 4.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from any invalidation or setter call until executeBindings clears the
            // flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 7: variable id of assetIsGiftCard
        if (7 == variableId) {
            // The value is cast to Boolean and unboxed, so null throws a NullPointerException and
            // a non-Boolean value throws a ClassCastException.
            setAssetIsGiftCard((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setAssetIsGiftCard(boolean AssetIsGiftCard) {
        this.mAssetIsGiftCard = AssetIsGiftCard;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and cleared under the lock, so a change that arrives during this
            // pass sets fresh bits and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int fifthColumnAndroidViewViewVISIBLEAndroidViewViewGONE = 0;
        int tableAndroidWeightSum = 0;
        boolean assetIsGiftCard = mAssetIsGiftCard;

        // For example, true gives weight sum 5 with fifthColumn VISIBLE, and false gives 4 with it
        // GONE. The four remaining columns keep their share either way.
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
                tableAndroidWeightSum = ((assetIsGiftCard) ? (5) : (4));
                // read assetIsGiftCard ? View.VISIBLE : View.GONE
                fifthColumnAndroidViewViewVISIBLEAndroidViewViewGONE = ((assetIsGiftCard) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.fifthColumn.setVisibility(fifthColumnAndroidViewViewVISIBLEAndroidViewViewGONE);
            this.table.setWeightSum(tableAndroidWeightSum);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so no field change ever causes a rebind.
        return false;
    }
}
