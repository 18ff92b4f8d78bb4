// Stand-in for the Android Five Stars rating dialog library (not served by Maven Central): counts the
// launches, and past the given number asks for a rating once; four stars or more open the store page,
// fewer go to the negative review listener.
package com.fivestarrating;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class FiveStarsDialog {

    private static final String PREFERENCES = "five_stars_dialog";
    private static final String LAUNCHES = "launches";
    private static final String DISABLED = "disabled";

    private final Context context;
    private final int positive;
    private final int negative;
    private final int neutral;
    private String rateText = "";
    private String title = "";
    private boolean forceMode = false;
    private NegativeReviewListener negativeReviewListener;
    private ReviewListener reviewListener;

    public FiveStarsDialog(Context context, String supportEmail, int positive, int negative, int neutral) {
        this.context = context;
        this.positive = positive;
        this.negative = negative;
        this.neutral = neutral;
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FiveStarsDialog setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
        return this;
    }

    public FiveStarsDialog setNegativeReviewListener(NegativeReviewListener listener) {
        this.negativeReviewListener = listener;
        return this;
    }

    public FiveStarsDialog setReviewListener(ReviewListener listener) {
        this.reviewListener = listener;
        return this;
    }

    /**
     * Counts this launch and shows the dialog once the count reaches the given number, unless it was
     * answered before.
     */
    public void showAfter(int launches) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        int count = preferences.getInt(LAUNCHES, 0) + 1;
        preferences.edit().putInt(LAUNCHES, count).apply();
        if (count >= launches && !preferences.getBoolean(DISABLED, false))
            show();
    }

    private void show() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(rateText);
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        layout.addView(text);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(positive, (dialog, which) -> {
                    preferences.edit().putBoolean(DISABLED, true).apply();
                    int stars = (int) ratingBar.getRating();
                    if (reviewListener != null)
                        reviewListener.onReview(stars);
                    if (stars >= 4 || forceMode) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    } else if (negativeReviewListener != null) {
                        negativeReviewListener.onNegativeReview(stars);
                    }
                })
                .setNegativeButton(negative, null)
                .setNeutralButton(neutral, (dialog, which) -> preferences.edit().putBoolean(DISABLED, true).apply())
                .show();
    }

    public interface NegativeReviewListener {
        void onNegativeReview(int stars);
    }

    public interface ReviewListener {
        void onReview(int stars);
    }
}
