/*
 * Drives operator login for a screen, keeping a log button, the shared logged operator and an
 * optional coin acceptor in step. logIn first clears the logged operator, then shows one of three
 * routes: a note-aware chooser when the switch-vendor preference is on and the call comes from the
 * order screen, a plain chooser when some profile has no password, or the password dialog. A
 * successful login stores the operator, refreshes the button, calls the subclass's onLogged and
 * pushes the operator's reference to the coin acceptor. In the switch-vendor route,
 * initNoteForUserLog instead inserts a note and restarts TakeNoteActivity on it. Call
 * setLastTicketForSwitchVendor before logIn so the previous ticket's owner can be checked and
 * passed on.
 */
package com.evvador.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.activities.HomeActivity;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.logs.UserLog;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ChooseLogDialog;
import com.evvador.dialogs.ChooseLogNoteDialog;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.LogDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.JsonObject;
import com.solvovex.utility.preference.PreferenceFieldConstant;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LogManager {
    public static final String TAG = "LogManager";
    private final Button logBtn;
    protected final Activity activity;
    /**
     * Dialog opened by the plain chooser or by displayLog; isLogging and closeLogDialog look only
     * at this one, so the note-aware chooser kept in chooseLogNoteDialog is never counted as
     * logging.
     */
    private Dialog current;
    protected boolean showQuitBtn;
    protected ChooseLogNoteDialog chooseLogNoteDialog = null;
    // if switch vendor
    protected NoteTicket lastTicketForSwitchVendor = null;
    /**
     * Filled by the note-aware chooser callback and read when the note task succeeds, where it
     * decides between reopening this note and starting a new one.
     */
    protected NoteTicket noteTicketToOpenWithNewLog = null;
    /**
     * Kept from the last logIn so the password dialog's onValid, which runs later, can still take
     * the switch-vendor route.
     */
    protected boolean fromOrderActivity = false;

    public LogManager(Activity ctx, Button logBtn, boolean showQuitBtn) {
        this.activity = ctx;
        this.logBtn = logBtn;
        this.showQuitBtn = showQuitBtn;
        if (logBtn != null) {
            logBtn.setVisibility(View.VISIBLE);
            // The button is hidden when the log table holds zero or one entry, e.g. a single user
            // log gives size 1 and GONE; clicks still work if it is shown.
            if (MyApplication.getInstance().getDatabase().logHelper.get().size() <= 1) {
                logBtn.setVisibility(View.GONE);
            }
            // A click only counts as coming from the order screen when the host activity is a
            // TakeNoteActivity.
            logBtn.setOnClickListener(v -> logIn(ctx instanceof TakeNoteActivity));
        }
    }

    public boolean isLogging() {
        return current != null && current.isShowing();
    }

    private void closeLogDialog() {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
    }

    public void logIn(boolean fromOrderActivity) {
        Debug.d(TAG, "logIn() is called");
        Debug.d(TAG, "fromOrderActivity = " + fromOrderActivity);
        // Clearing the operator first means the button reads log_in and permission checks fail
        // until a new login completes.
        MyApplication.getInstance().getUserLogManager().setLoggedOperator(activity, null);
        updateLogButton();
        closeLogDialog();

        this.fromOrderActivity = fromOrderActivity;
        // Both conditions are needed; from any other screen the preference is ignored and the
        // plain routes run.
        if (LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.OPEN_NOTE_SWITCH_VENDOR, false) &&
                fromOrderActivity) {
            ChooseLogNoteDialog.CallbackChooseLogNoteDialog callback = (l, ticketToOpenWithNewLog) -> {
                Debug.e(TAG, "onLogged()");
                noteTicketToOpenWithNewLog = ticketToOpenWithNewLog;
                // A change of owner is only allowed when the previous ticket's log holds
                // permission code 8; without it the screen is closed. With no previous ticket or
                // the same log id the check is skipped.
                if (lastTicketForSwitchVendor != null && lastTicketForSwitchVendor.getLog().getId() != l.getId()) {
                    if (!lastTicketForSwitchVendor.getLog().hasPermission(8)) {
                        Toast.makeText(activity, R.string.error_authorization_log, Toast.LENGTH_LONG).show();
                        activity.finish();
                    } else {
                        // A password profile goes through displayLog, whose onValid reaches
                        // initNoteForUserLog because fromOrderActivity is set; a profile without
                        // password gets its note at once, and the operator is stored only when the
                        // note task succeeds, without onLogged being called.
                        if (l.getProfile().isAskPassword()) {
                            displayLog();
                        } else {
                            Toast.makeText(activity, l.getFullName(), Toast.LENGTH_LONG).show();
                            initNoteForUserLog(l);
                        }
                    }
                } else {
                    if (l.getProfile().isAskPassword()) {
                        displayLog();
                    } else {
                        Toast.makeText(activity, l.getFullName(), Toast.LENGTH_LONG).show();
                        initNoteForUserLog(l);
                    }
                }
            };

            chooseLogNoteDialog = new ChooseLogNoteDialog(activity, callback);
            chooseLogNoteDialog.setNoteTicketActuallyOpen(lastTicketForSwitchVendor);
            // The cast requires the host to be a MyAppCompatActivity, otherwise a
            // ClassCastException is thrown here.
            chooseLogNoteDialog.show(((MyAppCompatActivity) activity).getSupportFragmentManager(), "CHOOSE_LOG_NOTE_DIALOG");
        } else {
            // The chooser is only useful when at least one profile can log in without a password;
            // otherwise the password dialog opens directly.
            if (MyApplication.getInstance().getDatabase().profileHelper.hasProfilesWithoutPassword()) {
                current = new ChooseLogDialog(activity) {
                    @Override
                    public void onSelect(UserLog l, boolean isCashier) {
                        // Cashiers and password-free profiles are logged in from the chooser; any
                        // other choice is sent on to the password dialog.
                        if (isCashier || !l.getProfile().isAskPassword()) {
                            MyApplication.getInstance().getUserLogManager().setLoggedOperator(activity, l);
                            updateLogButton();
                            if (l != null) onLogged();
                            initialisationCoinAcceptor(l);
                        } else {
                            displayLog();
                        }
                    }
                };
                current.show();
            } else {
                displayLog();
            }
        }
    }

    public abstract void onLogged();

    /**
     * Call once the screen is ready: with no operator it starts a plain login, otherwise it just
     * shows the current operator's name.
     */
    public void initialize() {
        Debug.d(TAG, "initialize() is called");
        if (MyApplication.getInstance().getUserLogManager().getLoggedOperator() == null)
            logIn(false);
        else updateLogButton();
    }

    public void updateLogButton() {
        if (logBtn != null) {
            if (MyApplication.getInstance().getUserLogManager().getLoggedOperator() != null) {
                logBtn.setText(MyApplication.getInstance().getUserLogManager().getLoggedOperator().getShortName());
                // Once an operator is known, any open login dialog is closed, so a login finished
                // elsewhere also dismisses this screen's dialog.
                closeLogDialog();
            } else {
                logBtn.setText(activity.getString(R.string.log_in));
            }
        }
    }

    /**
     * Replaces current with a password dialog; cancelling it only has an effect on HomeActivity,
     * where it asks whether to close the application.
     */
    protected void displayLog() {
        current = new LogDialog(activity, activity.getString(R.string.log_in), this.showQuitBtn) {
            @Override
            public void onValid(UserLog l) {
                MyApplication.getInstance().getUserLogManager().setLoggedOperator(activity, l);
                updateLogButton();
                if (l != null) {
                    onLogged();
                    // Mirrors the chooser callback for password profiles: after the password is
                    // accepted in the switch-vendor route, the note is opened for this operator.
                    if (LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.OPEN_NOTE_SWITCH_VENDOR, false) &&
                                fromOrderActivity
                    ) {
                        Toast.makeText(activity, l.getFullName(), Toast.LENGTH_LONG).show();
                        initNoteForUserLog(l);
                    }
                }
                // Runs even when l is null, in which case an empty user reference is sent.
                initialisationCoinAcceptor(l);
            }

            @Override
            public void onCancel() {
                if (activity instanceof HomeActivity) {
                    Debug.d("LogDialog", "activity instanceof HomeActivity");
                    new ConfirmDialog(R.string.valid, R.string.back, activity.getString(R.string.close_application), activity.getString(R.string.close_application_description), activity) {
                        @Override
                        public void onValid() {
                            // The login dialog is dismissed before services are stopped and the
                            // activity finishes.
                            current.dismiss();
                            ((HomeActivity) activity).killServices();
                            ((HomeActivity) activity).finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    }.show();
                }
            }
        };
        current.show();
    }

    /**
     * Does nothing unless the merchant has one of the three recycler options. A missing acceptor,
     * or the force-reconnect preference, rebuilds it from the encrypted coin_acceptor.json plus
     * user and terminal name; otherwise only the connected user of the existing acceptor is
     * updated.
     */
    private void initialisationCoinAcceptor(UserLog l) {
        if (MerchantAccount.Companion.getInstance().hasOption("RENVOVEX_RECYCLER_GESTION") ||
                MerchantAccount.Companion.getInstance().hasOption("GLORY_RECYCLER_GESTION") ||
                MerchantAccount.Companion.getInstance().hasOption("SOLVITEC_RECYCLER_GESTION")) {

            if (MyApplication.getInstance().getCoinAcceptor(activity) == null ||
                    LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.COIN_ACCEPTOR_FORCE_RECONNECT, false)) {

                JsonObject params = Tools.readCryptedJSONFile(activity, "coin_acceptor.json");
                // A missing or empty settings file skips the setup and leaves the force-reconnect
                // flag as it was.
                if (params != null && params.size() > 0) {
                    try {
                        JSONObject param = new JSONObject(params.toString());
                        param.put(PreferenceFieldConstant.USERCONNECTED.toString(), l != null ? l.getReference() : "");
                        String deviceName = LocalPreferenceManager.getInstance(activity).getString(LocalPreferenceConstant.DEVICE_NAME, "");
                        param.put(PreferenceFieldConstant.TERMINALNAME.toString(), deviceName);
                        MyApplication.getInstance().initControllerCoinAcceptor(activity, param, null);
                        // The flag is only cleared after the controller setup call returns without
                        // a JSONException, so a failed build is retried on the next login.
                        LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.COIN_ACCEPTOR_FORCE_RECONNECT, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (l != null)
                    MyApplication.getInstance().getCoinAcceptor(activity).setUserConnected(l.getReference());
                else
                    MyApplication.getInstance().getCoinAcceptor(activity).setUserConnected("");
            }
        }
    }

    /**
     * Inserts a note based on lastTicketForSwitchVendor behind a progress dialog, then replaces
     * the current screen with TakeNoteActivity; on error the screen stays and a retry message is
     * shown.
     */
    protected void initNoteForUserLog(UserLog l) {
        ProgressDialog progressDialog = new ProgressDialog(activity,
                activity.getResources().getString(R.string.insert_note));
        InsertNoteTask insertNoteTask = new InsertNoteTask(progressDialog, true) {
            @Override
            public void onSuccess(NoteTicket noteTicket) {
                Debug.d(TAG, "InsertNoteTask onSuccess");
                Intent intent = new Intent(activity, TakeNoteActivity.class);
                // A chosen note with a positive id is reopened, e.g. id 42 gives NOTE 42; without
                // one, NOTE is -99 with the inserted ticket's sale method.
                if (noteTicketToOpenWithNewLog != null && noteTicketToOpenWithNewLog.getIdNote() > 0) {
                    // open a note
                    if (noteTicketToOpenWithNewLog.getSaleMethod().getId() < 0)
                        noteTicketToOpenWithNewLog.setSaleMethod(noteTicket.getSaleMethod());
                    // A chosen note whose sale method id is negative borrows the inserted ticket's
                    // sale method first, so the extra always carries the inserted or chosen method
                    // id.
                    intent.putExtra("SALE_METHOD", noteTicketToOpenWithNewLog.getSaleMethod().getId());
                    intent.putExtra("NOTE", noteTicketToOpenWithNewLog.getIdNote());
                } else {
                    // insert a note
                    intent.putExtra("SALE_METHOD", noteTicket.getSaleMethod().getId());
                    intent.putExtra("NOTE", -99);
                }
                // The operator is stored only here, just before the new screen starts, so a failed
                // insert leaves nobody logged in.
                MyApplication.getInstance().getUserLogManager().setLoggedOperator(activity, l);
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void onError() {
                Debug.d(TAG, "InsertNoteTask onError");
                AlertView.showError(R.string.error_retry, activity);

            }
        };
        insertNoteTask.launch(this.activity, lastTicketForSwitchVendor);
    }

    /**
     * Must be set before logIn for the owner check and so the note task receives the previous
     * ticket.
     */
    public void setLastTicketForSwitchVendor(NoteTicket n) {
        lastTicketForSwitchVendor = n;
    }
}
