/*
 * Gives a fragment typed references to the views of the fragment_edit_client_general layout, plus
 * two bindable variables, a Client and a MerchantAccount. An instance comes from the static
 * inflate or bind factories, which pass the layout id to ViewDataBinding and return the subclass
 * it builds. That subclass hands every view to the protected constructor, which assigns each one
 * once. Views are read straight from the public fields. The two variables go in through the
 * abstract setters and come back out through getters that return the stored fields.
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
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.google.android.material.textfield.TextInputLayout;

public abstract class FragmentEditClientGeneralBinding extends ViewDataBinding {
  /**
   * The three checkboxes hold on/off choices. Nothing in this class reads or writes their checked
   * state; the owner of the binding does that.
   */
  @NonNull
  public final CheckBox checkboxEnableMarketing;

  @NonNull
  public final CheckBox checkboxIsSupplier;

  @NonNull
  public final CheckBox checkboxSendByClient;

  /**
   * civility and clientGroup are single-choice spinners, and like every view field here they are
   * final and set only in the constructor.
   */
  @NonNull
  public final Spinner civility;

  @NonNull
  public final Spinner clientGroup;

  @NonNull
  public final EditText inputDescription;

  /**
   * Address, city, postal code and society appear only as TextInputLayout wrappers, with no
   * EditText field of their own, so reach their text through TextInputLayout.getEditText().
   * Description, mail, mail2, naf, phone, phone2, reference, siret and tva each also have a
   * matching inputXxx EditText field.
   */
  @NonNull
  public final TextInputLayout inputLayoutAddress;

  @NonNull
  public final TextInputLayout inputLayoutCity;

  @NonNull
  public final TextInputLayout inputLayoutDescription;

  @NonNull
  public final TextInputLayout inputLayoutMail;

  @NonNull
  public final TextInputLayout inputLayoutMail2;

  @NonNull
  public final TextInputLayout inputLayoutNaf;

  @NonNull
  public final TextInputLayout inputLayoutPhone;

  @NonNull
  public final TextInputLayout inputLayoutPhone2;

  @NonNull
  public final TextInputLayout inputLayoutPostalCode;

  @NonNull
  public final TextInputLayout inputLayoutReference;

  @NonNull
  public final TextInputLayout inputLayoutSiret;

  @NonNull
  public final TextInputLayout inputLayoutSociety;

  @NonNull
  public final TextInputLayout inputLayoutTva;

  @NonNull
  public final EditText inputMail;

  @NonNull
  public final EditText inputMail2;

  @NonNull
  public final EditText inputNaf;

  @NonNull
  public final EditText inputPhone;

  @NonNull
  public final EditText inputPhone2;

  @NonNull
  public final EditText inputReference;

  @NonNull
  public final EditText inputSiret;

  @NonNull
  public final EditText inputTva;

  @NonNull
  public final LinearLayout juridicLayout;

  @NonNull
  public final LinearLayout layoutTypeclient;

  @NonNull
  public final LinearLayout linearLayoutAttributes;

  /**
   * Nothing here sets an adapter or layout manager on this RecyclerView, so it shows no rows until
   * the owner attaches both.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final NestedScrollView nestedScrollView;

  /**
   * Day, month and year are picked on three separate spinners. This class never combines them, so
   * any check that they form a real date falls to the code that reads them.
   */
  @NonNull
  public final Spinner spinnerClientBirthDay;

  @NonNull
  public final Spinner spinnerClientBirthMonth;

  @NonNull
  public final Spinner spinnerClientBirthYear;

  @NonNull
  public final Spinner spinnerFilterClient;

  @NonNull
  public final Spinner spinnerPhone2Country;

  @NonNull
  public final Spinner spinnerPhoneCountry;

  /**
   * Backing field for the client variable. It is null by default, and getClient returns it exactly
   * as the setter left it.
   */
  @Bindable
  protected Client mClient;

  @Bindable
  protected MerchantAccount mMerchantAccount;

  /**
   * The view arguments arrive in field order and are stored without any null check.
   * _localFieldCount goes to ViewDataBinding as the number of observable slots the subclass will
   * use.
   */
  protected FragmentEditClientGeneralBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox checkboxEnableMarketing, CheckBox checkboxIsSupplier, CheckBox checkboxSendByClient,
      Spinner civility, Spinner clientGroup, EditText inputDescription,
      TextInputLayout inputLayoutAddress, TextInputLayout inputLayoutCity,
      TextInputLayout inputLayoutDescription, TextInputLayout inputLayoutMail,
      TextInputLayout inputLayoutMail2, TextInputLayout inputLayoutNaf,
      TextInputLayout inputLayoutPhone, TextInputLayout inputLayoutPhone2,
      TextInputLayout inputLayoutPostalCode, TextInputLayout inputLayoutReference,
      TextInputLayout inputLayoutSiret, TextInputLayout inputLayoutSociety,
      TextInputLayout inputLayoutTva, EditText inputMail, EditText inputMail2, EditText inputNaf,
      EditText inputPhone, EditText inputPhone2, EditText inputReference, EditText inputSiret,
      EditText inputTva, LinearLayout juridicLayout, LinearLayout layoutTypeclient,
      LinearLayout linearLayoutAttributes, RecyclerView list, NestedScrollView nestedScrollView,
      Spinner spinnerClientBirthDay, Spinner spinnerClientBirthMonth, Spinner spinnerClientBirthYear,
      Spinner spinnerFilterClient, Spinner spinnerPhone2Country, Spinner spinnerPhoneCountry) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkboxEnableMarketing = checkboxEnableMarketing;
    this.checkboxIsSupplier = checkboxIsSupplier;
    this.checkboxSendByClient = checkboxSendByClient;
    this.civility = civility;
    this.clientGroup = clientGroup;
    this.inputDescription = inputDescription;
    this.inputLayoutAddress = inputLayoutAddress;
    this.inputLayoutCity = inputLayoutCity;
    this.inputLayoutDescription = inputLayoutDescription;
    this.inputLayoutMail = inputLayoutMail;
    this.inputLayoutMail2 = inputLayoutMail2;
    this.inputLayoutNaf = inputLayoutNaf;
    this.inputLayoutPhone = inputLayoutPhone;
    this.inputLayoutPhone2 = inputLayoutPhone2;
    this.inputLayoutPostalCode = inputLayoutPostalCode;
    this.inputLayoutReference = inputLayoutReference;
    this.inputLayoutSiret = inputLayoutSiret;
    this.inputLayoutSociety = inputLayoutSociety;
    this.inputLayoutTva = inputLayoutTva;
    this.inputMail = inputMail;
    this.inputMail2 = inputMail2;
    this.inputNaf = inputNaf;
    this.inputPhone = inputPhone;
    this.inputPhone2 = inputPhone2;
    this.inputReference = inputReference;
    this.inputSiret = inputSiret;
    this.inputTva = inputTva;
    this.juridicLayout = juridicLayout;
    this.layoutTypeclient = layoutTypeclient;
    this.linearLayoutAttributes = linearLayoutAttributes;
    this.list = list;
    this.nestedScrollView = nestedScrollView;
    this.spinnerClientBirthDay = spinnerClientBirthDay;
    this.spinnerClientBirthMonth = spinnerClientBirthMonth;
    this.spinnerClientBirthYear = spinnerClientBirthYear;
    this.spinnerFilterClient = spinnerFilterClient;
    this.spinnerPhone2Country = spinnerPhone2Country;
    this.spinnerPhoneCountry = spinnerPhoneCountry;
  }

  /**
   * Abstract: the subclass decides how a new client is stored and which views are refreshed.
   * getClient only reflects what that setter left in mClient.
   */
  public abstract void setClient(@Nullable Client client);

  @Nullable
  public Client getClient() {
    return mClient;
  }

  /**
   * Same pattern as setClient: the subclass stores the account, and getMerchantAccount returns
   * mMerchantAccount, which may be null.
   */
  public abstract void setMerchantAccount(@Nullable MerchantAccount merchantAccount);

  @Nullable
  public MerchantAccount getMerchantAccount() {
    return mMerchantAccount;
  }

  /**
   * Uses the default binding component. If attachToRoot is true, the inflated view is added to
   * root; otherwise root only supplies layout parameters.
   */
  @NonNull
  public static FragmentEditClientGeneralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated overload that takes an explicit, possibly null, binding component. The
   * three-argument inflate funnels into this one.
   */
  @NonNull
  @Deprecated
  public static FragmentEditClientGeneralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentEditClientGeneralBinding>inflateInternal(inflater, R.layout.fragment_edit_client_general, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root view gets no layout parameters from a container until it
   * is attached somewhere.
   */
  @NonNull
  public static FragmentEditClientGeneralBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentEditClientGeneralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentEditClientGeneralBinding>inflateInternal(inflater, R.layout.fragment_edit_client_general, null, false, component);
  }

  /**
   * Wraps a view already inflated from fragment_edit_client_general instead of inflating a new
   * one.
   */
  public static FragmentEditClientGeneralBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentEditClientGeneralBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes that bind returns a binding for this layout id. Passing a view from another
    // layout can therefore fail here.
    return (FragmentEditClientGeneralBinding)bind(component, view, R.layout.fragment_edit_client_general);
  }
}
