package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;
import com.galvivan.geho.data.HotelInvoice;

/**
 * Binding of galvivan_invoice_dialog: the hotel invoice shown before it is transferred, its
 * progress bar and its validate button.
 */
public abstract class TransferHotelInvoiceDialogBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button valid;

  /**
   * Set only through setHotelInvoice, and null until then.
   */
  @Bindable
  protected HotelInvoice mHotelInvoice;

  /**
   * The progress bar and the validate button are the only views exposed by name.
   */
  protected TransferHotelInvoiceDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar progressBar, Button valid) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
    this.valid = valid;
  }

  /**
   * null is accepted.
   */
  public abstract void setHotelInvoice(@Nullable HotelInvoice hotelInvoice);

  @Nullable
  public HotelInvoice getHotelInvoice() {
    return mHotelInvoice;
  }

  @NonNull
  public static TransferHotelInvoiceDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates galvivan_invoice_dialog. bind() needs a view from that same layout.
    return ViewDataBinding.<TransferHotelInvoiceDialogBinding>inflateInternal(inflater, R.layout.galvivan_invoice_dialog, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static TransferHotelInvoiceDialogBinding bind(@NonNull View view) {
    return (TransferHotelInvoiceDialogBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.galvivan_invoice_dialog);
  }
}
