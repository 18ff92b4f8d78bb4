/*
 * Turns Android Handler messages about a cash device into typed callbacks. A sender posts a
 * Message whose what is one of the int codes below and whose obj carries either a String or a
 * Bundle. handleMessage casts obj and calls the matching abstract method, which a subclass
 * implements. The switch fixes whether each code expects a String or a Bundle, so a sender must
 * put that type in obj. Callbacks run on the thread of the Handler this callback is attached to.
 */
package com.solvovex.glory.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class HandlerEvvador implements Handler.Callback {

    /**
     * Codes 0 through 25 are the Message.what values that handleMessage routes; each must stay
     * unique, since the switch would not compile with two equal case labels.
     */
    public static final int OPEN_RESPONSE = 0;
    public static final int GET_STATUS = 1;
    public static final int CHANGE_RESPONSE = 2;
    public static final int RELEASE_RESPONSE = 3;
    public static final int CHANGE_CANCEL_RESPONSE = 4;
    public static final int REGISTER_EVENT_RESPONSE = 5;
    public static final int UNREGISTER_EVENT_RESPONSE = 6;
    public static final int START_REPLENISHMENT = 7;
    public static final int END_REPLENISHMENT = 8;
    public static final int INVENTORY_RESPONSE = 9;
    public static final int ENABLE_DENOM = 10;
    public static final int DISABLE_DENOM = 11;
    public static final int ACCEPT_PAYMENT = 12;
    public static final int RETURN_COINS = 13;
    public static final int COLLECT = 14;
    public static final int OPEN_EXIT_COVER = 15;
    public static final int CLOSE_EXIT_COVER = 16;
    public static final int LOCK_UNIT_DOOR = 17;
    public static final int UNLOCK_UNIT_DOOR = 18;
    public static final int DETECTION_CASSETTE = 19;
    public static final int CASSETTE_COLLECTION_INVENTORY = 20;
    public static final int COLLECT_FULL = 21;
    public static final int RESET = 22;
    public static final int INCOMPLETE_TRANSACTION = 23;
    public static final int COLLECT_VERIFICATION = 24;
    public static final int STATUS_EVENT = 25;
    private final String TAG = "HandlerEvvador";
    /**
     * ERROR sits at -99, outside the 0 to 25 range, so it cannot clash with any response code; its
     * obj is a Bundle handed to onError.
     */
    public static final int ERROR = -99;

    /**
     * String callbacks receive msg.obj unchanged; this class never checks it for null or empty.
     */
    public abstract void openResponse(String response);

    public abstract void getStatus(String response);

    public abstract void changeResponse(Bundle bundle);

    public abstract void releaseCoinAcceptor(String errorReleaseCoinAcceptor);

    public abstract void changeCancelResponse(String errorChangeCancel);

    public abstract void registerEventResponse(String errorRegisterEvent);

    public abstract void unRegisterEventResponse(String errorUnregisterEvent);

    public abstract void startReplenishment(String errorReplenishment);

    public abstract void endReplenishment(Bundle bundle);

    public abstract void inventoryResponse(Bundle bundle);

    public abstract void enableDenomResponse(Bundle bundle);

    public abstract void disableDenomRequest(Bundle bundle);

    public abstract void acceptPayment(String errorAcceptPayment);

    public abstract void returnCoins(String errorAcceptPayment);

    public abstract void collectDenomination(Bundle bundle);

    public abstract void openExitCover(String errorOpenExitCover);

    public abstract void closeExitCover(String errorCloseExitCover);

    public abstract void lockUnitDoor(String errorLockUnitDoor);

    public abstract void unlockUnitDoor(String errorUnlockUnitDoor);

    public abstract void cassetteDetected(String errorDetectionCassette);

    /**
     * onError gets the Bundle from an ERROR message; which keys it holds is decided by the sender.
     */
    public abstract void onError(Bundle bundle);

    public abstract void cassetteCollectionInventory(Bundle bundle);

    public abstract void collectFull(Bundle bundle);

    /**
     * resetCoinAcceptor takes no argument, so for RESET the message obj is ignored.
     */
    public abstract void resetCoinAcceptor();

    public abstract void incompleteTransaction(Bundle bundle);

    public abstract void collectVerificationInventory(Bundle bundle);

    public abstract void statusEvent(Bundle bundle);

    /**
     * Always returns true, which tells the Android Handler the message is handled so its own
     * handleMessage is not called, even when what matches no case and nothing runs.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Each case casts msg.obj to the type its callback expects; posting the wrong type, for
        // example a Bundle with OPEN_RESPONSE, throws ClassCastException here, while a null obj is
        // passed on as null.
        switch (msg.what) {
            case ERROR:
                onError((Bundle) msg.obj);
                break;
            case OPEN_RESPONSE:
                openResponse((String) msg.obj);
                break;
            case GET_STATUS:
                getStatus((String) msg.obj);
                break;
            case CHANGE_RESPONSE:
                changeResponse((Bundle) msg.obj);
                break;
            case RELEASE_RESPONSE:
                releaseCoinAcceptor((String) msg.obj);
                break;
            case CHANGE_CANCEL_RESPONSE:
                changeCancelResponse((String) msg.obj);
                break;
            case REGISTER_EVENT_RESPONSE:
                registerEventResponse((String) msg.obj);
                break;
            case UNREGISTER_EVENT_RESPONSE:
                unRegisterEventResponse((String) msg.obj);
                break;
            case START_REPLENISHMENT:
                startReplenishment((String) msg.obj);
                break;
            case END_REPLENISHMENT:
                endReplenishment((Bundle) msg.obj);
                break;
            case INVENTORY_RESPONSE:
                inventoryResponse((Bundle) msg.obj);
                break;
            case ENABLE_DENOM:
                enableDenomResponse((Bundle) msg.obj);
                break;
            case DISABLE_DENOM:
                disableDenomRequest((Bundle) msg.obj);
                break;
            case ACCEPT_PAYMENT:
                acceptPayment((String) msg.obj);
                break;
            case RETURN_COINS:
                returnCoins((String) msg.obj);
                break;
            case COLLECT:
                collectDenomination((Bundle) msg.obj);
                break;
            case OPEN_EXIT_COVER:
                openExitCover((String) msg.obj);
                break;
            case CLOSE_EXIT_COVER:
                closeExitCover((String) msg.obj);
                break;
            case LOCK_UNIT_DOOR:
                lockUnitDoor((String) msg.obj);
                break;
            case UNLOCK_UNIT_DOOR:
                unlockUnitDoor((String) msg.obj);
                break;
            case DETECTION_CASSETTE:
                cassetteDetected((String) msg.obj);
                break;
            case CASSETTE_COLLECTION_INVENTORY:
                cassetteCollectionInventory((Bundle) msg.obj);
                break;
            case COLLECT_FULL:
                collectFull((Bundle) msg.obj);
                break;
            case RESET:
                resetCoinAcceptor();
                break;
            case INCOMPLETE_TRANSACTION:
                incompleteTransaction((Bundle) msg.obj);
                break;
            case COLLECT_VERIFICATION:
                collectVerificationInventory((Bundle) msg.obj);
                break;
            case STATUS_EVENT:
                statusEvent((Bundle) msg.obj);
                break;
        }
        return true;
    }
}
