/*
 * Builds the endpoint URL for each constant, optionally swapping its scheme, host and port for a
 * configured server. load stores the setting in a shared field that every constant reads; until
 * load runs, or when the setting is blank, getNepWebUrl returns the fixed URL.
 */
package com.global;

import android.content.Context;
import android.preference.PreferenceManager;

import com.fenmeza.R;

import java.net.URI;

public enum NepWebUrl {
    INTERNE("https://qualif.sylavex.com:443/nepweb/ws?wsdl"),
    PROD("https://nepsa1.sylavex.com:443/nepweb/trx?wsdl"),
    PRODMONEY30("https://nepsa1.sylavex.com/nepweb126/trx?wsdl"),
    PRODSMILEANDPAY("https://nepsa1.sylavex.com/nepweb/trx?wsdl");
    /** Preference naming the server (scheme://host:port) that replaces the hosts above; see R.string.nepweb_server. */
    public static final String SERVER_PREFERENCE = "NEPWEB_SERVER";
    /**
     * Volatile so a value written by load is seen on other threads.
     */
    private static volatile String server = "";
    private final String nepWebUrl;

    private NepWebUrl(String nepWebUrl){
        this.nepWebUrl = nepWebUrl;
    }

    /** Reads the server setting: the preference, else the string resource; empty keeps the hosts above. */
    public static void load(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SERVER_PREFERENCE, context.getString(R.string.nepweb_server));
        server = value == null ? "" : value.trim();
    }

    public String getNepWebUrl(){
        if (server.isEmpty()) return this.nepWebUrl;
        URI uri = URI.create(this.nepWebUrl);
        return server + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }
}
