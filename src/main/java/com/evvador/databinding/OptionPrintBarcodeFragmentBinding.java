/*
 * Binds the option_print_barcode_fragment layout to one OptionPrintBarcode value and exposes its
 * check box and quantity input as final fields. The inflate and bind overloads that take no
 * component fetch DataBindingUtil's default component and forward to the deprecated overloads.
 * Those pass the layout resource to the ViewDataBinding helpers. The getter returns the stored
 * variable, and a subclass supplies the setter that writes it.
 */
package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;
import com.evvador.fragments.printbarcodedialog.OptionPrintBarcodeFragment;
import com.google.android.material.textfield.TextInputLayout;

public abstract class OptionPrintBarcodeFragmentBinding extends ViewDataBinding {
  @Bindable
  protected OptionPrintBarcodeFragment.Companion.OptionPrintBarcode mOptionPrintBarcode;

  public final CheckBox nameProductCheck;

  public final TextInputLayout quantity;

  /**
   * _localFieldCount tells the base class how many observable objects the subclass may register;
   * the views are already located by the caller and only stored here.
   */
  protected OptionPrintBarcodeFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CheckBox nameProductCheck, TextInputLayout quantity) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nameProductCheck = nameProductCheck;
    this.quantity = quantity;
  }

  public OptionPrintBarcodeFragment.Companion.OptionPrintBarcode getOptionPrintBarcode() {
    return mOptionPrintBarcode;
  }

  public abstract void setOptionPrintBarcode(@Nullable OptionPrintBarcodeFragment.Companion.OptionPrintBarcode optionPrintBarcode);

  @NonNull
  public static OptionPrintBarcodeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Convenience overload that supplies the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OptionPrintBarcodeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // Inflates the layout resource and returns the binding typed; with attachToRoot true the new
    // view is added to root.
    return ViewDataBinding.<OptionPrintBarcodeFragmentBinding>inflateInternal(inflater, R.layout.option_print_barcode_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static OptionPrintBarcodeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OptionPrintBarcodeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller must place the returned root view
    // itself.
    return ViewDataBinding.<OptionPrintBarcodeFragmentBinding>inflateInternal(inflater, R.layout.option_print_barcode_fragment, null, false, component);
  }

  public static OptionPrintBarcodeFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OptionPrintBarcodeFragmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Attaches a binding to an already inflated view; the cast assumes that view came from this
    // layout.
    return (OptionPrintBarcodeFragmentBinding)bind(component, view, R.layout.option_print_barcode_fragment);
  }
}
