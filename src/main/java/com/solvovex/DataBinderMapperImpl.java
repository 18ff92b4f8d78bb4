/*
 * Resolves data-binding layout ids to binding classes for a single layout,
 * dialog_transaction_payment. A view's layout id is first mapped to an internal index, and the
 * view's tag must then equal the expected layout tag before DialogTransactionPaymentBindingImpl is
 * built. getLayoutId does the reverse lookup from tag to resource id, and convertBrIdToString
 * names bindable fields. Lookups for other layouts fall to the base adapters mapper returned by
 * collectDependencies.
 */
package com.solvovex;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evvador.databinding.DialogTransactionPaymentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The internal index starts at 1 because lookup misses return 0.
   */
  private static final int LAYOUT_DIALOGTRANSACTIONPAYMENT = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.solvovex.R.layout.dialog_transaction_payment, LAYOUT_DIALOGTRANSACTIONPAYMENT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for ids it does not hold, so the check below rejects foreign
    // layouts.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGTRANSACTIONPAYMENT: {
          // Any tag but the single registered variant is rejected with an exception rather than a
          // null.
          if ("layout/dialog_transaction_payment_0".equals(tag)) {
            return new DialogTransactionPaymentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_transaction_payment is invalid. Received: " + tag);
        }
      }
    }
    // Null means this mapper does not handle the layout.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty view arrays give null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No multi-root layout is registered, so this path always returns null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unknown tags give 0, the same value used for a lookup miss above.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Gives null for ids not in the table.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // Id 0 is the catch-all name; id 1 is the one bindable field, amountCoinInserted.
      sKeys.put(0, "_all");
      sKeys.put(1, "amountCoinInserted");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      // The reverse of the tag check in getDataBinder; both must use the same tag string.
      sKeys.put("layout/dialog_transaction_payment_0", com.solvovex.R.layout.dialog_transaction_payment);
    }
  }
}
