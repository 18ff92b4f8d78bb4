package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;
import com.evvador.datas.SolvovexBind;
import com.google.android.material.button.MaterialButton;

/**
 * Abstract binding for the coin-machine configuration layout, exposing its four buttons and a
 * bindable SolvovexBind.
 */
public abstract class EditGloryConfigurationFragmentBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton IPButton;

  @NonNull
  public final MaterialButton LoginButton;

  @NonNull
  public final MaterialButton LogoutButton;

  @NonNull
  public final MaterialButton ResetButton;

  /**
   * Written only through setSolvovex in the generated subclass, which also registers for its
   * property changes.
   */
  @Bindable
  protected SolvovexBind mSolvovex;

  protected EditGloryConfigurationFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MaterialButton IPButton, MaterialButton LoginButton,
      MaterialButton LogoutButton, MaterialButton ResetButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.IPButton = IPButton;
    this.LoginButton = LoginButton;
    this.LogoutButton = LogoutButton;
    this.ResetButton = ResetButton;
  }

  /**
   * Implementations must register for change notifications on the new value and schedule a rebind,
   * not just store it.
   */
  public abstract void setSolvovex(@Nullable SolvovexBind solvovex);

  @Nullable
  public SolvovexBind getSolvovex() {
    return mSolvovex;
  }

  @NonNull
  public static EditGloryConfigurationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the application-wide default binding component; the deprecated overload below does the
    // actual inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @NonNull
  @Deprecated
  public static EditGloryConfigurationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot follows LayoutInflater semantics: when true the inflated view is added to root.
    return ViewDataBinding.<EditGloryConfigurationFragmentBinding>inflateInternal(inflater, R.layout.edit_glory_configuration_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static EditGloryConfigurationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @NonNull
  @Deprecated
  public static EditGloryConfigurationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so layout params from a container are not applied.
    return ViewDataBinding.<EditGloryConfigurationFragmentBinding>inflateInternal(inflater, R.layout.edit_glory_configuration_fragment, null, false, component);
  }

  public static EditGloryConfigurationFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  public static EditGloryConfigurationFragmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast fails if the view was not inflated from edit_glory_configuration_fragment.
    return (EditGloryConfigurationFragmentBinding)bind(component, view, R.layout.edit_glory_configuration_fragment);
  }
}
