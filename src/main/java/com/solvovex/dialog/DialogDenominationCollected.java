/*
 * Shows a non-cancelable dialog listing how many pieces of each denomination were collected, with
 * a total line under the list. The constructor inflates the layout, builds an inner adapter from
 * the given map and sizes the window. The inner adapter copies the map into two parallel arrays
 * and renders one text row per entry. The only way out is the button, which dismisses the dialog.
 */
package com.solvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.solvovex.utility.cash.Denomination;

import java.util.Map;

public class DialogDenominationCollected extends Dialog {
    private final String TAG = "DialogDenominationCollected";

    private LinearLayout allView;
    private RecyclerView recyclerView;
    private RecyclerView recyclerViewDenominationCollected;
    private Map<Denomination, Integer> listDenominationCollected;
    private AdapterDenominationCollected adapterDenominationCollected;
    private Button validButton;
    private float total;
    /**
     * Read by setRatio and by the inner adapter to inflate rows and load string resources, so it
     * must be set before either of them runs.
     */
    private Activity ctx;

    public DialogDenominationCollected(Activity ctx, Map<Denomination, Integer> listDenominationCollected, float total, DialogCollect.DialogCollectInterface dci) {
        super(ctx);

        setCancelable(false);
        setContentView(R.layout.dialog_denomination_collected);

        allView = findViewById(R.id.all_view);
        this.listDenominationCollected = listDenominationCollected;
        this.total = total;
        this.ctx = ctx;
        // The total goes through String.valueOf before it is placed in the collect_total string,
        // so 12.5f shows as "12.5" and a whole 10f shows as "10.0".
        String collectTotal = ctx.getResources().getString(R.string.collect_total, String.valueOf(total));

        recyclerView = findViewById(R.id.list_denomination_collected);
        validButton = findViewById(R.id.valide_button);
        // The dialog is non-cancelable, so this click is how the user closes it.
        validButton.setOnClickListener(view -> {
            dismiss();
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        // The adapter copies keys and counts out of the map at this point, so later changes to the
        // map do not reach the list.
        adapterDenominationCollected = new AdapterDenominationCollected(listDenominationCollected);
        recyclerView.setAdapter(adapterDenominationCollected);
        adapterDenominationCollected.notifyDataSetChanged();

        TextView editText = findViewById(R.id.collect_total);
        editText.setText(collectTotal);

        setRatio();
    }

    /**
     * Sets the window width to a percentage of the display width, taken from the
     * width_dialog_percent integer resource. For example, 80 on a 1080-pixel-wide display gives
     * 1080 * 0.8 = 864 pixels. Height wraps the content, the window is centred with y = 5 and
     * dimmed behind at 0.5. Nothing changes if the dialog has no window.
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

    /**
     * Row i shows denominations[i] with nbPieces[i], filled in the map's keySet iteration order.
     * For example, {A=3, B=1} iterated as A then B gives [A, B] and [3, 1].
     */
    class AdapterDenominationCollected extends RecyclerView.Adapter<AdapterDenominationCollected.ViewHolder>{
        private Denomination[] denominations;
        private int[] nbPieces;

        AdapterDenominationCollected(Map<Denomination, Integer> listDenominationCollected){
            denominations = new Denomination[listDenominationCollected.size()];
            nbPieces = new int[listDenominationCollected.size()];

            int i = 0;
            for (Denomination denomination : listDenominationCollected.keySet()){
                this.denominations[i] = denomination;
                // A key mapped to a null count throws a NullPointerException here when it is
                // unboxed into the int array.
                this.nbPieces[i] = listDenominationCollected.get(denomination);
                i++;
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_denomination_collected_adapter, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Indexes by the holder's adapter position rather than the position argument. The
            // arrays never change after construction, so they stay the same length that
            // getItemCount reports.
            int layoutAdapterPosition = holder.getAdapterPosition();
            Denomination denomination = this.denominations[layoutAdapterPosition];
            int nbPiece = this.nbPieces[layoutAdapterPosition];

            // Fills piece_insertd with the count, the denomination value and its currency's ISO
            // 4217 code, in that order.
            String pieceCollected = ctx.getResources().getString(R.string.piece_insertd, String.valueOf(nbPiece), String.valueOf(denomination.getValue()), denomination.getDevise().getISO4217());
            holder.textView.setText(pieceCollected);
        }

        @Override
        public int getItemCount() {
            return denominations.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            private TextView textView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.piece_collected);
            }
        }
    }

    /**
     * Returns the root of the view tree that contains all_view, not all_view itself.
     */
    public View getView(){
        return allView.getRootView();
    }
}
