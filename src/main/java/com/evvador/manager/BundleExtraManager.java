/*
 * Constants only: string keys that code putting extras and code reading them must share. A renamed
 * value breaks any reader still using the old string.
 */
package com.evvador.manager;

public class BundleExtraManager {
    public final static String AMOUNT = "AMOUNT";
    public final static String NOTE = "NOTE";
    public final static String N_PEOPLE = "N_PEOPLE";
    public final static String PICK_CLIENT = "PICK_CLIENT";
    public final static String POINT_OF_SALE = "POINT_OF_SALE";
    public final static String CLIENT = "CLIENT";
    public final static String LOCATIONS = "LOCATIONS";
    /**
     * RUBRIC through PRODUCT, PRODUCT_TYPE, INSTANT_EDIT and IS_EDITING hold lower-case values
     * that differ from their constant names, so readers using a literal must use these exact
     * values.
     */
    public final static String RUBRIC = "rubric_id";
    public final static String VALIDITY = "validity";
    public final static String REFERENCE = "reference";
    public final static String BARCODE = "product_barcode";
    public final static String PRODUCT = "product_id";
    public final static String ORDER = "ORDER";
    public final static String SPLIT_MODE = "SPLIT_MODE";
    public final static String REVERSE = "REVERSE";
    public final static String CONTENT = "CONTENT";
    public final static String TYPE = "TYPE";
    public final static String ID = "ID";
    public final static String SALE_METHOD = "SALE_METHOD";
    public final static String PRODUCT_TYPE = "product_type";

    public final static String ADVANCE_PAYMENT = "ADVANCE_PAYMENT";
    public final static String TICKET = "TICKET";
    public final static String CREDIT = "CREDIT";

    public final static String TICKET_MODE = "TICKET_MODE";
    public final static String COPY_MODE = "COPY_MODE";
    public final static String EDIT_MODE = "EDIT_MODE";
    public final static String URL = "URL";

    public final static String INFO_NOTE_ID = "INFO_NOTE_ID";
    public final static String INFO_NOTE_VALUE = "INFO_NOTE_VALUE";

    public final static String INSTANT_EDIT = "instant_edit";
    public final static String IS_EDITING = "is_editing";

}
