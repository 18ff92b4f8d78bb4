/*
 * Login chooser that lists the stored user logs. Tapping one closes the dialog and reports it with
 * valid false. Key input, such as a scanner, builds a reference in a ScannerManager buffer. An
 * Enter or Tab key looks that reference up, and a match is reported with valid true. No buttons
 * are shown.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.evvador.R;
import com.evvador.adapter.ChooseLogAdapter;
import com.evvador.datas.logs.UserLog;
import com.evvador.manager.ScannerManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

public abstract class ChooseLogDialog extends MyDialog {
    public static final String TAG = "ChooseLogDialog";
    private final ArrayList<UserLog> logs;
    /**
     * Accumulates scanned characters between terminators; shared by dispatchKeyEvent, onKeyUp and
     * validateLog.
     */
    private final ScannerManager scanner = new ScannerManager();

    public ChooseLogDialog(Context context) {
        super(context, View.inflate(context, R.layout.dialog_chooose_log, null), R.string.valid, R.string.back, R.string.valid, Gravity.CENTER);
        ListView listView = getView().findViewById(R.id.logListView);
        setTitle(context.getString(R.string.log_in));
        logs = MyApplication.getInstance().getDatabase().logHelper.get();
        listView.setAdapter(new ChooseLogAdapter(context, logs));
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            dismiss();
            onSelect(logs.get(i), false);
        });
        setPositiveVisibility(View.GONE);
        setNegativeVisibility(View.GONE);
        setNeutralVisibility(View.GONE);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter and Tab end a scanned code and are not passed on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            Debug.d(TAG, "dispatchKeyEvent / KeyEvent = KEYCODE_ENTER");
            validateLog();
            return false;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_TAB) {
            Debug.d(TAG, "dispatchKeyEvent / KeyEvent = KEYCODE_TAB");
            validateLog();
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    private void validateLog() {
        // The buffer is cleared before the lookup, so a missing match or a ClassCastException
        // still leaves an empty buffer for the next scan.
        String ref = scanner.getSequence().toString();
        scanner.reset();
        try {
            UserLog userLog = MyApplication.getInstance().getDatabase().logHelper.getByReference(ref);
            // An unknown reference does nothing, and the dialog stays open. Unlike a tap, a match
            // here does not dismiss the dialog; that is left to onSelect.
            if (userLog != null) {
                onSelect(userLog, true);
            }
        } catch (ClassCastException e) {
            Debug.e(TAG, "ClassCastException " + e.getMessage());
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            Debug.d(TAG, "keyCode = " + keyCode);

            // Back and menu go to super; every other key is consumed by returning true.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return super.onKeyUp(keyCode, event);
            }

            if (keyCode == KeyEvent.KEYCODE_MENU) {
                return super.onKeyUp(keyCode, event);
            }

            if (keyCode == ScannerManager.H_TAB || keyCode == ScannerManager.ENTER) {
                validateLog();
            } else {
                // Keys with no character, where getUnicodeChar returns 0, are skipped, so only
                // printable input reaches the buffer.
                if (event.getUnicodeChar() != 0) {
                    char c = (char) event.getUnicodeChar();
                    scanner.getSequence().append(c);
                }
            }

        } catch (Exception e) {
            // Any failure is only logged, and the key is still reported as handled.
            Debug.e(TAG, "Exception : " + e.getMessage());
        }
        return true;
    }

    public abstract void onSelect(UserLog log, boolean valid);
}
