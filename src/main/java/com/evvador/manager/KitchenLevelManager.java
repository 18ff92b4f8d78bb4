/*
 * Lets the user choose a kitchen level for the note being taken, through a spinner, a button that
 * opens a list dialog, or both, depending on which views the activity layout contains. load reads
 * the levels from the database, puts a synthetic automatic entry at index 0, builds the dialog and
 * spinner adapter and wires their listeners. Both controls save the chosen position in local
 * preferences under CURRENT_SELECT_KITCHEN_LEVEL, and getKitchenLevelSelected and the button label
 * read that position back as an index into kitchenLevels. The stored index therefore only makes
 * sense against the list built by load, which must run before either reader.
 */
package com.evvador.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evvador.R;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.datas.KitchenLevel;
import com.evvador.dialogs.MyListDialog;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.MyApplication;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

public class KitchenLevelManager {

    private final TakeNoteActivity takeNoteActivity;
    private final Spinner spinnerKitchenLevels;
    private final ViewGroup spinnerKitchenLevelsLayout;
    private final MaterialButton textViewForManualKitchen;
    /**
     * Rebuilt in load, one option per level, so an option's position matches the same index in
     * kitchenLevels.
     */
    private ArrayList<MyListDialog.MyListOption> items = new ArrayList<>();
    private MyListDialog myListDialog;
    /**
     * Null until load runs; afterwards index 0 always holds the automatic entry.
     */
    private List<KitchenLevel> kitchenLevels;

    /**
     * Any of the three views may be missing from the layout and come back null; load checks for
     * them before use.
     */
    public KitchenLevelManager(TakeNoteActivity ctx) {
        this.takeNoteActivity = ctx;
        this.spinnerKitchenLevels = ctx.findViewById(R.id.spinnerKitchenLevels);
        this.spinnerKitchenLevelsLayout = ctx.findViewById(R.id.spinnerKitchenLevelsLayout);
        this.textViewForManualKitchen = ctx.findViewById(R.id.textViewForManualKitchen);
    }

    /**
     * Returns null when the manual preference is off, or on any exception, such as load not yet
     * run or a stored index past the end (stored 5 with three levels). With manual on and index 0
     * it returns the automatic entry with id -99, not null.
     */
    @Nullable
    public KitchenLevel getKitchenLevelSelected() {
        try {
            if (LocalPreferenceManager.getInstance(takeNoteActivity).getBoolean(LocalPreferenceConstant.MANUAL_KITCHEN_LEVEL, false))
                return kitchenLevels.get(LocalPreferenceManager.getInstance(takeNoteActivity).getInteger(LocalPreferenceConstant.CURRENT_SELECT_KITCHEN_LEVEL, 0));
            else return null;
        } catch (Exception e) {
            return null;
        }
    }

    public void load() {
        try {
            // A failed database read falls back to an empty list, so the list still ends up
            // holding the automatic entry.
            kitchenLevels = MyApplication.getInstance().getDatabase().kitchenLevelHelper.get();
        } catch (Exception e) {
            kitchenLevels = new ArrayList<>();
        }

        // The negative id marks this entry as automatic; updateTextViewForManualKitchen shows the
        // auto label for any id of zero or below.
        kitchenLevels.add(0, new KitchenLevel(-99L, "#333333", this.takeNoteActivity.getString(R.string.automatic_kitchen_level).toUpperCase(), -1));

        if (this.textViewForManualKitchen != null) {
            items = new ArrayList<>();
            for (int i = 0; i < kitchenLevels.size(); i++) {
                // The option id is its list index, matching the position later stored on click.
                MyListDialog.MyListOption item = new MyListDialog.MyListOption(i, kitchenLevels.get(i).getName(), "", null,  (kitchenLevels.get(i).getColor()));
                items.add(item);
            }
            myListDialog = new MyListDialog(this.takeNoteActivity, items) {
                @Override
                public void onListItemClick(int position) {
                    // Saves the clicked position, logs it, then recolours and relabels the button.
                    LocalPreferenceManager.getInstance(takeNoteActivity).putInt(LocalPreferenceConstant.CURRENT_SELECT_KITCHEN_LEVEL, position);
                    AnalyticsManager.INSTANCE.addCustomAnalytic(takeNoteActivity, String.valueOf(position), "manual_kitchen_level");

                    updateTextViewForManualKitchen();
                }
            };
            myListDialog.setTitle(takeNoteActivity.getString(R.string.kitchen_level));
        }

        // The spinner is wired only when its container exists, and is preselected from the saved
        // position before the listener is attached.
        if(spinnerKitchenLevelsLayout != null) {
            final SpinnerCustomAdapter adapter = new SpinnerCustomAdapter(this.takeNoteActivity, this.kitchenLevels);
            this.spinnerKitchenLevels.setAdapter(adapter);
            this.spinnerKitchenLevels.setSelection(LocalPreferenceManager.getInstance(takeNoteActivity).getInteger(LocalPreferenceConstant.CURRENT_SELECT_KITCHEN_LEVEL, 0));
            this.spinnerKitchenLevels.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    AnalyticsManager.INSTANCE.addCustomAnalytic(takeNoteActivity, String.valueOf(position), "manual_kitchen_level");
                    // A spinner choice saves the position but does not refresh the manual button.
                    LocalPreferenceManager.getInstance(takeNoteActivity).putInt(LocalPreferenceConstant.CURRENT_SELECT_KITCHEN_LEVEL, position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spinnerKitchenLevelsLayout.setVisibility(View.VISIBLE);
        }

        if (textViewForManualKitchen != null) {
            textViewForManualKitchen.setVisibility(View.VISIBLE);
            updateTextViewForManualKitchen();
            // myListDialog was built earlier in this same call under the same null check, so it is
            // set whenever this listener can fire.
            textViewForManualKitchen.setOnClickListener(v -> myListDialog.show());
        }
    }

    /**
     * Any failure, such as an invalid color string or an out-of-range index, is swallowed, and the
     * button keeps whatever had been applied up to that step.
     */
    private void updateTextViewForManualKitchen() {
        if (textViewForManualKitchen != null) {
            try {
                KitchenLevel kitchenLevelSelected = kitchenLevels.get(LocalPreferenceManager.getInstance(takeNoteActivity).getInteger(LocalPreferenceConstant.CURRENT_SELECT_KITCHEN_LEVEL, 0));
                Drawable background = ContextCompat.getDrawable(takeNoteActivity, R.drawable.round_corner);
                if(background != null)
                    background.setColorFilter(Color.parseColor(kitchenLevelSelected.getColor()), PorterDuff.Mode.SRC_ATOP);
                // A level with a positive id shows its own name; the automatic entry (id -99)
                // shows the short auto string.
                textViewForManualKitchen.setText(kitchenLevelSelected.getId() > 0 ? kitchenLevelSelected.getName() : takeNoteActivity.getString(R.string.auto));
                textViewForManualKitchen.setStrokeColor(ColorStateList.valueOf(Color.parseColor(kitchenLevelSelected.getColor())));
                textViewForManualKitchen.setTextColor(ColorStateList.valueOf(Color.parseColor(kitchenLevelSelected.getColor())));
                textViewForManualKitchen.setIconTint(ColorStateList.valueOf(Color.parseColor(kitchenLevelSelected.getColor())));
                textViewForManualKitchen.setRippleColor(ColorStateList.valueOf(Color.parseColor(kitchenLevelSelected.getColor())));
                textViewForManualKitchen.setStrokeWidth(3);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Uses one row builder for both the closed spinner and its dropdown: the level name next to a
     * circle tinted with the level's color.
     */
    static class SpinnerCustomAdapter extends ArrayAdapter<KitchenLevel> {
        LayoutInflater flater;
        Activity context;

        public SpinnerCustomAdapter(Activity context, List<KitchenLevel> list) {
            // Resource ids of zero are passed because getView and getDropDownView build every row
            // themselves.
            super(context, 0, 0, list);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return rowview(convertView, position);
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return rowview(convertView, position);
        }

        /**
         * A recycled row reuses the holder stored in its tag; a new row is inflated and gets a
         * holder. Color.parseColor throws on a malformed color, which here is not caught.
         */
        private @NonNull View rowview(View convertView, int position) {
            View rowview;
            final KitchenLevel item = getItem(position);
            viewHolder holder;
            if (convertView == null) {
                holder = new viewHolder();
                flater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowview = flater.inflate(R.layout.list_item_icon_text, null, false);
                holder.txtTitle = rowview.findViewById(android.R.id.text2);
                holder.imageView1 = rowview.findViewById(R.id.imageView1);

                rowview.setTag(holder);
            } else {
                holder = (viewHolder) convertView.getTag();
                rowview = convertView;
            }
            holder.txtTitle.setText(item.getName());
            holder.imageView1.setImageResource(R.drawable.circle);
            holder.imageView1.setAdjustViewBounds(true);
            holder.imageView1.setColorFilter(Color.parseColor(item.getColor()));

            holder.imageView1.setVisibility(View.VISIBLE);
            return rowview;
        }

        /**
         * Caches the two child views so a recycled row skips the findViewById lookups.
         */
        private static class viewHolder {
            TextView txtTitle;
            ImageView imageView1;
        }
    }
}
