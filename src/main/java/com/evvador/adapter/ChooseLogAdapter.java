/*
 * Builds one row per UserLog, with a Font Awesome lock glyph and the user's full name. A fresh
 * view is inflated on every call, whatever convertView holds, so nothing from an earlier row
 * carries over. getItem and getItemId return null and 0, so callers identify rows by position.
 */
package com.evvador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.datas.logs.UserLog;
import com.evvador.tools.FontManager;

import java.util.List;

/**
 * Lists user logs, with a lock icon for profiles that ask for a password.
 */
public class ChooseLogAdapter extends BaseAdapter {
	
	private List<UserLog> items;
	private Context context;

	
	public ChooseLogAdapter(Context context, List<UserLog> group) {
		this.items = group;
		this.context = context;
		
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		convertView = View.inflate(context, R.layout.list_item_log, null);
		
		final TextView logIcon = (TextView) convertView.findViewById(android.R.id.text1);
		logIcon.setTypeface(FontManager.getFontAwesome(context));
		// The lock glyph is set on every row. The check below decides whether it shows, and GONE
		// removes its space.
		logIcon.setText(context.getString(R.string.fa_lock));

		// si le mot de passe est activé
		if(items.get(position).getProfile().isAskPassword()) {
			logIcon.setVisibility(View.VISIBLE);
		} else {
			logIcon.setVisibility(View.GONE);
		}

		// android.R.id.text2 in list_item_log holds the name, and text1 holds the icon.
		final TextView logName = (TextView) convertView.findViewById(android.R.id.text2);
		logName.setText(items.get(position).getFullName());

		return convertView;
	}
}
