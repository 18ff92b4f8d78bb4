/*
 * Opens a new service for today after checking the last opened one, offering the next five service
 * numbers and an opening cash fund. The constructor may stop early with an alert, or hand off to
 * closing the previous service, and in those cases the dialog is never shown. On confirm,
 * NewServiceTask reads the chosen number and fund on the UI thread and then works in a background
 * callable. There it regularises the cash box, inserts the service, generates monthly or yearly
 * archives when a period boundary is crossed, and logs a tracing event. Subclasses receive the
 * outcome through onFinish or onCancel.
 */
package com.evvador.dialogs;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.activities.HomeActivity;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.database.CashFundHelper;
import com.evvador.datas.MovementType;
import com.evvador.datas.Service;
import com.evvador.datas.TotalPeriod;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.country.Country;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.StockUtility;
import com.nf_525.archives.ArchiveGenerator;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import kotlin.Unit;

public abstract class ServiceDialog extends MyDialog {

    public static final String TAG = "ServiceDialog";

    /**
     * onFinish receives the inserted service on success. onCancel runs when the dialog is
     * cancelled and also when the background work throws.
     */
    public abstract void onFinish(Service service);
    public abstract void onCancel();

    private final EditText cashFlowEditText;
    private final Spinner spinnerService;

    private ArrayList<Service> services;
    /**
     * Fixed at construction as today's "yyyy-MM-dd"; both the offered services and the inserted
     * service use this value, not the date at confirmation.
     */
    private final String serviceDate;

    private final HomeActivity context;

    protected ServiceDialog(HomeActivity context) {
        super(context, View.inflate(context, R.layout.service_dialog,null));

        this.setTitle(R.string.opening_service);

        this.context = context;

        cashFlowEditText = getView().findViewById(R.id.cashFlow_editText);
        spinnerService = getView().findViewById(R.id.spinnerService);
        LinearLayout cashFlowLayout = getView().findViewById(R.id.cashFlow_layout);
        TextView cashFlowActual = getView().findViewById(R.id.cashFlow_actual);

        serviceDate = Tools.secondsToString(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");

        // Numbering starts at 1 when there is no previous service or the previous one is from an
        // earlier, already closed day.
        int nService = 1;
        Service lastService = MyApplication.getInstance().getDatabase().serviceHelper.getLastOpenedService(false);
        if(lastService != null) {
            // A last service dated in the future (France and DOM-TOM only) blocks opening with an
            // alert.
            if(checkServiceChronology(lastService)) {
                AlertView.showAlert(context.getString(R.string.error), context.getResources().getString(R.string.error_service_chronology, lastService.getDate()), context, null);
                return;
            } else if(lastService.getDate().equals(serviceDate)) {
                if(lastService.isEndOfDay() && Country.Companion.isFranceAndDomTom()) {
                    AlertView.showAlert(context.getString(R.string.error), context.getString(R.string.error_closed_day), context, null);
                    return;
                }
                nService = lastService.getNumber() + 1;
            } else if(!lastService.isEndOfDay()) {
                context.getServiceHandler().confirmCloseService(context, lastService, true, null);
                return;
            }
        }

        setSubTitle(Tools.secondsToString(Calendar.getInstance().getTimeInMillis(), Tools.STRING_FULL_DATE_PATTERN).toUpperCase());

        services = new ArrayList<>();

        // uniquement les éventuelles nouveaux services non commencés
        ArrayList<String> dupService = new ArrayList<>();

        // Always five candidates from nService upward, each with placeholder id -99.
        for(int i = nService ; i < nService + 5 ; i++) {
            Service service;
            service = new Service(-99L, serviceDate, i, Tools.now(), null, true, 0.0F, -99.0F, false, 0);
            services.add(service);
            // Labels are added in the same order as services, so the spinner position indexes
            // services directly in execute().
            dupService.add(String.format(Locale.getDefault(), "%s %d", context.getString(R.string.service), i));
        }

        ArrayAdapter<String> serviceAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, dupService);
        spinnerService.setAdapter(serviceAdapter);

        float cflow = MyApplication.getInstance().getDatabase().cashFundHelper.get(MovementConstant.CONSTANT_CASH);
        cashFlowActual.setText(Tools.roundDecimals(context, cflow) + MerchantAccount.Companion.getInstance().currency.getSymbol());

        if(!CashFundHelper.isEnable(context))
            cashFlowLayout.setVisibility(View.GONE);
        else {
            // Starts at -99, so a missing or unparsable preference falls back to the current cash.
            // The daily preset prefills the field only when CASHFLOW_REPORT is off and the preset
            // is positive.
            float daily = -99;
            try {
                daily = Float.parseFloat(LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.CASHFLOW_DAILY, "-99"));
            } catch (NumberFormatException numberFormatException) {
                Debug.e(TAG, "NumberFormatException", numberFormatException);
            }
            if(!LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.CASHFLOW_REPORT, false) && daily > 0)
                cashFlowEditText.setText(String.valueOf(daily));
            else
                cashFlowEditText.setText(String.valueOf(cflow));
        }

        // Without permission 15 the fund field is read-only, so the prefilled value is what gets
        // submitted.
        if(!MyApplication.getInstance().getUserLogManager().hasPermission(15))
            cashFlowEditText.setEnabled(false);

        setNegativeListener(view -> {
            dismiss();
            onCancel();
        });
        // Confirmation hands off to NewServiceTask, which dismisses this dialog itself.
        setPositiveListener(view -> new NewServiceTask().execute());

        // When local stock is enabled and either each service asks for it or no current stock
        // model exists, the stock dialog comes first. This dialog is shown only from its
        // onValid().
        if(StockUtility.isEnabledLocal(context) && (StockUtility.isAskEachService(context) || !MyApplication.getInstance().getDatabase().stockModelHelper.hasCurrent())) {
            new LoadStockDialog(context) {
                @Override
                public void onValid() {
                    ServiceDialog.this.show();
                }
            };
        } else
            show();

    }

    /**
     * Returns true only in France and DOM-TOM when the current time is before midnight at the
     * start of the service's date, meaning the service is dated in the future. Any parse error is
     * logged and gives false.
     */
    private boolean checkServiceChronology(Service service) {
        if(!Country.Companion.isFranceAndDomTom())
            return false;
        try {
            Debug.d(TAG, "checkServiceChronology = " + service.getNumber() + " du " + service.getDate());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault());
            Calendar serviceDate = Calendar.getInstance();
            // Appends a midnight time so the stored day-only date can be parsed with the full date
            // pattern.
            serviceDate.setTime(simpleDateFormat.parse(service.getDate() + " 00:00:00"));
            Calendar now = Calendar.getInstance();
            if(now.before(serviceDate)) {
                Debug.d(TAG, "checkServiceChronology return true");
                return true;
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception : " + e.getMessage());
        }
        Debug.d(TAG, "checkServiceChronology return false");
        return false;
    }

    /**
     * Holds the inputs captured on the UI thread and the progress dialog shared by the background
     * step and the result step.
     */
    private class NewServiceTask {

        Service newService;
        String cashFlowText;
        ProgressDialog progressDialog;

        public void execute() {

            Debug.d(TAG, "execute() is called");

            dismiss();

            progressDialog = new ProgressDialog(context, null);
            progressDialog.setTitle(context.getString(R.string.is_handling));
            progressDialog.show();

            // The spinner and field are read here, before the background work, because
            // doInBackground must not touch views.
            int number = services.get(spinnerService.getSelectedItemPosition()).getNumber();
            newService = new Service(-99L, serviceDate, number, Tools.now(), null, true, 0.0F, -99.0F, false, 0);

            cashFlowText = cashFlowEditText.getText().toString();

            // The callable's Integer result goes to onPostExecute. A throwable is treated as
            // result 1 and also triggers onCancel.
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, throwable -> {
                Debug.e(TAG, "Throwable " + throwable.getMessage());
                onPostExecute(1);
                onCancel();
                return null;
            });
        }

        /**
         * Returns 0 on success, 1 when the insert does not yield a positive id, and 2 when there
         * is no service to insert.
         */
        private Integer doInBackground() {

            MyApplication.getInstance().getDatabase().reset(context);

            if(newService == null)
                return 2;
            
            try {
                float cashFund = 0;

                // With the cash fund disabled the compared fund stays 0. Non-numeric text throws,
                // which skips both the regularisation and setting cashFlowBegin.
                if(CashFundHelper.isEnable(context)) {
                    cashFund = Float.parseFloat(cashFlowText);
                }

                // regularise the cash box when the entered fund differs from it
                float diff = MyApplication.getInstance().getDatabase().cashFundHelper.diff(context, MovementConstant.CONSTANT_CASH, cashFund);
                // A nonzero difference becomes a REGUL_SERVICE movement on the new service's date.
                // It is inserted before cashFlowBegin is read, so the opening fund already
                // includes it.
                if(diff != 0) {
                    Movement movement = new Movement(2, 1, MovementConstant.getCash(context), diff, Tools.now(), newService.getDate(), "REGUL_SERVICE", MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
                    movement.setType(MovementType.MOVEMENT_DEFAULT);
                    MyApplication.getInstance().getDatabase().paymentHelper.insert(context, -99L, movement, true);
                }

                newService.setCashFlowBegin(MyApplication.getInstance().getDatabase().cashFundHelper.get(MovementConstant.CONSTANT_CASH));
            } catch (NumberFormatException numberFormatException) {
                Debug.e(TAG, "NumberFormatException", numberFormatException);
            }

            // vérification s'il y a une jonction entre deux exercices comptables ou entre deux mois
            String[] firstOfNewExercice = MyApplication.getInstance().getDatabase().serviceHelper.isFirstOfNewExercice(newService);
            // Both boundary checks run before the insert, so they see the service table without
            // the new row.
            String firstOfMonth = MyApplication.getInstance().getDatabase().serviceHelper.isFirstOfMonth(newService);

            /* INSERTION DU NOUVEAU SERVICE EN DATABASE */
            long id = MyApplication.getInstance().getDatabase().serviceHelper.insert(newService);

            // Archives and tracing happen only after a successful insert.
            if(id > 0) {

                // A month boundary archives the previous month's totals as an "M-" period of kind
                // 2. A fiscal-year boundary below produces a "Y-" period of kind 3 and passes true
                // to ArchiveGenerator.
                if(firstOfMonth != null) {

                    ArrayList<TotalPeriod> previousMonthlyServices = MyApplication.getInstance().getDatabase().totalPeriodHelper.get(true, firstOfMonth, null);
                    TotalPeriod totalPeriod = TotalPeriod.fromArray(previousMonthlyServices, Calendar.getInstance(Locale.getDefault()), "M-" + firstOfMonth, 2);
                    totalPeriod.setId(MyApplication.getInstance().getDatabase().totalPeriodHelper.insertMonthly(totalPeriod));
                    new ArchiveGenerator(context, totalPeriod, previousMonthlyServices, false);
                }

                if(firstOfNewExercice != null) {

                    Debug.d(TAG, "isFirstOfNewExercice = " + firstOfNewExercice[0] + "_" + firstOfNewExercice[1]);
                    ArrayList<TotalPeriod> previousServices = MyApplication.getInstance().getDatabase().totalPeriodHelper.get(true, null, firstOfNewExercice);
                    TotalPeriod totalPeriod = TotalPeriod.fromArray(previousServices, Calendar.getInstance(Locale.getDefault()), "Y-" + firstOfNewExercice[0] + "_" + firstOfNewExercice[1], 3);
                    totalPeriod.setId(MyApplication.getInstance().getDatabase().totalPeriodHelper.insertYearly(totalPeriod));
                    new ArchiveGenerator(context, totalPeriod, previousServices, true);
                }

                // The tracing line records the new service's date as data_1 and its number as
                // data_2.
                HashMap<String, String> item = new HashMap<>();
                item.put("data_1", newService.getDate());
                item.put("data_2", String.valueOf(newService.getNumber()));
                MyApplication.getInstance().getTracing().addCustomOperation(context, CustomEvents.SERVICE_OPEN, TracingDatabaseManager.getJsonLine(context, CustomEvents.SERVICE_OPEN, item).toString());
                return 0;
            }
            else
                return 1;
        }

        /**
         * Result 2 only closes the progress dialog, with no message and no callback. Returning
         * null satisfies the Kotlin Unit signature.
         */
        private Unit onPostExecute(Integer result) {
            progressDialog.dismiss();
            if(result == 1)
                AlertView.showError(R.string.error_retry, context);
            else if(result == 0) {
                Toast.makeText(context.getApplicationContext(), context.getString(R.string.service_opened), Toast.LENGTH_SHORT).show();
                onFinish(newService);
            }
            return null;
        }
    }
}
