/*
 * Binds a Client and a MerchantAccount to the general section of the edit-client form, and copies
 * the user's edits back into the Client. Each observable Client property owns one bit in
 * mDirtyFlags. Setters and property notifications set bits, and executeBindings takes a snapshot
 * of the flags, clears them, rereads only the getters whose masks match and pushes the values into
 * the views. invalidateAll sets the 0x400000 bit, which is part of every mask, so a full refresh
 * rewrites every view; it is also the only time the text watchers and checkbox listeners are
 * attached. Those listeners run the reverse path: each reads its widget and calls the matching
 * Client setter when mClient is not null. Only the Client is registered for change notifications;
 * MerchantAccount values are reread only after its setter or a full invalidation.
 */
package com.evvador.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;

/**
 * Concrete binding for the edit-client general layout. The parent declares the public view fields
 * and mClient and mMerchantAccount; this class adds variable setting, per-property dirty tracking,
 * the two-way listeners and the view update pass.
 */
public class FragmentEditClientGeneralBindingImpl extends FragmentEditClientGeneralBinding  {

    /**
     * Null because this layout declares no included sub-layouts whose bindings must be created
     * alongside this one.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the array that mapBindings fills. Tagged views take slots 0 to 25
     * and this table places the rest at 26 to 47, which is why the public constructor asks for 48
     * slots.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each slot number here must match the cast in the private constructor. For example,
        // R.id.clientGroup is put at 47 and bindings[47] is passed to the parent as a Spinner; a
        // mismatch would give a ClassCastException or a wrong view.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.layoutTypeclient, 26);
        sViewsWithIds.put(R.id.spinnerFilterClient, 27);
        sViewsWithIds.put(R.id.input_layout_society, 28);
        sViewsWithIds.put(R.id.input_layout_address, 29);
        sViewsWithIds.put(R.id.input_layout_postal_code, 30);
        sViewsWithIds.put(R.id.input_layout_city, 31);
        sViewsWithIds.put(R.id.input_layout_mail, 32);
        sViewsWithIds.put(R.id.input_layout_mail_2, 33);
        sViewsWithIds.put(R.id.input_layout_phone, 34);
        sViewsWithIds.put(R.id.spinnerPhone2Country, 35);
        sViewsWithIds.put(R.id.input_layout_phone_2, 36);
        sViewsWithIds.put(R.id.linear_layout_attributes, 37);
        // The framework list id is stored at slot 38, and the private constructor casts that slot
        // to a RecyclerView.
        sViewsWithIds.put(android.R.id.list, 38);
        sViewsWithIds.put(R.id.input_layout_siret, 39);
        sViewsWithIds.put(R.id.input_layout_naf, 40);
        sViewsWithIds.put(R.id.input_layout_tva, 41);
        sViewsWithIds.put(R.id.input_layout_description, 42);
        sViewsWithIds.put(R.id.input_layout_reference, 43);
        sViewsWithIds.put(R.id.spinnerClientBirthDay, 44);
        sViewsWithIds.put(R.id.spinnerClientBirthMonth, 45);
        sViewsWithIds.put(R.id.spinnerClientBirthYear, 46);
        sViewsWithIds.put(R.id.clientGroup, 47);
    }
    // Inverse Binding Event Handlers
    private InverseBindingListener checkboxEnableMarketingandroidCheckedAttrChanged = new InverseBindingListener() {
        // Runs when the marketing checkbox changes state, whether by a tap or by setChecked during
        // a bind. It reads isChecked and stores it on whichever client is bound at that moment.
        @Override
        public void onChange() {
            // Inverse of client.enableMarketing
            //         is client.setEnableMarketing((boolean) callbackArg_0)
            boolean callbackArg_0 = checkboxEnableMarketing.isChecked();
            // localize variables for thread safety
            // client
            Client client = mClient;

            // With no client bound, the new checkbox state is dropped and nothing is stored or
            // reported.
            if ((client != null) ? true : false) {
                client.setEnableMarketing(callbackArg_0);
            }
        }
    };
    /**
     * Same write-back for the supplier checkbox. It stays attached while executeBindings hides the
     * box for person clients; hiding does not detach it.
     */
    private InverseBindingListener checkboxIsSupplierandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.isSupplier
            //         is client.setIsSupplier((boolean) callbackArg_0)
            boolean callbackArg_0 = checkboxIsSupplier.isChecked();
            // localize variables for thread safety
            // client
            Client client = mClient;

            // Only the supplier flag is written. The category that decides this box's visibility
            // is never touched from here.
            if ((client != null) ? true : false) {
                client.setIsSupplier(callbackArg_0);
            }
        }
    };
    /**
     * Write-back for the sendBy checkbox. When mClient is null, the click leaves no trace in any
     * model.
     */
    private InverseBindingListener checkboxSendByClientandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.sendBy
            //         is client.setSendBy((boolean) callbackArg_0)
            boolean callbackArg_0 = checkboxSendByClient.isChecked();
            // localize variables for thread safety
            // client
            Client client = mClient;
            // client != null
            boolean clientJavaLangObjectNull = false;



            // The test uses the local copy, so the setter below is called on the same object that
            // passed the check, even if setClient replaces mClient in between.
            clientJavaLangObjectNull = (client) != (null);
            if (clientJavaLangObjectNull) {


                client.setSendBy(callbackArg_0);
            }
        }
    };
    /**
     * Text watcher callback for the description box. getTextString turns the current EditText
     * contents into a String, and that whole string replaces client.description on each text
     * change.
     */
    private InverseBindingListener inputDescriptionandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.description
            //         is client.setDescription((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputDescription);
            // localize variables for thread safety
            // client
            Client client = mClient;
            // client != null
            boolean clientJavaLangObjectNull = false;



            clientJavaLangObjectNull = (client) != (null);
            if (clientJavaLangObjectNull) {


                // An emptied box stores an empty string here, not null; null reaches the model
                // only through setDescription callers elsewhere.
                client.setDescription(callbackArg_0);
            }
        }
    };
    /**
     * Write-back for the primary mail box. executeBindings disables this box when
     * client.idClientAccount is above zero, so for those clients the user cannot type here.
     */
    private InverseBindingListener inputMailandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.mail
            //         is client.setMail((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputMail);
            // localize variables for thread safety
            // client
            Client client = mClient;
            // client != null
            boolean clientJavaLangObjectNull = false;



            clientJavaLangObjectNull = (client) != (null);
            if (clientJavaLangObjectNull) {


                client.setMail(callbackArg_0);
            }
        }
    };
    /**
     * inputMail2 is the second mail box. Its text goes to setSecondaryMail, and executeBindings
     * fills it from getSecondaryMail, so both directions use the secondary property.
     */
    private InverseBindingListener inputMail2androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.secondaryMail
            //         is client.setSecondaryMail((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputMail2);
            // localize variables for thread safety
            // client
            Client client = mClient;
            // client != null
            boolean clientJavaLangObjectNull = false;



            clientJavaLangObjectNull = (client) != (null);
            if (clientJavaLangObjectNull) {


                client.setSecondaryMail(callbackArg_0);
            }
        }
    };
    /**
     * Write-back for the NAF box. The string is stored exactly as typed, with no trimming or
     * validation in this class.
     */
    private InverseBindingListener inputNafandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.naf
            //         is client.setNaf((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputNaf);
            // localize variables for thread safety
            // client
            Client client = mClient;
            // client != null
            boolean clientJavaLangObjectNull = false;



            clientJavaLangObjectNull = (client) != (null);
            if (clientJavaLangObjectNull) {


                client.setNaf(callbackArg_0);
            }
        }
    };
    /**
     * Despite the widget name, inputPhone is paired with client.mobile in both directions:
     * executeBindings fills it from getMobile and this callback calls setMobile. Like inputMail,
     * it is disabled when the client has an account id above zero.
     */
    private InverseBindingListener inputPhoneandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.mobile
            //         is client.setMobile((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputPhone);
            // localize variables for thread safety
            // client
            Client client = mClient;
            // client != null
            boolean clientJavaLangObjectNull = false;



            clientJavaLangObjectNull = (client) != (null);
            if (clientJavaLangObjectNull) {


                client.setMobile(callbackArg_0);
            }
        }
    };
    /**
     * inputPhone2 is paired with client.phone, the opposite of what its name beside inputPhone
     * suggests. If the pairing changes, this callback and the setText for inputPhone2 in
     * executeBindings must change together.
     */
    private InverseBindingListener inputPhone2androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.phone
            //         is client.setPhone((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputPhone2);
            // localize variables for thread safety
            // client
            Client client = mClient;
            // client != null
            boolean clientJavaLangObjectNull = false;



            clientJavaLangObjectNull = (client) != (null);
            if (clientJavaLangObjectNull) {


                client.setPhone(callbackArg_0);
            }
        }
    };
    /**
     * Write-back for the reference box. executeBindings disables the box when the merchant account
     * reports the cashless option, so typing reaches this path only when that option is off or no
     * account is set.
     */
    private InverseBindingListener inputReferenceandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.reference
            //         is client.setReference((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputReference);
            // localize variables for thread safety
            // client
            Client client = mClient;
            // client != null
            boolean clientJavaLangObjectNull = false;



            clientJavaLangObjectNull = (client) != (null);
            if (clientJavaLangObjectNull) {


                client.setReference(callbackArg_0);
            }
        }
    };
    /**
     * Write-back for the SIRET box into client.setSiret. The raw text is stored, and an empty box
     * stores an empty string.
     */
    private InverseBindingListener inputSiretandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.siret
            //         is client.setSiret((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputSiret);
            // localize variables for thread safety
            // client
            Client client = mClient;
            // client != null
            boolean clientJavaLangObjectNull = false;



            clientJavaLangObjectNull = (client) != (null);
            if (clientJavaLangObjectNull) {


                client.setSiret(callbackArg_0);
            }
        }
    };
    /**
     * Write-back for the TVA box into client.setTva. Like every watcher here, it exists only after
     * a full bind has attached it.
     */
    private InverseBindingListener inputTvaandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.tva
            //         is client.setTva((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputTva);
            // localize variables for thread safety
            // client
            Client client = mClient;
            // client != null
            boolean clientJavaLangObjectNull = false;



            clientJavaLangObjectNull = (client) != (null);
            if (clientJavaLangObjectNull) {


                client.setTva(callbackArg_0);
            }
        }
    };
    /**
     * mboundView10 is the city field (bindings slot 10). Its text goes into setCity, and getCity
     * refills it when the 0x200 bit or a full refresh marks it dirty.
     */
    private InverseBindingListener mboundView10androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.city
            //         is client.setCity((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView10);
            // localize variables for thread safety
            // client
            Client client = mClient;
            // client != null
            boolean clientJavaLangObjectNull = false;



            clientJavaLangObjectNull = (client) != (null);
            if (clientJavaLangObjectNull) {


                client.setCity(callbackArg_0);
            }
        }
    };
    /**
     * mboundView3 edits client.lastName. The locals are declared in a different order from the
     * other callbacks, which does not change the result.
     */
    private InverseBindingListener mboundView3androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.lastName
            //         is client.setLastName((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView3);
            // localize variables for thread safety
            // client != null
            boolean clientJavaLangObjectNull = false;
            // client
            Client client = mClient;



            clientJavaLangObjectNull = (client) != (null);
            if (clientJavaLangObjectNull) {


                client.setLastName(callbackArg_0);
            }
        }
    };
    /**
     * mboundView5 is the first-name field. It is refreshed from getFirstName under the 0x400011
     * mask.
     */
    private InverseBindingListener mboundView5androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.firstName
            //         is client.setFirstName((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView5);
            // localize variables for thread safety
            // client
            Client client = mClient;
            // client != null
            boolean clientJavaLangObjectNull = false;



            clientJavaLangObjectNull = (client) != (null);
            if (clientJavaLangObjectNull) {


                client.setFirstName(callbackArg_0);
            }
        }
    };
    /**
     * mboundView6 is the society field. Edits go to setSociety whatever the client category is.
     */
    private InverseBindingListener mboundView6androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.society
            //         is client.setSociety((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView6);
            // localize variables for thread safety
            // client
            Client client = mClient;
            // client != null
            boolean clientJavaLangObjectNull = false;



            clientJavaLangObjectNull = (client) != (null);
            if (clientJavaLangObjectNull) {


                client.setSociety(callbackArg_0);
            }
        }
    };
    /**
     * mboundView8 is the address field, refreshed under the 0x400081 mask.
     */
    private InverseBindingListener mboundView8androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.address
            //         is client.setAddress((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView8);
            // localize variables for thread safety
            // client
            Client client = mClient;
            // client != null
            boolean clientJavaLangObjectNull = false;



            clientJavaLangObjectNull = (client) != (null);
            if (clientJavaLangObjectNull) {


                client.setAddress(callbackArg_0);
            }
        }
    };
    /**
     * mboundView9 is the postal-code field. The value is handled as a String throughout, so
     * leading zeros the user types are kept as typed.
     */
    private InverseBindingListener mboundView9androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.postalCode
            //         is client.setPostalCode((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView9);
            // localize variables for thread safety
            // client != null
            boolean clientJavaLangObjectNull = false;
            // client
            Client client = mClient;



            clientJavaLangObjectNull = (client) != (null);
            if (clientJavaLangObjectNull) {


                client.setPostalCode(callbackArg_0);
            }
        }
    };
    // views
    private final android.widget.EditText mboundView10;
    /**
     * mboundView11 and mboundView15 are TextViews that receive only a visibility. They are VISIBLE
     * when client.idClientAccount is above zero and GONE otherwise.
     */
    private final android.widget.TextView mboundView11;
    private final android.widget.TextView mboundView15;
    /**
     * mboundView2 and mboundView4 are TextInputLayouts that receive only a visibility: VISIBLE for
     * person clients and GONE for every other category.
     */
    private final com.google.android.material.textfield.TextInputLayout mboundView2;
    /**
     * The private EditTexts 3, 5, 6, 8, 9 and 10 each have exactly one text watcher above, for
     * last name, first name, society, address, postal code and city respectively.
     */
    private final android.widget.EditText mboundView3;
    private final com.google.android.material.textfield.TextInputLayout mboundView4;
    private final android.widget.EditText mboundView5;
    private final android.widget.EditText mboundView6;
    private final android.widget.EditText mboundView8;
    private final android.widget.EditText mboundView9;
    // state
    private long mDirtyFlags = -1L;
    /**
     * mapBindings walks the root's view tree and fills a 48-slot array from the layout's binding
     * tags and from sViewsWithIds. The array is then handed to the private constructor, which
     * reads views from it by slot.
     */
    public FragmentEditClientGeneralBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 48, sIncludes, sViewsWithIds));
    }
    /**
     * Receives the filled array and casts each slot to the view type the parent expects. Slot 0 is
     * the NestedScrollView that forms the root.
     */
    private FragmentEditClientGeneralBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observable-field slot in the parent. setClient uses it at index 0,
        // and onFieldChange expects changes only from that index.
        super(bindingComponent, root, 1
            , (android.widget.CheckBox) bindings[18]
            , (android.widget.CheckBox) bindings[7]
            , (android.widget.CheckBox) bindings[23]
            , (android.widget.Spinner) bindings[1]
            , (android.widget.Spinner) bindings[47]
            , (android.widget.EditText) bindings[24]
            , (com.google.android.material.textfield.TextInputLayout) bindings[29]
            , (com.google.android.material.textfield.TextInputLayout) bindings[31]
            , (com.google.android.material.textfield.TextInputLayout) bindings[42]
            , (com.google.android.material.textfield.TextInputLayout) bindings[32]
            , (com.google.android.material.textfield.TextInputLayout) bindings[33]
            , (com.google.android.material.textfield.TextInputLayout) bindings[40]
            , (com.google.android.material.textfield.TextInputLayout) bindings[34]
            , (com.google.android.material.textfield.TextInputLayout) bindings[36]
            , (com.google.android.material.textfield.TextInputLayout) bindings[30]
            , (com.google.android.material.textfield.TextInputLayout) bindings[43]
            , (com.google.android.material.textfield.TextInputLayout) bindings[39]
            , (com.google.android.material.textfield.TextInputLayout) bindings[28]
            , (com.google.android.material.textfield.TextInputLayout) bindings[41]
            , (android.widget.EditText) bindings[12]
            , (android.widget.EditText) bindings[13]
            , (android.widget.EditText) bindings[21]
            , (android.widget.EditText) bindings[16]
            , (android.widget.EditText) bindings[17]
            , (android.widget.EditText) bindings[25]
            , (android.widget.EditText) bindings[20]
            , (android.widget.EditText) bindings[22]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.LinearLayout) bindings[37]
            , (androidx.recyclerview.widget.RecyclerView) bindings[38]
            , (androidx.core.widget.NestedScrollView) bindings[0]
            , (android.widget.Spinner) bindings[44]
            , (android.widget.Spinner) bindings[45]
            , (android.widget.Spinner) bindings[46]
            , (android.widget.Spinner) bindings[27]
            , (android.widget.Spinner) bindings[35]
            , (android.widget.Spinner) bindings[14]
            );
        // Clearing each tag removes the marker the layout used during mapping, so the view's tag
        // is free after construction.
        this.checkboxEnableMarketing.setTag(null);
        this.checkboxIsSupplier.setTag(null);
        this.checkboxSendByClient.setTag(null);
        this.civility.setTag(null);
        this.inputDescription.setTag(null);
        this.inputMail.setTag(null);
        this.inputMail2.setTag(null);
        this.inputNaf.setTag(null);
        this.inputPhone.setTag(null);
        this.inputPhone2.setTag(null);
        this.inputReference.setTag(null);
        this.inputSiret.setTag(null);
        this.inputTva.setTag(null);
        this.juridicLayout.setTag(null);
        // Views kept only in this class are assigned from the same array and have their tags
        // cleared in the same way as the parent's fields.
        this.mboundView10 = (android.widget.EditText) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView15 = (android.widget.TextView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView2 = (com.google.android.material.textfield.TextInputLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.EditText) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.google.android.material.textfield.TextInputLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.EditText) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.EditText) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView8 = (android.widget.EditText) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.EditText) bindings[9];
        this.mboundView9.setTag(null);
        this.nestedScrollView.setTag(null);
        this.spinnerPhoneCountry.setTag(null);
        // Links this binding to the root view so it can later be found from that view.
        setRootTag(root);
        // mDirtyFlags starts at -1. This call replaces it with the single full-refresh bit and
        // schedules the first executeBindings, which also attaches the listeners.
        invalidateAll();
    }

    /**
     * Forces a complete rebind on the next pass, including reattaching all two-way listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR is enough, because 0x400000 appears in every mask that
                // executeBindings tests, so this one bit selects every read and every view update.
                mDirtyFlags = 0x400000L;
        }
        // Only schedules executeBindings; views keep their old values until that pass runs.
        requestRebind();
    }

    /**
     * True while any bit is waiting, even one set only by a merchant account change. False only
     * after executeBindings has cleared the flags and nothing new has arrived.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches by variable id: 34 is merchantAccount and 13 is client. Any other id leaves the
     * binding unchanged and returns false, so the caller can tell that the variable does not
     * belong to this layout.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 34: merchantAccount, 13: client
        if (34 == variableId) {
            setMerchantAccount((com.evvador.datas.account.MerchantAccount) variable);
        }
        else if (13 == variableId) {
            setClient((com.evvador.datas.clients.Client) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the account and marks it dirty. No observer is registered on it, so changes inside
     * the account take effect only after this setter or invalidateAll is called again.
     */
    @Override
    public void setMerchantAccount(@Nullable MerchantAccount MerchantAccount) {
        this.mMerchantAccount = MerchantAccount;
        synchronized(this) {
            // The 0x2 bit matches only the 0x400002 masks, so a new account rereads
            // hasCashlessOption and updates just the reference box's enabled state.
            mDirtyFlags |= 0x2L;
        }
        // Notifies observers of this binding that the merchantAccount variable, id 34, has
        // changed.
        notifyPropertyChanged(34);
        super.requestRebind();
    }
    /**
     * Switches the bound client and schedules a rebind. The listeners read mClient when they fire,
     * so they follow the new client without being reattached.
     */
    @Override
    public void setClient(@Nullable Client Client) {
        // Registration at local slot 0 routes property changes from the new client into
        // onFieldChange with localFieldId 0. It is done before the field assignment, so the slot
        // always tracks the object being stored.
        updateRegistration(0, Client);
        this.mClient = Client;
        synchronized(this) {
            // Every client mask contains 0x1, so a new client rereads every getter. With a null
            // client, every text becomes null, every checkbox false, and the account-dependent
            // fields enabled with their labels hidden.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    /**
     * Called when a registered observable reports a change. Only slot 0 is ever registered, so any
     * other local id returns false and schedules nothing.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeClient((com.evvador.datas.clients.Client) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a client property id into one dirty bit, and returns true so the parent schedules a
     * rebind. Example: a city change arrives as field 11, sets 0x200, and in executeBindings only
     * the 0x400201 mask then passes, so only mboundView10 is rewritten.
     */
    private boolean onChangeClient(Client Client, int fieldId) {
        // whole client
        if (fieldId == 0) {
            // Field id 0 means the whole client changed, so it reuses the same 0x1 bit that a new
            // client sets, and every client value is reread.
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // client.category
        else if (fieldId == 10) {
            // Category bit 0x4. It feeds only the 0x400005 mask, which recomputes the person test
            // and the visibility of five views.
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // client.lastName
        else if (fieldId == 30) {
            // Each branch below follows the same scheme: one bit per property, from 0x8 for
            // lastName up to 0x200000 for reference, all below the 0x400000 full-refresh bit.
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // client.firstName
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // client.society
        else if (fieldId == 56) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // client.isSupplier
        else if (fieldId == 29) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // client.address
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // client.postalCode
        else if (fieldId == 46) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // client.city
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // client.idClientAccount
        else if (fieldId == 26) {
            // The idClientAccount bit 0x400 drives both the enabled state of the mail box, the
            // mobile box and the phone country spinner, and the visibility of mboundView11 and
            // mboundView15.
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // client.mail
        else if (fieldId == 32) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        // client.secondaryMail
        else if (fieldId == 52) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        // client.mobile
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        // client.phone
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        // client.enableMarketing
        else if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        // client.siret
        else if (fieldId == 55) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        // client.naf
        else if (fieldId == 39) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        // client.tva
        else if (fieldId == 58) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        // client.sendBy
        else if (fieldId == 53) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        // client.description
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        // client.reference
        else if (fieldId == 50) {
            synchronized(this) {
                    mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        // Property ids with no bound view return false, so such changes never trigger a rebind.
        return false;
    }

    /**
     * Applies pending changes to the views in two phases: it first reads the needed values from
     * the client and account, then updates every view whose mask matches the snapshot.
     */
    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed under the lock. A change that arrives while views are
        // updated then sets fresh bits and leads to another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what views receive when the client or account is null: null strings,
        // false booleans and zero numbers.
        int clientCategory = 0;
        java.lang.String clientPostalCode = null;
        java.lang.String clientMobile = null;
        long clientIdClientAccount = 0;
        boolean clientIdClientAccountGreaterThanZero = false;
        boolean clientIdClientAccountInt0JavaLangBooleanFalse = false;
        java.lang.String clientAddress = null;
        java.lang.String clientLastName = null;
        java.lang.String clientCity = null;
        boolean accesstoCashlessJavaLangBooleanFalse = false;
        java.lang.String clientTva = null;
        java.lang.String clientMail = null;
        boolean clientEnableMarketing = false;
        int clientIdClientAccountInt0ViewGONEInt8ViewVISIBLE = 0;
        java.lang.String clientSiret = null;
        java.lang.String clientFirstName = null;
        java.lang.String clientSecondaryMail = null;
        java.lang.String clientNaf = null;
        boolean clientSendBy = false;
        int clientCategoryEqualsCATEGORYPERSONInt0ViewGONEInt8ViewVISIBLE = 0;
        java.lang.String clientDescription = null;
        boolean clientIsSupplier = false;
        java.lang.String clientPhone = null;
        java.lang.String clientSociety = null;
        boolean accesstoCashless = false;
        int clientCategoryEqualsCATEGORYPERSONInt8ViewVISIBLEInt0ViewGONE = 0;
        int categoryPerson = 0;
        boolean clientCategoryEqualsCATEGORYPERSON = false;
        // The two variables are read once, so a single pass works with one client and one account
        // even if a setter runs at the same time.
        com.evvador.datas.clients.Client client = mClient;
        com.evvador.datas.account.MerchantAccount merchantAccount = mMerchantAccount;
        java.lang.String clientReference = null;

        // Runs for a new client (0x1), a category change (0x4) or a full refresh.
        if ((dirtyFlags & 0x400005L) != 0) {
            // read Client.CATEGORY_PERSON
            categoryPerson = Client.CATEGORY_PERSON;
            // Without a client, the category stays 0 and is compared with Client.CATEGORY_PERSON
            // as it stands.
            if(client != null) {
                // read client.category
                clientCategory = client.getCategory();
            }


            // read client.category == Client.CATEGORY_PERSON
            clientCategoryEqualsCATEGORYPERSON = (clientCategory) == (categoryPerson);
            // Repeats the outer test, so it always passes here.
            if((dirtyFlags & 0x400005L) != 0) {
                // Records the chosen branch in the local flags: 0x10000000 and 0x40000000 for a
                // person, 0x8000000 and 0x20000000 otherwise.
                if(clientCategoryEqualsCATEGORYPERSON) {
                        dirtyFlags |= 0x10000000L;
                        dirtyFlags |= 0x40000000L;
                }
                else {
                        dirtyFlags |= 0x8000000L;
                        dirtyFlags |= 0x20000000L;
                }
            }


            // read client.category == Client.CATEGORY_PERSON ? View.GONE : View.VISIBLE
            clientCategoryEqualsCATEGORYPERSONInt0ViewGONEInt8ViewVISIBLE = ((clientCategoryEqualsCATEGORYPERSON) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            // read client.category == Client.CATEGORY_PERSON ? View.VISIBLE : View.GONE
            clientCategoryEqualsCATEGORYPERSONInt8ViewVISIBLEInt0ViewGONE = ((clientCategoryEqualsCATEGORYPERSON) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Each single-property read below uses a mask made of 0x400000, 0x1 and that property's
        // bit. For mobile that is 0x402001, so the read runs on a full refresh, a new client or a
        // mobile change.
        if ((dirtyFlags & 0x402001L) != 0) {

            if(client != null) {
                // read client.mobile
                clientMobile = client.getMobile();
            }
        }
        // Runs when the account was set or on a full refresh. A null account leaves
        // accesstoCashless false, so its negation comes out true and the reference box stays
        // enabled.
        if ((dirtyFlags & 0x400002L) != 0) {

            if(merchantAccount != null) {
                // read merchantAccount.hasCashlessOption()
                accesstoCashless = merchantAccount.hasCashlessOption();
            }


                // read merchantAccount.hasCashlessOption() ? false : true
                accesstoCashlessJavaLangBooleanFalse = ((accesstoCashless) ? (false) : (true));
        }
        if ((dirtyFlags & 0x400011L) != 0) {

            if(client != null) {
                // read client.firstName
                clientFirstName = client.getFirstName();
            }
        }
        if ((dirtyFlags & 0x400801L) != 0) {

            if(client != null) {
                // read client.mail
                clientMail = client.getMail();
            }
        }

        if ((dirtyFlags & 0x400081L) != 0) {

            if(client != null) {
                // read client.address
                clientAddress = client.getAddress();
            }
        }
        if ((dirtyFlags & 0x400101L) != 0) {

            if(client != null) {
                // read client.postalCode
                clientPostalCode = client.getPostalCode();
            }
        }
        if ((dirtyFlags & 0x400201L) != 0) {

            if(client != null) {
                // read client.city
                clientCity = client.getCity();
            }

        }
        // sendBy uses the mask 0x480001, the same one that later gates setChecked on
        // checkboxSendByClient, so a value is only ever read when it will be shown.
        if ((dirtyFlags & 0x480001L) != 0) {

            if(client != null) {
                // read client.sendBy
                clientSendBy = client.getSendBy();
            }
        }
        if ((dirtyFlags & 0x420001L) != 0) {

            if(client != null) {
                // read client.naf
                clientNaf = client.getNaf();
            }
        }
        if ((dirtyFlags & 0x404001L) != 0) {

            if(client != null) {
                // read client.phone
                clientPhone = client.getPhone();
            }
        }

        if ((dirtyFlags & 0x400009L) != 0) {

            if(client != null) {
                // read client.lastName
                clientLastName = client.getLastName();
            }
        }
        if ((dirtyFlags & 0x410001L) != 0) {

            if(client != null) {
                // read client.siret
                clientSiret = client.getSiret();
            }
        }
        if ((dirtyFlags & 0x401001L) != 0) {

            if(client != null) {
                // read client.secondaryMail
                clientSecondaryMail = client.getSecondaryMail();
            }
        }
        if ((dirtyFlags & 0x408001L) != 0) {

            if(client != null) {
                // read client.enableMarketing
                clientEnableMarketing = client.getEnableMarketing();
            }
        }
        // Derives the account-linked states. Example: an id of 42 is above zero, so the inputs are
        // disabled and the two labels are VISIBLE. An id of 0, or no client at all, leaves the
        // inputs enabled and the labels GONE.
        if ((dirtyFlags & 0x400401L) != 0) {

            if(client != null) {
                // read client.idClientAccount
                clientIdClientAccount = client.getIdClientAccount();
            }


            // read client.idClientAccount > 0
            clientIdClientAccountGreaterThanZero = (clientIdClientAccount) > (0);
            // Again repeats the outer test. It marks 0x1000000 and 0x4000000 for a positive id,
            // and 0x800000 and 0x2000000 otherwise.
            if((dirtyFlags & 0x400401L) != 0) {
                if(clientIdClientAccountGreaterThanZero) {
                        dirtyFlags |= 0x1000000L;
                        dirtyFlags |= 0x4000000L;
                }
                else {
                        dirtyFlags |= 0x800000L;
                        dirtyFlags |= 0x2000000L;
                }
            }


            // read client.idClientAccount > 0 ? false : true
            clientIdClientAccountInt0JavaLangBooleanFalse = !clientIdClientAccountGreaterThanZero;
            // read client.idClientAccount > 0 ? View.VISIBLE : View.GONE
            clientIdClientAccountInt0ViewGONEInt8ViewVISIBLE = ((clientIdClientAccountGreaterThanZero) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        // Description and reference use the high property bits 0x100000 and 0x200000, so their
        // masks are 0x500001 and 0x600001.
        if ((dirtyFlags & 0x500001L) != 0) {

            if(client != null) {
                // read client.description
                clientDescription = client.getDescription();
            }
        }
        if ((dirtyFlags & 0x400041L) != 0) {

            if(client != null) {
                // read client.isSupplier
                clientIsSupplier = client.getIsSupplier();
            }
        }

        if ((dirtyFlags & 0x400021L) != 0) {

            if(client != null) {
                // read client.society
                clientSociety = client.getSociety();
            }
        }
        if ((dirtyFlags & 0x440001L) != 0) {

            if(client != null) {
                // read client.tva
                clientTva = client.getTva();
            }
        }

        if ((dirtyFlags & 0x600001L) != 0) {

            if(client != null) {
                // read client.reference
                clientReference = client.getReference();
            }
        }
        // batch finished
        if ((dirtyFlags & 0x408001L) != 0) {

            // Updating the checkbox fires its inverse listener, which writes the same value back
            // into the client.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkboxEnableMarketing, clientEnableMarketing);
        }
        // Only a full refresh reaches this block, so setClient alone does not attach listeners
        // again. Without an earlier invalidateAll, no edit would reach the model.
        if ((dirtyFlags & 0x400000L) != 0) {

            // A null plain listener means only the inverse listener is installed on each checkbox;
            // no other reaction to checked changes is wired here.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkboxEnableMarketing, null, checkboxEnableMarketingandroidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkboxIsSupplier, null, checkboxIsSupplierandroidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkboxSendByClient, null, checkboxSendByClientandroidCheckedAttrChanged);
            // The before, on and after callbacks are null, so each watcher only forwards a change
            // to its InverseBindingListener, which writes into the client.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputDescription, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputDescriptionandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputMail, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputMailandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputMail2, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputMail2androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputNaf, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputNafandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputPhone, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputPhoneandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputPhone2, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputPhone2androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputReference, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputReferenceandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputSiret, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputSiretandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputTva, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputTvaandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView10, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView10androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView3, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView3androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView5, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView5androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView6, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView6androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView8, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView8androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView9, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView9androidTextAttrChanged);
        }
        // Sets the supplier checkbox even when the category block below hides it, so the box is
        // correct if the category later changes.
        if ((dirtyFlags & 0x400041L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkboxIsSupplier, clientIsSupplier);
        }
        // For person clients, checkboxIsSupplier and juridicLayout become GONE, while civility,
        // mboundView2 and mboundView4 become VISIBLE. Every other category gets exactly the
        // opposite.
        if ((dirtyFlags & 0x400005L) != 0) {

            this.checkboxIsSupplier.setVisibility(clientCategoryEqualsCATEGORYPERSONInt0ViewGONEInt8ViewVISIBLE);
            this.civility.setVisibility(clientCategoryEqualsCATEGORYPERSONInt8ViewVISIBLEInt0ViewGONE);
            this.juridicLayout.setVisibility(clientCategoryEqualsCATEGORYPERSONInt0ViewGONEInt8ViewVISIBLE);
            this.mboundView2.setVisibility(clientCategoryEqualsCATEGORYPERSONInt8ViewVISIBLEInt0ViewGONE);
            this.mboundView4.setVisibility(clientCategoryEqualsCATEGORYPERSONInt8ViewVISIBLEInt0ViewGONE);
        }
        if ((dirtyFlags & 0x480001L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkboxSendByClient, clientSendBy);
        }
        if ((dirtyFlags & 0x500001L) != 0) {

            // Writing the text triggers the description watcher, which stores the same string back
            // into the client.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputDescription, clientDescription);
        }
        if ((dirtyFlags & 0x400801L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputMail, clientMail);
        }
        // A client with an account id above zero locks the mail box, the mobile box and the phone
        // country spinner, and shows the two account labels. The secondary mail and the landline
        // stay editable.
        if ((dirtyFlags & 0x400401L) != 0) {

            this.inputMail.setEnabled(clientIdClientAccountInt0JavaLangBooleanFalse);
            this.inputPhone.setEnabled(clientIdClientAccountInt0JavaLangBooleanFalse);
            this.mboundView11.setVisibility(clientIdClientAccountInt0ViewGONEInt8ViewVISIBLE);
            this.mboundView15.setVisibility(clientIdClientAccountInt0ViewGONEInt8ViewVISIBLE);
            this.spinnerPhoneCountry.setEnabled(clientIdClientAccountInt0JavaLangBooleanFalse);
        }
        if ((dirtyFlags & 0x401001L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputMail2, clientSecondaryMail);
        }
        if ((dirtyFlags & 0x420001L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputNaf, clientNaf);
        }
        // inputPhone shows client.mobile, matching the write-back in
        // inputPhoneandroidTextAttrChanged.
        if ((dirtyFlags & 0x402001L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputPhone, clientMobile);
        }
        if ((dirtyFlags & 0x404001L) != 0) {

            // inputPhone2 shows client.phone.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputPhone2, clientPhone);
        }
        if ((dirtyFlags & 0x600001L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputReference, clientReference);
        }
        // Enabled only when the account lacks the cashless option or no account is set. It depends
        // only on the account bit, not on the client.
        if ((dirtyFlags & 0x400002L) != 0) {

            this.inputReference.setEnabled(accesstoCashlessJavaLangBooleanFalse);
        }
        if ((dirtyFlags & 0x410001L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputSiret, clientSiret);
        }
        if ((dirtyFlags & 0x440001L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputTva, clientTva);
        }
        // The city, name, society, address and postal-code boxes below follow the same rule: each
        // is rewritten only when its own bit, a new client or a full refresh is present.
        if ((dirtyFlags & 0x400201L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView10, clientCity);
        }
        if ((dirtyFlags & 0x400009L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, clientLastName);
        }
        if ((dirtyFlags & 0x400011L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, clientFirstName);
        }
        if ((dirtyFlags & 0x400021L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, clientSociety);
        }
        if ((dirtyFlags & 0x400081L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, clientAddress);
        }
        if ((dirtyFlags & 0x400101L) != 0) {

            // Last update of the pass. Any bits set during the pass have already been saved in
            // mDirtyFlags for the next rebind.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView9, clientPostalCode);
        }
    }
}
