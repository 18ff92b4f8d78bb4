/*
 * Full-screen, read-only history of the cash fund for one payment mean. A spinner lists the
 * payment means from CashFlowActivity.getAllForCashflow. Each selection reloads the rows from
 * cashFundHelper into the RecyclerView with a new adapter. Each row shows the balance before, the
 * change and the balance after, in the merchant currency. Only the positive button is visible, and
 * it closes the dialog.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.CashFlowActivity;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class CashFundHistoryDialog extends MyDialog {
    public static final String TAG = "CashFundHistoryDialog";
    private RecyclerView recyclerView;
    private Context context;
    private Spinner pmSpinner;

    public CashFundHistoryDialog(Context context) {
        super(context, View.inflate(context, R.layout.dialog_cashfund_history, null), R.string.valid, R.string.back, R.string.valid, Gravity.CENTER);
        setTitle(R.string.history);
        this.context = context;
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerview_cashfund_history);
        pmSpinner = (Spinner) getView().findViewById(R.id.pmSpinner);

        // Also backs the spinner adapter, so spinner position i is dataset.get(i).
        final ArrayList<PaymentMean> dataset = CashFlowActivity.getAllForCashflow(context);

        ArrayAdapter<PaymentMean> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, dataset);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pmSpinner.setAdapter(dataAdapter);
        pmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reloads on every selection change, replacing whatever list is shown.
                load(dataset.get(i).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Loads the first payment mean at once, when getAllForCashflow returns at least one.
        if (!dataset.isEmpty()) {
            load(dataset.get(0).getId());
        }

        setNegativeVisibility(View.GONE);
        setNeutralVisibility(View.GONE);
        // Negative and neutral buttons are hidden; the positive button just closes the dialog.
        setPositiveListener(view -> dismiss());
        setFullScreen();
    }

    private void load(long id) {
        // A new layout manager and adapter are installed on every call, so no rows from an earlier
        // payment mean carry over.
        ArrayList<CashFundHistory> dataset = MyApplication.getInstance().getDatabase().cashFundHelper.getAll(id, true, false);
        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        // specify an adapter
        CashFundRecyclerAdapter mAdapter = new CashFundRecyclerAdapter(getContext(), dataset);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * One cash-fund change: newValue is the balance after it, and addValue is the amount added,
     * which is negative for a withdrawal.
     */
    public static class CashFundHistory {
        public long id;
        public float newValue, addValue;
        public String nPaymentMean, date, comment;

        public CashFundHistory(long id, float newValue, float addValue, String nPaymentMean, String date, String comment) {
            this.id = id;
            this.newValue = newValue;
            this.addValue = addValue;
            this.nPaymentMean = nPaymentMean;
            this.date = date;
            this.comment = comment;
        }
    }

    /**
     * Binds CashFundHistory items to adapter_cash_history rows without changing them.
     */
    public static class CashFundRecyclerAdapter extends RecyclerView.Adapter<CashFundRecyclerAdapter.ViewHolder> {

        private List<CashFundHistory> items;
        private int itemLayout;
        private Context context;

        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView date, name, old, value, current;

            public ViewHolder(View v) {
                super(v);
                date = (TextView) v.findViewById(R.id.adapter_date);
                name = (TextView) v.findViewById(R.id.adapter_name);
                old = (TextView) v.findViewById(R.id.adapter_old_value);
                value = (TextView) v.findViewById(R.id.adapter_value);
                current = (TextView) v.findViewById(R.id.adapter_new_value);
            }
        }

        CashFundRecyclerAdapter(Context context, List<CashFundHistory> items) {
            this.items = items;
            this.itemLayout = R.layout.adapter_cash_history;
            this.context = context;
        }

        @Override
        public CashFundRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(itemLayout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final CashFundRecyclerAdapter.ViewHolder holder, int position) {
            final CashFundHistory item = items.get(position);
            holder.date.setText(item.date);
            holder.name.setText(item.nPaymentMean);
            // The old balance is not stored but derived: newValue 150 with addValue 50 shows 100;
            // newValue 80 with addValue -20 also shows 100.
            holder.old.setText(Tools.roundDecimals(context, item.newValue - item.addValue) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            holder.value.setText(Tools.roundDecimals(context, item.addValue) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            holder.current.setText(Tools.roundDecimals(context, item.newValue) + MerchantAccount.Companion.getInstance().currency.getSymbol());

            // The tag lets code that holds the row view get back to its item.
            holder.itemView.setTag(item);
        }
    }
}
