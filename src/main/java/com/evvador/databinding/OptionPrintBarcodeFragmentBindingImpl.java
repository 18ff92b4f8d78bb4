/*
 * Keeps the barcode-option check box and quantity text field in two-way sync with an
 * OptionPrintBarcode object. Setters and invalidateAll record work as bits in mDirtyFlags and
 * request a rebind. executeBindings later snapshots and clears those bits under the lock and
 * pushes printName and quantityString into the views. Two InverseBindingListeners copy user edits
 * back into the same object, and they are attached only on a full invalidation. The object is not
 * observed, so its later property changes reach the views only when the setter is called again or
 * everything is invalidated.
 */
package com.evvador.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;

import com.evvador.R;

public class OptionPrintBarcodeFragmentBindingImpl extends OptionPrintBarcodeFragmentBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the quantity layout has an id without a binding expression, so it takes slot 3
        // after the three tagged views in slots 0 to 2; that is why mapBindings below asks for 4
        // slots.
        sViewsWithIds.put(R.id.quantity, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView2;

    public OptionPrintBarcodeFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private OptionPrintBarcodeFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means no observable is ever registered for this binding.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[1]
            , (com.google.android.material.textfield.TextInputLayout) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The layout tags served only to find these views; they are cleared once the references
        // are held.
        this.mboundView0.setTag(null);
        this.mboundView2 = (com.google.android.material.textfield.TextInputEditText) bindings[2];
        this.mboundView2.setTag(null);
        this.nameProductCheck.setTag(null);
        // Records this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pass also attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is full invalidation; assigning it instead of OR-ing loses nothing,
                // because every block keyed to bit 0x1 is also keyed to 0x2.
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
        // Only variable id 42 is accepted and routed to setOptionPrintBarcode; any other id leaves
        // state untouched and returns false.
        if (42 == variableId) {
            setOptionPrintBarcode((com.evvador.fragments.printbarcodedialog.OptionPrintBarcodeFragment.Companion.OptionPrintBarcode) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setOptionPrintBarcode(@Nullable com.evvador.fragments.printbarcodedialog.OptionPrintBarcodeFragment.Companion.OptionPrintBarcode OptionPrintBarcode) {
        this.mOptionPrintBarcode = OptionPrintBarcode;
        synchronized(this) {
            // Bit 0x1 marks a new variable; it refreshes the view values but does not re-attach
            // listeners, which read mOptionPrintBarcode when they fire.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(42);
        // Scheduling instead of binding at once lets several setter calls collapse into one pass.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so every change is reported as ignored.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copying and clearing inside the lock means a setter running during this pass sets
            // fresh bits and triggers another rebind instead of being lost.
            mDirtyFlags = 0;
        }
        com.evvador.fragments.printbarcodedialog.OptionPrintBarcodeFragment.Companion.OptionPrintBarcode optionPrintBarcode = mOptionPrintBarcode;
        java.lang.String optionPrintBarcodeQuantityString = null;
        boolean optionPrintBarcodePrintName = false;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null variable the defaults remain, so the text is cleared to null and the
                // box is unchecked.
                if (optionPrintBarcode != null) {
                    // read optionPrintBarcode.printName
                    optionPrintBarcodePrintName = optionPrintBarcode.getPrintName();
                    // read optionPrintBarcode.quantityString
                    optionPrintBarcodeQuantityString = optionPrintBarcode.getQuantityString();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, optionPrintBarcodeQuantityString);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.nameProductCheck, optionPrintBarcodePrintName);
        }
        // Only a full invalidation reaches this block, so the listeners are attached once rather
        // than on every variable change.
        if ((dirtyFlags & 0x2L) != 0) {

            // The three null arguments leave the before, on and after text callbacks unset; only
            // the inverse listener receives edits.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView2, null, null, null, mboundView2androidTextAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.nameProductCheck, null, nameProductCheckandroidCheckedAttrChanged);
        }
    }
    private InverseBindingListener mboundView2androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of optionPrintBarcode.quantityString
            //         is optionPrintBarcode.setQuantityString((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView2);
            // optionPrintBarcode
            com.evvador.fragments.printbarcodedialog.OptionPrintBarcodeFragment.Companion.OptionPrintBarcode optionPrintBarcode = mOptionPrintBarcode;
            // optionPrintBarcode != null
            boolean optionPrintBarcodeJavaLangObjectNull = false;



            // Edits made while no variable is set are dropped; otherwise the field's current text
            // is written into quantityString.
            optionPrintBarcodeJavaLangObjectNull = (optionPrintBarcode) != (null);
            if (optionPrintBarcodeJavaLangObjectNull) {




                optionPrintBarcode.setQuantityString(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    private InverseBindingListener nameProductCheckandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of optionPrintBarcode.printName
            //         is optionPrintBarcode.setPrintName((boolean) callbackArg_0)
            boolean callbackArg_0 = nameProductCheck.isChecked();
            // optionPrintBarcode
            com.evvador.fragments.printbarcodedialog.OptionPrintBarcodeFragment.Companion.OptionPrintBarcode optionPrintBarcode = mOptionPrintBarcode;
            // optionPrintBarcode != null
            boolean optionPrintBarcodeJavaLangObjectNull = false;



            optionPrintBarcodeJavaLangObjectNull = (optionPrintBarcode) != (null);
            if (optionPrintBarcodeJavaLangObjectNull) {




                // Writes the box's new checked state into printName, completing the two-way
                // binding started in executeBindings.
                optionPrintBarcode.setPrintName(((boolean) (callbackArg_0)));
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
