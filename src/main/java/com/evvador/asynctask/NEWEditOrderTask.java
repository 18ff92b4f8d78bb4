/*
 * Saves an order being taken or edited in TakeOrderActivity to the API, using RxJava in place of
 * AsyncTask but keeping the same three steps. execute recomputes the ticket's summary and totals
 * and shows a progress dialog on the main thread. doInBackground serialises the ticket and posts
 * it on an IO thread, and onPostExecute handles the reply on the main thread. The activity is held
 * weakly, and each step does nothing when it is gone or finishing. In creation mode a successful
 * save also stores the ticket's payments in the local database under the new order id.
 */
package com.evvador.asynctask;

import com.evvador.R;
import com.evvador.activities.TakeOrderActivity;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.payment.Movement;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.OrderSavedDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NEWEditOrderTask {
    public static final String TAG = "NEWEditOrderTask";

    /**
     * Held weakly so that a pending request does not keep a closed activity alive; every step
     * re-reads it.
     */
    private final WeakReference<TakeOrderActivity> activityWeakReference;
    private ProgressDialog progressDialog;

    public NEWEditOrderTask(TakeOrderActivity activity) {
        this.activityWeakReference = new WeakReference<>(activity);
    }

    /**
     * Refreshes the stored prices on each detail from its dynamic getters, then recurses into the
     * detail's attributes, which are OrderDetail lists handled the same way.
     */
    private static void updateTotals(final List<OrderDetail> orderDetails) {
        for(final OrderDetail orderDetail : orderDetails) {
            orderDetail.setBasePrice(orderDetail.getOrderable().getBasePrice());
            orderDetail.setUnitTTC(orderDetail.getDynamicUnitTTC());
            orderDetail.setTotalTTC(orderDetail.getDynamicTotalTTC(false));
            updateTotals(orderDetail.getAttributes());
        }
    }

    public void execute() {
        TakeOrderActivity activity = this.activityWeakReference.get();
        if(null != activity && !activity.isFinishing()) {

                // progress Dialog
                this.progressDialog = new ProgressDialog(activity.getContext(), activity.getString(R.string.is_handling));
                this.progressDialog.show();

                // The totals are written onto the ticket before the request because doInBackground
                // serialises the ticket as it stands.
                activity.ticketToEdit.setDetailResume(activity.ticketToEdit.getDynamicDetailResume());
                updateTotals(activity.ticketToEdit.getDetails());
                activity.ticketToEdit.setTotalTTC(activity.ticketToEdit.getDynamicTotalTTC());

                // The request runs on an IO thread and the result is handled on the main thread.
                // An error is logged and handled like an empty response.
                Observable.fromCallable(NEWEditOrderTask.this::doInBackground)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPostExecute,
                    throwable -> {
                        // fromCallable treats a null return from doInBackground as an error, so
                        // that case also arrives here and then reaches onPostExecute(null).
                        Debug.e(TAG, "Throwable "+throwable.getMessage());
                        onPostExecute(null);
                    });
        }
    }

    private JSONObject doInBackground(JSONObject...  params) {
        TakeOrderActivity activity = this.activityWeakReference.get();
        if(null != activity && !activity.isFinishing()) {
            final MyHttpConnection myHttpConnection = new MyHttpConnection(activity);

            JSONObject order = activity.ticketToEdit.writeNEWOrderJSON(activity);

            // Creation posts to /orders; editing posts to /orders/{idTicket} of the existing
            // ticket.
            if (activity.creationMode) {
                return myHttpConnection.apiFulleApps(activity.getContext(), "POST", "/orders", order);
            } else {
                return myHttpConnection.apiFulleApps(activity.getContext(), "POST", "/orders/" + activity.ticketToEdit.getIdTicket(), order);
            }
        }
        return null;
    }

    /**
     * Skips everything, including the dialog dismissal, when the activity is gone or finishing.
     */
    private void onPostExecute(JSONObject json) {
        TakeOrderActivity activity = this.activityWeakReference.get();
        if(null != activity && !activity.isFinishing()) {
            // fermeture de la fenètre d'attente
            this.progressDialog.dismiss();
            if (json != null) {
                try {
                    Debug.e(TAG, json.toString());
                    // Both code and message must be present; a missing one throws JSONException,
                    // which is only logged, so no alert appears.
                    Debug.e(TAG, json.getString("code"));
                    Debug.e(TAG, json.getString("message"));
                    if(json.has("error")) {
                        Debug.e(TAG, json.getString("error"));
                    }
                    // Any positive code counts as success; zero or a negative code shows the retry
                    // alert.
                    if (json.getInt("code") > 0) {
                        // on ajoute les paiements si on est en création
                        if(activity.creationMode) {
                            // Ajout du paiement à la BDD interne
                            for (Movement payment :activity.ticketToEdit.getPayments()) {
                                // On indique l'ID du ticket
                                payment.setIdOrder(json.getJSONObject("object").getLong("id"));
                                // Each payment takes the id from the reply's object before the
                                // insert, e.g. an object.id of 42 links every payment to order 42.
                                MyApplication.getInstance().getDatabase().paymentHelper.insert(activity,-99L, payment, true);
                            }
                        }

                        // The reply's object must hold reference and link; confirming the dialog
                        // closes the activity.
                        new OrderSavedDialog(activity, json.getJSONObject("object"), activity.getString(R.string.successful_synchronization), json.getJSONObject("object").getString("reference"), json.getJSONObject("object").getString("link")){
                            @Override
                            public void onValid() {
                                dismiss();
                                activity.finish();
                            }
                        }.show();
                    } else {
                        AlertView.showError(R.string.error_retry, activity);
                    }
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException : " + e.getMessage());
                }
            } else {
                AlertView.showError(R.string.error_internet_ok, activity);
            }
        }
    }
}
