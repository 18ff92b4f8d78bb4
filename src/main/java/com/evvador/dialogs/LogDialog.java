/*
 * Shows a login prompt that accepts either a PIN typed on a numeric keypad or a badge read by a
 * scanner that sends key events, and hands the matching user to the subclass through onValid.
 * Typed PINs go through tValidate to UserLog.logIn. Scanned characters collect in a ScannerManager
 * sequence until Enter or Tab sends them through validateLog to a lookup by reference. Both paths
 * end in validate, which checks the required permission, writes tracing records and calls onValid,
 * or else clears the keypad and shows an error.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.datas.logs.UserLog;
import com.evvador.manager.ScannerManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.NumericKeyboardView;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.HashMap;

public abstract class LogDialog extends MyDialog {

    public static final String TAG = "LogDialog";

    /**
     * Once the keypad holds this many characters or more, its change listener submits the PIN,
     * e.g. on the fourth digit of 1234.
     */
    public static final int MAX_LENGTH = 4;

    private final Activity context;
    private final int permission;

    private final NumericKeyboardView myKeyboardView;
    private final ImageView imageView;
    private final TextView textView2, textView;

    private boolean superAdminMode;
    private final ScannerManager scanner;
    private int superAdminTouch;

    public LogDialog(Activity context, String message, boolean cancellable) {
        // -99: no specific permission required
        this(context, message, -99, cancellable);
    }

    public LogDialog(Activity context, String message, int permission, boolean cancellable) {
        // Back is shown for a positive permission and quit otherwise, the -99 default included.
        super(context, View.inflate(context, R.layout.dialog_log, null), R.string.valid, permission > 0 ? R.string.back : R.string.quit, R.string.valid, Gravity.CENTER);
        this.context = context;
        this.permission = permission;

        superAdminMode = false;
        superAdminTouch = 3;

        scanner = new ScannerManager();

        textView2 = getView().findViewById(R.id.textView2);
        textView = getView().findViewById(R.id.textView);
        imageView = getView().findViewById(R.id.imageView);

        textView.setText(message);

        myKeyboardView = getView().findViewById(R.id.myKeyboardView);
        myKeyboardView.setmPasswordField();
        myKeyboardView.setListener(() -> {
            if(myKeyboardView.getInputText().length() >= MAX_LENGTH)
                this.tValidate();
        });

        imageView.setOnClickListener(view -> {
            // Starting from 3, the third tap reaches zero and turns super admin mode on. Later
            // taps go below zero, so the toast appears once and the mode stays on for this dialog.
            superAdminTouch--;
            if(superAdminTouch == 0) {
                superAdminMode = true;
                Toast.makeText(context.getApplicationContext(), "SUPER_ADMIN", Toast.LENGTH_SHORT).show();
            }
        });

        // When not cancellable, the negative button is hidden, which leaves a successful login as
        // the way this class closes the dialog.
        if(cancellable) {
            setNegativeVisibility(View.VISIBLE);
            setNegativeListener(v -> onCancel());
        } else {
            setNegativeVisibility(View.GONE);
        }

        setPositiveListener(v -> tValidate());

        // no user has a badge reference: show the default login hint
        if(!MyApplication.getInstance().getDatabase().logHelper.hasUserWithReference()) {
            textView2.setText(R.string.log_default);
        } else {
            textView2.setText(R.string.scan_your_badge);
        }
        setWrapContent();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Debug.d(TAG, "onKeyDown / keyCode = " + keyCode);

        // Back and Menu keep their default handling; every other key down is consumed, leaving
        // onKeyUp to collect its character.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_MENU)
            return super.onKeyDown(keyCode, event);

        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The action is not checked, so Enter or Tab submits on both press and release. Skipping
        // super keeps these keys out of onKeyUp.
        if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            Debug.d(TAG, "dispatchKeyEvent / KeyEvent = KEYCODE_ENTER");

            validateLog();
            return false;
        }

        if(event.getKeyCode() == KeyEvent.KEYCODE_TAB) {
            Debug.d(TAG, "dispatchKeyEvent / KeyEvent = KEYCODE_TAB");

            validateLog();
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    private void validateLog() {

        String text = scanner.getSequence().toString();
        // Reset before the lookup so the next scan starts empty even if nobody matches or the
        // lookup throws.
        scanner.reset();

        try {
            Debug.d(TAG, "validateLog =" + text);
            validate(MyApplication.getInstance().getDatabase().logHelper.getByReference(text));
        } catch (ClassCastException e) {
            Debug.e(TAG, "ClassCastException " + e.getMessage());
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        try {

            Debug.d(TAG, "keyCode = " + keyCode);

            if (keyCode == KeyEvent.KEYCODE_BACK)
                return super.onKeyUp(keyCode, event);

            if (keyCode == KeyEvent.KEYCODE_MENU)
                return super.onKeyUp(keyCode, event);

            // Other keys add their Unicode character to the sequence; keys that produce none, such
            // as Shift, return 0 and are skipped.
            if(keyCode == ScannerManager.H_TAB || keyCode == ScannerManager.ENTER) {
                validateLog();
            } else {
                if(event.getUnicodeChar() != 0) {
                    char c = (char) event.getUnicodeChar();
                    scanner.getSequence().append(c);
                }
            }

        } catch (Exception e) {
            Debug.e(TAG, "Exception : " + e.getMessage());
        }

        return true;
    }

    private void validate(UserLog log) {

        if(log != null) {

            // -99 accepts any found user, and a positive permission needs hasPermission; any other
            // value, such as 0, rejects every user.
            if(permission == -99 || (permission > 0 && log.hasPermission(permission))) {
                // Dismissed first, so the tracing records and onValid run with the dialog already
                // closed.
                dismiss();

                // notify the user and record the login in the tracing
                Toast.makeText(context.getApplicationContext(),
                        String.format(context.getString(R.string.logged), log.getFullName()),
                        Toast.LENGTH_SHORT).show();
                HashMap<String,String> data = new HashMap<>();
                data.put("data_1", log.getFullName());
                data.put("data_2", String.valueOf(log.getId()));
                MyApplication.getInstance().getTracing().addCustomOperation(context,
                        CustomEvents.LOGIN_OPERATOR,
                        TracingDatabaseManager.getJsonLine(context, CustomEvents.LOGIN_OPERATOR, data).toString());

                // The super admin account, matched by id, also adds a maintenance audit record to
                // the NF525 tracing after the login record.
                if(log.getId() == UserLog.SUPER_ADMIN_OBJECT.getId()) {
                    MyApplication.getInstance().getTracing().addNF525Operation(context,
                            NF525_Events.AUDIT_MAINTENANCE,
                            TracingDatabaseManager.getJsonLine(context, com.nf_525.tracing.NF525_Events.AUDIT_MAINTENANCE, new HashMap<>()).toString());
                }

                onValid(log);

                return;
            }

        }

        // Reached for a null user or a missing permission; the keypad is cleared so the next PIN
        // starts fresh.
        myKeyboardView.setInputText("");
        myKeyboardView.setErrorText(context.getString(R.string.incorrect_password));
    }

    public abstract void onValid(UserLog log);

    public abstract void onCancel();

    private void tValidate() {

        // Null or empty input returns silently, without the incorrect password error.
        if(this.myKeyboardView.getInputText() == null)
            return;

        if(this.myKeyboardView.getInputText().isEmpty())
            return;

        validate(UserLog.logIn(context, this.myKeyboardView.getInputText(), this.superAdminMode));
    }

}
