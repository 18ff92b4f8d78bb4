/*
 * Keeps a Product and the product editing screen in step in both directions. Reads show the short
 * name, name and expiration in three text fields, and the product's type switches three containers
 * between visible and gone. Three text watchers copy user edits back into the bound product.
 * setProduct, property notifications from the product and invalidateAll each set a bit in
 * mDirtyFlags. executeBindings then re-reads and writes only the values whose bit mask matches.
 * The watchers are installed only on a full invalidation, which the constructor triggers.
 */
package com.evvador.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;

public class LayoutEditProductBindingImpl extends LayoutEditProductBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 7 to 42 are found by view id; slots 0 to 6 come from the layout's binding tags.
        sViewsWithIds.put(R.id.app_bar_layout, 7);
        sViewsWithIds.put(R.id.toolbar, 8);
        sViewsWithIds.put(R.id.tab_layout, 9);
        sViewsWithIds.put(R.id.layoutContent, 10);
        sViewsWithIds.put(R.id.linearLayoutGeneral, 11);
        sViewsWithIds.put(R.id.imageView1, 12);
        sViewsWithIds.put(R.id.editTextOrderName, 13);
        sViewsWithIds.put(R.id.spinner1, 14);
        sViewsWithIds.put(R.id.warning_rubric, 15);
        sViewsWithIds.put(R.id.spinnerKitchenLevel, 16);
        sViewsWithIds.put(R.id.editText3, 17);
        sViewsWithIds.put(R.id.linearLayoutPrice, 18);
        sViewsWithIds.put(R.id.checkBox1, 19);
        sViewsWithIds.put(R.id.checkBoxBlocked, 20);
        sViewsWithIds.put(R.id.listViewSaleMethods, 21);
        sViewsWithIds.put(R.id.linearLayoutStock, 22);
        sViewsWithIds.put(R.id.editTextMinimumStock, 23);
        sViewsWithIds.put(R.id.linearLayoutBarcode, 24);
        sViewsWithIds.put(R.id.button_print_barcode, 25);
        sViewsWithIds.put(R.id.editTextBarcode1, 26);
        sViewsWithIds.put(R.id.editTextBarcode2, 27);
        sViewsWithIds.put(R.id.editTextBarcode3, 28);
        sViewsWithIds.put(R.id.editTextBarcode4, 29);
        sViewsWithIds.put(R.id.editTextBarcode5, 30);
        sViewsWithIds.put(R.id.linearLayoutOptions, 31);
        sViewsWithIds.put(R.id.checkBoxOptionalSelection, 32);
        sViewsWithIds.put(R.id.listViewOptions, 33);
        sViewsWithIds.put(R.id.linearLayoutFormula, 34);
        sViewsWithIds.put(R.id.add_detail_formula, 35);
        sViewsWithIds.put(R.id.linearLayoutSections, 36);
        sViewsWithIds.put(R.id.linearLayoutFidelity, 37);
        sViewsWithIds.put(R.id.fidelityPointTextDescription, 38);
        sViewsWithIds.put(R.id.pointFidelity, 39);
        sViewsWithIds.put(R.id.fidelityPointValueTextDescription, 40);
        sViewsWithIds.put(R.id.pointValueFidelity, 41);
        sViewsWithIds.put(R.id.btnItemValid, 42);
    }
    /**
     * Slot 0, the layout root.
     */
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout rootCoordinatorLayout;
    /**
     * Slot 3, shown only when the product's type is 3.
     */
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout firstTextInputLayout;
    /**
     * Slot 5, hidden when the type is 3; it shares its visibility with secondTextInputLayout.
     */
    @NonNull
    private final android.widget.LinearLayout middleLinearLayout;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout secondTextInputLayout;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener editText1TextChangedListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.shortName
            //         is viewModel.setShortName((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editText1);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.evvador.datas.Product viewModel = mProduct;

            // An edit made while no product is bound is dropped and not stored anywhere.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setShortName(((java.lang.String) callbackArg_0));
            }
        }
    };
    private androidx.databinding.InverseBindingListener editText2TextChangedListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.name
            //         is viewModel.setName((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editText2);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.evvador.datas.Product viewModel = mProduct;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                // Setting the name may cause the product to notify property changes, which come
                // back through onChangeProduct and set dirty bits.
                viewModel.setName(((java.lang.String) callbackArg_0));
            }
        }
    };
    private androidx.databinding.InverseBindingListener editTextExpirationTextChangedListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.expiration
            //         is viewModel.setExpiration(parse(text, viewModel.getExpiration())), keeping the current value when the text is not a number
            java.lang.String expiration = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editTextExpiration);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.evvador.datas.Product viewModel = mProduct;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                // The product's current expiration is passed to parse together with the new text.
                viewModel.setExpiration(parse(expiration, viewModel.getExpiration()));
            }
        }
    };
    /**
     * Bit legend: 0x1 means the product was replaced or fieldId 0 changed, 0x2 fieldId 40, 0x4
     * fieldId 54, and 0x8 a full invalidation; it starts at all ones, but the constructor's
     * invalidateAll overwrites it.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;


    public LayoutEditProductBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 43 slots, 0 to 42, which matches the highest index in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 43, sIncludes, sViewsWithIds));
    }
    private LayoutEditProductBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 reserves slot 0 for the Product registered in setProduct; editText2
        // comes from slot 1 and editText1 from slot 2, in the order the superclass parameters
        // require.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[35]
            , (com.google.android.material.appbar.AppBarLayout) bindings[7]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[42]
            , (com.google.android.material.button.MaterialButton) bindings[25]
            , (android.widget.CheckBox) bindings[19]
            , (android.widget.CheckBox) bindings[20]
            , (android.widget.CheckBox) bindings[32]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (com.google.android.material.textfield.TextInputEditText) bindings[1]
            , (com.google.android.material.textfield.TextInputEditText) bindings[17]
            , (com.google.android.material.textfield.TextInputEditText) bindings[26]
            , (com.google.android.material.textfield.TextInputEditText) bindings[27]
            , (com.google.android.material.textfield.TextInputEditText) bindings[28]
            , (com.google.android.material.textfield.TextInputEditText) bindings[29]
            , (com.google.android.material.textfield.TextInputEditText) bindings[30]
            , (com.google.android.material.textfield.TextInputEditText) bindings[4]
            , (android.widget.EditText) bindings[23]
            , (com.google.android.material.textfield.TextInputEditText) bindings[13]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[40]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[37]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[31]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.ListView) bindings[36]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.ListView) bindings[33]
            , (androidx.recyclerview.widget.RecyclerView) bindings[21]
            , (android.widget.EditText) bindings[39]
            , (android.widget.EditText) bindings[41]
            , (android.widget.Spinner) bindings[14]
            , (android.widget.Spinner) bindings[16]
            , (com.google.android.material.tabs.TabLayout) bindings[9]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[8]
            , (android.widget.TextView) bindings[15]
            );
        // Clears the binding tags once each view is held in a field.
        this.editText1.setTag(null);
        this.editText2.setTag(null);
        this.editTextExpiration.setTag(null);
        this.rootCoordinatorLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.rootCoordinatorLayout.setTag(null);
        this.firstTextInputLayout = (com.google.android.material.textfield.TextInputLayout) bindings[3];
        this.firstTextInputLayout.setTag(null);
        this.middleLinearLayout = (android.widget.LinearLayout) bindings[5];
        this.middleLinearLayout.setTag(null);
        this.secondTextInputLayout = (com.google.android.material.textfield.TextInputLayout) bindings[6];
        this.secondTextInputLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only 0x8 installs the text watchers, so they are added during the first pass
                // after construction and on any later invalidateAll.
                mDirtyFlags = 0x8L;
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
        // Any id other than 48 is ignored and reported as false; a non-Product value fails the
        // cast.
        if (48 == variableId) {
            setProduct((com.evvador.datas.Product) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProduct(@Nullable com.evvador.datas.Product Product) {
        // Moves the change listener from the previous product to this one before storing it, so
        // property changes arrive at onFieldChange as local field 0; a null product just
        // unregisters.
        updateRegistration(0, Product);
        this.mProduct = Product;
        synchronized(this) {
            // 0x1 is in every read mask, so a new product refreshes all three texts and the
            // visibilities, but it does not reinstall the watchers.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the product, is observed; anything else causes no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeProduct((com.evvador.datas.Product) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProduct(com.evvador.datas.Product ProductObj, int fieldId) {
        // fieldId 0 sets the same bit as setProduct, so everything is re-read; ids 40 and 54 each
        // refresh a single value, and other ids return false so no rebind is requested.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 40) {
            synchronized(this) {
                    // 0x2 is part of only the 0xb mask, so just the name and editText2 are
                    // refreshed.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 54) {
                synchronized(this) {
                    // 0x4 is part of only the 0xd mask, so just the short name and editText1 are
                    // refreshed.
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are read and cleared under the lock, so changes made during this pass mark
            // a new pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String expirationString = null;
        int firstTextInputLayoutVisibility = 0;
        java.lang.String viewModelShortName = null;
        com.evvador.datas.Product viewModel = mProduct;
        java.lang.String viewModelName = null;
        int viewModelExpiration = 0;
        int type = 0;
        boolean viewModelTypeInt3 = false;
        int typeDependentLayoutsVisibility = 0;

        // 0xf covers all four source bits; 0xb, 0x9 and 0xd each add one property bit to 0x1 and
        // 0x8.
        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0xbL) != 0 && viewModel != null) {
                // read viewModel.name
                viewModelName = viewModel.getName();
            }
            if ((dirtyFlags & 0x9L) != 0) {
                // With a null product, the expiration and type stay 0, so the text shows "0" and
                // the type 3 layout is hidden.
                if (viewModel != null) {
                    // read viewModel.expiration
                    viewModelExpiration = viewModel.getExpiration();
                    // read viewModel.type
                    type = viewModel.getType();
                }
                // Converts the int to text for the field, for example 12 becomes "12".
                expirationString = "" + viewModelExpiration;
                // read viewModel.type == 3
                viewModelTypeInt3 = (type) == (3);
                if(viewModelTypeInt3) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
                if((dirtyFlags & 0x9L) != 0) {
                    if(!viewModelTypeInt3) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                // read viewModel.type == 3 ? View.VISIBLE : View.GONE
                firstTextInputLayoutVisibility = ((viewModelTypeInt3) ? (View.VISIBLE) : (View.GONE));
                // read viewModel.type == 3 ? View.GONE : View.VISIBLE
                typeDependentLayoutsVisibility = ((viewModelTypeInt3) ? (View.GONE) : (View.VISIBLE));
            }
            if ((dirtyFlags & 0xdL) != 0 && viewModel != null) {
                // read viewModel.shortName
                viewModelShortName = viewModel.getShortName();
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText1, viewModelShortName);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // The watchers run the inverse listeners on each text change, which write the edited
            // text back into mProduct.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editText1, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editText1TextChangedListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editText2, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editText2TextChangedListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editTextExpiration, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editTextExpirationTextChangedListener);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText2, viewModelName);
        }
        // The expiration text and the three visibilities share the 0x9 mask because they are all
        // derived from the same reads.
        if ((dirtyFlags & 0x9L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editTextExpiration, expirationString);
            this.firstTextInputLayout.setVisibility(firstTextInputLayoutVisibility);
            this.middleLinearLayout.setVisibility(typeDependentLayoutsVisibility);
            this.secondTextInputLayout.setVisibility(typeDependentLayoutsVisibility);
        }
    }
}
