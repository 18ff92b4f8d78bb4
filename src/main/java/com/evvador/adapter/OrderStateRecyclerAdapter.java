package com.evvador.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.webshop.OrderLevel;

import java.util.ArrayList;

/**
 * Lists webshop OrderLevel entries, each with its name, a colour dot and edit and delete buttons.
 * Button taps go to a TimeSlotRecyclerAdapter.ClickAdapterListener: edit calls onRowClicked and
 * delete calls onRowLongClicked, both with the row position. getArray and get expose the backing
 * list so callers can look up the level for a position.
 */
public class OrderStateRecyclerAdapter extends RecyclerView.Adapter<OrderStateRecyclerAdapter.ViewHolder> {

	public static String TAG = "OrderStateRecyclerAdapter";
	private ArrayList<OrderLevel> orderLevels;
	private Activity activity;
	private TimeSlotRecyclerAdapter.ClickAdapterListener listener;

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView textViewName;
		TextView textViewHour;
		ImageView imageView1;
		ImageButton editPrinter;
		ImageButton deletePrinter;

		ViewHolder(View v, Activity activity) {
			super(v);
			textViewName = v.findViewById(R.id.TextViewName);
			textViewHour = v.findViewById(R.id.TextViewHour);
			imageView1 = v.findViewById(R.id.imageView1);
			editPrinter = v.findViewById(R.id.editPrinter);
			deletePrinter = v.findViewById(R.id.deletePrinter);
		}
	}

	public OrderStateRecyclerAdapter(Activity activity, TimeSlotRecyclerAdapter.ClickAdapterListener listener, ArrayList<OrderLevel> orderLevels) {
		this.orderLevels = orderLevels;
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public OrderStateRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_order_state, parent, false);
		return new OrderStateRecyclerAdapter.ViewHolder(v, this.activity);
	}

	@Override
	public int getItemCount() {
		return orderLevels.size();
	}

	/**
	 * Returns the backing list itself, so changes made through it show up in this adapter.
	 */
	public ArrayList<com.evvador.datas.webshop.OrderLevel> getArray() {
		return orderLevels;
	}

	public com.evvador.datas.webshop.OrderLevel get(int pos) {
		return orderLevels.get(pos);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		OrderLevel item = this.orderLevels.get(position);

		holder.textViewName.setText(item.getName());
		holder.imageView1.setImageResource(com.evvador.R.drawable.circle);
		holder.imageView1.setAdjustViewBounds(true);
		holder.imageView1.setColorFilter(Color.parseColor(item.getColor()));

		// Levels with id 0 or 1 get no edit or delete button; from id 2 both are shown.
		if (item.getId() < 2) {
			holder.editPrinter.setVisibility(View.GONE);
			// on ne peut pas le supprimer
			holder.deletePrinter.setVisibility(View.GONE);
		} else {
			holder.editPrinter.setVisibility(View.VISIBLE);
			holder.deletePrinter.setVisibility(View.VISIBLE);
		}

		// listener pour editer l'état
		holder.editPrinter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRowClicked(position);
			}
		});

		// listener pour supprimer l'état
		holder.deletePrinter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRowLongClicked(position);
			}
		});

		// The level is stored on the row view so other handlers can read it from the view.
		holder.itemView.setTag(item);
	}
}
