package com.evvador.databinding;

import android.annotation.SuppressLint;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;

/**
 * Dirty bits: 0x1 means the solvovex object was replaced, 0x2 means its connected flag changed,
 * and 0x4 means a full refresh. The mask 0x7 covers all three, so any one of them reapplies the
 * visibility.
 */
public class FragmentEditGloryBindingImpl extends FragmentEditGloryBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Values are slots in the bindings array; slots 0 and 1 are the scroll view and
        // solvovexLayout, which are found without an id, so 5 slots are needed in total.
        sViewsWithIds.put(R.id.edit_glory_configuration_fragment, 2);
        sViewsWithIds.put(R.id.edit_glory_inventory_fragment, 3);
        sViewsWithIds.put(R.id.edit_glory_maintenance_fragment, 4);
    }
    @NonNull
    private final androidx.core.widget.NestedScrollView nestedScrollView;
    private long mDirtyFlags = -1L;

    public FragmentEditGloryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    @SuppressLint("RestrictedApi")
    private FragmentEditGloryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count: one observable slot, index 0, which is used for
        // solvovex.
        super(bindingComponent, root, 1
            , (androidx.fragment.app.FragmentContainerView) bindings[2]
            , (androidx.fragment.app.FragmentContainerView) bindings[3]
            , (androidx.fragment.app.FragmentContainerView) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            );
        this.nestedScrollView = (androidx.core.widget.NestedScrollView) bindings[0];
        // Clearing the tags drops the binding markers left on the views by the layout, so they
        // don't show up later as ordinary tags.
        this.nestedScrollView.setTag(null);
        this.solvovexLayout.setTag(null);
        setRootTag(root);
        // Forces a first pass, so solvovexLayout is hidden even before any solvovex has been
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // 38: variable id of solvovex
        if (38 == variableId) {
            setSolvovex((com.evvador.datas.SolvovexBind) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSolvovex(@Nullable com.evvador.datas.SolvovexBind Solvovex) {
        // Register before storing the field, so changes fire on the new object rather than the old
        // one; passing null unregisters it.
        updateRegistration(0, Solvovex);
        this.mSolvovex = Solvovex;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 38 is the same id that setVariable maps to solvovex.
        notifyPropertyChanged(38);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSolvovex((com.evvador.datas.SolvovexBind) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSolvovex(com.evvador.datas.SolvovexBind Solvovex, int fieldId) {
        // 0: whole object changed, 14: connected changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 14) {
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
        // Take the flags and clear them under the same lock, so a change arriving during the bind
        // is kept for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int solvovexConnectedViewVISIBLEViewGONE = 0;
        com.evvador.datas.SolvovexBind solvovex = mSolvovex;
        boolean solvovexConnected = false;

        // A null solvovex leaves connected false, so the layout goes GONE.
        if ((dirtyFlags & 0x7L) != 0) {



                    if (solvovex != null) {
                        // read solvovex.connected
                        solvovexConnected = solvovex.isConnected();
                    }
            if((dirtyFlags & 0x7L) != 0) {
                if(solvovexConnected) {
                        // Bits 0x8 and 0x10 record which branch was taken; nothing reads them
                        // afterwards.
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read solvovex.connected ? View.VISIBLE : View.GONE
                solvovexConnectedViewVISIBLEViewGONE = ((solvovexConnected) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x7L) != 0) {

            this.solvovexLayout.setVisibility(solvovexConnectedViewVISIBLEViewGONE);
        }
    }
}
