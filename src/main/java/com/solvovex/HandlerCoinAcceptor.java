/*
 * Message codes shared by the device adapters and the app's callback: adapters such as
 * HandlerRenvovex and HandlerSolviTecEvvador put one of these in Message.what, and CoinAcceptor
 * wraps the implementing callback in an Android Handler so the codes arrive through handleMessage.
 */
package com.solvovex;

import android.os.Handler;

/**
 * Values need not follow declaration order, but each must stay distinct, since
 * HandlerConnectionCoinAcceptor uses them as switch case labels and duplicates would not compile.
 */
public interface HandlerCoinAcceptor extends Handler.Callback {
    public final static int CONNECT = 1 ;
    public final static int PAYMENT = 3 ;
    public final static int STATUS = 2 ;
    public final static int CANCEL_PAYMENT = 4 ;
    public final static int ERROR = -99 ;
    public final static int FINISH_TRANSACTION = 5 ;
    public final static int START_REPLENISHMENT_FROM_ENTRANCE_REQUEST = 6 ;
    public final static int END_REPLENISHMENT_FROM_ENTRANCE_REQUEST = 7 ;
    public final static int REGISTER_SERVER = 8 ;
    public final static int UNREGISTER_SERVER = 9 ;
    public final static int OPEN_SESSION = 0 ;
    public final static int INVENTORY_RESPONSE = 10 ;
    public final static int PROHIBIT_BILLS_AND_COINS = 11 ;
    public final static int ENABLE_BILLS_AND_COINS = 12 ;
    public final static int PARTIAL_PAYMENT = 13 ;
    public final static int RETURN_COINS = 14 ;
    public final static int COLLECT_DENOMINATION = 15 ;
    public final static int OPEN_EXIT_CLOSER = 16 ;
    public final static int CLOSE_EXIT_COVER = 17 ;
    public final static int LOCK_UNIT_DOOR = 18 ;
    public final static int UNLOCK_UNIT_DOOR = 19 ;
    public final static int CASSETTE_INSERTED = 20 ;
    public final static int CASSETTE_COLLECTION_INVENTORY = 21 ;
    public final static int COLLECT_DENOMINATION_FULL = 22 ;
    public final static int RESET = 23 ;
    public final static int INCOMPLETE_TRANSACTION = 24 ;
    public final static int COLLECT_VERIFICATION = 25 ;
    public final static int STATUS_EVENT = 26 ;

    /**
     * Called by HandlerConnectionCoinAcceptor with the String payload of CONNECT and
     * FINISH_TRANSACTION messages.
     */
    public void finishTransaction(String msg) ;
}
