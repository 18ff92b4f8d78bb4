/*
 * Describes one row of an asset history table: five text columns inside a LinearLayout, plus a
 * bindable assetIsGiftCard flag. The static factories inflate or bind
 * item_historic_asset_fragment_adapter and return the concrete subclass. In
 * ItemHistoricAssetFragmentAdapterBindingImpl, setting the flag shows or hides fifthColumn and
 * changes the table's weight sum.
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

import com.evvador.R;

public abstract class ItemHistoricAssetFragmentAdapterBinding extends ViewDataBinding {
  @NonNull
  public final TextView fifthColumn;

  @NonNull
  public final TextView firstColumn;

  @NonNull
  public final TextView fourthColumn;

  @NonNull
  public final TextView secondColumn;

  @NonNull
  public final LinearLayout table;

  @NonNull
  public final TextView thirdColumn;

  /**
   * Plain boolean with no observable wrapper, so it changes only through setAssetIsGiftCard. It
   * defaults to false.
   */
  @Bindable
  protected boolean mAssetIsGiftCard;

  /**
   * Views are stored once in argument order. The subclass passes 0 as _localFieldCount because it
   * observes no fields.
   */
  protected ItemHistoricAssetFragmentAdapterBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView fifthColumn, TextView firstColumn, TextView fourthColumn,
      TextView secondColumn, LinearLayout table, TextView thirdColumn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fifthColumn = fifthColumn;
    this.firstColumn = firstColumn;
    this.fourthColumn = fourthColumn;
    this.secondColumn = secondColumn;
    this.table = table;
    this.thirdColumn = thirdColumn;
  }

  /**
   * The subclass stores the flag, marks it dirty and requests a rebind. getAssetIsGiftCard then
   * returns the stored value.
   */
  public abstract void setAssetIsGiftCard(boolean assetIsGiftCard);

  public boolean getAssetIsGiftCard() {
    return mAssetIsGiftCard;
  }

  @NonNull
  public static ItemHistoricAssetFragmentAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHistoricAssetFragmentAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both non-deprecated inflate overloads reach this call or the one with a null parent, always
    // with R.layout.item_historic_asset_fragment_adapter.
    return ViewDataBinding.<ItemHistoricAssetFragmentAdapterBinding>inflateInternal(inflater, R.layout.item_historic_asset_fragment_adapter, root, attachToRoot, component);
  }

  @NonNull
  public static ItemHistoricAssetFragmentAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHistoricAssetFragmentAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemHistoricAssetFragmentAdapterBinding>inflateInternal(inflater, R.layout.item_historic_asset_fragment_adapter, null, false, component);
  }

  public static ItemHistoricAssetFragmentAdapterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemHistoricAssetFragmentAdapterBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the view having been inflated from this row layout.
    return (ItemHistoricAssetFragmentAdapterBinding)bind(component, view, R.layout.item_historic_asset_fragment_adapter);
  }
}
