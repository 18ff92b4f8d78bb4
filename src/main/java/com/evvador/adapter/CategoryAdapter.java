/*
 * ListView adapter that shows, for each category, its name, the number of selected products and
 * its maximum entry quantity. Recycled row views are reused when the ListView supplies one.
 * getItem and getItemId return null and 0, so only the position identifies a row.
 */
package com.evvador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.datas.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	
	private List<Category> categories =  new ArrayList<>();
	private Context context;
	private ListView sections;

	public CategoryAdapter(Context context, List<Category> categories,
			ListView sections) {
		this.context = context;
		this.sections = sections;
		this.categories = categories;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    // A new row is inflated only when no recycled view is supplied, so every field below is
	    // set on every call.
	    if (convertView == null) {
	      convertView = View.inflate(context, R.layout.adapter_item_category, null);
	    }
	    TextView adapter_category_entry = (TextView) convertView.findViewById(R.id.adapter_category_entry);
	    TextView itemText = (TextView) convertView.findViewById(R.id.adapter_category_name);
	    TextView itemSelected = (TextView) convertView.findViewById(R.id.adapter_category_selected);
	    itemText.setText(categories.get(position).getName());
	    // The count is the size of the category's product list, e.g. three products gives "3 "
	    // followed by the localized label.
	    itemSelected.setText(categories.get(position).getProducts().size() + " " + context.getString(R.string.selected_products));
	    // The maximum entry text is the localized label, " : ", then the category quantity.
	    adapter_category_entry.setText(context.getString(R.string.maximum_entry) + " : " + categories.get(position).getQuantity());

	    return convertView;
	  }

	  
	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
