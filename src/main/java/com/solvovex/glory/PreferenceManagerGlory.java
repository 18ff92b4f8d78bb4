package com.solvovex.glory;

import android.util.Log;

import com.solvovex.utility.preference.ReadWritePreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gestion des préférences
 *
 */
public class PreferenceManagerGlory extends ReadWritePreference {

    private String TAG = "PreferenceManager";

    private final String denominationBanned = "denominationBanned";

    private List<DenominationGlory> listPieceToBan;

    /**
     * This map is never filled in this class.
     */
    private Map<com.solvovex.utility.cash.Denomination, Integer> listNbDenominationToKeep;

    /**
     * Constructor
     *
     * @param preferencesJson les preferences au format json
     */
    public PreferenceManagerGlory(JSONObject preferencesJson) {
        // The parent constructor must have set preferences before initialize reads it.
        super(preferencesJson);
        initialize(preferences);
    }

    @Override
    public void getAllPreferences() {
        createAllPreferences();
    }

    /**
     * Ajout des préférences du solvovex
     *
     */
    public void createAllPreferences() {
        // A null ban list writes nothing, so an earlier denominationBanned entry in
        // preferences is left as it was. An empty list writes an empty array.
        if (listPieceToBan != null) {
            try {
                JSONArray js = new JSONArray();
                for (int i = 0; i < listPieceToBan.size(); i++) {
                    js.put(listPieceToBan.get(i).toJson());
                }
                preferences.put(denominationBanned, js);
            } catch (JSONException e) {
                Log.e(TAG, "JSON preference impossible à créer ");
                e.printStackTrace();
            }
        }
    }

    /**
     * Initialisation des prefereces
     * @param preferences les preferences au format json
     */
    private void initialize(JSONObject preferences) {
        // Starts from an empty list so that a missing or malformed denominationBanned key gives no
        // bans and not null. Items read before a bad entry are kept.
        listPieceToBan = new ArrayList<>();
        try {
            JSONArray js = preferences.getJSONArray(denominationBanned);
            for (int i = 0; i < js.length(); i++) {
                listPieceToBan.add(new DenominationGlory(js.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON preference impossible à lire ");
            e.printStackTrace();
        }
    }

    /**
     * Mise à jour des preferences
     * @param listPieceToBan la liste des pieces a bannir
     */
    public void updatePreference(List<DenominationGlory> listPieceToBan) {
        // Stores the caller's list itself and not a copy. It is only written to preferences when
        // createAllPreferences runs.
        this.listPieceToBan = listPieceToBan;
    }

    public List<DenominationGlory> getListPieceToBan() {
        return listPieceToBan;
    }

}
