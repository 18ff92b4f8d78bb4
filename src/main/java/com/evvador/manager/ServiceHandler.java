/*
 * Drives the opening and closing of a work service from the home screen. Subclasses supply
 * onChange, which receives the service after it is closed or after the opening dialog finishes.
 * _execute is the entry point: it forces a sync when the last one is at least 7 days old, and
 * otherwise routes to the close flow when a service is current and to the opening flow when none
 * is. Closing passes through PermissionManager with code 24, a cash count, a close dialog, an
 * optional hotel invoice sync and a confirmation, and only then writes to the database. Accounts
 * whose licence level is "basic" wait TIMER_BASIC milliseconds behind the shared progress dialog
 * before opening or closing.
 */
package com.evvador.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.evvador.R;
import com.evvador.activities.HomeActivity;
import com.evvador.asynctask.EndDayTask;
import com.evvador.datas.Service;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.CheckCashFlowDialog;
import com.evvador.dialogs.CloseServiceDialog;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.ServiceDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.http._TicketSync;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;
import com.galvivan.geho.ControllerGeho;
import com.galvivan.geho.data.HotelInvoice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class ServiceHandler {
    /**
     * Delay in milliseconds (30 seconds) imposed on "basic" licence accounts before opening or
     * closing a service.
     */
    private static final int TIMER_BASIC = 30000;
    private static final String TAG = "ServiceHandler";
    /**
     * Built once per handler and reused by every delayed path. Its text ends with the licence
     * name, so MerchantAccount must already hold a licence when the handler is constructed.
     */
    private final ProgressDialog progressDialog;

    public ServiceHandler(Context context) {
        progressDialog = new ProgressDialog(context, context.getString(R.string.please_wait)+"...\n\n"+ MerchantAccount.Companion.getInstance().licence.getName());
    }

    /**
     * Called with the service once closeService has saved it, and with the new service when the
     * opening dialog finishes.
     */
    abstract public void onChange(Service service);

    /**
     * Asks the user to confirm closing s. toFinish selects the end-of-day variant, which is first
     * checked against the configured earliest closing hour. movements are extra payment entries
     * written once the close is confirmed.
     */
    public void confirmCloseService(final Activity context, final Service s, final boolean toFinish, final ArrayList<Movement> movements) {
        final String sDate = Tools.secondsToString(s.getCalendar().getTimeInMillis(), Tools.STRING_FULL_DATE_PATTERN);
        final String serviceNumber = String.valueOf(s.getNumber());

        if(toFinish) {
            try {
                // The preference holds an hour of the day, and the default "0" turns the check
                // off. A non-numeric value lands in the catch below, which only logs, so the
                // confirmation still appears.
                String limitTime = LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.PREFERENCE_LIMIT_CLOSE_THE_DAY, "0");
                final int limit;

                int limitAsInteger = Integer.parseInt(limitTime);
                limit = limitAsInteger;

                Calendar nowCalendar = Calendar.getInstance();
                Calendar todayEndDay_calendar = Calendar.getInstance();
                // Today at the limit hour sharp; with limit 6 this is 06:00:00.000 on the current
                // date.
                todayEndDay_calendar.set(Calendar.HOUR_OF_DAY, limitAsInteger);
                todayEndDay_calendar.set(Calendar.MINUTE, 0);
                todayEndDay_calendar.set(Calendar.SECOND, 0);
                todayEndDay_calendar.set(Calendar.MILLISECOND, 0);

                String serviceDate = Tools.secondsToString(s.getCalendar().getTimeInMillis(), Tools.DATE_PATTERN);
                String today = Tools.today();

                // Only a service dated today is held back. With limit 6, closing at 04:30 is
                // refused, while at exactly 06:00 compareTo returns 0 and the close passes. A
                // service dated yesterday is never checked.
                if(limit > 0 && serviceDate.equals(today)) {
                    // the day cannot be closed before the configured hour
                    if(nowCalendar.compareTo(todayEndDay_calendar) < 0) {
                        String message = context.getResources().getString(R.string.error_limit_close_the_day, String.valueOf(limit));
                        new MyAlertDialog(R.string.impossible_operation, message, context, null).show();
                        return;
                    }
                }

            } catch(NumberFormatException nfe) {
                Debug.e(TAG,"NumberFormatException " + nfe.getMessage());
            }

            // demande avec confirmation
            final ConfirmDialog dialog = new ConfirmDialog(R.string.ok, R.string.action_cancel,
                    context.getString(R.string.close_day, sDate),
                    context.getString(R.string.close_day_description), context) {

                @Override
                public void onValid() {
                    // The close is deferred by TIMER_BASIC with the progress dialog on screen. The
                    // dialog is shown right after the delayed task is posted, and that task
                    // dismisses it before closing.
                    if (MerchantAccount.Companion.getInstance().getLicence().getLevel().equals("basic")) {
                        new Handler().postDelayed(() -> {
                            progressDialog.dismiss();
                            closeService(context, s, toFinish, movements);
                        }, TIMER_BASIC);
                        progressDialog.show();
                    } else {
                        closeService(context, s, toFinish, movements);
                    }
                }

                @Override
                public void onCancel() {
                    //do nothing
                }
            };

            // Only the end-of-day confirmation gets the large dark red text; the service-close
            // variant below keeps only the bold face.
            dialog.getTextView().setTextColor(ContextCompat.getColor(context, R.color.dark_red));
            dialog.getTextView().setTextSize(30);
            dialog.getTextView().setTypeface(Typeface.DEFAULT_BOLD);

            dialog.show();

        } else {

            // demande avec confirmation
            final ConfirmDialog dialog = new ConfirmDialog(R.string.ok, R.string.action_cancel,
                    context.getString(R.string.close_service, serviceNumber, sDate),
                    context.getString(R.string.close_service_description), context) {

                @Override
                public void onValid() {
                    if (MerchantAccount.Companion.getInstance().getLicence().getLevel().equals("basic")) {
                        new Handler().postDelayed(() -> {
                            progressDialog.dismiss();
                            closeService(context, s, toFinish, movements);
                        }, TIMER_BASIC);
                        progressDialog.show();
                    } else {
                        closeService(context, s, toFinish, movements);
                    }
                }

                @Override
                public void onCancel() {
                    //do nothing
                }
            };

            dialog.getTextView().setTypeface(Typeface.DEFAULT_BOLD);

            dialog.show();
        }
    }

    /**
     * Writes the close: the extra movements first, then the service flagged closed with its
     * closing date, its end-of-day flag and its ending cash fund. The movements are inserted
     * before the service itself is saved.
     */
    private void closeService(final Activity context, final Service s, final boolean toFinish, final ArrayList<Movement> movements) {

        // if we must do action in addition

        if(movements != null) {
            for(Movement movement:movements) {
                MyApplication.getInstance().getDatabase().paymentHelper.insert(context, -99L, movement, true);
            }
        }

        s.setOpened(false);
        s.setDateClosed(Tools.now());
        s.setEndOfDay(toFinish);
        // The ending cash flow is the current cash fund read for MovementConstant.CONSTANT_CASH.
        s.setCashFlowEnd(MyApplication.getInstance().getDatabase().cashFundHelper.get(MovementConstant.CONSTANT_CASH));
        // Both writes must return a positive value, and the cash-flow insert runs only if the
        // service insert succeeded. On either failure, none of the follow-up steps happen: no
        // toast, trace, onChange, sync or end of day.
        if(MyApplication.getInstance().getDatabase().serviceHelper.insert(s) > 0
                && MyApplication.getInstance().getDatabase().serviceCashflowHelper.insert(s) > 0) {
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.service_closed), Toast.LENGTH_SHORT).show();

            // Trace payload for the close event: data_1 is the service date and data_2 its number.
            final HashMap<String, String> map = new HashMap<>();
            map.put("data_1", s.getDate());
            map.put("data_2", String.valueOf(s.getNumber()));

            MyApplication.getInstance().getTracing().addCustomOperation(context, CustomEvents.SERVICE_CLOSE,
                    TracingDatabaseManager.getJsonLine(context, CustomEvents.SERVICE_CLOSE, map).toString());

            // onChange runs before the ticket sync below, which is started on its own thread so
            // the network call stays off the UI thread.
            onChange(s);

            // we send inmediatly
            new Thread(() -> _TicketSync.send(context, new MyHttpConnection(context),null)).start();

            if(toFinish) {
                // A new local dialog, separate from the shared field, tracks the end-of-day task
                // started for this service's date.
                final ProgressDialog progressDialog = new ProgressDialog(context, context.getString(R.string.is_handling));
                new EndDayTask(context, progressDialog, s.getDate(), false).execute();
            }
        }

    }

    /**
     * Close flow after the permission check. The cash count dialog yields movements, then the
     * close dialog chooses end of day or service only and hands both to confirmCloseService. The
     * service is read again in onValid, and nothing happens if none is current by then.
     */
    private void _executeForClose(Activity context) {

        final CheckCashFlowDialog checkCashFlowDialog = new CheckCashFlowDialog(context, ServiceManager.getInstance().getCurrent()) {
            @Override
            public void onValid(final ArrayList<Movement> movements) {
                final Service s = ServiceManager.getInstance().getCurrent();
                if(s != null) {
                    final CloseServiceDialog closeServiceDialog = new CloseServiceDialog(context, s) {
                        @Override
                        public void onCloseService(final Service s, boolean toFinish) {
                            // GEHO

                            if(MerchantAccount.Companion.getInstance().hasGehoOption()) {
                                final ControllerGeho.Companion.CallbackRequestGeho callbackRequestGeho = new ControllerGeho.Companion.CallbackRequestGeho() {
                                    @Override
                                    public void onGetHotelInvoicesResponse(List<HotelInvoice> hotelInvoices) {
                                        // do nothing
                                    }

                                    @Override
                                    public void onTransferToHotel() {
                                        // do nothing
                                    }

                                    @Override
                                    public void onSynchronisedInvoiceToHotel() {
                                        Toast.makeText(context, R.string.successful_synchronization, Toast.LENGTH_LONG).show();

                                        confirmCloseService(context, s, toFinish, movements);
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        AlertView.showError(message, context);
                                    }
                                };

                                ControllerGeho controllerGeho = new ControllerGeho(callbackRequestGeho, context);
                                controllerGeho.synchronisedInvoiceToHotel(s.getDate());
                            } else {
                                confirmCloseService(context, s, toFinish, movements);
                            }
                        }
                    };

                    closeServiceDialog.show();

                }
            }
        };
        checkCashFlowDialog.show();
    }

    private void _askForClose(Activity context) {
        // A shared note that is still open blocks the close before any permission is asked.
        if(MyApplication.getInstance().getDatabase().sharedNoteHelper.hasOpened()) {
            new MyAlertDialog(R.string.error, R.string.error_used_service, context, null).show();
            return;
        }

        // 24: permission to end a work session
        PermissionManager.execute(context, 24, () -> _executeForClose(context));
    }

    /**
     * When the dialog finishes, the new service goes to onChange and then the optional callable
     * runs; an exception from the callable is only logged.
     */
    private void _executeForOpen(HomeActivity context, Callable<Void> callable) {
        ServiceDialog sDialog = new ServiceDialog(context) {

            @Override
            public void onFinish(Service s) {
                onChange(s);

                if(callable != null) {
                    try {
                        callable.call();
                    } catch (Exception e) {
                        Debug.e("ServiceDialog","Exception",e);
                    }
                }
            }

            @Override
            public void onCancel() {
                //do nothing
            }
        };
    }

    private void _askForOpen(HomeActivity context, Callable<Void> callable) {
        // 5: permission to start a work session
        PermissionManager.execute(context, 5, () -> _executeForOpen(context, callable));
    }

    /**
     * A sync that is at least 7 days old takes precedence over everything, including the callable,
     * which is used only when a service is opened.
     */
    public void _execute(HomeActivity context, Callable<Void> callable) {
        if(Tools.diffLastSync(context) >= 7) {
            // On force à effectuer une synchro si ce n'a pas été fait depuis au moins 7 jours
            context.lSynchronize(false);
            return;
        }

        if(ServiceManager.getInstance().getCurrent() != null) {
            _askForClose(context);
        } else {
            // Opening is delayed for "basic" licences here, while closing gets its delay later,
            // inside the confirmation.
            if (MerchantAccount.Companion.getInstance().getLicence().getLevel().equals("basic")) {
                new Handler().postDelayed(() -> {
                    progressDialog.dismiss();
                    _askForOpen(context, callable);
                }, TIMER_BASIC);
                progressDialog.show();
            } else {
                _askForOpen(context, callable);
            }
        }
    }
}
