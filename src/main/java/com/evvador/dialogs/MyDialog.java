/*
 * Builds the shared dialog shell: a title row, the caller's content view and up to three buttons,
 * in a window placed by a chosen gravity. Listener and visibility setters record values in fields,
 * and show() applies them to the buttons just before displaying, so listeners must be set before
 * show(). The visibility setters also update the button at once. The title and subtitle stay
 * hidden until a non-blank text is set.
 */
package com.evvador.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.utility.Debug;

public class MyDialog extends Dialog {

    public static final String TAG = "MyDialog";

    private final View mainView;
    private final LinearLayout layoutWithButtons, topLayout;
    private final Context context;
    private final Button negativeButton, positiveButton, neutralButton;
    private final TextView titleTextView, subtitleTextView;

    /**
     * Held until show() attaches them; a listener that is still null leaves that button with no
     * click action.
     */
    private View.OnClickListener negativeListener, positiveListener, neutralListener;

    /**
     * Defaults are positive and negative visible and neutral gone; show() reapplies whatever was
     * last stored.
     */
    private int positiveVisibility, negativeVisibility, neutralVisibility;

    private final int gravityDefault;

    public MyDialog(Context context, View view) {
        this(context, view, R.string.valid, R.string.back, R.string.action_cancel, Gravity.TOP);
    }

    public MyDialog(Context context, View view, int positiveButtonTitle, int negativeButtonTitle, int neutralButtonTitle) {
        this(context, view, positiveButtonTitle, negativeButtonTitle, neutralButtonTitle, Gravity.TOP);
    }

    public MyDialog(Context context, View view, int gravity) {
        this(context, view, R.string.valid, R.string.back, R.string.action_cancel, gravity);
    }

    /**
     * Main constructor: the dialog cannot be cancelled by Back or an outside touch, and the soft
     * keyboard resizes the window instead of covering it.
     */
    public MyDialog(Context context, View view, int positiveButtonTitle, int negativeButtonTitle, int neutralButtonTitle, int gravity) {
        super(context, R.style.ThemeOverlayAppMaterialAlertDialog);
        setContentView(R.layout.dialog_main_view);

        setCancelable(false);
        this.context = context;
        mainView = view;
        gravityDefault = gravity;

        LinearLayout mainLayout = findViewById(R.id.main_layout);
        topLayout = findViewById(R.id.top_layout);
        layoutWithButtons = findViewById(R.id.layoutWithButtons);

        topLayout.setVisibility(View.GONE);

        positiveButton = this.findViewById(R.id.positive);
        negativeButton = this.findViewById(R.id.negative);
        neutralButton = this.findViewById(R.id.neutral);
        titleTextView = this.findViewById(R.id.txt_dia);
        subtitleTextView = this.findViewById(R.id.txt_sub_dia);

        // Only the button texts are set here; the neutral button stays hidden until
        // setNeutralVisibility or setNeutralButton(String, ...) shows it.
        setNegativeButton(negativeButtonTitle, null);
        setPositiveButton(positiveButtonTitle, null);
        setNeutralButton(neutralButtonTitle, null);

        positiveVisibility = View.VISIBLE;
        negativeVisibility = View.VISIBLE;
        neutralVisibility = View.GONE;

        mainLayout.addView(view);
        setRatio();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void setButtonsVertical() {
        // Vertical stacking with full-width buttons applies only when the left_drawer resource is
        // false; otherwise the call does nothing.
        if(!getContext().getResources().getBoolean(R.bool.left_drawer)) {
            layoutWithButtons.setOrientation(LinearLayout.VERTICAL);
            positiveButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            negativeButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            neutralButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setNegativeButton(final int title, final Object listener)
    {
        negativeButton.setText(title);
    }

    public void setPositiveButton(final int title, final Object listener)
    {
        positiveButton.setText(title);
    }

    public void setNeutralButton(final int title, final Object listener) {
        neutralButton.setText(title);
    }

    public void setNeutralButton(final String title, final Object listener) {
        // A View passed as listener hides the neutral button. Otherwise a non-empty title shows
        // it, and a null or empty title leaves it unchanged.
        if(listener instanceof View) {
            neutralButton.setVisibility(View.GONE);
            neutralVisibility = View.GONE;
        } else if(title != null && !title.isEmpty()) {
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(title);
            neutralVisibility = View.VISIBLE;
        }
    }

    private void setRatio() {
        Point point = new Point();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Height wraps the content and gravity comes from the constructor; with Gravity.TOP the
        // window is also offset 5 pixels from the top edge.
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = gravityDefault;
        if(gravityDefault == Gravity.TOP)
            layoutParams.y = 5;
    }

    /**
     * This and the next two methods edit the same window attributes, so the last one called wins;
     * e.g. setWrapContent after setFullScreen gives a wrap-content window.
     */
    public void setFullWidth() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

    }

    public void setWrapContent() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
    }

    public void setFullScreen() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
    }

    public Button getNeutralButton() {
        return neutralButton;
    }

    public void setSubTitle(CharSequence message) {
        // Blank input such as "   " is ignored, leaving any earlier subtitle and its visibility as
        // they were.
        if(message == null || message.toString().trim().isEmpty()) {
            return;
        }
        subtitleTextView.setText(message);
        subtitleTextView.setVisibility(View.VISIBLE);
    }

    public void setSubTitle(int resId) {
        setSubTitle(context.getString(resId));
    }

    @Override
    public void setTitle(CharSequence message) {
        // The title row is made visible only here, so a dialog whose title is never set keeps it
        // gone.
        if(message == null || message.toString().trim().isEmpty()) {
            return;
        }
        titleTextView.setText(message);
        topLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }

    public View getView() {
        return mainView;
    }

    public void setPositiveListener(View.OnClickListener listener) {
        this.positiveListener = listener;
    }

    public void setNeutralListener(View.OnClickListener listener) {
        this.neutralListener = listener;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        this.negativeListener = listener;
    }

    public void setPositiveVisibility(int visibility) {
        if(positiveButton != null)
            positiveButton.setVisibility(visibility);
        this.positiveVisibility = visibility;
    }

    public void setNegativeVisibility(int visibility) {
        if(negativeButton != null)
            negativeButton.setVisibility(visibility);
        this.negativeVisibility = visibility;
    }

    public void setNeutralVisibility(int visibility) {
        if(neutralButton != null)
            neutralButton.setVisibility(visibility);
        this.neutralVisibility = visibility;
    }

    @Override
    public void show() {
        // Applied on every call, so values changed between two show() calls take effect on the
        // second.
        this.positiveButton.setOnClickListener(this.positiveListener);
        setPositiveVisibility(this.positiveVisibility);
        this.negativeButton.setOnClickListener(this.negativeListener);
        setNegativeVisibility(this.negativeVisibility);
        this.neutralButton.setOnClickListener(this.neutralListener);
        setNeutralVisibility(this.neutralVisibility);
        Debug.d(TAG, "show() is called");

        Debug.d(TAG, "isShowing = " + isShowing());
        super.show();
        Debug.d(TAG, "isShowing = " + isShowing());
    }

    public Dialog get() {
        return this;
    }

}
