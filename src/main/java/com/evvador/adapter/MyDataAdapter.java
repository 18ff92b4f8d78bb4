/*
 * Shows a list of MyDatas as rows with an uppercased title and a drawable, using a two-line layout
 * whose subtitle line is always hidden.
 */
package com.evvador.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.MyDatas;

import java.util.List;
import java.util.Locale;

public class MyDataAdapter extends RecyclerView.Adapter<MyDataAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public TextView textView2;
        public ImageView imageView;

        public ViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.adapter_datas_title);
            textView2 = (TextView) v.findViewById(R.id.adapter_datas_subtitle);
            imageView = (ImageView) v.findViewById(R.id.imageView1);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // layout is a final field set before any method runs, even though it is declared below
        // this method.
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(v);
    }

    private final List<MyDatas> mobileValues;
    private final int layout = R.layout.adapter_two_lines_star;

    public MyDataAdapter(List<MyDatas> mobileValues) {
        this.mobileValues = mobileValues;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The null check lets the same binding work with a layout that has no subtitle view.
        if (holder.textView2 != null) {
            holder.textView2.setVisibility(View.GONE);
        }
        // Uppercasing uses the device's default locale, so results can differ between locales.
        holder.textView.setText(mobileValues.get(position).getTitle().toUpperCase(Locale.getDefault()));
        holder.imageView.setImageDrawable(mobileValues.get(position).getImg());
    }

    @Override
    public int getItemCount() {
        return mobileValues.size();
    }
}
