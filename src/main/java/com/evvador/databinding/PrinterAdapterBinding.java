/*
 * Binds the printer_adapter layout to a MyPrinter and a UserLog, and exposes the card, three text
 * views, the enable switch and the edit, sync and delete buttons as final fields. A subclass
 * implements setPrinter and setLog, and the getters return whatever was last stored. The inflate
 * and bind overloads that take no component fetch DataBindingUtil's default component and forward
 * to deprecated overloads. Those pass the printer_adapter layout to the ViewDataBinding helpers.
 */
package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;
import com.evvador.datas.MyPrinter;
import com.evvador.datas.logs.UserLog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;

public abstract class PrinterAdapterBinding extends ViewDataBinding {
  @Bindable
  protected UserLog mLog;

  @Bindable
  protected MyPrinter mPrinter;

  public final TextView PrinterConnection;

  public final TextView PrinterName;

  public final TextView PrinterType;

  public final MaterialCardView cv;

  public final MaterialButton deleteLog;

  public final MaterialButton editLog;

  public final SwitchMaterial switchEnable;

  public final MaterialButton syncLog;

  protected PrinterAdapterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView PrinterConnection, TextView PrinterName, TextView PrinterType, MaterialCardView cv,
      MaterialButton deleteLog, MaterialButton editLog, SwitchMaterial switchEnable,
      MaterialButton syncLog) {
    // The caller has already located each view; the constructor only stores the references.
    super(_bindingComponent, _root, _localFieldCount);
    this.PrinterConnection = PrinterConnection;
    this.PrinterName = PrinterName;
    this.PrinterType = PrinterType;
    this.cv = cv;
    this.deleteLog = deleteLog;
    this.editLog = editLog;
    this.switchEnable = switchEnable;
    this.syncLog = syncLog;
  }

  public UserLog getLog() {
    return mLog;
  }

  public abstract void setLog(@Nullable UserLog log);

  public MyPrinter getPrinter() {
    return mPrinter;
  }

  public abstract void setPrinter(@Nullable MyPrinter printer);

  @NonNull
  public static PrinterAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Convenience overload that supplies the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PrinterAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates printer_adapter; with attachToRoot true the new view is added to root.
    return ViewDataBinding.<PrinterAdapterBinding>inflateInternal(inflater, R.layout.printer_adapter, root, attachToRoot, component);
  }

  @NonNull
  public static PrinterAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PrinterAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment, so the caller must place the returned root view, for example in
    // a list.
    return ViewDataBinding.<PrinterAdapterBinding>inflateInternal(inflater, R.layout.printer_adapter, null, false, component);
  }

  public static PrinterAdapterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PrinterAdapterBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from printer_adapter.
    return (PrinterAdapterBinding)bind(component, view, R.layout.printer_adapter);
  }
}
