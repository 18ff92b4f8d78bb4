/*
 * Builds and checks the broadcast intents that ask for, and report, a change of accessibility
 * mode. requestMode puts a mode into a request broadcast, along with any option strings that fit
 * that mode, and sends it under a permission. registerReceiver listens for the matching changed
 * broadcast. The two HasRequiredFields checks let a receiver confirm that an intent has the
 * expected action, category and mode extra. Each sending or registering call first initializes Log
 * from the caller's application context before it logs anything.
 */
package com.solralio.device;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.solralio.utilities.Log;

public final class AccessibilityManager {
    /**
     * Set in the static block at the end of the class to the class's fully qualified name.
     */
    private static final String TAG;
    /**
     * The methods below repeat these strings as literals rather than using the constants, so a
     * change to any value here must also be made in those literals.
     */
    public static final String ACTION_REQUEST_ACCESSIBILITY_CHANGE = "com.solralio.device.intent.action.REQUEST_ACCESSIBILITY_CHANGE";
    public static final String ACTION_ACCESSIBILITY_CHANGED = "com.solralio.device.intent.action.ACCESSIBILITY_CHANGED";
    public static final String CATEGORY_ACCESSIBILITY = "com.solralio.device.intent.category.ACCESSIBILITY";
    public static final String EXTRA_MODE = "com.solralio.device.intent.extras.ACCESSIBILITY_MODE";
    public static final String EXTRA_MODE_EXTENSION = "com.solralio.device.intent.extras.MODE_EXTENSION";
    public static final String EXTRA_AMOUNT_VOCALIZATION = "com.solralio.device.intent.extras.AMOUNT";
    public static final String EXTRA_COLOR_SCHEME = "com.solralio.device.intent.extras.COLOR_SCHEME";
    public static final String EXTRA_INTERFACE_TYPE = "com.solralio.device.intent.extras.INTERFACE_TYPE";
    public static final String PERMISSION_ACCESSIBILITY_CHANGE_RECEIVER = "com.solralio.device.permission.ACCESSIBILITY_CHANGE_RECEIVER";
    public static final String PERMISSION_REQUEST_ACCESSIBILITY_CHANGE_RECEIVER = "com.solralio.device.permission.ACCESSIBILITY_REQUEST_RECEIVER";
    public static final String MODE_STANDARD = "com.solralio.device.accessibility.mode.STANDARD";
    public static final String MODE_ASSISTANCE = "com.solralio.device.accessibility.mode.ASSISTANCE";
    public static final String MODE_TRAINING = "com.solralio.device.accessibility.mode.TRAINING";
    public static final String MODE_ACCESSIBILITY = "com.solralio.device.accessibility.mode.ACCESSIBILITY";
    public static final String AMOUNT_VOCALIZATION_ENABLED = "com.solralio.device.accessibility.audio.AMOUNT_VOCALIZATION_ENABLED";
    public static final String AMOUNT_VOCALIZATION_DISABLED = "com.solralio.device.accessibility.audio.AMOUNT_VOCALIZATION_DISABLED";
    public static final String MODE_EXTENSION_TRAIN_EDGES = "com.solralio.device.accessibility.mode_extension.TRAIN_EDGES";
    public static final String MODE_EXTENSION_EXPLORATION = "com.solralio.device.accessibility.mode_extension.EXPLORATION";
    public static final String MODE_EXTENSION_SUBMIT_DIGIT = "com.solralio.device.accessibility.mode_extension.SUBMIT_DIGIT";
    public static final String MODE_EXTENSION_DOUBLE_TAP = "com.solralio.device.accessibility.mode_extension.DOUBLE_TAP";
    public static final String MODE_EXTENSION_ENTER_PIN = "com.solralio.device.accessibility.mode_extension.ENTER_PIN";
    public static final String MODE_EXTENSION_NAVIGATE = "com.solralio.device.accessibility.mode_extension.NAVIGATE";
    public static final String COLOR_SCHEME_USER_SELECT = "com.solralio.device.accessibility.color.USER_SELECT";

    /**
     * Options are filtered by mode. ASSISTANCE takes the amount-vocalization and color-scheme
     * options, TRAINING takes the six mode extensions, and every other mode takes only amount
     * vocalization. Options that don't fit are logged and dropped. If several options map to the
     * same extra, the last one wins: passing ENABLED then DISABLED leaves the AMOUNT extra as
     * DISABLED. accessibilityMode must be non-null whenever options are given, because a switch on
     * a null String throws NullPointerException.
     */
    public static void requestMode(Context context, String accessibilityMode, String... params) {
        Log.initialize((Application)context.getApplicationContext());
        Log.i(TAG, "requestMode " + accessibilityMode + " from " + context.getPackageName() + ".");
        Intent intent = new Intent("com.solralio.device.intent.action.REQUEST_ACCESSIBILITY_CHANGE");
        intent.addCategory("com.solralio.device.intent.category.ACCESSIBILITY");
        intent.putExtra("com.solralio.device.intent.extras.ACCESSIBILITY_MODE", accessibilityMode);
        // With null or empty varargs, the intent carries only the action, the category and the
        // mode extra.
        if (params != null) {
            if (params.length > 0) {
                // hasValidParam is reset for each option, so one bad option is warned about
                // without affecting the others.
                for (String par : params) {
                    boolean hasValidParam = false;
                    switch(accessibilityMode) {
                        case "com.solralio.device.accessibility.mode.ASSISTANCE":
                            // An ASSISTANCE request can carry both an AMOUNT and a COLOR_SCHEME
                            // extra in the same intent.
                            switch(par) {
                                case "com.solralio.device.accessibility.audio.AMOUNT_VOCALIZATION_ENABLED":
                                case "com.solralio.device.accessibility.audio.AMOUNT_VOCALIZATION_DISABLED":
                                    hasValidParam = true;
                                    intent.putExtra("com.solralio.device.intent.extras.AMOUNT", par);
                                    break;
                                case "com.solralio.device.accessibility.color.USER_SELECT":
                                    hasValidParam = true;
                                    intent.putExtra("com.solralio.device.intent.extras.COLOR_SCHEME", par);
                                    break;
                            }
                            break;
                        // The TRAINING options all go into the single MODE_EXTENSION extra, so
                        // only the last valid one is kept.
                        case "com.solralio.device.accessibility.mode.TRAINING":
                            switch(par) {
                                case "com.solralio.device.accessibility.mode_extension.TRAIN_EDGES":
                                case "com.solralio.device.accessibility.mode_extension.EXPLORATION":
                                case "com.solralio.device.accessibility.mode_extension.SUBMIT_DIGIT":
                                case "com.solralio.device.accessibility.mode_extension.DOUBLE_TAP":
                                case "com.solralio.device.accessibility.mode_extension.ENTER_PIN":
                                case "com.solralio.device.accessibility.mode_extension.NAVIGATE":
                                    hasValidParam = true;
                                    intent.putExtra("com.solralio.device.intent.extras.MODE_EXTENSION", par);
                                    break;
                            }
                            break;
                        // Covers STANDARD, ACCESSIBILITY and any unrecognized mode string; all of
                        // them accept only amount vocalization.
                        default:
                            switch(par) {
                                case "com.solralio.device.accessibility.audio.AMOUNT_VOCALIZATION_ENABLED":
                                case "com.solralio.device.accessibility.audio.AMOUNT_VOCALIZATION_DISABLED":
                                    hasValidParam = true;
                                    intent.putExtra("com.solralio.device.intent.extras.AMOUNT", par);
                                    break;
                            }
                            break;
                    }

                    if (!hasValidParam) {
                        Log.w(TAG, "Unable to set option " + par + " for mode " + accessibilityMode + ".");
                    }
                }
            }
        }

        // The permission argument restricts delivery to receivers that hold the request-receiver
        // permission.
        context.sendBroadcast(intent, "com.solralio.device.permission.ACCESSIBILITY_REQUEST_RECEIVER");
    }

    /**
     * The filter matches only the changed action with the accessibility category. The permission
     * argument means only broadcasters holding it are delivered. A null handler runs onReceive on
     * the main thread. Returns the current sticky broadcast that matches the filter, or null if
     * there is none.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, Handler handler) {
        Log.initialize((Application)context.getApplicationContext());
        Log.i(TAG, "registerReceiver from " + context.getPackageName() + ".");
        IntentFilter filter = new IntentFilter("com.solralio.device.intent.action.ACCESSIBILITY_CHANGED");
        filter.addCategory("com.solralio.device.intent.category.ACCESSIBILITY");
        return context.registerReceiver(receiver, filter, "com.solralio.device.permission.ACCESSIBILITY_REQUEST_RECEIVER", handler);
    }

    /**
     * All three conditions must hold. Only the presence of the mode extra is checked, not its
     * value, so an unknown mode string still passes.
     */
    public static boolean requestIntentHasRequiredFields(Intent intent) {
        return "com.solralio.device.intent.action.REQUEST_ACCESSIBILITY_CHANGE".equals(intent.getAction()) && intent.hasCategory("com.solralio.device.intent.category.ACCESSIBILITY") && intent.hasExtra("com.solralio.device.intent.extras.ACCESSIBILITY_MODE");
    }

    /**
     * The same check as requestIntentHasRequiredFields, applied to the changed broadcast: it
     * requires the changed action, the accessibility category and a mode extra.
     */
    public static boolean accessibilityChangedIntentHasRequiredFields(Intent i) {
        return "com.solralio.device.intent.action.ACCESSIBILITY_CHANGED".equals(i.getAction()) && i.hasCategory("com.solralio.device.intent.category.ACCESSIBILITY") && i.hasExtra("com.solralio.device.intent.extras.ACCESSIBILITY_MODE");
    }

    static {
        TAG = AccessibilityManager.class.getName();
    }
}
