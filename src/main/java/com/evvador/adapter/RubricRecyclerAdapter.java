package com.evvador.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.TakeOrderInterface;
import com.evvador.datas.Rubric;

import java.util.List;

/**
 * Grid of rubrics for order taking. A tap selects the rubric and reports it through onSelected;
 * the back entry (id -5) shows an arrow instead of a name.
 */
public abstract class RubricRecyclerAdapter extends RecyclerView.Adapter<RubricRecyclerAdapter.ViewHolder> {

    private final TakeOrderInterface activity;
    private final List<Rubric> rubrics;
    private final int layout;
    /**
     * -1 means no rubric is selected.
     */
    private int selected = -1;

    public RubricRecyclerAdapter(TakeOrderInterface activity, List<Rubric> rubrics, int layout) {
        this.activity = activity;
        this.rubrics = rubrics;
        this.layout = layout;
    }

    /**
     * Called on every tap, including a tap on the rubric that is already selected, after the
     * selection has moved to it.
     */
    public abstract void onSelected(int intPositionSelected, Rubric r);

    public int getSelected() {
        return selected;
    }

    /**
     * Rebinds both the old and the new row, so only one row shows as activated. A negative value
     * clears the selection.
     */
    public void setSelected(int selected) {
        int last = this.selected;
        this.selected = selected;
        if (last >= 0)
            notifyItemChanged(last);
        if (selected >= 0)
            notifyItemChanged(selected);
    }

    /**
     * Marks a rubric as the current one without reporting it (used on the way back from children).
     */
    public void setFocused(int position) {
        setSelected(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Rubric rubric = rubrics.get(position);
        // The back entry is recognised by its id alone, and its own name is never shown.
        if (rubric.getId() == Rubric.VIEW_BACK_FROM_CHILDS)
            holder.name.setText(activity.getContext().getString(R.string.back));
        else
            holder.name.setText(rubric.getName());
        holder.color.setBackgroundColor(rubric.getColorInt());
        // Set on every bind, so a recycled row drops a highlight left from another position.
        holder.itemView.setActivated(position == selected);
        holder.itemView.setOnClickListener(v -> {
            // Position is read at tap time. It is -1 while the row is being removed, and the tap
            // is then ignored.
            int pos = holder.getAdapterPosition();
            if (pos < 0)
                return;
            // The selection moves before onSelected, so getSelected() already returns pos inside
            // the callback.
            setSelected(pos);
            onSelected(pos, rubrics.get(pos));
        });
    }

    @Override
    public int getItemCount() {
        return rubrics.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final View color;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.rubric_name);
            color = itemView.findViewById(R.id.rubric_color);
        }
    }
}
