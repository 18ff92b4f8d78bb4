/*
 * Exposes cash-recycler operations as Java methods, each of which packages one remote call and
 * hands it to the ApiManager. Every method creates a fresh MessageInstance, MessageParameter and
 * MessageResult, registers named fields on the parameters with withField, and wraps the three in a
 * MessageRequest tagged with a function identifier string. It then returns whatever RequestStatus
 * ApiManager.getInstance().execute produces. Values that the Javadoc signatures mark as results or
 * "out" are not read back here; they are sent as placeholder instances or one-element lists. The
 * class keeps no state between calls, so nothing in it enforces an order of calls.
 */
package fr.selranor.generated;

import fr.selranor.api.ApiManager;
import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.model.MessageInstance;
import fr.selranor.api.model.MessageParameter;
import fr.selranor.api.model.MessageRequest;
import fr.selranor.api.model.MessageResult;
import fr.selranor.api.model.RequestStatus;
import fr.selranor.generated.enumeration.CashUnitWay;
import fr.selranor.generated.enumeration.CassetteLocation;
import fr.selranor.generated.enumeration.ClaimState;
import fr.selranor.generated.enumeration.DispenseCombinationResult;
import fr.selranor.generated.enumeration.FundType;
import fr.selranor.generated.structure.Amount;
import fr.selranor.generated.structure.CashRecyclerBox;
import fr.selranor.generated.structure.CashUnitInfo;
import fr.selranor.generated.structure.ChangeDeviceInfo;
import fr.selranor.generated.structure.CurrencyAmount;
import fr.selranor.generated.structure.Inventory;
import fr.selranor.generated.structure.Level;
import fr.selranor.generated.structure.Loader;
import fr.selranor.generated.structure.Message;
import fr.selranor.generated.structure.TransactionBalance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Declares no fields, so every method builds all of its request objects locally and instances of
 * this class are interchangeable. The only object that may be shared across calls is whatever
 * ApiManager.getInstance() returns.
 */
public class CashRecycler {

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus beginDeposit()">
  /**
   * void beginDeposit ()
   */
  public RequestStatus beginDeposit() throws ServerException, InterruptedException {
    // No fields are registered in this method, so the parameters object goes into the request with
    // nothing added. All three parts are still created because the MessageRequest constructor
    // takes all of them.
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // Every method in this class that registers no field uses the bare operation name as its
    // identifier. Every method that registers at least one field uses a name followed by an
    // underscore and a suffix. The identifier string, not the Java method name, is what
    // distinguishes one call from another in the request.
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.beginDeposit");

    // The ApiManager is looked up on each call rather than kept in a field, so each request goes
    // to whatever instance getInstance returns at that moment.
    ApiManager apiManager = ApiManager.getInstance();
    // This method performs no reflection, so it declares only ServerException and
    // InterruptedException. The RequestStatus from execute is returned to the caller untouched.
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus cashInventory()">
  /**
   * List < CurrencyAmount > cashInventory (List < Inventory > alst_inventory)
   */
  public RequestStatus cashInventoryUsingInventory() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // The method takes no argument, so the only thing sent under alst_inventory is a one-element
    // list holding a default-constructed Inventory.
    List<Inventory> alst_inventory = new ArrayList<>();
    // Class.newInstance runs the public no-argument constructor. That is why the method declares
    // IllegalAccessException and InstantiationException: it fails with one of them if Inventory
    // has no accessible no-argument constructor.
    alst_inventory.add(Inventory.class.newInstance());

    // withField receives the field name, the value and a sample of the element type. For a list,
    // the sample is its first element, so the list must hold at least one entry before this line
    // or get(0) throws IndexOutOfBoundsException.
    parameters.withField("alst_inventory", alst_inventory, alst_inventory.get(0));

    // The two cashInventory overloads register different fields and carry different identifier
    // suffixes. The Java names cashInventoryUsingInventory and cashInventory differ only on this
    // side.
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.cashInventory_7af78f51");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  
  /**
   * List < CurrencyAmount > cashInventory (CassetteLocation ae_cassette_location)
   */
  public RequestStatus cashInventory(CassetteLocation ae_cassette_location) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // The total is seeded as a one-element CurrencyAmount list, matching the list of
    // CurrencyAmount that the Javadoc gives as the return type; the Java method itself returns
    // only the RequestStatus.
    List<CurrencyAmount> ahash_total = new ArrayList<>();
    ahash_total.add(CurrencyAmount.class.newInstance());

    // An enum argument is registered with its getValue() result as the value and the constant
    // itself as the sample. A null location throws NullPointerException here, before any
    // MessageRequest exists.
    parameters.withField("ahash_total", ahash_total, ahash_total.get(0)).withField("ae_cassette_location", ae_cassette_location.getValue(), ae_cassette_location);

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.cashInventory_aa32909a");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus cashLevels()">
  /**
   * List < Level > cashLevels ()
   */
  public RequestStatus cashLevels() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // Same placeholder pattern as the inventory calls: a single default Level gives the list a
    // first element for the sample slot.
    List<Level> alst_cash_levels = new ArrayList<>();
    alst_cash_levels.add(Level.class.newInstance());

    parameters.withField("alst_cash_levels", alst_cash_levels, alst_cash_levels.get(0));

    // No argument is taken, so the request carries only this placeholder list under
    // alst_cash_levels.
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.cashLevels_48368f4e");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus cashUnitsInformations()">
  /**
   * List < CashUnitInfo > cashUnitsInformations ()
   */
  public RequestStatus cashUnitsInformations() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // A default CashUnitInfo is the sole list entry; it needs an accessible no-argument
    // constructor or newInstance throws before anything is sent.
    List<CashUnitInfo> alst_cash_units_informations = new ArrayList<>();
    alst_cash_units_informations.add(CashUnitInfo.class.newInstance());

    parameters.withField("alst_cash_units_informations", alst_cash_units_informations, alst_cash_units_informations.get(0));

    // The call registers one field, so its identifier carries a suffix like the other result-only
    // queries.
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.cashUnitsInformations_2aefbc38");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus cassetteCashTypeContent()">
  /**
   * FundType cassetteCashTypeContent (CassetteLocation ae_cassette_location)
   */
  public RequestStatus cassetteCashTypeContent(CassetteLocation ae_cassette_location) throws ServerException, InterruptedException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // getEnumConstants returns the constants in declaration order, so FundTypeTab[0] is the first
    // one declared. FundType must declare at least one constant or the next line throws
    // ArrayIndexOutOfBoundsException.
    FundType[] FundTypeTab = FundType.class.getEnumConstants();
    // The first constant only fills the result slot. It is chosen the same way whatever cassette
    // location the caller passes.
    FundType a_result = FundTypeTab[0];

    // Both enum fields follow one convention: getValue() goes in as the value and the constant as
    // the sample. No reflection is needed for enums, so this method declares only the two
    // exceptions that beginDeposit does.
    parameters.withField("a_result", a_result.getValue(), a_result).withField("ae_cassette_location", ae_cassette_location.getValue(), ae_cassette_location);

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.cassetteCashTypeContent_58780bb4");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus cassetteName()">
  /**
   * String cassetteName (CassetteLocation ae_location)
   */
  public RequestStatus cassetteName(CassetteLocation ae_location) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // A new String instance fills the slot for the string result; the method takes no input that
    // would supply it.
    String a_result = String.class.newInstance();

    // The sample for a String field is yet another String made through getClass().newInstance(),
    // which is why this call declares the reflection exceptions. The Java parameter is named
    // ae_location but it is registered under the field name ae_cassette_location, the same name
    // the other location-taking methods use.
    parameters.withField("a_result", a_result, a_result.getClass().newInstance()).withField("ae_cassette_location", ae_location.getValue(), ae_location);

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.cassetteName_2514006b");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus cassettesList()">
  /**
   * List < CassetteLocation > cassettesList ()
   */
  public RequestStatus cassettesList() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // Enum constants cannot be created reflectively, so an enum list is seeded with the first
    // declared CassetteLocation instead of a newInstance result.
    CassetteLocation[] CassetteLocationTab = CassetteLocation.class.getEnumConstants();
    List<CassetteLocation> alst_cassette_locations = new ArrayList<>();
    // After this add the list has exactly one element, which get(0) on the next statement reads as
    // the sample.
    alst_cassette_locations.add(CassetteLocationTab[0]);

    parameters.withField("alst_cassette_locations", alst_cassette_locations, alst_cassette_locations.get(0));

    // Nothing from the caller is sent; the list under alst_cassette_locations is only the
    // placeholder.
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.cassettesList_b4defd96");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus changeCurrentDevice()">
  /**
   * void changeCurrentDevice ()
   */
  public RequestStatus changeCurrentDevice() throws ServerException, InterruptedException {
    // Like beginDeposit, this call has no fields and no reflection; only its bare identifier tells
    // it apart.
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.changeCurrentDevice");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus checkCashLevels()">
  /**
   * String checkCashLevels (bool ab_include_levels_ok)
   */
  public RequestStatus checkCashLevels(boolean ab_include_levels_ok) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // A new String fills the slot for the string result; it is registered under as_cash_levels
    // rather than a_result.
    String as_cash_levels = String.class.newInstance();

    // The sample for a boolean field is the literal true whatever the argument is, so a caller
    // passing false still has false sent in the value position. The string sample comes from
    // getClass().newInstance(), which accounts for the reflection exceptions in the signature.
    parameters.withField("as_cash_levels", as_cash_levels, as_cash_levels.getClass().newInstance()).withField("ab_include_levels_ok", ab_include_levels_ok, true);

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.checkCashLevels_7511ccca");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus claimDevice()">
  /**
   * void claimDevice (bool ab_open_deposits)
   */
  public RequestStatus claimDevice(boolean ab_open_deposits) throws ServerException, InterruptedException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // The caller's flag is the only field; true is again just the boolean sample. No reflection is
    // used, hence only ServerException and InterruptedException are declared.
    parameters.withField("ab_open_deposits", ab_open_deposits, true);

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.claimDevice_e7b17c6b");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus currencies()">
  /**
   * List < String > currencies ()
   */
  public RequestStatus currencies() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // A one-element list holding a new String fills the list-of-strings result slot.
    List<String> a_result = new ArrayList<>();
    a_result.add(String.class.newInstance());

    parameters.withField("a_result", a_result, a_result.get(0));

    // This overload registers only the result placeholder; the overload taking a CashUnitWay adds
    // ae_way and uses a different suffix.
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.currencies_e0e1cced");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus currencies()">
  /**
   * List < String > currencies (CashUnitWay ae_way)
   */
  public RequestStatus currencies(CashUnitWay ae_way) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    List<String> a_result = new ArrayList<>();
    a_result.add(String.class.newInstance());

    // ae_way is dereferenced through getValue(), so a null way throws NullPointerException before
    // the request is built. The result placeholder is identical to the one in the parameterless
    // overload.
    parameters.withField("a_result", a_result, a_result.get(0)).withField("ae_way", ae_way.getValue(), ae_way);

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.currencies_d2c58ee0");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus currentDevice()">
  /**
   * CashRecyclerBox currentDevice ()
   */
  public RequestStatus currentDevice() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // A default CashRecyclerBox fills the result slot; CashRecyclerBox needs an accessible
    // no-argument constructor.
    CashRecyclerBox a_result = CashRecyclerBox.class.newInstance();

    // getClass().newInstance() creates a second, separate CashRecyclerBox as the sample, so the
    // constructor runs twice per call.
    parameters.withField("a_result", a_result, a_result.getClass().newInstance());

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.currentDevice_8ce8c916");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus deposits()">
  /**
   * List < Amount > deposits ()
   */
  public RequestStatus deposits() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // One default Amount in the list fills the result slot. fixDeposits and refill register the
    // same alst_deposits field name but send different identifiers.
    List<Amount> alst_deposits = new ArrayList<>();
    alst_deposits.add(Amount.class.newInstance());

    parameters.withField("alst_deposits", alst_deposits, alst_deposits.get(0));

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.deposits_1a18f9bd");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus deviceClaimState()">
  /**
   * ClaimState deviceClaimState (out String as_message)
   */
  public RequestStatus deviceClaimState() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // The result enum slot is filled with the first declared ClaimState, so ClaimState must
    // declare at least one constant.
    ClaimState[] ClaimStateTab = ClaimState.class.getEnumConstants();
    ClaimState a_result = ClaimStateTab[0];
    // The Javadoc lists as_message as an out string. Here it is a new String sent alongside the
    // result placeholder, because the Java method takes no parameters.
    String as_message = String.class.newInstance();

    // Two fields go out: the enum result as getValue() with its constant as sample, and the
    // message string with a reflected String as sample.
    parameters.withField("a_result", a_result.getValue(), a_result).withField("as_message", as_message, as_message.getClass().newInstance());

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.deviceClaimState_4fba6192");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus deviceCount()">
  /**
   * int deviceCount ()
   */
  public RequestStatus deviceCount() throws ServerException, InterruptedException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // An Integer result uses 0 for both the value and the sample. No reflection is involved, so
    // only ServerException and InterruptedException are declared.
    Integer a_result = 0;

    parameters.withField("a_result", a_result, a_result);

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.deviceCount_28861045");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus deviceInformationsList()">
  /**
   * List < ChangeDeviceInfo > deviceInformationsList ()
   */
  public RequestStatus deviceInformationsList() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // A single default ChangeDeviceInfo fills the result list; it is registered as a_result rather
    // than under an alst_ name.
    List<ChangeDeviceInfo> a_result = new ArrayList<>();
    a_result.add(ChangeDeviceInfo.class.newInstance());

    parameters.withField("a_result", a_result, a_result.get(0));

    // Only the placeholder list is sent; the call takes nothing from the caller.
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.deviceInformationsList_8a734833");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus dialogCancel()">
  /**
   * void dialogCancel ()
   */
  public RequestStatus dialogCancel() throws ServerException, InterruptedException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // Field-free like dialogValid; the two differ only in identifier.
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.dialogCancel");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus dialogChangeDeviceSelect()">
  /**
   * void dialogChangeDeviceSelect (int ai_device_index)
   */
  public RequestStatus dialogChangeDeviceSelect(int ai_device_index) throws ServerException, InterruptedException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // The index is sent as given, with no range check: negative or out-of-range values reach the
    // request unchanged. The literal 0 is only the int sample.
    parameters.withField("ai_device_index", ai_device_index, 0);

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.dialogChangeDeviceSelect_be3f943a");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus dialogValid()">
  /**
   * void dialogValid ()
   */
  public RequestStatus dialogValid() throws ServerException, InterruptedException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // No fields and no reflection, matching dialogCancel apart from the identifier.
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.dialogValid");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus dispense()">
  /**
   * void dispense (List < Amount > alst_amounts_to_dispense, out List < Amount > alst_amounts_dispensed, out RefHashMap < string, CurrencyAmount > ahash_rest_to_dispense)
   */
  public RequestStatus dispense(ArrayList<Amount> alst_amounts_to_dispense) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // Both out placeholders are created before the input list is validated. If Amount or
    // CurrencyAmount cannot be instantiated, the reflection exception is thrown even when the
    // caller's list is empty.
    List<Amount> alst_amounts_dispensed = new ArrayList<>();
    alst_amounts_dispensed.add(Amount.class.newInstance());
    // The remaining amount, a string-keyed map in the Javadoc, travels here as a one-element List
    // of CurrencyAmount.
    List<CurrencyAmount> ahash_rest_to_dispense = new ArrayList<>();
    ahash_rest_to_dispense.add(CurrencyAmount.class.newInstance());

    // The caller's list must not be empty because get(0) below needs a sample element. An empty
    // list becomes a ServerException carrying EMPTY_LIST_EXCEPTION with the text "ArrayList <
    // Amount >" instead of an IndexOutOfBoundsException. A null list throws NullPointerException
    // at size().
    if (alst_amounts_to_dispense.size() <= 0)
      throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >"));

    // Three fields are registered: the dispensed placeholder, the caller's amounts and the rest
    // placeholder. Each withField call names its field explicitly, and the chain order differs
    // from the Javadoc argument order.
    parameters.withField("alst_amounts_dispensed", alst_amounts_dispensed, alst_amounts_dispensed.get(0)).withField("alst_amounts_to_dispense", alst_amounts_to_dispense, alst_amounts_to_dispense.get(0)).withField("ahash_rest_to_dispense", ahash_rest_to_dispense, ahash_rest_to_dispense.get(0));

    // This list-based overload and the string-based overload below send different identifier
    // suffixes.
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.dispense_3b681afe");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  
  /**
   * void dispense (string as_amount_separator, string as_amounts_to_dispense, out List < Amount > alst_amounts_dispensed, out RefHashMap < string, CurrencyAmount > ahash_rest_to_dispense)
   */
  public RequestStatus dispense(String as_amount_separator, String as_amounts_to_dispense) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // The out placeholders match the list-based overload exactly; only the input side differs.
    List<Amount> alst_amounts_dispensed = new ArrayList<>();
    alst_amounts_dispensed.add(Amount.class.newInstance());
    List<CurrencyAmount> ahash_rest_to_dispense = new ArrayList<>();
    ahash_rest_to_dispense.add(CurrencyAmount.class.newInstance());

    // Both string arguments are dereferenced through getClass(), so a null separator or a null
    // amounts string throws NullPointerException here. There is no emptiness check, and the
    // amounts text is sent whole, without being split or parsed on this side.
    parameters.withField("as_amount_separator", as_amount_separator, as_amount_separator.getClass().newInstance()).withField("alst_amounts_dispensed", alst_amounts_dispensed, alst_amounts_dispensed.get(0)).withField("as_amounts_to_dispense", as_amounts_to_dispense, as_amounts_to_dispense.getClass().newInstance()).withField("ahash_rest_to_dispense", ahash_rest_to_dispense, ahash_rest_to_dispense.get(0));

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.dispense_e2811e0f");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus doCleaningCycle()">
  /**
   * void doCleaningCycle ()
   */
  public RequestStatus doCleaningCycle() throws ServerException, InterruptedException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // Takes no arguments and registers no fields, so only the identifier goes out.
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.doCleaningCycle");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus ejectCassette()">
  /**
   * void ejectCassette (CassetteLocation ae_cassette_location, out List < Amount > alst_amounts_ejected)
   */
  public RequestStatus ejectCassette(CassetteLocation ae_cassette_location) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // The ejected amounts are an out list in the Javadoc; here one default Amount stands in for
    // them.
    List<Amount> alst_amounts_ejected = new ArrayList<>();
    alst_amounts_ejected.add(Amount.class.newInstance());

    // The location goes out as getValue() with the constant as sample; a null location throws
    // NullPointerException at that call.
    parameters.withField("alst_amounts_ejected", alst_amounts_ejected, alst_amounts_ejected.get(0)).withField("ae_cassette_location", ae_cassette_location.getValue(), ae_cassette_location);

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.ejectCassette_85521c03");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus enumLoaders()">
  /**
   * List < Loader > enumLoaders ()
   */
  public RequestStatus enumLoaders() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // A single default Loader fills the result list; Loader needs an accessible no-argument
    // constructor.
    List<Loader> alst_loaders = new ArrayList<>();
    alst_loaders.add(Loader.class.newInstance());

    parameters.withField("alst_loaders", alst_loaders, alst_loaders.get(0));

    // Nothing from the caller is sent. The loader identifiers used by replenishment are not
    // produced by this method on the Java side.
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.enumLoaders_3d20290a");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus evalDispenseCombination()">
  /**
   * DispenseCombinationResult evalDispenseCombination (List < Amount > alst_amounts_to_dispense, out List < Amount > alst_dispense_combinations, out List < string > aslst_reasons, out RefHashMap < string, CurrencyAmount > ahash_rest_to_dispense)
   */
  public RequestStatus evalDispenseCombinationUsingAmountUsingStringUsingAmountUsingCurrencyAmount(ArrayList<Amount> alst_amounts_to_dispense) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // The DispenseCombinationResult slot takes the first declared constant, so the enum must
    // declare at least one.
    DispenseCombinationResult[] DispenseCombinationResultTab = DispenseCombinationResult.class.getEnumConstants();
    DispenseCombinationResult a_result = DispenseCombinationResultTab[0];
    // Three out placeholders follow: combinations as Amount, reasons as String and the rest as
    // CurrencyAmount. Each is a one-element list so get(0) yields a sample.
    List<Amount> alst_dispense_combinations = new ArrayList<>();
    alst_dispense_combinations.add(Amount.class.newInstance());
    List<String> aslst_reasons = new ArrayList<>();
    aslst_reasons.add(String.class.newInstance());
    List<CurrencyAmount> ahash_rest_to_dispense = new ArrayList<>();
    ahash_rest_to_dispense.add(CurrencyAmount.class.newInstance());

    // The check runs after all placeholders are built and before get(0) on the caller's list. An
    // empty list yields EMPTY_LIST_EXCEPTION with the text "ArrayList < Amount >".
    if (alst_amounts_to_dispense.size() <= 0)
      throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >"));

    // Five fields go out: the enum result, three out placeholders and the caller's amounts. Only
    // the last carries data from the caller.
    parameters.withField("a_result", a_result.getValue(), a_result).withField("alst_dispense_combinations", alst_dispense_combinations, alst_dispense_combinations.get(0)).withField("aslst_reasons", aslst_reasons, aslst_reasons.get(0)).withField("alst_amounts_to_dispense", alst_amounts_to_dispense, alst_amounts_to_dispense.get(0)).withField("ahash_rest_to_dispense", ahash_rest_to_dispense, ahash_rest_to_dispense.get(0));

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.evalDispenseCombination_9bc02d90");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }

  /**
   * DispenseCombinationResult evalDispenseCombination (bool ab_fast_mode, List < Amount > alst_amounts_to_dispense, out List < Amount > alst_dispense_combinations, out List < string > aslst_reasons, out RefHashMap < string, CurrencyAmount > ahash_rest_to_dispense)
   */
  public RequestStatus evalDispenseCombinationUsingAmountUsingStringUsingAmountUsingCurrencyAmount(boolean ab_fast_mode, ArrayList<Amount> alst_amounts_to_dispense) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // This overload differs from the one above only by ab_fast_mode. Both share the Java name
    // ending in UsingAmountUsingStringUsingAmountUsingCurrencyAmount and are told apart by their
    // parameter lists.
    DispenseCombinationResult[] DispenseCombinationResultTab = DispenseCombinationResult.class.getEnumConstants();
    DispenseCombinationResult a_result = DispenseCombinationResultTab[0];
    List<Amount> alst_dispense_combinations = new ArrayList<>();
    alst_dispense_combinations.add(Amount.class.newInstance());
    List<String> aslst_reasons = new ArrayList<>();
    aslst_reasons.add(String.class.newInstance());
    List<CurrencyAmount> ahash_rest_to_dispense = new ArrayList<>();
    ahash_rest_to_dispense.add(CurrencyAmount.class.newInstance());

    // Same emptiness rule as the single-argument overload; the boolean needs no check.
    if (alst_amounts_to_dispense.size() <= 0)
      throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >"));

    // Six fields go out. The fast-mode flag is sent as given with true as its sample, and the
    // identifier suffix differs from the overload without the flag.
    parameters.withField("a_result", a_result.getValue(), a_result).withField("alst_dispense_combinations", alst_dispense_combinations, alst_dispense_combinations.get(0)).withField("aslst_reasons", aslst_reasons, aslst_reasons.get(0)).withField("ab_fast_mode", ab_fast_mode, true).withField("alst_amounts_to_dispense", alst_amounts_to_dispense, alst_amounts_to_dispense.get(0)).withField("ahash_rest_to_dispense", ahash_rest_to_dispense, ahash_rest_to_dispense.get(0));

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.evalDispenseCombination_3d758554");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }

  /**
   * DispenseCombinationResult evalDispenseCombination (bool ab_fast_mode, List < Amount > anv_expected_dispense, List < CurrencyAmount > ahash_total_to_dispense, out List < Amount > alst_dispense_combinations, out List < string > aslst_reasons, out RefHashMap < string, CurrencyAmount > ahash_rest_to_dispense)
   */
  public RequestStatus evalDispenseCombination(boolean ab_fast_mode, ArrayList<Amount> anv_expected_dispense, ArrayList<CurrencyAmount> ahash_total_to_dispense) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    DispenseCombinationResult[] DispenseCombinationResultTab = DispenseCombinationResult.class.getEnumConstants();
    // Same enum placeholder rule as the other two overloads.
    DispenseCombinationResult a_result = DispenseCombinationResultTab[0];
    List<Amount> alst_dispense_combinations = new ArrayList<>();
    alst_dispense_combinations.add(Amount.class.newInstance());
    List<String> aslst_reasons = new ArrayList<>();
    aslst_reasons.add(String.class.newInstance());
    List<CurrencyAmount> ahash_rest_to_dispense = new ArrayList<>();
    ahash_rest_to_dispense.add(CurrencyAmount.class.newInstance());

    // Both input lists are checked in order. When both are empty, the exception names "ArrayList <
    // Amount >" because this first check throws before the CurrencyAmount list is looked at.
    if (anv_expected_dispense.size() <= 0)
      throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >"));

    // Guards the get(0) on the totals list below. With a non-empty expected list but an empty
    // totals list, the exception text is "ArrayList < CurrencyAmount >".
    if (ahash_total_to_dispense.size() <= 0)
      throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < CurrencyAmount >"));

    // Seven fields go out: the result, the combinations, reasons and rest placeholders, the
    // fast-mode flag, the expected amounts and the totals.
    parameters.withField("a_result", a_result.getValue(), a_result).withField("alst_dispense_combinations", alst_dispense_combinations, alst_dispense_combinations.get(0)).withField("aslst_reasons", aslst_reasons, aslst_reasons.get(0)).withField("ab_fast_mode", ab_fast_mode, true).withField("anv_expected_dispense", anv_expected_dispense, anv_expected_dispense.get(0)).withField("ahash_rest_to_dispense", ahash_rest_to_dispense, ahash_rest_to_dispense.get(0)).withField("ahash_total_to_dispense", ahash_total_to_dispense, ahash_total_to_dispense.get(0));

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.evalDispenseCombination_84dc721e");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus fixDeposits()">
  /**
   * List < Amount > fixDeposits ()
   */
  public RequestStatus fixDeposits() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // Identical field setup to deposits and refill; only the identifier below differs.
    List<Amount> alst_deposits = new ArrayList<>();
    alst_deposits.add(Amount.class.newInstance());

    parameters.withField("alst_deposits", alst_deposits, alst_deposits.get(0));

    // The identifier is the only thing that separates this request from deposits().
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.fixDeposits_1e0f1be4");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus isCurrentDeviceStarted()">
  /**
   * bool isCurrentDeviceStarted ()
   */
  public RequestStatus isCurrentDeviceStarted() throws ServerException, InterruptedException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // A Boolean result uses true for both the value and the sample; no reflection, so only two
    // exceptions are declared.
    Boolean a_result = true;

    parameters.withField("a_result", a_result, a_result);

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.isCurrentDeviceStarted_e4b8891b");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus isDispensePossible()">
  /**
   * bool isDispensePossible (List < CurrencyAmount > ahash_amounts_to_dispense)
   */
  public RequestStatus isDispensePossibleUsingCurrencyAmount(ArrayList<CurrencyAmount> ahash_amounts_to_dispense) throws ServerException, InterruptedException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();


    // A non-empty list is required for the get(0) sample below. Unlike most list-taking methods
    // here, no placeholder is built, so no reflection exceptions are declared.
    if (ahash_amounts_to_dispense.size() <= 0)
      throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < CurrencyAmount >"));

    // The caller's CurrencyAmount list is the only field; the boolean result in the Javadoc has no
    // placeholder registered.
    parameters.withField("ahash_amounts_to_dispense", ahash_amounts_to_dispense, ahash_amounts_to_dispense.get(0));

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.isDispensePossible_6ae57301");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus mainCurrency()">
  /**
   * string mainCurrency ()
   */
  public RequestStatus mainCurrency() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // A new String fills the string result slot.
    String a_result = String.class.newInstance();

    // The sample is another reflected String, which is why a method with no input still declares
    // IllegalAccessException and InstantiationException.
    parameters.withField("a_result", a_result, a_result.getClass().newInstance());

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.mainCurrency_83713a90");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus payTransaction()">
  /**
   * void payTransaction (out BigDecimal adc_transaction_amount_balance, BigDecimal adc_transaction_amount, Currency as_transaction_currency, out List < Amount > alst_transaction_deposits, out List < Amount > alst_transaction_dispensed)
   */
  public RequestStatus payTransaction(BigDecimal adc_transaction_amount,String as_transaction_currency) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // The balance placeholder is a BigDecimal zero. Every BigDecimal field in this class, input or
    // output, uses a fresh zero as its sample.
    BigDecimal adc_transaction_amount_balance = new BigDecimal(0);
    List<Amount> alst_transaction_deposits = new ArrayList<>();
    // Deposits and dispensed amounts each get a one-element Amount list, created before anything
    // is sent.
    alst_transaction_deposits.add(Amount.class.newInstance());
    List<Amount> alst_transaction_dispensed = new ArrayList<>();
    alst_transaction_dispensed.add(Amount.class.newInstance());

    // The amount is not dereferenced here, so a null amount would be placed in the request as
    // null. A null currency throws NullPointerException at getClass(). The Javadoc types the
    // currency as Currency, while the Java side takes and sends a String.
    parameters.withField("adc_transaction_amount_balance", adc_transaction_amount_balance, new BigDecimal(0)).withField("adc_transaction_amount", adc_transaction_amount, new BigDecimal(0)).withField("alst_transaction_deposits", alst_transaction_deposits, alst_transaction_deposits.get(0)).withField("alst_transaction_dispensed", alst_transaction_dispensed, alst_transaction_dispensed.get(0)).withField("as_transaction_currency", as_transaction_currency, as_transaction_currency.getClass().newInstance());

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.payTransaction_7f2a80d0");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }

  /**
   * void payTransaction (out BigDecimal adc_transaction_amount_balance, BigDecimal adc_transaction_amount, int ai_auto_cancel_timeout, Currency as_transaction_currency, out List < Amount > alst_transaction_deposits, out List < Amount > alst_transaction_dispensed)
   */
  public RequestStatus payTransaction(BigDecimal adc_transaction_amount, int ai_auto_cancel_timeout, String as_transaction_currency) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // Same placeholders as the overload without a timeout.
    BigDecimal adc_transaction_amount_balance = new BigDecimal(0);
    List<Amount> alst_transaction_deposits = new ArrayList<>();
    alst_transaction_deposits.add(Amount.class.newInstance());
    List<Amount> alst_transaction_dispensed = new ArrayList<>();
    alst_transaction_dispensed.add(Amount.class.newInstance());

    // ai_auto_cancel_timeout is sent as given with 0 as the int sample. There is no range check,
    // so zero or negative values reach the request unchanged.
    parameters.withField("adc_transaction_amount_balance", adc_transaction_amount_balance, new BigDecimal(0)).withField("adc_transaction_amount", adc_transaction_amount, new BigDecimal(0)).withField("alst_transaction_deposits", alst_transaction_deposits, alst_transaction_deposits.get(0)).withField("ai_auto_cancel_timeout", ai_auto_cancel_timeout, 0).withField("alst_transaction_dispensed", alst_transaction_dispensed, alst_transaction_dispensed.get(0)).withField("as_transaction_currency", as_transaction_currency, as_transaction_currency.getClass().newInstance());

    // Adding the timeout field changes the identifier suffix; the remaining fields match the first
    // payTransaction overload.
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.payTransaction_f1b9456d");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus payTransactionWithDetail()">
  /**
   * void payTransactionWithDetail (BigDecimal adc_transaction_amount, Currency as_transaction_currency, out TransactionBalance aobj_balance)
   */
  public RequestStatus payTransactionWithDetail(BigDecimal adc_transaction_amount, String as_transaction_currency) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // Where payTransaction sends a balance and two lists, this variant sends a single default
    // TransactionBalance in the out slot.
    TransactionBalance aobj_balance = TransactionBalance.class.newInstance();

    // The TransactionBalance constructor runs twice, once for the value and once for the sample. A
    // null currency throws NullPointerException at getClass().
    parameters.withField("aobj_balance", aobj_balance, aobj_balance.getClass().newInstance()).withField("adc_transaction_amount", adc_transaction_amount, new BigDecimal(0)).withField("as_transaction_currency", as_transaction_currency, as_transaction_currency.getClass().newInstance());

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.payTransactionWithDetail_b64e405a");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }

  /**
   * void payTransactionWithDetail (BigDecimal adc_transaction_amount, int ai_auto_cancel_timeout, Currency as_transaction_currency, out TransactionBalance aobj_balance)
   */
  public RequestStatus payTransactionWithDetail(BigDecimal adc_transaction_amount, int ai_auto_cancel_timeout, String as_transaction_currency) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // Same TransactionBalance placeholder as the overload without a timeout.
    TransactionBalance aobj_balance = TransactionBalance.class.newInstance();

    // The timeout is sent unchecked with 0 as the sample, exactly as in the second payTransaction
    // overload.
    parameters.withField("aobj_balance", aobj_balance, aobj_balance.getClass().newInstance()).withField("adc_transaction_amount", adc_transaction_amount, new BigDecimal(0)).withField("ai_auto_cancel_timeout", ai_auto_cancel_timeout, 0).withField("as_transaction_currency", as_transaction_currency, as_transaction_currency.getClass().newInstance());

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.payTransactionWithDetail_6a7e2ff7");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus pickup()">
  /**
   * List < Amount > pickup (List < Amount > alst_amounts, out List < Amount > alst_amounts_dispensed, out RefHashMap < string, CurrencyAmount > ahash_rest_to_dispense)
   */
  public RequestStatus pickup(ArrayList<Amount> alst_amounts) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // Same two out placeholders as dispense and refundAll.
    List<Amount> alst_amounts_dispensed = new ArrayList<>();
    alst_amounts_dispensed.add(Amount.class.newInstance());
    List<CurrencyAmount> ahash_rest_to_dispense = new ArrayList<>();
    ahash_rest_to_dispense.add(CurrencyAmount.class.newInstance());

    // An empty input list is rejected before get(0) needs a sample from it. A null list throws
    // NullPointerException at size().
    if (alst_amounts.size() <= 0)
      throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >"));

    // Three fields go out: the caller's amounts and the two placeholders. The List of Amount
    // result in the Javadoc has no separate field.
    parameters.withField("alst_amounts", alst_amounts, alst_amounts.get(0)).withField("alst_amounts_dispensed", alst_amounts_dispensed, alst_amounts_dispensed.get(0)).withField("ahash_rest_to_dispense", ahash_rest_to_dispense, ahash_rest_to_dispense.get(0));

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.pickup_c63e3ddd");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus refill()">
  /**
   * List < Amount > refill ()
   */
  public RequestStatus refill() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // Same alst_deposits placeholder as deposits and fixDeposits; the method takes no input.
    List<Amount> alst_deposits = new ArrayList<>();
    alst_deposits.add(Amount.class.newInstance());

    parameters.withField("alst_deposits", alst_deposits, alst_deposits.get(0));

    // Only the identifier separates this request from the other two alst_deposits calls.
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.refill_e1117f7c");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus refundAll()">
  /**
   * void refundAll (out List < Amount > alst_amounts_dispensed, out RefHashMap < string, CurrencyAmount > ahash_rest_to_dispense)
   */
  public RequestStatus refundAll() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // No input is taken; both out values are placeholders built exactly as in dispense.
    List<Amount> alst_amounts_dispensed = new ArrayList<>();
    alst_amounts_dispensed.add(Amount.class.newInstance());
    List<CurrencyAmount> ahash_rest_to_dispense = new ArrayList<>();
    ahash_rest_to_dispense.add(CurrencyAmount.class.newInstance());

    // The two fields sent are both placeholders, so the request carries nothing from the caller.
    parameters.withField("alst_amounts_dispensed", alst_amounts_dispensed, alst_amounts_dispensed.get(0)).withField("ahash_rest_to_dispense", ahash_rest_to_dispense, ahash_rest_to_dispense.get(0));

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.refundAll_676a0f61");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus releaseDevice()">
  /**
   * void releaseDevice (out List < CurrencyAmount > ahash_rest_to_dispense)
   */
  public RequestStatus releaseDevice() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // A one-element CurrencyAmount list fills the single out slot in the Javadoc.
    List<CurrencyAmount> ahash_rest_to_dispense = new ArrayList<>();
    ahash_rest_to_dispense.add(CurrencyAmount.class.newInstance());

    parameters.withField("ahash_rest_to_dispense", ahash_rest_to_dispense, ahash_rest_to_dispense.get(0));

    // This call has a field, so unlike the field-free calls such as stop its identifier carries a
    // suffix.
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.releaseDevice_5f76da42");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus replenishment()">
  /**
   * void replenishment (string as_loader_id, List < Amount > alst_content)
   */
  public RequestStatus replenishment(String as_loader_id, ArrayList<Amount> alst_content) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();


    // Only the content list is checked. With an empty list and a null loader id, the
    // ServerException is thrown first. With a non-empty list and a null id, getClass() on the next
    // statement throws NullPointerException.
    if (alst_content.size() <= 0)
      throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >"));

    // The loader id is sent as given with a reflected String as its sample. The content list
    // contributes its first element as the sample.
    parameters.withField("as_loader_id", as_loader_id, as_loader_id.getClass().newInstance()).withField("alst_content", alst_content, alst_content.get(0));

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.replenishment_8eef8f23");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus sendCurrentDeviceState()">
  /**
   * void sendCurrentDeviceState ()
   */
  public RequestStatus sendCurrentDeviceState() throws ServerException, InterruptedException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // A field-free call sent under its bare name.
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.sendCurrentDeviceState");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus start()">
  /**
   * void start ()
   */
  public RequestStatus start() throws ServerException, InterruptedException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // This overload sends nothing but the bare identifier.
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.start");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus start()">
  /**
   * void start (string as_profil)
   */
  public RequestStatus start(String as_profil) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // A null profile throws NullPointerException at getClass() before the request is built. Any
    // other string, including one with no characters, is sent unchecked.
    parameters.withField("as_profil", as_profil, as_profil.getClass().newInstance());

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.start_80c783c0");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus startRemoteDevice()">
  /**
   * void startRemoteDevice (string as_host_address)
   */
  public RequestStatus startRemoteDevice(String as_host_address) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // A null host address throws NullPointerException at getClass(); the address text is sent
    // unvalidated.
    parameters.withField("as_host_address", as_host_address, as_host_address.getClass().newInstance());

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.startRemoteDevice_ee7c17e4");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }

  /**
   * void startRemoteDevice (List < string > aslst_host_addresses, bool ab_always_choose_device)
   */
  public RequestStatus startRemoteDevice(ArrayList<String> aslst_host_addresses, boolean ab_always_choose_device) throws ServerException, InterruptedException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();


    // The list form requires at least one address so that get(0) below has a sample. The
    // single-address overload has no such check because it takes a String.
    if (aslst_host_addresses.size() <= 0)
      throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < String >"));

    // The whole list is the value and its first address is the sample. The choose-device flag is
    // sent as given with true as the boolean sample.
    parameters.withField("aslst_host_addresses", aslst_host_addresses, aslst_host_addresses.get(0)).withField("ab_always_choose_device", ab_always_choose_device, true);

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.startRemoteDevice_841c3e8a");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus stop()">
  /**
   * void stop ()
   */
  public RequestStatus stop() throws ServerException, InterruptedException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // Field-free, like start(); the two differ only in identifier.
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.stop");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus supportedCassetteFundTypes()">
  /**
   * List < FundType > supportedCassetteFundTypes ()
   */
  public RequestStatus supportedCassetteFundTypes() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // Seeds the list with the first declared FundType, the same choice cassetteCashTypeContent
    // makes for its single result.
    FundType[] FundTypeTab = FundType.class.getEnumConstants();
    List<FundType> alst_fund_types = new ArrayList<>();
    alst_fund_types.add(FundTypeTab[0]);

    // Only the placeholder list is sent under alst_fund_types.
    parameters.withField("alst_fund_types", alst_fund_types, alst_fund_types.get(0));

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.supportedCassetteFundTypes_cee8026c");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus suspendStartTimer()">
  /**
   * void suspendStartTimer (bool ab_suspend)
   */
  public RequestStatus suspendStartTimer(boolean ab_suspend) throws ServerException, InterruptedException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // The flag is the only field and is sent as given; true is only its sample.
    parameters.withField("ab_suspend", ab_suspend, true);

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.suspendStartTimer_808820d8");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus systemCheck()">
  /**
   * List < Message > systemCheck ()
   */
  public RequestStatus systemCheck() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // A single default Message fills the result list; Message must have an accessible no-argument
    // constructor.
    List<Message> a_result = new ArrayList<>();
    a_result.add(Message.class.newInstance());

    parameters.withField("a_result", a_result, a_result.get(0));

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.systemCheck_916f267");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus systemStatus()">
  /**
   * List < Message > systemStatus ()
   */
  public RequestStatus systemStatus() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // Built exactly like systemCheck; only the identifier below separates the two requests.
    List<Message> a_result = new ArrayList<>();
    a_result.add(Message.class.newInstance());

    parameters.withField("a_result", a_result, a_result.get(0));

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.systemStatus_709f4883");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus transferFromRecyclerToCassette()">
  /**
   * List < Amount > transferFromRecyclerToCassette ()
   */
  public RequestStatus transferFromRecyclerToCassette() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // Uses the same alst_amounts_ejected placeholder as ejectCassette but takes no location, so
    // nothing from the caller is sent.
    List<Amount> alst_amounts_ejected = new ArrayList<>();
    alst_amounts_ejected.add(Amount.class.newInstance());

    parameters.withField("alst_amounts_ejected", alst_amounts_ejected, alst_amounts_ejected.get(0));

    // The single registered field gives this call a suffixed identifier.
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.transferFromRecyclerToCassette_d4697ee5");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus validDispenseCombination()">
  /**
   * bool validDispenseCombination (List < Amount > alst_dispense_combinations, int ai_dispense_max_coin_units)
   */
  public RequestStatus validDispenseCombination(ArrayList<Amount> alst_dispense_combinations, int ai_dispense_max_coin_units) throws ServerException, InterruptedException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();


    // An empty combinations list is turned into EMPTY_LIST_EXCEPTION before get(0) below can fail.
    // No placeholder is built, so only two exceptions are declared.
    if (alst_dispense_combinations.size() <= 0)
      throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >"));

    // The coin-unit limit is sent as given with 0 as its int sample. There is no check on its
    // range or on the combinations' contents.
    parameters.withField("alst_dispense_combinations", alst_dispense_combinations, alst_dispense_combinations.get(0)).withField("ai_dispense_max_coin_units", ai_dispense_max_coin_units, 0);

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.validDispenseCombination_b1377ccd");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus warningLevels()">
  /**
   * List < Level > warningLevels ()
   */
  public RequestStatus warningLevels() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // Same placeholder shape as cashLevels, but registered as a_result rather than
    // alst_cash_levels.
    List<Level> a_result = new ArrayList<>();
    a_result.add(Level.class.newInstance());

    parameters.withField("a_result", a_result, a_result.get(0));

    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.warningLevels_621496bb");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="public RequestStatus warningLevels()">
  /**
   * string warningLevels (out List < string > aslst_warning_levels, string as_text)
   */
  public RequestStatus warningLevels(String as_text) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
    MessageInstance objectsInstances = new MessageInstance();
    MessageParameter parameters = new MessageParameter();
    MessageResult results = new MessageResult();

    // A new String fills the string result slot, separate from the list of warning strings.
    String a_result = String.class.newInstance();
    List<String> aslst_warning_levels = new ArrayList<>();
    // The warning-level strings are an out list in the Javadoc; one new String gives the list its
    // sample element.
    aslst_warning_levels.add(String.class.newInstance());

    // Three fields go out: the string result, the list placeholder and the caller's text. A null
    // text throws NullPointerException at getClass() before the request is built.
    parameters.withField("a_result", a_result, a_result.getClass().newInstance()).withField("aslst_warning_levels", aslst_warning_levels, aslst_warning_levels.get(0)).withField("as_text", as_text, as_text.getClass().newInstance());

    // Adding as_text changes the identifier suffix from the parameterless warningLevels overload.
    MessageRequest message = new MessageRequest(objectsInstances, parameters, results).withFunction("API.crCashRecycler.warningLevels_20c1d9c1");

    ApiManager apiManager = ApiManager.getInstance();
    return apiManager.execute(message);
  }
  //</editor-fold>
}
