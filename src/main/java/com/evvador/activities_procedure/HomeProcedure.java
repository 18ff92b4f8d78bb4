/*
 * Drives logging out from the home screen. A permission check leads to _doLogOut, which refuses
 * while a service is open on a device that is not a multipos client, or while the multipos server
 * still has connections, and otherwise asks for confirmation. _confirmLogOut then syncs
 * preferences, tickets and period totals on a background thread and deregisters the device. It
 * reports the outcome to the activity's handler as message 10 carrying the server JSON, or message
 * 50 otherwise.
 */
package com.evvador.activities_procedure;

import android.os.Message;

import com.evvador.R;
import com.evvador.activities.HomeActivity;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.Synchronization;
import com.evvador.http._TicketSync;
import com.evvador.http._TotalPeriodSync;
import com.evvador.manager.PermissionManager;
import com.evvador.manager.ServiceManager;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.multipos.MultiPosServerService;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeProcedure {

    public static final String TAG = "HomeProcedure";

    private final HomeActivity activity;

    public HomeProcedure(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    // bouton button de déconnection
    public void _askLogOut() {
        // Code 11 is passed to PermissionManager.execute, and _doLogOut runs only from its
        // callback.
        PermissionManager.execute(activity, 11, this::_doLogOut);
    }

    public void _confirmLogOut() {
        final MyHttpConnection httpConnection = new MyHttpConnection(activity);
        // Shown on the calling thread before the worker starts, using the title _doLogOut set
        // earlier.
        activity.getProgressDialog().show();

        Thread thread = new Thread() {
            @Override
            public void run() {
                // Preference sync failures are only logged, so ticket and total synchronisation
                // still run.
                try {
                    Synchronization.syncPreferences(activity, httpConnection);
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException = " + e.getMessage());
                } catch (NullPointerException e) {
                    Debug.e(TAG, "NullPointerException = " + e.getMessage());
                }
                boolean success1 = _TicketSync.send(activity, httpConnection, activity.getHandler());
                // Because && short-circuits, totals are sent only when tickets synced, and a
                // failed ticket sync goes straight to message 50.
                boolean success2 = success1 && _TotalPeriodSync.send(activity, httpConnection, activity.getHandler());

                if (success1 && success2) {
                    try {
                        JSONObject parameters = new JSONObject();
                        // n_note is the local nNote preference, 0 if unset, sent as a string. The
                        // request path always ends in 0.
                        parameters.put("n_note", String.valueOf(LocalPreferenceManager.getInstance(activity).getInteger(LocalPreferenceConstant.nNote, 0)));
                        parameters.put("deregistration_comment", "Android_LOG_OUT");
                        JSONObject json = httpConnection.apiFulleApps(activity, "POST", "/devices/delete/" + 0, parameters);
                        if (json != null) {
                            Debug.d(TAG, "json = " + json.toString());
                            int code = json.getInt("code");
                            // Only a positive code counts as success. A null response, a code of 0
                            // or below, or a JSON error all fall through to message 50.
                            if (code > 0) {
                                Message msg = activity.getHandler().obtainMessage(10, json);
                                activity.getHandler().sendMessage(msg);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        Debug.e(TAG, "JSONException = " + e.getMessage());
                    }
                }
                Message msg = activity.getHandler().obtainMessage(50, null);
                activity.getHandler().sendMessage(msg);
            }
        };
        thread.start();
    }

    private void _doLogOut() {
        // vérifie si l'appareil n'est pas utilisé dans une vente.
        activity.getProgressDialog().setTitle(activity.getString(R.string.disconnecting));
        // Example: a device that is not a multipos client and has a current service is refused
        // here. A multipos client passes this check even with a service open.
        if (!MultiPosClientService.isMultiposClientActive(activity) && ServiceManager.getInstance().getCurrent() != null) {
            // si l'appareil n'est pas utilisé dans un autre apps, ET qu'il y a un service enregistré
            new MyAlertDialog(R.string.error, R.string.error_used_service_logout, activity, null).show();
        } else {
            // vérifie si des clients sont toujours connectés à la caisse multimaster
            if (MultiPosServerService.isMultiposServerActive(activity) &&
                    (MyApplication.getInstance().getMultiposServerService() != null && !MyApplication.getInstance().getMultiposServerService().getConns().isEmpty())) {
                // une ou plusieurs caisses slave encore connectées
                new MyAlertDialog(R.string.error, R.string.error_logout_multipos, activity, null).show();
            } else {
                // dialog de demande de confirmation
                ConfirmDialog dialog = new ConfirmDialog(R.string.log_out, R.string.action_cancel, activity.getString(R.string.log_out), activity.getString(R.string.confirm_logout), activity) {
                    @Override
                    public void onValid() {
                        _confirmLogOut();
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                dialog.setButtonsVertical();
                dialog.show();
            }
        }
    }
}
