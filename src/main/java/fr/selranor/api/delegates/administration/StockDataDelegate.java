/*
 * Reads cash-recycler state (cash unit descriptions, level thresholds, per-location inventories,
 * loaders and the main currency) through a CashRecycler and turns it into rows of the shared
 * StockDialog for the stock/inventory, manual refill, manual pickup and cash-box refill views.
 * Each public init*Dialog method sets the columns, title and footer, opens the dialog, then fills
 * the rows on a daemon thread through initDataForDialog. The cached lists are fetched only while
 * empty and are kept across dialogs until clearCashMachineData or refreshCashUnitInfos empties
 * them. currentStockMode, set by the opening method, decides which rows are shown. Deposits
 * reported during a refill are merged into pendingDeposits, and dialog refreshes are throttled by
 * a timer. Loader and cash-box selection block the caller until the DialogObserver callbacks clear
 * a flag.
 */
package fr.selranor.api.delegates.administration;

import fr.renvovex.android.libraries.model.DialogObserver;
import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.dialogs.ErrorDialog;
import fr.renvovex.widgets.dialogs.SelectHardwareDialog;
import fr.renvovex.widgets.dialogs.StockDialog;
import fr.renvovex.widgets.model.GaugeLevel;
import fr.renvovex.widgets.model.HardwareType;
import fr.renvovex.widgets.model.LockMode;
import fr.renvovex.widgets.model.StockColumn;
import fr.renvovex.widgets.model.StockColumnType;
import fr.renvovex.widgets.model.StockDataType;
import fr.renvovex.widgets.model.StockRow;
import fr.renvovex.widgets.shared.MessageApp;
import fr.selranor.api.ApiManager;
import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.model.RequestStatus;
import fr.selranor.generated.API;
import fr.selranor.generated.CashRecycler;
import fr.selranor.generated.enumeration.CashLocation;
import fr.selranor.generated.enumeration.CashType;
import fr.selranor.generated.enumeration.CassetteLocation;
import fr.selranor.generated.enumeration.FundLocation;
import fr.selranor.generated.enumeration.key.CashInventory;
import fr.selranor.generated.enumeration.key.CashLevels;
import fr.selranor.generated.enumeration.key.CashUnitsInformations;
import fr.selranor.generated.enumeration.key.CassetteName;
import fr.selranor.generated.enumeration.key.CassettesList;
import fr.selranor.generated.enumeration.key.EnumLoaders;
import fr.selranor.generated.enumeration.key.MainCurrency;
import fr.selranor.generated.enumeration.key.TotalExchanged;
import fr.selranor.generated.structure.Amount;
import fr.selranor.generated.structure.CashUnitInfo;
import fr.selranor.generated.structure.CurrencyAmount;
import fr.selranor.generated.structure.Inventory;
import fr.selranor.generated.structure.Level;
import fr.selranor.generated.structure.Loader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements DialogObserver so that SelectHardwareDialog can call onValid, onCancel or onDismiss,
 * which release the thread blocked in waitUntilDialogClosed.
 */
public class StockDataDelegate implements DialogObserver {
    private final CashRecycler recycler;
    /**
     * Holds either a MessageApp text (INVENTORY or STOCKS) or one of the fixed strings
     * "REFILL_MANUAL", "PICKUP_MANUAL" and "REFILL_CASHBOX". initDataForDialog compares it
     * case-insensitively to filter rows.
     */
    private String currentStockMode = "UNKNOWN";
    private boolean canSeeInventory = false;
    /**
     * Filled by hasLoader, which replaces the whole list on each valid request. It is read by the
     * loader rows and by getLoaderId.
     */
    private final List<Loader> loaders = new ArrayList<>();
    /**
     * These three caches are fetched from the recycler only while they are empty. After that they
     * are reused until they are cleared.
     */
    private final List<CashUnitInfo> listCashUnitInfo = new ArrayList<>();
    private final List<Inventory> inventories = new ArrayList<>();
    private final List<Level> levels = new ArrayList<>();
    /**
     * Rebuilt on every initDataForDialog run. It gathers recycler amounts plus cash-box and loader
     * amounts, and is converted to the main currency for the inventory footer.
     */
    private final List<Amount> totalToConvert = new ArrayList<>();
    /**
     * Holds one entry per value, currency and fund type of the deposit in progress. A repeated key
     * overwrites the quantity instead of adding to it.
     */
    private final List<Amount> pendingDeposits = new ArrayList<>();
    /**
     * Reset at the start of initDataForDialog. It is set by the cash-box or loader row builders
     * when a single row holds more than one currency.
     */
    private boolean isMultiCurrencies = false;
    /**
     * Stays null until initCashMachineData runs. getTotalInMainCurrency, isMultiCurrency and the
     * zero-total cash-box case all dereference it, so that method must be called first.
     */
    private RequestStatus mainCurrencyStatus;
    /**
     * Set to true before a selection dialog opens and cleared only by onDismiss.
     * waitUntilDialogClosed polls it.
     */
    private boolean selectionDialogIsOpened = false;
    /**
     * Value in milliseconds. It is both the minimum gap between throttled refreshes in addDeposit
     * and the delay of each final-refresh timer.
     */
    private final long intervalToRefreshDialog = 250;
    private Date lastDialogUpdate = new Date();
    private Date lastDepositReceived = new Date();
    /**
     * True only while the deposit timer task is rebuilding totals and rows.
     */
    private boolean refreshIsProcessing = false;

    public StockDataDelegate() {
        recycler = new CashRecycler();
    }

    /**
     * Returns true only when the start delegate reports started, enumLoaders answers validly and
     * at least one loader comes back. When the request is invalid the previous loader list is
     * kept. Any exception is logged or handled and gives false.
     */
    public boolean hasLoader() {
        if (ApiManager.getInstance().getStartDelegate().isStarted()) {
            try {
                RequestStatus requestStatus = recycler.enumLoaders();
                if (requestStatus.isValid()) {
                    // The list is cleared before addAll so that repeated calls replace the loaders
                    // instead of appending duplicates.
                    loaders.clear();
                    loaders.addAll((ArrayList<Loader>) requestStatus.getResult().getFieldValues().get(EnumLoaders.LIST_LOADERS.getId()));
                    if (loaders.size() > 0) {
                        return true;
                    }
                }
            } catch (IllegalAccessException | InstantiationException ex) {
                Log.error(" REQUEST ENUM LOADER EXCEPTION " + ex.getMessage(), ex);
            } catch (ServerException e) {
                e.handle();
            } catch (InterruptedException e) {
                Log.warn(" REQUEST ENUM LOADER INTERRUPTED " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Opens the read-only view in single-button mode. canSeeInventory chooses INVENTORY, with
     * quantity and row-total columns and a total footer, or READ, with only the gauge and
     * denomination columns. The dialog opens empty and a daemon worker fills it, so this method
     * does not block on recycler requests.
     */
    public void initStockInventoryDialog() {
        StockDialog.getInstance().getData().clear();
        StockDialog.getInstance().getColumns().clear();
        StockDialog.getInstance().getColumns().add(new StockColumn(MessageApp.LEVEL.toString(), 0, StockColumnType.GAUGE));
        StockDialog.getInstance().getColumns().add(new StockColumn(MessageApp.DENOMINATION.toString(), 1, StockColumnType.PRICE));
        StockDialog.getInstance().setSingleButtonMode(true);
        StockDataType stockDataType;
        if (canSeeInventory()) {
            stockDataType = StockDataType.INVENTORY;
            // initDataForDialog compares the mode against this same MessageApp text before it adds
            // cash-box tooltips and the converted multi-currency total.
            currentStockMode = MessageApp.INVENTORY.toString();
            StockDialog.getInstance().getColumns().add(new StockColumn(MessageApp.STOCK.toString(), 2, StockColumnType.QUANTITY));
            StockDialog.getInstance().getColumns().add(new StockColumn(MessageApp.TOTAL.toString(), 2, StockColumnType.TOTAL_ROW));
            StockDialog.getInstance().setFooterText(MessageApp.TOTAL_INVENTORY);
        } else {
            stockDataType = StockDataType.READ;
            currentStockMode = MessageApp.STOCKS.toString();
            StockDialog.getInstance().setFooterText(MessageApp.EMPTY);
        }
        StockDialog.getInstance().setTitleText(MessageApp.STOCK.toString());
        StockDialog.getInstance().open();
        // The lambda needs an effectively final copy of the chosen data type.
        final StockDataType finalStockDataType = stockDataType;
        Thread t = new Thread(() -> initDataForDialog(finalStockDataType));
        t.setDaemon(true);
        t.start();
    }

    public void initRefillManualDialog() {
        // The mode is set before the worker starts, because initDataForDialog reads it while it
        // filters rows.
        currentStockMode = "REFILL_MANUAL";
        initialize();
        // The current-stock column appears only for users allowed to see the inventory. The input
        // column is always added.
        if (canSeeInventory()) {
            StockDialog.getInstance().getColumns().add(new StockColumn(MessageApp.STOCK.toString(), 2, StockColumnType.QUANTITY));
        }
        StockDialog.getInstance().getColumns().add(new StockColumn(MessageApp.INCOMING_MONEY.toString(), 2, StockColumnType.INPUT));
        StockDialog.getInstance().setFooterText(MessageApp.TOTAL_INPUT);
        StockDialog.getInstance().setTitleText(MessageApp.REFILL.toString());
        StockDialog.getInstance().clearPending();
        StockDialog.getInstance().open();

        // The validate button is disabled each time this dialog opens.
        StockDialog.getInstance().enableValidButton(false);
        Thread t = new Thread(() -> initDataForDialog(StockDataType.INPUT));
        t.setDaemon(true);
        t.start();
    }

    /**
     * Shared base for the three editable views: two-button mode, no rows, and only the gauge and
     * denomination columns. Callers append their own columns after it.
     */
    private void initialize() {
        StockDialog.getInstance().setSingleButtonMode(false);
        StockDialog.getInstance().getData().clear();
        StockDialog.getInstance().getColumns().clear();
        StockDialog.getInstance().getColumns().add(new StockColumn(MessageApp.LEVEL.toString(), 0, StockColumnType.GAUGE));
        StockDialog.getInstance().getColumns().add(new StockColumn(MessageApp.DENOMINATION.toString(), 1, StockColumnType.PRICE));
    }

    /**
     * In PICKUP_MANUAL mode the OUTPUT rows are limited to denominations with stock that are
     * dispensable and not dispensation-locked.
     */
    public void initPickUpManualDialog() {
        currentStockMode = "PICKUP_MANUAL";
        initialize();

        StockDialog.getInstance().getColumns().add(new StockColumn(MessageApp.STOCK.toString(), 2, StockColumnType.QUANTITY));
        StockDialog.getInstance().getColumns().add(new StockColumn(MessageApp.OUTGOING_MONEY.toString(), 2, StockColumnType.OUTPUT));
        StockDialog.getInstance().setFooterText(MessageApp.TOTAL_OUTPUT);
        StockDialog.getInstance().setTitleText(MessageApp.PICKUP.toString());
        StockDialog.getInstance().clearInputs();
        StockDialog.getInstance().open();

        StockDialog.getInstance().enableValidButton(false);
        Thread t = new Thread(() -> initDataForDialog(StockDataType.OUTPUT));
        t.setDaemon(true);
        t.start();
    }

    /**
     * Uses the OUTPUT data type and an OUTPUT column labelled as incoming money. In REFILL_CASHBOX
     * mode initDataForDialog keeps only recycler note rows that are acceptable and not
     * acceptance-locked.
     */
    public void initRefillCashBoxDialog() {
        currentStockMode = "REFILL_CASHBOX";
        initialize();

        StockDialog.getInstance().getColumns().add(new StockColumn(MessageApp.STOCK.toString(), 2, StockColumnType.QUANTITY));
        StockDialog.getInstance().getColumns().add(new StockColumn(MessageApp.INCOMING_MONEY.toString(), 2, StockColumnType.OUTPUT));
        StockDialog.getInstance().setFooterText(MessageApp.TOTAL_REPLENISHMENT);
        StockDialog.getInstance().setTitleText(MessageApp.REFILL_AUTO.toString());
        StockDialog.getInstance().clearInputs();
        StockDialog.getInstance().open();

        StockDialog.getInstance().enableValidButton(false);
        Thread t = new Thread(() -> initDataForDialog(StockDataType.OUTPUT));
        t.setDaemon(true);
        t.start();
    }

    /**
     * Each step fetches only when its cache is empty; otherwise it sleeps one second.
     */
    private void initDataListIfRequired() {
        initCashUnitsInfos();
        initInventoryInfos();
    }

    /**
     * Sums the quantities, for example amounts with quantities 3 and 5 give 8. A null list gives
     * 0.
     */
    public int getQuantity(ArrayList<Amount> amounts) {
        int count = 0;
        if (amounts != null) {
            for (Amount amount : amounts) {
                count += amount.getQty();
            }
        }
        return count;
    }

    /**
     * Runs on the worker thread started by the dialog openers. It resets the per-run totals, makes
     * sure the caches are filled, then builds one row per non-zero cash unit in the cached sort
     * order (currency, then value). For READ and INVENTORY it also appends cash-box and loader
     * rows, and it refreshes the dialog once at the end.
     */
    public void initDataForDialog(StockDataType dataType) {
        isMultiCurrencies = false;
        totalToConvert.clear();
        initDataListIfRequired();
        StockDialog.getInstance().getData().clear();
        ArrayList<String> currencies = new ArrayList<>();

        // initCashLevel checks for emptiness itself. This guard only skips its one-second sleep
        // when the levels are already cached.
        if (levels.size() < 1) {
            initCashLevel();
        }

        for (CashUnitInfo info : listCashUnitInfo) {
            // BigDecimal.equals also compares scale, so only a value that equals BigDecimal.ZERO
            // exactly, scale included, is skipped.
            if (!info.getValue().equals(BigDecimal.ZERO)) {

                Level level = getLevel(info);
                GaugeLevel gaugeLevel = new GaugeLevel();
                int quantity;
                int reservedQuantity;

                // The gauge marks come from the matching level's thresholds, and the current level
                // and quantity come from the sum of its amounts.
                if (level != null) {
                    gaugeLevel.withFullLevel(level.getThreshold().getHigh_warning())
                            .withMaxCapacity(level.getThreshold().getHigh_stop())
                            .withEmptyLevel(level.getThreshold().getLow_warning())
                            .withBaseLevel(level.getThreshold().getBase_level())
                            .withCurrentLevel(getQuantity(level.getValues()));
                    quantity = getQuantity(level.getValues());
                    reservedQuantity = level.getReserved_included_qty();
                } else {
                    // Without a matching level the row has zero quantities and an empty gauge. The
                    // INPUT, OUTPUT, INVENTORY and READ cases below all hide it.
                    reservedQuantity = 0;
                    quantity = 0;
                    Log.warn("INVALID LEVEL FOR : " + info.getValue().toString());
                }

                // Distinct recycler currencies are collected so the inventory footer can decide
                // whether a converted total is needed.
                if (!currencies.contains(info.getCurrency())) {
                    currencies.add(info.getCurrency());
                }

                // Every non-zero unit adds to totalToConvert, including units whose row is hidden
                // below.
                totalToConvert.add(new Amount(info.getFund_type(), info.getValue(), info.getCurrency(), quantity, false, ""));
                StockRow stockRow = new StockRow(info.getValue(), info.getCurrency(), quantity, gaugeLevel, CashLocation.RECYCLERS.name(), info.getFund_type().name());
                stockRow.setQtyReserved(reservedQuantity);

                boolean displayed = true;
                switch (dataType) {
                    case INPUT:
                        // An input row is shown only when a level exists, the unit is acceptable
                        // and acceptance is not locked.
                        if (!(level != null && info.getAcceptable() && !info.getAcceptance_locked())) {
                            displayed = false;
                        }
                        stockRow.setDisplayed(displayed);
                        stockRow.setEnabled(displayed);
                        break;
                    case OUTPUT:
                        // An output row needs a level and a positive value. PICKUP_MANUAL and
                        // REFILL_CASHBOX then narrow the rows further, and any other mode keeps
                        // them all.
                        displayed = level != null && info.getValue().floatValue() > 0.0f;
                        if (displayed) {
                            if (getCurrentStockMode().equalsIgnoreCase("PICKUP_MANUAL")) {
                                if (!(quantity > 0 && info.getDispensable() && !info.getDispensation_locked())) {
                                    displayed = false;
                                }
                            } else if (getCurrentStockMode().equalsIgnoreCase("REFILL_CASHBOX")) {
                                // Keeps only units whose level threshold is at the RECYCLERS
                                // location and that are acceptable, not acceptance-locked and of
                                // NOTE type.
                                if (!(level.getThreshold().getLocation().equals(CashLocation.RECYCLERS) && info.getAcceptable() && !info.getAcceptance_locked() && info.getFund_type().equals(CashType.NOTE))) {
                                    displayed = false;
                                }
                            }
                        }
                        stockRow.setDisplayed(displayed);
                        stockRow.setEnabled(displayed);
                        break;
                    case INVENTORY:
                    case READ:
                        displayed = level != null;
                        stockRow.setDisplayed(displayed);
                        stockRow.setEnabled(displayed);
                        break;
                    default:
                        break;
                }
                // The lock mode is set from the two lock flags whatever the row's visibility: both
                // locked gives BOTH, only acceptance gives INPUT, only dispensation gives OUTPUT.
                if (info.getAcceptance_locked() && info.getDispensation_locked()) {
                    stockRow.setLockMode(LockMode.BOTH);
                } else if (info.getAcceptance_locked()) {
                    stockRow.setLockMode(LockMode.INPUT);
                } else if (info.getDispensation_locked()) {
                    stockRow.setLockMode(LockMode.OUTPUT);
                } else {
                    stockRow.setLockMode(LockMode.NONE);
                }
                // Rows that StockDialog already reports as contained are not added a second time.
                if (!StockDialog.getInstance().contains(stockRow)) {
                    StockDialog.getInstance().getData().add(stockRow);
                }
            }
        }

        // Cash-box and loader rows are built only for the read and inventory views, and they are
        // skipped when the mode is still PICKUP_MANUAL.
        if (dataType.equals(StockDataType.READ) || dataType.equals(StockDataType.INVENTORY)) {
            if (!currentStockMode.equalsIgnoreCase("PICKUP_MANUAL")) {
                initOptionalCashBoxDataForDialog();
                initOptionalLoaderDataForDialog();
            }
            // This check runs after the optional builders, so their amounts in totalToConvert and
            // their isMultiCurrencies flag are counted. The converted total is shown when the
            // recycler spans several currencies or when a cash box or loader holds several.
            if (currentStockMode.equalsIgnoreCase(MessageApp.INVENTORY.toString()) && canSeeInventory()) {
                if (isMultiCurrencies || currencies.size() > 1) {
                    StockDialog.getInstance().setTotalConvertedForMultiCurrencies(getTotalInMainCurrency(totalToConvert));
                }
            }
        }

        StockDialog.getInstance().updateDialog();
    }

    /**
     * Builds one row per cassette location. The name comes from cassetteName, or is empty if that
     * request is invalid. The gauge comes from the level at that location, the tooltips from the
     * cached inventory and the per-currency totals from cashInventory. It is also called from the
     * deposit timer in addDeposit.
     */
    private void initOptionalCashBoxDataForDialog() {
        try {
            RequestStatus requestStatus = recycler.cassettesList();
            if (requestStatus.isValid()) {
                ArrayList<CassetteLocation> lstCassetteLocations = new ArrayList<>((ArrayList<CassetteLocation>) requestStatus.getResult().getFieldValues().get(CassettesList.LIST_CASSETTE_LOCATIONS.getId()));
                for (CassetteLocation location : lstCassetteLocations) {
                    RequestStatus cassetteNameStatus = recycler.cassetteName(location);
                    String cashBoxName = "";
                    if (cassetteNameStatus.isValid()) {
                        cashBoxName = cassetteNameStatus.getResult().getFieldValues().get(CassetteName.RESULT.getId()).toString();
                    }

                    GaugeLevel gaugeLevel = new GaugeLevel();
                    Level level = null;
                    ArrayList<String> tooltips = new ArrayList<>();
                    if (inventories.size() > 0) {
                        for (Object data : inventories) {
                            if (data instanceof Inventory) {
                                // Inventory and cassette locations are matched by enum name,
                                // ignoring case.
                                if (((Inventory) data).getLocation().name().equalsIgnoreCase(location.name())) {
                                    level = getLevelForLocation(((Inventory) data).getLocation());
                                    ArrayList<Amount> amounts = getSortedAmountsForLocation(((Inventory) data));
                                    for (Amount amount : amounts) {
                                        // Only positive quantities become tooltip lines and
                                        // amounts to convert. For example, 4 notes of 20 EUR give
                                        // "4 x 20 EUR" followed by the type label in parentheses.
                                        // Identical tooltip text is kept once, but each amount is
                                        // still added to totalToConvert.
                                        if (amount.getQty() > 0) {
                                            String type = getType(amount);
                                            String toolTip = amount.getQty() + " x " + amount.getValue().toString() + " " + amount.getCurrency() + " " + type;
                                            if (!tooltips.contains(toolTip)) {
                                                tooltips.add(toolTip);
                                            }
                                            totalToConvert.add(amount);
                                        }
                                    }
                                }

                            }
                        }
                    }
                    int quantity = 0;
                    if (level != null) {
                        // When high_warning is 0 the full mark falls back to high_stop. For
                        // example, high_warning 0 and high_stop 500 put the full mark at 500.
                        int fullLevel = level.getThreshold().getHigh_warning();
                        if (fullLevel == 0) {
                            fullLevel = level.getThreshold().getHigh_stop();
                        }
                        gaugeLevel.withFullLevel(fullLevel)
                                .withMaxCapacity(level.getThreshold().getHigh_stop())
                                .withEmptyLevel(level.getThreshold().getLow_warning())
                                .withBaseLevel(level.getThreshold().getBase_level())
                                .withCurrentLevel(getQuantity(level.getValues()));

                        quantity = getQuantity(level.getValues());
                    }

                    RequestStatus response = recycler.cashInventory(location);
                    ArrayList<String> totals = new ArrayList<>();
                    ArrayList<String> currencies = new ArrayList<>();
                    if (response.isValid()) {
                        ArrayList<CurrencyAmount> lstTotalPerCurrencies = new ArrayList<>((ArrayList<CurrencyAmount>) response.getResult().getFieldValues().get(CashInventory.HASH_TOTAL.getId()));
                        for (CurrencyAmount currencyAmount : lstTotalPerCurrencies) {
                            // Each currency total is rounded half up to two decimals, so 12.345
                            // EUR becomes "12.35 EUR".
                            BigDecimal total = currencyAmount.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP);
                            if (!currencies.contains(currencyAmount.getCurrency())) {
                                currencies.add(currencyAmount.getCurrency());
                            }
                            totals.add(total.toString() + " " + currencyAmount.getCurrency());
                        }
                        if (currencies.size() > 1) {
                            isMultiCurrencies = true;
                        }
                        // An empty cash box shows "0" in the main currency. The empty tooltip
                        // added here lets the row pass the tooltips check further down, so the row
                        // is still added.
                        if (lstTotalPerCurrencies.size() == 0 && mainCurrencyStatus.isValid()) {
                            totals.add("0 " + mainCurrencyStatus.getResult().getFieldValues().get(MainCurrency.RESULT.getId()));
                            tooltips.add("");
                        }
                    } else {
                        // On an invalid inventory request an error dialog is shown. The totals
                        // stay empty, so the row is not added and an error is logged.
                        new ErrorDialog().show("", response.getErrorMessage());
                    }
                    if (totals.size() > 0) {
                        // A row is added only when it has a total and at least one tooltip. The
                        // tooltip lines are filled only in inventory mode, so the READ view shows
                        // the row without a breakdown.
                        if (tooltips.size() > 0) {
                            StockRow cashboxStock = new StockRow(cashBoxName, quantity, gaugeLevel, totals, location.name(), CashType.NOTE.name(), currencies);
                            cashboxStock.getTooltipLines().clear();
                            if (currentStockMode.equalsIgnoreCase(MessageApp.INVENTORY.toString())) {
                                cashboxStock.getTooltipLines().addAll(tooltips);
                            }
                            if (!StockDialog.getInstance().contains(cashboxStock)) {
                                StockDialog.getInstance().getData().add(cashboxStock);
                            }
                        }
                    } else {
                        Log.error("EXCEPTION ON CASHBOX TOTAL");
                    }
                }
            } else {
                new ErrorDialog().show("", requestStatus.getErrorMessage());
            }
        } catch (ServerException e) {
            e.handle();
        } catch (InterruptedException | IllegalAccessException | InstantiationException e) {
            Log.error("EXCEPTION ON LOADING OPTIONAL DATA FOR STOCK DIALOG : " + e.getMessage());
        }
    }

    /**
     * Adds one row per known loader. The figures come from every inventory at the LOADER location,
     * not from the individual loader, so several loaders give rows with the same content. Unlike
     * cash boxes, zero-quantity amounts are counted and listed here.
     */
    private void initOptionalLoaderDataForDialog() {
        if (loaders.size() > 0) {
            for (Loader loader : loaders) {
                GaugeLevel gaugeLevel = new GaugeLevel();
                ArrayList<String> tooltips = new ArrayList<>();
                BigDecimal total = BigDecimal.ZERO;
                ArrayList<String> totals = new ArrayList<>();
                ArrayList<String> currencies = new ArrayList<>();

                Level level = null;
                String currentCurrency = "";
                int quantity = 0;
                if (inventories.size() > 0) {

                    for (Object data : inventories) {
                        if (data instanceof Inventory) {
                            if (((Inventory) data).getLocation().equals(CashLocation.LOADER)) {
                                level = getLevelForLocation(((Inventory) data).getLocation());
                                ArrayList<Amount> amounts = getSortedAmountsForLocation(((Inventory) data));

                                // The amounts are sorted by currency, so equal currencies are
                                // adjacent and a running total is flushed whenever the currency
                                // changes. For example, EUR 10×2, EUR 20×1 and USD 5×3 give "40.00
                                // EUR" when USD starts and "15.00 USD" after the loop.
                                for (Amount amount : amounts) {
                                    String type = getType(amount);
                                    quantity += amount.getQty();
                                    if (!currencies.contains(amount.getCurrency())) {
                                        currencies.add(amount.getCurrency());
                                    }
                                    if (!currentCurrency.equalsIgnoreCase(amount.getCurrency()) && !currentCurrency.isEmpty()) {
                                        totals.add(total.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + " " + currentCurrency);
                                        total = BigDecimal.ZERO;
                                        currentCurrency = amount.getCurrency();
                                    }
                                    if (currentCurrency.isEmpty()) {
                                        currentCurrency = amount.getCurrency();
                                    }
                                    total = total.add(amount.getValue().multiply(new BigDecimal(amount.getQty())));

                                    tooltips.add(amount.getQty() + " x " + amount.getValue().toString() + " " + amount.getCurrency() + " " + type);
                                    totalToConvert.add(amount);
                                }
                                // Closes the last currency group of this inventory.
                                totals.add(total.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + " " + currentCurrency);
                            }
                        }
                    }
                }

                if (level != null) {
                    // The full mark uses the same fallback as the cash-box gauge.
                    int fullLevel = level.getThreshold().getHigh_warning();
                    if (fullLevel == 0) {
                        fullLevel = level.getThreshold().getHigh_stop();
                    }
                    gaugeLevel.withFullLevel(fullLevel)
                            .withMaxCapacity(level.getThreshold().getHigh_stop())
                            .withEmptyLevel(level.getThreshold().getLow_warning())
                            .withBaseLevel(level.getThreshold().getBase_level())
                            .withCurrentLevel(getQuantity(level.getValues()));
                }

                StockRow loaderStock = new StockRow(MessageApp.LOADER.toString(), quantity, gaugeLevel, totals, CashLocation.LOADER.name(), CashType.NOTE.name(), currencies);
                loaderStock.getTooltipLines().clear();
                loaderStock.getTooltipLines().addAll(tooltips);
                // A loader with no amounts still gets a row, but the row is hidden and disabled.
                if (loaderStock.getTooltipLines().size() < 1) {
                    loaderStock.setEnabled(false);
                    loaderStock.setDisplayed(false);
                }
                if (currencies.size() > 1) {
                    isMultiCurrencies = true;
                }
                StockDialog.getInstance().getData().add(loaderStock);
            }
        }
    }

    /**
     * Sleeps one second in place of a fetch when a cache is already filled. An interruption is
     * ignored.
     */
    private void simulateForProgressBar() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * Fetches the levels only while the list is empty, sorts them by the integer part of each
     * threshold value and asks ApiManager to refresh the stock levels. Because the sort uses
     * intValue, values such as 0.20 and 0.50 compare equal and keep their fetched order. An
     * invalid answer shows an error dialog and leaves the list empty, so the next call fetches
     * again.
     */
    public void initCashLevel() {
        if (levels.size() == 0) {
            try {
                RequestStatus requestStatus = recycler.cashLevels();
                if (requestStatus.isValid()) {
                    levels.addAll(((ArrayList<Level>) requestStatus.getResult().getFieldValues().get(CashLevels.LIST_CASH_LEVELS.getId())));
                    Collections.sort(levels, (o1, o2) -> o1.getThreshold().getValue().intValue() - o2.getThreshold().getValue().intValue());
                    ApiManager.getInstance().refreshStockLevels();
                } else {
                    new ErrorDialog().show(MessageApp.ERR_LEVELS.toString(), requestStatus.getErrorMessage());
                }
            } catch (InstantiationException | InterruptedException | IllegalAccessException ex) {
                Log.error(" REFLECTION EXCEPTION IN RETRIEVING CASH UNITS INFORMATION", ex);
            } catch (ServerException e) {
                e.handle();
            }
        } else {
            simulateForProgressBar();
        }
    }

    /**
     * Replaces the contents of the live list in place, so a reference returned earlier by
     * getLevels sees the new levels.
     */
    public void updateLevels(List<Level> newLevels) {
        levels.clear();
        levels.addAll(newLevels);
    }

    /**
     * Sorts the units by currency ignoring case, then by value ascending. For example, USD 1, EUR
     * 50 and EUR 5 become EUR 5, EUR 50, USD 1. An invalid answer leaves the list empty, so a
     * later call retries.
     */
    private void initCashUnitsInfos() {
        if (listCashUnitInfo.size() != 0) {
            simulateForProgressBar();
        } else {
            try {
                RequestStatus requestStatus = recycler.cashUnitsInformations();
                if (requestStatus.isValid()) {
                    listCashUnitInfo.addAll(((ArrayList<CashUnitInfo>) requestStatus.getResult().getFieldValues().get(CashUnitsInformations.LIST_CASH_UNITS_INFORMATIONS.getId())));
                }
                Collections.sort(listCashUnitInfo, (o1, o2) -> {
                    if (o1.getCurrency().equalsIgnoreCase(o2.getCurrency())) {
                        return o1.getValue().compareTo(o2.getValue());
                    } else {
                        return o1.getCurrency().compareToIgnoreCase(o2.getCurrency());
                    }
                });
            } catch (InstantiationException | InterruptedException | IllegalAccessException ex) {
                Log.error(" REFLECTION EXCEPTION IN RETRIEVING CASH UNITS INFORMATION", ex);
            } catch (ServerException e) {
                e.handle();
            }
        }
    }

    /**
     * An invalid answer or an exception leaves the inventories empty, so the next call fetches
     * them again.
     */
    private void initInventoryInfos() {
        if (inventories.size() == 0) {
            try {
                RequestStatus requestStatus = recycler.cashInventoryUsingInventory();
                if (requestStatus.isValid()) {
                    inventories.addAll(((ArrayList<Inventory>) requestStatus.getResult().getFieldValues().get(CashInventory.LIST_INVENTORY.getId())));
                }
            } catch (InstantiationException | InterruptedException | IllegalAccessException ex) {
                Log.error(" REFLECTION EXCEPTION IN RETRIEVING CASH UNITS INFORMATION", ex);
            } catch (ServerException e) {
                e.handle();
            }
        } else {
            simulateForProgressBar();
        }
    }

    /**
     * Returns the first level whose threshold value equals the unit value, scale included, and
     * whose currency matches ignoring case. For example, 5.00 does not match 5. null makes
     * initDataForDialog hide the row.
     */
    private Level getLevel(CashUnitInfo cashUnitInfo) {
        for (Level level : levels) {
            if (level.getThreshold().getValue().equals(cashUnitInfo.getValue())) {
                if (level.getThreshold().getCurrency().equalsIgnoreCase(cashUnitInfo.getCurrency())) {
                    return level;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first level at that location in the current sort order, or null, which leaves
     * the gauge empty.
     */
    private Level getLevelForLocation(FundLocation location) {
        for (Level level : levels) {
            if (level.getThreshold().getLocation().equals(location)) {
                return level;
            }
        }
        return null;
    }

    private ArrayList<Amount> getSortedAmountsForLocation(Inventory inventory) {
        // The amounts are sorted in a new list so that the cached inventory's own list keeps its
        // order. The order is currency ignoring case, then value.
        ArrayList<Amount> sortedAmounts = new ArrayList<>(inventory.getAmounts());
        Collections.sort(sortedAmounts, (o1, o2) -> {
            if (o1.getCurrency().equalsIgnoreCase(o2.getCurrency())) {
                return o1.getValue().compareTo(o2.getValue());
            } else {
                return o1.getCurrency().compareToIgnoreCase(o2.getCurrency());
            }
        });
        return sortedAmounts;
    }

    /**
     * Fund types other than CASH_COIN and CASH_NOTE get an empty label.
     */
    private String getType(Amount amount) {
        switch (amount.getFund_type()) {
            case CASH_COIN:
                return "(" + MessageApp.COIN.toString() + ")";
            case CASH_NOTE:
                return "(" + MessageApp.NOTE.toString() + ")";
        }
        return "";
    }

    public String getCurrentStockMode() {
        return currentStockMode;
    }

    public void setCurrentStockMode(String currentStockMode) {
        this.currentStockMode = currentStockMode;
    }

    public void initDeposit() {
        pendingDeposits.clear();
    }

    /**
     * Called once per deposited amount. The dialog row is updated at once, and the pending list
     * keeps the latest quantity per key. A full dialog refresh happens here only if more than 250
     * ms have passed since the last one. Each call also schedules a one-shot daemon timer for the
     * final refresh.
     */
    public synchronized void addDeposit(Amount a_amount, boolean isLastForDepositList) {
        StockDialog.getInstance().updateData(a_amount.getValue(), a_amount.getCurrency(), a_amount.getQty(), a_amount.getFund_type().name());
        if (isNewDeposit(a_amount)) {
            pendingDeposits.add(a_amount);
        } else {
            for (Amount amount : pendingDeposits) {
                if (amount.getValue().equals(a_amount.getValue())) {
                    if (amount.getCurrency().equalsIgnoreCase(a_amount.getCurrency())) {
                        if (amount.getFund_type().equals(a_amount.getFund_type())) {
                            // The incoming quantity replaces the stored one, so callers pass the
                            // running count for that denomination, not an increment.
                            amount.setQty(a_amount.getQty());
                        }
                    }
                }
            }
        }

        lastDepositReceived = new Date();
        if (new Date().getTime() - lastDialogUpdate.getTime() > intervalToRefreshDialog) {
            lastDialogUpdate = new Date();
            StockDialog.getInstance().updateDialog();
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The final refresh runs only if no deposit has arrived for more than 250 ms, or
                // if this amount was flagged as the last. For example, with deposits at 0 and 100
                // ms, the first timer fires at about 250 ms, sees the last deposit only 150 ms old
                // and skips, leaving the refresh to the later timer.
                if (new Date().getTime() - lastDepositReceived.getTime() > intervalToRefreshDialog || isLastForDepositList) {
                    refreshIsProcessing = true;
                    lastDialogUpdate = new Date();
                    StockDialog.getInstance().setTotalConvertedForMultiCurrencies(getTotalInMainCurrency(pendingDeposits));
                    boolean matchingRowDisplayed = false;
                    for (StockRow row : StockDialog.getInstance().getData()) {
                        if (row.getType().equalsIgnoreCase(CashLocation.RECYCLERS.name())) {
                            if (row.getNumericValue().equals(a_amount.getValue())) {
                                if (row.getCurrencyCode().equalsIgnoreCase(a_amount.getCurrency())) {
                                    if (row.getCashType().equalsIgnoreCase(a_amount.getFund_type().name())) {
                                        if (row.isDisplayed()) {
                                            matchingRowDisplayed = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Deposit not shown in a recycler row: refresh the cash box rows instead
                    if (!matchingRowDisplayed) {
                        initOptionalCashBoxDataForDialog();
                    }
                    StockDialog.getInstance().updateDialog();
                    refreshIsProcessing = false;
                }
            }
        };
        Timer tmr = new Timer("finalRefresh", true);
        tmr.schedule(timerTask, intervalToRefreshDialog);
    }

    /**
     * Waits until ApiManager is no longer busy. If every amount is in the main currency, it sums
     * them locally; for example 3 × 10 and 2 × 0.5 EUR give "31.00 EUR". Otherwise it asks the API
     * to convert the amounts. A failed request or any exception gives an empty string.
     */
    private String getTotalInMainCurrency(List<Amount> a_amounts) {
        try {
            while (ApiManager.getInstance().isBusy()) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    Log.warn("WAIT FOR MANAGER TO STOP BEING BUSY HAS BEEN INTERRUPTED !!! ");
                }
            }
            String mainCurrency = mainCurrencyStatus.getResult().getFieldValues().get(MainCurrency.RESULT.getId()).toString();
            if (!isMultiCurrency(a_amounts)) {
                BigDecimal total = calculateTotalForMainCurrency(a_amounts);
                return total.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + " " + mainCurrency;
            }
            if (mainCurrencyStatus.isValid()) {
                RequestStatus requestStatus = (new API()).totalExchanged((ArrayList<Amount>) a_amounts, mainCurrency);
                if (requestStatus.isValid()) {
                    BigDecimal totalInCurrency = (BigDecimal) requestStatus.getResult().getFieldValues().get(TotalExchanged.TOTAL.getId());
                    return totalInCurrency.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + " " + mainCurrency;
                } else {
                    Log.error("TOTAL CONVERT FAILED : " + requestStatus.getErrorMessage());
                }
            }

        } catch (Exception e) {
            Log.error("TOTAL CONVERT FAILED WITH EXCEPTION : " + e.getMessage(), e);
        }
        return "";
    }

    /**
     * Returns true when there are several distinct currencies, or when the only currency differs
     * from the main currency ignoring case. For example, USD alone with a main currency of EUR
     * gives true, which forces the API conversion.
     */
    private boolean isMultiCurrency(List<Amount> a_amounts) {
        List<String> currencies = new ArrayList<>();
        for (Amount amount : a_amounts) {
            if (!currencies.contains(amount.getCurrency())) {
                currencies.add(amount.getCurrency());
            }
        }
        String mainCurrency = mainCurrencyStatus.getResult().getFieldValues().get(MainCurrency.RESULT.getId()).toString();
        if (currencies.size() > 1 || !(currencies.get(0).equalsIgnoreCase(mainCurrency))) {
            return true;
        }

        return false;
    }

    /**
     * Sums value × quantity without rounding. The caller rounds the result to two decimals.
     */
    private BigDecimal calculateTotalForMainCurrency(List<Amount> a_amounts) {
        BigDecimal result = BigDecimal.ZERO;
        for (Amount amount : a_amounts) {
            result = result.add(amount.getValue().multiply(BigDecimal.valueOf(amount.getQty())));
        }
        return result;
    }

    /**
     * An amount is new unless a pending entry has the same value (BigDecimal.equals), the same
     * currency ignoring case and the same fund type. This is the same key that addDeposit uses
     * when it merges.
     */
    private boolean isNewDeposit(Amount a_amount) {
        for (Amount amount : pendingDeposits) {
            if (amount.getValue().equals(a_amount.getValue())) {
                if (amount.getCurrency().equalsIgnoreCase(a_amount.getCurrency())) {
                    if (amount.getFund_type().equals(a_amount.getFund_type())) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public boolean canSeeInventory() {
        return canSeeInventory;
    }

    /**
     * Read each time a stock or refill dialog opens, so a change applies to the next dialog
     * opened.
     */
    public void setCanSeeInventory(boolean canSeeInventory) {
        this.canSeeInventory = canSeeInventory;
    }

    /**
     * With one loader its id is returned without asking. With several, a selection dialog keyed by
     * list index is opened on a daemon thread and the caller blocks until an observer callback. An
     * empty or out-of-range selection gives "". No loaders throws HARDWARE_MISSING, and the list
     * is only filled by hasLoader.
     */
    public String getLoaderId() throws ServerException {
        if (loaders.size() > 0) {
            if (loaders.size() == 1) {
                return loaders.get(0).getLoader_id();
            } else {
                selectionDialogIsOpened = true;
                Thread t = new Thread(() -> {
                    SelectHardwareDialog.getInstance().setTitleText(MessageApp.SELECT_HARDWARE.toString());
                    SelectHardwareDialog.getInstance().setDialogObserver(this);
                    SelectHardwareDialog.getInstance().setSingleButtonMode(true);
                    SelectHardwareDialog.getInstance().setHardwareType(HardwareType.LOADER);
                    SelectHardwareDialog.getInstance().open();

                    SelectHardwareDialog.getInstance().getData().clear();
                    for (Loader l : loaders) {
                        SelectHardwareDialog.getInstance().getData().put("" + loaders.indexOf(l), l.getName());
                    }
                    SelectHardwareDialog.getInstance().updateDialog();
                });
                t.setDaemon(true);
                t.start();
                waitUntilDialogClosed();
                // The dialog is marked closed only after the wait ends, and the selection is then
                // read back from it.
                SelectHardwareDialog.getInstance().setOpened(false);
                if (!SelectHardwareDialog.getInstance().getUserSelection().isEmpty()) {
                    int userSelection = Integer.parseInt(SelectHardwareDialog.getInstance().getUserSelection());
                    if (userSelection < loaders.size()) {
                        return loaders.get(userSelection).getLoader_id();
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            }
        } else {
            throw new ServerException(RenvoVexError.HARDWARE_MISSING.withExtraMessage("No loader found !!!! "));
        }
    }

    /**
     * Waits until ApiManager is idle, then lists the cassettes without the ALL entry. A single
     * cassette is returned directly. Several open a selection dialog labelled NOTE for CASHBOX_1,
     * COIN for CASHBOX_2 and "ERROR" for the others. Any other outcome or exception gives UNKNOWN.
     */
    public CassetteLocation getLocationToEject() {
        try {
            while (ApiManager.getInstance().isBusy()) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    Log.warn("WAIT FOR MANAGER TO STOP BEING BUSY HAS BEEN INTERRUPTED !!! ");
                }
            }
            RequestStatus requestStatus = recycler.cassettesList();
            if (requestStatus.isValid()) {
                ArrayList<CassetteLocation> lstCassetteLocations = (ArrayList<CassetteLocation>) requestStatus.getResult().getFieldValues().get(CassettesList.LIST_CASSETTE_LOCATIONS.getId());
                lstCassetteLocations.remove(CassetteLocation.ALL);
                if (lstCassetteLocations.size() > 0) {
                    if (lstCassetteLocations.size() == 1) {
                        return lstCassetteLocations.get(0);
                    } else {
                        selectionDialogIsOpened = true;
                        Thread t = new Thread(() -> {
                            SelectHardwareDialog.getInstance().setTitleText(MessageApp.SELECT_HARDWARE.toString());
                            SelectHardwareDialog.getInstance().setDialogObserver(this);
                            SelectHardwareDialog.getInstance().setSingleButtonMode(true);
                            SelectHardwareDialog.getInstance().setHardwareType(HardwareType.CASH_BOX);
                            SelectHardwareDialog.getInstance().open();

                            SelectHardwareDialog.getInstance().getData().clear();
                            for (CassetteLocation location : lstCassetteLocations) {
                                try {
                                    if (location.equals(CassetteLocation.CASHBOX_1)) {
                                        // The keys are list indices as strings, which the
                                        // selection is parsed back into after the dialog closes.
                                        SelectHardwareDialog.getInstance().getData().put("" + lstCassetteLocations.indexOf(location), MessageApp.NOTE.toString());
                                    } else if (location.equals(CassetteLocation.CASHBOX_2)) {
                                        SelectHardwareDialog.getInstance().getData().put("" + lstCassetteLocations.indexOf(location), MessageApp.COIN.toString());
                                    } else {
                                        SelectHardwareDialog.getInstance().getData().put("" + lstCassetteLocations.indexOf(location), "ERROR");
                                    }
                                } catch (Exception e) {
                                    Log.error("EXCEPTION ON REQUESTING NAME FOR CASH BOX LOCATION : " + location.name() + "  ERROR: " + e.getMessage(), e);
                                }
                            }
                            SelectHardwareDialog.getInstance().updateDialog();
                        });
                        t.setDaemon(true);
                        t.start();
                        waitUntilDialogClosed();
                        SelectHardwareDialog.getInstance().setOpened(false);
                        if (!SelectHardwareDialog.getInstance().getUserSelection().isEmpty()) {
                            int userSelection = Integer.parseInt(SelectHardwareDialog.getInstance().getUserSelection());
                            if (userSelection < lstCassetteLocations.size()) {
                                return lstCassetteLocations.get(userSelection);
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            Log.error("EXCEPTION ON GETTING CASH BOX LOCATION : " + e.getMessage());
        }
        return CassetteLocation.UNKNOWN;
    }

    /**
     * Polls every 500 ms with no timeout until onDismiss clears the flag. An interruption is
     * logged and the waiting continues.
     */
    private void waitUntilDialogClosed() {
        while (selectionDialogIsOpened) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Log.error("INTERRUPTION WHILE WAITING FOR SELECTION DIALOG CLOSURE");
            }
        }
    }

    public void initCashMachineData() {
        // The main currency is requested only once. It stays null after an exception, so a later
        // call retries. The unit and inventory caches are then filled if they are empty.
        if (mainCurrencyStatus == null) {
            try {
                mainCurrencyStatus = recycler.mainCurrency();
            } catch (InstantiationException | InterruptedException | IllegalAccessException e) {
                Log.error("Invalid main currency", e);
            } catch (ServerException e) {
                Log.error("ServerException", e);
                e.handle();
            }
        }
        initCashUnitsInfos();
        initInventoryInfos();
    }

    /**
     * Empties the caches so the next dialog fetches fresh data. Loaders, pending deposits and the
     * main currency are kept.
     */
    public void clearCashMachineData() {
        inventories.clear();
        listCashUnitInfo.clear();
        levels.clear();
        totalToConvert.clear();
    }

    /**
     * Validation and cancellation both just release the waiting thread. The caller then reads the
     * choice from the dialog itself.
     */
    @Override
    public void onValid() {
        onDismiss();
    }

    @Override
    public void onCancel() {
        onDismiss();
    }

    @Override
    public void onDismiss() {
        selectionDialogIsOpened = false;
    }

    /**
     * Returns the live list, not a copy, so callers see later updateLevels and
     * clearCashMachineData changes.
     */
    public List<Level> getLevels() {
        return levels;
    }

    /**
     * Clearing first is required, since initCashUnitsInfos only sleeps when the list already has
     * entries.
     */
    public void refreshCashUnitInfos() {
        listCashUnitInfo.clear();
        initCashUnitsInfos();
    }
}
