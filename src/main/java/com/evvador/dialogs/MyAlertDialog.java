/*
 * Shows a single-button message dialog whose text can be plain or HTML and whose positive button
 * runs an optional Callable. Every constructor chains into the six-argument one, which fills the
 * text, hides the negative button and wires the click handler. The handler reads the callable and
 * strict mode from fields at click time, so setCallable and setStrictMode also change a dialog
 * that is already shown.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.utility.Debug;

import java.util.concurrent.Callable;

public class MyAlertDialog extends MyDialog {

    public static final String TAG = "AlertDialog";

    private Callable<Void> callable;
    private final TextView textView;
    private final ImageView imageView1;
    private boolean strictMode;

    public MyAlertDialog(int title, String text, Context context, Callable<Void> callable) {
        this(context.getString(title), text, context, callable);
    }

    public MyAlertDialog(int title, int text, Context context, Callable<Void> callable) {
        this(context.getString(title), context.getString(text), context, callable);
    }

    public MyAlertDialog(String title, String text, Context context, Callable<Void> callable) {
        this(title, text, context, false, callable);
    }

    public MyAlertDialog(String title, String text, Context context, Callable<Void> callable, boolean strictMode) {
        // isHtml is fixed to false here, so text given with strict mode is always shown as plain
        // text.
        this(title, text, context, false, callable, strictMode);
    }

    public MyAlertDialog(String title, String text, Context context, boolean isHtml, Callable<Void> callable) {
        this(title, text, context, isHtml, callable, false);
    }

    public MyAlertDialog(String title, String text, Context context, boolean isHtml, Callable<Void> callable, boolean strictMode) {
        super(context, View.inflate(context, R.layout.confirm_dialog, null), Gravity.CENTER_VERTICAL);
        setTitle(title);
        this.strictMode = strictMode;
        this.callable = callable;
        textView = getView().findViewById(R.id.textView1);
        imageView1 = getView().findViewById(R.id.imageView1);

        if(isHtml) {
            // From Android N the HTML mode flag is passed explicitly; older versions only offer
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView.setText(Html.fromHtml(text));
            }
        } else {
            textView.setText(text);
        }

        setNegativeVisibility(View.GONE);
        setPositiveListener(v -> {
            // In the default, non-strict mode the dialog is dismissed before the callable runs. In
            // strict mode it stays open, and the callable has to close it if needed.
            if(!this.strictMode) {
                dismiss();
            }
            try {
                if(this.callable != null)
                    this.callable.call();
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        });

    }

    public void setImageView(int resourceId) {
        // The image is hidden by default and becomes visible only when a resource is set here.
        imageView1.setVisibility(View.VISIBLE);
        imageView1.setImageResource(resourceId);
    }

    public void setCallable(Callable<Void> callable) {
        this.callable = callable;
    }

    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    public TextView getTextView() {
        return textView;
    }

}
