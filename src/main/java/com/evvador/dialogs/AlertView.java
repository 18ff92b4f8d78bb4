/*
 * Static helpers that show a single-message dialog or a two-button confirmation, forwarding the
 * button presses to optional callables.
 */
package com.evvador.dialogs;

import android.content.Context;

import java.util.concurrent.Callable;

public class AlertView {

    public static void showError(String string, Context context) {
        AlertView.showAlert(null, string, context, null);
    }

    /**
     * Resolves the string resource first, then shows an untitled alert with no callback.
     */
    public static void showError(int string, Context context) {
        AlertView.showAlert(null, context.getString(string), context, null);
    }

    public static void showAlert(String title, String message, Context context, final Callable<Void> method) {
        new MyAlertDialog(title, message, context, method).show();
    }

    @Deprecated
    public static void confirmAlert(int title, int message, String yes, String no,  Context context, final Callable<Void> validCallable, final Callable<Void> cancelCallable) {
        // Each button callback is optional; a null callable does nothing. An exception thrown by a
        // callable is printed rather than propagated, so it never escapes the click handler.
        new ConfirmDialog(title, message, yes, no, context) {

            @Override
            public void onCancel() {
                if (cancelCallable != null) {
                    try {
                        cancelCallable.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onValid() {
                if (validCallable != null) {
                    try {
                        validCallable.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.show();


    }

}
