/*
 * Defines a ViewPager2 fragment adapter and a nested tab item that builds a booking tab view with
 * a tinted rounded background. Each item decides its highlight by comparing its own id with the
 * static CURRENT_ID, which the adapter's constructor resets.
 */
package com.evvador.activities.ui.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.evvador.R;

public class SectionsPagerAdapter extends FragmentStateAdapter {
	/**
	 * Shared by every TabBookingItem, which only reads it in updateSelect, so after changing it
	 * updateSelect must be called on each item to refresh the highlight.
	 */
	public static int CURRENT_ID;

	@SuppressWarnings("unused")
	private static final String TAG = "SectionsPagerAdapter";

	private final Context mContext;

	public SectionsPagerAdapter(Context context, FragmentManager fm, Lifecycle lifecycle) {
		super(fm, lifecycle);
		mContext = context;
		// After -99 is set, every tab renders dimmed unless one has the id -99.
		CURRENT_ID = -99;
	}

	@Override
	public Fragment createFragment(int position) {
		return null;
	}

	@Override
	public int getItemCount() {
		return 0;
	}

	public static class TabBookingItem {
		public int id;
		public String title;
		public View view;
		public TextView tabText;

		public TabBookingItem(int id, String title, String color, Context context) {
			this.id = id;
			this.title = title;
			this.view = LayoutInflater.from(context).inflate(R.layout.booking_tab, null);
			this.tabText = view.findViewById(R.id.tab_text);
			this.tabText.setText(title);

			Drawable drawable = context.getResources().getDrawable(R.drawable.round_corner);
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
			// color must be a valid color string such as "#FF0000".
			drawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
			this.tabText.setBackground(drawable);
			this.tabText.setTextColor(Color.WHITE);
			this.tabText.getBackground().setAlpha(100);

			this.updateSelect();
		}

		public void updateBadge(int badgeNumber) {
		}

		/**
		 * Selected tabs get full opacity (255) and the others alpha 100, about 40 percent.
		 */
		public void updateSelect() {
			if (this.id == CURRENT_ID) {
				this.tabText.getBackground().setAlpha(255);
			} else {
				this.tabText.getBackground().setAlpha(100);
			}
		}
	}
}
