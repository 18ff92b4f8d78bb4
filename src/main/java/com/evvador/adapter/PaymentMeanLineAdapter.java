package com.evvador.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evvador.R;
import com.evvador.datas.payment.PaymentMean;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the payment means of "My data", in sections that each start with a header naming the
 * type of the means under it. The rows are rebuilt from the shared list by notifyDataChanged().
 * The drawer icon of a row toggles whether that mean opens the cash drawer.
 */
public abstract class PaymentMeanLineAdapter extends RecyclerView.Adapter<PaymentMeanLineAdapter.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CONTENT = 1;

    private final Activity ctx;
    private final List<PaymentMean> items;
    private final List<Line> lines = new ArrayList<>();

    public PaymentMeanLineAdapter(Activity ctx, List<PaymentMean> items) {
        this.ctx = ctx;
        this.items = items;
        // Lines are built here so the item count is right before the first layout.
        notifyDataChanged();
    }

    public abstract void handleCashDrawer(PaymentMean paymentMean);

    /**
     * A header goes before every mean whose type differs from the previous one. Items must
     * therefore already be grouped by type. For example, types A, A, B, A give header, A, A,
     * header, B, header, A: seven lines, with A headed twice.
     */
    public void notifyDataChanged() {
        lines.clear();
        PaymentMean previous = null;
        for (PaymentMean paymentMean : items) {
            // Two means without a type count as the same section. Their header shows an empty
            // name.
            if (previous == null || previous.getType() != paymentMean.getType())
                lines.add(new Line(paymentMean, true));
            lines.add(new Line(paymentMean, false));
            previous = paymentMean;
        }
        notifyDataSetChanged();
    }

    /**
     * Positions count header lines too, so they do not match indexes in the list of means.
     */
    public Line getItem(int position) {
        return lines.get(position);
    }

    public boolean isItemHeader(int position) {
        return lines.get(position).header;
    }

    @Override
    public int getItemViewType(int position) {
        return isItemHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_TYPE_HEADER ? R.layout.header_grid_product : R.layout.adapter_payment_mean_line;
        return new ViewHolder(LayoutInflater.from(ctx).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Line line = lines.get(position);
        PaymentMean paymentMean = line.paymentMean;
        if (line.header) {
            holder.name.setText(paymentMean.getType() == null ? "" : paymentMean.getType().getTitle(ctx));
            // A header line carries the first mean of its section only to name the type. It has no
            // image or drawer icon to bind.
            return;
        }
        holder.name.setText(paymentMean.getName());
        Glide.with(ctx).load(paymentMean.getRessource()).into(holder.image);
        // Means that do not open the drawer show a dimmed icon at 0.3 alpha. The click listener is
        // set on every bind, so a recycled row acts on its current mean.
        holder.cashDrawer.setAlpha(paymentMean.canTriggerCashDrawer() ? 1f : 0.3f);
        holder.cashDrawer.setOnClickListener(v -> handleCashDrawer(paymentMean));
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    public static class Line {
        private final PaymentMean paymentMean;
        private final boolean header;

        Line(PaymentMean paymentMean, boolean header) {
            this.paymentMean = paymentMean;
            this.header = header;
        }

        public PaymentMean getPaymentMean() {
            return paymentMean;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView image;
        final View cashDrawer;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
            image = itemView.findViewById(R.id.imageView1);
            cashDrawer = itemView.findViewById(R.id.cash_drawer);
        }
    }
}
