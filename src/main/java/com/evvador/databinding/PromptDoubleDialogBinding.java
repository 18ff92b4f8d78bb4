/*
 * Holds the views of the prompt_double_dialog layout: two text inputs, each inside its own
 * TextInputLayout. It declares no bound variables, so it only gives typed access to views. The
 * inflate and bind overloads that take no component fetch DataBindingUtil's default component and
 * forward to deprecated overloads. Those pass the layout resource to the ViewDataBinding helpers.
 */
package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class PromptDoubleDialogBinding extends ViewDataBinding {
  /**
   * Input fields; with no bound variable, callers read and write their text directly.
   */
  public final TextInputEditText editText1;

  public final TextInputEditText editText2;

  /**
   * Wrapping layouts for the matching fields, kept separate from the edit texts they contain.
   */
  public final TextInputLayout editTextInputLayout1;

  public final TextInputLayout editTextInputLayout2;

  protected PromptDoubleDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextInputEditText editText1, TextInputEditText editText2,
      TextInputLayout editTextInputLayout1, TextInputLayout editTextInputLayout2) {
    // The views are already located by the caller and only stored here.
    super(_bindingComponent, _root, _localFieldCount);
    this.editText1 = editText1;
    this.editText2 = editText2;
    this.editTextInputLayout1 = editTextInputLayout1;
    this.editTextInputLayout2 = editTextInputLayout2;
  }

  @NonNull
  public static PromptDoubleDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Convenience overload that supplies the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PromptDoubleDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Adds the new view to root when attachToRoot is true.
    return ViewDataBinding.<PromptDoubleDialogBinding>inflateInternal(inflater, R.layout.prompt_double_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static PromptDoubleDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PromptDoubleDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment, so the caller must place the returned root view, such as in a
    // dialog.
    return ViewDataBinding.<PromptDoubleDialogBinding>inflateInternal(inflater, R.layout.prompt_double_dialog, null, false, component);
  }

  public static PromptDoubleDialogBinding bind(@NonNull View view) {
    // Convenience overload that supplies the default binding component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PromptDoubleDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from prompt_double_dialog.
    return (PromptDoubleDialogBinding)bind(component, view, R.layout.prompt_double_dialog);
  }
}
