/*
 * Builds the general-information form for creating or editing a client. onCreateView inflates the
 * data-bound layout, fills the country, civility, birth-date and group spinners, then picks the
 * client to show. If clientToEdit is already set, the form is refilled from it. A positive
 * "CLIENT" argument loads the client asynchronously and finishes the activity when none comes
 * back. Otherwise a blank client is built, with entity category when "TYPE" is nonzero.
 * loadClientInformations binds that client, sets spinner positions through load and
 * setPositionSpinner, applies a "product_barcode" argument and starts the attribute fetch;
 * getClient and getAttributesClients read the form back out.
 */
package com.evvador.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.datas.EditClientActivity;
import com.evvador.adapter.ListClientAttributesAdapter;
import com.evvador.asynctask.clients.GetClientIDTask;
import com.evvador.databinding.FragmentEditClientGeneralBinding;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Civility;
import com.evvador.datas.clients.Client;
import com.evvador.datas.clients.ClientAttributesClient;
import com.evvador.datas.clients.Group;
import com.evvador.datas.views.ListCountry;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditClientGeneralFragment extends Fragment {

    public final static String TAG = "EditClientGeneralFrag";

    private ArrayAdapter<Group> groupAdapter;
    private Spinner spinnerFilterClient;
    private Spinner contactCivilitySpinner;
    private Spinner spinnerFromClientGroup;
    private Spinner phoneCountry;
    private Spinner phone2Country;
    private LinearLayout layoutAttributes;
    private LinearLayout layoutTypeclient;
    private EditText inputForTva;
    private EditText inputForSiret;
    private EditText inputForNaf;

    private Spinner spinnerClientBirthDay;
    private ArrayAdapter<String> yearAdapter;
    private Spinner spinnerClientBirthYear;
    private ArrayAdapter<String> monthAdapter;
    private Spinner spinnerClientBirthMonth;

    private ArrayAdapter<String> spinnerAdapter;

    /**
     * Group list backing the group spinner; index 0 holds a placeholder group with id 0, so
     * position 0 means no group.
     */
    private ArrayList<Group> arrayListForClientGroups;
    private ArrayList<Civility> civilities;
    private ArrayAdapter<Civility> civilitySpinnerAdapter;

    /**
     * Shared between the loading path and getClient; it lives on the fragment instance, so it
     * outlasts a recreated view.
     */
    private Client clientToEdit;
    /**
     * Id from the "CLIENT" argument, zero for a new client; loadClientAttributes also uses it to
     * decide whether to fetch attributes.
     */
    private long argumentIdClient;
    private String argumentBarcode;

    private ListCountry listCountry;

    private RecyclerView listClientAttributesRecycler;
    private ListClientAttributesAdapter adapter;

    private FragmentEditClientGeneralBinding binding;

    public EditClientGeneralFragment() {
    }

    /**
     * Called when the fragment is displayed
     * @return View of the rendered edit mode
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.d(TAG, "onCreateView() is called");
            // The binding must exist before loadClientInformations, which calls binding.setClient,
            // whether it runs synchronously or from the async callback.
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_edit_client_general, container, false);
        View view = binding.getRoot();
        // load and getClient translate between spinner positions and these entries by index, so
        // this list and the adapter below must keep the same order.
        civilities = Civility.Companion.get(requireContext());

        spinnerFilterClient = view.findViewById(R.id.spinnerFilterClient);
        phoneCountry = view.findViewById(R.id.spinnerPhoneCountry);
        phone2Country = view.findViewById(R.id.spinnerPhone2Country);
        spinnerFromClientGroup = view.findViewById(R.id.clientGroup);
        spinnerClientBirthDay = view.findViewById(R.id.spinnerClientBirthDay);
        spinnerClientBirthMonth = view.findViewById(R.id.spinnerClientBirthMonth);
        spinnerClientBirthYear = view.findViewById(R.id.spinnerClientBirthYear);
        layoutTypeclient = view.findViewById(R.id.layoutTypeclient);
        layoutAttributes = view.findViewById(R.id.linear_layout_attributes);
        contactCivilitySpinner = view.findViewById(R.id.civility);
        listClientAttributesRecycler = view.findViewById(android.R.id.list);
        listClientAttributesRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        inputForNaf = view.findViewById(R.id.input_naf);

        inputForTva = view.findViewById(R.id.input_tva);
        inputForSiret = view.findViewById(R.id.input_siret);
        inputForSiret.setHint(MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryCompanyIdentification());
        inputForTva.setHint(MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryTaxIdentification());
        inputForNaf.setHint(MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryActivityIdentification());

        listCountry = new ListCountry(getContext());

        // Country names (the map keys) are the items and the map values are codes; both phone
        // spinners share this adapter, so one name-to-position lookup serves both.
        spinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, listCountry.getHashmap().keySet().toArray(new String[0]));
        phoneCountry.setAdapter(spinnerAdapter);
        phone2Country.setAdapter(spinnerAdapter);

        civilitySpinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line,civilities);
        contactCivilitySpinner.setAdapter(civilitySpinnerAdapter);

        // Index 0 is "--", so position equals day number: load selects getBirthDay() directly and
        // getClient passes the position as the day, 0 meaning no day.
        ArrayList<String> listDays = new ArrayList<>();
        listDays.add("--");
        for (int i = 1; i <= 31; i++){
            listDays.add(String.valueOf(i));
        }
        ArrayAdapter<String> spinnerArrayAdapterDay = new ArrayAdapter<>(getContext(),
        android.R.layout.simple_spinner_dropdown_item, listDays);
        spinnerClientBirthDay.setAdapter(spinnerArrayAdapterDay);

        // Descending years from the current year Y at index 1 down to Y-100 at index 101; the "--"
        // at index 0 fails parseInt in getClient, leaving year 0.
        ArrayList<String> listYears = new ArrayList<>();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        listYears.add("--");
        for (int i = currentYear; i >= currentYear - 100; i--){
            listYears.add(String.valueOf(i));
        }
        yearAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, listYears);
        spinnerClientBirthYear.setAdapter(yearAdapter);

        // Month positions are offset by one from month numbers: getClient adds 1 and load
        // subtracts 1.
        monthAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.Months));
        spinnerClientBirthMonth.setAdapter(monthAdapter);

        arrayListForClientGroups = MyApplication.getInstance().getDatabase().clientGroupHelper.get(false);
        // Inserted after loading so the placeholder always sits at position 0, where load resets
        // the spinner before searching.
        arrayListForClientGroups.add(0, new Group(0, getString(R.string.no_group), 0, 0));
        groupAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, arrayListForClientGroups);
        spinnerFromClientGroup.setAdapter(groupAdapter);

        // Reset on every view creation so a missing argument bundle means a new client.
        argumentIdClient = 0;
        if (getArguments() != null) {
            argumentIdClient = getArguments().getLong("CLIENT");
        }

        binding.setMerchantAccount(MerchantAccount.Companion.getInstance());
        // The view made again (the card's tab shown again) shows the client being edited, not the stored one.
        if (clientToEdit != null)
            loadClientInformations();
        else if (argumentIdClient > 0)
        {
            // Runs asynchronously; a null client finishes the hosting activity instead of showing
            // an empty form.
            new GetClientIDTask(argumentIdClient, requireContext()) {
                @Override
                public void onValidate(Client client) {
                    if (client == null)
                    {
                        EditClientGeneralFragment.this.requireActivity().finish();
                    }
                    else
                    {
                        clientToEdit = client;
                        loadClientInformations();
                    }
                }
            }.execute();
        }
        else
        {
            // A "TYPE" of 0 gives a person, any other value an entity.
            int type = 0;
            if (getArguments() != null && getArguments().containsKey("TYPE"))
            {
                type = getArguments().getInt("TYPE");
            }

            // The undefined id sends loadClientInformations down the new-client branch, where both
            // phone spinners default to the point-of-sale country.
            clientToEdit = new Client(
                    Client.UNDEFINED_ID,
                    Client.CIVILITY_MR,
                    (type == 0) ? Client.CATEGORY_PERSON : Client.CATEGORY_ENTITY,
                    false,
                    "", "",
                    "", "", "",
                    "", "",
                    "", "",
                    "","",
                    null,
                    "","",
                    "","",
                    "");
            loadClientInformations();
        }

        return view;
    }

    private void loadClientInformations()
    {
        Debug.d(TAG, "loadClientInformations() is called");
        binding.setClient(clientToEdit);
        // Keeps the client's category in step with the type spinner: position 0 is a person, any
        // other position an entity.
        spinnerFilterClient.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                clientToEdit.setCategory((position == 0) ? Client.CATEGORY_PERSON : Client.CATEGORY_ENTITY);
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });
        // With a "TYPE" argument the type spinner is fixed to that position and locked.
        if (getArguments() != null && getArguments().containsKey("TYPE"))
        {
            spinnerFilterClient.setSelection(getArguments().getInt("TYPE"));
            spinnerFilterClient.setEnabled(false);
        }

        // Only stored clients (id > 0) hide the type choice and have their saved values pushed
        // into the spinners.
        if (clientToEdit.getId() > 0)
        {
            layoutTypeclient.setVisibility(View.GONE);
            load();

            setPositionSpinner(clientToEdit.getPhoneCountry(), true);
            setPositionSpinner(clientToEdit.getPhone2Country(), false);
        }
        else
            {
            setPositionSpinner(null, true);
            setPositionSpinner(null, false);
        }

        // getArguments() is null-checked here, as in onCreateView.
        argumentBarcode = (getArguments() != null) ? getArguments().getString("product_barcode") : null;
        // A scanned barcode becomes the client's reference; for a stored client the host
        // activity's edit runs at once, which requires the host to be an EditClientActivity.
        if (argumentBarcode != null)
        {
            clientToEdit.setReference(argumentBarcode);
            if (clientToEdit.getId() > 0)
            {
                ((EditClientActivity) getActivity())._executeEditClient();
            }
        }
        loadClientAttributes();
    }

    private void loadClientAttributes()
    {
        Debug.d(TAG, "loadClientAttributes() is called");
        // The attribute block is shown only when attributes are defined, and fetched only for a
        // client passed by id; otherwise adapter stays null.
        if (MyApplication.getInstance().getDatabase().clientAttributesHelper.hasClientAtributes())
        {
            layoutAttributes.setVisibility(View.VISIBLE);
            if (argumentIdClient > 0) {
                new ApiFulleAppsAsyncTask(requireActivity()) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // A null response or a JSON error leaves adapter unset, and onError does
                        // nothing, so getAttributesClients then returns null.
                        if (response != null) {
                            try {
                                JSONArray list = response.getJSONArray("list");
                                adapter = new ListClientAttributesAdapter(EditClientGeneralFragment.this.getActivity(), ClientAttributesClient.fromArrayJSON(argumentIdClient, list));
                                listClientAttributesRecycler.setHasFixedSize(true);
                                listClientAttributesRecycler.setAdapter(adapter);
                            } catch (JSONException e) {
                                Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError() {
                    }
                }.executeRoutine(new ApiFulleApps(requireActivity()).getClientAttributes(argumentIdClient), null);
            }
        }
        else {
            layoutAttributes.setVisibility(View.GONE);
        }
        Debug.d(TAG, "loadClientAttributes() is finished");
    }


    /**
     * Returns null when no attributes were loaded, an empty array when the adapter holds an empty
     * list, and otherwise one toJson object per attribute.
     */
    public JSONArray getAttributesClients() {
        if (adapter != null && adapter.getClientAttributesClient() != null) {
            JSONArray jsonArray = new JSONArray();

            if (adapter.getClientAttributesClient().size() > 0) {
                for (ClientAttributesClient clientAttributesClient : adapter.getClientAttributesClient()) {
                    JSONObject jsonAttribute = clientAttributesClient.toJson();
                    jsonArray.put(jsonAttribute);
                }
            }
            return jsonArray;
        } else {
            return null;
        }
    }


    /**
     * Copies every spinner selection back into clientToEdit and returns that same instance; text
     * fields reach the client through the binding.
     */
    public Client getClient()
    {
        int year = 0;

        try {
            // Selecting "--" throws NumberFormatException and a null item throws
            // NullPointerException; both are logged and the year stays 0.
            year = Integer.parseInt(yearAdapter.getItem(spinnerClientBirthYear.getSelectedItemPosition()));
        } catch (NumberFormatException e) {
            Debug.e(TAG, "NumberFormatException : " + e.getMessage());
        } catch (NullPointerException e) {
            Debug.e(TAG, "NullPointerException : " + e.getMessage());
        }

        try {
            // The spinner position indexes civilities directly, relying on the same order as the
            // adapter.
            clientToEdit.setCivility(civilities.get(contactCivilitySpinner.getSelectedItemPosition()).getId());
        } catch (NullPointerException e) {
            Debug.e(TAG, "NullPointerException : " + e.getMessage());
        }

        // Position 1 gives an entity, any other position a person.
        clientToEdit.setCategory((spinnerFilterClient.getSelectedItemPosition() == 1) ? Client.CATEGORY_ENTITY : Client.CATEGORY_PERSON);
        // Position 0 yields the placeholder group with id 0.
        clientToEdit.setGroup(groupAdapter.getItem(spinnerFromClientGroup.getSelectedItemPosition()));
        // Example: day position 5 and month position 2 give day 5 and month 3; day position 0
        // passes 0 for no day.
        clientToEdit.setBirthDate(Client.buildBirthDate(
                spinnerClientBirthDay.getSelectedItemPosition(),
                spinnerClientBirthMonth.getSelectedItemPosition()+1,
                year)
        );

        // The shown country name is mapped back to its code through the same map that filled the
        // spinner.
        clientToEdit.setPhoneCountry(listCountry.getHashmap().get(phoneCountry.getSelectedItem().toString()));
        clientToEdit.setPhone2Country(listCountry.getHashmap().get(phone2Country.getSelectedItem().toString()));
        return clientToEdit;
    }

    public void load()
    {
        // Group is reset to the placeholder first so it stays on "no group" when the search below
        // finds no match.
        spinnerFilterClient.setSelection((clientToEdit.getCategory() == Client.CATEGORY_ENTITY) ? 1 : 0);
        spinnerFromClientGroup.setSelection(0);

        // There is no break, so if several civilities share an id the last one wins; with no match
        // the spinner keeps its current position.
        for (int i = 0; i < civilities.size(); i++) {
            if (clientToEdit.getCivility() == civilities.get(i).getId()) {
                contactCivilitySpinner.setSelection(i);
            }
        }

        // Each item is parsed to compare with the birth year; the "--" entry throws, is logged and
        // skipped, and the loop stops at the first match.
        if (clientToEdit.getBirthYear() > 0)
        {
            for (int i = 0; i < yearAdapter.getCount(); i++) {
                try
                {
                    if (clientToEdit.getBirthYear() == Integer.parseInt(yearAdapter.getItem(i)))
                    {
                        spinnerClientBirthYear.setSelection(i);
                        break;
                    }
                }
                catch (NumberFormatException e)
                {
                    Debug.e(TAG, "NumberFormatException " + e.getMessage());
                }
            }
        }

        // Example: birth month 3 selects position 2; a month or day of 0 leaves the spinner
        // unchanged.
        if (clientToEdit.getBirthMonth() > 0 )
            spinnerClientBirthMonth.setSelection(clientToEdit.getBirthMonth()-1);

        if (clientToEdit.getBirthDay() > 0)
            spinnerClientBirthDay.setSelection(clientToEdit.getBirthDay());

        // Groups are matched by id, not by object identity, against the adapter's items.
        if (clientToEdit.getGroup() != null)
        {
            for (int i = 0; i < groupAdapter.getCount(); i++) {
                if (clientToEdit.getGroup().getId() == groupAdapter.getItem(i).getId()) {
                    spinnerFromClientGroup.setSelection(i);
                    break;
                }
            }
        }
    }

    // typePhone: true = phone 1, false = phone 2
    private void setPositionSpinner(String iso, boolean typePhone) {

        // A null or empty code falls back to the point-of-sale country code.
        if (iso == null || iso.isEmpty())
        {
            iso = MyApplication.getPointOfSaleInfos().getCountry().getCode();
        }

        int position;
        // containsValue checks the code against the map's values; an unknown code selects the
        // French country entry by name instead.
        if (listCountry.getHashmap().containsValue(iso))
        {
            String country = listCountry.getCountryByCode(iso);
            position = spinnerAdapter.getPosition(country);
        }
        else
        {
            position = spinnerAdapter.getPosition(getContext().getResources().getString(R.string.country_french));
        }

        if (typePhone) {
            phoneCountry.setSelection(position);
        } else {
            phone2Country.setSelection(position);
        }
    }
}
