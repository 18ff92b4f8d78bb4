/*
 * Holds typed references to the three fragment containers and solvovexLayout of the
 * fragment_edit_glory layout, plus a bindable SolvovexBind variable. The static inflate and bind
 * factories build the concrete subclass. In FragmentEditGloryBindingImpl, setSolvovex stores the
 * value and registers it for change events, and the subclass turns its connected flag into
 * solvovexLayout's visibility.
 */
package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.evvador.R;
import com.evvador.datas.SolvovexBind;

/**
 * Binding for the Glory edit screen: three fragment containers, plus solvovexLayout, whose
 * visibility follows the bound SolvovexBind.
 */
public abstract class FragmentEditGloryBinding extends ViewDataBinding {
  @NonNull
  public final FragmentContainerView editGloryConfigurationFragment;

  @NonNull
  public final FragmentContainerView editGloryInventoryFragment;

  @NonNull
  public final FragmentContainerView editGloryMaintenanceFragment;

  @NonNull
  public final LinearLayout solvovexLayout;

  /**
   * Null until setSolvovex is called; with null the layout stays hidden.
   */
  @Bindable
  protected SolvovexBind mSolvovex;

  /**
   * Each view is assigned once here in argument order. The subclass passes 1 as _localFieldCount
   * for the single observed solvovex slot.
   */
  protected FragmentEditGloryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FragmentContainerView editGloryConfigurationFragment,
      FragmentContainerView editGloryInventoryFragment,
      FragmentContainerView editGloryMaintenanceFragment, LinearLayout solvovexLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editGloryConfigurationFragment = editGloryConfigurationFragment;
    this.editGloryInventoryFragment = editGloryInventoryFragment;
    this.editGloryMaintenanceFragment = editGloryMaintenanceFragment;
    this.solvovexLayout = solvovexLayout;
  }

  /**
   * The subclass implements this: it records the value in mSolvovex, marks it dirty and requests a
   * rebind. Passing null is allowed and hides solvovexLayout on the next pass.
   */
  public abstract void setSolvovex(@Nullable SolvovexBind solvovex);

  @Nullable
  public SolvovexBind getSolvovex() {
    return mSolvovex;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters for the inflated view.
   */
  @NonNull
  public static FragmentEditGloryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentEditGloryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends in this call or in the one below, both using
    // R.layout.fragment_edit_glory.
    return ViewDataBinding.<FragmentEditGloryBinding>inflateInternal(inflater, R.layout.fragment_edit_glory, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentEditGloryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentEditGloryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentEditGloryBinding>inflateInternal(inflater, R.layout.fragment_edit_glory, null, false, component);
  }

  /**
   * Wraps a view already inflated from fragment_edit_glory, using the default binding component.
   */
  public static FragmentEditGloryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentEditGloryBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from fragment_edit_glory.
    return (FragmentEditGloryBinding)bind(component, view, R.layout.fragment_edit_glory);
  }
}
