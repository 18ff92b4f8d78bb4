/*
 * Lets the user pick single units from a note for an exchange, then builds a new note from them.
 * Building the adapter expands every line of the note into one-unit rows without attributes and
 * drops rows with a zero unit price. Ticking a row sets its RQuantity to 1 and recomputes the
 * total shown under the list. On confirmation, unticked rows are dropped, each remaining row that
 * points to a parent is nested under it, and quantities are negated. finish then stores the rows
 * as a new ongoing note and hands it to the subclass through onValidation. reverse separately
 * turns a stored note into a payable note of reversed lines.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.manager.ServiceManager;
import com.evvador.tools.FontManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ExchangeItemDialog extends MyDialog {
    public static final String TAG = "ExchangeItemDialog";

    private final NoteTicket ticketToSplit;
    private final TextView totalOrder;
    private final RecyclerView detailListView;
    private final MyAppCompatActivity ctx;
    private SplitDetailRecyclerAdapter splitDetailRecyclerAdapter;
    /**
     * Sum of the dynamic TTC totals of rows with a nonzero quantity, recomputed on each checkbox
     * change. While it is zero, confirmation is refused.
     */
    private float totalToSplit = 0;
    /**
     * One row per unit to choose from. It is filled when the adapter is built, then pruned and
     * nested on confirmation.
     */
    private List<OrderDetail> splitDetails;

    /**
     * Reuses the split-note layout with its top section hidden. initListView must run before any
     * button press, because building the adapter is what fills splitDetails.
     */
    protected ExchangeItemDialog(final MyAppCompatActivity ctx, NoteTicket ticket) {
        super(ctx, View.inflate(ctx, R.layout.dialog_split_note, null));
        setTitle(R.string.exchange_item);
        setSubTitle(R.string.choose_items);
        this.ticketToSplit = ticket;
        this.ctx = ctx;
        this.detailListView = (RecyclerView) this.getView().findViewById(R.id.detailListView);
        this.totalOrder = (TextView) this.getView().findViewById(R.id.total_order);
        this.getView().findViewById(R.id.topLayout).setVisibility(View.GONE);

        this.detailListView.setLayoutManager(new LinearLayoutManager(ctx));

        this.initListView();

        this.setNegativeListener(view -> ExchangeItemDialog.this.dismiss());

        this.setPositiveListener(view -> {
            // If nothing is ticked, or the ticked rows total zero, an error toast shows and the
            // dialog stays open.
            if (ExchangeItemDialog.this.totalToSplit == 0) {
                Toast.makeText(ctx.getApplicationContext(), R.string.error_entry, Toast.LENGTH_SHORT).show();
                return;
            }
            // Order matters. Unticked rows go first, so only ticked rows can become parents. Then
            // rows are nested. Negation comes last, because negativeFromNote walks into the nested
            // attributes too.
            removeFromNote();
            reOrganizeAttributes();
            negativeFromNote(splitDetails);
            ExchangeItemDialog.this.finish();
        });
    }

    /**
     * Loads the stored note by id, calls reverse on each of its lines, and adds them to a fresh
     * note for the current service with the same sale method. The new note is inserted as payable,
     * takes its id from insert, and is handed to onValidation with reverse true.
     */
    public void reverse(long noteId) {
        NoteTicket oldNote = MyApplication.getInstance().getDatabase().noteHelper.get(noteId);
        NoteTicket newNote = NoteTicket.newInstance(ctx, ServiceManager.getInstance().getCurrent(), oldNote.getSaleMethod(), false);
        for (int i = 0; i < oldNote.getDetails().size(); i++) {
            oldNote.getDetails().get(i).reverse();
            newNote.addDetail(oldNote.getDetails().get(i));
        }
        newNote.setLevel(NoteTicket.PAYABLE);
        newNote.setIdNote(MyApplication.getInstance().getDatabase().sharedNoteHelper.insert(ctx, newNote));

        onValidation(newNote, true);
    }

    /**
     * Copies the chosen rows into a fresh note for the current service with the old note's sale
     * method. The note is stored as ongoing, takes its id from insert, and is handed to
     * onValidation with reverse false.
     */
    public void finish() {
        NoteTicket newNote = NoteTicket.newInstance(ctx, ServiceManager.getInstance().getCurrent(), ticketToSplit.getSaleMethod(), false);
        for (int i = 0; i < splitDetails.size(); i++) {
            newNote.addDetail(splitDetails.get(i));
        }
        newNote.setLevel(NoteTicket.ONGOING);
        newNote.setIdNote(MyApplication.getInstance().getDatabase().sharedNoteHelper.insert(ctx, newNote));

        onValidation(newNote, false);
    }

    private void initListView() {
        splitDetailRecyclerAdapter = new SplitDetailRecyclerAdapter(ctx);
        this.detailListView.setAdapter(splitDetailRecyclerAdapter);
    }

    /**
     * Recurses into each row's attributes, so nested rows are also marked as not sent and get
     * their quantity negated, e.g. 1 becomes -1.
     */
    private void negativeFromNote(List<OrderDetail> details) {
        for (OrderDetail orderDetail : details) {
            orderDetail.setSended(0);
            orderDetail.setRQuantity(-orderDetail.getQuantity());
            negativeFromNote(orderDetail.getAttributes());
        }
    }

    /**
     * Drops rows whose quantity is 0, meaning the unticked ones. Removing through the iterator
     * avoids a concurrent modification error during the loop.
     */
    private void removeFromNote() {
        Debug.e(TAG, "removeFromNote");
        Iterator<OrderDetail> iterator = splitDetails.iterator();
        while(iterator.hasNext()) {
            OrderDetail orderDetail = iterator.next();
            if (orderDetail.getQuantity() == 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Depth-first search for the first row with a nonzero quantity whose id equals idLine. Rows
     * that don't match have their attributes searched in turn. A null result means no such row
     * exists.
     */
    private OrderDetail searchForIdLineRec(List<OrderDetail> details, long idLine) {
        Debug.e(TAG, "searchForIdLineRec = " + idLine);
        for (OrderDetail orderDetail : details) {
            if (orderDetail.getQuantity() != 0 && orderDetail.getId() == idLine) {
                return orderDetail;
            } else {
                OrderDetail result = searchForIdLineRec(orderDetail.getAttributes(), idLine);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * A row with idLine above 0 points to a parent row by that id. When a ticked row with that id
     * is found, this row is moved into its attributes and removed from the top level. Rows whose
     * parent is gone stay at the top level.
     */
    private void reOrganizeAttributes() {
        Iterator<OrderDetail> iterator = splitDetails.iterator();
        while (iterator.hasNext()) {
            OrderDetail orderDetail = iterator.next();
            if (orderDetail.getQuantity() != 0 && orderDetail.getIdLine() > 0) {
                Debug.e(TAG, "getIdLine = " + orderDetail.getOrderable().getName());
                OrderDetail parent = searchForIdLineRec(splitDetails, orderDetail.getIdLine());
                if (parent != null) {
                    Debug.e(TAG, "parent = " + parent.getOrderable().getName());
                    parent.getAttributes().add(orderDetail);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Flattens a tree of lines into one-unit rows. Each line is copied quantity plus getExchanged
     * times, e.g. quantity 2 with 1 exchanged gives 3 copies. Each copy starts at RQuantity 0
     * (unticked) with an empty attribute list. The line's attributes are then flattened the same
     * way and appended after its copies.
     */
    private List<OrderDetail> addToList(List<OrderDetail> attributes) {
        Debug.d(TAG, "addToList is called");
        List<OrderDetail> to = new ArrayList<>();

        for (OrderDetail orderDetail: attributes) {
            Debug.d(TAG, orderDetail.getOrderable().getName());
            Debug.d(TAG, orderDetail.getUuid());
            try {
                for (int i = 0; i < orderDetail.getQuantity() + MyApplication.getInstance().getDatabase().noteDetailHelper.getExchanged(orderDetail.getUuid()) ; i++) {
                    OrderDetail line = (OrderDetail) orderDetail.clone();
                    line.setRQuantity(0);
                    line.setAttributes(new ArrayList<OrderDetail>());
                    to.add(line);
                }

                to.addAll(addToList(((OrderDetail) orderDetail.clone()).getAttributes()));
            } catch (CloneNotSupportedException exception) {
                Debug.e(TAG, "CloneNotSupportedException" + exception.getMessage());
            }
        }
        return to;
    }

    /**
     * Rows with a zero unit TTC price are left out, so they can never be picked.
     */
    private void generateSplitDetails() {
        splitDetails = new ArrayList<>();
        List<OrderDetail> details = addToList(ticketToSplit.getDetails());
        for (OrderDetail orderDetail: details) {
            if (orderDetail.getUnitTTC() != 0) {
                splitDetails.add(orderDetail);
            }
        }
    }

    @Override
    public void show() {
        // Opens only when at least one row is available. Otherwise a toast says there is nothing
        // to exchange.
        if (splitDetailRecyclerAdapter != null && splitDetailRecyclerAdapter.getItemCount() > 0) {
            super.show();
        } else {
            Toast.makeText(ctx, ctx.getString(R.string.no_exchange_item), Toast.LENGTH_SHORT).show();
        }
    }

    public abstract void onValidation(NoteTicket newNote, boolean reverse);

    class SplitDetailRecyclerAdapter extends RecyclerView.Adapter<SplitDetailRecyclerAdapter.ViewHolder> {
        private final Context context;

        /**
         * Sets the total label to zero and fills splitDetails, so the row count is known before
         * the list is first drawn.
         */
        private SplitDetailRecyclerAdapter(Context context) {
            this.context = context;
            totalOrder.setText(Tools.roundDecimals(context, 0) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            generateSplitDetails();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.adapter_split_detail, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return ExchangeItemDialog.this.splitDetails.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            OrderDetail orderDetail = splitDetails.get(position);

            // Looks up this row's line in the note by id, to check whether that line has a
            // participation.
            OrderDetail orderDetailInApp = ticketToSplit.getDetail(orderDetail.getId());

            holder.shortName.setText(orderDetail.getOrderable().getShortName());
            holder.name.setText(Tools.roundDecimals(context, orderDetail.getUnitTTC()) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            holder.checkBox.setVisibility(View.VISIBLE);
            // The listener is removed before setChecked, so rebinding a recycled view doesn't fire
            // the previous row's listener and change this row's quantity.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(orderDetail.getQuantity() == 1);
            // Ticking sets the row's RQuantity to 1 and unticking sets it to 0. Then all rows and
            // the total are refreshed.
            holder.checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                orderDetail.setRQuantity(b ? 1 : 0);
                notifyAdapterDataSetChanged();
            });
            holder.itemView.setOnClickListener((v) -> holder.checkBox.setChecked(!holder.checkBox.isChecked()));
            holder.summary_name.setVisibility(View.GONE);
            // A line with a participation can't be picked. Its checkbox and click handling are
            // removed and a per-payer label is shown instead.
            if (orderDetailInApp != null && orderDetailInApp.hasParticipation()) {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.itemView.setOnClickListener(null);
                holder.summary_name.setVisibility(View.VISIBLE);
                holder.summary_name.setText(R.string.split_note_per_payer);
            }

            holder.divideProduct.setVisibility(View.GONE);

            holder.itemView.setTag(orderDetail);
        }

        /**
         * Redraws all rows and recomputes totalToSplit from scratch over rows with a nonzero
         * quantity. For example, ticked rows with dynamic totals 3.50 and 2.00 show 5.50 with the
         * currency symbol.
         */
        private void notifyAdapterDataSetChanged() {
            super.notifyDataSetChanged();
            totalToSplit = 0;
            for (OrderDetail orderDetail2: splitDetails) {
                if(orderDetail2.getQuantity() != 0) {
                    totalToSplit += orderDetail2.getDynamicTotalTTC(false);
                }
            }
            totalOrder.setText(Tools.roundDecimals(context, totalToSplit) + MerchantAccount.Companion.getInstance().currency.getSymbol());
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView name;
            CheckBox checkBox;
            TextView shortName;
            View itemView;
            Button divideProduct;
            TextView summary_name;

            ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                name = itemView.findViewById(R.id.name);
                summary_name = itemView.findViewById(R.id.summary_name);
                shortName = itemView.findViewById(R.id.short_name);
                checkBox = itemView.findViewById(R.id.checkBox);
                divideProduct = itemView.findViewById(R.id.divideProduct);
                divideProduct.setTypeface(FontManager.getFontAwesome(ctx));
            }
        }

    }

}
