/*
 * Holds the card view handle and the client variable for the adapter_client layout, along with
 * inflate and bind entry points. Each entry point delegates to ViewDataBinding with that layout
 * id. The overloads without a component argument pass DataBindingUtil.getDefaultComponent().
 */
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
import com.google.android.material.card.MaterialCardView;

public abstract class AdapterClientBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView cv;

  /**
   * Only a subclass's setClient assigns this field, and getClient returns it as is, so it stays
   * null until a client is set.
   */
  @Bindable
  protected com.evvador.datas.clients.Client mClient;

  protected AdapterClientBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cv = cv;
  }

  /**
   * Abstract so that the concrete subclass, which knows the layout's expressions, decides how the
   * client reaches the card's views.
   */
  public abstract void setClient(@Nullable com.evvador.datas.clients.Client Client);

  @Nullable
  public com.evvador.datas.clients.Client getClient() {
    return mClient;
  }

  @NonNull
  public static AdapterClientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters, and the caller must add the
    // card to a parent itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterClientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AdapterClientBinding>inflateInternal(inflater, R.layout.adapter_client, root, attachToRoot, component);
  }

  @NonNull
  public static AdapterClientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterClientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AdapterClientBinding>inflateInternal(inflater, R.layout.adapter_client, null, false, component);
  }

  @NonNull
  public static AdapterClientBinding bind(@NonNull View view) {
    // Wraps a view already inflated from adapter_client instead of inflating a new one, using the
    // default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterClientBinding bind(@NonNull View view, @Nullable Object component) {
    return (AdapterClientBinding)bind(component, view, R.layout.adapter_client);
  }
}
