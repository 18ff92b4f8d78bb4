/*
 * Shows a non-cancelable coin-acceptor error dialog that closes itself once the acceptor reports
 * idle. One constructor shows a title and an animated image loaded by Glide from a URL, with a
 * reset button. The other shows a plain error layout with a dismiss button and a reset button
 * whose handling depends on the acceptor type. Calling show starts a background thread that checks
 * the acceptor about once a second and dismisses the dialog when it is idle or no longer showing.
 * Reset asks the acceptor to reset, then disables buttons and shows a progress bar.
 */
package com.solvovex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvador.R;
import com.solvovex.CoinAcceptor;

public class DialogErrorGif extends Dialog{

    private final String TAG = "DialogErrorGif";
    private Context ctx;
    /**
     * Refers to the polling thread started by the latest call to show; each call to show starts a
     * new thread.
     */
    private Thread askCoinAcceptorStatus;
    private CoinAcceptor coinAcceptor;
    private String urlOfGIF;
    private ImageView imageView;
    private Button reset;
    private Button valid;
    private ProgressBar progressBar;
    private TextView errorGifTitle;

    public DialogErrorGif(Context ctx, CoinAcceptor coinAcceptor, String typeError, String urlOfGIF){
        super(ctx);

        setCancelable(false);
        setContentView(R.layout.dialog_error_gif);
        this.urlOfGIF = urlOfGIF;
        this.coinAcceptor = coinAcceptor;

        imageView = findViewById(R.id.image_view);
        reset = findViewById(R.id.reset);
        reset.setOnClickListener(this::onResetGif);
        // The progress bar id comes from the com.fenmeza R class, not com.evvador, so the inflated
        // layout must contain a view with that id for the reset handlers to show it.
        progressBar = findViewById(com.fenmeza.R.id.progressBar);
        errorGifTitle = findViewById(R.id.error_gif_title);

        errorGifTitle.setText(ctx.getResources().getString(R.string.error_gif_title, typeError));
        // ctx must be set before setRatio, which reads the width percentage through it.
        this.ctx = ctx;
        // Glide loads the image asynchronously into imageView, so the dialog can appear before the
        // animation does.
        Glide.with(ctx).load(urlOfGIF).into(imageView);
        setRatio();
    }

    /**
     * Plain error dialog. Reset is hidden for SolviTec and RENVOVEX and only wired for GLORY; for
     * any other type the button stays visible with no listener.
     */
    public DialogErrorGif(Context ctx, CoinAcceptor coinAcceptor){
        super(ctx);

        this.ctx = ctx;
        setCancelable(false);
        setContentView(R.layout.dialog_error);
        this.coinAcceptor = coinAcceptor;

        reset = findViewById(R.id.reset);

        switch (coinAcceptor.getTypeCoinAcceptor()){
            case SolviTec:
            case RENVOVEX:
                reset.setVisibility(View.GONE);
                break;
            case GLORY:
                reset.setOnClickListener(this::onReset);
                break;
        }

        valid = findViewById(R.id.valid);
        // Because the dialog is non-cancelable, this button is the only way to close the plain
        // dialog before the acceptor goes idle.
        valid.setOnClickListener(view -> {
            this.dismiss();
        });
        progressBar = findViewById(com.fenmeza.R.id.progressBar);

        setRatio();
    }

    private void setRatio(){
        Window window = getWindow();
        if (window == null) return;

        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        int width = size.x;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        float percent = (float)ctx.getResources().getInteger(R.integer.width_dialog_percent) / (float)100;
        layoutParams.width = (int) (width * percent);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.dimAmount = 0.5f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.y = 5;

        window.setAttributes(layoutParams);
    }

    /**
     * The polling thread starts only after super.show(), because its loop runs while isShowing().
     * Started earlier, it would leave the loop at once and dismiss the dialog.
     */
    @Override
    public void show() {
        super.show();
        shouldBeDisplay();
    }

    private void onResetGif(View view){
        coinAcceptor.resetCoinAcceptor();
        progressBar.setVisibility(View.VISIBLE);
        reset.setEnabled(false);
    }

    /**
     * Uses valid, which only the plain-layout constructor assigns, so this handler is attached
     * only there; onResetGif does not touch valid.
     */
    private void onReset(View view){
        coinAcceptor.resetCoinAcceptor();
        valid.setEnabled(false);
        reset.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void shouldBeDisplay(){
        final AskCoinAcceptorStatusRunnable askCoinAcceptorStatusRunnable = new AskCoinAcceptorStatusRunnable();
        askCoinAcceptorStatus = new Thread(askCoinAcceptorStatusRunnable);
        askCoinAcceptorStatus.start();
    }

    private class AskCoinAcceptorStatusRunnable implements Runnable{
        @Override
        public void run() {
            // The thread sleeps before each check, so the dialog stays for about a second even
            // when the acceptor is already idle. An interrupt is printed and the loop carries on.
            while (DialogErrorGif.this.isShowing()){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (coinAcceptor.isIdle()) break;
            }

            Log.e(TAG, "DialogErrorGif est terminé");
            // Reached both when the acceptor became idle and when the dialog stopped showing for
            // some other reason.
            dismiss();
        }
    }
}
