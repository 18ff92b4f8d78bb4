/*
 * Header part of an asset history screen: a RecyclerView for the rows, a remainingColumn text, a
 * table LinearLayout and a bindable assetIsGiftCard flag. The static factories inflate or bind
 * item_historic_asset_fragment and return the concrete subclass.
 * ItemHistoricAssetFragmentAdapterBinding exposes a flag with the same name, so a caller must set
 * each binding separately.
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
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;

public abstract class ItemHistoricAssetFragmentBinding extends ViewDataBinding {
  /**
   * No adapter is attached here; the owner must supply one before listAsset shows rows.
   */
  @NonNull
  public final RecyclerView listAsset;

  @NonNull
  public final TextView remainingColumn;

  @NonNull
  public final LinearLayout table;

  /**
   * Defaults to false. The subclass decides which views follow it.
   */
  @Bindable
  protected boolean mAssetIsGiftCard;

  /**
   * Views are assigned once in argument order.
   */
  protected ItemHistoricAssetFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView listAsset, TextView remainingColumn, LinearLayout table) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listAsset = listAsset;
    this.remainingColumn = remainingColumn;
    this.table = table;
  }

  /**
   * The subclass stores the flag, and getAssetIsGiftCard returns the stored value unchanged.
   */
  public abstract void setAssetIsGiftCard(boolean assetIsGiftCard);

  public boolean getAssetIsGiftCard() {
    return mAssetIsGiftCard;
  }

  @NonNull
  public static ItemHistoricAssetFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHistoricAssetFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends in this call or the parentless one below, both with
    // R.layout.item_historic_asset_fragment.
    return ViewDataBinding.<ItemHistoricAssetFragmentBinding>inflateInternal(inflater, R.layout.item_historic_asset_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ItemHistoricAssetFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHistoricAssetFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemHistoricAssetFragmentBinding>inflateInternal(inflater, R.layout.item_historic_asset_fragment, null, false, component);
  }

  public static ItemHistoricAssetFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemHistoricAssetFragmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the view having been inflated from item_historic_asset_fragment.
    return (ItemHistoricAssetFragmentBinding)bind(component, view, R.layout.item_historic_asset_fragment);
  }
}
