package com.evvador.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.tools.Tools;

/**
 * Quick amounts of a payment mean (its values), one button each; the dialog listens to the taps.
 */
public class PaymentMeanValuesAdapter extends RecyclerView.Adapter<PaymentMeanValuesAdapter.ViewHolder> {

    private final Activity context;
    private final PaymentMean paymentMean;

    /**
     * Values are not stored here. Both the button count and each label are read from the mean
     * every time.
     */
    public PaymentMeanValuesAdapter(Activity context, PaymentMean paymentMean) {
        this.context = context;
        this.paymentMean = paymentMean;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_payment_mean_value, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Labels go through Tools.roundDecimals with this context, rather than String.valueOf.
        holder.value.setText(Tools.roundDecimals(context, paymentMean.getValues().get(position)));
    }

    @Override
    public int getItemCount() {
        // The count follows the mean's list, so after that list changes, the adapter needs a
        // notify call to match.
        return paymentMean.getValues().size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView value;

        ViewHolder(View itemView) {
            super(itemView);
            value = itemView.findViewById(android.R.id.text1);
        }
    }
}
