/*
 * Binds one HotelInvoice object to a dialog layout: five text input fields show its reservation
 * number, room number, customer name, board type and invoice type, and the progress bar and the
 * "valid" button are handed to the parent binding. A change comes in through setHotelInvoice, or
 * through setVariable with id 25, which stores the invoice, sets dirty bit 0x1 and asks for a
 * rebind. invalidateAll sets bit 0x2 instead. executeBindings later takes and clears the dirty
 * mask and, if either bit is set, reads the invoice getters and writes the values into the fields.
 * mDirtyFlags is the state shared between these calls, and every read or write of it is guarded by
 * synchronized(this).
 */
package com.evvador.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;

public class TransferHotelInvoiceDialogBindingImpl extends TransferHotelInvoiceDialogBinding  {

    /**
     * The layout has no included layouts, so this stays null.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array: progress_bar goes to slot 6 and valid to
        // slot 7, which the private constructor passes up to the parent.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.progress_bar, 6);
        sViewsWithIds.put(R.id.valid, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView1;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView2;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView3;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView4;
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView5;

    public TransferHotelInvoiceDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 8 slots from the view tree: slots 0 to 5 hold the root
        // layout and the five text fields, and slots 6 and 7 hold the views listed in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private TransferHotelInvoiceDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 registers no observable fields, which matches onFieldChange returning false.
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.Button) bindings[7]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Each tag is cleared once its view has been found, so the view's tag is free again.
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.google.android.material.textfield.TextInputEditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.google.android.material.textfield.TextInputEditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.google.android.material.textfield.TextInputEditText) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.google.android.material.textfield.TextInputEditText) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (com.google.android.material.textfield.TextInputEditText) bindings[5];
        this.mboundView5.setTag(null);
        setRootTag(root);
        // Forces a first bind, so the fields are written even before an invoice is set; with a
        // null invoice they all receive null text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2 instead of OR-ing it, so a pending 0x1 is dropped; this is harmless
                // because executeBindings checks both bits with the 0x3 mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true until executeBindings has taken and cleared the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 25 is the id of the hotelInvoice variable; any other id returns false, telling the
        // caller the variable is not handled here.
        if (25 == variableId) {
            setHotelInvoice((com.galvivan.geho.data.HotelInvoice) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHotelInvoice(@Nullable com.galvivan.geho.data.HotelInvoice HotelInvoice) {
        this.mHotelInvoice = HotelInvoice;
        synchronized(this) {
            // OR keeps a pending 0x2 from invalidateAll.
            mDirtyFlags |= 0x1L;
        }
        // Listeners are told that property 25 changed, then a rebind is scheduled so that
        // executeBindings runs.
        notifyPropertyChanged(25);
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
            // The flags are copied and cleared under the lock, so a setHotelInvoice that arrives
            // during binding marks new bits for the next pass instead of losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String hotelInvoiceInvoiceType = null;
        java.lang.String hotelInvoiceCustomerName = null;
        java.lang.String hotelInvoiceRoomNo = null;
        com.galvivan.geho.data.HotelInvoice hotelInvoice = mHotelInvoice;
        java.lang.String hotelInvoiceResNumber = null;
        java.lang.String resNumberJavaLangObjectNullHotelInvoice = null;
        java.lang.String hotelInvoiceBoardType = null;
        java.lang.String javaLangStringHotelInvoiceBoardType = null;

        // 0x3 means the invoice changed or everything was invalidated; right after construction
        // the flags are 0x2, and 0x2 & 0x3 is nonzero, so the fields get bound.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null invoice leaves all five strings null.
                if (hotelInvoice != null) {
                    // read hotelInvoice.invoiceType
                    hotelInvoiceInvoiceType = hotelInvoice.getInvoiceType();
                    // read hotelInvoice.customerName
                    hotelInvoiceCustomerName = hotelInvoice.getCustomerName();
                    // read hotelInvoice.roomNo
                    hotelInvoiceRoomNo = hotelInvoice.getRoomNo();
                    // read hotelInvoice.resNumber
                    hotelInvoiceResNumber = hotelInvoice.getResNumber();
                    // read hotelInvoice.boardType
                    hotelInvoiceBoardType = hotelInvoice.getBoardType();
                }


                // read (hotelInvoice) ? hotelInvoice.resNumber : null
                resNumberJavaLangObjectNullHotelInvoice = (hotelInvoice) != null ? hotelInvoiceResNumber : null;
                // read ((hotelInvoice.boardType) != (null)) ? hotelInvoice.boardType : null
                javaLangStringHotelInvoiceBoardType = ((hotelInvoiceBoardType) != (null)) ? hotelInvoiceBoardType : null;
        }
        // Uses the same mask as the read block, so values are only written after they have been
        // read.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, resNumberJavaLangObjectNullHotelInvoice);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, hotelInvoiceRoomNo);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, hotelInvoiceCustomerName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, javaLangStringHotelInvoiceBoardType);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, hotelInvoiceInvoiceType);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): hotelInvoice
        flag 1 (0x2L): null
    flag mapping end*/
}
