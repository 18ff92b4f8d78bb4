/*
 * Shows a notice dialog that cannot be cancelled and closes only through its valid button, sized
 * to a share of the screen width read from a resource percentage.
 */
package com.solvovex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evvador.R;

public class DialogCollectFull extends Dialog {
    private final String TAG = "DialogCollectFull";

    private Context context;

    private Button validButton;

    public DialogCollectFull(Context ctx) {
        super(ctx);

        // Back presses and outside taps do not close it, so the button's dismiss is the only way
        // out.
        this.setCancelable(false);
        this.setContentView(R.layout.dialog_collect_full);

        this.validButton = (Button) findViewById(R.id.valid_button);
        this.validButton.setOnClickListener(v -> dismiss());

        this.context = ctx;

        setRatio();
    }

    private void setRatio() {
        Window window = this.getWindow();
        if(window == null) return;

        Point screenSize = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(screenSize);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Example: a screen 1080 px wide and a resource value of 80 give 1080 × 0.80 = 864 px of
        // width, while the height wraps the content.
        float widthPercent = this.context.getResources().getInteger(R.integer.width_dialog_percent) / 100F;
        layoutParams.width = (int) (screenSize.x * widthPercent);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        // Dims the screen behind at half strength, centres the window and offsets it 5 pixels on
        // y.
        layoutParams.dimAmount=0.5f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.y = 5;
        window.setAttributes(layoutParams);
    }
}
