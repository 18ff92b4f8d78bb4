/*
 * Lists the products already chosen for a menu line and lets the user edit or cancel each one. The
 * adapter works directly on the caller's list: getItems returns that list, and a long press
 * removes from it. A removal records a cancellation on the NoteTicket and is reported through
 * MenuSelectionInterface.onDelete. A tap opens either an option dialog or a quantity-and-comment
 * prompt, and results go back through onUpdate before the rows are rebound. The highlighted row
 * index lives in the static field current, shared by every instance and reset to 0 by each
 * constructor.
 */
package com.evvador.adapter.productoptions;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.PromptDoubleDialog;
import com.evvador.dialogs.productoptions.ChooseProductOptionDialog;
import com.evvador.dialogs.productoptions.MenuSelectionInterface;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.util.ArrayList;

public class SelectedMenuProductAdapter extends RecyclerView.Adapter<SelectedMenuProductAdapter.ViewHolder> {
    public static String TAG = "ProductOptionAdapter";
    /**
     * Static, so every live adapter shares one highlighted position; the latest constructor or
     * highlightAndNotify call wins.
     */
    private static int current;
    private final ArrayList<OrderDetail> orderDetails;
    private final Context activity;
    private final NoteTicket noteTicket;
    private final OrderDetail baseItem;
    private final MenuSelectionInterface menuSelectionInterface;

    public SelectedMenuProductAdapter(Context activity, NoteTicket noteTicket, OrderDetail baseItem, ArrayList<OrderDetail> products, MenuSelectionInterface menuSelection) {

        this.orderDetails = products;
        this.activity = activity;
        this.baseItem = baseItem;
        this.noteTicket = noteTicket;
        this.menuSelectionInterface = menuSelection;
        current = 0;
    }

    /**
     * Moves the highlight and rebinds every row, so both the old and the new highlighted rows
     * repaint.
     */
    public void highlightAndNotify(int position) {
        current = position;
        super.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_order, parent, false);

        return new ViewHolder(v, activity);
    }

    public ArrayList<OrderDetail> getItems() {
        return orderDetails;
    }

    @Override
    public int getItemCount() {
        return orderDetails.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        OrderDetail orderListItem = orderDetails.get(position);
        viewHolder.bindItem(orderListItem);
        viewHolder.itemView.setTag(orderListItem);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView comment;
        TextView quantity;
        TextView price;
        LinearLayout layout;
        LinearLayout mainLayout;

        Context context;

        ViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;

            name = itemView.findViewById(R.id.adapter_order_name);
            comment = itemView.findViewById(R.id.adapter_order_comment);
            quantity = itemView.findViewById(R.id.adapter_order_quantity);
            price = itemView.findViewById(R.id.adapter_order_price);
            layout = itemView.findViewById(R.id.adapter_layout_content);
            mainLayout = itemView.findViewById(R.id.adapter_main_layout);
        }


        private void bindItem(final OrderDetail orderDetail) {


            mainLayout.setOnLongClickListener(v -> {

                // The cancellation is recorded and the item is removed from the shared list before
                // notifyItemRemoved is called.
                noteTicket.addCancellation(orderDetail);
                orderDetails.remove(getAdapterPosition());
                notifyItemRemoved(getAdapterPosition());
                menuSelectionInterface.onDelete(orderDetail);
                return true;
            });


            mainLayout.setOnClickListener(v -> {

                int maxQty = menuSelectionInterface.getMaxQtyForCategory(baseItem, orderDetail);

                Debug.d(TAG, "chooseOption = " + orderDetail.getOrderable().getShortName());
                Debug.d(TAG, "maxQty = " + maxQty);

                // Orderables of type 1 open the option chooser; every other type gets the quantity
                // and comment prompt.
                if (orderDetail.getOrderable().getType() == 1) {

                    // A non-positive limit falls back to the current quantity: with maxQty 0 and
                    // quantity 2, the dialog receives 2.
                    int finalMaxQty = maxQty > 0 ? maxQty : orderDetail.getQuantity();

                    new ChooseProductOptionDialog(context, orderDetail, true, finalMaxQty) {
                        @Override
                        public void onValid(boolean ok, OrderDetail result) {
                            menuSelectionInterface.onUpdate(result);
                            SelectedMenuProductAdapter.this.notifyDataSetChanged();
                        }

                        @Override
                        public void onNext(int position, OrderDetail result) {

                        }
                    };

                } else {


                    int finalMaxQty1 = maxQty;
                    new PromptDoubleDialog(activity, null, activity.getString(R.string.quantity), activity.getString(R.string.comment), String.valueOf(orderDetail.getQuantity()), orderDetail.getComment(),
                            InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_TEXT) {
                        @Override
                        public boolean onOkClicked(String quantity, String comment) {
                            try {
                                // The comment is stored before the quantity is parsed, so it is
                                // kept even when the quantity is rejected, unparsable or not
                                // positive. Only an accepted positive quantity triggers onUpdate
                                // and a rebind.
                                orderDetail.setComment(comment);
                                int qty = Integer.valueOf(quantity);
                                // maxQty is treated as the room left above the current quantity:
                                // with quantity 2 and maxQty 1, 3 is accepted and 4 shows the
                                // limit toast.
                                if (qty > orderDetail.getQuantity() + finalMaxQty1) {
                                    Toast.makeText(getContext(), getContext().getString(R.string.maximum_entry_exceed), Toast.LENGTH_LONG).show();
                                    return true;
                                }

                                // Zero or negative entries leave the quantity unchanged.
                                if (qty > 0) {
                                    orderDetail.setRQuantity(Integer.valueOf(quantity));

                                    menuSelectionInterface.onUpdate(orderDetail);
                                    SelectedMenuProductAdapter.this.notifyDataSetChanged();
                                }
                            } catch (NumberFormatException e) {
                                Debug.e("MyDialog", "NumberFormatException", e);
                            }
                            return true;
                        }
                    }.show();

                }
            });

            // The adapter position is passed so the row can be compared with the static highlight
            // index.
            setView(context, this, orderDetail, current, getAdapterPosition());
        }

        /**
         * Fills one row, then recursively one sub-row per attribute. Each sub-row is a fresh
         * ViewHolder over adapter_order_detail, so that layout needs the same view ids as
         * adapter_order. Sub-rows receive the parent's positions and therefore the parent's
         * background.
         */
        private void setView(Context context, ViewHolder holder, OrderDetail orderDetail, int currentPosition, int layoutPosition) {

            // The highlight takes precedence over striping; other rows alternate light grey at
            // even and white at odd positions.
            if (currentPosition == layoutPosition) {
                holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryContainer));
            } else {
                if (layoutPosition % 2 == 0) {
                    holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
                } else {
                    holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            }


            holder.quantity.setText(String.format("%d", orderDetail.getQuantity()));
            holder.name.setText(orderDetail.getOrderable().getShortName());

            float total = orderDetail.getDynamicTotalTTC(false);
            // A zero total hides the price; any other total is shown with "+" and the currency
            // symbol.
            if (total != 0) {
                String p = "+" + Tools.roundDecimals(context, total) + MerchantAccount.Companion.getInstance().currency.getSymbol();
                holder.price.setVisibility(View.VISIBLE);
                holder.price.setText(p);
            } else {
                holder.price.setVisibility(View.GONE);
            }


            // A recycled holder still carries the sub-rows of its previous item, so they are
            // cleared before the attributes are added again.
            holder.layout.removeAllViews();

            // Both optional parts start hidden and are shown again only when there is a comment or
            // there are attributes.
            holder.layout.setVisibility(View.GONE);
            holder.comment.setVisibility(View.GONE);

            if (!orderDetail.getComment().isEmpty()) {

                holder.comment.setText(orderDetail.getComment());
                holder.comment.setVisibility(View.VISIBLE);
            }

            if (orderDetail.getAttributes().isEmpty()) {
                holder.layout.setVisibility(View.GONE);
            } else {

                for (OrderDetail attribute : orderDetail.getAttributes()) {

                    View view = View.inflate(context, R.layout.adapter_order_detail, null);


                    setView(context, new ViewHolder(view, context), attribute, currentPosition, layoutPosition);
                    holder.layout.addView(view);
                }
                holder.layout.setVisibility(View.VISIBLE);
            }

        }
    }
}
