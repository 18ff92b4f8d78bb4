/*
 * Declares the view references of the dialog_transaction_payment layout (buttons, texts, the
 * denomination list and its RecyclerView) plus one bindable variable of type
 * DialogTransactionPayment.UpdateUiThread. The setter for that variable is abstract. The static
 * inflate and bind methods create or attach a binding for that layout through ViewDataBinding,
 * using DataBindingUtil's default component when none is given.
 */
package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.google.android.material.button.MaterialButton;
import com.solvovex.dialog.DialogTransactionPayment;

public abstract class DialogTransactionPaymentBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final MaterialButton accept;

  @NonNull
  public final MaterialButton cancel;

  @NonNull
  public final TextView coinsInserted;

  @NonNull
  public final LinearLayout listDenominationInserted;

  @NonNull
  public final RecyclerView recyclerViewDenominationInserted;

  @NonNull
  public final TextView restToPay;

  @NonNull
  public final MaterialButton showListDenomination;

  @NonNull
  public final TextView statusOfPayment;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout topLayout;

  /**
   * Holds the last value given to setAmountCoinInserted by the concrete binding.
   * getAmountCoinInserted returns it, and it is null before any call.
   */
  @Bindable
  protected DialogTransactionPayment.UpdateUiThread mAmountCoinInserted;

  /**
   * Stores the eleven view references in parameter order. _localFieldCount is handed to
   * ViewDataBinding, which sizes its observed-field slots from it.
   */
  protected DialogTransactionPaymentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MaterialButton accept, MaterialButton cancel, TextView coinsInserted,
      LinearLayout listDenominationInserted, RecyclerView recyclerViewDenominationInserted,
      TextView restToPay, MaterialButton showListDenomination, TextView statusOfPayment,
      TextView subtitle, TextView title, LinearLayout topLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accept = accept;
    this.cancel = cancel;
    this.coinsInserted = coinsInserted;
    this.listDenominationInserted = listDenominationInserted;
    this.recyclerViewDenominationInserted = recyclerViewDenominationInserted;
    this.restToPay = restToPay;
    this.showListDenomination = showListDenomination;
    this.statusOfPayment = statusOfPayment;
    this.subtitle = subtitle;
    this.title = title;
    this.topLayout = topLayout;
  }

  public abstract void setAmountCoinInserted(@Nullable DialogTransactionPayment.UpdateUiThread amountCoinInserted);

  @Nullable
  public DialogTransactionPayment.UpdateUiThread getAmountCoinInserted() {
    return mAmountCoinInserted;
  }

  /**
   * When attachToRoot is true the inflated tree is added to root; when false root is used only for
   * layout parameters.
   */
  @NonNull
  public static DialogTransactionPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogTransactionPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogTransactionPaymentBinding>inflateInternal(inflater, R.layout.dialog_transaction_payment, root, attachToRoot, component);
  }

  @NonNull
  public static DialogTransactionPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and unattached, so the caller must place the root view itself.
   */
  @NonNull
  @Deprecated
  public static DialogTransactionPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogTransactionPaymentBinding>inflateInternal(inflater, R.layout.dialog_transaction_payment, null, false, component);
  }

  /**
   * The view must come from the dialog_transaction_payment layout; the binding that comes back is
   * cast to this type.
   */
  public static DialogTransactionPaymentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogTransactionPaymentBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogTransactionPaymentBinding)bind(component, view, R.layout.dialog_transaction_payment);
  }
}
