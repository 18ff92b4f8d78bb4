package fr.selranor.api.delegates.administration;

/**
 * Cette classe est utilisé comme un recensement de resources dans le cadre des permission utilise en dans la partie ADMINISTRATION
 */
public abstract class AdministrationConstant
{
    /** Permissions liés aux boutons **/

    public static final String STOCKS = "STOCKS";

    /**
     * The constant name and its value are spelled differently, and button ids must match the value
     * "REFILL_CASHBOX".
     */
    public static final String REFILL_CASH_BOX = "REFILL_CASHBOX";

    public static final String PICKUP_CASH_BOX = "PICKUP_CASHBOX";

    public static final String TRANSFER_CASH_BOX = "TRANSFER_CASHBOX";

    public static final String REFILL_MANUAL = "REFILL_MANUAL";

    public static final String PICKUP_MANUAL = "PICKUP_MANUAL";

    public static final String CHANGE_MANUAL = "CHANGE_MANUAL";

    /**
     * This names the administration panel request in the pending list, not a button id.
     */
    public static final String ADMINISTRATION = "ADMINISTRATION";

    /** Permissions liés aux élément dessinés dans les panels **/

    public static final String CASH_BOX_LIST_FUNC = ".cassettesList";

    /**
     * Each of these names starts with a dot, so it can be appended to an object prefix to form a
     * function path.
     */
    public static final String CASH_BOX_NAME_FUNC = ".cassetteName";

    public static final String LOADER_FUNC = ".enumLoaders";

    public static final String CASH_INVENTORY_FUNC = ".cashInventory";

    public static final String CASH_LEVEL_FUNC = ".cashLevels";

    public static final String RELEASE_DEVICE_FUNC = ".releaseDevice";

    public static final String LICENSE_STATUS_FUNC = ".licenseStatus";

    public static final String CASH_UNIT_FUNC = ".cashUnitsInformations";

    public static final String MAIN_CURRENCY_FUNC = ".mainCurrency";

    public static final String TOTAL_EXCHANGED_FUNC = ".totalExchanged";

    public static final String EXCHANGE_RATE_FUNC = ".exchangeRates";


}
