/*
 * Lets the user choose which products belong to a formula and set each one's supplement price. A
 * row counts as selected when its quantity is above 0. Tapping the row or toggling the checkbox
 * flips the quantity between 0 and 1 and rebinds that row. Tapping the price opens
 * PromptSpinnerDialog with the product and the tax groupings. Confirming it refreshes the whole
 * list.
 */
package com.evvador.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.FormulaProduct;
import com.evvador.datas.TaxGrouping;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.PromptSpinnerDialog;
import com.evvador.utility.MyApplication;

import java.text.DecimalFormat;
import java.util.List;

public class ChooseMenuProductAdapter extends RecyclerView.Adapter<ChooseMenuProductAdapter.ViewHolder> {

    private final List<FormulaProduct> mItems;
    private final Context context;
    /**
     * Loaded once in the constructor and passed to every price dialog, so all rows share the same
     * list.
     */
    public List<TaxGrouping> tvaCodes;


    public ChooseMenuProductAdapter(Context context, List<FormulaProduct> items) {
        super();
        mItems = items;
        this.context = context;
        tvaCodes = MyApplication.getInstance().getDatabase().tvaCodeHelper.get();
        // Mutates the list returned by tvaCodeHelper.get(): an extra entry with id -99, zero rates
        // and the rubric_tva_code label is put first.
        tvaCodes.add(0, new TaxGrouping(-99, context.getString(R.string.rubric_tva_code), null, null, 0f, 0f));

    }

    public static final String TAG = "ChooseMenuProductAdapt";

    @NonNull
    @Override
    public ChooseMenuProductAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_product_category, parent, false);
        return new ChooseMenuProductAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {

        return mItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ChooseMenuProductAdapter.ViewHolder holder,
                                 @SuppressLint("RecyclerView") final int position) {

        final FormulaProduct product = mItems.get(position);

        // Listeners are cleared before setChecked runs below. Otherwise, setting the checked state
        // on a recycled holder would fire the previous row's listener and flip that product's
        // quantity.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.layout.setOnClickListener(null);

        holder.textView.setText(product.getProduct().getShortName());

        // Points are shown signed with two decimals, followed by the currency code. For example,
        // -1.5 shows "-1.50" and 0 shows "+0.00".
        if (product.getPoints() < 0) {
            holder.priceView.setText("-" + new DecimalFormat("0.00").format(Math.abs(product.getPoints())) + MerchantAccount.Companion.getInstance().currency.getCode());
        } else {
            holder.priceView.setText("+" + new DecimalFormat("0.00").format(product.getPoints()) + MerchantAccount.Companion.getInstance().currency.getCode());
        }
        holder.priceView.setOnClickListener(view -> {
            new PromptSpinnerDialog(context, R.string.define_supplement_price, product, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED, 2, tvaCodes) {

                @Override
                public void onOkClicked() {
                    ChooseMenuProductAdapter.this.notifyDataSetChanged();
                }
            }.show();
        });

        // Any positive quantity counts as selected. The price is shown only for selected rows, and
        // INVISIBLE keeps its space.
        if (product.getQuantity() >0) {
            holder.priceView.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(true);
        } else {
            holder.priceView.setVisibility(View.INVISIBLE);
            holder.checkBox.setChecked(false);
        }

        holder.layout.setOnClickListener(view -> {
            // The toggle maps 1 to 0 and every other value to 1, so a quantity of 2 becomes 1, not
            // 0.
            product.setQuantity(product.getQuantity() == 1 ? 0 : 1);
            notifyItemChanged(position);
        });

        // The checkbox flips the quantity the same way. The rebind from notifyItemChanged then
        // sets the box from the new quantity.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            product.setQuantity(product.getQuantity() == 1 ? 0 : 1);
            notifyItemChanged(position);
        });

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public TextView textView;
        public TextView priceView;
        public ViewGroup layout;

        public ViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(android.R.id.text1);
            checkBox = itemView.findViewById(R.id.checkBox);
            priceView = itemView.findViewById(R.id.adapter_product_price);
            layout = itemView.findViewById(R.id.layoutMenuProducts);
        }
    }
}
