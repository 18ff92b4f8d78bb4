/*
 * Displays the lines of a NoteTicket in a RecyclerView, grouped in reclamMode into kitchen-level
 * sections that each open with a header row. notifyDataChanged and notifyDataSetChanged(int)
 * rebuild the row list mItems through updateData, put the selection index cIdx back on the same
 * line, tell orderDelegate, then refresh the view. onBindViewHolder sends header rows to
 * bindViewHeader and content rows to bindView, which calls itself for attribute sub-lines. Drag
 * and swipe callbacks edit mItems in place, and a swipe also removes the line from the note.
 * mItems exists only after updateData has run, so a notify method must be called before the list
 * is shown.
 */
package com.evvador.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.tools.FontManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.DetailSortedList;
import com.evvador.utility.ItemTouchHelperAdapter;
import com.evvador.utility.OrderNotifyAdapter;
import com.evvador.utility.RecyclerViewItemClickInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoteDetailAdapter extends RecyclerView.Adapter<NoteDetailAdapter.ViewHolder> implements ItemTouchHelperAdapter {

	public static final String TAG = "NoteDetailAdapter";
	private static final int VIEW_TYPE_CONTENT = 0;
	private static final int VIEW_TYPE_HEADER = 1;

	private final Context context;

	private final NoteTicket note;
	private ArrayList<LineItem> mItems;

	public RecyclerViewItemClickInterface clickDelegate;
	public OrderNotifyAdapter orderDelegate;
	public boolean stockMode;
	public boolean reclamMode;
	private final boolean fidelityMode;
	public int cIdx = -1;


	/**
	 * One row of the list: a header row stands for a section and reuses the OrderDetail of that
	 * section's first line, while a content row wraps a single line.
	 */
	public static class LineItem {
		public boolean isHeader;
		/**
		 * sectionManager alternates 0 and 1 from one section to the next, and stays -1 when no
		 * section change is ever seen; sectionFirstPosition is the row where the section starts.
		 */
		public int sectionFirstPosition, sectionManager;
		/**
		 * Only meaningful on headers, where it is the sum of the quantities of the lines counted
		 * under that header.
		 */
		public int quantity;
		public OrderDetail orderable;

		public LineItem(OrderDetail orderable, boolean isHeader, int sectionManager, int sectionFirstPosition) {
			this.isHeader = isHeader;
			this.sectionManager = sectionManager;
			this.orderable = orderable;
			this.quantity = 0;
			this.sectionFirstPosition = sectionFirstPosition;
		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		private final TextView name;
		private final TextView comment;
		private final TextView quantity;
		private final TextView price;
		private final TextView textView;
		private final TextView btnPrinter;
		private final LinearLayout btnPrinterLayout;
		private final LinearLayout layout;
		private final View view;
		private final ImageView adapterLogoLoyalty;

		/**
		 * Header and content layouts share this holder, so findViewById returns null for views a
		 * layout lacks, which is why the printer button is checked before its font is set.
		 */
		public ViewHolder(View view, Context context) {
			super(view);
			this.view = view;
			this.name = view.findViewById(R.id.adapter_order_name);
			this.comment = view.findViewById(R.id.adapter_order_comment);
			this.quantity = view.findViewById(R.id.adapter_order_quantity);
			this.btnPrinter = view.findViewById(R.id.btnPrinter);
			if (this.btnPrinter != null){
				this.btnPrinter.setTypeface(FontManager.getFontAwesome(context));
			}
			this.btnPrinterLayout = view.findViewById(R.id.btnPrinterLayout);
			this.price = view.findViewById(R.id.adapter_order_price);
			this.textView = view.findViewById(android.R.id.text1);
			this.layout = view.findViewById(R.id.adapter_layout_content);
			this.adapterLogoLoyalty = view.findViewById(R.id.adapter_logo_loyalty);
		}
	}


	public NoteDetailAdapter(Context context, NoteTicket note, boolean stockMode, boolean reclamMode) {
		super();
		this.context = context;
		this.note = note;

		this.stockMode = stockMode;
		// Sections and headers are only enabled when asked for and the note's sale method has
		// kitchen level 2.
		this.reclamMode = reclamMode && (note.getSaleMethod() != null && note.getSaleMethod().getKitchenLevel() == 2);
		this.fidelityMode = MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION");
	}

	public List<LineItem> getDetails() {
		return mItems;
	}

	@Override
	public int getItemViewType(int position) {
		return mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
	}

	/**
	 * Builds mItems from the ordered lines, inserting a header whenever the kitchen level name
	 * changes to a non-empty one. Example with levels X, X, Y: i=0 starts section 0 at row 0
	 * (header, then line at row 1); i=1 adds row 2; i=2 starts section 1 at 2+1=3 (header at row
	 * 3, line at row 4). Outside reclamMode every name is "", so no headers are made.
	 */
	private void updateData(List<OrderDetail> orderedDetails) {
		String section = "";
		int sectionCount = 0;
		int sectionFirstPosition = 0;
		int sectionManager = -1;

		mItems = new ArrayList<>();
		LineItem lastHeaderItem = null;

		for (int i=0; i < orderedDetails.size(); i++) {
			String currentLevelName = "";
			if (reclamMode) {
				if (orderedDetails.get(i).getOrderable().getKitchenLevel() != null) {
					currentLevelName = orderedDetails.get(i).getOrderable().getKitchenLevel().getName();
				}
			}

			// when the level changes, a new section starts (with a header if the level has a name)
			if (!TextUtils.equals(section, currentLevelName)) {
				sectionManager = (sectionManager + 1) % 2;
				// i plus the number of earlier section changes, which is the header's row as long
				// as every earlier section had a header.
				sectionFirstPosition = i + sectionCount;
				sectionCount++;
				if (!currentLevelName.isEmpty()) {
					lastHeaderItem = new LineItem(orderedDetails.get(i), true, sectionManager, sectionFirstPosition);
					mItems.add(lastHeaderItem);
				}
				section = currentLevelName;
			}

			// Each content line adds its quantity to the most recent header, giving the count
			// shown in that header.
			if (lastHeaderItem != null) {
				lastHeaderItem.quantity +=  orderedDetails.get(i).getQuantity();
			}

			mItems.add(new LineItem(orderedDetails.get(i), false, sectionManager, sectionFirstPosition));
		}
		super.notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == VIEW_TYPE_HEADER) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_grid_kitchen, parent, false);
			return new ViewHolder(v, this.context);
		} else {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_order, parent, false);
			return new ViewHolder(v, this.context);
		}
	}

	private void bindViewHeader(ViewHolder viewHolder, final int position, final LineItem item) {
		String str = "";
		if (item.orderable.getOrderable().getKitchenLevel() != null){
			str = item.orderable.getOrderable().getKitchenLevel().getName();
			viewHolder.textView.setBackgroundColor(Color.parseColor(item.orderable.getOrderable().getKitchenLevel().getColor()));
		}
		// Produces text such as "X (5)", or just " (5)" when the line has no kitchen level.
		str += " (" + item.quantity + ")";
		viewHolder.textView.setText(str);
		viewHolder.view.setOnClickListener(v -> {
			Debug.d(TAG, "setOnClickListener is called");
			if (clickDelegate != null) {
				// The header's first line is passed, through which the delegate can reach the
				// section's kitchen level.
				clickDelegate.onHeaderClicked(item.orderable);
			}
		});
	}

	/**
	 * attr is true when binding an attribute sub-line inside a parent row; those sub-rows skip
	 * everything after the attribute layout.
	 */
	private void bindView(ViewHolder viewHolder, final int position, final OrderDetail item, boolean attr) {
		float price = item.getDynamicTotalTTC(false);

		// Sub-lines receive their parent's position, so a highlighted row also highlights its
		// attribute rows.
		if (position == cIdx) {
			viewHolder.view.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryContainer));
			viewHolder.name.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.comment.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.quantity.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.price.setTextColor(context.getResources().getColor(R.color.black));
		} else {
			viewHolder.view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			viewHolder.name.setTextColor(context.getResources().getColor(R.color.colorText));
			viewHolder.comment.setTextColor(context.getResources().getColor(R.color.colorText));
			viewHolder.quantity.setTextColor(context.getResources().getColor(R.color.colorText));
			viewHolder.price.setTextColor(context.getResources().getColor(R.color.colorText));
		}

		// quantity
		if (stockMode) {
			// Whole values print without decimals and others keep them: 2.0 shows "2", 2.5 shows
			// "2.5".
			viewHolder.quantity.setText(item.getQuantityDecimal() == (int) item.getQuantityDecimal() ? String.format("%d", (int) item.getQuantityDecimal()) : String.format("%s", item.getQuantityDecimal()));
		} else {
			viewHolder.quantity.setText(item.getQuantity() == (int) item.getQuantity() ? String.format("%d", item.getQuantity()) : String.format("%s", item.getQuantity()));
		}

		// name
		String drinkName = item.getOrderable().getShortName();
		if (!stockMode) {
			drinkName = item.getShortName();
		}
		viewHolder.name.setText(drinkName);

		// comment (or parent product)
		String drinkComment;
		if (item.parent != null) {
			drinkComment = item.parent.getOrderable().getShortName();
			if (!item.getComment().isEmpty()) {
				drinkComment = drinkComment + " / " + item.getComment();
			}
		} else {
			if (!item.getComment().isEmpty()) {
				drinkComment = item.getComment();
			} else {
				drinkComment = "";
			}
		}
		if (stockMode) { // Info stock article
			// In stock mode the purchase price replaces any comment or parent name when it is
			// non-zero.
			if (item.getOrderable().getBasePrice() != 0) {
				drinkComment = context.getString(R.string.buying_pu_ht) + " = " + Tools.roundDecimals(context, item.getOrderable().getBasePrice());
			}
			// Points are cast to int for the part count: base price 12 with 4 points adds "4"
			// parts costing 12/4 = 3 each, followed by the currency symbol.
			if (item.getOrderable().getPoints() != 1) { // Info nombre de parts
				int nbPart = (int) item.getOrderable().getPoints();
				drinkComment += "\n" + context.getString(R.string.number_parts) + " : " + nbPart;
				drinkComment += "\n" + context.getString(R.string.cost_parts) + " : " + Tools.roundDecimals(context, item.getOrderable().getBasePrice() / nbPart) + MerchantAccount.Companion.getInstance().currency.getSymbol();
			}
			viewHolder.comment.setMaxLines(3);
		}
		if (drinkComment.isEmpty()) {
			viewHolder.comment.setVisibility(View.GONE);
		} else {
			viewHolder.comment.setVisibility(View.VISIBLE);
			viewHolder.comment.setText(drinkComment);
		}


		if (item.isFree()){
			// A free attribute line with zero price shows nothing, while free top-level lines
			// always say free.
			if (!attr || price != 0) {
				viewHolder.price.setText(context.getString(R.string.free));
			}
		}
		else {
			// Attribute lines get a "+" unless negative, so a 1.5 extra reads "+" then the rounded
			// 1.5 and the currency symbol.
			String str = (attr && !(price < 0) ? "+" : "") + Tools.roundDecimals(context, price) + MerchantAccount.Companion.getInstance().currency.getSymbol();

			// prix
			if (price != 0) {
				viewHolder.price.setVisibility(View.VISIBLE);
				viewHolder.price.setText(str);
			} else {
				viewHolder.price.setVisibility(View.GONE);
			}
		}

		// layout des options
		viewHolder.layout.removeAllViews();
		if (item.getAttributes().isEmpty()) {
			viewHolder.layout.setVisibility(View.GONE);
		} else {
			for (OrderDetail detail: item.getAttributes()) {
				// Only attributes without a parent get their own sub-row.
				if (detail.parent == null) {
					View view = LayoutInflater.from(context).inflate(R.layout.adapter_order_detail, viewHolder.layout,false);
					bindView(new ViewHolder(view, context), position, detail, true);
					viewHolder.layout.addView(view);
				}
			}
			viewHolder.layout.setVisibility(View.VISIBLE);
		}

		// Sub-rows end here: no click listeners, printer icon, loyalty logo or long click.
		if (attr) {return;}
		// listener sur chaque element
		viewHolder.view.setOnClickListener(v -> {
			Debug.d(TAG, "setOnClickListener is called");
			if (clickDelegate != null) {
				clickDelegate.onItemClicked(item);
			}
		});


		viewHolder.btnPrinterLayout.setVisibility(View.GONE);
		if (item.isClaimed()) {
			viewHolder.btnPrinter.setText(R.string.fa_icon_print);
			viewHolder.btnPrinterLayout.setVisibility(View.VISIBLE);
		}
		// Checked after the claimed case, so a line that is both claimed and sent shows the
		// bullhorn.
		if (item.isSended()) {
			viewHolder.btnPrinter.setText(R.string.fa_icon_bullhorn);
			viewHolder.btnPrinterLayout.setVisibility(View.VISIBLE);
		}
		viewHolder.btnPrinter.setTextColor(context.getResources().getColor(R.color.light_black));
		if (item.getOrderable().getKitchenLevel() != null) {
			viewHolder.btnPrinter.setTextColor(Color.parseColor(item.getOrderable().getKitchenLevel().getColor()));
		}

		viewHolder.adapterLogoLoyalty.setVisibility(View.GONE);
		// The logo appears when the client has non-zero points and the product costs between 1 and
		// that many points: a client with 50 points sees it for a 30-point product, not a 60-point
		// one.
		if (fidelityMode && note.getClient() != null && item.getDiscount() == 0 && !item.isFree()) {
			float fp = note.getClient().getFidelityPoints();
			if (fp != 0 && item.getOrderable().getFidelityPoints() <= fp) {
				if(item.getOrderable().getFidelityPoints() != 0) { // article échengeable contre un certain nombre de points
					viewHolder.adapterLogoLoyalty.setVisibility(View.VISIBLE);
				}
			}
		}

		if (!reclamMode) {
			viewHolder.view.setOnLongClickListener(v -> {
				Debug.d(TAG, "setOnLongClickListener is called");
				if (clickDelegate != null) {
					clickDelegate.onRowLongClicked(item);
				}
				return true;
			});
		}
	}


	@Override
	public void onItemMove(int fromPosition, int toPosition, boolean isLevelEdited) {
		// mItems = move position; when the drag ends, its live moves have already put the dragged
		// line at toPosition.
		OrderDetail orderDetailTo = getDetails().get(toPosition).orderable;

		KitchenLevel kitchenLevel = null;
		// The dropped line takes the level of the row just above it; at the top that is null.
		if (toPosition > 0) {
			kitchenLevel = getDetails().get(toPosition - 1).orderable.getOrderable().getKitchenLevel();
		}

		Debug.d(TAG, "toIndex = " + toPosition);
		Debug.d(TAG, "orderDetailTo = " + orderDetailTo.getOrderable().getShortName());

		// et si la position de l'item selectionné < le nombre de boisson
		if (fromPosition < getDetails().size() && toPosition < getDetails().size()) {
			Debug.d(TAG, "swap is called ");
			// déplacement de la boisson
			if (fromPosition < toPosition) {
				// Moving row 1 to 3 swaps (1,2) then (2,3), so row 1 lands at 3 and the rows
				// between shift up one.
				for (int i = fromPosition; i < toPosition; i++) {
					Collections.swap(getDetails(), i, i + 1);
				}
			} else {
				for (int i = fromPosition; i > toPosition; i--) {
					Collections.swap(getDetails(), i, i - 1);
				}
			}
			notifyItemMoved(fromPosition, toPosition);
		}

		if (isLevelEdited) {
			Debug.d(TAG, "onItemMove is called ");

			if (kitchenLevel != null) {
				Debug.d(TAG, orderDetailTo.getOrderable().getShortName() + " / " + kitchenLevel.getName());
			} else {
				Debug.d(TAG, orderDetailTo.getOrderable().getShortName() + " / IMMEDIAT");
			}
			// The level is set on the line's orderable, then the whole list is rebuilt so sections
			// and headers regroup.
			orderDetailTo.getOrderable().setKitchenLevel(kitchenLevel);
			notifyDataChanged();
		}
	}

	@Override
	public void onItemDismiss(int position) {
		Debug.d(TAG, "onItemDismiss is called");
		Debug.d(TAG, "getDetails().size() " + getDetails().size());
		Debug.d(TAG, "position " + position);
		// The removal only runs for a position inside the list, and drops the line from both the
		// note and the adapter rows.
		if (position < getDetails().size()) {
			note.getDetails().remove(mItems.remove(position).orderable);
			notifyItemRemoved(position);
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		if (getDetails().get(position).isHeader) {
			bindViewHeader(holder, position, getDetails().get(position));
		} else {
			bindView(holder, position, getDetails().get(position).orderable, false);
		}
	}

	// Méthode pour obtenir la position d'un Article pour un uuid donné
	public int getItemPosition(String uuid) {
		if (uuid != null) {
			for (int index = 0; index < mItems.size(); index++) {
				LineItem item = mItems.get(index);
				if (!item.isHeader && item.orderable != null) {
					if (item.orderable.getUuid().equals(uuid)) {
						return index;
					}
				}
			}
		}
		return -1;
	}

	@Override
	public int getItemCount() {
		return getDetails().size();
	}


	/**
	 * In reclamMode cIdx counts header rows and follows the sorted order, so it is turned into the
	 * line's index in the note's own list: rows [header, A, B] with cIdx 2 give B's index in
	 * note.getDetails(). Outside reclamMode rows match the note's lines one to one.
	 */
	public void notifyDataChanged() {
		int position = cIdx;
		if (reclamMode && mItems != null && cIdx >= 0 && cIdx < mItems.size()) {
			position = note.getDetails().indexOf(mItems.get(cIdx).orderable);
		}
		notifyDataSetChanged(position);
	}

	/**
	 * position is an index into note.getDetails(), not into mItems.
	 */
	public void notifyDataSetChanged(int position) {
		if (reclamMode) {
			// pour obtenir l'uuid en cours de l'itemStock à selectionner
			String uuid = null;
			// A position of -1 or past the end leaves uuid null, so getItemPosition later returns
			// -1 and nothing stays selected.
			try {
				uuid = note.getDetails().get(position).getUuid();
			} catch (IndexOutOfBoundsException exception) {
				Debug.e(TAG, "IndexOutOfBoundsException " + exception.getMessage());
			}

			// obtention de la liste trié
			DetailSortedList detailsToSort = new DetailSortedList(note.getDetails());
			detailsToSort.init();
			detailsToSort.refresh();
			updateData(detailsToSort.orderedDetails);

			// on redéfinie l'index en cours
			cIdx = getItemPosition(uuid);


		} else{
			updateData(note.getDetails());
			cIdx = position;
		}
		// Notification du delegate du changement du contenu
		if (orderDelegate!=null) {
			orderDelegate.onOrderChanged();
		}
		super.notifyDataSetChanged();
	}
}
