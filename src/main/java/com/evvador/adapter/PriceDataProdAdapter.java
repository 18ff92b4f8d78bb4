package com.evvador.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.Price;
import com.evvador.datas.PricePeriod;
import com.evvador.datas.Product;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.TaxGrouping;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Price rows of the product form: one row per sale method (with its name as header) followed by
 * one row per price period. Each row edits the price (empty means no price), its tax grouping and
 * whether the product is on sale there, straight into the Price objects of the form.
 */
public class PriceDataProdAdapter extends RecyclerView.Adapter<PriceDataProdAdapter.ViewHolder> {

    private final Activity ctx;
    private final List<Price> prices;
    private final List<TaxGrouping> taxGroupings;

    public PriceDataProdAdapter(Activity ctx, Product product, List<Price> prices) {
        this.ctx = ctx;
        this.prices = prices;
        this.taxGroupings = new ArrayList<>();
        // first entry: no tax grouping of its own (id -99, the product's default)
        this.taxGroupings.add(new TaxGrouping(-99, "-", null, null, 0, 0, false));
        // The placeholder comes first, so spinner position i is index i in this list, and position
        // 0 means no tax grouping of the row's own.
        this.taxGroupings.addAll(MyApplication.getInstance().getDatabase().tvaCodeHelper.get());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.adapter_price_data_prod, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Price price = prices.get(position);
        // Cleared before binding, because setText and setChecked below fire the row listeners.
        // Those listeners must not write the shown values into the Price this holder showed
        // before.
        holder.price = null;

        // Only the first row of a sale method carries displayHeader, so the method name shows once
        // above its rows.
        if (price.displayHeader) {
            SaleMethod saleMethod = MyApplication.getInstance().getDatabase().saleMethodHelper.get(price.getSaleMethod());
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(saleMethod != null ? saleMethod.getName() : "");
        } else {
            holder.header.setVisibility(View.GONE);
        }
        // Only rows with a positive period id get a period label. The row without a period has
        // none.
        if (price.getIdPricePeriod() > 0) {
            PricePeriod period = MyApplication.getInstance().getDatabase().pricePeriodHelper.get(price.getIdPricePeriod());
            holder.period.setVisibility(View.VISIBLE);
            holder.period.setText(period != null ? period.getName() : "");
        } else {
            holder.period.setVisibility(View.GONE);
        }

        // NO_PRICE shows as an empty field, and an empty field writes NO_PRICE back.
        holder.editPrice.setText(price.getPrice() == Price.NO_PRICE ? "" : String.valueOf(price.getPrice()));
        holder.forSale.setChecked(price.isForSale());
        // If the row has no tax grouping, or its id is not in the list, the spinner stays on the
        // placeholder at position 0.
        int selection = 0;
        for (int i = 0; i < taxGroupings.size(); i++) {
            if (price.getTvaCode() != null && taxGroupings.get(i).getId() == price.getTvaCode().getId())
                selection = i;
        }
        holder.tax.setSelection(selection);

        // Set last, so only edits made by the user from here on reach this row's Price.
        holder.price = price;
    }

    @Override
    public int getItemCount() {
        return prices.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView header, period;
        final EditText editPrice;
        final Spinner tax;
        final CheckBox forSale;
        /** the row's price; null while the row is being bound */
        Price price;

        ViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.price_sale_method);
            period = itemView.findViewById(R.id.price_period);
            editPrice = itemView.findViewById(R.id.price_value);
            tax = itemView.findViewById(R.id.price_tax);
            forSale = itemView.findViewById(R.id.price_for_sale);

            // Each holder gets its own spinner adapter over the shared list, with the placeholder
            // at position 0.
            ArrayAdapter<TaxGrouping> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, taxGroupings);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            tax.setAdapter(adapter);

            editPrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (price == null)
                        return;
                    try {
                        // A comma is taken as the decimal point, so "12,5" stores 12.5. Blank
                        // input or text that cannot be parsed stores NO_PRICE.
                        price.setPrice(s.toString().trim().isEmpty() ? Price.NO_PRICE : Float.parseFloat(s.toString().replace(',', '.')));
                    } catch (NumberFormatException e) {
                        price.setPrice(Price.NO_PRICE);
                    }
                }
            });
            tax.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (price != null)
                        price.setTvaCode(taxGroupings.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            forSale.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (price != null)
                    price.setForSale(isChecked);
            });
        }
    }
}
