/*
 * Keeps the point-of-sale form in two-way sync with a PointOfSale object. setPointOfSale and the
 * object's property callbacks, routed through onFieldChange, set bits in a dirty-flag word.
 * requestRebind then schedules executeBindings, which snapshots and clears those bits, calls only
 * the getters whose bits are set, and writes the results to the fields and check boxes. Edits flow
 * the other way through the InverseBindingListener fields. executeBindings attaches them on a full
 * pass, and they write each widget's value into whatever object mPointOfSale holds at that moment.
 * The flag mapping at the end of the class explains every hex mask.
 */
package com.evvador.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evvador.R;

public class ActivityMyDatasInformationsBindingImpl extends ActivityMyDatasInformationsBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // mapBindings puts each view listed here into the given slot of the bindings array, 11 to
        // 18. These views carry no expressions and only become public fields. Slots 0 to 10 hold
        // the root and the bound widgets, which the private constructor reads back by index.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_bar_layout, 11);
        sViewsWithIds.put(R.id.toolbar, 12);
        sViewsWithIds.put(R.id.layoutContent, 13);
        sViewsWithIds.put(R.id.input_layout_website, 14);
        sViewsWithIds.put(R.id.InvoicingTermsLayout, 15);
        sViewsWithIds.put(R.id.InvoicingTermsLayoutForm, 16);
        sViewsWithIds.put(R.id.spinnerCloseMonth, 17);
        sViewsWithIds.put(R.id.validBtn, 18);
    }
    // views
    @NonNull
    private final android.widget.EditText mboundView1;
    /**
     * The mboundView fields are bound text fields with no public field of their own.
     * executeBindings writes name to 1, address to 2, mobile to 5, phone to 6, website to 7 and
     * reference to 8.
     */
    @NonNull
    private final android.widget.EditText mboundView2;
    @NonNull
    private final android.widget.EditText mboundView5;
    @NonNull
    private final android.widget.EditText mboundView6;
    @NonNull
    private final android.widget.EditText mboundView7;
    @NonNull
    private final android.widget.EditText mboundView8;
    // listeners
    private  InverseBindingListener editText3androidTextAttrChanged = new InverseBindingListener() {
        // Runs through the text watcher that executeBindings attaches to editText3 on a full
        // rebind, so it fires after every change of that text, including changes made by setText
        // from the model. The text goes to setPostalCode of the point of sale held at that moment.
        // If none is set, the edit is dropped and stays only in the widget.
        @Override
        public void onChange() {
            // Inverse of PointOfSale.getPostalCode()
            //         is PointOfSale.setPostalCode((String) value)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(editText3);
            // localize variables for thread safety
            // pointOfSale != null
            boolean pointOfSaleJavaLangObjectNull = false;
            // pointOfSale
            com.evvador.datas.point_of_sale.PointOfSale pointOfSale = mPointOfSale;



            // The test uses the local copy, so a setPointOfSale running meanwhile cannot make the
            // call below hit null.
            pointOfSaleJavaLangObjectNull = (pointOfSale) != (null);
            if (pointOfSaleJavaLangObjectNull) {




                pointOfSale.setPostalCode(((java.lang.String) callbackArg_0));
            }
        }
    };
    private  InverseBindingListener editText4androidTextAttrChanged = new InverseBindingListener() {
        // Same pattern as the postal-code listener: editText4's text goes to setCity.
        @Override
        public void onChange() {
            // Inverse of PointOfSale.getCity()
            //         is PointOfSale.setCity((String) value)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(editText4);
            // localize variables for thread safety
            // pointOfSale != null
            boolean pointOfSaleJavaLangObjectNull = false;
            // pointOfSale
            com.evvador.datas.point_of_sale.PointOfSale pointOfSale = mPointOfSale;



            pointOfSaleJavaLangObjectNull = (pointOfSale) != (null);
            if (pointOfSaleJavaLangObjectNull) {




                pointOfSale.setCity(((java.lang.String) callbackArg_0));
            }
        }
    };
    private  InverseBindingListener mandatoryClientCheckBoxandroidCheckedAttrChanged = new InverseBindingListener() {
        // Attached by CompoundButtonBindingAdapter.setListeners, so it runs on every checked-state
        // change. The state goes to setMandatoryClient, or is dropped while no point of sale is
        // set.
        @Override
        public void onChange() {
            // Inverse of PointOfSale.isMandatoryClient()
            //         is PointOfSale.setMandatoryClient((boolean) value)
            boolean callbackArg_0 = mandatoryClientCheckBox.isChecked();
            // localize variables for thread safety
            // pointOfSale != null
            boolean pointOfSaleJavaLangObjectNull = false;
            // pointOfSale
            com.evvador.datas.point_of_sale.PointOfSale pointOfSale = mPointOfSale;



            pointOfSaleJavaLangObjectNull = (pointOfSale) != (null);
            if (pointOfSaleJavaLangObjectNull) {




                pointOfSale.setMandatoryClient(((boolean) callbackArg_0));
            }
        }
    };
    private  InverseBindingListener mboundView1androidTextAttrChanged = new InverseBindingListener() {
        // Copies mboundView1's text into setName. This listener and the text listeners after it
        // differ only in their widget and setter.
        @Override
        public void onChange() {
            // Inverse of PointOfSale.getName()
            //         is PointOfSale.setName((String) value)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView1);
            // localize variables for thread safety
            // pointOfSale != null
            boolean pointOfSaleJavaLangObjectNull = false;
            // pointOfSale
            com.evvador.datas.point_of_sale.PointOfSale pointOfSale = mPointOfSale;



            pointOfSaleJavaLangObjectNull = (pointOfSale) != (null);
            if (pointOfSaleJavaLangObjectNull) {




                pointOfSale.setName(((java.lang.String) callbackArg_0));
            }
        }
    };
    private  InverseBindingListener mboundView2androidTextAttrChanged = new InverseBindingListener() {
        // mboundView2's text goes to setAddress.
        @Override
        public void onChange() {
            // Inverse of PointOfSale.getAddress()
            //         is PointOfSale.setAddress((String) value)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView2);
            // localize variables for thread safety
            // pointOfSale != null
            boolean pointOfSaleJavaLangObjectNull = false;
            // pointOfSale
            com.evvador.datas.point_of_sale.PointOfSale pointOfSale = mPointOfSale;



            pointOfSaleJavaLangObjectNull = (pointOfSale) != (null);
            if (pointOfSaleJavaLangObjectNull) {




                pointOfSale.setAddress(((java.lang.String) callbackArg_0));
            }
        }
    };
    private  InverseBindingListener mboundView5androidTextAttrChanged = new InverseBindingListener() {
        // mboundView5's text goes to setMobile.
        @Override
        public void onChange() {
            // Inverse of PointOfSale.getMobile()
            //         is PointOfSale.setMobile((String) value)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView5);
            // localize variables for thread safety
            // pointOfSale != null
            boolean pointOfSaleJavaLangObjectNull = false;
            // pointOfSale
            com.evvador.datas.point_of_sale.PointOfSale pointOfSale = mPointOfSale;



            pointOfSaleJavaLangObjectNull = (pointOfSale) != (null);
            if (pointOfSaleJavaLangObjectNull) {




                pointOfSale.setMobile(((java.lang.String) callbackArg_0));
            }
        }
    };
    private  InverseBindingListener mboundView6androidTextAttrChanged = new InverseBindingListener() {
        // mboundView6's text goes to setPhone.
        @Override
        public void onChange() {
            // Inverse of PointOfSale.getPhone()
            //         is PointOfSale.setPhone((String) value)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView6);
            // localize variables for thread safety
            // pointOfSale != null
            boolean pointOfSaleJavaLangObjectNull = false;
            // pointOfSale
            com.evvador.datas.point_of_sale.PointOfSale pointOfSale = mPointOfSale;



            pointOfSaleJavaLangObjectNull = (pointOfSale) != (null);
            if (pointOfSaleJavaLangObjectNull) {




                pointOfSale.setPhone(((java.lang.String) callbackArg_0));
            }
        }
    };
    private  InverseBindingListener mboundView7androidTextAttrChanged = new InverseBindingListener() {
        // mboundView7's text goes to setWebsite.
        @Override
        public void onChange() {
            // Inverse of PointOfSale.getWebsite()
            //         is PointOfSale.setWebsite((String) value)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView7);
            // localize variables for thread safety
            // pointOfSale != null
            boolean pointOfSaleJavaLangObjectNull = false;
            // pointOfSale
            com.evvador.datas.point_of_sale.PointOfSale pointOfSale = mPointOfSale;



            pointOfSaleJavaLangObjectNull = (pointOfSale) != (null);
            if (pointOfSaleJavaLangObjectNull) {




                pointOfSale.setWebsite(((java.lang.String) callbackArg_0));
            }
        }
    };
    private  InverseBindingListener mboundView8androidTextAttrChanged = new InverseBindingListener() {
        // mboundView8's text goes to setReference.
        @Override
        public void onChange() {
            // Inverse of PointOfSale.getReference()
            //         is PointOfSale.setReference((String) value)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView8);
            // localize variables for thread safety
            // pointOfSale != null
            boolean pointOfSaleJavaLangObjectNull = false;
            // pointOfSale
            com.evvador.datas.point_of_sale.PointOfSale pointOfSale = mPointOfSale;



            pointOfSaleJavaLangObjectNull = (pointOfSale) != (null);
            if (pointOfSaleJavaLangObjectNull) {




                pointOfSale.setReference(((java.lang.String) callbackArg_0));
            }
        }
    };
    private  InverseBindingListener onlineOrderCheckBoxandroidCheckedAttrChanged = new InverseBindingListener() {
        // The checked state of onlineOrderCheckBox goes to setEnableOrder. executeBindings writes
        // it back from isEnableOrder whenever flag 9 or flag 0 is set.
        @Override
        public void onChange() {
            // Inverse of PointOfSale.isEnableOrder()
            //         is PointOfSale.setEnableOrder((boolean) value)
            boolean callbackArg_0 = onlineOrderCheckBox.isChecked();
            // localize variables for thread safety
            // pointOfSale != null
            boolean pointOfSaleJavaLangObjectNull = false;
            // pointOfSale
            com.evvador.datas.point_of_sale.PointOfSale pointOfSale = mPointOfSale;



            pointOfSaleJavaLangObjectNull = (pointOfSale) != (null);
            if (pointOfSaleJavaLangObjectNull) {




                pointOfSale.setEnableOrder(((boolean) callbackArg_0));
            }
        }
    };

    /**
     * mapBindings walks the inflated tree once and returns a 19-slot array, with one slot for the
     * root and for each tagged or ID-listed view. The private constructor then unpacks it.
     */
    public ActivityMyDatasInformationsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ActivityMyDatasInformationsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 gives the base class one observed slot, slot 0, which holds the
        // point of sale. The indexes must match the layout. For example, slot 3 is editText3,
        // which shows the postal code, and slot 10 is the mandatory-client box.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[16]
            , (com.google.android.material.appbar.AppBarLayout) bindings[11]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[4]
            , (com.google.android.material.textfield.TextInputLayout) bindings[14]
            , (androidx.core.widget.NestedScrollView) bindings[13]
            , (android.widget.CheckBox) bindings[10]
            , (android.widget.CheckBox) bindings[9]
            , (android.widget.Spinner) bindings[17]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[12]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[18]
            );
        // Once the widgets are captured, the tags used to find them in mapBindings are cleared.
        // The root then gets this binding through setRootTag, which lets a later bind on the same
        // view return it.
        this.coordinator.setTag(null);
        this.editText3.setTag(null);
        this.editText4.setTag(null);
        this.mandatoryClientCheckBox.setTag(null);
        this.mboundView1 = (android.widget.EditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.EditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView5 = (android.widget.EditText) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.EditText) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.EditText) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.EditText) bindings[8];
        this.mboundView8.setTag(null);
        this.onlineOrderCheckBox.setTag(null);
        setRootTag(root);
        // Leaves only the full-rebind flag set and schedules the first executeBindings, which
        // fills every widget and attaches all listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 11 is part of every mask in executeBindings, so this one bit makes every
                // getter run and every widget get written. It also replaces the all-ones starting
                // value of mDirtyFlags.
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending until executeBindings clears the word, even a bit set
            // only by a property callback.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 45: generated id of the pointOfSale variable
        if (45 == variableId) {
            // Any other id leaves the binding untouched and returns false. An object of the wrong
            // type fails the cast with ClassCastException.
            setPointOfSale((com.evvador.datas.point_of_sale.PointOfSale) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPointOfSale(@Nullable com.evvador.datas.point_of_sale.PointOfSale PointOfSale) {
        // Registering before the assignment moves the property-change listener off the previous
        // object and onto the new one, so changes to the old object no longer flag this binding.
        // Passing null just drops the listener.
        updateRegistration(0, PointOfSale);
        this.mPointOfSale = PointOfSale;
        synchronized(this) {
            // Flag 0 is in every getter mask, so a new object refreshes all ten bound widgets, but
            // without flag 11 the listeners are not re-attached. With null, the getters are
            // skipped, so text fields get null and boxes get false.
            mDirtyFlags |= 0x1L;
        }
        // Notifies callbacks registered on this binding that its pointOfSale variable changed,
        // before the rebind is scheduled.
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is ever registered, by setPointOfSale, so any other slot returns false and
        // triggers no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangePointOfSale((com.evvador.datas.point_of_sale.PointOfSale) object, fieldId);
        }
        return false;
    }
    // fieldId values are the generated property ids of PointOfSale
    private boolean onChangePointOfSale(com.evvador.datas.point_of_sale.PointOfSale PointOfSale, int fieldId) {
        // Each property id sets the one flag listed in the mapping, which limits the next pass to
        // the widgets that use that property. For example, fieldId 46 sets 0x8 (postalCode). The
        // only mask containing 0x8 is 0x809, used for the getter and for editText3, so just that
        // field is updated. fieldId 0 sets flag 0, which every mask contains, so it refreshes all
        // widgets.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 40) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 46) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 60) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 50) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 33) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // Any other property id is ignored and returns false, so no rebind is requested for it.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are read and zeroed under the lock, so a change that arrives while this method
        // runs sets fresh bits for the next pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String pointOfSalePostalCode = null;
        boolean pointOfSaleEnableOrder = false;
        java.lang.String pointOfSaleName = null;
        java.lang.String pointOfSalePhone = null;
        java.lang.String pointOfSaleWebsite = null;
        java.lang.String pointOfSaleReference = null;
        java.lang.String pointOfSaleMobile = null;
        java.lang.String pointOfSaleCity = null;
        java.lang.String pointOfSaleAddress = null;
        // Read once, so every getter in this pass uses the same object even if setPointOfSale runs
        // meanwhile.
        com.evvador.datas.point_of_sale.PointOfSale pointOfSale = mPointOfSale;
        boolean pointOfSaleMandatoryClient = false;

        // 0xfff covers flags 0 to 11, so any set flag enters the read phase.
        if ((dirtyFlags & 0xfffL) != 0) {


            // Each mask combines flag 11, flag 0 and the property's own flag. For example, 0x809 =
            // 0x800 | 0x8 | 0x1 reads the postal code on a full rebind, a new object or a
            // postalCode change.
            if ((dirtyFlags & 0x809L) != 0) {
                    // With no point of sale, the getter is skipped and the defaults above, null or
                    // false, are written, which clears the field or unchecks the box.
                    if (pointOfSale != null) {
                        // read pointOfSale.postalCode
                        pointOfSalePostalCode = pointOfSale.getPostalCode();
                    }
            }
            // 0xa01 = 0x800 | 0x200 | 0x1, where flag 9 is enableOrder.
            if ((dirtyFlags & 0xa01L) != 0) {
                    if (pointOfSale != null) {
                        // read pointOfSale.enableOrder
                        pointOfSaleEnableOrder = pointOfSale.isEnableOrder();
                    }
            }
            if ((dirtyFlags & 0x803L) != 0) {
                    if (pointOfSale != null) {
                        // read pointOfSale.name
                        pointOfSaleName = pointOfSale.getName();
                    }
            }
            if ((dirtyFlags & 0x841L) != 0) {
                    if (pointOfSale != null) {
                        // read pointOfSale.phone
                        pointOfSalePhone = pointOfSale.getPhone();
                    }
            }
            if ((dirtyFlags & 0x881L) != 0) {
                    if (pointOfSale != null) {
                        // read pointOfSale.website
                        pointOfSaleWebsite = pointOfSale.getWebsite();
                    }
            }
            if ((dirtyFlags & 0x901L) != 0) {
                    if (pointOfSale != null) {
                        // read pointOfSale.reference
                        pointOfSaleReference = pointOfSale.getReference();
                    }
            }
            if ((dirtyFlags & 0x821L) != 0) {
                    if (pointOfSale != null) {
                        // read pointOfSale.mobile
                        pointOfSaleMobile = pointOfSale.getMobile();
                    }
            }
            if ((dirtyFlags & 0x811L) != 0) {
                    if (pointOfSale != null) {
                        // read pointOfSale.city
                        pointOfSaleCity = pointOfSale.getCity();
                    }
            }
            if ((dirtyFlags & 0x805L) != 0) {
                    if (pointOfSale != null) {
                        // read pointOfSale.address
                        pointOfSaleAddress = pointOfSale.getAddress();
                    }
            }
            // 0xc01 adds flag 10, mandatoryClient, to flags 11 and 0.
            if ((dirtyFlags & 0xc01L) != 0) {
                    if (pointOfSale != null) {
                        // read pointOfSale.mandatoryClient
                        pointOfSaleMandatoryClient = pointOfSale.isMandatoryClient();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x809L) != 0) {
            // TextViewBindingAdapter.setText returns early when the new text equals what the field
            // already shows, so writing back a value the user just typed does not reset the field.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText3, pointOfSalePostalCode);
        }
        // Watchers and checked-change listeners are attached only when flag 11 is set: on the
        // first pass and after each invalidateAll. Property changes and setPointOfSale alone never
        // reach this block.
        if ((dirtyFlags & 0x800L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editText3, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editText3androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editText4, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editText4androidTextAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.mandatoryClientCheckBox, (android.widget.CompoundButton.OnCheckedChangeListener)null, mandatoryClientCheckBoxandroidCheckedAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView1, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView1androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView2, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView2androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView5, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView5androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView6, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView6androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView7, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView7androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView8, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView8androidTextAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.onlineOrderCheckBox, (android.widget.CompoundButton.OnCheckedChangeListener)null, onlineOrderCheckBoxandroidCheckedAttrChanged);
        }
        if ((dirtyFlags & 0x811L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText4, pointOfSaleCity);
        }
        if ((dirtyFlags & 0xc01L) != 0) {
            // CompoundButtonBindingAdapter.setChecked changes the box only when its state differs,
            // so the listener does not fire for an unchanged value.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mandatoryClientCheckBox, pointOfSaleMandatoryClient);
        }
        if ((dirtyFlags & 0x803L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, pointOfSaleName);
        }
        if ((dirtyFlags & 0x805L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, pointOfSaleAddress);
        }
        if ((dirtyFlags & 0x821L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, pointOfSaleMobile);
        }
        if ((dirtyFlags & 0x841L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, pointOfSalePhone);
        }
        if ((dirtyFlags & 0x881L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, pointOfSaleWebsite);
        }
        if ((dirtyFlags & 0x901L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, pointOfSaleReference);
        }
        if ((dirtyFlags & 0xa01L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.onlineOrderCheckBox, pointOfSaleEnableOrder);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): pointOfSale
        flag 1 (0x2L): pointOfSale.name
        flag 2 (0x4L): pointOfSale.address
        flag 3 (0x8L): pointOfSale.postalCode
        flag 4 (0x10L): pointOfSale.city
        flag 5 (0x20L): pointOfSale.mobile
        flag 6 (0x40L): pointOfSale.phone
        flag 7 (0x80L): pointOfSale.website
        flag 8 (0x100L): pointOfSale.reference
        flag 9 (0x200L): pointOfSale.enableOrder
        flag 10 (0x400L): pointOfSale.mandatoryClient
        flag 11 (0x800L): full rebind
    flag mapping end*/
}
