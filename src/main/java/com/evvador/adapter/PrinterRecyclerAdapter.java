package com.evvador.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.databinding.PrinterAdapterBinding;
import com.evvador.datas.MyPrinter;
import com.evvador.fragments.devices.EditPrintersFragment;

import java.util.ArrayList;

/**
 * Cards of the configured printers: the binding shows the printer and its activation switch, the
 * buttons edit, synchronize or delete it through the fragment.
 */
public class PrinterRecyclerAdapter extends RecyclerView.Adapter<PrinterRecyclerAdapter.ViewHolder> {

    /**
     * Log tag for this adapter.
     */
    public static String TAG = "PrinterRecyclerAdapter";

    protected final EditPrintersFragment fragment;
    protected final ArrayList<MyPrinter> printers;

    /**
     * The list is held by reference, not copied, so the fragment changes this same list and must
     * notify the adapter after each change.
     */
    public PrinterRecyclerAdapter(EditPrintersFragment fragment, ArrayList<MyPrinter> printers) {
        this.fragment = fragment;
        this.printers = printers;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PrinterAdapterBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.printer_adapter, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return printers.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MyPrinter printer = printers.get(position);
        holder.binding.setPrinter(printer);
        // Applies the printer now rather than on the next frame, so a recycled card never briefly
        // shows the previous printer.
        holder.binding.executePendingBindings();

        // Each click reads the holder's position at that moment instead of capturing position, so
        // a card shifted by an insert or removal acts on its current row. A removed row yields
        // NO_POSITION (-1), which reaches the fragment as is.
        holder.binding.editLog.setOnClickListener(v -> fragment.edit(holder.getAbsoluteAdapterPosition()));
        holder.binding.syncLog.setOnClickListener(v -> fragment.sync(holder.getAbsoluteAdapterPosition()));
        holder.binding.deleteLog.setOnClickListener(v -> fragment.confirmRemove(holder.getAbsoluteAdapterPosition()));

        // The row view carries the printer it shows, so that printer can be read back from the
        // view.
        holder.itemView.setTag(printer);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final PrinterAdapterBinding binding;

        ViewHolder(PrinterAdapterBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
