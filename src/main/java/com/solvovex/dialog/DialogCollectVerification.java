/*
 * Shows, after a collection, one row per denomination comparing the count before with the count
 * after, pairing the two maps by face value. The constructor builds the rows and hands them to a
 * RecyclerView adapter. Each row shows the value, the total after, the total before and their
 * difference. The window is then sized to a share of the screen width, and the dialog cannot be
 * cancelled, so it closes only through its valid button.
 */
package com.solvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.solvovex.utility.cash.Denomination;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DialogCollectVerification extends Dialog {
    private Activity context;

    private Button validButton;
    private TextView collectVerificationText;

    private RecyclerView listDenominatonCollected;

    private List<DenominationBeforeAfterCollect> listDenominationBeforeAfterCollect;

    public DialogCollectVerification(Activity ctx, Map<Denomination, Integer> listDenominationAfter, float totalCollected, Map<Denomination, Integer> listDenominationBefore) {
        super(ctx);

        this.setContentView(R.layout.dialog_collect_verification);
        this.setCancelable(false);

        this.context = ctx;

        validButton = (Button) findViewById(R.id.valid_button);
        validButton.setOnClickListener(v -> dismiss());

        listDenominatonCollected = (RecyclerView) findViewById(R.id.list_denomination_collect);
        listDenominatonCollected.setLayoutManager(new LinearLayoutManager(ctx));

        collectVerificationText = (TextView) findViewById(R.id.collect_verification_text);
        collectVerificationText.setText(Html.fromHtml(ctx.getResources().getString(R.string.collect_verification)));

        listDenominationBeforeAfterCollect = new ArrayList<>();

        // Rows come from the before map only, so a denomination present only in the after map gets
        // no row; map iteration order sets row order.
        for (Denomination denominationBefore : listDenominationBefore.keySet()) {
            // Stays 0 when the after map is null, is empty or has no matching value, so a fully
            // emptied denomination shows zero after.
            int nbAfter = 0;

            if (listDenominationAfter != null && listDenominationAfter.size() > 0) {
                for (Denomination denominationAfter : listDenominationAfter.keySet()) {
                    // Matches by value rather than by key, so two distinct Denomination objects
                    // with the same value still pair up; if several after keys share a value, the
                    // last one iterated wins.
                    if (denominationBefore.getValue() == denominationAfter.getValue())
                        nbAfter = listDenominationAfter.get(denominationAfter);
                }
            }

            // Example: before {2: 10} and after {2: 3} give a row with nbBefore 10 and nbAfter 3.
            listDenominationBeforeAfterCollect.add(new DenominationBeforeAfterCollect(denominationBefore,
                    listDenominationBefore.get(denominationBefore),
                    nbAfter));
        }

        AdapterListDenominationCollected adapterListDenominationCollected = new AdapterListDenominationCollected(listDenominationBeforeAfterCollect);
        listDenominatonCollected.setAdapter(adapterListDenominationCollected);
        adapterListDenominationCollected.notifyDataSetChanged();

        setRatio();
    }

    private void setRatio() {
        Window window = this.getWindow();
        if(window == null) return;

        Point screenSize = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(screenSize);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Same sizing as the other dialogs: 1080 px of screen width at 80 percent gives 864 px.
        float widthPercent = this.context.getResources().getInteger(R.integer.width_dialog_percent) / 100F;
        layoutParams.width = (int) (screenSize.x * widthPercent);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.dimAmount=0.5f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.y = 5;
        window.setAttributes(layoutParams);
    }

    /**
     * Pairs a denomination with its counts before and after; each total multiplies the face value
     * by a count, e.g. value 2 with 10 before gives totalBefore 20.
     */
    class DenominationBeforeAfterCollect {
        private Denomination denomination;
        int  nbBefore;
        int  nbAfter;

        public DenominationBeforeAfterCollect(Denomination denomination, int nbBefore, int nbAfter) {
            this.denomination = denomination;
            this.nbBefore = nbBefore;
            this.nbAfter = nbAfter;
        }

        public float totalAfter() {
            return this.denomination.getValue() * nbAfter;
        }

        public float totalBefore() {
            return this.denomination.getValue() * nbBefore;
        }
    }

    class AdapterListDenominationCollected extends RecyclerView.Adapter<AdapterListDenominationCollected.ViewHolder> {
        private List<DenominationBeforeAfterCollect> list;

        public AdapterListDenominationCollected(List<DenominationBeforeAfterCollect> list) {
            this.list = list;
        }

        @Override
        public AdapterListDenominationCollected.ViewHolder  onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_collect_verification_adapter, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AdapterListDenominationCollected.ViewHolder holder, int position) {
            // Reads the index from the holder rather than from the position argument; both point
            // into the same list here.
            int pos = holder.getAdapterPosition();

            holder.titleListDenomination.setText(context.getResources().getString(R.string.collect_verification_title_denomination, String.valueOf(list.get(pos).denomination.getValue())));
            // The placeholders take the total after, the total before, then before minus after;
            // for the example row the float totals print as 6.0, 20.0 and 14.0.
            String textCollectVerification = context.getResources().getString(R.string.collect_verification_denomination,
                    String.valueOf(list.get(pos).totalAfter()),
                    String.valueOf(list.get(pos).totalBefore()),
                    String.valueOf(list.get(pos).totalBefore() - list.get(pos).totalAfter()));
            holder.denominationBeforeAfter.setText(textCollectVerification);
        }

        @Override
        public int getItemCount() {
            return this.list.size();
        }

        /**
         * Holds the two text views of a row layout, looked up once when the row is inflated.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView denominationBeforeAfter;
            private TextView titleListDenomination;

            public ViewHolder(View view) {
                super(view);

                denominationBeforeAfter = (TextView) view.findViewById(R.id.denomination_before_after);
                titleListDenomination = (TextView) view.findViewById(R.id.title_list_denomination);
            }
        }
    }
}
