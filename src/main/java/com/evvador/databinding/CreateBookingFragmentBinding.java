/*
 * Declares the view references and bindable variables of the create_booking_fragment layout, plus
 * the static ways to obtain a binding for it. inflate builds the view tree from that layout and
 * bind wraps an existing view; both go through ViewDataBinding with the layout id. The overloads
 * without a component fill in DataBindingUtil's default component. The four setters are abstract,
 * and the getters return whatever the concrete setters last stored in the protected fields.
 */
package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;
import com.evvador.datas.bookings.Booking;
import com.google.android.material.textfield.TextInputLayout;

public abstract class CreateBookingFragmentBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final Button addClient;

  @NonNull
  public final Button cancelModifyBooking;

  @NonNull
  public final Button chooseDate;

  @NonNull
  public final TextInputLayout comments;

  @NonNull
  public final LinearLayout containerError;

  @NonNull
  public final LinearLayout containerReservation;

  @NonNull
  public final Spinner offerAvailability;

  @NonNull
  public final TextInputLayout quantity;

  @NonNull
  public final Spinner spinnerBookings;

  @NonNull
  public final TextView title;

  /**
   * These bindable fields are written by the concrete setters. Each getter returns its field as
   * is, so the value is null until a setter runs, and false for mIsModifyBooking.
   */
  @Bindable
  protected Booking mBooking;

  @Bindable
  protected String mErrorMessage;

  @Bindable
  protected String mQuantityAvailableBooking;

  @Bindable
  protected boolean mIsModifyBooking;

  /**
   * The ten view references are final and stored in parameter order. A subclass must pass the
   * matching entries of its bindings array in that same order.
   */
  protected CreateBookingFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button addClient, Button cancelModifyBooking, Button chooseDate, TextInputLayout comments,
      LinearLayout containerError, LinearLayout containerReservation, Spinner offerAvailability,
      TextInputLayout quantity, Spinner spinnerBookings, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addClient = addClient;
    this.cancelModifyBooking = cancelModifyBooking;
    this.chooseDate = chooseDate;
    this.comments = comments;
    this.containerError = containerError;
    this.containerReservation = containerReservation;
    this.offerAvailability = offerAvailability;
    this.quantity = quantity;
    this.spinnerBookings = spinnerBookings;
    this.title = title;
  }

  public abstract void setBooking(@Nullable Booking booking);

  @Nullable
  public Booking getBooking() {
    return mBooking;
  }

  public abstract void setErrorMessage(@Nullable String errorMessage);

  @Nullable
  public String getErrorMessage() {
    return mErrorMessage;
  }

  public abstract void setQuantityAvailableBooking(@Nullable String quantityAvailableBooking);

  @Nullable
  public String getQuantityAvailableBooking() {
    return mQuantityAvailableBooking;
  }

  public abstract void setIsModifyBooking(boolean isModifyBooking);

  public boolean getIsModifyBooking() {
    return mIsModifyBooking;
  }

  /**
   * attachToRoot follows LayoutInflater rules: when true the inflated tree is added to root, and
   * when false root only supplies layout parameters.
   */
  @NonNull
  public static CreateBookingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CreateBookingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CreateBookingFragmentBinding>inflateInternal(inflater, R.layout.create_booking_fragment, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, for callers that add the root view themselves.
   */
  @NonNull
  public static CreateBookingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CreateBookingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CreateBookingFragmentBinding>inflateInternal(inflater, R.layout.create_booking_fragment, null, false, component);
  }

  /**
   * Expects a view inflated from create_booking_fragment; the binding that comes back is cast to
   * this type.
   */
  public static CreateBookingFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CreateBookingFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (CreateBookingFragmentBinding)bind(component, view, R.layout.create_booking_fragment);
  }
}
