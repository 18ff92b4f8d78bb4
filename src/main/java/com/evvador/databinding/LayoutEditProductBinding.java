/*
 * Declares the views of the product editing screen and the Product variable they are bound to, and
 * leaves the binding logic to a subclass that implements setProduct. The protected constructor
 * only stores the views that a subclass resolves from the inflated layout. Every inflate overload
 * ends in inflateInternal with R.layout.layout_edit_product. The bind overloads attach to a view
 * that was already inflated from that layout. The overloads without a component argument pass
 * along whatever default component DataBindingUtil holds.
 */
package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;
import com.evvador.datas.Product;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Every view field is final and set once in the constructor, so callers read views straight from
 * these fields instead of looking them up by id.
 */
public abstract class LayoutEditProductBinding extends ViewDataBinding {
  @NonNull
  public final Button addDetailFormula;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final FloatingActionButton btnItemValid;

  @NonNull
  public final MaterialButton buttonPrintBarcode;

  @NonNull
  public final CheckBox checkBox1;

  @NonNull
  public final CheckBox checkBoxBlocked;

  @NonNull
  public final CheckBox checkBoxOptionalSelection;

  /**
   * editText1, editText2 and editTextExpiration are the only inputs whose text the subclass binds
   * both ways to the product; the other inputs carry no binding here.
   */
  @NonNull
  public final TextInputEditText editText1;

  @NonNull
  public final TextInputEditText editText2;

  @NonNull
  public final TextInputEditText editText3;

  @NonNull
  public final TextInputEditText editTextBarcode1;

  @NonNull
  public final TextInputEditText editTextBarcode2;

  @NonNull
  public final TextInputEditText editTextBarcode3;

  @NonNull
  public final TextInputEditText editTextBarcode4;

  @NonNull
  public final TextInputEditText editTextBarcode5;

  @NonNull
  public final TextInputEditText editTextExpiration;

  @NonNull
  public final EditText editTextMinimumStock;

  @NonNull
  public final TextInputEditText editTextOrderName;

  @NonNull
  public final TextView fidelityPointTextDescription;

  @NonNull
  public final TextView fidelityPointValueTextDescription;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final LinearLayout linearLayoutBarcode;

  @NonNull
  public final LinearLayout linearLayoutFidelity;

  @NonNull
  public final LinearLayout linearLayoutFormula;

  @NonNull
  public final LinearLayout linearLayoutGeneral;

  @NonNull
  public final LinearLayout linearLayoutOptions;

  @NonNull
  public final LinearLayout linearLayoutPrice;

  /**
   * This field is typed as a ListView even though it is named like the LinearLayout fields, so
   * code using it gets list behaviour and not a plain container.
   */
  @NonNull
  public final ListView linearLayoutSections;

  @NonNull
  public final LinearLayout linearLayoutStock;

  @NonNull
  public final ListView listViewOptions;

  /**
   * This is a RecyclerView, not a ListView, despite its prefix.
   */
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView listViewSaleMethods;

  @NonNull
  public final EditText pointFidelity;

  @NonNull
  public final EditText pointValueFidelity;

  @NonNull
  public final Spinner spinner1;

  @NonNull
  public final Spinner spinnerKitchenLevel;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView warningRubric;

  /**
   * The subclass's setProduct writes this field; it stays null until the first call.
   */
  @Bindable
  protected Product mProduct;

  /**
   * _localFieldCount is the number of observable slots the subclass will register;
   * LayoutEditProductBindingImpl passes 1, for the product.
   */
  protected LayoutEditProductBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button addDetailFormula, AppBarLayout appBarLayout, FloatingActionButton btnItemValid,
      MaterialButton buttonPrintBarcode, CheckBox checkBox1, CheckBox checkBoxBlocked,
      CheckBox checkBoxOptionalSelection, TextInputEditText editText1, TextInputEditText editText2,
      TextInputEditText editText3, TextInputEditText editTextBarcode1,
      TextInputEditText editTextBarcode2, TextInputEditText editTextBarcode3,
      TextInputEditText editTextBarcode4, TextInputEditText editTextBarcode5,
      TextInputEditText editTextExpiration, EditText editTextMinimumStock,
      TextInputEditText editTextOrderName, TextView fidelityPointTextDescription,
      TextView fidelityPointValueTextDescription, ImageView imageView1, LinearLayout layoutContent,
      LinearLayout linearLayoutBarcode, LinearLayout linearLayoutFidelity,
      LinearLayout linearLayoutFormula, LinearLayout linearLayoutGeneral,
      LinearLayout linearLayoutOptions, LinearLayout linearLayoutPrice,
      ListView linearLayoutSections, LinearLayout linearLayoutStock, ListView listViewOptions,
      androidx.recyclerview.widget.RecyclerView listViewSaleMethods, EditText pointFidelity,
      EditText pointValueFidelity, Spinner spinner1, Spinner spinnerKitchenLevel, TabLayout tabLayout,
      MaterialToolbar toolbar, TextView warningRubric) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addDetailFormula = addDetailFormula;
    this.appBarLayout = appBarLayout;
    this.btnItemValid = btnItemValid;
    this.buttonPrintBarcode = buttonPrintBarcode;
    this.checkBox1 = checkBox1;
    this.checkBoxBlocked = checkBoxBlocked;
    this.checkBoxOptionalSelection = checkBoxOptionalSelection;
    this.editText1 = editText1;
    this.editText2 = editText2;
    this.editText3 = editText3;
    this.editTextBarcode1 = editTextBarcode1;
    this.editTextBarcode2 = editTextBarcode2;
    this.editTextBarcode3 = editTextBarcode3;
    this.editTextBarcode4 = editTextBarcode4;
    this.editTextBarcode5 = editTextBarcode5;
    this.editTextExpiration = editTextExpiration;
    this.editTextMinimumStock = editTextMinimumStock;
    this.editTextOrderName = editTextOrderName;
    this.fidelityPointTextDescription = fidelityPointTextDescription;
    this.fidelityPointValueTextDescription = fidelityPointValueTextDescription;
    this.imageView1 = imageView1;
    this.layoutContent = layoutContent;
    this.linearLayoutBarcode = linearLayoutBarcode;
    this.linearLayoutFidelity = linearLayoutFidelity;
    this.linearLayoutFormula = linearLayoutFormula;
    this.linearLayoutGeneral = linearLayoutGeneral;
    this.linearLayoutOptions = linearLayoutOptions;
    this.linearLayoutPrice = linearLayoutPrice;
    this.linearLayoutSections = linearLayoutSections;
    this.linearLayoutStock = linearLayoutStock;
    this.listViewOptions = listViewOptions;
    this.listViewSaleMethods = listViewSaleMethods;
    this.pointFidelity = pointFidelity;
    this.pointValueFidelity = pointValueFidelity;
    this.spinner1 = spinner1;
    this.spinnerKitchenLevel = spinnerKitchenLevel;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.warningRubric = warningRubric;
  }

  /**
   * Implementations must store the product in mProduct, or getProduct will not return it.
   */
  public abstract void setProduct(@Nullable Product product);

  @Nullable
  public Product getProduct() {
    // Returns the last product given to setProduct, or null before any call.
    return mProduct;
  }

  @NonNull
  public static LayoutEditProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the component overload with DataBindingUtil's current default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutEditProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // If attachToRoot is true, the inflated root is added to root.
    return ViewDataBinding.<LayoutEditProductBinding>inflateInternal(inflater, R.layout.layout_edit_product, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutEditProductBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the caller must add getRoot() to a view
    // hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutEditProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The same path as the four-argument overload, with a null parent and attachToRoot false.
    return ViewDataBinding.<LayoutEditProductBinding>inflateInternal(inflater, R.layout.layout_edit_product, null, false, component);
  }

  @NonNull
  public static LayoutEditProductBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutEditProductBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast only succeeds when view is the root of a layout_edit_product layout.
    return (LayoutEditProductBinding)bind(component, view, R.layout.layout_edit_product);
  }
}
