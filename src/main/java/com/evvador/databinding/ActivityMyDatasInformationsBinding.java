/*
 * Declares the typed view handles and the pointOfSale variable for the
 * activity_my_datas_informations layout, along with the static entry points that produce them. The
 * inflate overloads pass that layout id to ViewDataBinding.inflateInternal. The bind overloads
 * instead hand an existing view to ViewDataBinding.bind. Either way, the object returned is a
 * concrete subclass that fills the final fields through the constructor and implements
 * setPointOfSale. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() and end on the same calls.
 */
package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;
import com.evvador.datas.point_of_sale.PointOfSale;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

public abstract class ActivityMyDatasInformationsBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout InvoicingTermsLayout;

  @NonNull
  public final LinearLayout InvoicingTermsLayoutForm;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final EditText editText3;

  @NonNull
  public final EditText editText4;

  @NonNull
  public final TextInputLayout inputLayoutWebsite;

  @NonNull
  public final NestedScrollView layoutContent;

  @NonNull
  public final CheckBox mandatoryClientCheckBox;

  @NonNull
  public final CheckBox onlineOrderCheckBox;

  @NonNull
  public final Spinner spinnerCloseMonth;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final FloatingActionButton validBtn;

  /**
   * Only a subclass's setPointOfSale assigns this field, and getPointOfSale returns it unchanged,
   * so it stays null until that setter receives a value.
   */
  @Bindable
  protected PointOfSale mPointOfSale;

  /**
   * The subclass passes the views in this order after casting them out of its bindings array, and
   * _localFieldCount tells the base class how many observed objects it tracks.
   */
  protected ActivityMyDatasInformationsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout InvoicingTermsLayout,
      LinearLayout InvoicingTermsLayoutForm, AppBarLayout appBarLayout,
      CoordinatorLayout coordinator, EditText editText3, EditText editText4,
      TextInputLayout inputLayoutWebsite, NestedScrollView layoutContent, CheckBox mandatoryClientCheckBox,
      CheckBox onlineOrderCheckBox, Spinner spinnerCloseMonth, MaterialToolbar toolbar,
      FloatingActionButton validBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.InvoicingTermsLayout = InvoicingTermsLayout;
    this.InvoicingTermsLayoutForm = InvoicingTermsLayoutForm;
    this.appBarLayout = appBarLayout;
    this.coordinator = coordinator;
    this.editText3 = editText3;
    this.editText4 = editText4;
    this.inputLayoutWebsite = inputLayoutWebsite;
    this.layoutContent = layoutContent;
    this.mandatoryClientCheckBox = mandatoryClientCheckBox;
    this.onlineOrderCheckBox = onlineOrderCheckBox;
    this.spinnerCloseMonth = spinnerCloseMonth;
    this.toolbar = toolbar;
    this.validBtn = validBtn;
  }

  /**
   * The implementation stores the value in mPointOfSale and schedules a rebind so that the widgets
   * show its properties.
   */
  public abstract void setPointOfSale(@Nullable PointOfSale pointOfSale);

  @Nullable
  public PointOfSale getPointOfSale() {
    return mPointOfSale;
  }

  @NonNull
  public static ActivityMyDatasInformationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component. With attachToRoot true the layout is added to root;
    // otherwise root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMyDatasInformationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMyDatasInformationsBinding>inflateInternal(inflater, R.layout.activity_my_datas_informations, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMyDatasInformationsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add the returned binding's
    // root view to a hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMyDatasInformationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityMyDatasInformationsBinding>inflateInternal(inflater, R.layout.activity_my_datas_informations, null, false, component);
  }

  @NonNull
  public static ActivityMyDatasInformationsBinding bind(@NonNull View view) {
    // Wraps a view already inflated from activity_my_datas_informations instead of inflating a new
    // one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMyDatasInformationsBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivityMyDatasInformationsBinding)bind(component, view, R.layout.activity_my_datas_informations);
  }
}
