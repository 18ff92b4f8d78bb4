/*
 * Shows every bill of the coin acceptor's currency as a checkable row, with the bills the acceptor
 * currently bans already checked. On validation it asks the acceptor to prohibit the checked
 * bills. updateList builds the rows and attaches the adapter, and getListToBan turns checked rows
 * back into denominations. One constructor fills a RecyclerView supplied by the caller without
 * setting a content view or wiring buttons; the other inflates its own layout and wires validate
 * and cancel.
 */
package com.solvovex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.solvovex.CoinAcceptor;
import com.solvovex.dialog.adapter.AdapterListDenominationBanned;
import com.solvovex.utility.cash.Currency;
import com.solvovex.utility.cash.Denomination;

import java.util.ArrayList;
import java.util.List;

public class DialogFragmentCoinToBan extends Dialog {

    private String TAG = "DialogFragmentCoinToBan";
    private Context ctx;
    private RecyclerView recyclerView;
    private AdapterListDenominationBanned adapter;
    private List<DenominationToBan> listByDefault;
    private CoinAcceptor coinAcceptor;
    private Button validate;
    private Button cancel;

    /**
     * Only the given RecyclerView is filled here: no content view is set and validate and cancel
     * stay null.
     */
    public DialogFragmentCoinToBan(Context ctx, RecyclerView recyclerView, CoinAcceptor coinAcceptor) {
        super(ctx);

        this.ctx = ctx;
        this.recyclerView = recyclerView;
        this.coinAcceptor = coinAcceptor;
        updateList();
        setRatio();
    }

    public DialogFragmentCoinToBan(Context ctx, CoinAcceptor coinAcceptor) {
        super(ctx);
        setContentView(R.layout.dialog_coin_to_ban);

        this.ctx = ctx;
        this.coinAcceptor = coinAcceptor;
        recyclerView = findViewById(R.id.list);

        validate = findViewById(R.id.positive);
        validate.setOnClickListener(this::onValidate);

        cancel = findViewById(R.id.negative);
        cancel.setOnClickListener(this::onCancel);

        updateList();
        setRatio();
    }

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
        Currency currency = coinAcceptor.getCurrency();
        listByDefault = new ArrayList<>();

        List<Denomination> list = new ArrayList<>();
        // Holds the value of the next banned denomination to look for. It stays 0 when the ban
        // list is null or empty.
        float lastValueToBan = 0;

        if (coinAcceptor.getListPieceToBan() != null){
            list.addAll(coinAcceptor.getListPieceToBan());
            if (!list.isEmpty()) lastValueToBan = list.get(0).getValue();
        }

        // Walk the bills in order, checking those that match the next prohibited value
        int iterator = 0;
        // Matching is a single pass that moves to the next ban only on a hit, so the ban list must
        // follow the order of getValuesBills. For example, with bills 5, 10, 20, 50 and bans [10,
        // 50], 10 matches and the target moves to 50, 20 misses, and 50 matches. With bans [50,
        // 10] only 50 is checked, because 10 has already been passed.
        for (Denomination denomination : currency.getValuesBills()) {
            DenominationToBan denominationToBan = new DenominationToBan(denomination.toString(), denomination.getValue());

            // Uses exact float equality. After the last ban is matched the target keeps its value,
            // so a later bill of that same value would also be checked.
            if (lastValueToBan == denomination.getValue()) {
                denominationToBan.setChecked(true);
                if (list.size() > 1) {
                    if (iterator < list.size() - 1 && list.get(iterator + 1) != null)
                        lastValueToBan = list.get(iterator + 1).getValue();
                }
                iterator++;
            } else {
                denominationToBan.setChecked(false);
            }

            listByDefault.add(denominationToBan);
        }

        adapter = new AdapterListDenominationBanned(listByDefault);
        // With the first constructor, this replaces the layout manager and adapter of the caller's
        // RecyclerView.
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the checked rows, in bill order, as new denominations of the acceptor's current
     * currency.
     */
    public List<Denomination> getListToBan(){
        List<Denomination> list = new ArrayList<>();
        float actuallyValue;

        for (DenominationToBan denominationToBan : listByDefault){
            actuallyValue = denominationToBan.getValue();

            if (denominationToBan.isChecked) list.add(new Denomination(coinAcceptor.getCurrency(), actuallyValue));
        }

        return list;
    }

    /**
     * prohibitCoins receives the whole checked set, including bills that were already banned and
     * left checked. Nothing is sent when no row is checked, and the dialog stays open.
     */
    private void onValidate(View view){
        List<Denomination> list = getListToBan();
        if (!list.isEmpty()) coinAcceptor.prohibitCoins(list);
    }

    private void onCancel(View view){
        dismiss();
    }

    /**
     * Row model; name holds the bill's toString text and isChecked starts false.
     */
    public class DenominationToBan {
        private String name;
        private float value;
        private boolean isChecked;

        private DenominationToBan(String name, float value){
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
