/*
 * Adapts a list of Orderable products into a RecyclerView grid made of section header rows and
 * product rows. The caller supplies the backing list. updateData flattens it into LineItem rows
 * and inserts a header wherever the section name changes between neighbours. It must run again
 * after the list or favoriteMode changes, since no rows exist until it does. Binding reads each
 * row's Orderable: product rows show stock, price and loyalty or price-period badges, and header
 * rows show the rubric name. Clicks and scanItem record a row position that notifyItemClickChanged
 * later refreshes.
 */
package com.evvador.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.TakeOrderInterface;
import com.evvador.datas.GlideImageOrderable;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Orderable;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.stock.StockDetail;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.StockUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderableRecyclerView extends RecyclerView.Adapter<OrderableRecyclerView.ViewHolder> {
    public static final String TAG = "OrderableRecyclerView";
    private final TakeOrderInterface mContext;
    private ArrayList<LineItem> mItems;
    /**
     * favoriteMode is public and is read only inside updateData and header binding, so setting it
     * takes effect after the next updateData call.
     */
    public boolean favoriteMode, stockMode, fidelityMode;
    private final NoteTicket ticketToEdit;
    /**
     * Row position in mItems, starting at 0, set by clicks and scanItem and consumed by
     * notifyItemClickChanged.
     */
    private int lastItemClicked;
    private final ArrayList<Orderable> smOrderables;
    /**
     * Returns the backing list itself; any change to it needs updateData before the rows reflect
     * it.
     */
    public ArrayList<Orderable> getArrayList() {
        return smOrderables;
    }
    public OrderableRecyclerView(TakeOrderInterface context,
                                 NoteTicket ticketToEdit,
                                 ArrayList<Orderable> smOrderables) {
        mContext = context;
        this.ticketToEdit = ticketToEdit;
        favoriteMode = false;
        stockMode = StockUtility.isEnabledLocal(context.getContext()) || MerchantAccount.Companion.getInstance().hasStockOption();
        this.smOrderables = smOrderables;
        this.fidelityMode = MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION");
        mItems = new ArrayList<>();
    }
    /**
     * Changes only the first Orderable whose id matches. A full refresh is enough without
     * rebuilding rows, because each LineItem holds the same Orderable object taken from
     * smOrderables.
     */
    public void updatePrice(long idOrderable, float newPrice){
        for(Orderable orderable : smOrderables){
            if(orderable.getId() == idOrderable){
                orderable.setBasePrice(newPrice);
                notifyDataSetChanged();
                break;
            }
        }
    }
    public void updateData() {
        mItems = new ArrayList<>();
        String previousSectionName = "";
        // justHeadersBeforeIndex is the mItems position of the current section's header, and k
        // counts the headers added so far.
        int justHeadersBeforeIndex = 0, sectionIndex = -1, k = 0;
        for (int i = 0; i < smOrderables.size(); i++) {
            String sectionName;
            if (favoriteMode)
                sectionName = mContext.getContext().getString(R.string.favorites);
            else
                sectionName = String.valueOf(smOrderables.get(i).getRubric());
            // Only adjacent items are compared, so a rubric that reappears later in an unsorted
            // list gets a second header. In favorite mode every item shares one name, giving a
            // single header.
            if (!TextUtils.equals(previousSectionName, sectionName)) {
                sectionIndex++;
                // Alternates 0, 1, 0, … so neighbouring sections can be told apart.
                sectionIndex %= 2;
                //k position of section depends of number of section before
                justHeadersBeforeIndex = i + k++;
                mItems.add(
                    new LineItem(
                        smOrderables.get(i),
                        true,
                        sectionIndex,
                        justHeadersBeforeIndex));
                previousSectionName = sectionName;
            }
            mItems.add(new LineItem(
                    smOrderables.get(i),
                    false,
                    sectionIndex,
                    justHeadersBeforeIndex));
        }
        super.notifyDataSetChanged();
    }
    public boolean isItemHeader(int position) {
        return mItems.get(position).isHeader;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_grid_product, parent, false);
                break;
            case VIEW_TYPE_CONTENT:
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_image, parent, false);
        }
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final LineItem item = mItems.get(position);
        // Only the product layout has a price view, so a null price marks a header row.
        if (holder.price != null) {
            holder.row.setOnClickListener(v -> {
                // Reads the position at click time rather than the bound position, which may be
                // stale after inserts or removals.
                lastItemClicked = holder.getAdapterPosition();
                mContext.onItemClick(holder.getAdapterPosition(), item.orderable);
            });
            holder.row.setOnLongClickListener(v -> {
                mContext.onItemLongClick(item.orderable);
                return true;
            });
            holder.textView.setText(item.orderable.getShortName());
            holder.stock.setVisibility(View.GONE);
            if (stockMode && ticketToEdit != null) {
                StockDetail sd = MyApplication.getInstance().getDatabase().stockModelHelper.getStockForProduct(
                        item.orderable.getId(), ticketToEdit,
                        StockUtility.isEnabledLocal(mContext.getContext()));
                if (sd != null) {
                    holder.stock.setVisibility(View.VISIBLE);
                    // Padding is saved because setting a background drawable can replace the
                    // view's padding with the drawable's own.
                    int paddingLeft = holder.stock.getPaddingLeft(),
                        paddingTop = holder.stock.getPaddingTop(),
                        paddingRight = holder.stock.getPaddingRight(),
                        paddingBottom = holder.stock.getPaddingBottom();
                    // With a minimum stock of 5, a quantity of 0 or less shows red, 3 shows orange
                    // and 6 shows the default colour.
                    if (sd.getQuantity() <= 0) {
                        holder.stock.setBackgroundResource(R.drawable.dialog_red_active_button_bg);
                    } else if (sd.getQuantity() <= item.orderable.getMinimumStock()) {
                        holder.stock.setBackgroundResource(R.drawable.dialog_orange_active_button_bg);
                    } else {
                        holder.stock.setBackgroundResource(R.drawable.dialog_default_active_button_bg);
                    }
                    holder.stock.setPadding(
                            paddingLeft,
                            paddingTop,
                            paddingRight,
                            paddingBottom);
                    DecimalFormat quantityFormat = new DecimalFormat();
                    // Whole quantities print without a separator, so 3.0 displays as "3".
                    quantityFormat.setDecimalSeparatorAlwaysShown(false);
                    String stockAmount = quantityFormat.format(sd.getQuantity());
                    holder.stock.setText(stockAmount);
                }
            }
            if (ticketToEdit != null) {
                holder.price.setVisibility(View.VISIBLE);
                // Ventes libre de produits avec leurs prix
                if (item.orderable.isFreePrice())
                    holder.price.setText(mContext.getContext().getString(R.string.free_price));
                else
                    holder.price.setText(Tools.roundDecimals(
                            mContext.getContext(),
                            Math.abs(item.orderable.getBasePrice())));
            } else {
                holder.price.setVisibility(View.GONE);
            }
            if (holder.img != null) {
                GlideImageOrderable.Companion.execute(
                        mContext.getContext(),
                        holder.img,
                        item.orderable.getId(),
                        false);
            }
            if (holder.imgLoyalty != null) {
                holder.imgLoyalty.setVisibility(View.GONE);
                // The catch also covers a null ticketToEdit, whose getClient call throws and
                // leaves the icon hidden.
                try {
                    if (fidelityMode && ticketToEdit.getClient() != null) {
                        // The icon appears only for products worth a non-zero number of points
                        // when the client holds at least that many.
                        if ((item.orderable.getFidelityPoints() != 0 && item.orderable.getFidelityPoints() <= ticketToEdit.getClient().getFidelityPoints()))
                            holder.imgLoyalty.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ignored) {}
                if (holder.imgTime != null) {
                    holder.imgTime.setVisibility(View.GONE);
                    // The clock icon appears only when the loyalty icon stays hidden and the
                    // product has a price period.
                    if (holder.imgLoyalty.getVisibility() == View.GONE &&
                            item.orderable.getIdPricePeriod() > 0)
                        holder.imgTime.setVisibility(View.VISIBLE);
                }
            }
        } else {
            String rubricName;
            if (favoriteMode) {
                rubricName = mContext.getContext().getString(R.string.favorites).toUpperCase();
            } else if (item.orderable.getRubric() > 0) {
                rubricName = MyApplication.getInstance().getDatabase().rubricHelper.get(item.orderable.getRubric()).getName();
            } else {
                rubricName = "";
            }
            holder.textView.setText(rubricName);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View row;
        public TextView textView;
        public TextView textView2;
        public TextView price;
        public TextView stock;
        public ImageView img;
        public ImageView imgLoyalty;
        public ImageView imgTime;
        public View background;

        public ViewHolder(View row) {
            super(row);
            this.row = row;
            textView = row.findViewById(android.R.id.text1);
            textView2 = row.findViewById(android.R.id.text2);
            price = row.findViewById(R.id.adapter_product_price);
            stock = row.findViewById(R.id.adapter_product_stock);
            img = row.findViewById(R.id.adapter_product_image);
            imgLoyalty = row.findViewById(R.id.adapter_logo_loyalty);
            imgTime = row.findViewById(R.id.adapter_logo_time);
            background = row.findViewById(R.id.layoutMenuProducts);
        }
    }

    /**
     * One flattened row: either a section header or a product, both carrying their section's
     * alternating index and its header position.
     */
    private static class LineItem {
        public int sectionManager;
        public Orderable orderable;
        public boolean isHeader;
        public int sectionFirstPosition;

        public LineItem(Orderable orderable, boolean isHeader, int sectionManager, int sectionFirstPosition) {
            this.isHeader = isHeader;
            this.sectionManager = sectionManager;
            this.orderable = orderable;
            this.sectionFirstPosition = sectionFirstPosition;
        }
    }
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_CONTENT = 0;
    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }
    @Override
    public int getItemCount() { return mItems.size(); }
    /**
     * Records the first product row with the id without refreshing it; notifyItemClickChanged
     * performs the refresh. If no row matches, the previous position stays.
     */
    public void scanItem(long idOrderable) {
        try {
            for (int i = 0; i < mItems.size(); i++) {
                if (!mItems.get(i).isHeader && mItems.get(i).orderable != null) {
                    if (mItems.get(i).orderable.getId() == idOrderable) {
                        lastItemClicked = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception = "+e.getMessage());
        }
    }
    public void notifyItemClickChanged() {
        try {
            // Rebinds the row last clicked or scanned; errors from an out-of-range position are
            // logged and not thrown.
            notifyItemChanged(lastItemClicked);
        } catch (Exception  e) {
            Debug.e(TAG, "Exception = "+e.getMessage());
        }
    }
}
