/*
 * Lists time slots as rows that show the slot name and its begin and end hours, with edit and
 * delete buttons. The buttons act only through the ClickAdapterListener given at construction:
 * edit calls onRowClicked and delete calls onRowLongClicked, each with the row position, so the
 * caller decides what happens to the slot.
 */
package com.evvador.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.webshop.TimeSlot;

import java.util.ArrayList;
import java.util.Locale;

public class TimeSlotRecyclerAdapter extends RecyclerView.Adapter<TimeSlotRecyclerAdapter.ViewHolder> {

    public static String TAG = "TimeSlotRecyclerAdapter";

    // the listener for when a view is clicked
    private ClickAdapterListener listener;

    /**
     * Implemented by the list's owner; each call receives the adapter position captured when the
     * row was last bound.
     */
    public interface ClickAdapterListener {
        void onRowClicked(int position);
        void onRowLongClicked(int position);
    }

    /**
     * Le tableau contenant les données
     */
    private ArrayList<TimeSlot> timeSlots;

    private Activity activity;

    public TimeSlotRecyclerAdapter(Activity a, final ClickAdapterListener _listener, ArrayList<TimeSlot> _printers) {

        this.timeSlots = _printers;
        this.listener = _listener;
        this.activity = a;
    }

    @Override
    public TimeSlotRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                 int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_time_slot, parent, false);

        return new TimeSlotRecyclerAdapter.ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewName;
        TextView textViewHour;
        ImageButton editPrinter;
        ImageButton deletePrinter;
        LinearLayout cv;

        ViewHolder(View itemView) {
            super(itemView);

            textViewName = itemView.findViewById(R.id.TextViewName);
            textViewHour = itemView.findViewById(R.id.TextViewHour);
            editPrinter = itemView.findViewById(R.id.editPrinter);
            deletePrinter =  itemView.findViewById(R.id.deletePrinter);
            cv = itemView.findViewById(R.id.cv);
        }
    }

    @Override
    public int getItemCount() {

        return timeSlots.size();
    }

    public ArrayList<TimeSlot> getArray() {

        return timeSlots;
    }

    public TimeSlot get(int index) {

        // Throws IndexOutOfBoundsException for an index outside 0 to size minus one.
        return timeSlots.get(index);
    }

    @Override
    public void onBindViewHolder(final TimeSlotRecyclerAdapter.ViewHolder holder, final int position) {

        final TimeSlot timeSlot = timeSlots.get(position);

        holder.textViewName.setText(timeSlot.getName().toUpperCase(Locale.getDefault()));
        // The hours are joined with " / ", so a begin of 11:00 and an end of 14:00 show as "11:00
        // / 14:00".
        holder.textViewHour.setText(timeSlot.getHourBegin() + " / " + timeSlot.getHourEnd());

        // The position is captured at bind time, so the callback reports the index from the row's
        // last bind.
        holder.editPrinter.setOnClickListener(v -> listener.onRowClicked(position));

        holder.deletePrinter.setOnClickListener(v -> listener.onRowLongClicked(position));

        // The TimeSlot is stored as the row's tag, so code that holds the view can get back its
        // item.
        holder.itemView.setTag(timeSlot);
    }
}
