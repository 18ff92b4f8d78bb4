/*
 * Drives the four configuration buttons from a SolvovexBind whose ip and connected properties are
 * observed through slot 0. setSolvovex and the property callbacks only mark low bits in
 * mDirtyFlags. executeBindings takes and clears those bits, reads ip and connected as needed, and
 * rewrites only the buttons tied to the changed bits. Bits 0x1 to 0x8 record what changed. Bits
 * from 0x10 upward are set only in the local copy during a pass, to record which branch of each
 * conditional was taken.
 */
package com.evvador.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvador.R;

/**
 * Drives the configuration buttons from SolvovexBind: the IP button text and enabled state, Login
 * visible only when disconnected with an IP, Logout and Reset only when connected.
 */
public class EditGloryConfigurationFragmentBindingImpl extends EditGloryConfigurationFragmentBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Null because every view is tagged in the layout, so mapBindings finds all of them by
        // tag.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public EditGloryConfigurationFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots: 0 is the root LinearLayout and 1 to 4 are the IP, Login, Logout and Reset
        // buttons.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private EditGloryConfigurationFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field: the SolvovexBind in slot 0.
        super(bindingComponent, root, 1
            , (com.google.android.material.button.MaterialButton) bindings[1]
            , (com.google.android.material.button.MaterialButton) bindings[2]
            , (com.google.android.material.button.MaterialButton) bindings[3]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            );
        this.IPButton.setTag(null);
        this.LoginButton.setTag(null);
        this.LogoutButton.setTag(null);
        this.ResetButton.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 lies in masks 0xb, 0xd and 0xf, so the first pass sets the text, enabled
                // state and visibility of every button.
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
        // 38: solvovex
        if (38 == variableId) {
            setSolvovex((com.evvador.datas.SolvovexBind) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSolvovex(@Nullable com.evvador.datas.SolvovexBind Solvovex) {
        // Registering slot 0 moves the property listener to the new object, so its later changes
        // reach onChangeSolvovex. A null value unregisters the slot.
        updateRegistration(0, Solvovex);
        this.mSolvovex = Solvovex;
        synchronized(this) {
            // 0x1 lies in every mask, so a new holder recomputes all button states.
            mDirtyFlags |= 0x1L;
        }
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
        // fieldId 0 means every property changed, which is treated like a new holder. 14
        // (connected) maps to 0x2 and 27 (ip) maps to 0x4. Any other property returns false and
        // causes no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 14: solvovex.connected
        else if (fieldId == 14) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // 27: solvovex.ip
        else if (fieldId == 27) {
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.evvador.datas.SolvovexBind solvovex = mSolvovex;
        int solvovexConnectedViewVISIBLEViewGONE = 0;
        java.lang.String solvovexIpEmptyIPButtonStringDeviceIpAddressIPSolvovexIp = null;
        java.lang.String ipSolvovexIp = null;
        boolean solvovexIpEmpty = false;
        boolean solvovexConnectedNot = false;
        boolean solvovexConnected = false;
        boolean solvovexIpEmptyNot = false;
        boolean solvovexConnectedNotSolvovexIpEmptyNot = false;
        int solvovexConnectedNotSolvovexIpEmptyNotViewVISIBLEViewGONE = 0;
        java.lang.String solvovexIp = null;

        if ((dirtyFlags & 0xfL) != 0) {

            // 0xd = 0x1|0x4|0x8. The IP text is recomputed when the holder, ip or everything
            // changed, but not when only connected changed.
            if ((dirtyFlags & 0xdL) != 0) {

                // A null solvovex or null IP leaves solvovexIpEmpty false, so the button would
                // show "IP / null".
                if (solvovex != null) {
                    // read solvovex.ip
                    solvovexIp = solvovex.getIp();
                }

                if (solvovexIp != null) {
                    // read solvovex.ip.empty
                    solvovexIpEmpty = solvovexIp.isEmpty();
                }
                // 0x20 marks the empty-IP branch and 0x10 the "IP / " branch. Only 0x10 is tested
                // later, to build the concatenated text.
                if((dirtyFlags & 0xdL) != 0) {
                    if(solvovexIpEmpty) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
            }

                // connected is read whenever any input bit is set, because both the IP button's
                // enabled state and Login's visibility depend on it.
                if (solvovex != null) {
                    // read solvovex.connected
                    solvovexConnected = solvovex.isConnected();
                }
            // 0xb = 0x1|0x2|0x8, the bits that affect the IP button's enabled state and the Logout
            // and Reset visibility.
            if ((dirtyFlags & 0xbL) != 0) {
                if(solvovexConnected) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }

                    // read solvovex.connected ? View.VISIBLE : View.GONE
                    solvovexConnectedViewVISIBLEViewGONE = ((solvovexConnected) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }

                // read !solvovex.connected
                solvovexConnectedNot = !solvovexConnected;
            // 0x80 marks the not-connected branch. It gates the second ip read below, which
            // mirrors the short-circuit of !connected && !ip.empty.
            if ((dirtyFlags & 0xfL) != 0) {
                if(solvovexConnectedNot) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
        }

        // Example: flags 0x2, meaning connected just became false. The ip block above was skipped,
        // so 0x80 makes ip be read here and Login uses the current address. When connected is
        // true, solvovexIpEmptyNot stays false and ip is not read.
        if ((dirtyFlags & 0x80L) != 0) {

                if (solvovex != null) {
                    // read solvovex.ip
                    solvovexIp = solvovex.getIp();
                }

                if (solvovexIp != null) {
                    // read solvovex.ip.empty
                    solvovexIpEmpty = solvovexIp.isEmpty();
                }
            // 0x10 is set again only if an ip-related bit is present, so the IP text is rebuilt
            // only in that case.
            if ((dirtyFlags & 0xdL) != 0) {
                if(solvovexIpEmpty) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }

                // read !solvovex.ip.empty
                solvovexIpEmptyNot = !solvovexIpEmpty;
        }
        if ((dirtyFlags & 0xfL) != 0) {
                // read !solvovex.connected && !solvovex.ip.empty
                solvovexConnectedNotSolvovexIpEmptyNot = solvovexConnectedNot && solvovexIpEmptyNot;
            if((dirtyFlags & 0xfL) != 0) {
                if(solvovexConnectedNotSolvovexIpEmptyNot) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }

                // read !solvovex.connected && !solvovex.ip.empty ? View.VISIBLE : View.GONE
                solvovexConnectedNotSolvovexIpEmptyNotViewVISIBLEViewGONE = ((solvovexConnectedNotSolvovexIpEmptyNot) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        if ((dirtyFlags & 0x10L) != 0) {
                // read "IP / " + solvovex.ip
                ipSolvovexIp = "IP / " + solvovexIp;
        }

        // An empty ip shows the device_ip_address string resource instead of the "IP / " text.
        if ((dirtyFlags & 0xdL) != 0) {
                // read solvovex.ip.empty ? @string/device_ip_address : "IP / " + solvovex.ip
                solvovexIpEmptyIPButtonStringDeviceIpAddressIPSolvovexIp = ((solvovexIpEmpty) ? (IPButton.getResources().getString(R.string.device_ip_address)) : (ipSolvovexIp));
        }
        if ((dirtyFlags & 0xbL) != 0) {

            // The IP button is enabled only while disconnected, and Logout and Reset are shown
            // only while connected. For example, connected true disables the IP button and makes
            // Logout and Reset VISIBLE.
            this.IPButton.setEnabled(solvovexConnectedNot);
            this.LogoutButton.setVisibility(solvovexConnectedViewVISIBLEViewGONE);
            this.ResetButton.setVisibility(solvovexConnectedViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.IPButton, solvovexIpEmptyIPButtonStringDeviceIpAddressIPSolvovexIp);
        }
        // Login depends on both connected and ip, so it is updated whenever any input bit is set.
        if ((dirtyFlags & 0xfL) != 0) {

            this.LoginButton.setVisibility(solvovexConnectedNotSolvovexIpEmptyNotViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): solvovex
        flag 1 (0x2L): solvovex.connected
        flag 2 (0x4L): solvovex.ip
        flag 3 (0x8L): null
        flag 4 (0x10L): solvovex.ip.empty ? @string/device_ip_address : "IP / " + solvovex.ip
        flag 5 (0x20L): solvovex.ip.empty ? @string/device_ip_address : "IP / " + solvovex.ip
        flag 6 (0x40L): !solvovex.connected ? !solvovex.ip.empty : false
        flag 7 (0x80L): !solvovex.connected ? !solvovex.ip.empty : false
        flag 8 (0x100L): solvovex.connected ? View.VISIBLE : View.GONE
        flag 9 (0x200L): solvovex.connected ? View.VISIBLE : View.GONE
        flag 10 (0x400L): !solvovex.connected && !solvovex.ip.empty ? View.VISIBLE : View.GONE
        flag 11 (0x800L): !solvovex.connected && !solvovex.ip.empty ? View.VISIBLE : View.GONE
    flag mapping end*/
}
