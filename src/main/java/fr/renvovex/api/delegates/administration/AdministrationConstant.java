package fr.renvovex.api.delegates.administration;

/**
 *   Constantes utilitaires pour l'administration Renvovex
 *
 */

public abstract class AdministrationConstant {

    //--->IDENTIFIANTS DE BOUTONS LIES A L'ADMINISTRATION RENVOVEX
    //Boutons concernant les ajouts dans la caisse de la borne
    public static final String PICKUP_CASH_BOX = "PICKUP_CASHBOX";
    /**
     * These values must match the ids of the matching buttons, since button ids are compared
     * against them.
     */
    public static final String PICKUP_MANUAL = "PICKUP_MANUAL";
    //Boutons concernant les retraits de fonds depuis la caisse de la borne
    public static final String REFILL_CASH_BOX = "REFILL_CASHBOX";
    public static final String REFILL_MANUAL = "REFILL_MANUAL";
    //Boutons concernant les transferts depuis la borne Renvovex
    public static final String TRANSFER_CASH_BOX = "TRANSFER_CASHBOX";
    public static final String CHANGE_MANUAL = "CHANGE_MANUAL";
    //Boutons concernant les stocks
    public static final String STOCKS = "STOCKS";
    //--->
    //--->INTITULES LIES AUX DEMANDES DE PERMISSION
    public static final String ADMINISTRATION = "ADMINISTRATION";
    //--->

    //---> FONCTIONS POUR ADMINISTRATION
    //Identifiants associés aux fonctions d'information sur les devises de la borne
    public static final String CASH_INVENTORY_FUNC = ".cashInventory";
    public static final String CASH_UNIT_FUNC = ".cashUnitsInformations";
    public static final String MAIN_CURRENCY_FUNC = ".mainCurrency";
    public static final String CASH_BOX_LIST_FUNC = ".cassettesList";
    public static final String CASH_BOX_NAME_FUNC = ".cassetteName";
    public static final String CASH_LEVEL_FUNC = ".cashLevels";
    public static final String RELEASE_DEVICE_FUNC = ".releaseDevice";
    public static final String TOTAL_EXCHANGED_FUNC = ".totalExchanged";
    public static final String LOADER_FUNC = ".enumLoaders";

    //Identifiant associé à la fonction de statut de licence
    public static final String LICENSE_STATUS_FUNC = ".licenseStatus";

    //Identifiants associées aux fonctions de gestion des cours de change
    public static final String EXCHANGE_RATE_FUNC = ".exchangeRates";
    //--->
}
