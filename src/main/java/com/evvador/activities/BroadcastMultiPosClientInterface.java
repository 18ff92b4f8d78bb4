/*
 * Callbacks for a multi-POS client: registration, errors, note locks and notifications, settings,
 * printer and general sync, processing state and messages, plus getServerContext returning an
 * Activity.
 */
package com.evvador.activities;

import android.app.Activity;

public interface BroadcastMultiPosClientInterface {

    void onMultiposClientRegistered(String name, long number);

    void onMultiposClientError(int code, String message);

    void onMultiposClientLockNote(long identity, boolean isLock);

    void onMultiposClientNotifyNotes();

    void onMultiposClientSettingsSync();

    void onMultiposClientPrintersSync();

    void onMultiposClientSync();

    void onMultiposHandling(boolean processing);

    void onMultiposClientMessage(String message);

    Activity getServerContext();
}
