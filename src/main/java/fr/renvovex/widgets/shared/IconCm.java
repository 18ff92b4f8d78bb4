/*
 * Shared string constants: two panel identifiers and the classpath paths of icon images, most of
 * them under /icons/administration.
 */
package fr.renvovex.widgets.shared;

public class IconCm {

    public static String PANEL_ADMINISTRATION_ID  = "ADMINISTRATION";
    public static String PANEL_STOCKS_ID          = "STOCKS";


    /**
     * The leading "/" makes Class.getResource resolve these from the classpath root rather than
     * from a class's package.
     */
    public static String STOCKS                   = "/icons/administration/adm_gauge.png";

    public static String REFILL_MANUAL            = "/icons/administration/cashmachine_refill_manual.png";
    public static String REFILL_CASHBOX           = "/icons/administration/cashmachine_replenishing_manual.png";

    public static String PICKUP_MANUAL            = "/icons/administration/cashmachine_pickup_manual.png";
    public static String PICKUP_CASHBOX           = "/icons/administration/cashmachine_pickup_cashbox.png";

    public static String TRANSFER_CASHBOX         = "/icons/administration/cashmachine_transfer_cashbox.png";

    public static String LOADER                   = "/icons/administration/cashmachine_loader.png";


    public static String CHANGE_MANUAL            = "/icons/administration/cashmachine_change_manual.png";
    public static String CASHBOX                  = "/icons/administration/cashmachine_cashbox.png";


    /**
     * Sits directly under /icons, outside the administration folder used by the other paths.
     */
    public static String PLUS_MINUS               = "/icons/plus_minus.png";


}
