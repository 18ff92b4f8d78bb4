/*
 * Binds a DialogTransactionBind to the transaction dialog layout. It observes the bound object and
 * records which of its properties changed as bits in mDirtyFlags. On rebind it copies the message
 * text and the action and timeout visibilities into the views. setDialogTransaction and the
 * property callbacks only set bits and request a rebind. executeBindings later snapshots and
 * clears those bits and updates only the views they cover. A click on the cancel button reaches
 * _internalCallbackOnClick, which calls abortRequest on the object bound at that moment.
 */
package com.lornerex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lornerex.BR;

public class CcvDialogTransactionBindingImpl extends CcvDialogTransactionBinding implements com.lornerex.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts and no extra id map, so mapBindings finds the five views only
     * by their binding tags.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * The inner layout is shown while action is false and hidden while it is true, the reverse of
     * fragmentChild.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView2;
    // listeners
    @NonNull
    private final android.view.View.OnClickListener mCallback1;

    public CcvDialogTransactionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // By index, the five slots hold the root layout, messageToDisplay, the inner layout,
        // cancelButton and fragmentChild, as the casts in the next constructor read them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private CcvDialogTransactionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 1 is the single observable field: the DialogTransactionBind registered
        // under local id 0.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[3]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.TextView) bindings[1]
            );
        // The tags used to find the views are cleared once the views are mapped.
        this.cancelButton.setTag(null);
        this.fragmentChild.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.messageToDisplay.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.lornerex.generated.callback.OnClickListener(this, 1);
        // Sets only bit 0x10, so the first executeBindings binds every view and attaches the click
        // listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment rather than an OR, because bit 0x10 alone already selects
                // every view update in executeBindings: each mask tested there includes it.
                mDirtyFlags = 0x10L;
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
        if (BR.dialogTransaction == variableId) {
            setDialogTransaction((com.lornerex.dialog.DialogTransactionBind) variable);
        }
        else {
            // Unknown ids leave the binding untouched and report false to the caller.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDialogTransaction(@Nullable com.lornerex.dialog.DialogTransactionBind DialogTransaction) {
        // Moves the property listener from the old object to the new one, so only the current
        // object's changes reach onFieldChange; passing null just stops observing.
        updateRegistration(0, DialogTransaction);
        this.mDialogTransaction = DialogTransaction;
        synchronized(this) {
            // Bit 0x1 is part of every mask, so a new object refreshes the text and both
            // visibilities.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.dialogTransaction);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id 0 is the only registration, made in setDialogTransaction.
        switch (localFieldId) {
            case 0 :
                return onChangeDialogTransaction((com.lornerex.dialog.DialogTransactionBind) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDialogTransaction(com.lornerex.dialog.DialogTransactionBind DialogTransaction, int fieldId) {
        // A true result tells the base binding to schedule a rebind, while unrelated property ids
        // return false and change nothing. A change of all properties sets 0x1, which, like a new
        // object, redraws every view.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.message) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.timeout) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.action) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Snapshot and clear under the lock, so bits set by changes that arrive during binding
        // stay for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dialogTransactionMessage = null;
        int dialogTransactionTimeoutViewGONEViewVISIBLE = 0;
        int dialogTransactionActionViewVISIBLEViewGONE = 0;
        int dialogTransactionActionViewGONEViewVISIBLE = 0;
        boolean dialogTransactionTimeout = false;
        boolean dialogTransactionAction = false;
        com.lornerex.dialog.DialogTransactionBind dialogTransaction = mDialogTransaction;

        // 0x1f is the union of all five bits, so any pending change enters this block.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x13 means a new object, a message change or a full invalidation.
            if ((dirtyFlags & 0x13L) != 0) {

                    // With no bound object the defaults stand: the text is null and action and
                    // timeout are false, so fragmentChild is gone while the inner layout and the
                    // message are visible.
                    if (dialogTransaction != null) {
                        // read dialogTransaction.message
                        dialogTransactionMessage = dialogTransaction.getMessage();
                    }
            }
            // 0x19 adds the action bit 0x8 to 0x1 and 0x10. Example: action true gives
            // fragmentChild VISIBLE and the inner layout GONE; action false gives the reverse.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (dialogTransaction != null) {
                        // read dialogTransaction.action
                        dialogTransactionAction = dialogTransaction.isAction();
                    }
                if((dirtyFlags & 0x19L) != 0) {
                    if(dialogTransactionAction) {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x200L;
                    }
                }


                // read dialogTransaction.action ? View.VISIBLE : View.GONE
                dialogTransactionActionViewVISIBLEViewGONE = ((dialogTransactionAction) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read dialogTransaction.action ? View.GONE : View.VISIBLE
                dialogTransactionActionViewGONEViewVISIBLE = ((dialogTransactionAction) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // 0x15 covers the timeout bit 0x4: timeout true hides messageToDisplay, and false
            // shows it.
            if ((dirtyFlags & 0x15L) != 0) {

                    if (dialogTransaction != null) {
                        // read dialogTransaction.timeout
                        dialogTransactionTimeout = dialogTransaction.isTimeout();
                    }
                if((dirtyFlags & 0x15L) != 0) {
                    if(dialogTransactionTimeout) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }


                // read dialogTransaction.timeout ? View.GONE : View.VISIBLE
                dialogTransactionTimeoutViewGONEViewVISIBLE = ((dialogTransactionTimeout) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
        }
        if ((dirtyFlags & 0x10L) != 0) {

            // The listener is attached only on a full invalidation, since mCallback1 never changes
            // afterwards.
            this.cancelButton.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.fragmentChild.setVisibility(dialogTransactionActionViewVISIBLEViewGONE);
            this.mboundView2.setVisibility(dialogTransactionActionViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.messageToDisplay, dialogTransactionMessage);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            this.messageToDisplay.setVisibility(dialogTransactionTimeoutViewGONEViewVISIBLE);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        com.lornerex.dialog.DialogTransactionBind dialogTransaction = mDialogTransaction;
        // dialogTransaction != null
        boolean dialogTransactionJavaLangObjectNull = false;



        dialogTransactionJavaLangObjectNull = (dialogTransaction) != (null);
        // sourceId is not checked because mCallback1, with id 1, is the only callback; a click
        // before any object is bound does nothing.
        if (dialogTransactionJavaLangObjectNull) {


            dialogTransaction.abortRequest();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
