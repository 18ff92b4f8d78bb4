/*
 * Lets the user pick quantities of product options for one base order line, shown as a sectioned
 * grid with a header before each run of options sharing a category. The constructor turns each
 * Orderable into a zero-quantity OrderDetail built from the base item's fields and restores
 * quantities already stored in the base item's attributes. updateData then builds the flat mItems
 * list of header and content rows, which wraps those same OrderDetail objects. Taps change a
 * quantity in place, subject to the category maximum checked by exceedCategoryMax, and
 * getOrderDetails returns the options whose quantity is not zero.
 */
package com.evvador.adapter.productoptions;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.Category;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.tonicartos.superslim.GridSLM;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ChooseProductOptionAdapter extends RecyclerView.Adapter<ChooseProductOptionAdapter.ViewHolder> {
    public static final String TAG = "ChooseProductOptionAdapter";
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_CONTENT = 0;
    private final Context context;
    private final OrderDetail baseItem;
    private final ArrayList<OrderDetail> orderDetails;
    private final int mHeaderDisplay;
    private ArrayList<LineItem> mItems;

    /**
     * @param orderables liste des options disponibles
     */
    public ChooseProductOptionAdapter(Context context, OrderDetail baseItem, List<Orderable> orderables) {
        Debug.d(TAG, "ChooseProductOptionAdapter is called()");

        this.context = context;
        this.baseItem = baseItem;
        orderDetails = new ArrayList<>();

        mHeaderDisplay = 1;


        for (Orderable orderable : orderables) {
            // Each option starts with quantity 0, a new random UUID, and the base item's device
            // code, log, line, date, discount and origin.
            orderDetails.add(new OrderDetail(-99L, baseItem.getCodeDevice(), baseItem.getLog(), baseItem.getLine(), baseItem.getDate(), orderable, 0, baseItem.getDiscount(), baseItem.getOrigin(), UUID.randomUUID().toString()));
        }

        // restauration
        for (OrderDetail attribute : baseItem.getAttributes()) {
            // A stored attribute matches an option only on both orderable id and category, so the
            // same orderable listed in two categories is restored separately. A match takes over
            // the stored UUID and quantity; an attribute with no matching option is not carried
            // into this adapter.
            for (OrderDetail orderDetail : orderDetails) {
                if (orderDetail.getOrderable().getId() == attribute.getOrderable().getId() && orderDetail.getOrderable().getCategory() == attribute.getOrderable().getCategory()) {
                    orderDetail.setUuid(attribute.getUuid());
                    orderDetail.setRQuantity(attribute.getQuantity());
                }
            }
        }

        updateData();
    }

    public ArrayList<OrderDetail> getOrderDetails() {

        // Zero-quantity options are left out. For a negative quantity, which taps produce on
        // negative-priced options, the base price is made positive on the shared Orderable before
        // the detail is returned. A price of -1.5 becomes 1.5, and calling this again leaves it at
        // 1.5.
        ArrayList<OrderDetail> orderDetailsList = new ArrayList<>();
        for (OrderDetail orderDetail : orderDetails) {
            if (orderDetail.getQuantity() > 0) {
                orderDetailsList.add(orderDetail);
            } else if (orderDetail.getQuantity() < 0) {
                if (orderDetail.getOrderable().getBasePrice() < 0) {
                    orderDetail.getOrderable().setBasePrice(-orderDetail.getOrderable().getBasePrice());
                }
                orderDetailsList.add(orderDetail);
            }
            Debug.e(TAG, "orderDetail " + orderDetail.getQuantity() + " " + orderDetail.getDynamicTotalTTC(false));
        }
        return orderDetailsList;
    }

    /**
     * Data has changed, update the state of the adapter
     */
    private void updateData() {
        // A header row is inserted whenever the category differs from the previous option's, so
        // sections follow runs in list order. A category interrupted by another one gets two
        // headers. prevHeader starts with no category, so item 0 always opens a section.
        mItems = new ArrayList<>();
        String prevHeader = "";
        int section = -1;
        int sectionManager = -1;
        int sectionFirstPosition = 0;

        for (int i = 0; i < orderDetails.size(); i++) {

            String header = String.valueOf(orderDetails.get(i).getOrderable().getCategory());
            if (!TextUtils.equals(prevHeader, header)) {
                // sectionManager alternates between 0 and 1 from one section to the next.
                sectionManager = (sectionManager + 1) % 2;
                // This is the adapter position of the new header: i content rows plus section
                // earlier headers come before it. With categories A, A, B, A's header is at 0; at
                // i = 2 section is 0, so B's header lands at 2 + 0 + 1 = 3, after header A and the
                // two A rows.
                sectionFirstPosition = i + section + 1;
                section++;

                // The header reuses the section's first OrderDetail so that binding can look up
                // the category from it.
                mItems.add(new LineItem(orderDetails.get(i), true, sectionManager, sectionFirstPosition));
                prevHeader = header;
            }
            mItems.add(new LineItem(orderDetails.get(i), false, sectionManager, sectionFirstPosition));
        }

        super.notifyDataSetChanged();
    }

    public boolean isItemHeader(int position) {
        return mItems.get(position).isHeader;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // Both view types share one ViewHolder class; binding tells them apart by whether the
        // inflated layout contains a price view.
        if (viewType == VIEW_TYPE_HEADER) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_grid_product, parent, false);
            return new ViewHolder(v);
        }

        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_option_square, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        LineItem item = mItems.get(position);
        View itemView = holder.itemView;
        holder.bindItem(item.orderable);

        // Every row is assigned to the GridSLM manager with its section's first position; headers
        // additionally get mHeaderDisplay and the full width.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());


        if (item.isHeader) {
            lp.headerDisplay = mHeaderDisplay;

            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        lp.setSlm(GridSLM.ID);
        lp.setFirstPosition(item.sectionFirstPosition);
        itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    /**
     * Returns the category when the tap would go beyond its maximum, or null when the tap may
     * proceed. The maximum is the category quantity times the base item quantity: quantity 2 with
     * base quantity 3 gives 6, and once the absolute quantities in that category add up to 6, taps
     * are refused.
     */
    private Category exceedCategoryMax(long codeCategory) {

        // récupere la catégorie et calcul le total selon les quantités multiple
        Category category = MyApplication.getInstance().getDatabase().productCategoryHelper.getCategory(codeCategory);
        int max = category.getQuantity() * baseItem.getQuantity();

        int qty = 0;
        for (OrderDetail orderDetail : orderDetails) {

            if (codeCategory == orderDetail.getOrderable().getCategory()) {

                // Absolute values make the negative quantities of negative-priced options count
                // toward the limit the same way positive ones do.
                qty += Math.abs(orderDetail.getQuantity());

                // cas spécifique dans le cas ou on affiche que les catégorie max = 1
                // permet de retirer la sélection précédente dans le cas d'un radio button
                if (max == 1 && orderDetail.getQuantity() > 0) {
                    // With a maximum of 1 this behaves like a radio button. The selected option of
                    // the category is reset to 0 and the tap is allowed, so tapping B while A is
                    // selected leaves only B. Tapping the selected option itself sends it to 0
                    // here and back to 1 in the click handler.
                    orderDetail.setRQuantity(0);
                    return null;
                }
            }
        }

        if (qty < max) {
            return null;
        } else {
            return category;
        }
    }

    /**
     * One grid row; a section's header and its content rows all carry the same
     * sectionFirstPosition.
     */
    private static class LineItem {
        public boolean isHeader;
        public int sectionManager;
        public int sectionFirstPosition;
        public OrderDetail orderable;

        public LineItem(OrderDetail orderable, boolean isHeader, int sectionManager, int sectionFirstPosition) {
            this.isHeader = isHeader;
            this.sectionManager = sectionManager;
            this.orderable = orderable;
            this.sectionFirstPosition = sectionFirstPosition;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView description;
        public TextView quantity;
        public TextView price;
        public ViewGroup linearlayout;


        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(android.R.id.text1);
            description = (TextView) itemView.findViewById(android.R.id.text2);
            quantity = (TextView) itemView.findViewById(R.id.quantity);
            price = (TextView) itemView.findViewById(R.id.price);
            linearlayout = (ViewGroup) itemView.findViewById(R.id.linearlayout);
        }

        private void bindItem(final OrderDetail orderable) {

            // Only content rows have a price view, so a missing price view marks a header row,
            // which takes the branch below.
            if (price != null) {

                linearlayout.setOnClickListener(view -> {

                    Category category;
                    // The limit is checked before the change, so a refused tap leaves every
                    // quantity untouched.
                    if ((category = exceedCategoryMax(orderable.getOrderable().getCategory())) != null) {
                        Toast.makeText(context.getApplicationContext(), category.getName() + " / " + context.getString(R.string.maximum_entry_exceed), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Negative-priced options count down instead of up, producing the negative
                    // quantities that getOrderDetails later returns with a positive price.
                    if (orderable.getOrderable().getBasePrice() < 0) {
                        orderable.setRQuantity(orderable.getQuantity() - 1);
                    } else {
                        orderable.setRQuantity(orderable.getQuantity() + 1);
                    }
                    // Quantities are edited in place on objects shared by mItems and orderDetails,
                    // so a full rebind is enough and the row list is not rebuilt.
                    ChooseProductOptionAdapter.this.notifyDataSetChanged();
                });

                linearlayout.setOnLongClickListener(view -> {
                    // A long press clears the option without any category check.
                    orderable.setRQuantity(0);
                    ChooseProductOptionAdapter.this.notifyDataSetChanged();
                    return true;
                });


                name.setText(orderable.getOrderable().getShortName());


                // Any non-zero quantity, negative included, highlights the tile. The else branch
                // restores white colours, because a recycled holder keeps the previous row's
                // state.
                if (orderable.getQuantity() != 0) {
                    quantity.setVisibility(View.VISIBLE);
                    quantity.setText(String.valueOf(orderable.getQuantity()));

                    linearlayout.setBackgroundColor((context.getResources().getColor(R.color.dark_blue)));

                    name.setTextColor(ContextCompat.getColor(context, R.color.white));
                    quantity.setTextColor(ContextCompat.getColor(context, R.color.white));
                    price.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    quantity.setVisibility(View.GONE);
                    quantity.setText("");
                    linearlayout.setBackgroundColor(context.getResources().getColor(R.color.white));

                    name.setTextColor(ContextCompat.getColor(context, R.color.dark_blue));
                    quantity.setTextColor(ContextCompat.getColor(context, R.color.dark_blue));
                    price.setTextColor(ContextCompat.getColor(context, R.color.dark_blue));
                }


                // The sign prefix follows the sign of the base price; a zero-priced option shows
                // no price.
                if (orderable.getOrderable().getBasePrice() > 0) {
                    price.setText("+" + Tools.roundDecimals(context, orderable.getOrderable().getBasePrice()) + MerchantAccount.Companion.getInstance().currency.getCode());
                    price.setVisibility(View.VISIBLE);
                } else if (orderable.getOrderable().getBasePrice() < 0) {
                    price.setText("-" + Tools.roundDecimals(context, orderable.getOrderable().getBasePrice()) + MerchantAccount.Companion.getInstance().currency.getCode());
                    price.setVisibility(View.VISIBLE);
                } else {
                    price.setVisibility(View.GONE);
                }
            } else {

                // header
                Category category = MyApplication.getInstance().getDatabase().productCategoryHelper.getCategory(orderable.getOrderable().getCategory());

                String title = category.getName();

                name.setText(title);


                // The displayed maximum treats the base quantity as at least 1: category quantity
                // 2 with base quantity 0 displays 2. Compulsory categories get an extra line.
                String desc = context.getString(R.string.maximum_entry) + " : " + category.getQuantity() * Math.max(baseItem.getQuantity(), 1);
                if (category.isCompulsory()) {
                    desc += "\n" + context.getString(R.string.compulsory);
                }
                description.setText(desc);
            }
        }
    }
}
