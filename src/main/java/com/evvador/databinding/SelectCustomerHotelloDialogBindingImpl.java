package com.evvador.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evvador.BR;
import com.evvador.R;

/**
 * Slot 0 is the root, 1 the progress bar (tag binding_1), 2 the no-data text (tag binding_2), then
 * the views found by id. Dirty bits: 0x1 request, 0x2 noData, 0x4 full refresh.
 */
public class SelectCustomerHotelloDialogBindingImpl extends SelectCustomerHotelloDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 3 to 8 come from these ids, and must match the indexes cast in the private
        // constructor. Slots 1 and 2 are found by their binding tags.
        sViewsWithIds.put(R.id.chamber_number, 3);
        sViewsWithIds.put(R.id.chamber_client_name, 4);
        sViewsWithIds.put(R.id.chamber_folio, 5);
        sViewsWithIds.put(R.id.list_client, 6);
        sViewsWithIds.put(R.id.negative, 7);
        sViewsWithIds.put(R.id.positive, 8);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ProgressBar mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    /**
     * -1 marks every bit dirty until invalidateAll in the constructor sets it to 0x4.
     */
    private long mDirtyFlags = -1L;

    public SelectCustomerHotelloDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots: root, progress bar, no-data text and the six views mapped by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private SelectCustomerHotelloDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.textfield.TextInputLayout) bindings[3]
            , (com.google.android.material.textfield.TextInputLayout) bindings[4]
            , (com.google.android.material.textfield.TextInputLayout) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[8]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ProgressBar) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x4 is included in both masks tested in executeBindings, so a full refresh reapplies
            // both visibilities.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.request == variableId) {
            // The value is unboxed, so passing null throws NullPointerException.
            setRequest((Boolean) variable);
        } else if (BR.noData == variableId) {
            setNoData((Boolean) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setRequest(boolean request) {
        // The field is written before the dirty bit is set, so the next bind reads the new value.
        // Observers of BR.request are notified as well.
        this.mRequest = request;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.request);
        super.requestRebind();
    }

    @Override
    public void setNoData(boolean noData) {
        // Same order as setRequest, on bit 0x2 and BR.noData.
        this.mNoData = noData;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.noData);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Flags are read and cleared under the lock. A setter running during the bind sets its
            // bit again for the next pass, so its change is kept.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x5 is the request bit 0x1 plus the full refresh 0x4. false gives GONE.
        if ((dirtyFlags & 0x5L) != 0) {
            this.mboundView1.setVisibility(mRequest ? View.VISIBLE : View.GONE);
        }
        // 0x6 is the noData bit 0x2 plus the full refresh 0x4.
        if ((dirtyFlags & 0x6L) != 0) {
            this.mboundView2.setVisibility(mNoData ? View.VISIBLE : View.GONE);
        }
    }
}
