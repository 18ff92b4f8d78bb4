package com.evvador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvador.R;
import com.evvador.tools.FontManager;

import java.util.List;

/**
 * Spinner whose rows show a Font Awesome icon before their title, closed and dropped down alike.
 */
public class SpinnerCustomAdapter extends ArrayAdapter<SpinnerCustomAdapter.Item> {

    public SpinnerCustomAdapter(Context context, List<Item> items) {
        // Both getView and getDropDownView are overridden, so the resource id 0 given here is
        // never inflated.
        super(context, 0, 0, items);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return rowView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return rowView(position, convertView, parent);
    }

    private View rowView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. The closed and dropped-down views share one layout, so
        // either can be reused for the other.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.spinner_custom_adapter, parent, false);
        Item item = getItem(position);
        TextView icon = row.findViewById(R.id.spinner_icon);
        TextView title = row.findViewById(android.R.id.text1);
        icon.setTypeface(FontManager.getFontAwesome(getContext()));
        // icon is an int, so setText(int) resolves it as a string resource. A value that is not a
        // string resource id throws Resources.NotFoundException.
        icon.setText(item.icon);
        title.setText(item.title);
        return row;
    }

    public static class Item {
        final String title;
        /** string resource of the Font Awesome glyph */
        final int icon;

        public Item(String title, int icon) {
            this.title = title;
            this.icon = icon;
        }
    }
}
