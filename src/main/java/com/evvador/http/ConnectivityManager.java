/*
 * Holds a process-wide online/offline flag, starting as online. On each change it records an NF525
 * tracing audit event for online or offline mode. A call with the current state records nothing,
 * so each audit line marks a real transition.
 */
package com.evvador.http;

import android.content.Context;

import com.evvador.utility.MyApplication;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.HashMap;

public class ConnectivityManager {

    protected static String TAG = ConnectivityManager.class.getSimpleName();

    public static boolean isOnline = true;

    public static void update(Context context, boolean nextState){
        // Compares before writing, so repeated reports of the same state add no audit entries.
        if(isOnline != nextState){
            isOnline = nextState;
            if(isOnline)
                MyApplication.getInstance().getTracing().addNF525Operation(context, NF525_Events.AUDIT_ONLINE_MODE, TracingDatabaseManager.getJsonLine(
                        context, NF525_Events.AUDIT_ONLINE_MODE, new HashMap<String, String>()).toString());
            else
                MyApplication.getInstance().getTracing().addNF525Operation(context, NF525_Events.AUDIT_OFFLINE_MODE, TracingDatabaseManager.getJsonLine(
                        context, NF525_Events.AUDIT_OFFLINE_MODE, new HashMap<String, String>()).toString());
        }
    }

}
