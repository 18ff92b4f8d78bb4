/*
 * Builds a dialog of switches, one per traceable event, so the user can choose which event codes
 * to keep. The constructor fills the actions list with entries that all start checked and hands
 * that same list to the inner adapter. Both the row switches and the neutral button then write the
 * checked flags of those shared objects. The positive button calls onValid before dismissing, so a
 * subclass can call isCheck from there to collect the codes of the entries still checked.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.utility.Debug;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.NF525_Events;

import java.util.ArrayList;
import java.util.List;

public abstract class TracingFilterDialog extends MyDialog{
    private Context context;
    private TracingFilterDialogAdapter tracingFilterDialogAdapter;
    /**
     * Shared with the adapter, which keeps the same reference, so flag changes made by the
     * switches are seen by isCheck and the neutral button without any copying.
     */
    private ArrayList<TracingObject> actions;

    public TracingFilterDialog(Context context){
        super(context, View.inflate(context, R.layout.dialog_filter_tracing, null));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listView);
        // Each entry gets one row in a vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        this.context = context;

        actions = new ArrayList<>();

        // Every entry starts checked, which matches the neutral button's initial deselect-all
        // state; the order of these additions is both the row order and the order of codes
        // returned by isCheck.
        actions.add(new TracingObject(context, NF525_Events.AUDIT_TERMINAL_START, true));
        actions.add(new TracingObject(context, NF525_Events.AUDIT_TERMINAL_CLOSE, true));
        actions.add(new TracingObject(context, NF525_Events.AUDIT_USER_HABILITATION, true));
        actions.add(new TracingObject(context, NF525_Events.AUDIT_REVERSE_TICKET, true));

        actions.add(new TracingObject(context, NF525_Events.AUDIT_ONLINE_MODE, true));
        actions.add(new TracingObject(context, NF525_Events.AUDIT_OFFLINE_MODE, true));
        actions.add(new TracingObject(context, NF525_Events.AUDIT_RESET, true));
        actions.add(new TracingObject(context, NF525_Events.AUDIT_EVOLUTION_CONFORMITY, true));
        actions.add(new TracingObject(context, NF525_Events.AUDIT_ITEM_FREE, true));
        actions.add(new TracingObject(context, NF525_Events.AUDIT_ITEM_RETURN, true));


        // Application-specific events follow the standard ones and are built through the
        // CustomEvents overload of the TracingObject constructor.
        actions.add(new TracingObject(context, CustomEvents.SERVICE_OPEN, true));
        actions.add(new TracingObject(context, CustomEvents.SERVICE_CLOSE, true));
        actions.add(new TracingObject(context, CustomEvents.ITEM_DISCOUNT, true));
        actions.add(new TracingObject(context, CustomEvents.ITEM_CANCEL_FREE, true));
        actions.add(new TracingObject(context, CustomEvents.SPLIT_NOTE, true));
        actions.add(new TracingObject(context, CustomEvents.CASH_DRAWER_MANUAL, true));
        actions.add(new TracingObject(context, CustomEvents.ADD_ADVANCE_PAYMENT, true));
        actions.add(new TracingObject(context, CustomEvents.CANCEL_ADVANCE_PAYMENT, true));
        actions.add(new TracingObject(context, CustomEvents.PRINT_TICKET, true));
        actions.add(new TracingObject(context, CustomEvents.ACCOUNT_CLIENT, true));
        actions.add(new TracingObject(context, CustomEvents.LOGIN_OPERATOR, true));
        actions.add(new TracingObject(context, CustomEvents.CASH_RECYCLER, true));

        tracingFilterDialogAdapter = new TracingFilterDialogAdapter(actions);
        recyclerView.setAdapter(tracingFilterDialogAdapter);

        setNegativeListener(v -> dismiss());

        // onValid runs before dismiss, so the subclass can still read isCheck while the dialog is
        // open.
        setPositiveListener(v -> {
            onValid();
            dismiss();
        });

        // The label starts as the deselect-all caption because every entry starts checked.
        setNeutralButton("Tout d\u00e9s\u00e9lectionner", null);
        setNeutralListener(new View.OnClickListener() {
            // True while the last bulk action selected everything. It changes only on this button,
            // so toggling single switches does not affect which branch the next press takes.
            private boolean allSelect = true;

            @Override
            public void onClick(View v) {
                if (!allSelect) {
                    setNeutralButton("Tout d\u00e9s\u00e9lectionner", null);
                    allSelect = true;
                    for (TracingObject object : actions) {
                        object.checked = true;
                    }
                } else {
                    setNeutralButton("Tout s\u00e9lectionner", null);
                    allSelect=false;
                    for (TracingObject object : actions) {
                        object.checked = false;
                    }
                }
                // Rows are bound from the flags, so a full rebind is needed for the switches to
                // show the bulk change.
                tracingFilterDialogAdapter.notifyDataSetChanged();
            }
        });
        setNeutralVisibility(View.VISIBLE);
    }

    /**
     * Walks the entries in display order and collects the event code of each checked one,
     * returning an empty list when none are checked. For example, with only the first two checked
     * it returns the codes of AUDIT_TERMINAL_START and AUDIT_TERMINAL_CLOSE, in that order.
     */
    public List<Integer> isCheck() {
        List<Integer> list = new ArrayList<>();

        for (int i = 0; i < actions.size(); i++) {
            if(actions.get(i).checked) {
                list.add(actions.get(i).action);
            }
        }
        return list;
    }

    public class TracingFilterDialogAdapter
            extends RecyclerView.Adapter<TracingFilterDialogAdapter.ViewHolder> {

        /**
         * The same list object as the dialog's actions, not a copy.
         */
        private ArrayList<TracingObject> list;

        public TracingFilterDialogAdapter(ArrayList<TracingObject> list) {
            this.list = list;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private SwitchMaterial checkBox;
            private TextView textView;

            public ViewHolder(View itemView) {
                super(itemView);
                checkBox = (SwitchMaterial) itemView.findViewById(R.id.checkBoxOperation);
                textView = (TextView) itemView.findViewById(R.id.nameOperation);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dialog_filter_tracing_adapter, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Titles were resolved from string resources when the entries were built and are shown
            // uppercased.
            holder.textView.setText(list.get(holder.getAdapterPosition()).title.toUpperCase());
            // detach the old listener before binding the state, then set the checked-change listener
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(list.get(holder.getAdapterPosition()).checked);
            // The listener flips the entry's flag instead of copying isChecked, then pushes the
            // flag back to the switch. A setChecked call with an unchanged value does not fire the
            // listener again, so this normally ends after one pass. The position is read at
            // callback time, so a recycled holder updates the row it currently shows.
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                Debug.d("MyDialog", "setOnCheckedChangeListener");
                list.get(holder.getAdapterPosition()).checked = !list.get(holder.getAdapterPosition()).checked;
                holder.checkBox.setChecked(list.get(holder.getAdapterPosition()).checked);
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * One selectable event: its numeric code, its display title and whether it is selected.
     */
    public static class TracingObject {
        public int action;
        public boolean checked;
        public String title;

        /**
         * Both event overloads take the code and a title string resource from the event and
         * resolve the title with the given context.
         */
        public TracingObject(Context context, CustomEvents action, boolean checked) {
            this.action = action.getCode();
            this.title = context.getString(action.getTitle());
            this.checked = checked;
        }

        public TracingObject(Context context, NF525_Events action, boolean checked) {
            this.action = action.getCode();
            this.title = context.getString(action.getTitle());
            this.checked = checked;
        }

        public TracingObject(int action, String title, boolean checked) {
            this.action = action;
            this.checked = checked;
        }
    }

    public abstract void onValid();
}
