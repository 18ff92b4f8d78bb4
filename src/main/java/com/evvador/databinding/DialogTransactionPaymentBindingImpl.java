/*
 * Keeps three payment text views in step with three observable string fields of a
 * DialogTransactionPayment.UpdateUiThread object, which is supplied through setAmountCoinInserted
 * or setVariable. Setters and field callbacks only set bits in mDirtyFlags and ask for a rebind.
 * executeBindings later takes and clears those bits under the object lock, then rewrites only the
 * text views whose bits are set. The field observers are attached during binding, not when the
 * holder is set, so a new holder's fields are watched from the next executeBindings on. The other
 * dialog views are only looked up here and never bound.
 */
package com.evvador.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvador.R;

public class DialogTransactionPaymentBindingImpl extends DialogTransactionPaymentBinding  {

    /**
     * Null because the layout includes no other binding layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each untagged view id to its slot in the bindings array, which takes slots 4 to 11.
        // Slots 0 to 3 hold the root and the three tagged text views, which mapBindings finds by
        // tag.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.top_layout, 4);
        sViewsWithIds.put(R.id.title, 5);
        sViewsWithIds.put(R.id.subtitle, 6);
        sViewsWithIds.put(R.id.listDenominationInserted, 7);
        sViewsWithIds.put(R.id.recyclerViewDenominationInserted, 8);
        sViewsWithIds.put(R.id.showListDenomination, 9);
        sViewsWithIds.put(R.id.cancel, 10);
        sViewsWithIds.put(R.id.accept, 11);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public DialogTransactionPaymentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is the size of the bindings array, with one slot for each mapped view, 0 through 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private DialogTransactionPaymentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observed local fields, matching localFieldId 0 to 2 in onFieldChange.
        // bindings[1], [2] and [3] become coinsInserted, restToPay and statusOfPayment.
        super(bindingComponent, root, 3
            , (com.google.android.material.button.MaterialButton) bindings[11]
            , (com.google.android.material.button.MaterialButton) bindings[10]
            , (android.widget.TextView) bindings[1]
            , (android.widget.LinearLayout) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (com.google.android.material.button.MaterialButton) bindings[9]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            );
        // Clears the layout tags, which were needed only to locate these views during mapBindings.
        this.coinsInserted.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.restToPay.setTag(null);
        this.statusOfPayment.setTag(null);
        // Stores this binding on the root view so it can be retrieved from that view later.
        setRootTag(root);
        // Replaces the all-ones initial mask with 0x10, so the first pass rebinds all three texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 falls inside every text mask (0x19, 0x1a and 0x1c), so all three text views
                // are refreshed.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a change is still waiting for executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 6: amountCoinInserted
        if (6 == variableId) {
            setAmountCoinInserted((com.solvovex.dialog.DialogTransactionPayment.UpdateUiThread) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setAmountCoinInserted(@Nullable com.solvovex.dialog.DialogTransactionPayment.UpdateUiThread AmountCoinInserted) {
        // The holder itself is not registered for changes. Only bit 0x8 is set, and it lies in all
        // three masks, so replacing the holder rereads all three fields on the next pass.
        this.mAmountCoinInserted = AmountCoinInserted;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // localFieldId is the slot given to updateRegistration in executeBindings: 0 is
                // statusOfPayment, 1 is restoToPay and 2 is coinInserted. Any other slot returns
                // false, so no rebind is requested.
                return onChangeAmountCoinInsertedStatusOfPayment((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeAmountCoinInsertedRestoToPay((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeAmountCoinInsertedCoinInserted((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAmountCoinInsertedStatusOfPayment(androidx.databinding.ObservableField<java.lang.String> AmountCoinInsertedStatusOfPayment, int fieldId) {
        // An ObservableField reports set() with fieldId 0. Returning true makes the base class
        // schedule a rebind, and bit 0x1 reaches only the statusOfPayment mask 0x19.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAmountCoinInsertedRestoToPay(androidx.databinding.ObservableField<java.lang.String> AmountCoinInsertedRestoToPay, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAmountCoinInsertedCoinInserted(androidx.databinding.ObservableField<java.lang.String> AmountCoinInsertedCoinInserted, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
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
            // The flags are copied and zeroed under the lock. A change that arrives while the
            // views are being written sets fresh bits, so hasPendingBindings stays true and
            // another pass follows.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.solvovex.dialog.DialogTransactionPayment.UpdateUiThread amountCoinInserted = mAmountCoinInserted;
        androidx.databinding.ObservableField<java.lang.String> amountCoinInsertedStatusOfPayment = null;
        java.lang.String amountCoinInsertedRestoToPayGet = null;
        java.lang.String amountCoinInsertedStatusOfPaymentGet = null;
        java.lang.String amountCoinInsertedCoinInsertedGet = null;
        androidx.databinding.ObservableField<java.lang.String> amountCoinInsertedRestoToPay = null;
        androidx.databinding.ObservableField<java.lang.String> amountCoinInsertedCoinInserted = null;

        // 0x1f is the union of every input bit, so the reads are skipped when nothing changed.
        if ((dirtyFlags & 0x1fL) != 0) {

            // Example: flags 0x4 (only coinInserted changed). 0x4 & 0x19 = 0 and 0x4 & 0x1a = 0,
            // but 0x4 & 0x1c = 4, so only coinInserted is read and only coinsInserted is
            // rewritten.
            if ((dirtyFlags & 0x19L) != 0) {
                if (amountCoinInserted != null) {
                    // read amountCoinInserted.statusOfPayment
                    amountCoinInsertedStatusOfPayment = amountCoinInserted.statusOfPayment;
                }
                // Moves the slot-0 observer to the current field. With a null holder the slot is
                // unregistered, the string stays null and the text view is cleared.
                updateRegistration(0, amountCoinInsertedStatusOfPayment);

                if (amountCoinInsertedStatusOfPayment != null) {
                    // read amountCoinInserted.statusOfPayment.get()
                    amountCoinInsertedStatusOfPaymentGet = amountCoinInsertedStatusOfPayment.get();
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                if (amountCoinInserted != null) {
                    // read amountCoinInserted.restoToPay
                    amountCoinInsertedRestoToPay = amountCoinInserted.restoToPay;
                }
                updateRegistration(1, amountCoinInsertedRestoToPay);

                if (amountCoinInsertedRestoToPay != null) {
                    // read amountCoinInserted.restoToPay.get()
                    amountCoinInsertedRestoToPayGet = amountCoinInsertedRestoToPay.get();
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                if (amountCoinInserted != null) {
                    // read amountCoinInserted.coinInserted
                    amountCoinInsertedCoinInserted = amountCoinInserted.coinInserted;
                }
                updateRegistration(2, amountCoinInsertedCoinInserted);

                if (amountCoinInsertedCoinInserted != null) {
                    // read amountCoinInserted.coinInserted.get()
                    amountCoinInsertedCoinInsertedGet = amountCoinInsertedCoinInserted.get();
                }
            }
        }
        // The view writes use the same masks as the reads, so a text view is written only when its
        // value was just read.
        if ((dirtyFlags & 0x1cL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.coinsInserted, amountCoinInsertedCoinInsertedGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.restToPay, amountCoinInsertedRestoToPayGet);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.statusOfPayment, amountCoinInsertedStatusOfPaymentGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): amountCoinInserted.statusOfPayment
        flag 1 (0x2L): amountCoinInserted.restoToPay
        flag 2 (0x4L): amountCoinInserted.coinInserted
        flag 3 (0x8L): amountCoinInserted
        flag 4 (0x10L): null
    flag mapping end*/
}
