package com.lornerex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lornerex.R;
import com.lornerex.dialog.DialogTransactionBind;

/**
 * Binding for the ccv_dialog_transaction layout; the three view fields are fixed at construction
 * and never reassigned.
 */
public abstract class CcvDialogTransactionBinding extends ViewDataBinding {
  @NonNull
  public final Button cancelButton;

  @NonNull
  public final FrameLayout fragmentChild;

  @NonNull
  public final TextView messageToDisplay;

  @Bindable
  protected DialogTransactionBind mDialogTransaction;

  protected CcvDialogTransactionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button cancelButton, FrameLayout fragmentChild, TextView messageToDisplay) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.fragmentChild = fragmentChild;
    this.messageToDisplay = messageToDisplay;
  }

  /**
   * Implementations must register the object for change tracking and schedule a rebind, not only
   * store the field.
   */
  public abstract void setDialogTransaction(@Nullable DialogTransactionBind dialogTransaction);

  @Nullable
  public DialogTransactionBind getDialogTransaction() {
    return mDialogTransaction;
  }

  @NonNull
  public static CcvDialogTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default binding component, which may be null when none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * @Deprecated Use DataBindingUtil.inflate(
   * LayoutInflater, int, ViewGroup, boolean, Object) instead.
   */
  @Deprecated
  @NonNull
  public static CcvDialogTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout and links it to this binding in one step; attachToRoot has the same
    // meaning as for LayoutInflater.
    return ViewDataBinding.<CcvDialogTransactionBinding>inflateInternal(inflater, R.layout.ccv_dialog_transaction, root, attachToRoot, component);
  }

  @NonNull
  public static CcvDialogTransactionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * @Deprecated Use DataBindingUtil.inflate(
   * LayoutInflater, int, ViewGroup, boolean, Object) instead.
   */
  @Deprecated
  @NonNull
  public static CcvDialogTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Never attaches to a parent, so layout params from a container are not applied.
    return ViewDataBinding.<CcvDialogTransactionBinding>inflateInternal(inflater, R.layout.ccv_dialog_transaction, null, false, component);
  }

  /**
   * The view must be the root of an already inflated ccv_dialog_transaction layout.
   */
  public static CcvDialogTransactionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * @Deprecated Use DataBindingUtil.bind(View, Object) instead.
   */
  @Deprecated
  public static CcvDialogTransactionBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast fails if the view was inflated from a different layout.
    return (CcvDialogTransactionBinding)bind(component, view, R.layout.ccv_dialog_transaction);
  }
}
