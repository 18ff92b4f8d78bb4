/*
 * Lets the user re-enable coins that the coin acceptor currently bans. The constructor builds one
 * unchecked row per banned denomination, or shows a no-coins message when there are none. The
 * adapter receives the same list that getListToBan later reads, so the checked states the entries
 * hold at validation decide what is sent. Validation turns checked rows into denominations of the
 * acceptor's currency and passes them to authorizeCoins, while cancel only dismisses.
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
import com.solvovex.dialog.adapter.AdapterDialogEnableCoinBanned;
import com.solvovex.utility.cash.Denomination;

import java.util.ArrayList;
import java.util.List;

public class DialogEnableCoinBanned extends Dialog {

    private Context ctx;
    private RecyclerView recyclerView;
    private AdapterDialogEnableCoinBanned adapter;
    /**
     * Holds one entry per banned denomination, in the order getListPieceToBan returns them. It
     * stays empty when that list is null or empty.
     */
    private List<DenominationToActivate> listByDefault;
    private CoinAcceptor coinAcceptor;
    private Button validate;
    private Button cancel;
    private TextView noCoinsToEnable;

    public DialogEnableCoinBanned(Activity ctx, CoinAcceptor coinAcceptor) {
        super(ctx);

        this.ctx = ctx;
        this.coinAcceptor = coinAcceptor;
        setContentView(R.layout.dialog_enable_coins_banned);

        this.ctx = ctx;
        recyclerView = findViewById(R.id.list);

        validate = findViewById(R.id.positive);
        validate.setOnClickListener(this::onValidate);

        cancel = findViewById(R.id.negative);
        cancel.setOnClickListener(this::onCancel);

        noCoinsToEnable = findViewById(R.id.no_coins_to_enable);
        // updateList must come after the findViewById calls, because it either attaches the
        // adapter to recyclerView or switches the visibility of recyclerView and noCoinsToEnable.
        updateList();
        setRatio();
    }

    /**
     * Width is width_dialog_percent percent of the display width, so 75 on a 1200-pixel display
     * gives 900 pixels. Height wraps the content, and the window is centred and dimmed at 0.5.
     */
    private void setRatio() {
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

    private void updateList(){
        listByDefault = new ArrayList<>();

        // A null or empty ban list takes the else branch, so no adapter is created and
        // listByDefault stays empty. Validation then finds nothing checked and sends nothing.
        if (coinAcceptor.getListPieceToBan() != null && !coinAcceptor.getListPieceToBan().isEmpty()){
            for (Denomination denomination : coinAcceptor.getListPieceToBan()){
                // Only the display string and the float value are kept, not the Denomination
                // itself, which is why getListToBan rebuilds denominations from the value.
                DenominationToActivate denominationToBan = new DenominationToActivate(denomination.toString(), denomination.getValue());
                denominationToBan.setChecked(false);
                listByDefault.add(denominationToBan);
            }

            adapter = new AdapterDialogEnableCoinBanned(ctx, listByDefault);
            recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            noCoinsToEnable.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new Denomination from the acceptor's current currency and the value of each checked
     * entry, in list order. Returns an empty list when nothing is checked.
     */
    public List<Denomination> getListToBan(){
        List<Denomination> list = new ArrayList<>();
        float actuallyValue;

        for (DenominationToActivate denominationToActivate : listByDefault){
            actuallyValue = denominationToActivate.getValue();

            if (denominationToActivate.isChecked) list.add(new Denomination(coinAcceptor.getCurrency(), actuallyValue));
        }

        return list;
    }

    /**
     * Calls authorizeCoins only with a non-empty list and leaves the dialog open in both cases;
     * only cancel closes it.
     */
    private void onValidate(View view){
        List<Denomination> list = getListToBan();
        if (!list.isEmpty()) coinAcceptor.authorizeCoins(list);
    }

    private void onCancel(View view){
        dismiss();
    }

    /**
     * Row model for the adapter; isChecked starts false and changes only through setChecked.
     */
    public class DenominationToActivate {
        private String name;
        private float value;
        private boolean isChecked;

        private DenominationToActivate(String name, float value){
            this.name = name;
            this.value = value;
            this.isChecked = false;
        }

        public float getValue(){
            return value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }
}
