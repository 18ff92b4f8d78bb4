/*
 * Turns broadcasts from the messaging layer into on-screen notices and side effects for whichever
 * Activity registered this receiver. onReceive reads an integer "id_event" extra and sends order
 * (1), booking (4), helpdesk (5 and 6) and shared-note payment (10) events to private handlers;
 * other values do nothing. Each handler reads its own id extra and stops when that id is not
 * positive. The order and booking handlers then test the held Activity with casts to decide which
 * counters to update and how the Snackbar behaves. The order handler can also fetch the order
 * asynchronously and print it, depending on stored preferences.
 */
package com.evvador.broadcasts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evvador.R;
import com.evvador.activities.HomeActivity;
import com.evvador.activities.OrdersActivity;
import com.evvador.asynctask.GetOrderTask;
import com.evvador.datas.Order;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.OverViewOrderDialog;
import com.evvador.dialogs.helpdesk.OverViewHelpdeskDialog;
import com.evvador.interfaces.BookingHandlerInterface;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.snackbar.Snackbar;
import com.valrerel.SundayManager;

import org.json.JSONException;

public class MessagingBroadcastReceiver extends BroadcastReceiver {
    /**
     * Log tag shared by every handler and by the anonymous listeners and tasks created here.
     */
    protected static String TAG = "MessagingBroadcastReceiver";
    // référence à l'activity appelant afin de faire appelle au methode de refresh
    private final Activity activity;

    /**
     * The Activity is kept for the receiver's whole life, and every handler reads it: it anchors
     * the Snackbars, opens the dialogs, supplies the context and is cast to find out which screen
     * is showing.
     */
    public MessagingBroadcastReceiver(Activity activity) {
        this.activity = activity;
    }

    /**
     * Bundle.getBoolean returns false when "cancellation" is missing, so an intent without it is
     * shown as a new order. getLong returns 0 when "id_order" is missing.
     */
    private void onReceiveNewOrder(Intent intent) {
        boolean cancellation = intent.getExtras().getBoolean("cancellation");
        final long id_order = intent.getExtras().getLong("id_order");
        // A missing id (0) or a negative id stops here, before any counter, Snackbar or print job.
        if (id_order <= 0)
            return;
        Debug.d(TAG, "id_order = " + id_order);

        // Only a HomeActivity refreshes its order counter. On any other Activity the cast throws
        // ClassCastException, which is only logged.
        try {
            ((HomeActivity) this.activity).updateOrdersNumber();
        } catch (ClassCastException ex) {
            Debug.d(TAG, "ClassCastException HomeActivity");
        }

        // The getApplicationContext call exists only so the cast runs. If the cast fails, this is
        // not the orders screen and the flag becomes false.
        boolean isOrdersScreen = true;
        try {
            ((OrdersActivity) this.activity).getApplicationContext();
        } catch (ClassCastException ex) {
            Debug.d(TAG, "ClassCastException isOrderActivity");
            isOrdersScreen = false;
        }

        try {
            // On the orders screen the Snackbar stays until acted on and offers "refresh".
            // Elsewhere it lasts 4000 ms and offers "open". The text depends on whether the event
            // is a cancellation.
            final Snackbar snackbar = Snackbar.make(this.activity.getWindow().getDecorView().findViewById(android.R.id.content),
                    cancellation ? R.string.cancel_1 : R.string.new_order,
                    isOrdersScreen ? Snackbar.LENGTH_INDEFINITE : 4000
            );
            snackbar.setAction(isOrdersScreen ? R.string.refresh : R.string.open, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Debug.d(TAG, "onClick is called");
                    snackbar.dismiss();
                    // On the orders screen this reloads the list. Anywhere else the cast fails and
                    // the catch opens an OverViewOrderDialog for the id read from the intent.
                    try {
                        ((OrdersActivity) activity).onRefresh();
                    } catch (ClassCastException ex){
                        new OverViewOrderDialog(activity, intent.getExtras().getLong("id_order"));
                    }
                }
            });
            snackbar.show();
        } catch (Exception e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        // auto print
        int printAuto = 0;
        try {
            // The setting is stored as a string. A missing value gives "0", and a value that won't
            // parse leaves printAuto at 0, so printing stays off; "1" gives 1 and turns it on.
            printAuto = Integer.parseInt(LocalPreferenceManager.getInstance(this.activity.getApplicationContext()).getString(LocalPreferenceConstant.PREFERENCE_PRINT_ORDERS_AUTOMATIC, "0"));
        } catch (Exception e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        // Only a positive setting starts the fetch.
        if (printAuto > 0) {
            // GetOrderTask loads the order in the background; onPostRequest receives the result
            // when the request finishes.
            new GetOrderTask(this.activity.getApplicationContext(), intent.getExtras().getLong("id_order")) {
                @Override
                public void onPostRequest(Order order) {
                    // Tools.checkAutomaticOrderDate decides whether this order qualifies for
                    // automatic printing.
                    if (Tools.checkAutomaticOrderDate(activity, order)) {
                        int typePrint = 0;
                        try {
                            // Print type: 0 prints the order ticket, 1 prints the preparation
                            // ticket, and any other number prints both. A parse failure falls back
                            // to 0.
                            typePrint = Integer.parseInt(LocalPreferenceManager.getInstance(activity.getApplicationContext()).getString(LocalPreferenceConstant.PREFERENCE_PRINT_ORDERS_TYPE, "0"));
                        } catch (Exception e) {
                            Debug.e("GetOrderTask", "Exception " + e.getMessage());
                        }
                        try {
                            if (typePrint == 0) {
                                // Each print call gets a new Order built from order.toString().
                                // JSONException and any other failure are logged rather than
                                // thrown back into the task.
                                MyApplication.getInstance().getPrintService().order(new Order(order.toString()));
                            } else if (typePrint == 1) {
                                MyApplication.getInstance().getPrintService().orderPrepare(new Order(order.toString()));
                            } else {
                                MyApplication.getInstance().getPrintService().order(new Order(order.toString()));
                                MyApplication.getInstance().getPrintService().orderPrepare(new Order(order.toString()));
                            }
                        } catch (JSONException e) {
                            Debug.e("GetOrderTask", "JSONException " + e.getMessage());
                        } catch (Exception e) {
                            Debug.e("GetOrderTask", "Exception " + e.getMessage());
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Mirrors the order handler for "id_booking", but there is no auto-print. The Snackbar offers
     * an action only on a screen that implements BookingHandlerInterface.
     */
    private void onReceiveNewBooking(Intent intent) {
        final long id_booking = intent.getExtras().getLong("id_booking");
        if (id_booking <= 0)
            return;
        Debug.d(TAG, "id_booking = " + id_booking);

        // Only a HomeActivity updates its booking counter; other Activities just log the failed
        // cast.
        try {
            ((HomeActivity) this.activity).updateBookingsNumber();
        } catch (ClassCastException ex) {
            Debug.d(TAG, "ClassCastException HomeActivity");
        }

        boolean isBookingScreen = true;
        // toString exists only so the cast to BookingHandlerInterface runs; if the cast fails,
        // isBookingScreen becomes false.
        try {
            ((BookingHandlerInterface) this.activity).toString();
        } catch (ClassCastException ex) {
            Debug.d(TAG, "ClassCastException isBookingActivity");
            isBookingScreen = false;
        }

        try {
            final Snackbar snackbar = Snackbar.make(this.activity.getWindow().getDecorView().findViewById(android.R.id.content),
                    R.string.new_booking,
                    isBookingScreen ? Snackbar.LENGTH_INDEFINITE : 4000
            );
            // Off the booking screen the Snackbar shows no action and simply expires after 4000
            // ms.
            if (isBookingScreen) {
                snackbar.setAction(R.string.refresh, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Debug.e(TAG, "onClick is called");
                        snackbar.dismiss();
                        // The booking screen reloads itself through onNewNotification.
                        try {
                            ((BookingHandlerInterface) activity).onNewNotification();
                        } catch (ClassCastException ex) {
                            Debug.e(TAG, "ClassCastException " + ex.getMessage());
                        }
                    }
                });
            }
            snackbar.show();
        } catch (Exception e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    /**
     * Used for events 5 and 6. It shows an 8-second Snackbar whose "open" action opens an
     * OverViewHelpdeskDialog for the captured id_helpdesk.
     */
    private void onReceiveNewHelpdesk(Intent intent) {
        final long id_helpdesk = intent.getExtras().getLong("id_helpdesk");
        if (id_helpdesk <= 0)
            return;
        Debug.d(TAG, "id_helpdesk = " + id_helpdesk);

        try {
            final Snackbar snackbar = Snackbar.make(this.activity.getWindow().getDecorView().findViewById(android.R.id.content),
                    R.string.support_followup,
                    8000
            );
            snackbar.setAction(R.string.open, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Debug.e(TAG, "onClick is called");
                    snackbar.dismiss();
                    new OverViewHelpdeskDialog(activity, id_helpdesk);
                }
            });
            snackbar.show();
        } catch (Exception e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    /**
     * Acts only when the merchant account has the shared-note option. It then passes
     * id_waiting_note to SundayManager.handleSundayPayments with a callback that does nothing.
     */
    private void onReceiveNewSundayPayment(Intent intent) {
        final long id_waiting_note = intent.getExtras().getLong("id_waiting_note");
        if (id_waiting_note <= 0)
            return;
        Debug.d(TAG, "id_waiting_note = " + id_waiting_note);

        if (MerchantAccount.Companion.getInstance().hasSharedNoteOption())
            new SundayManager(this.activity).handleSundayPayments(id_waiting_note, () -> {

            });
    }

    /**
     * The event code is read with getInt and widened to long, so a missing "id_event" becomes 0
     * and matches no branch. If the intent has no extras, getExtras returns null, and the
     * NullPointerException lands in the catch below.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            long id_event = (long) intent.getExtras().getInt("id_event");
            Debug.d(TAG, "onReceive() is called");

            if (id_event == 1) {
                // new order is waiting
                this.onReceiveNewOrder(intent);
            } else if (id_event == 4) {
                // new booking
                this.onReceiveNewBooking(intent);
            } else if (id_event == 6) {
                // new helpdesk is requested
                this.onReceiveNewHelpdesk(intent);
            } else if (id_event == 5) {
                // Event 5 shares the helpdesk handler with event 6.
                this.onReceiveNewHelpdesk(intent);
            } else if (id_event == 10) {
                // sunday payment
                this.onReceiveNewSundayPayment(intent);
            }
        } catch (Exception e){
            // Every failure in dispatch or in a handler stops here and is logged, so a bad
            // broadcast never leaves onReceive with an exception.
            Debug.e(TAG, "Exception = " + e.getMessage());
        }
    }
}
