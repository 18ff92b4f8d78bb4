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

/**
 * Binding of select_customer_hotello_dialog: a request in flight shows the progress bar, an empty answer shows the
 * no-data text.
 */
public abstract class SelectCustomerHotelloDialogBinding extends ViewDataBinding {
  @NonNull
  public final com.google.android.material.textfield.TextInputLayout chamberNumber;

  @NonNull
  public final com.google.android.material.textfield.TextInputLayout chamberClientName;

  @NonNull
  public final com.google.android.material.textfield.TextInputLayout chamberFolio;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView listClient;

  @NonNull
  public final android.widget.Button negative;

  @NonNull
  public final android.widget.Button positive;

  /**
   * Written only through setRequest in the generated subclass, and read through getRequest.
   */
  @Bindable
  protected boolean mRequest;

  @Bindable
  protected boolean mNoData;

  /**
   * The subclass passes 0 for _localFieldCount, and the six views in the order of slots 3 to 8.
   */
  protected SelectCustomerHotelloDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.google.android.material.textfield.TextInputLayout chamberNumber,
      com.google.android.material.textfield.TextInputLayout chamberClientName,
      com.google.android.material.textfield.TextInputLayout chamberFolio,
      androidx.recyclerview.widget.RecyclerView listClient,
      android.widget.Button negative,
      android.widget.Button positive) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chamberNumber = chamberNumber;
    this.chamberClientName = chamberClientName;
    this.chamberFolio = chamberFolio;
    this.listClient = listClient;
    this.negative = negative;
    this.positive = positive;
  }

  /**
   * Implemented in the generated subclass, which shows or hides the progress bar on the next
   * rebind.
   */
  public abstract void setRequest(boolean request);

  /**
   * Implemented in the generated subclass, which shows or hides the no-data text on the next
   * rebind.
   */
  public abstract void setNoData(boolean noData);

  public boolean getRequest() {
    return mRequest;
  }

  public boolean getNoData() {
    return mNoData;
  }

  /**
   * Uses the default DataBindingComponent.
   */
  @NonNull
  public static SelectCustomerHotelloDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<SelectCustomerHotelloDialogBinding>inflateInternal(inflater, R.layout.select_customer_hotello_dialog, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The view must be the root of select_customer_hotello_dialog, otherwise the cast or the lookup
   * fails.
   */
  public static SelectCustomerHotelloDialogBinding bind(@NonNull View view) {
    return (SelectCustomerHotelloDialogBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.select_customer_hotello_dialog);
  }
}
