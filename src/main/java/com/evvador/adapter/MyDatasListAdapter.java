package com.evvador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.MyDatas;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapteur affichant une MyDatas
 * l'ImageView prend une image
 * le TextView prend du texte
 *
 */
public class MyDatasListAdapter extends RecyclerView.Adapter<MyDatasListAdapter.ViewHolder> {

    /**
     * The context is stored, but inflation uses the parent's context.
     */
    private final Context context;
    // data is passed into the constructor
    private List<MyDatas> mobileValues = new ArrayList<>();

    /**
     * The given list replaces the empty default, so passing null makes getItemCount throw.
     */
    public MyDatasListAdapter(Context context, List<MyDatas> data) {
        this.context = context;
        this.mobileValues = data;
    }

    // stores and recycles views as they are scrolled off screen
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.adapter_datas_title);
            imageView = (ImageView) itemView.findViewById(R.id.imageView1);
        }
    }

    // inflates the cell layout from xml when needed
    @NonNull
    @Override
    public MyDatasListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_datas, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(@NonNull MyDatasListAdapter.ViewHolder holder, int position) {
        // Titles are upper-cased in the default locale, so the result depends on the device
        // language; a null title throws.
        holder.textView.setText(this.mobileValues.get(position).getTitle().toUpperCase(Locale.getDefault()));
        holder.imageView.setImageDrawable(this.mobileValues.get(position).getImg());
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mobileValues.size();
    }
}
