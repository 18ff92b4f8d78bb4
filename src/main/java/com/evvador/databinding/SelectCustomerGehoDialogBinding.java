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
 * Binding of select_customer_geho_dialog: a request in flight shows the progress bar, an empty answer shows the
 * no-data text.
 */
public abstract class SelectCustomerGehoDialogBinding extends ViewDataBinding {
  @NonNull
  public final com.google.android.material.textfield.TextInputLayout chamberNumber;

  @NonNull
  public final com.google.android.material.textfield.TextInputLayout chamberClientName;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView listClient;

  /**
   * Written only through setRequest in the generated subclass, and read through getRequest.
   */
  @Bindable
  protected boolean mRequest;

  @Bindable
  protected boolean mNoData;

  /**
   * The subclass passes 0 for _localFieldCount, so no observable fields are watched.
   */
  protected SelectCustomerGehoDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.google.android.material.textfield.TextInputLayout chamberNumber,
      com.google.android.material.textfield.TextInputLayout chamberClientName,
      androidx.recyclerview.widget.RecyclerView listClient) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chamberNumber = chamberNumber;
    this.chamberClientName = chamberClientName;
    this.listClient = listClient;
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
  public static SelectCustomerGehoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<SelectCustomerGehoDialogBinding>inflateInternal(inflater, R.layout.select_customer_geho_dialog, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The view must be the root of select_customer_geho_dialog, otherwise the cast or the lookup
   * fails.
   */
  public static SelectCustomerGehoDialogBinding bind(@NonNull View view) {
    return (SelectCustomerGehoDialogBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.select_customer_geho_dialog);
  }
}
