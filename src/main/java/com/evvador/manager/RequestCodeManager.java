/*
 * Request codes grouped by feature. Every value is distinct, so a result handler can tell them
 * apart, and each is below 65536, the limit for request codes started from fragment-based
 * activities; a new code should keep both rules.
 */
package com.evvador.manager;

public class RequestCodeManager {
    public static final int EDIT_PRODUCT_REQUEST = 9865;
    public static final int PICK_CLIENT_REQUEST = 9866;
    public static final int EDIT_CLIENT_REQUEST = 9867;

    public static final int ACCOUNT_CLIENT_REQUEST = 9868;

    public static final int SUBSCRIPTION_REQUEST = 9869;

    public static final int SPLIT_NOTE_REQUEST = 9870;

    public static final int EDIT_PAYMENT_TICKET = 9871;

    public static final int ORDER_PAYMENT_REQUEST = 9873;

    /**
     * These three-digit codes sit apart from the 98xx block above; 985 to 989 are all taken.
     */
    public static final int LOG_WITH_SUMUP_INTENT_CODE = 985;
    public static final int PAY_WITH_SUMUP_INTENT_CODE = 986;

    public static final int PAY_WITH_SYLAVEX_INTENT_CODE = 987;
    public static final int REFUND_WITH_SYLAVEX_INTENT_CODE = 988;
    public static final int LOGIN_WITH_SMILE_AND_PAY_INTENT_CODE =  989;

    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 666;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 667;
    public static final int MY_PERMISSIONS_REQUEST_PHONE = 668;
    public static final int MY_PERMISSIONS_REQUEST_BLUETOOTH = 669;

    public static final int REQUEST_ENABLE_BT = 2;
    public static final int SELECT_PHOTO = 100;
    public static final int TAKE_PHOTO = 101;
    public static final int REQ_CODE_SPEECH_INPUT = 102;

    /* Alrotro Device */
    public static final int LOGIN_WITH_ALROTRO_INTENT_CODE = 4444;
    public static final int PAY_WITH_ALROTRO_INTENT_CODE = 2222;
    public static final int ALROTRO_PRINT_REQUEST = 9507;

    /* Alliance Reseaux */
    public static final int NEW_ALLIANCE_RESEAUX_BASKET = 1000;
    public static final int VALID_ALLIANCE_RESEAUX_BASKET = 2000;

    /* Zalsavel */
    public static final int ZALSAVEL_INTENT_CODE_TRANSCTION = 9505;
    public static final int ZALSAVEL_INTENT_CODE_REFUND = 9506;
}
