/*
 * Shows a non-cancelable dialog listing what a collection box holds per denomination, under a
 * heading that depends on why the dialog was opened. The title is chosen once from the boolean
 * flag and the collect's total. The adapter is built from the collect's pieces per denomination,
 * and the only button dismisses.
 */
package com.solvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.solvovex.CoinAcceptor;
import com.solvovex.dialog.adapter.AdapterDialogGetCollectionBox;
import com.solvovex.utility.cash.StackerCollect;

public class DialogGetCollectionBox extends Dialog {
    private final String TAG = "DialogGetCollectionBox";
    private RecyclerView getListCollectionBox;
    private TextView getListCollectionBoxTitle;
    private Button validButton;
    private StackerCollect stackerCollect;
    private AdapterDialogGetCollectionBox adapterDialogGetCollectionBox;
    private Context ctx;

    public DialogGetCollectionBox(Activity ctx, CoinAcceptor coinAcceptor, StackerCollect listCollectionBoxToAsk, boolean calledOnCsimpleAction){
        super(ctx);

        setCancelable(false);
        setContentView(R.layout.dialog_get_collection_box);

        this.ctx = ctx;
        getListCollectionBox = findViewById(R.id.get_list_collection_box);
        getListCollectionBoxTitle = findViewById(R.id.get_list_collection_box_title);
        validButton = findViewById(R.id.valid_button);

        validButton.setOnClickListener(this::onValid);
        this.stackerCollect = listCollectionBoxToAsk;

        // The total is read once here, so the title does not follow later changes to the collect.
        float total = listCollectionBoxToAsk.getTotalInStackerCollect();
        // With the flag set, a positive total picks the not-empty insertion title showing the
        // total, and zero or less picks the empty title with no number. Without the flag, the
        // removal title always shows the total, so 0f prints as "0.0".
        if (calledOnCsimpleAction){
            if (total > 0)
                getListCollectionBoxTitle.setText(this.ctx.getResources().getString(R.string.get_collection_box_title_on_insertion_not_empty, String.valueOf(total)));
            else
                this.getListCollectionBoxTitle.setText(this.ctx.getResources().getString(R.string.get_collection_box_title_on_insertion_empty));
        } else this.getListCollectionBoxTitle.setText(this.ctx.getResources().getString(R.string.get_collection_box_title_on_removal, String.valueOf(total)));

        // The adapter gets the per-denomination pieces exactly as getPieceForDenomination returns
        // them.
        adapterDialogGetCollectionBox = new AdapterDialogGetCollectionBox(ctx, this.stackerCollect.getPieceForDenomination());
        getListCollectionBox.setAdapter(adapterDialogGetCollectionBox);

        // RecyclerView lays out nothing until it has both an adapter and a layout manager, so
        // setting the layout manager after the adapter still works.
        getListCollectionBox.setLayoutManager(new LinearLayoutManager(this.ctx));

        adapterDialogGetCollectionBox.notifyDataSetChanged();
        setRatio();
    }

    /**
     * Only dismisses; nothing is sent to the coin acceptor.
     */
    private void onValid(View view) {
        dismiss();
    }

    /**
     * Width is width_dialog_percent percent of the display width, so 80 on a 1080-pixel display
     * gives 864 pixels. Height wraps the content, and the window is centred and dimmed at 0.5.
     */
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
}
