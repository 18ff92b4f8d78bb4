/*
 * Lets the user pick single units of a ticket's priced lines and move them to a new payable note.
 * The adapter flattens the ticket into one entry per unit, each with quantity 0 until its checkbox
 * sets it to 1, and keeps totalToSplit as the sum of the checked entries. A unit can be divided
 * into equal parts, which rewrites the ticket's lines and rebuilds the list, clearing earlier
 * selections. On confirm, onValid deducts the checked units from the original ticket, nests them
 * again, saves the new note and then the reduced original, records a tracing event and reopens the
 * activity on the new note.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.MovementActivity;
import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.tools.FontManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class SplitNoteDialog extends MyDialog {

    public static final String TAG = "SplitNoteDialog";
    private final MovementActivity ctx;
    private final RecyclerView detailListView;
    private final TextView totalOrder;
    private final EditText editTextNB;
    /**
     * Sum of the checked entries' totals, recomputed on every checkbox change and reset when the
     * adapter is rebuilt; onValid refuses 0 and the whole ticket total.
     */
    float totalToSplit = 0f;
    /**
     * Flat list built by the adapter; after removeFromNote it holds only the checked entries.
     */
    private List<OrderDetail> splitDetails;//List of product to split
    private final NoteTicket ticketToSplit;
    private final InfoNote getPeopleInformation;
    /**
     * Number of people moved to the new note; the buttons keep it between 1 and the ticket's
     * people count minus one, e.g. 4 people allow 1 to 3.
     */
    private int currentNB;

    public SplitNoteDialog(MovementActivity context, NoteTicket ticketToSplit) {
        super(context, View.inflate(context, R.layout.dialog_split_note, null));
        setTitle(R.string.choose_items);
        this.ticketToSplit = ticketToSplit;
        this.ctx = context;
        detailListView = getView().findViewById(R.id.detailListView);
        detailListView.setLayoutManager(new LinearLayoutManager(context));
        totalOrder = getView().findViewById(R.id.total_order);
        View topLayout = getView().findViewById(R.id.topLayout);
        Button lessBtn = getView().findViewById(R.id.lessBtn);
        Button moreBtn = getView().findViewById(R.id.moreBtn);
        editTextNB = getView().findViewById(R.id.numberPicker2);
        currentNB = 1;
        getPeopleInformation = ticketToSplit.getPeopleInformation(context);
        // Without people information the counter row is hidden, and onValid leaves both notes'
        // people counts alone.
        if (getPeopleInformation == null)
            topLayout.setVisibility(View.GONE);
        else {
            topLayout.setVisibility(View.VISIBLE);
            editTextNB.setText(currentNB + " / " + getPeopleInformation.getFirstValue() + " " + getPeopleInformation.getName());
            lessBtn.setOnClickListener(v -> {
                if (currentNB > 1) {
                    currentNB--;
                    editTextNB.setText(currentNB + " / " + getPeopleInformation.getFirstValue() + " " + getPeopleInformation.getName());
                }
            });
            moreBtn.setOnClickListener(v -> {
                try {
                    // The strict "less than" keeps at least one person on the original ticket; a
                    // non-numeric count makes valueOf throw, which is only logged.
                    if (currentNB + 1 < Integer.valueOf(getPeopleInformation.getFirstValue())) {
                        currentNB++;
                        editTextNB.setText(currentNB + " / " + getPeopleInformation.getFirstValue() + " " + getPeopleInformation.getName());
                    }
                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
            });
        }
        setNegativeListener(v ->
                dismiss());
        setPositiveListener(v ->
                onValid());
        // Must run last: the adapter's constructor reads totalOrder and ticketToSplit, which are
        // set above.
        initListView();
    }

    private void onValid() {
        // Zero means nothing is checked; a total equal to the ticket's means everything would move
        // and leave the original empty, so both are refused.
        if (totalToSplit == 0 || totalToSplit == ticketToSplit.getDynamicTotalTTC()) {
            Toast.makeText(ctx.getApplicationContext(), R.string.error_entry, Toast.LENGTH_SHORT).show();
        } else {
            // Order matters: removeFromNote deducts units from the ticket and drops unchecked
            // entries, so reOrganizeAttributes and the new note only see moved units.
            removeFromNote();
            reOrganizeAttributes();
            NoteTicket note = NoteTicket.newInstance(ctx, ticketToSplit.getService(), ticketToSplit.getSaleMethod(), false);
            for (int i = 0; i < splitDetails.size(); i++) {
                note.addDetail(splitDetails.get(i));
            }
            try {
                // Info notes are cloned so the two notes do not share the same objects; if a clone
                // fails, setInfoNotes is skipped and the failure is only logged.
                List<InfoNote> infoNotes = new ArrayList<InfoNote>();
                for (InfoNote infoNote : ticketToSplit.getInfoNotes()) {
                    infoNotes.add(infoNote.clone());
                }
                note.setInfoNotes(infoNotes);
            } catch (Exception e) {
                Debug.e(TAG, "CloneNotSupportedException " + e.getMessage());
            }
            if (getPeopleInformation != null) {
                try {
                    // E.g. 4 people with currentNB 1: the new note gets 1 and the original keeps
                    // 3.
                    int peopleBase = Integer.parseInt(getPeopleInformation.getFirstValue());
                    int peopleSplitted = currentNB;
                    note.setPeopleInformation(ctx, peopleSplitted);
                    ticketToSplit.setPeopleInformation(ctx, peopleBase - peopleSplitted);
                } catch (Exception e) {
                    Debug.e(TAG, "CloneNotSupportedException " + e.getMessage());
                }
            }
            note.setLevel(NoteTicket.PAYABLE);
            // Both snapshots are taken before the inserts, so the tracing line records the notes
            // as they were sent.
            String data_1 = ticketToSplit.getrNote();
            String data_2 = note.getrNote();
            note.setOrderReference(ticketToSplit.getOrderReference());
            // The new note is saved first, and the reduced original only after that succeeds. If
            // the first insert fails, the original is never written, so no moved item is lost.
            new InsertNoteTask(ctx.getProgressDialog(), false) {

                @Override
                public void onSuccess(NoteTicket notex) {
                    Debug.d(SplitNoteDialog.TAG, "InsertNoteTask onSuccess");
                    // The id comes from the first insert's result, so the reopened activity edits
                    // the new note in split mode.
                    final long idNote = notex.getIdNote();
                    new InsertNoteTask(SplitNoteDialog.this.ctx.getProgressDialog(), false) {

                        @Override
                        public void onSuccess(NoteTicket notex) {
                            Debug.d(SplitNoteDialog.TAG, "InsertNoteTask2 onSuccess");
                            // The split is recorded in tracing only once both inserts have
                            // succeeded, with both note snapshots.
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("data_1", data_1);
                            hashMap.put("data_2", data_2);
                            MyApplication.getInstance().getTracing().addCustomOperation(SplitNoteDialog.this.ctx, CustomEvents.SPLIT_NOTE, TracingDatabaseManager.getJsonLine(SplitNoteDialog.this.ctx, CustomEvents.SPLIT_NOTE, hashMap).toString());
                            SplitNoteDialog.this.dismiss();
                            // Reopens the activity on the new note in edit and split mode; its
                            // result comes back under request code 9870.
                            Intent intent = new Intent(SplitNoteDialog.this.ctx, MovementActivity.class);
                            intent.putExtra("NOTE", idNote);
                            intent.putExtra("EDIT_MODE", 1);//edit mode
                            intent.putExtra("SPLIT_MODE", 1);
                            SplitNoteDialog.this.ctx.startActivityForResult(intent, 9870);
                        }

                        @Override
                        public void onError() {
                            Debug.d(SplitNoteDialog.TAG, "InsertNoteTask2 onError");
                        }
                    }.launch(SplitNoteDialog.this.ctx, ticketToSplit);
                }

                @Override
                public void onError() {
                    Debug.d(SplitNoteDialog.TAG, "InsertNoteTask onError");
                }
            }.launch(ctx, note);
        }
    }

    /**
     * Each call builds a new adapter, whose constructor regenerates splitDetails and clears the
     * total, so every checkbox state is lost.
     */
    private void initListView() {
        SplitDetailRecyclerAdapter productAdapter = new SplitDetailRecyclerAdapter(ctx);
        detailListView.setAdapter(productAdapter);
    }

    /**
     * For checked entries (quantity 1) one unit is deducted from the matching ticket line;
     * unchecked entries (quantity 0) are dropped, so splitDetails ends up holding only the moved
     * units.
     */
    private void removeFromNote() {
        Debug.d(TAG, "removeFromNote() is called");
        for (Iterator<OrderDetail> iterator = splitDetails.iterator(); iterator.hasNext(); ) {
            OrderDetail detail = iterator.next();
            if (detail.getQuantity() != 0) {

                removeFromNote(ticketToSplit.getDetails(), detail, detail.getQuantity());
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Depth-first search by id through lines and their attributes; the first match is reduced and
     * true is returned, so a unit is deducted only once. Example: a line of 3 with two checked
     * units goes from 3 to 2 to 1 and stays on the ticket.
     */
    private boolean removeFromNote(List<OrderDetail> details, OrderDetail detail, int quantity) {
        Debug.d(TAG, "removeFromNote / id = " + detail.getId() + " / quantity = " + quantity);
        Debug.d(TAG, "removeFromNote / getOrderable = " + detail.getOrderable().getId());
        for (Iterator<OrderDetail> iterator = details.iterator(); iterator.hasNext(); ) {
            OrderDetail d = iterator.next();
            if (d.getId() == detail.getId()) {
                d.setRQuantity(d.getQuantity() - quantity);
                // Once nothing remains, the line leaves its list and its priced attributes are
                // moved to the ticket's root so their price stays on the original.
                if (d.getQuantity() == 0) {
                    iterator.remove();
                    for (OrderDetail attribute : d.getAttributes()) {
                        //Priced attributes are moved to the main list
                        if (attribute.getUnitTTC() != 0f)
                            ticketToSplit.addDetail(attribute);
                    }
                }
                return true;
            } else {
                if (removeFromNote(d.getAttributes(), detail, quantity)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first entry, depth first, with a non-zero quantity whose id equals the given id,
     * or null if none matches.
     */
    private OrderDetail searchForIdLineRec(List<OrderDetail> details, long id) {
        Debug.e(TAG, "searchForIdLineRec = " + id);
        for (OrderDetail detail : details) {
            if (detail.getQuantity() != 0 && detail.getId() == id)
                return detail;
            OrderDetail d = searchForIdLineRec(detail.getAttributes(), id);
            if (d != null)
                return d;
        }
        return null;
    }

    /**
     * Source of ids for lines created by division; counts down from 0, each new line taking the
     * current value, so they stay distinct within this dialog.
     */
    private int idIndexBase = 0;

    /**
     * originalItem is the ticket line and item the unit entry picked in the list; the divided
     * parts are attached as attributes of originalItem.
     */
    private void handleSplitDetail(OrderDetail orderDetail, OrderDetail item, int divideBy) {
        try {

            //1 move rest of quantity in a new detail
            if (orderDetail.getQuantity() > 1) {
                OrderDetail restDetail = orderDetail.clone();
                restDetail.setId(idIndexBase--);
                restDetail.setAttributes(new ArrayList<OrderDetail>());
                restDetail.setRQuantity(orderDetail.getQuantity() - 1);
                restDetail.setUnitTTC(restDetail.getDynamicUnitTTC());
                restDetail.setTotalTTC(restDetail.getDynamicTotalTTC(false));
                orderDetail.setRQuantity(1);
                orderDetail.setUnitTTC(orderDetail.getDynamicUnitTTC());
                orderDetail.setTotalTTC(orderDetail.getDynamicTotalTTC(false));
                ticketToSplit.getDetails().add(restDetail);
            }
            // wholePrice holds the decimal quantity and wholeSplit the unit price; a decimal
            // quantity other than 1 is divided by quantity, otherwise the price is divided.
            float wholePrice = item.getQuantityDecimal();
            float wholeSplit = item.getUnitTTC();

            float whatStaying = wholePrice;
            float whatStayingP = wholeSplit;
            for (int i = 1; i <= divideBy; i++) {
                OrderDetail detailWhole = item.clone();
                detailWhole.getOrderable().setId(-5);//Not to make division of a divided product!
                detailWhole.setRQuantity(1);
                detailWhole.setUuid(UUID.randomUUID().toString());
                detailWhole.setId(idIndexBase--);
                if (i < divideBy) {
                    Debug.d(TAG, "i < divideBy");
                    if (wholePrice != 1) {//Decimal quantity: divide the quantity
                        // Rounded to 3 decimals, e.g. 2.5 by 3 gives 0.833, 0.833 and a last part
                        // of 0.834.
                        float decimalDivided = Tools.round(wholePrice / divideBy, 3);
                        Debug.d(TAG, "decimalDivided "+decimalDivided);
                        whatStaying -= decimalDivided;
                        detailWhole.setQuantityDecimal(decimalDivided);
                    } else {
                        //For unique product, divide the price
                        float priceDivided = Tools.round(wholeSplit / divideBy, MyApplication.getDecimals());
                        whatStayingP -= priceDivided;
                        Debug.d(TAG, "priceDivided "+priceDivided);
                        detailWhole.getOrderable().setBasePrice(priceDivided);
                    }
                } else {//last part takes the remainder
                    Debug.d(TAG, "else whatStaying");
                    if (wholePrice != 1) {
                        detailWhole.setQuantityDecimal(whatStaying);
                    } else {
                        detailWhole.getOrderable().setBasePrice(whatStayingP);
                    }
                }
                // Labels carry the fraction, e.g. "1/3 " before the name.
                detailWhole.getOrderable().setName("1/" + divideBy + " " + detailWhole.getOrderable().getName());
                detailWhole.getOrderable().setShortName("1/" + divideBy + " " + detailWhole.getOrderable().getShortName());
                detailWhole.setUnitTTC(detailWhole.getDynamicUnitTTC());
                orderDetail.getAttributes().add(detailWhole);
                //Add the matching negative detail

                OrderDetail negative = detailWhole.clone();
                // With quantity -1 and the same unit price, each copy offsets its positive part on
                // originalItem; its label becomes e.g. "-1/3 1/3 " plus the name.
                negative.setRQuantity(-1);
                negative.setId(idIndexBase--);
                negative.getOrderable().setName("-1/" + divideBy + " " + negative.getOrderable().getName());
                negative.getOrderable().setShortName("-1/" + divideBy + " " + negative.getOrderable().getShortName());
                negative.setUnitTTC(negative.getDynamicUnitTTC());
                orderDetail.getAttributes().add(negative);
            }
            Debug.d(TAG, "else whatStaying");
            Debug.d(TAG, "getAttributes " + item.getAttributes().size());
            // Rebuilds the list so the parts show as separate entries; earlier checkbox states are
            // cleared.
            initListView();
        } catch (CloneNotSupportedException e) {
            Debug.e(TAG, "CloneNotSupportedException " + e.getMessage());
        }
    }

    /**
     * Division is allowed only on a ticket line with no attributes yet and on an entry that is not
     * itself a part (orderable id -5); otherwise an error is shown.
     */
    private void askForSplitDetail(OrderDetail originalItem, OrderDetail item) {
        if (originalItem != null && originalItem.getAttributes().isEmpty() && item.getOrderable().getId() != -5) {
            // If people info is provided, it is the default divisor
            InfoNote peopleInformation = ticketToSplit.getPeopleInformation(ctx);
            final PromptDialog priceDialog = new PromptDialog(getContext(), R.string.split_note_per_payer, (peopleInformation == null ? "" : peopleInformation.getFirstValue()+""), InputType.TYPE_CLASS_NUMBER,0) {
                @Override
                public boolean onOkClicked(String input, boolean isChecked) {
                    try {
                        // Only integers above 1 are accepted; anything else, including non-numeric
                        // input, returns false without dividing.
                        int divideBy = Integer.parseInt(input);
                        if (divideBy > 1) {
                            dismiss();
                            SplitNoteDialog.this.handleSplitDetail(originalItem, item, divideBy);
                            return true;
                        }
                    } catch (Exception e) {
                        Debug.e("MyDialog", "Exception " + e.getMessage());
                    }
                    return false;
                }
            };
            priceDialog.show();
        } else {
            AlertView.showError(R.string.split_detail_unathorized, ctx);
        }
    }

    /**
     * Entries with an idLine above 0 are moved under the entry whose id equals that idLine and
     * removed from the flat list; if no such entry is found they stay at the root.
     */
    private void reOrganizeAttributes() {
        for (Iterator<OrderDetail> iterator = splitDetails.iterator(); iterator.hasNext(); ) {
            OrderDetail detail = iterator.next();
            if (detail.getQuantity() != 0 && detail.getIdLine() > 0) {
                Debug.e(TAG, "getIdLine = " + detail.getOrderable().getName());
                OrderDetail correctAttribute = searchForIdLineRec(splitDetails, detail.getIdLine());
                if (correctAttribute != null) {
                    Debug.e(TAG, "parent = " + correctAttribute.getOrderable().getName());
                    correctAttribute.getAttributes().add(detail);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Flattens lines recursively: each line yields as many copies as its quantity, each at
     * quantity 0 (unchecked) and keeping only its unpriced attributes, then its attributes are
     * flattened in turn. A line of 2 with a priced attribute of 1 gives 2 unit entries plus 1 for
     * the attribute; negative parts give none, since the loop runs zero times.
     */
    private List<OrderDetail> addToList(List<OrderDetail> fromNote) {
        Debug.d(TAG, "addToList is called");
        List<OrderDetail> allDetails = new ArrayList<>();
        for (OrderDetail detail : fromNote) {//For each root
            Debug.d(TAG, detail.getOrderable().getName());
            try {
                //Include detail.getQuantity() times detail by attributes
                for (int i = 0; i < detail.getQuantity(); i++) {
                    OrderDetail unique = detail.clone();
                    unique.setRQuantity(0);
                    unique.setAttributes(new ArrayList<OrderDetail>());
                    for (OrderDetail attribute : detail.getAttributes()) {
                        //Non-unique attributes have a 0 (null) price and needn't be splitted
                        if (attribute.getUnitTTC() == 0f)
                            unique.getAttributes().add(attribute);
                    }
                    allDetails.add(unique);
                }
                allDetails.addAll(addToList(detail.clone().getAttributes()));

            } catch (CloneNotSupportedException e) {
                Debug.e(TAG, "CloneNotSupportedException" + e.getMessage());
            }
        }
        return allDetails;
    }

    // builds the list of priced products, one entry per unit
    private void generateSplitDetails() {
        splitDetails = new ArrayList<>();
        List<OrderDetail> justOneItemDetails = this.addToList(ticketToSplit.getDetails());
        for (OrderDetail detail : justOneItemDetails) {
            // Zero-priced entries are left out of the list; unpriced attributes still travel with
            // their parent entry.
            if (detail.getUnitTTC() != 0) {
                Debug.d(TAG, "getDetail = " + detail.getShortName() + " / " + detail.getAttributes().size());
                splitDetails.add(detail);
            }
        }
    }

    /**
     * Binds one row per entry of splitDetails; a checkbox sets the entry's quantity to 1 or 0 and
     * refreshes totalToSplit.
     */
    class SplitDetailRecyclerAdapter extends RecyclerView.Adapter<SplitDetailRecyclerAdapter.ViewHolder> {

        private final Context context;

        private SplitDetailRecyclerAdapter(Context context) {
            this.context = context;
            totalToSplit = 0f;
            totalOrder.setText(Tools.roundDecimals(context, 0f) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            generateSplitDetails();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_split_detail, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return splitDetails.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            OrderDetail item = splitDetails.get(position);
            OrderDetail originalItem = ticketToSplit.getDetail(item.getId());//Get price before modif, item can be 1 product of 3 here if originalItem got 3
            holder.shortName.setText(item.getOrderable().getShortName());
            holder.name.setText(Tools.roundDecimals(context, item.getUnitTTC()) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            holder.checkBox.setVisibility(View.VISIBLE);
            // The listener is cleared before setChecked so a recycled row's old listener does not
            // change another entry's quantity.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(item.getQuantity() == 1);
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                item.setRQuantity(isChecked ? 1 : 0);
                notifyAdapterDataSetChanged();
            });
            holder.itemView.setOnClickListener(v ->
                    holder.checkBox.setChecked(!holder.checkBox.isChecked()));
            holder.summary_name.setVisibility(View.GONE);
            // Lines with a participation can't be picked; the row shows the per-payer label in
            // place of a checkbox.
            if (originalItem != null && originalItem.hasParticipation()) {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.itemView.setOnClickListener(null);
                holder.summary_name.setVisibility(View.VISIBLE);
                holder.summary_name.setText(R.string.split_note_per_payer);
            }
            // The divide button shows only for entries that are not parts and whose line has no
            // participation.
            if (item.getOrderable().getId() != -5 && (originalItem == null || !originalItem.hasParticipation())) {
                holder.divideProduct.setVisibility(View.VISIBLE);
                holder.divideProduct.setOnClickListener(v ->
                        askForSplitDetail(originalItem, item));
            } else {
                holder.divideProduct.setVisibility(View.GONE);
            }

            holder.itemView.setTag(item);
        }

        /**
         * Recomputes totalToSplit from the entries with a non-zero quantity after every toggle;
         * onValid relies on this value.
         */
        private void notifyAdapterDataSetChanged() {
            super.notifyDataSetChanged();
            totalToSplit = 0;
            for (OrderDetail detailChild : splitDetails) {
                if (detailChild.getQuantity() != 0) {
                    totalToSplit += detailChild.getDynamicTotalTTC(false);
                }
            }
            totalOrder.setText(Tools.roundDecimals(context, totalToSplit) + MerchantAccount.Companion.getInstance().currency.getSymbol());
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView name, summary_name, shortName;
            CheckBox checkBox;
            Button divideProduct;

            ViewHolder(View v) {
                super(v);
                itemView = v;
                this.name = v.findViewById(R.id.name);
                this.summary_name = v.findViewById(R.id.summary_name);
                this.shortName = v.findViewById(R.id.short_name);
                this.checkBox = v.findViewById(R.id.checkBox);
                this.divideProduct = v.findViewById(R.id.divideProduct);
                this.divideProduct.setTypeface(FontManager.getFontAwesome(ctx));

            }
        }
    }

}
