/*
 * Runs a two-step setup dialog: first a grid of business activities, then a form of company
 * details whose country list comes from the server. Picking a grid item, or having a single
 * activity, stores its id in ID_ACTIVITY, swaps the grid for the form through showNext and reveals
 * the positive button; the negative button steps back to the grid or dismisses. GetCountryTask
 * fills the shared countries array, which feeds the spinner, the identification hints set by
 * refreshAdmin and the country id sent on validation. The form reaches subclasses as ContentValues
 * through onValid.
 */
package com.evvador.dialogs;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.MyDataAdapter;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.Activities;
import com.evvador.datas.MyDatas;
import com.evvador.http.MyHttpConnection;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemClickSupport;

import java.util.ArrayList;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AskInformationsDialog extends MyDialog {


    public static final String TAG = "AskInformationsDialog";

    private final Context context;

    private final String currentLogin;
    private final String countryCode;

    /**
     * The constructor sets this to -99, which the positive listener's > 0 test treats as no choice
     * yet, so validating does nothing before an activity is picked.
     */
    private int ID_ACTIVITY;

    public final static int ACTIVITY_RESTAURANT = 1;
    public final static int ACTIVITY_FASTFOOD = 2;
    public final static int ACTIVITY_FLORIST = 3;
    public final static int ACTIVITY_BAKERY = 4;
    public final static int ACTIVITY_RETAIL = 5;
    public final static int ACTIVITY_STORE = 6;
    public final static int ACTIVITY_BAR = 7;
    public final static int ACTIVITY_HAIRSTYLE = 8;
    public final static int ACTIVITY_BEAUTY = 9;

    private final EditText denomination;
    private final EditText lastname;
    private final EditText firstname;
    private final EditText phone;
    private final EditText mobile;
    private final EditText address;
    private final EditText postal;
    private final EditText city;
    private final EditText siret;
    private final EditText tva;

    private final Spinner spinnerCountry;

    private final RecyclerView gridView;

    private final ViewGroup askLayout;

    private final ArrayList<MyDatas> activities;

    protected AskInformationsDialog(Context context, String currentLogin, String countryCode) {
        super(context, View.inflate(context, R.layout.ask_informations_dialog, null));

        this.context = context;

        ID_ACTIVITY = -99;

        setTitle(R.string.activity_select);

        this.currentLogin = currentLogin;
        this.countryCode = countryCode;

        denomination = getView().findViewById(R.id.denomination);
        lastname = getView().findViewById(R.id.lastname);
        firstname = getView().findViewById(R.id.firstname);
        phone = getView().findViewById(R.id.phone);
        spinnerCountry = getView().findViewById(R.id.spinnerCountry);
        mobile = getView().findViewById(R.id.mobile);
        address = getView().findViewById(R.id.address);
        postal = getView().findViewById(R.id.postal_code);
        city = getView().findViewById(R.id.city);
        siret = getView().findViewById(R.id.siret);
        tva = getView().findViewById(R.id.tva);

        gridView = getView().findViewById(R.id.gridView);

        askLayout = getView().findViewById(R.id.askInformtionsLayout);

        activities = Activities.getActivities(context);


        // The positive button stays hidden during the grid step; chooseActivity shows it once an
        // activity is picked.
        setPositiveVisibility(View.GONE);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, GridSizeSettings.getTPEColumns(context));
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        gridView.setLayoutManager(gridLayoutManager);
        MyDataAdapter gridViewAdapter = new MyDataAdapter(activities);
        gridView.setAdapter(gridViewAdapter);
        // A click records the item's id, titles the form with that activity and moves to the form
        // step.
        ItemClickSupport.addTo(gridView).setOnItemClickListener((recyclerView, position, v) -> {
            ID_ACTIVITY = activities.get(position).getId();
            chooseActivity(position);
            showNext(true);
        });

        // With exactly one activity the grid step is skipped by choosing it as if clicked, so the
        // dialog opens on the form; with zero activities nothing is chosen and the grid stays
        // empty.
        if(activities.size() == 1){
            ID_ACTIVITY = activities.get(0).getId();
            chooseActivity(0);
            showNext(true);
        }

        // Each country change recomputes the siret and tva hints for the new selection.
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                refreshAdmin();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        setPositiveListener(view -> {
            // Builds one ContentValues row from the form; text fields go in as typed, empty
            // strings included, and first_launch is always 1.
            if(ID_ACTIVITY > 0) {
                ContentValues cv = new ContentValues();
                cv.put("activity", ID_ACTIVITY);
                cv.put("first_launch", 1);
                cv.put("name", denomination.getText().toString());
                cv.put("firstname", firstname.getText().toString());
                cv.put("lastname", lastname.getText().toString());
                cv.put("address", address.getText().toString());
                cv.put("postal_code", postal.getText().toString());
                cv.put("city", city.getText().toString());
                cv.put("phone", phone.getText().toString());
                cv.put("mobile", mobile.getText().toString());
                cv.put("siret", siret.getText().toString());
                cv.put("tva_number", tva.getText().toString());
                try {
                    // The spinner reports position -1 until GetCountryTask has set its adapter, so
                    // countries is only read once filled; if the fetch failed the row is sent
                    // without a country.
                    if(spinnerCountry.getSelectedItemPosition() >= 0) {
                        cv.put("country", countries.getJSONObject(spinnerCountry.getSelectedItemPosition()).getString("id"));
                    }
                } catch (JSONException e) {
                    // A malformed country entry is only logged; the row is still sent, just
                    // without country.
                    Debug.e(TAG, "JSONException " + e.getMessage());
                }

                onValid(cv);
            }
        });

        setNegativeListener(view -> {
            // The grid is hidden only during the form step, so here back returns to the grid and
            // restores the first title; during the grid step it closes the dialog.
            if(gridView.getVisibility() == View.GONE){
                setPositiveVisibility(View.GONE);
                setTitle(R.string.activity_select);
                showNext(false);
            }else{
                dismiss();
            }
        });

        // Starts the country fetch at construction; until it completes the spinner has no entries.
        new GetCountryTask().execute();

    }


    private void chooseActivity(int position){
        setTitle(R.string.personal_information);
        setSubTitle(activities.get(position).getTitle());
        setPositiveVisibility(View.VISIBLE);
    }


    public abstract void onValid(ContentValues cv);


    /**
     * Written by GetCountryTask.doInBackground and read by onPostExecute, refreshAdmin and the
     * positive listener; it stays null if the request fails.
     */
    private JSONArray countries;
    class GetCountryTask {

        MyHttpConnection client;
        /**
         * Hands doInBackground, onPostExecute and an error handler that logs the throwable to
         * Observable.fromCallable.
         */
        protected void execute() {
            this.client = new MyHttpConnection(context);
            Observable.Companion.fromCallable(
                    this::doInBackground,
                    this::onPostExecute,
                    (e)-> {
                        Debug.e(TAG, "Throwable " + e.getMessage());
                        return null;
                    }
            );
        }

        /**
         * Sends GET /countries with the login and an empty JSON body and keeps the response's list
         * array. Any exception, including a response without list, returns 0 and leaves countries
         * unchanged.
         */
        protected Integer doInBackground() {
            try {
                MyHttpConnection http = new MyHttpConnection(context);

                JSONObject json = new JSONObject();
                JSONObject result = http.apiFulleAppsNOSECURE(currentLogin, "GET", "/countries", json);
                countries = result.getJSONArray("list");
                Debug.d(TAG, countries.toString());
                return 1;
            } catch(Exception e) {
                return 0;
            }
        }

        protected Unit onPostExecute(Integer res) {

            // The result code is not read; an empty or missing countries array leaves the spinner
            // without an adapter.
            if(countries != null && countries.length() != 0) {

                ArrayList<String> tmp = new ArrayList<>();
                int selected = 0;
                try {

                    for (int i = 0; i < countries.length(); i++) {
                        String lbl = countries.getJSONObject(i).getString("name");

                        // Preselects the country whose code equals countryCode; if several match
                        // the last wins, and if none matches index 0 stays selected. A null
                        // countryCode throws on the first entry, and the catch below logs it with
                        // no adapter set.
                        if(countryCode.equals(countries.getJSONObject(i).getString("code"))){
                            selected = i;
                        }

                        tmp.add(lbl);
                    }

                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, tmp);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerCountry.setAdapter(spinnerArrayAdapter);
                    spinnerCountry.setSelection(selected);
                    // Called directly so the hints match the preselected country right away.
                    refreshAdmin();

                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
            }
            return null;
        }
    }

    /**
     * Copies the selected country's company_identification and tax_identification labels into the
     * siret and tva hints; with no selection the hints are left as they are.
     */
    private void refreshAdmin(){
        if(spinnerCountry.getSelectedItemPosition() >= 0) {
            try {
                siret.setHint(countries.getJSONObject(spinnerCountry.getSelectedItemPosition()).getString("company_identification"));
                tva.setHint(countries.getJSONObject(spinnerCountry.getSelectedItemPosition()).getString("tax_identification"));
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
        }
    }



    /**
     * true shows the form and hides the grid, false does the reverse; the negative listener reads
     * the grid's visibility to tell which step is showing.
     */
    private void showNext(boolean show){
        if(show){
            gridView.setVisibility(View.GONE);
            askLayout.setVisibility(View.VISIBLE);
        }else{
            askLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

}
