/*
 * Displays status strings for the stacker and the coin acceptor, one text row per list element.
 * Every row uses the same dark orange text color. The list is held by reference and getItemCount
 * reads its size on each call.
 */
package com.solvovex.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;

import java.util.List;

public class AdapterStatusStacker extends RecyclerView.Adapter<AdapterStatusStacker.ViewHolder> {

    private final String TAG = "AdapterStatusStacker";

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView text;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The view id comes from the com.lornerex resource class, not this module's R, so the
            // layout must use that id.
            text = itemView.findViewById(com.lornerex.R.id.text);
        }
    }

    private Context ctx;
    /**
     * Each string is shown as is; its index in the list is its row position.
     */
    private List<String> statusStackerAndCoinAcceptor;

    public AdapterStatusStacker(Context ctx,List<String> statusStackerAndCoinAcceptor) {
        this.ctx = ctx;
        this.statusStackerAndCoinAcceptor = statusStackerAndCoinAcceptor;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_status_adapter, parent, false);
        return  new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The parameter is replaced with the holder's adapter position before the list is read.
        position = holder.getAdapterPosition();
        holder.text.setText(statusStackerAndCoinAcceptor.get(position));
        // The color does not depend on the status text: every row gets holo_orange_dark, resolved
        // through the context's resources.
        int color = android.R.color.holo_orange_dark;
        holder.text.setTextColor(ctx.getResources().getColor(color));
    }

    @Override
    public int getItemCount() {
        return statusStackerAndCoinAcceptor.size();
    }
}
