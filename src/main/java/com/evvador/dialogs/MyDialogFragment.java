/*
 * Fragment version of the dialog shell, configured through its arguments Bundle. onCreate reads
 * the content layout, gravity and the three button title resources; onCreateView inflates the
 * shell and inserts the content; onResume sizes and dims the window. The buttons exist only after
 * onCreateView, so the listener setters and the title setters must be called after it. The
 * visibility setters may be called earlier, because they store the value that onCreateView
 * applies.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evvador.R;
import com.evvador.utility.Debug;

public class MyDialogFragment extends DialogFragment {

    public static final String TAG = "MyDialogFragment";

    private View mainView;
    private LinearLayout mainLayout, topLayout;
    private Context context;
    private Button negativeButton, positiveButton, neutralButton;

    private TextView titleTextView, subtitleTextView;
    private int positive, negative, neutral;

    /**
     * Stored defaults that onCreateView applies; the visibility setters can change them before the
     * view exists.
     */
    private int positiveVisibility = View.VISIBLE, negativeVisibility = View.VISIBLE, neutralVisibility = View.GONE;

    private int gravityDefault;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Debug.d(TAG, "onCreate() is called");
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment needs arguments with at
        // least the layout key. A missing int key reads as 0.
        mainView = View.inflate(getContext(), getArguments().getInt("layout"), null);
        gravityDefault = getArguments().getInt("gravity");
        this.positive = getArguments().getInt("positive");
        this.negative = getArguments().getInt("negative");
        this.neutral = getArguments().getInt("neutral");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Debug.d(TAG, "onCreateView() is called");

        View v = inflater.inflate(R.layout.dialog_main_view, container, false);

        // The fragment's dialog cannot be dismissed by Back or an outside touch.
        this.setCancelable(false);
        // context is taken from the host activity here, so setTitle(int) and setSubTitle(int) work
        // only after this point.
        context = getActivity();

        mainLayout = v.findViewById(R.id.main_layout);
        topLayout = v.findViewById(R.id.top_layout);

        topLayout.setVisibility(View.GONE);

        positiveButton = v.findViewById(R.id.positive);
        negativeButton = v.findViewById(R.id.negative);
        neutralButton = v.findViewById(R.id.neutral);
        titleTextView = v.findViewById(R.id.txt_dia);
        subtitleTextView = v.findViewById(R.id.txt_sub_dia);

        // Each int setter wraps setText in a try, so a bad title resource, such as 0 from a
        // missing argument, is logged instead of thrown.
        setNegativeButton(this.negative, null);
        setPositiveButton(this.positive, null);
        setNeutralButton(this.neutral, null);

        positiveButton.setVisibility(positiveVisibility);
        negativeButton.setVisibility(negativeVisibility);
        neutralButton.setVisibility(neutralVisibility);

        mainLayout.addView(mainView);

        return v;
    }

    public void setNegativeButton(final int title, final Object listener)
    {
        try {
            negativeButton.setText(title);
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    public void setPositiveButton(final int title, final Object listener)
    {
        try {
            positiveButton.setText(title);
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    public void setNeutralButton(final int title, final Object listener) {
        try {
            neutralButton.setText(title);
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    public void setNeutralButton(final String title, final Object listener) {
        // Unlike the int overload, this one has no try and needs the button to exist already.
        neutralButton.setText(title);
    }

    public void setSubTitle(CharSequence message) {
        if(message == null || message.toString().trim().isEmpty()) {
            return;
        }
        subtitleTextView.setText(message);
        subtitleTextView.setVisibility(View.VISIBLE);
    }

    public void setSubTitle(int resId) {
        setSubTitle(context.getString(resId));
    }

    public void setTitle(CharSequence message) {
        if(message == null || message.toString().trim().isEmpty()) {
            return;
        }
        titleTextView.setText(message);
        topLayout.setVisibility(View.VISIBLE);
    }

    public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }

    public void setPositiveListener(View.OnClickListener listener) {
        // Attached straight to the button, so a later call replaces the earlier listener at once.
        this.positiveButton.setOnClickListener(listener);
    }

    public void setNeutralListener(View.OnClickListener listener) {
        this.neutralButton.setOnClickListener(listener);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        this.negativeButton.setOnClickListener(listener);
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
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();

        if(window == null)
            return;

        Point point = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(point);
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // full_width is optional: when it is absent, or there are no arguments, the width comes
        // from the width_dialog_percent resource.
        boolean fullWidth = false;
        if(getArguments() != null)
            fullWidth = getArguments().getBoolean("full_width");

        float percent = getResources().getInteger(R.integer.width_dialog_percent) / 100.0F;
        float widthF = fullWidth ? 1.0F : percent;
        // Width is a share of the display width. E.g. on a 1080-pixel display a percent value of
        // 80 gives 864 pixels, and full_width gives all 1080.
        int widthDialog = (int) (point.x * widthF);
        int heightDialog = ViewGroup.LayoutParams.WRAP_CONTENT;

        layoutParams.width = widthDialog;
        layoutParams.height = heightDialog;
        layoutParams.gravity = Gravity.CENTER;

        // Dims what is behind at half strength, and y moves the centered window 5 pixels off
        // center.
        layoutParams.dimAmount = 0.5f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.y = 5;

        window.setAttributes(layoutParams);

    }

    public DialogFragment get() {
        return this;
    }

}
