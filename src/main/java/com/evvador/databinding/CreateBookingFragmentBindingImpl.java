/*
 * Drives the booking form. It shows or hides the modify-booking controls, fills the "booking from"
 * line with the booking client's name, and shows either the error block or the container at index
 * 2. Four setters are reached through setVariable ids 28, 8, 21 and 49. Three of them set a dirty
 * bit and request a rebind, and the booking's client is observed as local field 0 so its
 * notifications set bit 0x1. executeBindings then runs only the sections whose bits are set,
 * computing values before writing views.
 */
package com.evvador.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evvador.R;
import com.evvador.datas.bookings.Booking;
import com.evvador.datas.clients.Client;
import com.google.android.material.textfield.TextInputLayout;

public class CreateBookingFragmentBindingImpl extends CreateBookingFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Six views carry ids but no expressions. The numbers are the slots, 8 to 13, that they
        // take in the fourteen-entry bindings array.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 8);
        sViewsWithIds.put(R.id.choose_date, 9);
        sViewsWithIds.put(R.id.spinnerBookings, 10);
        sViewsWithIds.put(R.id.offer_availability, 11);
        sViewsWithIds.put(R.id.quantity, 12);
        sViewsWithIds.put(R.id.comments, 13);
    }
    // views
    @NonNull
    private final ScrollView mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final LinearLayout mboundView2;
    @NonNull
    private final TextView mboundView7;
    /**
     * Bit 0x1 is the booking's client, 0x2 isModifyBooking, 0x4 the booking, 0x8 the error message
     * and 0x20 a full invalidation.
     */
    private long mDirtyFlags = -1L;

    public CreateBookingFragmentBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    /**
     * The arguments follow the superclass parameter order, not array order: index 5 is addClient,
     * 4 cancelModifyBooking, 9 chooseDate, 13 comments, 6 containerError, 3 containerReservation,
     * 11 offerAvailability, 12 quantity, 10 spinnerBookings and 8 title.
     */
    private CreateBookingFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (Button) bindings[5]
            , (Button) bindings[4]
            , (Button) bindings[9]
            , (TextInputLayout) bindings[13]
            , (LinearLayout) bindings[6]
            , (LinearLayout) bindings[3]
            , (Spinner) bindings[11]
            , (TextInputLayout) bindings[12]
            , (Spinner) bindings[10]
            , (TextView) bindings[8]
            );
        this.addClient.setTag(null);
        this.cancelModifyBooking.setTag(null);
        this.containerError.setTag(null);
        this.containerReservation.setTag(null);
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView7 = (TextView) bindings[7];
        this.mboundView7.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bit 0x20 is part of every section mask (0x22, 0x25, 0x28), so a full invalidation recomputes
     * every section.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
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

    /**
     * The value for id 28 is cast to Boolean and unboxed, so null throws NullPointerException. A
     * value of the wrong type for any id throws ClassCastException, and unknown ids return false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (28 == variableId) {
            setIsModifyBooking((Boolean) variable);
        }
        else if (8 == variableId) {
            setBooking((Booking) variable);
        }
        else if (21 == variableId) {
            setErrorMessage((String) variable);
        }
        else if (49 == variableId) {
            setQuantityAvailableBooking((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setIsModifyBooking(boolean IsModifyBooking) {
        this.mIsModifyBooking = IsModifyBooking;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }
    public void setBooking(@Nullable Booking Booking) {
        this.mBooking = Booking;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    public void setErrorMessage(@Nullable String ErrorMessage) {
        this.mErrorMessage = ErrorMessage;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    /**
     * Stores the value and nothing more: no dirty bit, no notification and no rebind.
     * executeBindings never reads it, so only getQuantityAvailableBooking exposes it.
     */
    public void setQuantityAvailableBooking(@Nullable String QuantityAvailableBooking) {
        this.mQuantityAvailableBooking = QuantityAvailableBooking;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBookingClient((Client) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 sets bit 0x1 and returns true, so the "booking from" text is rebuilt. Other field
     * ids return false.
     */
    private boolean onChangeBookingClient(Client BookingClient, int fieldId) {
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
        // Bits are copied and cleared under the lock, so setter calls made during this pass
        // schedule another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isModifyBooking = mIsModifyBooking;
        String bookingFromText = null;
        int isModifyBookingVisibility = 0;
        Client bookingClient = null;
        Booking booking = mBooking;
        String addClientText = null;
        String errorMessage = mErrorMessage;
        boolean errorMessageNotEmpty = false;
        int containerErrorVisibility = 0;
        int mboundView2Visibility = 0;
        String bookingClientFullName = null;

        // Runs on an isModifyBooking change or a full invalidation. When modifying, the button
        // reads booking_reservation and the cancel button, reservation container and "booking
        // from" line are shown. Otherwise the button reads add_client and all three are gone.
        if ((dirtyFlags & 0x22L) != 0) {

                if((dirtyFlags & 0x22L) != 0) {
                    if(isModifyBooking) {
                            dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x1000L;
                    }
                }
            // read isModifyBooking ? R.string.booking_reservation : R.string.add_client
            addClientText = ((isModifyBooking) ? (addClient.getResources().getString(R.string.booking_reservation)) : (addClient.getResources().getString(R.string.add_client)));
            // read isModifyBooking ? View.VISIBLE : View.GONE
            isModifyBookingVisibility = ((isModifyBooking) ? (View.VISIBLE) : (View.GONE));
        }
        // Runs on a new booking, a client change or a full invalidation. Registering the current
        // client here moves observation to the booking's new client. A null booking or client
        // leaves the name null, and that null is still passed as the format argument of
        // booking_from.
        if ((dirtyFlags & 0x25L) != 0) {
            // read booking.client
            bookingClient = booking != null ? booking.getClient() : null;

                updateRegistration(0, bookingClient);
            if (bookingClient != null) {
                // read booking.client.fullName
                bookingClientFullName = bookingClient.getFullName();
            }

                // read @string/booking_from
                bookingFromText = mboundView1.getResources().getString(R.string.booking_from, bookingClientFullName);
        }
        // Example: "" gives false, so the error block is gone and the container at index 2 is
        // visible; "No seats left" gives true, which reverses both.
        if ((dirtyFlags & 0x28L) != 0) {

                // read !errorMessage.isEmpty(), a null message counting as not empty
                errorMessageNotEmpty = !(errorMessage != null ? errorMessage.isEmpty() : false);
            if((dirtyFlags & 0x28L) != 0) {
                if(errorMessageNotEmpty) {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }
            }
            mboundView2Visibility = ((errorMessageNotEmpty) ? (View.GONE) : (View.VISIBLE));
            containerErrorVisibility = ((errorMessageNotEmpty) ? (View.VISIBLE) : (View.GONE));

        }
        // The writes use the same masks as the computations, so each view is touched only when the
        // values it depends on were recomputed in this pass.
        if ((dirtyFlags & 0x22L) != 0) {
            TextViewBindingAdapter.setText(this.addClient, addClientText);
            this.cancelModifyBooking.setVisibility(isModifyBookingVisibility);
            this.containerReservation.setVisibility(isModifyBookingVisibility);
            this.mboundView1.setVisibility(isModifyBookingVisibility);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            this.containerError.setVisibility(containerErrorVisibility);
            this.mboundView2.setVisibility(mboundView2Visibility);
            TextViewBindingAdapter.setText(this.mboundView7, errorMessage);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            // bookingFromText is computed only under mask 0x25, so this write uses the same mask
            // and never applies the null default.
            TextViewBindingAdapter.setText(this.mboundView1, bookingFromText);
        }
    }
}
