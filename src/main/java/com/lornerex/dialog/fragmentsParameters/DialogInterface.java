package com.lornerex.dialog.fragmentsParameters;

import org.json.JSONObject;

/**
 * This interface is used to manage the cancel and valid button of
 * AdministrationsDialogInterface. We use it for to communicate between
 * fragment and activity
 */
public interface DialogInterface {
    void valid();

    void goToConfigurationFragment();

    void goToAdministrationFragment();

    void reset();

    /**
     * The path and date come from the transaction dialog print callback.
     */
    void print(String path, String date, String text);

    /**
     * The administration fragment uses this to build the preferences for each administration
     * request.
     */
    JSONObject getPreferences();
}
