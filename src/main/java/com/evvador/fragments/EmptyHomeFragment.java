/*
 * Builds a home dashboard of optional widgets: birthdays, stock alerts, an end-of-day stats
 * button, a history dialog button, a pending update link, subscription and trial status, and a
 * coin acceptor control panel. onCreateView binds every view and sets the visibility that depends
 * on multipos client mode and merchant options, then calls initWidgets, which wires clicks and
 * starts the birthday and stock loads. Stock results return through callbacks into
 * onPostExecuteStock, which also stores them in the application-wide stockAlerts. Birthday results
 * go through BirthdayTask, which holds its views only weakly.
 */
package com.evvador.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evvador.R;
import com.evvador.activities.HomeActivity;
import com.evvador.activities.WebViewActivity;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.asynctask.multipos.GetStockTask;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.UpdateLink;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.dialogs.CurrentEndOfDay;
import com.evvador.manager.PermissionManager;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.tools.FontManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.StockUtility;
import com.valrerel.dialog.SundayHistoryDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmptyHomeFragment extends Fragment {

    /**
     * Log tag for every Debug call here, including those in the nested BirthdayTask.
     */
    public static final String TAG = "EmptyHomeFragment";
    public SaleMethod saleMethod;
    private Context context;
    /**
     * These view fields are filled in onCreateView, and initWidgets dereferences several of them
     * without null checks, so they must be bound before it runs.
     */
    private TextView birthdaysTextView, expiredTextView, licenceName;
    private ViewGroup birthdayLayout, stockLayout, notesStatsLayout, subscriptionLayout, trialLayout, updateLayout, sundayLayout;
    private Button button_subscription;
    private LinearLayout listStockLayout, widgetCoinAcceptor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.d(TAG, "onCreateView() is called");
        View view = inflater.inflate(R.layout.empty_home_view,container,false);
        context = getContext();
        birthdaysTextView = view.findViewById(R.id.birthdaysTextView);
        licenceName = view.findViewById(R.id.licenceName);
        button_subscription = view.findViewById(R.id.button_subscription);
        expiredTextView = view.findViewById(R.id.expiredTextView);
        TextView birthdaysIcon = view.findViewById(R.id.birthdaysIcon);
        birthdaysIcon.setTypeface(FontManager.getFontAwesome(getContext()));
        birthdayLayout = view.findViewById(R.id.birthdayLayout);
        stockLayout = view.findViewById(R.id.stockLayout);
        notesStatsLayout = view.findViewById(R.id.notesStatsLayout);
        subscriptionLayout = view.findViewById(R.id.subscriptionLayout);
        trialLayout = view.findViewById(R.id.trialLayout);
        listStockLayout = view.findViewById(R.id.listStockLayout);
        updateLayout = view.findViewById(R.id.updateLayout);
        sundayLayout = view.findViewById(R.id.sundayLayout);
        TextView updateLogoTextView = view.findViewById(R.id.updateLogoTextView);
        updateLogoTextView.setTypeface(FontManager.getFontAwesome(getContext()));
        widgetCoinAcceptor = view.findViewById(R.id.widgetCoinAcceptor);
        // The coin acceptor widget is made visible only when the application returns a device;
        // otherwise it keeps the layout's visibility.
        if (MyApplication.getInstance().getCoinAcceptor(getActivity()) != null)
            widgetCoinAcceptor.setVisibility(View.VISIBLE);
        // Must follow the findViewById calls above, because initWidgets uses stockLayout,
        // updateLayout and the text views directly.
        initWidgets();
        if(notesStatsLayout != null) {
            // In multipos client mode the end-of-day stats entry is hidden.
            if (MultiPosClientService.isMultiposClientActive(context)) {
                notesStatsLayout.setVisibility(View.GONE);
            } else {
                notesStatsLayout.setVisibility(View.VISIBLE);
                // The click goes through PermissionManager.execute with code 2, passing
                // onCurrentEndOfDay as the action.
                notesStatsLayout.findViewById(R.id.notesStatsBtn).setOnClickListener(v -> PermissionManager.execute(getActivity(), 2, this::onCurrentEndOfDay));
            }
        }
        if(sundayLayout != null) {
            if(MerchantAccount.Companion.getInstance().hasSharedNoteOption()){
                sundayLayout.setVisibility(View.VISIBLE);
                // requireContext is evaluated at click time, so it throws if the fragment is no
                // longer attached.
                sundayLayout.findViewById(R.id.sundayHistoryBtn).setOnClickListener(v -> new SundayHistoryDialog(requireContext()).show());
            } else {
                sundayLayout.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Public, so it can be called again; it first resets update and trial visibility to hidden and
     * clears the coin panel, so repeated calls redraw rather than stack widgets.
     */
    public void initWidgets(){

        stockLayout.setOnClickListener(view -> {
            HomeActivity.launchStateStock(getActivity());
        });
        // Hidden by default and shown only when UpdateLink returns a stored update; the listener
        // captures that same object.
        updateLayout.setVisibility(View.GONE);
        UpdateLink updatePref = UpdateLink.Companion.getUpdate(requireContext());
        if(updatePref != null) {
            updateLayout.setVisibility(View.VISIBLE);
            updateLayout.setOnClickListener(view -> updatePref.launch(requireContext()));
        }
        new BirthdayTask(birthdayLayout, birthdaysTextView).execute();
        // Two stock paths: with local stock enabled the fetched array is only displayed;
        // otherwise, with the stock option, it also replaces the local stock table first. With
        // neither, no request is made and stockLayout keeps its layout visibility.
        if(StockUtility.isEnabledLocal(context)) {
            new GetStockTask(true, -99, false) {
                @Override
                public void onTaskSuccess(JSONArray result) {
                    // A null result leaves the stock widget untouched.
                    if (result != null) {
                        onPostExecuteStock(result);
                    }
                }

                // Errors are ignored, so a failed request leaves the widget as it was.
                @Override
                public void onError() {

                }
            }.launch(getActivity());
        } else if(MerchantAccount.Companion.getInstance().hasStockOption()) {
            new GetStockTask(true, -99, false) {
                @Override
                public void onTaskSuccess(JSONArray result) {
                    if (result != null) {
                        // The current rows are deleted before the insert, so the table holds only
                        // this result.
                        MyApplication.getInstance().getDatabase().stockModelHelper.deleteCurrent();
                        MyApplication.getInstance().getDatabase().stockModelHelper.insert(result);
                        onPostExecuteStock(result);
                    }
                }

                @Override
                public void onError() {
                }
            }.launch(getActivity());
        }
        if(subscriptionLayout != null){
            if(MultiPosClientService.isMultiposClientActive(context)) {
                subscriptionLayout.setVisibility(View.GONE);
            } else {
                subscriptionLayout.setVisibility(View.VISIBLE);
                licenceName.setText(MerchantAccount.Companion.getInstance().licence.getName());
                if(trialLayout != null){
                    // Hidden first and shown only for trial accounts.
                    trialLayout.setVisibility(View.GONE);
                    if(MerchantAccount.Companion.getInstance().isTrial()){
                        trialLayout.setVisibility(View.VISIBLE);
                        long days = Tools.getExpirationDays();
                        expiredTextView.setVisibility(View.GONE);
                        // The warning appears only with 1 to 7 days left: days = 3 shows the
                        // formatted expiration_days string, while days = 0 or days = 8 keep it
                        // hidden.
                        if(days > 0 && days < 8) {
                            expiredTextView.setVisibility(View.VISIBLE);
                            expiredTextView.setText(String.format(context.getString(R.string.expiration_days), days));
                        }
                    }
                }
                if (button_subscription != null) {
                    // The button needs both a Stripe resaler and an nf_certificate_number resource
                    // other than 180.
                    boolean isResalerStripe = MerchantAccount.Companion.getInstance().resaler.isResalerStripe() && (getResources().getInteger(R.integer.nf_certificate_number) != 180);
                    if (isResalerStripe) {
                        button_subscription.setVisibility(View.VISIBLE);
                        button_subscription.setOnClickListener(view -> {
                            try {
                                // Behind permission code 16, opens WebViewActivity with the stored
                                // subscription link in the "URL" extra, using request code 9869.
                                PermissionManager.execute(requireActivity(), 16, () -> {
                                    Intent myIntent = new Intent(context, WebViewActivity.class);
                                    myIntent.putExtra("URL", MyApplication.getInstance().getDatabase().accountHelper.getSubscriptionLink());
                                    startActivityForResult(myIntent, 9869);
                                });
                            }catch (Exception e){
                                Debug.e(TAG, "Exception : "+e.getMessage());
                            }
                        });
                    } else {
                        button_subscription.setVisibility(View.GONE);
                    }
                }
            }
        }
        // The control panel is added only when a coin acceptor exists and the account has the
        // RENVOVEX_RECYCLER_GESTION option.
        if (MyApplication.getInstance().getCoinAcceptor(getActivity()) != null && MerchantAccount.Companion.getInstance().hasOption("RENVOVEX_RECYCLER_GESTION")) {
            MyApplication.getInstance().getCoinAcceptor(getActivity()).setAndroidActivity(getActivity());
            View controlPanel = MyApplication.getInstance().getCoinAcceptor(getActivity()).getViewForControlPanel();
            // Clearing first keeps a single panel in the container when initWidgets runs again.
            widgetCoinAcceptor.removeAllViews();
            widgetCoinAcceptor.addView(controlPanel);
        }
    }

    /**
     * Shows the CurrentEndOfDay dialog through the activity's fragment manager, and does nothing
     * when the fragment has no activity.
     */
    private void onCurrentEndOfDay(){
        if(getActivity() != null){
            FragmentManager fm = getActivity().getSupportFragmentManager();
            new CurrentEndOfDay().show(fm, "CurrentEndOfDay");
        }
    }

    private void onPostExecuteStock(JSONArray result){
        // Stored globally, so the latest alerts stay readable after this fragment is gone.
        MyApplication.getInstance().stockAlerts = result;
        Debug.d(TAG,"onPostExecuteStock : "+ MyApplication.getInstance().stockAlerts.toString());
        try {
            if (MyApplication.getInstance().stockAlerts.length() == 0) {
                stockLayout.setVisibility(View.GONE);
            } else {
                stockLayout.setVisibility(View.VISIBLE);
                // Old entries are removed so a new result replaces the list instead of appending
                // to it.
                listStockLayout.removeAllViews();
                for (int i = 0; i < MyApplication.getInstance().stockAlerts.length(); i++) {
                    try {
                        JSONObject stockJson = MyApplication.getInstance().stockAlerts.getJSONObject(i);
                        TextView stockText = new TextView(context);
                        stockText.setTypeface(null, Typeface.BOLD);
                        // At most five alerts are written as "name (stock)". With eight alerts,
                        // indexes 0 to 4 appear, index 5 becomes "..." and the loop stops, giving
                        // six lines; with exactly five there is no ellipsis.
                        if(i < 5) {
                            stockText.setText(String.format("%s (%s)", stockJson.getString("n_product"), stockJson.getString("stock")));
                            listStockLayout.addView(stockText);
                        }else{
                            stockText.setText("...");
                            listStockLayout.addView(stockText);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch(NullPointerException e){
            Debug.e(TAG, "NullPointerException : "+ e.getMessage());
        }
    }


    /**
     * Loads the clients whose birthday matches the current date through Observable.fromCallable
     * and shows their names. It keeps only weak references to the views, and birthdays links the
     * work step to the result step.
     */
    public static class BirthdayTask {

        private final WeakReference<ViewGroup> birthdayLayout;
        private final WeakReference<TextView> birthdaysTextView;
        /**
         * Written by doInBackground and read by onPostExecute, so the result step relies on the
         * work step having finished.
         */
        private ArrayList<Client> birthdays;

        public BirthdayTask(ViewGroup birthdayLayout, TextView birthdaysTextView) {
            this.birthdayLayout = new WeakReference<>(birthdayLayout);
            this.birthdaysTextView = new WeakReference<>(birthdaysTextView);
        }

        public void execute(){
            // The layout is hidden before loading; get() is not null-checked, so the view must
            // still exist here.
            birthdayLayout.get().setVisibility(View.GONE);
            // Receives the work step, the result step, and an error handler that logs the
            // throwable and returns null.
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, throwable -> {
                Debug.e(TAG, "Throwable "+throwable.getMessage());
                return null;
            });
        }

        protected Integer doInBackground(Integer... integers) {
            birthdays = MyApplication.getInstance().getDatabase().clientHelper.getBirthdays(Calendar.getInstance());
            // The returned value is not read by onPostExecute.
            return 0;
        }

        protected Unit onPostExecute(Integer integer){
            // An empty list leaves the layout hidden.
            if (!birthdays.isEmpty()) {
                birthdayLayout.get().setVisibility(View.VISIBLE);
                ArrayList<String> elements = new ArrayList<>();
                for (Client currentClient : birthdays) {
                    elements.add(currentClient.toString());
                }
                // Each client's toString is joined with ", ", so two clients give "A, B".
                birthdaysTextView.get().setText(Tools.implode(", ", elements));
            }
            // In debug builds the birthday widget is always shown
            if(Debug.debug){
                birthdayLayout.get().setVisibility(View.VISIBLE);
            }
            // Returns null where the Kotlin callback expects a Unit result.
            return null;
        }

    };

}
