/*
 * Builds the rows a customer display shows for a NoteTicket's order details.
 * notifyDataSetChanged(int) rebuilds mItems from the note. At sale-method kitchen level 2 it
 * orders the details through DetailSortedList and finds the current line again by uuid; otherwise
 * it copies the details in order. It then informs orderDelegate and the RecyclerView. Content rows
 * show quantity, name, a sub-line, price and nested modifier rows, and top-level rows report
 * clicks and may show a loyalty badge. A notify method must run before display, because mItems
 * stays null until then.
 */
package com.evvador.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.DetailSortedList;
import com.evvador.utility.OrderNotifyAdapter;
import com.evvador.utility.RecyclerViewItemClickInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used to display sorted details for displays.
 */
public class CustomerDisplayDetailAdapter extends RecyclerView.Adapter<CustomerDisplayDetailAdapter.ViewHolder> {

    private final Context context;

    public static final String TAG = "NoteDetailAdapter";
    /**
     * This is the index of the current line in mItems, or -1 for none. After a sorted rebuild it
     * is found again by uuid, so it can move when the ordering changes.
     */
    public int cIdx = -1;
    public RecyclerViewItemClickInterface clickDelegate;

    public OrderNotifyAdapter orderDelegate;

    public List<LineItem> getDetails() {
        return mItems;
    }

    private ArrayList<LineItem> mItems;

    private final NoteTicket note;
    /**
     * This flag is read once from the merchant account, and loyalty badges are only considered
     * when it is true.
     */
    private final boolean fidelityMode;
    public CustomerDisplayDetailAdapter(Context context, NoteTicket note) {
        this.context = context;
        this.note = note;
        fidelityMode = MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION");
    }

    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;

    @Override
    public int getItemViewType(int position) {
        // Headers and content rows use different layouts, which onCreateViewHolder picks by this
        // type.
        return mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    /**
     * Wraps each detail as a non-header LineItem in list order, replacing mItems with a new list.
     */
    private void updateData(List<OrderDetail> list){
        mItems = new ArrayList<>();

        for (int i=0; i < list.size(); i++){
            mItems.add(new LineItem(list.get(i), false, -1, 0));
        }
        super.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View v;
        if(viewType == VIEW_TYPE_HEADER) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.header_grid_kitchen, viewGroup, false);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.adapter_presentation_order, viewGroup, false);
        }

        return new ViewHolder(v, context);
    }

    private void bindViewHeader(@NonNull ViewHolder holder, int position, LineItem item){
        // Without a kitchen level the header shows only the count, for example " (3)", and keeps
        // whatever background the view already had. Color.parseColor throws if the level's colour
        // string is not a recognised format.
        String code = "";
        if (item.orderable.getOrderable().getKitchenLevel() != null) {
            code = item.orderable.getOrderable().getKitchenLevel().getName();
            holder.textView.setBackgroundColor(Color.parseColor(item.orderable.getOrderable().getKitchenLevel().getColor()));
        }
        holder.textView.setText(code + " ("+item.quantity+")");
        holder.view.setOnClickListener(view -> {
            Debug.d("NoteDetailAdapter", "setOnClickListener is called");
            if(clickDelegate != null) clickDelegate.onHeaderClicked(item.orderable);
        });
    }

    /**
     * Binds one detail into a holder. modifier is true for nested attribute rows, which get a
     * signed price but no click listener and no loyalty badge. For each attribute whose parent is
     * null, it inflates a fresh adapter_order_detail row inside holder.layout and recurses into
     * it.
     */
    private void bindView(@NonNull ViewHolder holder, int position, OrderDetail detail, boolean modifier){

        float priceDynamicTotalTTCWithoutToOffer = detail.getDynamicTotalTTC(false);

        holder.name.setTextColor(context.getResources().getColor(R.color.black));
        holder.comment.setTextColor(context.getResources().getColor(R.color.black));
        holder.quantity.setTextColor(context.getResources().getColor(R.color.black));
        holder.price.setTextColor(context.getResources().getColor(R.color.black));

        // Quantity
        holder.quantity.setText(
                (detail.getQuantity() == detail.getQuantity() ?
                        String.format("%d", detail.getQuantity())
                        : String.format("%s", detail.getQuantity())));

            String name = detail.getShortName();
            holder.name.setText(name);


        // Sub-Content
        String content = "";

        // The sub-line prefers the parent's short name over the comment, and it is hidden when
        // neither is present.
        if(detail.parent != null)
            content = detail.parent.getOrderable().getShortName();
        else if(!detail.getComment().isEmpty())
            content = detail.getComment();

        // Sub-title
        if(content.isEmpty())
            holder.comment.setVisibility(View.GONE);
        else {
            holder.comment.setVisibility(View.VISIBLE);
            holder.comment.setText(content);
        }

        if(detail.isFree())
            holder.price.setText(context.getString(R.string.free));
        else {
            // Price
            String price = (modifier ? (priceDynamicTotalTTCWithoutToOffer < 0 ? "" : "+") : "") +
                    "" + Tools.roundDecimals(context, priceDynamicTotalTTCWithoutToOffer) + MerchantAccount.Companion.getInstance().currency.getSymbol();

            if (priceDynamicTotalTTCWithoutToOffer != 0) {
                holder.price.setVisibility(View.VISIBLE);
                holder.price.setText(price);
            } else
                holder.price.setVisibility(View.GONE);
        }

        // Modifiers
        holder.layout.removeAllViews();

        // Modifier rows are rebuilt on every bind. The container is emptied just above because a
        // recycled holder still holds the rows of its previous detail.
        if (!detail.getAttributes().isEmpty()) {
            for (OrderDetail modifier2 : detail.getAttributes()) {
                if (modifier2.parent == null) {
                    View view = LayoutInflater.from(context).inflate(R.layout.adapter_order_detail, holder.layout, false);
                    ViewHolder modifierViewHolder = new ViewHolder(view, context);
                    bindView(modifierViewHolder, position, modifier2, true);

                    // add modifier into layout
                    holder.layout.addView(view);
                }

            }
            holder.layout.setVisibility(View.VISIBLE);
        } else
            holder.layout.setVisibility(View.GONE);


        // no modifier
        if (!modifier) {

            holder.view.setOnClickListener(view -> {
                Debug.d("NoteDetailAdapter", "setOnClickListener is called");
                if(clickDelegate != null) clickDelegate.onItemClicked(detail);
            });

            //check loyalty
            holder.adapterLogoLoyalty.setVisibility(View.GONE);

            // The badge shows only when fidelity is on, the note has a client, the line has no
            // discount and is not free, the balance is non-zero, and the item's points are
            // non-zero and within that balance. For example, a balance of 50 with an item worth 30
            // shows it, but an item worth 60 does not.
            if(fidelityMode && note.getClient() != null && detail.getDiscount() == 0
                    && !detail.isFree()){

                float pointsBalance = note.getClient().getFidelityPoints();
                if(pointsBalance != 0){
                    float points = detail.getOrderable().getFidelityPoints();
                    if(points <= pointsBalance && points != 0){
                        holder.adapterLogoLoyalty.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        if(getDetails().get(i).isHeader){
            bindViewHeader(viewHolder, i, getDetails().get(i));
        }
        else{
            OrderDetail order = getDetails().get(i).orderable;

            bindView(viewHolder, i, order, false);
        }
    }

    /**
     * Each list row pairs a detail with its header flag; for a header, quantity is the count shown
     * in parentheses.
     */
    static public class LineItem{
        public int quantity;
        public boolean isHeader;
        public int sectionManager;
        public OrderDetail orderable;
        public int sectionFirstPosition;

        public LineItem(OrderDetail orderable, boolean isHeader, int sectionManager, int sectionFirstPosition){
            this.isHeader = isHeader;
            this.sectionManager = sectionManager;
            this.orderable = orderable;
            quantity = 0;
            this.sectionFirstPosition = sectionFirstPosition;
        }
    }

    /**
     * Searches linearly for the first non-header row whose detail uuid matches. It returns -1 for
     * a null id or when nothing matches.
     */
    public int getItemPosition(String orderId) {
        int pos = -1;
        if(orderId != null)
            for (int i = 0; i < mItems.size(); i++) {
                LineItem item = mItems.get(i);
                if (!item.isHeader && item.orderable != null && item.orderable.getUuid().equals(orderId)) {
                    pos = i;
                    break;
                }
            }
        return pos;
    }

    @Override
    public int getItemCount() {
        return getDetails().size();
    }

    public void notifyDataChanged(){
        int position = cIdx;
        // At kitchen level 2, cIdx is a position in the sorted mItems, so it is mapped back to
        // that detail's index in note.getDetails(), which is what notifyDataSetChanged(int)
        // expects. For example, cIdx 2 pointing at a detail stored first in the note becomes 0.
        // Bounds are checked, so -1 passes through unchanged.
        if (note.getSaleMethod() != null && note.getSaleMethod().getKitchenLevel() == 2 && mItems != null && cIdx >= 0 && cIdx < mItems.size()) {
            position = note.getDetails().indexOf(mItems.get(cIdx).orderable);
        }
        notifyDataSetChanged(position);
    }

    /**
     * Expects an index into note.getDetails(). In sorted mode the uuid is read before rebuilding
     * so the current line can be found again after sorting. An out-of-range index such as -1 is
     * logged, and the selection ends at -1.
     */
    public void notifyDataSetChanged(int cIdx){
        if(note.getSaleMethod() != null && note.getSaleMethod().getKitchenLevel() == 2){
            String uuid = null;
            try {
                uuid = note.getDetails().get(cIdx).getUuid();
            }
            catch (IndexOutOfBoundsException indexOutOfBoundsException){
                Debug.e(TAG, "IndexOutOfBoundsException "+indexOutOfBoundsException.getMessage());
            }
            DetailSortedList orderedNotesGrid = new DetailSortedList(note.getDetails());
            orderedNotesGrid.init();
            orderedNotesGrid.refresh();

            updateData(orderedNotesGrid.orderedDetails);

            this.cIdx = getItemPosition(uuid);
        }
        else {
            updateData(note.getDetails());
            // Unsorted rows follow the note's own order, so the given index is kept as it is.
            this.cIdx = cIdx;
        }
        if(orderDelegate != null)
            orderDelegate.onOrderChanged();
        super.notifyDataSetChanged();
    }

    /**
     * Holds the views for both row layouts. Fields whose ids a layout lacks stay null, and
     * bindViewHeader uses only textView and view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView comment;
        private final TextView quantity;
        private final TextView price;
        private final TextView textView;
        private final LinearLayout layout;
        private final ImageView adapterLogoLoyalty;
        private final View view;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            view = itemView;
            name = itemView.findViewById(R.id.adapter_order_name);
            comment = itemView.findViewById(R.id.adapter_order_comment);
            quantity = itemView.findViewById(R.id.adapter_order_quantity);
            price = itemView.findViewById(R.id.adapter_order_price);
            textView = itemView.findViewById(android.R.id.text1);
            layout = itemView.findViewById(R.id.adapter_layout_content);
            adapterLogoLoyalty = itemView.findViewById(R.id.adapter_logo_loyalty);
        }
    }
}
