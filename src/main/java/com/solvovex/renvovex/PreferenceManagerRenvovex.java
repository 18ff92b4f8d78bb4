package com.solvovex.renvovex;

import com.solvovex.utility.preference.PreferenceFieldConstant;
import com.solvovex.utility.preference.ReadWritePreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe comportant les preference de l'API Renvovex
 */
public class PreferenceManagerRenvovex extends ReadWritePreference {


    /**
     * Defaults used when a key is missing from the JSON: expanded mode, no auto-close, vertical
     * orientation.
     */
    private boolean isCompactMode = false;
    private int delaiCloseAuto = 0;
    private int orientationWidget  = 2;

    /**
     * Constructeur de la classe PreferenceManagerRenvovex
     *
     * @param preference json des informations de paramétrage
     */
    public PreferenceManagerRenvovex(JSONObject preference) {
        super(preference);
        //refresh values
        createAllPreferences();
    }

    /**
     * Mettre a jour les preference de la classe
     *
     * @param widgetCompactMode     Etat du widget. Si vrai alors le widget apparaitra en compact par defaut.
     * @param widgetDelaiCloseAuto  Delai de fermeture automatique (0 si pas de fermeture auto)
     * @param widgetOrientation     Orientation du widget (0 pour automatique, 1 pour horizontal et 2 pour vertical)
     */
    public void setPreference ( boolean widgetCompactMode ,  int widgetDelaiCloseAuto, int widgetOrientation){
        // Changes only the in-memory values; they reach the JSON only when getAllPreferences
        // writes them back.
        this.isCompactMode = widgetCompactMode;
        this.delaiCloseAuto = widgetDelaiCloseAuto;
        this.orientationWidget = widgetOrientation;
    }

    /**
     * Recuperer an effectue un append de toutes les preferences
     */
    @Override
    public void getAllPreferences(){
        // Despite its name this writes the current values into the JSON object, replacing existing
        // keys.
        try {

            preferences.put(PreferenceFieldConstant.WIDGETCOMPACTMODE.toString(),  isCompactMode);
            preferences.put(PreferenceFieldConstant.WIDGETDELAICLOSEAUTO.toString(), delaiCloseAuto);
            preferences.put(PreferenceFieldConstant.WIDGETORIENTATION.toString(), orientationWidget);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cette methode charge toutes les preferences de Renvovex
     * La lecture se fais via l'objet JSON preferences
     */
    private void createAllPreferences() {

        try {
            this.isCompactMode = this.preferences.getBoolean(PreferenceFieldConstant.WIDGETCOMPACTMODE.toString());
            this.delaiCloseAuto = this.preferences.getInt(PreferenceFieldConstant.WIDGETDELAICLOSEAUTO.toString());
            this.orientationWidget = this.preferences.getInt(PreferenceFieldConstant.WIDGETORIENTATION.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isCompactMode() {
        return isCompactMode;
    }

    public int getDelaiCloseAuto() {
        return delaiCloseAuto;
    }

    public int getOrientationWidget() {
        return orientationWidget;
    }
}
