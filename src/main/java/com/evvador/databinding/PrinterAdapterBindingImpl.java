/*
 * Renders one MyPrinter into the printer_adapter card: its name, a combined connection line, the
 * type text, which action buttons show, and the enable switch. setPrinter registers the printer as
 * an observable in local slot 0, so its property notifications return through onFieldChange, which
 * maps each known field id to a dirty bit. executeBindings snapshots the bits, recomputes only the
 * value groups whose mask is hit, then applies them to the views. The switch writes its state back
 * through setActivated and also forwards changes to the printer's executeOnStatusChanged. setLog
 * only stores its value.
 */
package com.evvador.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;

public class PrinterAdapterBindingImpl extends PrinterAdapterBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No view has an id without a binding expression, so all ten bound views come from binding
        // tags.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final com.google.android.material.button.MaterialButton mboundView6;
    // listeners
    private OnCheckedChangeListenerImpl mPrinterExecuteOnStatusChangedAndroidWidgetCompoundButtonOnCheckedChangeListener;

    public PrinterAdapterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private PrinterAdapterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field slot, used to observe the printer; bindings index order is 0 card, 1
        // name, 2 connection, 3 type, 4 unnamed text view, 5 switch, 6 unnamed button, 7 edit, 8
        // sync, 9 delete.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (com.google.android.material.card.MaterialCardView) bindings[0]
            , (com.google.android.material.button.MaterialButton) bindings[9]
            , (com.google.android.material.button.MaterialButton) bindings[7]
            , (com.google.android.material.switchmaterial.SwitchMaterial) bindings[5]
            , (com.google.android.material.button.MaterialButton) bindings[8]
            );
        this.PrinterConnection.setTag(null);
        this.PrinterName.setTag(null);
        this.PrinterType.setTag(null);
        this.cv.setTag(null);
        this.deleteLog.setTag(null);
        this.editLog.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView6 = (com.google.android.material.button.MaterialButton) bindings[6];
        this.mboundView6.setTag(null);
        this.switchEnable.setTag(null);
        this.syncLog.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass fills every view and attaches the switch
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x20 is full invalidation; each apply mask (0x21, 0x25, 0x29, 0x31) includes
                // it, so every group is recomputed.
                mDirtyFlags = 0x20L;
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
        // Id 47 routes to setPrinter and 31 to setLog; any other id returns false and changes
        // nothing.
        if (47 == variableId) {
            setPrinter((com.evvador.datas.MyPrinter) variable);
        }
        else if (31 == variableId) {
            setLog((com.evvador.datas.logs.UserLog) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPrinter(@Nullable com.evvador.datas.MyPrinter Printer) {
        // Moves observation to the new printer before storing it, so notifications from a previous
        // printer stop reaching onFieldChange.
        updateRegistration(0, Printer);
        this.mPrinter = Printer;
        synchronized(this) {
            // Bit 0x1 is part of every mask, so a new printer refreshes all views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }
    public void setLog(@Nullable com.evvador.datas.logs.UserLog Log) {
        // Only stored: no dirty bit and no rebind, since no view expression reads the log.
        this.mLog = Log;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the printer registered in setPrinter and is the only slot.
                return onChangePrinter((com.evvador.datas.MyPrinter) object, fieldId);
        }
        return false;
    }
    private boolean onChangePrinter(com.evvador.datas.MyPrinter Printer, int fieldId) {
        // Field id 0 means the whole object changed and gets the same bit as a new printer; the
        // other ids each refresh one group: 40 the name (0x4), 2 activation (0x8), 43 the edit and
        // sync buttons (0x10).
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 40) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 2) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 43) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // Unknown field ids are ignored and cause no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Snapshot and clear under the lock so that notifications arriving mid-pass schedule
            // another pass.
            mDirtyFlags = 0;
        }
        com.evvador.datas.MyPrinter printer = mPrinter;
        java.lang.String printerName = null;
        java.lang.String printerConnectionText = null;
        java.lang.String printerTypesString = null;
        OnCheckedChangeListenerImpl printerExecuteOnStatusChangedListener = null;
        int printerIsAccessLocalViewVISIBLEViewGONE = 0;
        int printerIdLogSuperAdminViewVISIBLEViewGONE = 0;
        int printerIsSuperAdminSecuredViewGONEViewVISIBLE = 0;
        int printerOriginIdViewGONEViewVISIBLE = 0;
        int printerOriginIdViewVISIBLEViewGONE = 0;
        int printerActivatedViewVISIBLEViewGONE = 0;
        int printerActivatedViewGONEViewVISIBLE = 0;
        boolean printerActivated = false;

        // The connection line, the type text, the switch listener and the access-based
        // visibilities are tied to no field id, so only a new printer or full invalidation
        // recomputes them.
        if ((dirtyFlags & 0x21L) != 0) {
            boolean printerIsAccessLocal = false;
            java.lang.String printerModel = null;
            java.lang.String printerAddress = null;
            java.lang.String printerConnection = null;
            java.lang.String printerAccess = null;
            long printerIdLog = 0L;

                // With no printer every local keeps its default, so the line reads "null | null |
                // null | null", the switch is hidden and no forwarding listener is installed.
                if (printer != null) {
                    // read printer.isAccessLocal()
                    printerIsAccessLocal = printer.isAccessLocal();
                    // read printer.getTypesString(getRoot().getContext())
                    printerTypesString = printer.getTypesString(getRoot().getContext());
                    // Created lazily on the first non-null printer.
                    if (mPrinterExecuteOnStatusChangedAndroidWidgetCompoundButtonOnCheckedChangeListener == null) {
                        mPrinterExecuteOnStatusChangedAndroidWidgetCompoundButtonOnCheckedChangeListener = new OnCheckedChangeListenerImpl();
                    }
                    // read printer::executeOnStatusChanged
                    printerExecuteOnStatusChangedListener = mPrinterExecuteOnStatusChangedAndroidWidgetCompoundButtonOnCheckedChangeListener.setValue(printer);
                    // read printer.getModel()
                    printerModel = printer.getModel();
                    // read printer.getAddress()
                    printerAddress = printer.getAddress();
                    // read printer.getConnection()
                    printerConnection = printer.getConnection();
                    // read printer.idLog
                    printerIdLog = printer.idLog;
                    // read printer.getAccess()
                    printerAccess = printer.getAccess();
                }
            if (printerIsAccessLocal) {
                    dirtyFlags |= 0x2000L;
            }
            else {
                    dirtyFlags |= 0x1000L;
            }
            // read printer.isAccessLocal() ? View.VISIBLE : View.GONE
            printerIsAccessLocalViewVISIBLEViewGONE = ((printerIsAccessLocal) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // read printer.idLog == -999
            boolean printerIdLogSuperAdmin = printerIdLog == -999L;
            // read MyPrinter.isSuperAdminSecured(printer.idLog)
            boolean printerIsSuperAdminSecured = com.evvador.datas.MyPrinter.isSuperAdminSecured(printerIdLog);
            if (printerIdLogSuperAdmin) {
                    dirtyFlags |= 0x8000L;
            }
            else {
                    dirtyFlags |= 0x4000L;
            }
            if (printerIsSuperAdminSecured) {
                    dirtyFlags |= 0x800L;
            }
            else {
                    dirtyFlags |= 0x400L;
            }
            // read connection | address | model | access
            printerConnectionText = printerConnection + " | " + printerAddress + " | " + printerModel + " | " + printerAccess;
            // read printer.idLog == -999 ? View.VISIBLE : View.GONE
            printerIdLogSuperAdminViewVISIBLEViewGONE = ((printerIdLogSuperAdmin) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // read MyPrinter.isSuperAdminSecured(printer.idLog) ? View.GONE : View.VISIBLE
            printerIsSuperAdminSecuredViewGONEViewVISIBLE = ((printerIsSuperAdminSecured) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }

        // Edit and sync are shown alternately: an originId above zero shows sync and hides edit,
        // while zero or below (including a null printer) shows edit only.
        if ((dirtyFlags & 0x31L) != 0) {
            long printerOriginId = 0L;

                if (printer != null) {
                    // read printer.originId
                    printerOriginId = printer.getOriginId();
                }


                // read printer.originId > 0
                boolean printerOriginIdGreaterThanZero = ((printerOriginId) > (0L));
            if (printerOriginIdGreaterThanZero) {
                    dirtyFlags |= 0x200L;
                                dirtyFlags |= 0x80000L;
            }
            else {
                    dirtyFlags |= 0x100L;
                                dirtyFlags |= 0x40000L;
            }
            // read printer.originId > 0 ? View.GONE : View.VISIBLE
            printerOriginIdViewGONEViewVISIBLE = (printerOriginIdGreaterThanZero) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
            // read printer.originId > 0 ? View.VISIBLE : View.GONE
            printerOriginIdViewVISIBLEViewGONE = (printerOriginIdGreaterThanZero) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
        }

        // The name refreshes on a new printer, on field id 40 or on full invalidation.
        if ((dirtyFlags & 0x25L) != 0) {

                if (printer != null) {
                    // read printer.getName()
                    printerName = printer.getName();
                }
        }

        // Activation decides whether the type text or the slot-4 text view is visible, and it sets
        // the switch; a null printer counts as not activated.
        if ((dirtyFlags & 0x29L) != 0) {



                if (printer != null) {
                    // read printer.isActivated()
                    printerActivated = printer.isActivated();
                }
            if (printerActivated) {
                    dirtyFlags |= 0x80L;
                                dirtyFlags |= 0x20000L;
            }
            else {
                    dirtyFlags |= 0x40L;
                                dirtyFlags |= 0x10000L;
            }
            // read printer.isActivated() ? View.VISIBLE : View.GONE
            printerActivatedViewVISIBLEViewGONE = (printerActivated) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
            // read printer.isActivated() ? View.GONE : View.VISIBLE
            printerActivatedViewGONEViewVISIBLE = (printerActivated) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
        }
        if ((dirtyFlags & 0x21L) != 0) {

            // Applies the group computed in the 0x21 block.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.PrinterConnection, printerConnectionText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.PrinterType, printerTypesString);
            this.deleteLog.setVisibility(printerIsSuperAdminSecuredViewGONEViewVISIBLE);
            this.mboundView6.setVisibility(printerIdLogSuperAdminViewVISIBLEViewGONE);
            this.switchEnable.setVisibility(printerIsAccessLocalViewVISIBLEViewGONE);
            // The switch gets both the forwarding listener and the inverse listener that writes
            // its state back into the printer.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.switchEnable, printerExecuteOnStatusChangedListener, switchEnableandroidCheckedAttrChanged);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.PrinterName, printerName);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            // The type text and the slot-4 view are shown alternately, never together.
            this.PrinterType.setVisibility(printerActivatedViewVISIBLEViewGONE);
            this.mboundView4.setVisibility(printerActivatedViewGONEViewVISIBLE);
            // When both groups are dirty this runs after the listeners above are attached, so a
            // change of state here also reaches them.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchEnable, printerActivated);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // Applies the alternate edit and sync visibilities from originId.
            this.editLog.setVisibility(printerOriginIdViewGONEViewVISIBLE);
            this.syncLog.setVisibility(printerOriginIdViewVISIBLEViewGONE);
        }
    }
    private InverseBindingListener switchEnableandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of printer.activated
            //         is printer.setActivated((boolean) callbackArg_0)
            boolean callbackArg_0 = switchEnable.isChecked();
            // printer
            com.evvador.datas.MyPrinter printer = mPrinter;
            // printer != null
            boolean printerJavaLangObjectNull = (printer) != (null);
            // User toggles made while no printer is bound are dropped.
            if (printerJavaLangObjectNull) {
                printer.setActivated(((boolean) (callbackArg_0)));
            }
        }
    };
    /**
     * Shared listener that forwards check changes to the printer's executeOnStatusChanged;
     * setValue returns null for a null printer, so callers then install nothing.
     */
    public static class OnCheckedChangeListenerImpl implements android.widget.CompoundButton.OnCheckedChangeListener{
        private com.evvador.datas.MyPrinter value;
        public OnCheckedChangeListenerImpl setValue(com.evvador.datas.MyPrinter value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onCheckedChanged(android.widget.CompoundButton arg0, boolean arg1) {
            // Forwards the switch and its new state to the printer last passed to setValue.
            this.value.executeOnStatusChanged(arg0, arg1);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
