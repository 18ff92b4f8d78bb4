/*
 * Shows the available payment means, each with a round icon loaded by Glide, its name in upper
 * case and an optional second line. For the client-account mean with a client set, the second line
 * shows the client's credit, plus points when the client's point value is not 1. For any mean
 * whose conversion is not 1, it shows the list price converted, which replaces the client text
 * when both apply.
 */
package com.evvador.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.tools.Tools;

import java.util.ArrayList;

public class PaymentMeanAdapter extends RecyclerView.Adapter<PaymentMeanAdapter.ViewHolder> {

    private final ArrayList<PaymentMean> list;
    private final Context ctx;
    /**
     * Total to convert for means with a conversion. The three-argument constructor passes 0, which
     * turns the converted line off.
     */
    private final float listPrice;
    private Client client;

    public static final String TAG = "PaymentMeanAdapter";

    public PaymentMeanAdapter(Context ctx, Client client, ArrayList<PaymentMean> list) {
        this(ctx, client, list, 0);
    }

    public PaymentMeanAdapter(Context ctx, Client client, ArrayList<PaymentMean> list, float listPrice) {
        this.ctx = ctx;
        this.list = list;
        this.client = client;
        this.listPrice = listPrice;
    }

    /**
     * Affects only rows bound afterwards, since no notify is issued here.
     */
    public void setClient(Client client){
        this.client = client;
    }

    public ArrayList<PaymentMean> getList(){
        return list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_datas_payment_mean, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Hidden first because holders are recycled and the previous row may have shown it.
        holder.textView2.setVisibility(View.GONE);

        holder.textView.setText(list.get(position).getName().toUpperCase());



        RequestBuilder<Drawable> requestBuilder = Glide.with(ctx)
                .load(list.get(position).getRessource())
                .apply(RequestOptions.circleCropTransform())
                .format(DecodeFormat.PREFER_ARGB_8888);
        requestBuilder.transition(DrawableTransitionOptions.withCrossFade()).into(holder.imageView);

        if(list.get(position).getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT && client != null) {
            holder.textView2.setVisibility(View.VISIBLE);

            String text = Tools.roundDecimals(ctx, client.getCreditAmount()) + MerchantAccount.Companion.getInstance().currency.getSymbol();

            // Points follow the credit after " / " only when the point value differs from 1.
            if(client.getPointValue() != 1){
                text += " / " + Tools.roundDecimals(ctx, client.getPointsAmount()) + ctx.getString(R.string.points_suffix);
            }

            holder.textView2.setText(text);
        }

        // si le mode de paiement propose une conversion, on l'affiche pour le total
        if(list.get(position).getConversion() != 1 && listPrice != 0){
            holder.textView2.setVisibility(View.VISIBLE);
            holder.textView2.setText(String.valueOf(Tools.round(listPrice / list.get(position).getConversion(), 2)));
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView, textView2;
        private final ImageView imageView;

        public ViewHolder(View convertView) {

            super(convertView);

            textView = convertView.findViewById(android.R.id.text1);
            textView2 = convertView.findViewById(android.R.id.text2);
            imageView = convertView.findViewById(R.id.imageView1);
        }
    }
}
