/*
 * Shows MyListDialog options as rows with an optional icon or colour dot, a title that can be bold
 * and an optional subtitle. onBindViewHolder stores each option as the row view's tag, so code
 * handling row clicks can read the option back from the view. Each bind resets visibility and
 * typeface first, as holders are reused across options.
 */
package com.evvador.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.dialogs.MyListDialog;
import com.evvador.utility.Debug;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class OptionListAdapter extends RecyclerView.Adapter<OptionListAdapter.ViewHolder> {

	public static final String TAG = "OptionListAdapter";

	private final ArrayList<MyListDialog.MyListOption> items;
	private final Context context;


	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView textView;
		TextView textView2;
		TextView textView3;
		ImageView colorView;

		ViewHolder(View v) {
			super(v);
			colorView = v.findViewById(R.id.imageView1);
			textView = v.findViewById(android.R.id.text1);
			textView2 = v.findViewById(android.R.id.text2);
			textView3 = v.findViewById(R.id.text3);
		}
	}


	public OptionListAdapter(Context context, ArrayList<MyListDialog.MyListOption> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_icon_text, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		MyListDialog.MyListOption item = items.get(position);

		// The text1 view is always hidden; the title goes in text2 and the subtitle in text3.
		holder.textView.setVisibility(View.GONE);
		// Hidden first so that an option with neither image nor colour does not show a recycled
		// icon.
		holder.colorView.setVisibility(View.GONE);

		// icone ou couleur
		if (items.get(position).imageHolder != null) {
			Debug.d(TAG, "items.get(position).imageHolder != null");
			// bitmap dans un cercle
			holder.colorView.setAdjustViewBounds(true);
			holder.colorView.setVisibility(View.VISIBLE);
			// The icon is tinted with the option's colour if given, otherwise with the menu's
			// default icon colour.
			if (items.get(position).color != null) {
				holder.colorView.setColorFilter(Color.parseColor(items.get(position).color));
			} else {
				holder.colorView.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.custom_contextual_menu_dialog_icon_color, null));
			}
			items.get(position).imageHolder.applyTo(holder.colorView);
		} else if (items.get(position).color != null) {
			Debug.d(TAG, "items.get(position).color != null");
			// couleur dans cercle
			holder.colorView.setImageResource(com.evvador.R.drawable.circle);
			holder.colorView.setAdjustViewBounds(true);
			// The colour string must be in a form Color.parseColor accepts, or binding throws.
			holder.colorView.setColorFilter(Color.parseColor(items.get(position).color));
			holder.colorView.setVisibility(View.VISIBLE);
		}

		// titre et description
		holder.textView2.setText(items.get(position).name);
		if (items.get(position).bold) {
			holder.textView2.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			holder.textView2.setTypeface(Typeface.DEFAULT);
		}

		// Null and empty subtitles both hide the third line.
		if (items.get(position).subtitle == null) {
			holder.textView3.setVisibility(View.GONE);
		} else if (items.get(position).subtitle.isEmpty()) {
			holder.textView3.setVisibility(View.GONE);
		} else {
			holder.textView3.setVisibility(View.VISIBLE);
			holder.textView3.setText(items.get(position).subtitle);
		}

		holder.itemView.setTag(item);
	}

}
