/*
 * Shows either the advance-payment list or an empty-state layout, depending on the item count of
 * the adapter exposed by the bound FragmentBinding. setFragmentBinding registers the object in
 * slot 0, and its whole-object or advancePaymentRecyclerAdapter notifications mark mDirtyFlags.
 * executeBindings then reads the count once and sets both visibilities together. The count is read
 * only during such a rebind, so changes to the adapter's items alter the visibilities only after a
 * property notification, a new variable or invalidateAll.
 */
package com.evvador.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvador.R;

public class FragmentAdvancePaymentBindingImpl extends FragmentAdvancePaymentBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // These untagged views fill slots 3 and 4. Slots 0 to 2 are the root, emptyLayout and the
        // RecyclerView, which are found by tag.
        sViewsWithIds.put(R.id.clientAccountText, 3);
        sViewsWithIds.put(R.id.refreshIcon, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final android.widget.LinearLayout emptyLayout;

    public FragmentAdvancePaymentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots, 0 through 4, one for each mapped view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentAdvancePaymentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, the FragmentBinding in slot 0. bindings[2] becomes
        // advancePaymentRecyclerView.
        super(bindingComponent, root, 1
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            );
        this.advancePaymentRecyclerView.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // emptyLayout is kept here as a private field because the base class does not expose it,
        // yet its visibility is bound below.
        this.emptyLayout = (android.widget.LinearLayout) bindings[1];
        this.emptyLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies in the only mask 0x7, so the first pass sets both visibilities.
                mDirtyFlags = 0x4L;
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
        // 24: fragmentBinding
        if (24 == variableId) {
            setFragmentBinding((com.evvador.fragments.EditClientAdvancePaymentFragment.FragmentBinding) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFragmentBinding(@Nullable com.evvador.fragments.EditClientAdvancePaymentFragment.FragmentBinding FragmentBinding) {
        // Registering before storing moves the listener to the new object, and a null value
        // unregisters slot 0.
        updateRegistration(0, FragmentBinding);
        this.mFragmentBinding = FragmentBinding;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeFragmentBinding((com.evvador.fragments.EditClientAdvancePaymentFragment.FragmentBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFragmentBinding(com.evvador.fragments.EditClientAdvancePaymentFragment.FragmentBinding FragmentBinding, int fieldId) {
        // fieldId 0 means every property changed. 5 is the advancePaymentRecyclerAdapter property
        // and maps to 0x2. Other properties return false and cause no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 5: fragmentBinding.advancePaymentRecyclerAdapter
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and zeroed under the lock, so changes during the pass set new
            // bits for a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int advancePaymentRecyclerAdapterItemCountGreaterThan0ViewVISIBLEViewGONE = 0;
        int advancePaymentRecyclerAdapterItemCountEquals0ViewVISIBLEViewINVISIBLE = 0;
        com.evvador.fragments.EditClientAdvancePaymentFragment.FragmentBinding fragmentBinding = mFragmentBinding;
        com.evvador.adapter.AdvancePaymentRecyclerAdapter advancePaymentRecyclerAdapter = null;
        int advancePaymentRecyclerAdapterItemCount = 0;
        boolean advancePaymentRecyclerAdapterItemCountGreaterThan0 = false;
        boolean advancePaymentRecyclerAdapterItemCountEquals0 = false;

        // Any of the three input bits recomputes everything, because both views depend on the one
        // item count.
        if ((dirtyFlags & 0x7L) != 0) {

                // A null fragmentBinding or a null adapter leaves the count at 0, which shows the
                // empty state.
                if (fragmentBinding != null) {
                    // read fragmentBinding.advancePaymentRecyclerAdapter
                    advancePaymentRecyclerAdapter = fragmentBinding.getAdvancePaymentRecyclerAdapter();
                }

                if (advancePaymentRecyclerAdapter != null) {
                    // read fragmentBinding.advancePaymentRecyclerAdapter.itemCount
                    advancePaymentRecyclerAdapterItemCount = advancePaymentRecyclerAdapter.getItemCount();
                }

                // read fragmentBinding.advancePaymentRecyclerAdapter.itemCount > 0
                advancePaymentRecyclerAdapterItemCountGreaterThan0 = (advancePaymentRecyclerAdapterItemCount) > (0);
                // read fragmentBinding.advancePaymentRecyclerAdapter.itemCount == 0
                advancePaymentRecyclerAdapterItemCountEquals0 = (advancePaymentRecyclerAdapterItemCount) == (0);

                // The bits 0x40/0x20 and 0x10/0x8 only record branches in the local copy and are
                // not read again here.
                if((dirtyFlags & 0x7L) != 0) {
                    if(advancePaymentRecyclerAdapterItemCountGreaterThan0) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                if((dirtyFlags & 0x7L) != 0) {
                    if(advancePaymentRecyclerAdapterItemCountEquals0) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }

                // read fragmentBinding.advancePaymentRecyclerAdapter.itemCount > 0 ? View.VISIBLE : View.GONE
                advancePaymentRecyclerAdapterItemCountGreaterThan0ViewVISIBLEViewGONE = ((advancePaymentRecyclerAdapterItemCountGreaterThan0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read fragmentBinding.advancePaymentRecyclerAdapter.itemCount == 0 ? View.VISIBLE : View.INVISIBLE
                advancePaymentRecyclerAdapterItemCountEquals0ViewVISIBLEViewINVISIBLE = ((advancePaymentRecyclerAdapterItemCountEquals0) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }
        // Example: a count of 3 makes the list VISIBLE and emptyLayout INVISIBLE. A count of 0
        // makes the list GONE and emptyLayout VISIBLE. INVISIBLE still takes up layout space,
        // while GONE does not.
        if ((dirtyFlags & 0x7L) != 0) {

            this.advancePaymentRecyclerView.setVisibility(advancePaymentRecyclerAdapterItemCountGreaterThan0ViewVISIBLEViewGONE);
            this.emptyLayout.setVisibility(advancePaymentRecyclerAdapterItemCountEquals0ViewVISIBLEViewINVISIBLE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fragmentBinding
        flag 1 (0x2L): fragmentBinding.advancePaymentRecyclerAdapter
        flag 2 (0x4L): null
        flag 3 (0x8L): fragmentBinding.advancePaymentRecyclerAdapter.itemCount == 0 ? View.VISIBLE : View.INVISIBLE
        flag 4 (0x10L): fragmentBinding.advancePaymentRecyclerAdapter.itemCount == 0 ? View.VISIBLE : View.INVISIBLE
        flag 5 (0x20L): fragmentBinding.advancePaymentRecyclerAdapter.itemCount > 0 ? View.VISIBLE : View.GONE
        flag 6 (0x40L): fragmentBinding.advancePaymentRecyclerAdapter.itemCount > 0 ? View.VISIBLE : View.GONE
    flag mapping end*/
}
