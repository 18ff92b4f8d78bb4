/*
 * Declares the views and the bindable EditClientAdvancePaymentFragment.FragmentBinding variable
 * for the fragment_advance_payment layout, and provides static inflate and bind factories. Every
 * factory ends in ViewDataBinding.inflateInternal or bind with R.layout.fragment_advance_payment,
 * which returns the concrete subclass that fills these fields and binds the variable.
 */
package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.fragments.EditClientAdvancePaymentFragment;
import com.google.android.material.button.MaterialButton;

public abstract class FragmentAdvancePaymentBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView advancePaymentRecyclerView;

  @NonNull
  public final TextView clientAccountText;

  @NonNull
  public final MaterialButton refreshIcon;

  /**
   * Written only through setFragmentBinding in the subclass. It is null until set, and
   * getFragmentBinding returns it as stored.
   */
  @Bindable
  protected EditClientAdvancePaymentFragment.FragmentBinding mFragmentBinding;

  /**
   * _localFieldCount is the number of observed slots the subclass uses. The views arrive already
   * cast from the subclass's bindings array.
   */
  protected FragmentAdvancePaymentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView advancePaymentRecyclerView, TextView clientAccountText,
      MaterialButton refreshIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.advancePaymentRecyclerView = advancePaymentRecyclerView;
    this.clientAccountText = clientAccountText;
    this.refreshIcon = refreshIcon;
  }

  public abstract void setFragmentBinding(@Nullable EditClientAdvancePaymentFragment.FragmentBinding fragmentBinding);

  @Nullable
  public EditClientAdvancePaymentFragment.FragmentBinding getFragmentBinding() {
    return mFragmentBinding;
  }

  /**
   * Uses the default DataBindingComponent from DataBindingUtil. When attachToRoot is true, the
   * inflated view is added to root.
   */
  @NonNull
  public static FragmentAdvancePaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @NonNull
  @Deprecated
  public static FragmentAdvancePaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentAdvancePaymentBinding>inflateInternal(inflater, R.layout.fragment_advance_payment, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAdvancePaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @NonNull
  @Deprecated
  public static FragmentAdvancePaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the root view is neither attached nor given
    // layout params from a parent.
    return ViewDataBinding.<FragmentAdvancePaymentBinding>inflateInternal(inflater, R.layout.fragment_advance_payment, null, false, component);
  }

  /**
   * Wraps a view of this layout that is already inflated, instead of inflating a new one.
   */
  public static FragmentAdvancePaymentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  public static FragmentAdvancePaymentBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentAdvancePaymentBinding)bind(component, view, R.layout.fragment_advance_payment);
  }
}
