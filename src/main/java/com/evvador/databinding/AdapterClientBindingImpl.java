/*
 * Binds one Client to a card layout of eleven views, turning its fields into texts and
 * visibilities. setClient, or setVariable with id 13, stores the client, registers it as observed
 * local field 0 and sets dirty bit 0x1. A change notification from that client comes back through
 * onFieldChange and sets the same bit, while invalidateAll sets bit 0x2 instead. Each request ends
 * in requestRebind, and executeBindings later consumes the collected bits in one pass: it computes
 * every value first and then writes the views. The shared state is mDirtyFlags, which is guarded
 * by synchronizing on the binding.
 */
package com.evvador.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evvador.R;
import com.evvador.datas.clients.Client;
import com.google.android.material.card.MaterialCardView;

public class AdapterClientBindingImpl extends AdapterClientBinding {

    /**
     * Both tables are null because the layout has no included layouts and no extra id-only views
     * for mapBindings to collect.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Bit 0x1 means the client or its properties changed, and bit 0x2 means a full invalidation.
     * Higher bits appear only in the local copy inside executeBindings. invalidateAll replaces the
     * initial all-ones value before the constructor returns.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final LinearLayout mboundView1;
    @NonNull
    private final TextView mboundView10;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final TextView mboundView4;
    @NonNull
    private final TextView mboundView5;
    @NonNull
    private final TextView mboundView6;
    @NonNull
    private final TextView mboundView7;
    @NonNull
    private final LinearLayout mboundView8;
    @NonNull
    private final TextView mboundView9;

    /**
     * Collects the eleven views of the root into an array. Index 0 is the card, and indexes 1 to
     * 10 are the inner views kept in the fields below.
     */
    public AdapterClientBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    /**
     * The superclass receives the card at index 0 as cv and one local field slot, which holds the
     * observed client. Each tag is cleared once the reference is taken, because the tag was needed
     * only to find the view during mapBindings.
     */
    private AdapterClientBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (MaterialCardView) bindings[0]
            );
        this.cv.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (LinearLayout) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (TextView) bindings[9];
        this.mboundView9.setTag(null);
        // Tags the root with this binding, so a later lookup from the root view returns this
        // instance.
        setRootTag(root);
        // Requests the first full pass. Bit 0x2 set here is what lets executeBindings write the
        // fixed cashless_card label, which no client change touches.
        invalidateAll();
    }

    /**
     * Replaces any pending bits rather than adding to them. Bit 0x2 alone is enough, because every
     * client section of executeBindings runs when either of the two low bits is set.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 2L;
        }
        requestRebind();
    }

    /**
     * Returns true from construction until the first executeBindings, and again after any setter
     * or client change, because only executeBindings resets the flags to zero.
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
     * Only id 13 is accepted. The object is cast to Client, so a value of another type throws
     * ClassCastException, while null is allowed and resets the card to its default values. Any
     * other id returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (13 == variableId) {
            setClient((Client) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Registration comes before the field write so the listener moves from the previous client to
     * the new one; null just drops the old registration. Bit 0x1 plus requestRebind schedules the
     * pass, and notifyPropertyChanged(13) tells observers of this binding that the variable
     * changed.
     */
    public void setClient(@Nullable Client Client) {
        updateRegistration(0, Client);
        this.mClient = Client;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    /**
     * Local field 0 is the only observed object: the client registered by setClient and by
     * executeBindings. Any other slot returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeClient((Client) object, fieldId);
        }
        return false;
    }
    /**
     * Only a notification with field id 0, the id that stands for all properties, marks bit 0x1
     * and returns true, which requests a rebind. A notification naming a single property returns
     * false and leaves the card unchanged.
     */
    private boolean onChangeClient(Client Client, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the bits under the lock means a setter running during this pass
        // sets fresh bits for the next pass, so no change is lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int clientCategory = 0;
        String clientCoordinates = null;
        float clientCreditAmount = 0;
        String clientCity = null;
        String clientAccountText = null;
        String clientReference = null;
        float clientFidelityPoints = 0;
        String clientFidelityPointsFormatted = null;
        String clientMail = null;
        boolean clientIsCashlessClient = false;
        boolean haveCredit = false;
        boolean isALegalEntity = false;
        boolean haveFidelityPoints = false;
        boolean haveCoordinates = false;
        boolean haveCity = false;
        boolean haveMail = false;
        int cashlessVisibility = 0;
        int notCashlessVisibility = 0;
        int creditVisibility = 0;
        int fidelityPointsVisibility = 0;
        int coordinatesVisibility = 0;
        int cityVisibility = 0;
        int mailVisibility = 0;
        int creditOrFidelityVisibility = 0;
        String clientLastName = null;
        String clientFirstName = null;
        String clientFullName = null;
        String clientSociety = null;
        String clientDisplayName = null;

        // With a null client every read below keeps its default: zero amounts, null texts and a
        // non-cashless state. The card then shows the name row and hides the credit, points,
        // coordinates, mail and city rows.
        Client client = mClient;
        if ((dirtyFlags & 0x3L) != 0) {
                // Re-registers the current client on each pass, keeping local field 0 pointed at
                // the object actually displayed.
                updateRegistration(0, client);

                if (client != null) {
                    // read client.coordinates
                    clientCoordinates = client.getCoordinates();
                    // read client.creditAmount
                    clientCreditAmount = client.getCreditAmount();
                    // read client.category
                    clientCategory = client.getCategory();
                    // read client.city
                    clientCity = client.getCity();
                    // read client.getAccountText(getRoot().getContext())
                    clientAccountText = client.getAccountText(getRoot().getContext());
                    // read client.reference
                    clientReference = client.getReference();
                    // read client.fidelityPoints
                    clientFidelityPoints = client.getFidelityPoints();
                    // read client.getFidelityPointsFormatted(getRoot().getContext())
                    clientFidelityPointsFormatted = client.getFidelityPointsFormatted(getRoot().getContext());
                    // read client.mail
                    clientMail = client.getMail();
                    // read client.isCashlessClient
                    clientIsCashlessClient = client.isCashlessClient();
                }

                // Of the branch bits recorded in this block, 0x100 (not a legal entity) and 0x200
                // (legal entity) decide which name parts are read further down.
                if((dirtyFlags & 0x3L) != 0) {
                    if(clientIsCashlessClient) {
                            dirtyFlags |= 0x2000L;
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x10000L;
                    }
                }
            // read client.creditAmount != 0
            haveCredit = clientCreditAmount != 0;
            // read client.category == CATEGORY_ENTITY
            isALegalEntity = clientCategory == Client.CATEGORY_ENTITY;
            // read client.fidelityPoints != 0
            haveFidelityPoints = clientFidelityPoints != 0;
            // read client.isCashlessClient ? View.VISIBLE : View.GONE
            cashlessVisibility = ((clientIsCashlessClient) ? (View.VISIBLE) : (View.GONE));
            // read client.isCashlessClient ? View.GONE : View.VISIBLE
            notCashlessVisibility = ((clientIsCashlessClient) ? (View.GONE) : (View.VISIBLE));

            // creditAmount != 0 is a float comparison. A negative amount such as -5.0 therefore
            // also counts as credit and shows the account text; only exactly 0.0 hides it.
            if((dirtyFlags & 0x3L) != 0) {
                if(haveCredit) {
                        dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x4000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(isALegalEntity) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(haveFidelityPoints) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            // read haveCredit ? View.VISIBLE : View.GONE
            creditVisibility = ((haveCredit) ? (View.VISIBLE) : (View.GONE));
            // read haveFidelityPoints ? View.VISIBLE : View.GONE
            fidelityPointsVisibility = ((haveFidelityPoints) ? (View.VISIBLE) : (View.GONE));
            // read !TextUtils.isEmpty(client.coordinates)
            haveCoordinates = !TextUtils.isEmpty(clientCoordinates);
            // read !TextUtils.isEmpty(client.city)
            haveCity = !TextUtils.isEmpty(clientCity);
            // read !TextUtils.isEmpty(client.mail)
            haveMail = !TextUtils.isEmpty(clientMail);

            if((dirtyFlags & 0x3L) != 0) {
                if(haveCoordinates) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(haveCity) {
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x100000L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(haveMail) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }
            // TextUtils.isEmpty treats null and a zero-length string alike, so a city of "" hides
            // its row just as a missing city does.
            cityVisibility = ((haveCity) ? (View.VISIBLE) : (View.GONE));
            coordinatesVisibility = ((haveCoordinates) ? (View.VISIBLE) : (View.GONE));
            mailVisibility = ((haveMail) ? (View.VISIBLE) : (View.GONE));
        }
        // Reached only when the client is not a legal entity. The name is the last name, a space,
        // then the first name, so "Durand" and "Luc" give "Durand Luc". A null part becomes the
        // text "null" through string concatenation.
        if ((dirtyFlags & 0x100L) != 0) {

                if (client != null) {
                    // read client.lastName
                    clientLastName = client.getLastName();
                    // read client.firstName
                    clientFirstName = client.getFirstName();
                }

                // read client.lastName + ' ' + client.firstName
                clientFullName = clientLastName + " " + clientFirstName;
        }

        // The row at index 8 is shown when there is credit, fidelity points or both. For example,
        // 0 credit and 12 points shows the row with only the points view visible.
        if ((dirtyFlags & 0x3L) != 0) {
            // read haveCredit || haveFidelityPoints
            boolean haveCreditOrFidelityPoints = haveCredit || haveFidelityPoints;

            if((dirtyFlags & 0x3L) != 0) {
                if(haveCreditOrFidelityPoints) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            creditOrFidelityVisibility = ((haveCreditOrFidelityPoints) ? (View.VISIBLE) : (View.GONE));
        }
        // The society is read only on the legal-entity path, so for a person it stays null and is
        // never displayed.
        if ((dirtyFlags & 0x200L) != 0) {

                if (client != null) {
                    // read client.society
                    clientSociety = client.getSociety();
                }
        }
        // Legal entities get their society, which may be null; every other client gets the full
        // name built above.
        if ((dirtyFlags & 0x3L) != 0) {

                // read isALegalEntity ? client.society : client.lastName + ' ' + client.firstName
                clientDisplayName = ((isALegalEntity) ? (clientSociety) : (clientFullName));
        }
        // All values written here come from the same pass, so the texts and visibilities change
        // together. The name view is hidden for cashless clients, while the view at index 1 is
        // shown only for them.
        if ((dirtyFlags & 0x3L) != 0) {
            this.mboundView1.setVisibility(cashlessVisibility);
            TextViewBindingAdapter.setText(this.mboundView10, clientFidelityPointsFormatted);
            this.mboundView10.setVisibility(fidelityPointsVisibility);
            TextViewBindingAdapter.setText(this.mboundView3, clientReference);
            TextViewBindingAdapter.setText(this.mboundView4, clientDisplayName);
            this.mboundView4.setVisibility(notCashlessVisibility);
            TextViewBindingAdapter.setText(this.mboundView5, clientCoordinates);
            this.mboundView5.setVisibility(coordinatesVisibility);
            TextViewBindingAdapter.setText(this.mboundView6, clientMail);
            this.mboundView6.setVisibility(mailVisibility);
            TextViewBindingAdapter.setText(this.mboundView7, clientCity);
            this.mboundView7.setVisibility(cityVisibility);
            this.mboundView8.setVisibility(creditOrFidelityVisibility);
            TextViewBindingAdapter.setText(this.mboundView9, clientAccountText);
            this.mboundView9.setVisibility(creditVisibility);
        }
        // The label at index 2 depends on no client data, so it is written only on a full
        // invalidation, not on each client change.
        if ((dirtyFlags & 0x2L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView2, mboundView2.getResources().getString(R.string.cashless_card));
        }
    }
}
