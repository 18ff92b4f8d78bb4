/*
 * Gates an action on the logged operator's permission code. execute runs it at once or opens a
 * login dialog that asks for an operator with that code and runs it after validation. ifPermission
 * never asks: it runs the action or, when displayError is set, only shows an authorization toast.
 */
package com.evvador.manager;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.datas.logs.UserLog;
import com.evvador.dialogs.LogDialog;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

public class PermissionManager {
    private static final String TAG = "PermissionManager";

    public static void execute(Activity activity, int permissionCode, final Runnable runnable) {
        Debug.d(TAG, "execute() is called / permission = " + permissionCode);
        if (MyApplication.getInstance().getUserLogManager().hasPermission(permissionCode)) {
            runnable.run();
        } else {
            new LogDialog(activity, activity.getString(R.string.error_authorization_log), permissionCode, true) {
                @Override
                public void onValid(UserLog l) {
                    // The dialog is closed before the action runs, so an action that opens its own
                    // dialog is not stacked under this one.
                    dismiss();
                    runnable.run();
                }

                @Override
                public void onCancel() {
                    dismiss();
                }
            }.show();
        }
    }

    public static void ifPermission(Context context, int permission, boolean displayError, final Runnable runnable) {
        Debug.d(TAG, "ifPermission() is called / permission = " + permission);
        if (MyApplication.getInstance().getUserLogManager().hasPermission(permission)) {
            runnable.run();
        } else {
            // Without permission and with displayError false, the call does nothing at all.
            if (displayError)
                Toast.makeText(context, R.string.error_authorization_log, Toast.LENGTH_SHORT).show();
        }
    }

}
