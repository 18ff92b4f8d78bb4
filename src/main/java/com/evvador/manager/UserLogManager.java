/*
 * Tracks which operator is logged in by keeping only the operator's ID in local preferences under
 * CURRENT_LOGGED_VENDOR. The name, the full UserLog and the permission checks are all derived from
 * that ID through a database lookup on each call. The value -99 marks that no one is logged in.
 */
package com.evvador.manager;

import android.content.Context;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.datas.logs.UserLog;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.MyApplication;

public class UserLogManager {

    public long getLoggedOperatorID() {
        return LocalPreferenceManager.getInstance(MyApplication.getInstance().getApplicationContext()).getLong(LocalPreferenceConstant.CURRENT_LOGGED_VENDOR, -99);
    }

    public String getLoggedOperatorName() {
        UserLog userLog = getLoggedOperator();
        return userLog != null ? userLog.getFullName() : "N/A";
    }

    /**
     * Any exception during the lookup yields null, which getLoggedOperatorName shows as "N/A" and
     * hasPermission treats as having no permission.
     */
    public UserLog getLoggedOperator() {
        try {
            long idUser = getLoggedOperatorID();
            return MyApplication.getInstance().getDatabase().logHelper.get(idUser);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null operator logs out by writing -99 back. A real operator has their ID stored, and a
     * toast shows their full name.
     */
    public void setLoggedOperator(final Context context, final UserLog operator) {
        if(operator != null) {
            LocalPreferenceManager.getInstance(context.getApplicationContext()).putLong(LocalPreferenceConstant.CURRENT_LOGGED_VENDOR, operator.getId());

            Toast.makeText(context.getApplicationContext(), String.format(context.getString(R.string.logged), operator.getFullName()), Toast.LENGTH_SHORT).show();

        } else {
            LocalPreferenceManager.getInstance(context.getApplicationContext()).putLong(LocalPreferenceConstant.CURRENT_LOGGED_VENDOR, -99);

        }
    }

    /* Check user permission */
    public boolean hasPermission(final int permission) {
        UserLog operator = getLoggedOperator();
        return operator != null && operator.hasPermission(permission);
    }
}
