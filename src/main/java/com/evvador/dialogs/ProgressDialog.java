/*
 * Provides a dialog with no buttons that shows a title, a progress bar and an optional icon.
 * ProductHistoryStockDialog uses it as the waiting indicator handed to its requests. The title is
 * kept in a field so that getTitle returns it, and setTitle updates both that field and the view.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvador.R;

public class ProgressDialog extends MyDialog {

    private final TextView titleTextView;
    private final ProgressBar progressBar;
    private final ImageView imageView;
    private String title;

    public ProgressDialog(Context ctx, String title) {
        super(ctx, View.inflate(ctx, R.layout.progress_dialog, null), 16);

        this.title = title;

        titleTextView = (TextView) getView().findViewById(R.id.title);
        progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
        imageView = (ImageView) getView().findViewById(R.id.imageView);

        // The icon stays hidden until withIcon is called.
        imageView.setVisibility(View.GONE);

        // A null title leaves the title view as the layout defines it. A later setTitle(null)
        // hides it.
        if (this.title != null)
            setTitle(this.title);

        setPositiveVisibility(View.GONE);
        setNegativeVisibility(View.GONE);

    }

    public void withIcon(int id) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(id);
    }

    /**
     * Buttons are hidden by default, so this is the only way to show the neutral button, wired to
     * the given listener.
     */
    public void setAbort(View.OnClickListener listener) {
        setNeutralVisibility(View.VISIBLE);
        setNeutralListener(listener);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Getter for progress bar.
     *
     * @return Reference to progress bar.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Allow to change progress dialog message.
     *
     * @param title Progress dialog message.
     */
    public void setTitle(final String title) {
        // The view is touched only once it has been looked up, but the title is always stored, so
        // getTitle still returns it.
        if (titleTextView != null) {
            if(title == null) {
                titleTextView.setVisibility(View.GONE);
            } else {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(title);
            }
        }
        this.title = title;
    }
}
