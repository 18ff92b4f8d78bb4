/*
 * A bound Android service that, once created, runs two background loops until it is destroyed. One
 * loop sends tracing and stock-production syncs every 30 minutes. The other checks every 30
 * seconds, while the merchant has the shared-note option and a current service exists, for Sunday
 * payments, and hands each returned waiting-note id to SundayManager. Both loops poll the
 * IS_RUNNING flag; onDestroy clears it and interrupts both threads to stop them. Bound clients
 * reach the running instance through SyncBinder.
 */
package com.evvador.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.evvador.datas.account.MerchantAccount;
import com.evvador.http._StockProductionSync;
import com.evvador.http._TracingSync;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.manager.ServiceManager;
import com.evvador.utility.Debug;
import com.valrerel.SundayManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends Service {

    public static final String TAG = "UpdateService";
    private final IBinder mBinder = new SyncBinder();
    /**
     * Written from the main thread in onDestroy and read by both loops; volatile, so both loops
     * see the change; the interrupt below ends the current sleep.
     */
    private volatile boolean IS_RUNNING = true;
    /**
     * In milliseconds: 1_800_000 ms is 30 minutes between tracing sync rounds.
     */
    private final int LOOP_TRACING_TIME = 1800_000;
    private final int LOOP_SUNDAY_TIME = 30_000; // 30 sec
    /**
     * The threads are kept so onDestroy can interrupt their sleep.
     */
    private Thread tracingThread;
    private Thread sundayThread;
    private Context ctx;

    /**
     * Returns the enclosing service itself, so a client in the same process can call its methods
     * directly after binding.
     */
    public class SyncBinder extends Binder {
        public UpdateService getServerInstance() {
            return UpdateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        Debug.e(TAG, "onCreate() is called");
        ctx = this;
        // Sends first, then sleeps, so a sync runs as soon as the service is created; an interrupt
        // during the sleep is caught and the loop then re-reads IS_RUNNING.
        tracingThread = new Thread(() -> {
            while (IS_RUNNING) {
                try {
                    _TracingSync.send(ctx);
                    _StockProductionSync.send(ctx);
                    Thread.sleep(LOOP_TRACING_TIME);
                } catch (InterruptedException e) {
                    Debug.e(TAG, "InterruptedException : " + e.getMessage());
                }
            }
        });
        tracingThread.start();

        sundayThread = new Thread(() -> {
            while (IS_RUNNING) {
                try {
                    // Both checks must pass before a request is made; getCurrent() is called again
                    // below to get the date for the request.
                    if(MerchantAccount.Companion.getInstance().hasSharedNoteOption() && ServiceManager.getInstance().getCurrent() != null){
                        Debug.d(TAG, "hasSharedNoteOption");
                        new ApiFulleAppsAsyncTask(ctx) {
                            @Override
                            public void onSuccess(JSONObject result) {
                                if (result != null) {
                                    try {
                                        // Every element of "list" must have id_waiting_note; a
                                        // JSONException stops processing the remaining elements of
                                        // that response.
                                        JSONArray array = result.getJSONArray("list");
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object_waiting = array.getJSONObject(i);
                                            long id_waiting = object_waiting.getLong("id_waiting_note");
                                            SundayManager sundayManager = new SundayManager(ctx);
                                            sundayManager.handleSundayPayments(id_waiting, () -> {
                                            });
                                        }
                                    } catch (JSONException e) {
                                        Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
                                    }
                                }
                            }

                            @Override
                            public void onError() {
                            }
                        }.executeRoutine(new ApiFulleApps(ctx).getSundayPayments(ServiceManager.getInstance().getCurrent().getDate(), 0, ""), null);
                    }
                    Thread.sleep(LOOP_SUNDAY_TIME);
                } catch (InterruptedException e) {
                    Debug.e(TAG, "InterruptedException : " + e.getMessage());
                } catch (Exception e) {
                    Debug.e(TAG, "Exception : " + e.getMessage());
                }
            }
        });
        sundayThread.start();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Debug.e(TAG, "onStartCommand() is called");
        // Returns the base Service result, which is START_STICKY for current target SDKs.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Debug.e(TAG, "onDestroy() is called");
        // The flag is cleared before the interrupts, so a loop woken from its sleep sees false and
        // exits rather than starting another round.
        IS_RUNNING = false;
        if(tracingThread != null) {
            tracingThread.interrupt();
            tracingThread = null;
        }
        if(sundayThread != null) {
            sundayThread.interrupt();
            sundayThread = null;
        }
        super.onDestroy();
    }

}
