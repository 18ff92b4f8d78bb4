/*
 * Turns an inflated layout root into its generated binding object and answers the reverse lookups
 * that the data binding library asks of a module mapper. getDataBinder first maps an R.layout id
 * to a local number from 1 to 17 through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's
 * tag against the single tag that layout accepts before constructing the matching BindingImpl.
 * getLayoutId goes the other way, from a tag string to an R.layout id, and convertBrIdToString
 * turns a BR id into its property name. All three tables are filled once in static initializers
 * and only read afterwards, while collectDependencies hands the library the mappers of two other
 * modules.
 */
package com.evvador;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evvador.databinding.ActivityMyDatasInformationsBindingImpl;
import com.evvador.databinding.AdapterClientBindingImpl;
import com.evvador.databinding.CreateBookingFragmentBindingImpl;
import com.evvador.databinding.DialogTransactionPaymentBindingImpl;
import com.evvador.databinding.EditGloryConfigurationFragmentBindingImpl;
import com.evvador.databinding.FragmentAdvancePaymentBindingImpl;
import com.evvador.databinding.FragmentEditClientGeneralBindingImpl;
import com.evvador.databinding.FragmentEditGloryBindingImpl;
import com.evvador.databinding.ItemHistoricAssetFragmentAdapterBindingImpl;
import com.evvador.databinding.ItemHistoricAssetFragmentBindingImpl;
import com.evvador.databinding.LayoutEditProductBindingImpl;
import com.evvador.databinding.OptionPrintBarcodeFragmentBindingImpl;
import com.evvador.databinding.PrinterAdapterBindingImpl;
import com.evvador.databinding.PromptDoubleDialogBindingImpl;
import com.evvador.databinding.SelectCustomerGehoDialogBindingImpl;
import com.evvador.databinding.SelectCustomerHotelloDialogBindingImpl;
import com.evvador.databinding.TransferHotelInvoiceDialogBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps no instance state; every instance reads the same static tables, so creating several copies
 * changes nothing.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers 1 to 17 name each layout inside this class; the static block and the switch in
   * getDataBinder use the same numbers as literals, so a renumbering here must be copied there by
   * hand.
   */
  private static final int LAYOUT_ACTIVITYMYDATASINFORMATIONS = 1;
  
  private static final int LAYOUT_ADAPTERCLIENT = 2;
  
  private static final int LAYOUT_CREATEBOOKINGFRAGMENT = 3;
  
  private static final int LAYOUT_DIALOGTRANSACTIONPAYMENT = 4;
  
  private static final int LAYOUT_EDITGLORYCONFIGURATIONFRAGMENT = 5;
  
  private static final int LAYOUT_FRAGMENTADVANCEPAYMENT = 6;
  
  private static final int LAYOUT_FRAGMENTEDITCLIENTGENERAL = 7;
  
  private static final int LAYOUT_FRAGMENTEDITGLORY = 8;
  
  private static final int LAYOUT_ITEMHISTORICASSETFRAGMENT = 9;
  
  private static final int LAYOUT_ITEMHISTORICASSETFRAGMENTADAPTER = 10;
  
  private static final int LAYOUT_LAYOUTEDITPRODUCT = 11;
  
  private static final int LAYOUT_OPTIONPRINTBARCODEFRAGMENT = 12;
  
  private static final int LAYOUT_PRINTERADAPTER = 13;
  
  private static final int LAYOUT_PROMPTDOUBLEDIALOG = 14;
  
  private static final int LAYOUT_SELECTCUSTOMERGEHODIALOG = 15;
  
  private static final int LAYOUT_SELECTCUSTOMERHOTELLODIALOG = 16;
  
  private static final int LAYOUT_TRANSFERHOTELINVOICEDIALOG = 17;
  
  /**
   * Keyed by R.layout id and valued by local number. SparseIntArray.get yields 0 for an absent
   * key, which is why local numbers start at 1 and 0 means the layout is not among these 17.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(17);
  
  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_my_datas_informations, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_client, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.create_booking_fragment, 3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_transaction_payment, 4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.edit_glory_configuration_fragment, 5);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_advance_payment, 6);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_edit_client_general, 7);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_edit_glory, 8);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_historic_asset_fragment, 9);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_historic_asset_fragment_adapter, 10);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_edit_product, 11);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.option_print_barcode_fragment, 12);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.printer_adapter, 13);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.prompt_double_dialog, 14);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.select_customer_geho_dialog, 15);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.select_customer_hotello_dialog, 16);
    // The galvivan_invoice_dialog layout maps to 17, whose binding class is
    // TransferHotelInvoiceDialogBindingImpl, so the layout name and the binding name differ here.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.galvivan_invoice_dialog, 17);
  }
  
  /**
   * Returns null when layoutId is not in the table, throws when a known layout's root has no tag
   * or the wrong tag, and otherwise builds a new binding on each call. For example,
   * R.layout.printer_adapter gives 13, so a root tagged "layout/printer_adapter_0" yields a
   * PrinterAdapterBindingImpl, while "layout/printer_adapter_1" throws IllegalArgumentException.
   */
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Absent ids come back as 0 and fail the test below, falling through to the final null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      // The tag is checked before the switch, so a missing tag fails with RuntimeException for
      // every known layout, not with the per-layout message.
      Object tag = view.getTag();
      if (tag == null)
        throw new RuntimeException("view must have a tag"); 
      // Cases run from 17 down to 2; each either returns a binding or throws, so none falls into
      // the next case.
      switch (localizedLayoutId) {
        // Not reached for ids from the table, which only holds 1 to 17; any other local number
        // would get null.
        default:
          return null;
        case 17:
          if ("layout/galvivan_invoice_dialog_0".equals(tag))
            return new TransferHotelInvoiceDialogBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for galvivan_invoice_dialog is invalid. Received: " + tag);
        case 16:
          if ("layout/select_customer_hotello_dialog_0".equals(tag))
            return new SelectCustomerHotelloDialogBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for select_customer_hotello_dialog is invalid. Received: " + tag);
        case 15:
          if ("layout/select_customer_geho_dialog_0".equals(tag))
            return new SelectCustomerGehoDialogBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for select_customer_geho_dialog is invalid. Received: " + tag);
        case 14:
          if ("layout/prompt_double_dialog_0".equals(tag))
            return new PromptDoubleDialogBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for prompt_double_dialog is invalid. Received: " + tag);
        case 13:
          if ("layout/printer_adapter_0".equals(tag))
            return new PrinterAdapterBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for printer_adapter is invalid. Received: " + tag);
        case 12:
          if ("layout/option_print_barcode_fragment_0".equals(tag))
            return new OptionPrintBarcodeFragmentBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for option_print_barcode_fragment is invalid. Received: " + tag);
        case 11:
          if ("layout/layout_edit_product_0".equals(tag))
            return new LayoutEditProductBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for layout_edit_product is invalid. Received: " + tag);
        case 10:
          if ("layout/item_historic_asset_fragment_adapter_0".equals(tag))
            return new ItemHistoricAssetFragmentAdapterBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for item_historic_asset_fragment_adapter is invalid. Received: " + tag);
        case 9:
          if ("layout/item_historic_asset_fragment_0".equals(tag))
            return new ItemHistoricAssetFragmentBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for item_historic_asset_fragment is invalid. Received: " + tag);
        case 8:
          if ("layout/fragment_edit_glory_0".equals(tag))
            return new FragmentEditGloryBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for fragment_edit_glory is invalid. Received: " + tag);
        case 7:
          if ("layout/fragment_edit_client_general_0".equals(tag))
            return new FragmentEditClientGeneralBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for fragment_edit_client_general is invalid. Received: " + tag);
        case 6:
          if ("layout/fragment_advance_payment_0".equals(tag))
            return new FragmentAdvancePaymentBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for fragment_advance_payment is invalid. Received: " + tag);
        case 5:
          if ("layout/edit_glory_configuration_fragment_0".equals(tag))
            return new EditGloryConfigurationFragmentBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for edit_glory_configuration_fragment is invalid. Received: " + tag);
        case 4:
          if ("layout/dialog_transaction_payment_0".equals(tag))
            return new DialogTransactionPaymentBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for dialog_transaction_payment is invalid. Received: " + tag);
        case 3:
          if ("layout/create_booking_fragment_0".equals(tag))
            return new CreateBookingFragmentBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for create_booking_fragment is invalid. Received: " + tag);
        case 2:
          if ("layout/adapter_client_0".equals(tag))
            return new AdapterClientBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for adapter_client is invalid. Received: " + tag);
        // Case 1 leaves the switch instead of returning, and its tag check is the code after the
        // switch block.
        case 1:
          break;
      } 
      // Only local number 1 reaches here, because every other case returns or throws inside the
      // switch.
      if ("layout/activity_my_datas_informations_0".equals(tag))
        return new ActivityMyDatasInformationsBindingImpl(component, view); 
      throw new IllegalArgumentException("The tag for activity_my_datas_informations is invalid. Received: " + tag);
    } 
    // Null here means layoutId is none of the 17 entries; no tag is read in that case.
    return null;
  }
  
  /**
   * Variant for a binding built from several root views; when the layout is known, it only checks
   * that the first view is tagged.
   */
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, which would otherwise throw.
    if (views == null || views.length == 0)
      return null; 
    if (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0)
      if (views[0].getTag() == null)
        throw new RuntimeException("view must have a tag");  
    // Every path through this method that does not throw returns null, including known layouts
    // with a tagged first view.
    return null;
  }
  
  /**
   * Maps a root tag such as "layout/adapter_client_0" back to R.layout.adapter_client; a null tag
   * or one not in InnerLayoutIdLookup gives 0.
   */
  public int getLayoutId(String tag) {
    if (tag == null)
      return 0; 
    // The table sits in a nested class, so the JVM builds it the first time this line runs, not
    // when the mapper class is loaded.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return (tmpVal == null) ? 0 : tmpVal.intValue();
  }
  
  /**
   * SparseArray.get returns null for an id with no entry, so an id outside 0 to 60 gives null,
   * while 38 gives "solvovex".
   */
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }
  
  /**
   * Returns a new two-element list on each call; the library asks these mappers about layouts and
   * BR ids that this class does not know.
   */
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.lornerex.DataBinderMapperImpl());
    return result;
  }
  
  /**
   * Holds the BR id to name table; it must list the same numbers and names as the constants in BR,
   * one entry per id.
   */
  private static class InnerBrLookup {
    /**
     * Initial capacity 61 matches ids 0 through 60, so filling it needs no growth.
     */
    static final SparseArray<String> sKeys = new SparseArray<>(61);
    
    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "action");
      sKeys.put(2, "activated");
      sKeys.put(3, "address");
      sKeys.put(4, "administration");
      sKeys.put(5, "advancePaymentRecyclerAdapter");
      sKeys.put(6, "amountCoinInserted");
      sKeys.put(7, "assetIsGiftCard");
      sKeys.put(8, "booking");
      sKeys.put(9, "cashlessClient");
      sKeys.put(10, "category");
      sKeys.put(11, "city");
      sKeys.put(12, "civility");
      sKeys.put(13, "client");
      sKeys.put(14, "connected");
      sKeys.put(15, "coordinates");
      sKeys.put(16, "creditAmount");
      sKeys.put(17, "description");
      sKeys.put(18, "dialogTransaction");
      sKeys.put(19, "enableMarketing");
      sKeys.put(20, "enableOrder");
      sKeys.put(21, "errorMessage");
      sKeys.put(22, "fidelityPoints");
      sKeys.put(23, "firstName");
      sKeys.put(24, "fragmentBinding");
      sKeys.put(25, "hotelInvoice");
      sKeys.put(26, "idClientAccount");
      sKeys.put(27, "ip");
      sKeys.put(28, "isModifyBooking");
      sKeys.put(29, "isSupplier");
      sKeys.put(30, "lastName");
      sKeys.put(31, "log");
      sKeys.put(32, "mail");
      sKeys.put(33, "mandatoryClient");
      sKeys.put(34, "merchantAccount");
      sKeys.put(35, "message");
      sKeys.put(36, "mobile");
      sKeys.put(37, "modelToSave");
      sKeys.put(38, "solvovex");
      sKeys.put(39, "naf");
      sKeys.put(40, "name");
      sKeys.put(41, "noData");
      sKeys.put(42, "optionPrintBarcode");
      sKeys.put(43, "originId");
      sKeys.put(44, "phone");
      sKeys.put(45, "pointOfSale");
      sKeys.put(46, "postalCode");
      sKeys.put(47, "printer");
      sKeys.put(48, "product");
      sKeys.put(49, "quantityAvailableBooking");
      sKeys.put(50, "reference");
      sKeys.put(51, "request");
      sKeys.put(52, "secondaryMail");
      sKeys.put(53, "sendBy");
      sKeys.put(54, "shortName");
      sKeys.put(55, "siret");
      sKeys.put(56, "society");
      sKeys.put(57, "timeout");
      sKeys.put(58, "tva");
      sKeys.put(59, "types");
      sKeys.put(60, "website");
    }
  }
  
  /**
   * Holds the tag to R.layout table used by getLayoutId; its 17 keys are the same tag strings that
   * getDataBinder compares against.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keys carry the same "_0" suffix that getDataBinder requires, so a tag accepted there also
     * resolves here.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<>(17);
    
    static {
      sKeys.put("layout/activity_my_datas_informations_0", Integer.valueOf(R.layout.activity_my_datas_informations));
      sKeys.put("layout/adapter_client_0", Integer.valueOf(R.layout.adapter_client));
      sKeys.put("layout/create_booking_fragment_0", Integer.valueOf(R.layout.create_booking_fragment));
      sKeys.put("layout/dialog_transaction_payment_0", Integer.valueOf(R.layout.dialog_transaction_payment));
      sKeys.put("layout/edit_glory_configuration_fragment_0", Integer.valueOf(R.layout.edit_glory_configuration_fragment));
      sKeys.put("layout/fragment_advance_payment_0", Integer.valueOf(R.layout.fragment_advance_payment));
      sKeys.put("layout/fragment_edit_client_general_0", Integer.valueOf(R.layout.fragment_edit_client_general));
      sKeys.put("layout/fragment_edit_glory_0", Integer.valueOf(R.layout.fragment_edit_glory));
      sKeys.put("layout/item_historic_asset_fragment_0", Integer.valueOf(R.layout.item_historic_asset_fragment));
      sKeys.put("layout/item_historic_asset_fragment_adapter_0", Integer.valueOf(R.layout.item_historic_asset_fragment_adapter));
      sKeys.put("layout/layout_edit_product_0", Integer.valueOf(R.layout.layout_edit_product));
      sKeys.put("layout/option_print_barcode_fragment_0", Integer.valueOf(R.layout.option_print_barcode_fragment));
      sKeys.put("layout/printer_adapter_0", Integer.valueOf(R.layout.printer_adapter));
      sKeys.put("layout/prompt_double_dialog_0", Integer.valueOf(R.layout.prompt_double_dialog));
      sKeys.put("layout/select_customer_geho_dialog_0", Integer.valueOf(R.layout.select_customer_geho_dialog));
      sKeys.put("layout/select_customer_hotello_dialog_0", Integer.valueOf(R.layout.select_customer_hotello_dialog));
      // Adding a layout means adding a line here, one in the static block above and a case in
      // getDataBinder, all with matching names and numbers.
      sKeys.put("layout/galvivan_invoice_dialog_0", Integer.valueOf(R.layout.galvivan_invoice_dialog));
    }
  }
}
