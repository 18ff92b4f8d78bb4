/*
 * Holds the server address and port, connected user, terminal name, coin acceptor model and
 * currency, and moves them between fields and a JSONObject. The constructor parses the given
 * object into the fields right away. The setters then change the fields, and getPreferences
 * rebuilds a new JSONObject from them before letting the subclass add its own keys through
 * getAllPreferences. createPreference builds an input object with the same keys, so its result can
 * be passed to a subclass constructor.
 */
package com.solvovex.utility.preference;

import com.solvovex.utility.CoinAcceptorModel;
import com.solvovex.utility.cash.Currency;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A objet de persistance des variables de préférences
 */
public abstract class ReadWritePreference {

    private final String TAG = "ReadWritePreference";
    /**
     * getPreferences replaces this with a new object on every call, so the object given to the
     * constructor is only read during construction.
     */
    protected JSONObject preferences;

    protected String ipServerAddress;
    protected String portServerAddress;
    protected String userConnected;
    protected CoinAcceptorModel modelTypeCoinAcceptor;
    protected Currency currency;
    protected String terminalName;

    /**
     * Parses at once, so the getters return read values as soon as the object exists. preferences
     * must not be null, since the first optString call would throw.
     */
    public ReadWritePreference(JSONObject preferences) {
        this.preferences = preferences;
        getIpPortServerAddress();
    }

    public String getIpServerAddress() {
        return ipServerAddress;
    }

    public String getPortServerAddress() {
        return portServerAddress;
    }

    public String getUserConnected() {
        return userConnected;
    }

    /**
     * Uses the same keys that the constructor reads, so a subclass built from this result restores
     * each field. coinAcceptorModel must not be null because toString is called on it. A null
     * string value leaves its key out, since org.json put removes the mapping, so a null
     * terminalName is read back as null.
     */
    public static JSONObject createPreference(    String ipServerAddress,
                           String portServerAddress,
                           String userLogin,
                           CoinAcceptorModel coinAcceptorModel,
                           String currencyISO,
                           String terminalName)
            throws JSONException {
        JSONObject pref = new JSONObject();
        pref.put(PreferenceFieldConstant.IPSERVERADDRESS.toString(), ipServerAddress);
        pref.put(PreferenceFieldConstant.PORTSERVERADDRESS.toString(), portServerAddress);
        pref.put(PreferenceFieldConstant.USERCONNECTED.toString(), userLogin);
        pref.put(PreferenceFieldConstant.MODELCOINACCEPTOR.toString(), coinAcceptorModel.toString());
        pref.put(PreferenceFieldConstant.CURRENCY.toString(), currencyISO);
        pref.put(PreferenceFieldConstant.TERMINALNAME.toString(), terminalName);
        return pref;
    }


    /**
     * Reads all fields in a fixed order; a missing key leaves only its own field null (an empty
     * ISO code for the currency), and only the last read, of the terminal name, can throw.
     */
    private void getIpPortServerAddress() {

        String currencyISO = "";

        try {
            // The null default keeps a missing key as null instead of an empty string.
            ipServerAddress = preferences.optString(PreferenceFieldConstant.IPSERVERADDRESS.toString(), null);
            portServerAddress = preferences.optString(PreferenceFieldConstant.PORTSERVERADDRESS.toString(), null);
            userConnected = preferences.optString(PreferenceFieldConstant.USERCONNECTED.toString(), null);
            // With no default, optString returns an empty string for a missing key, and that is
            // what fromString receives.
            modelTypeCoinAcceptor = CoinAcceptorModel.fromString(preferences.optString(PreferenceFieldConstant.MODELCOINACCEPTOR.toString()));
            currencyISO = preferences.optString(PreferenceFieldConstant.CURRENCY.toString());
            terminalName = preferences.getString(PreferenceFieldConstant.TERMINALNAME.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs even after a JSONException, so currency is always resolved, from an empty ISO
            // code when the key is missing.
            currency = Currency.getCurrencyFromIso(currencyISO);
        }

        // A missing or unknown model leaves modelTypeCoinAcceptor null.
        if (modelTypeCoinAcceptor != null)
            modelTypeCoinAcceptor.setCurrency(currency);

    }

    public JSONObject getPreferences() {
        // Builds a new object on every call and overwrites the stored one. modelTypeCoinAcceptor
        // and currency must not be null here, because toString and getISO4217 are called on them
        // and would throw a NullPointerException.
        preferences = new JSONObject();

        try {
            preferences.put(PreferenceFieldConstant.IPSERVERADDRESS.toString(), ipServerAddress);
            preferences.put(PreferenceFieldConstant.PORTSERVERADDRESS.toString(), portServerAddress);
            preferences.put(PreferenceFieldConstant.USERCONNECTED.toString(), userConnected);
            preferences.put(PreferenceFieldConstant.MODELCOINACCEPTOR.toString(), modelTypeCoinAcceptor.toString());
            preferences.put(PreferenceFieldConstant.CURRENCY.toString(), currency.getISO4217());
            preferences.put(PreferenceFieldConstant.TERMINALNAME.toString(), terminalName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Spécific Storage
        getAllPreferences();
        return preferences;
    }

    /**
     * Stocker les données spécific aux à la persistance
     */
    public abstract void getAllPreferences();

    public String getTerminalName() {
        return terminalName;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }


    public void setIpServerAddress(String ipServerAddress) {
        this.ipServerAddress = ipServerAddress;
    }

    public void setPortServerAddress(String portServerAddress) {
        this.portServerAddress = portServerAddress;
    }

    public void setUserConnected(String userConnected) {
        this.userConnected = userConnected;
    }

    public CoinAcceptorModel getModelTypeCoinAcceptor() {
        return modelTypeCoinAcceptor;
    }

    public Currency getCurrency() {
        return currency;
    }
}
