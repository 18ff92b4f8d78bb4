/*
 * Wraps each recycler operation as a call to one named remote function: every public method fills
 * a MessageParameter with named fields, attaches a function string, hands the request to
 * RenvovexConnectApiManager.getInstance().execute and returns the RequestStatus it gives back.
 * Fields come from two sources: the caller's arguments and values the method builds itself, by
 * reflection or from the first enum constant. Caller lists are checked for emptiness before their
 * first element is read. Overloads that share a Java name still target distinct function strings.
 * The methods share no state, so they can be called in any order.
 */
package fr.renvovex.generated;

import fr.renvovex.api.RenvovexConnectApiManager;
import fr.renvovex.api.exceptions.RenvoVexError;
import fr.renvovex.api.exceptions.ServerException;
import fr.renvovex.api.model.MessageInstance;
import fr.renvovex.api.model.MessageParameter;
import fr.renvovex.api.model.MessageRequest;
import fr.renvovex.api.model.MessageResult;
import fr.renvovex.api.model.RequestStatus;
import fr.renvovex.generated.enumeration.CashUnitWay;
import fr.renvovex.generated.enumeration.CassetteLocation;
import fr.renvovex.generated.enumeration.ClaimState;
import fr.renvovex.generated.enumeration.DispenseCombinationResult;
import fr.renvovex.generated.enumeration.FundType;
import fr.renvovex.generated.structure.Amount;
import fr.renvovex.generated.structure.CashRecyclerBox;
import fr.renvovex.generated.structure.CashUnitInfo;
import fr.renvovex.generated.structure.ChangeDeviceInfo;
import fr.renvovex.generated.structure.CurrencyAmount;
import fr.renvovex.generated.structure.Inventory;
import fr.renvovex.generated.structure.Level;
import fr.renvovex.generated.structure.Loader;
import fr.renvovex.generated.structure.Message;
import fr.renvovex.generated.structure.TransactionBalance;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Client facade for the recycler functions of the RenvovexConnect API. Each method builds one
 * MessageRequest naming a remote function by string and runs it through the shared
 * RenvovexConnectApiManager instance. The class holds no state, so instances are interchangeable.
 */
public class CashRecycler {

    /**
     * Only calls Object's constructor, since the class has no fields. Any number of instances
     * behave identically, because each method reaches the manager through getInstance() rather
     * than through anything held here.
     */
    public CashRecycler() {
        super();
    }


    /**
     * Sends an empty MessageParameter, so the function string is the only content of the request.
     * changeCurrentDevice, dialogCancel, dialogValid, doCleaningCycle, sendCurrentDeviceState,
     * start() and stop() share this shape and differ only in that string.
     */
    public RequestStatus beginDeposit() throws ServerException, InterruptedException {
        MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter(), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.beginDeposit");

        // There is no try block, so a ServerException or InterruptedException from execute reaches
        // the caller unchanged, with no retry and no wrapping.
        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * The only field is a list of Inventory that the method creates itself; the caller supplies
     * nothing. The reflective construction is why IllegalAccessException and
     * InstantiationException are declared.
     */
    public RequestStatus cashInventoryUsingInventory() throws ServerException, InterruptedException,
    IllegalAccessException, InstantiationException {
        ArrayList<Inventory> alst_inventory = new ArrayList<Inventory>();
        // The list must hold an element before the request is built, because the next statement
        // calls get(0), which throws IndexOutOfBoundsException on an empty ArrayList.
        // Class.newInstance needs an accessible no-argument constructor on Inventory.
        alst_inventory.add(Inventory.class.newInstance());

        // List fields are passed as the list itself followed by its first element. Every list
        // field in this class follows that pattern.
        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("alst_inventory", alst_inventory, alst_inventory.get(0)), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.cashInventory_7af78f51");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * ae_cassette_location must not be null. getValue() is called on it while the parameter is
     * assembled, so a null argument fails with NullPointerException before execute is reached.
     */
    public RequestStatus cashInventory(CassetteLocation ae_cassette_location) throws ServerException, InterruptedException,
    IllegalAccessException, InstantiationException {
        ArrayList<CurrencyAmount> ahash_total = new ArrayList<CurrencyAmount>();
        ahash_total.add(CurrencyAmount.class.newInstance());

        // The enum field is sent as getValue() with the constant itself as the third argument,
        // whereas the list field before it pairs the list with its element. Fields are chained on
        // one MessageParameter, so the two withField calls add to the same object.
        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("ahash_total", ahash_total, ahash_total.get(0)
        ).withField("ae_cassette_location", ae_cassette_location.getValue(), ae_cassette_location), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.cashInventory_aa32909a");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Same shape as cashUnitsInformations, enumLoaders and warningLevels(): one locally built list
     * of a structure type, seeded with a reflectively constructed element, and no caller input.
     */
    public RequestStatus cashLevels() throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        ArrayList<Level> alst_cash_levels = new ArrayList<Level>();
        // Seeding with one Level keeps get(0) on the following statement valid. Without it, every
        // call would fail with IndexOutOfBoundsException before reaching the manager.
        alst_cash_levels.add(Level.class.newInstance());

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("alst_cash_levels", alst_cash_levels, alst_cash_levels.get(0)
        ), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.cashLevels_48368f4e");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Takes no arguments and sends one CashUnitInfo list built here. It reaches a different remote
     * function from cashLevels despite the identical structure.
     */
    public RequestStatus cashUnitsInformations() throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        ArrayList<CashUnitInfo> alst_cash_units_informations = new ArrayList<CashUnitInfo>();
        alst_cash_units_informations.add(CashUnitInfo.class.newInstance());

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("alst_cash_units_informations", alst_cash_units_informations, alst_cash_units_informations.get(0)
        ), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.cashUnitsInformations_2aefbc38");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Declares only ServerException and InterruptedException, because it builds nothing
     * reflectively: its own value is an enum constant and the other field comes from the caller.
     */
    public RequestStatus cassetteCashTypeContent(CassetteLocation ae_cassette_location) throws ServerException, InterruptedException {
        // getEnumConstants()[0] yields the first constant in FundType's declaration order.
        // Reordering FundType would change what is sent, and an enum with no constants would throw
        // ArrayIndexOutOfBoundsException here.
        FundType a_result = FundType.class.getEnumConstants()[0];

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("a_result", a_result.getValue(), a_result
        ).withField("ae_cassette_location", ae_cassette_location.getValue(), ae_cassette_location), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.cassetteCashTypeContent_58780bb4");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * A null ae_cassette_location throws NullPointerException while the parameter is being built,
     * exactly as in cashInventory.
     */
    public RequestStatus cassetteName(CassetteLocation ae_cassette_location) throws ServerException, InterruptedException,
    IllegalAccessException, InstantiationException {
        // A fresh String comes from its no-argument constructor by reflection. The third withField
        // argument below is a second String built the same way from a_result's class, so two
        // separate objects are constructed.
        String a_result = String.class.newInstance();

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("a_result", a_result, a_result.getClass().newInstance()
        ).withField("ae_cassette_location", ae_cassette_location.getValue(), ae_cassette_location), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.cassetteName_2514006b");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Declares the reflective exceptions, yet the only value built here comes from
     * getEnumConstants, which does not throw either of them.
     */
    public RequestStatus cassettesList() throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        ArrayList<CassetteLocation> alst_cassette_locations = new ArrayList<CassetteLocation>();
        // The list is seeded with the first declared CassetteLocation so that get(0) on the next
        // statement finds an element. Its content therefore depends on the enum's declaration
        // order.
        alst_cassette_locations.add(CassetteLocation.class.getEnumConstants()[0]);

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("alst_cassette_locations", alst_cassette_locations, alst_cassette_locations.get(0)
        ), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.cassettesList_b4defd96");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * No arguments and no fields are sent; the remote function is selected by name alone.
     */
    public RequestStatus changeCurrentDevice() throws ServerException, InterruptedException {
        MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter(), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.changeCurrentDevice");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Boolean fields always pass the literal true as their third argument, whatever the caller
     * gave. For example, ab_include_levels_ok = false sends false as the value with true beside
     * it. The same holds in claimDevice, suspendStartTimer and the dispense-combination methods.
     */
    public RequestStatus checkCashLevels(boolean ab_include_levels_ok) throws ServerException, InterruptedException,
    IllegalAccessException, InstantiationException {
        String as_cash_levels = String.class.newInstance();

        // as_cash_levels and its companion are two separately constructed Strings, both obtained
        // through String's no-argument constructor.
        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("as_cash_levels", as_cash_levels, as_cash_levels.getClass().newInstance()
        ).withField("ab_include_levels_ok", ab_include_levels_ok, true), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.checkCashLevels_7511ccca");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Needs no reflection, so only ServerException and InterruptedException can escape. The
     * boolean reaches the request exactly as passed.
     */
    public RequestStatus claimDevice(boolean ab_open_deposits) throws ServerException, InterruptedException {
        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("ab_open_deposits", ab_open_deposits, true), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.claimDevice_e7b17c6b");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Sends a one-element String list built here. The overload below adds an ae_way field and
     * targets a different function string.
     */
    public RequestStatus currencies() throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        ArrayList<String> a_result = new ArrayList<String>();
        a_result.add(String.class.newInstance());

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("a_result", a_result, a_result.get(0)
        ), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.currencies_e0e1cced");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * A null ae_way throws NullPointerException from getValue() before any request exists.
     * Otherwise this matches currencies() plus one enum field.
     */
    public RequestStatus currencies(CashUnitWay ae_way) throws ServerException, InterruptedException,
    IllegalAccessException, InstantiationException {
        ArrayList<String> a_result = new ArrayList<String>();
        a_result.add(String.class.newInstance());

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("a_result", a_result, a_result.get(0)
        ).withField("ae_way", ae_way.getValue(), ae_way), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.currencies_d2c58ee0");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * CashRecyclerBox is built twice by reflection: once as the value and again through
     * a_result.getClass().newInstance() for the third argument. Both require an accessible
     * no-argument constructor.
     */
    public RequestStatus currentDevice() throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        CashRecyclerBox a_result = CashRecyclerBox.class.newInstance();

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("a_result", a_result, a_result.getClass().newInstance()
        ), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.currentDevice_8ce8c916");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * fixDeposits and refill share this shape: a single alst_deposits list of one Amount,
     * differing only in the function string.
     */
    public RequestStatus deposits() throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        ArrayList<Amount> alst_deposits = new ArrayList<Amount>();
        alst_deposits.add(Amount.class.newInstance());

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("alst_deposits", alst_deposits, alst_deposits.get(0)
        ), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.deposits_1a18f9bd");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Sends two fields built here: the first declared ClaimState, sent as getValue() beside the
     * constant, and a reflectively built String.
     */
    public RequestStatus deviceClaimState() throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        ClaimState a_result = ClaimState.class.getEnumConstants()[0];
        String as_message = String.class.newInstance();

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("a_result", a_result.getValue(), a_result
        ).withField("as_message", as_message, as_message.getClass().newInstance()
        ), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.deviceClaimState_4fba6192");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * No reflection is used, so the throws clause stops at the manager's two exceptions. The int
     * literal autoboxes to an Integer, and that same object is passed as both value and third
     * argument.
     */
    public RequestStatus deviceCount() throws ServerException, InterruptedException {
        Integer a_result = 0;

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("a_result", a_result, a_result
        ), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.deviceCount_28861045");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Sends a one-element ChangeDeviceInfo list. Pairing it with dialogChangeDeviceSelect, which
     * takes an int index, is left to the caller; nothing here links the two.
     */
    public RequestStatus deviceInformationsList() throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        ArrayList<ChangeDeviceInfo> a_result = new ArrayList<ChangeDeviceInfo>();
        a_result.add(ChangeDeviceInfo.class.newInstance());

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("a_result", a_result, a_result.get(0)
        ), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.deviceInformationsList_8a734833");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Carries no fields. Only the function string separates it from dialogValid.
     */
    public RequestStatus dialogCancel() throws ServerException, InterruptedException {
        MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter(), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.dialogCancel");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * The index is sent unchecked: negative or out-of-range values go through as given, paired
     * with the literal 0 as third argument.
     */
    public RequestStatus dialogChangeDeviceSelect(int ai_device_index) throws ServerException, InterruptedException {
        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("ai_device_index", ai_device_index, 0), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.dialogChangeDeviceSelect_be3f943a");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Same empty-parameter shape as dialogCancel, with its own function string.
     */
    public RequestStatus dialogValid() throws ServerException, InterruptedException {
        MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter(), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.dialogValid");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * The caller's list is the only input; the two lists of Amount and CurrencyAmount are built
     * locally and sent with it.
     */
    public RequestStatus dispense(ArrayList<Amount> alst_amounts_to_dispense) throws ServerException, InterruptedException,
    IllegalAccessException, InstantiationException {
        ArrayList<Amount> alst_amounts_dispensed = new ArrayList<Amount>();
        // Both local lists are built before the emptiness check. An empty input therefore still
        // triggers two reflective constructions before the ServerException is thrown.
        alst_amounts_dispensed.add(Amount.class.newInstance());

        ArrayList<CurrencyAmount> ahash_rest_to_dispense = new ArrayList<CurrencyAmount>();
        ahash_rest_to_dispense.add(CurrencyAmount.class.newInstance());

        // Rejects an empty caller list with EMPTY_LIST_EXCEPTION instead of letting get(0) below
        // throw IndexOutOfBoundsException. size() is never negative, so the test behaves as size()
        // == 0. A null list throws NullPointerException here instead.
        if (alst_amounts_to_dispense.size() <= 0)
        throw(new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >")));

        // Field order in the chain is value, then caller list, then the second value; the caller's
        // list sits between the two lists built here.
        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("alst_amounts_dispensed", alst_amounts_dispensed, alst_amounts_dispensed.get(0)
        ).withField("alst_amounts_to_dispense", alst_amounts_to_dispense, alst_amounts_to_dispense.get(0)
        ).withField("ahash_rest_to_dispense", ahash_rest_to_dispense, ahash_rest_to_dispense.get(0)), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.dispense_3b681afe");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Has no emptiness check: empty strings are sent as given. A null separator or amount string
     * throws NullPointerException from getClass() while the parameter is being built.
     */
    public RequestStatus dispense(String as_amount_separator, String as_amounts_to_dispense) throws ServerException,
    InterruptedException, IllegalAccessException, InstantiationException {
        ArrayList<Amount> alst_amounts_dispensed = new ArrayList<Amount>();
        alst_amounts_dispensed.add(Amount.class.newInstance());

        ArrayList<CurrencyAmount> ahash_rest_to_dispense = new ArrayList<CurrencyAmount>();
        ahash_rest_to_dispense.add(CurrencyAmount.class.newInstance());

        // Each String field pairs the caller's string with a new String built from that string's
        // class, so the reflective exceptions can come from this chain as well as from the Amount
        // and CurrencyAmount lists.
        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("as_amount_separator", as_amount_separator, as_amount_separator.getClass().newInstance()
        ).withField("alst_amounts_dispensed", alst_amounts_dispensed, alst_amounts_dispensed.get(0)
        ).withField("as_amounts_to_dispense", as_amounts_to_dispense, as_amounts_to_dispense.getClass().newInstance()
        ).withField("ahash_rest_to_dispense", ahash_rest_to_dispense, ahash_rest_to_dispense.get(0)), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.dispense_e2811e0f");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * No fields, only a function name. Any failure comes from execute.
     */
    public RequestStatus doCleaningCycle() throws ServerException, InterruptedException {
        MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter(), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.doCleaningCycle");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Combines a locally built Amount list with the caller's location. A null location throws
     * NullPointerException at getValue().
     */
    public RequestStatus ejectCassette(CassetteLocation ae_cassette_location) throws ServerException, InterruptedException,
    IllegalAccessException, InstantiationException {
        ArrayList<Amount> alst_amounts_ejected = new ArrayList<Amount>();
        alst_amounts_ejected.add(Amount.class.newInstance());

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("alst_amounts_ejected", alst_amounts_ejected, alst_amounts_ejected.get(0)
        ).withField("ae_cassette_location", ae_cassette_location.getValue(), ae_cassette_location), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.ejectCassette_85521c03");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Sends one Loader list seeded by reflection. Loader therefore needs an accessible no-argument
     * constructor, or InstantiationException or IllegalAccessException escapes.
     */
    public RequestStatus enumLoaders() throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        ArrayList<Loader> alst_loaders = new ArrayList<Loader>();
        alst_loaders.add(Loader.class.newInstance());

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("alst_loaders", alst_loaders, alst_loaders.get(0)
        ), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.enumLoaders_3d20290a");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Builds four values locally: the first DispenseCombinationResult constant, an Amount list, a
     * String list and a CurrencyAmount list. These travel alongside the caller's flag and list.
     */
    public RequestStatus evalDispenseCombinationUsingAmountUsingStringUsingAmountUsingCurrencyAmount(boolean ab_enable_change,
    ArrayList<Amount> alst_amounts_to_dispense) throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        // The first declared constant of DispenseCombinationResult is used. An enum with no
        // constants would throw ArrayIndexOutOfBoundsException before the list check below runs.
        DispenseCombinationResult a_result = DispenseCombinationResult.class.getEnumConstants()[0];

        ArrayList<Amount> alst_dispense_combinations = new ArrayList<Amount>();
        alst_dispense_combinations.add(Amount.class.newInstance());

        ArrayList<String> aslst_reasons = new ArrayList<String>();
        aslst_reasons.add(String.class.newInstance());

        ArrayList<CurrencyAmount> ahash_rest_to_dispense = new ArrayList<CurrencyAmount>();
        ahash_rest_to_dispense.add(CurrencyAmount.class.newInstance());

        // Runs after all the local values are built. An empty alst_amounts_to_dispense therefore
        // costs every reflective construction before EMPTY_LIST_EXCEPTION is thrown.
        if (alst_amounts_to_dispense.size() <= 0)
        throw(new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >")));

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("a_result", a_result.getValue(), a_result
        ).withField("alst_dispense_combinations", alst_dispense_combinations, alst_dispense_combinations.get(0)
        ).withField("aslst_reasons", aslst_reasons, aslst_reasons.get(0)
        ).withField("ab_enable_change", ab_enable_change, true
        ).withField("alst_amounts_to_dispense", alst_amounts_to_dispense, alst_amounts_to_dispense.get(0)
        ).withField("ahash_rest_to_dispense", ahash_rest_to_dispense, ahash_rest_to_dispense.get(0)), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.evalDispenseCombination_c62e675c");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Identical to the previous overload except for the extra ab_fast_mode field and a different
     * function string.
     */
    public RequestStatus evalDispenseCombinationUsingAmountUsingStringUsingAmountUsingCurrencyAmount(boolean ab_enable_change,
    boolean ab_fast_mode, ArrayList<Amount> alst_amounts_to_dispense) throws ServerException, InterruptedException,
    IllegalAccessException, InstantiationException {
        DispenseCombinationResult a_result = DispenseCombinationResult.class.getEnumConstants()[0];

        ArrayList<Amount> alst_dispense_combinations = new ArrayList<Amount>();
        alst_dispense_combinations.add(Amount.class.newInstance());

        ArrayList<String> aslst_reasons = new ArrayList<String>();
        aslst_reasons.add(String.class.newInstance());

        ArrayList<CurrencyAmount> ahash_rest_to_dispense = new ArrayList<CurrencyAmount>();
        ahash_rest_to_dispense.add(CurrencyAmount.class.newInstance());

        // Guards the get(0) call in the chain below. Without this test, an empty list would
        // surface as IndexOutOfBoundsException instead of ServerException.
        if (alst_amounts_to_dispense.size() <= 0)
        throw(new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >")));

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("a_result", a_result.getValue(), a_result
        ).withField("alst_dispense_combinations", alst_dispense_combinations, alst_dispense_combinations.get(0)
        ).withField("aslst_reasons", aslst_reasons, aslst_reasons.get(0)
        ).withField("ab_enable_change", ab_enable_change, true
        ).withField("ab_fast_mode", ab_fast_mode, true
        ).withField("alst_amounts_to_dispense", alst_amounts_to_dispense, alst_amounts_to_dispense.get(0)
        ).withField("ahash_rest_to_dispense", ahash_rest_to_dispense, ahash_rest_to_dispense.get(0)), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.evalDispenseCombination_81f8b08");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Takes two caller lists, and each is checked before its first element is read.
     */
    public RequestStatus evalDispenseCombination(boolean ab_enable_change, boolean ab_fast_mode, ArrayList<Amount> anv_expected_dispense,
    ArrayList<CurrencyAmount> ahash_total_to_dispense) throws ServerException, InterruptedException,
    IllegalAccessException, InstantiationException {
        DispenseCombinationResult a_result = DispenseCombinationResult.class.getEnumConstants()[0];

        ArrayList<Amount> alst_dispense_combinations = new ArrayList<Amount>();
        alst_dispense_combinations.add(Amount.class.newInstance());

        ArrayList<String> aslst_reasons = new ArrayList<String>();
        aslst_reasons.add(String.class.newInstance());

        ArrayList<CurrencyAmount> ahash_rest_to_dispense = new ArrayList<CurrencyAmount>();
        ahash_rest_to_dispense.add(CurrencyAmount.class.newInstance());

        // anv_expected_dispense is checked first. If both lists are empty, the thrown message
        // names ArrayList < Amount >, and the CurrencyAmount check is never reached.
        if (anv_expected_dispense.size() <= 0)
        throw(new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >")));

        // Reached only when anv_expected_dispense holds at least one element.
        if (ahash_total_to_dispense.size() <= 0)
        throw(new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < CurrencyAmount >")));

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("a_result", a_result.getValue(), a_result
        ).withField("alst_dispense_combinations", alst_dispense_combinations, alst_dispense_combinations.get(0)
        ).withField("aslst_reasons", aslst_reasons, aslst_reasons.get(0)
        ).withField("ab_enable_change", ab_enable_change, true
        ).withField("ab_fast_mode", ab_fast_mode, true
        ).withField("anv_expected_dispense", anv_expected_dispense, anv_expected_dispense.get(0)
        ).withField("ahash_rest_to_dispense", ahash_rest_to_dispense, ahash_rest_to_dispense.get(0)
        ).withField("ahash_total_to_dispense", ahash_total_to_dispense, ahash_total_to_dispense.get(0)), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.evalDispenseCombination_80df0c7e");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Same single-list shape as deposits and refill; only the function string differs.
     */
    public RequestStatus fixDeposits() throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        ArrayList<Amount> alst_deposits = new ArrayList<Amount>();
        alst_deposits.add(Amount.class.newInstance());

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("alst_deposits", alst_deposits, alst_deposits.get(0)
        ), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.fixDeposits_1e0f1be4");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Boolean.TRUE autoboxed from the literal serves as both value and third argument. No
     * reflection is involved, so only the manager's two exceptions are declared.
     */
    public RequestStatus isCurrentDeviceStarted() throws ServerException, InterruptedException {
        Boolean a_result = true;

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("a_result", a_result, a_result
        ), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.isCurrentDeviceStarted_e4b8891b");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Throws EMPTY_LIST_EXCEPTION naming ArrayList < CurrencyAmount > for an empty list, and
     * NullPointerException for a null one, both before the request is built.
     */
    public RequestStatus isDispensePossibleUsingCurrencyAmount(boolean ab_enable_change, ArrayList<CurrencyAmount> ahash_amounts_to_dispense) throws ServerException, InterruptedException {
        if (ahash_amounts_to_dispense.size() <= 0)
        throw(new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < CurrencyAmount >")));

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("ab_enable_change", ab_enable_change, true
        ).withField("ahash_amounts_to_dispense", ahash_amounts_to_dispense, ahash_amounts_to_dispense.get(0)), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.isDispensePossible_e5f6f1fb");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Sends one reflectively built String plus a second String from its class; no caller input.
     */
    public RequestStatus mainCurrency() throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        String a_result = String.class.newInstance();

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("a_result", a_result, a_result.getClass().newInstance()
        ), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.mainCurrency_83713a90");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * adc_transaction_amount is never dereferenced, so a null amount reaches withField as is.
     * as_transaction_currency is dereferenced through getClass(), so a null currency throws
     * NullPointerException.
     */
    public RequestStatus payTransaction(BigDecimal adc_transaction_amount, String as_transaction_currency) throws ServerException,
    InterruptedException, IllegalAccessException, InstantiationException {
        // A zero BigDecimal, paired below with another new BigDecimal(0) as third argument. The
        // caller's amount is also paired with a zero, not with itself.
        BigDecimal adc_transaction_amount_balance = new BigDecimal(0);

        ArrayList<Amount> alst_transaction_deposits = new ArrayList<Amount>();
        alst_transaction_deposits.add(Amount.class.newInstance());

        ArrayList<Amount> alst_transaction_dispensed = new ArrayList<Amount>();
        alst_transaction_dispensed.add(Amount.class.newInstance());

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("adc_transaction_amount_balance", adc_transaction_amount_balance, new BigDecimal(0)
        ).withField("adc_transaction_amount", adc_transaction_amount, new BigDecimal(0)
        ).withField("alst_transaction_deposits", alst_transaction_deposits, alst_transaction_deposits.get(0)
        ).withField("alst_transaction_dispensed", alst_transaction_dispensed, alst_transaction_dispensed.get(0)
        ).withField("as_transaction_currency", as_transaction_currency, as_transaction_currency.getClass().newInstance()), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.payTransaction_7f2a80d0");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Same as the other payTransaction, plus ai_auto_cancel_timeout sent without range checks,
     * with 0 as its third argument. Zero or negative timeouts pass through.
     */
    public RequestStatus payTransaction(BigDecimal adc_transaction_amount, int ai_auto_cancel_timeout, String as_transaction_currency) throws ServerException,
    InterruptedException, IllegalAccessException, InstantiationException {
        BigDecimal adc_transaction_amount_balance = new BigDecimal(0);

        ArrayList<Amount> alst_transaction_deposits = new ArrayList<Amount>();
        alst_transaction_deposits.add(Amount.class.newInstance());

        ArrayList<Amount> alst_transaction_dispensed = new ArrayList<Amount>();
        alst_transaction_dispensed.add(Amount.class.newInstance());

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("adc_transaction_amount_balance", adc_transaction_amount_balance, new BigDecimal(0)
        ).withField("adc_transaction_amount", adc_transaction_amount, new BigDecimal(0)
        ).withField("alst_transaction_deposits", alst_transaction_deposits, alst_transaction_deposits.get(0)
        ).withField("ai_auto_cancel_timeout", ai_auto_cancel_timeout, 0
        ).withField("alst_transaction_dispensed", alst_transaction_dispensed, alst_transaction_dispensed.get(0)
        ).withField("as_transaction_currency", as_transaction_currency, as_transaction_currency.getClass().newInstance()), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.payTransaction_f1b9456d");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Replaces the balance and the two Amount lists of payTransaction with a single
     * TransactionBalance built by reflection, which must have an accessible no-argument
     * constructor.
     */
    public RequestStatus payTransactionWithDetail(BigDecimal adc_transaction_amount, String as_transaction_currency)
    throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
        TransactionBalance aobj_balance = TransactionBalance.class.newInstance();

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("aobj_balance", aobj_balance, aobj_balance.getClass().newInstance()
        ).withField("adc_transaction_amount", adc_transaction_amount, new BigDecimal(0)
        ).withField("as_transaction_currency", as_transaction_currency, as_transaction_currency.getClass().newInstance()), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.payTransactionWithDetail_b64e405a");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Adds the unchecked ai_auto_cancel_timeout field to payTransactionWithDetail and targets its
     * own function string.
     */
    public RequestStatus payTransactionWithDetail(BigDecimal adc_transaction_amount, int ai_auto_cancel_timeout, String as_transaction_currency)
    throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
        TransactionBalance aobj_balance = TransactionBalance.class.newInstance();

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("aobj_balance", aobj_balance, aobj_balance.getClass().newInstance()
        ).withField("adc_transaction_amount", adc_transaction_amount, new BigDecimal(0)
        ).withField("ai_auto_cancel_timeout", ai_auto_cancel_timeout, 0
        ).withField("as_transaction_currency", as_transaction_currency, as_transaction_currency.getClass().newInstance()), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.payTransactionWithDetail_6a7e2ff7");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Has the same local lists as dispense, but the caller's list goes first in the field chain,
     * under the name alst_amounts.
     */
    public RequestStatus pickup(ArrayList<Amount> alst_amounts) throws ServerException, InterruptedException,
    IllegalAccessException, InstantiationException {
        ArrayList<Amount> alst_amounts_dispensed = new ArrayList<Amount>();
        alst_amounts_dispensed.add(Amount.class.newInstance());

        ArrayList<CurrencyAmount> ahash_rest_to_dispense = new ArrayList<CurrencyAmount>();
        ahash_rest_to_dispense.add(CurrencyAmount.class.newInstance());

        // Only alst_amounts is checked. The two local lists always hold one element, so their
        // get(0) calls cannot fail.
        if (alst_amounts.size() <= 0)
        throw(new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >")));

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("alst_amounts", alst_amounts, alst_amounts.get(0)
        ).withField("alst_amounts_dispensed", alst_amounts_dispensed, alst_amounts_dispensed.get(0)
        ).withField("ahash_rest_to_dispense", ahash_rest_to_dispense, ahash_rest_to_dispense.get(0)), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.pickup_c63e3ddd");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Identical in structure to deposits and fixDeposits.
     */
    public RequestStatus refill() throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        ArrayList<Amount> alst_deposits = new ArrayList<Amount>();
        alst_deposits.add(Amount.class.newInstance());

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("alst_deposits", alst_deposits, alst_deposits.get(0)
        ), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.refill_e1117f7c");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Builds the same two lists as dispense but takes no caller amounts, so it has no emptiness
     * check.
     */
    public RequestStatus refundAll() throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        ArrayList<Amount> alst_amounts_dispensed = new ArrayList<Amount>();
        alst_amounts_dispensed.add(Amount.class.newInstance());

        ArrayList<CurrencyAmount> ahash_rest_to_dispense = new ArrayList<CurrencyAmount>();
        ahash_rest_to_dispense.add(CurrencyAmount.class.newInstance());

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("alst_amounts_dispensed", alst_amounts_dispensed, alst_amounts_dispensed.get(0)
        ).withField("ahash_rest_to_dispense", ahash_rest_to_dispense, ahash_rest_to_dispense.get(0)), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.refundAll_676a0f61");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Sends a single one-element CurrencyAmount list and nothing from the caller.
     */
    public RequestStatus releaseDevice() throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        ArrayList<CurrencyAmount> ahash_rest_to_dispense = new ArrayList<CurrencyAmount>();
        ahash_rest_to_dispense.add(CurrencyAmount.class.newInstance());

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("ahash_rest_to_dispense", ahash_rest_to_dispense, ahash_rest_to_dispense.get(0)), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.releaseDevice_5f76da42");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * The emptiness test runs before as_loader_id is dereferenced. An empty alst_content with a
     * null id therefore throws ServerException rather than NullPointerException.
     */
    public RequestStatus replenishment(String as_loader_id, ArrayList<Amount> alst_content) throws ServerException, InterruptedException,
    IllegalAccessException, InstantiationException {
        if (alst_content.size() <= 0)
        throw(new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >")));

        // as_loader_id.getClass().newInstance() is the only reflective call here, and it explains
        // the declared IllegalAccessException and InstantiationException.
        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("as_loader_id", as_loader_id, as_loader_id.getClass().newInstance()
        ).withField("alst_content", alst_content, alst_content.get(0)), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.replenishment_8eef8f23");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Empty parameter, so the request is identified by its function string alone.
     */
    public RequestStatus sendCurrentDeviceState() throws ServerException, InterruptedException {
        MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter(), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.sendCurrentDeviceState");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * The no-argument overload sends nothing. start(String) below sends as_profil under a
     * different function string.
     */
    public RequestStatus start() throws ServerException, InterruptedException {
        MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter(), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.start");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * A null as_profil throws NullPointerException at getClass(). An empty string is sent as
     * given.
     */
    public RequestStatus start(String as_profil) throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("as_profil", as_profil, as_profil.getClass().newInstance()), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.start_80c783c0");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Sends a single host string. The list overload below reaches another function string and adds
     * ab_always_choose_device.
     */
    public RequestStatus startRemoteDevice(String as_host_address) throws ServerException, InterruptedException,
    IllegalAccessException, InstantiationException {
        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("as_host_address", as_host_address, as_host_address.getClass().newInstance()), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.startRemoteDevice_ee7c17e4");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * An empty address list throws ServerException, but null elements inside a non-empty list are
     * not checked. Only the first element is passed as the third argument.
     */
    public RequestStatus startRemoteDevice(ArrayList<String> aslst_host_addresses, boolean ab_always_choose_device) throws ServerException,
    InterruptedException {
        if (aslst_host_addresses.size() <= 0)
        throw(new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < String >")));

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("aslst_host_addresses", aslst_host_addresses, aslst_host_addresses.get(0)
        ).withField("ab_always_choose_device", ab_always_choose_device, true), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.startRemoteDevice_841c3e8a");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * No fields; only the function string differs from start().
     */
    public RequestStatus stop() throws ServerException, InterruptedException {
        MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter(), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.stop");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * The seed element is the first declared FundType constant, so this method never calls a
     * constructor despite declaring the reflective exceptions.
     */
    public RequestStatus supportedCassetteFundTypes() throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        ArrayList<FundType> alst_fund_types = new ArrayList<FundType>();
        alst_fund_types.add(FundType.class.getEnumConstants()[0]);

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("alst_fund_types", alst_fund_types, alst_fund_types.get(0)
        ), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.supportedCassetteFundTypes_cee8026c");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Boolean input with true as the fixed third argument. Only the manager's two exceptions are
     * declared.
     */
    public RequestStatus suspendStartTimer(boolean ab_suspend) throws ServerException, InterruptedException {
        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("ab_suspend", ab_suspend, true), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.suspendStartTimer_808820d8");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Same one-element Message list as systemStatus, differing only in function string. Message
     * needs an accessible no-argument constructor.
     */
    public RequestStatus systemCheck() throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        ArrayList<Message> a_result = new ArrayList<Message>();
        a_result.add(Message.class.newInstance());

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("a_result", a_result, a_result.get(0)
        ), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.systemCheck_916f267");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Identical in structure to systemCheck; only the function string tells them apart.
     */
    public RequestStatus systemStatus() throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        ArrayList<Message> a_result = new ArrayList<Message>();
        a_result.add(Message.class.newInstance());

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("a_result", a_result, a_result.get(0)
        ), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.systemStatus_709f4883");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Sends the same alst_amounts_ejected list as ejectCassette but without a location field.
     */
    public RequestStatus transferFromRecyclerToCassette() throws ServerException, InterruptedException,
    IllegalAccessException, InstantiationException {
        ArrayList<Amount> alst_amounts_ejected = new ArrayList<Amount>();
        alst_amounts_ejected.add(Amount.class.newInstance());

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("alst_amounts_ejected", alst_amounts_ejected, alst_amounts_ejected.get(0)
        ), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.transferFromRecyclerToCassette_d4697ee5");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * Checks only that the list is non-empty. ai_dispense_max_coin_units is sent unchecked, so
     * zero or negative values reach the request unchanged.
     */
    public RequestStatus validDispenseCombination(ArrayList<Amount> alst_dispense_combinations, boolean ab_enable_change,
    int ai_dispense_max_coin_units) throws ServerException, InterruptedException {
        if (alst_dispense_combinations.size() <= 0)
        throw(new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >")));

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("alst_dispense_combinations", alst_dispense_combinations, alst_dispense_combinations.get(0)
        ).withField("ab_enable_change", ab_enable_change, true
        ).withField("ai_dispense_max_coin_units", ai_dispense_max_coin_units, 0), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.validDispenseCombination_7a9f27af");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * The no-argument overload sends a Level list. The String overload below sends two
     * String-based values and the caller's text instead.
     */
    public RequestStatus warningLevels() throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        ArrayList<Level> a_result = new ArrayList<Level>();
        a_result.add(Level.class.newInstance());

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("a_result", a_result, a_result.get(0)
        ), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.warningLevels_621496bb");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }

    /**
     * A null as_text throws NullPointerException at getClass() after both local values have
     * already been built by reflection.
     */
    public RequestStatus warningLevels(String as_text) throws ServerException, InterruptedException, IllegalAccessException,
    InstantiationException {
        String a_result = String.class.newInstance();

        ArrayList<String> aslst_warning_levels = new ArrayList<String>();
        aslst_warning_levels.add(String.class.newInstance());

        MessageRequest request = new MessageRequest(new MessageInstance(),
        new MessageParameter().withField("a_result", a_result, a_result.getClass().newInstance()
        ).withField("aslst_warning_levels", aslst_warning_levels, aslst_warning_levels.get(0)
        ).withField("as_text", as_text, as_text.getClass().newInstance()), new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecycler.warningLevels_20c1d9c1");

        return RenvovexConnectApiManager.getInstance().execute(request);
    }
}
