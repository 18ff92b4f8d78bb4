/*
 * Lets the user set a discount percentage on a single order line or on the whole note, or pick one
 * of the stored discount groups. The constructor loads the discount groups from the database,
 * marks the one already on the note, and fills a list whose click handler applies the chosen group
 * and closes the dialog. A typed value goes through validate, which writes an ITEM_DISCOUNT
 * tracing record. Both paths then call orderAdapter.notifyDataChanged and
 * DisplayScreenManager.order before dismissing, so the list and the order display match the note.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.ListDiscountAdapter;
import com.evvador.adapter.NoteDetailAdapter;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.discount.DiscountGroup;
import com.evvador.manager.DisplayScreenManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

class DiscountDialog extends MyDialog {

    public final static String TAG = "DiscountDialog";

    protected NoteTicket note;
    protected OrderDetail order;
    protected NoteDetailAdapter orderAdapter;
    public Activity ctx;
    public Callable<Void> callable;

    public EditText name;
    public CheckBox check;

    /**
     * Wires the cancel and confirm buttons, builds the discount group list, and prefills the
     * percentage field with the line's current discount.
     */
    public DiscountDialog(final Activity ctx, final NoteTicket note, NoteDetailAdapter adapter, final OrderDetail order) {
        super(ctx, View.inflate(ctx, R.layout.discount_dialog, null));

        this.note = note;
        this.ctx = ctx;
        this.orderAdapter = adapter;
        this.order = order;

        setNegativeListener(button -> DiscountDialog.this.dismiss());

        setPositiveListener(button -> DiscountDialog.this.validate());

        this.name = (EditText) getView().findViewById(R.id.editText1);
        this.check = (CheckBox) getView().findViewById(R.id.checkBox1);
        RecyclerView discountList = (RecyclerView) getView().findViewById(R.id.list_discount_name);
        LinearLayout discountContainer = (LinearLayout) findViewById(R.id.discount_container);

        // The helper's result is copied into a new list, so the loop works on its own list.
        List<DiscountGroup> discountList_ =  new ArrayList<>(MyApplication.getInstance().getDatabase().discountsHelper.getDiscounts());
        List<ListDiscountAdapter.Companion.DiscountGroupSelected> discountGroupSelectedList = new ArrayList<>();
        for (DiscountGroup discountGroup: discountList_) {
            // A group with id -99 that has no discount, or whose first discount value is zero or
            // negative, stops the loop. That group and every group after it in the list are left
            // out.
            if (discountGroup.getId() == -99
                    && (discountGroup.getListDiscount() == null
                        || discountGroup.getListDiscount().size() == 0
                        || discountGroup.getListDiscount().get(0).getValueDiscount() <= 0)
            ) {
                break;
            }
            discountGroupSelectedList.add(new ListDiscountAdapter.Companion.DiscountGroupSelected(
                    discountGroup,
                    note.getDiscountGroup() != null && note.getDiscountGroup().getId() == discountGroup.getId()
            ));
        }

        if (discountGroupSelectedList.size() > 0) {
            discountContainer.setVisibility(LinearLayout.VISIBLE);
            ListDiscountAdapter adapter1 = new ListDiscountAdapter(
                    ctx,
                    discountGroupSelectedList,
                    discountClicked -> {
                        Log.d(TAG, "discountClicked = " + discountClicked.getId());
                        Log.d(TAG, "discountClicked = " + discountClicked.getName());
                        // For the -99 group, the note gets that group's first discount value as a
                        // percentage, with the second argument false. Any other group is applied
                        // whole through setDiscount(DiscountGroup).
                        if (discountClicked.getId() == -99 && !discountClicked.getListDiscount().isEmpty()) {
                            note.setDiscount(discountClicked.getListDiscount().get(0).getValueDiscount(), false);
                        } else {
                            note.setDiscount(discountClicked);
                        }
                        orderAdapter.notifyDataChanged();
                        DisplayScreenManager.order(ctx, note, order);
                        dismiss();
                    }
            );

            discountList.setLayoutManager(new LinearLayoutManager(ctx));
            discountList.setAdapter(adapter1);
            adapter1.notifyDataSetChanged();
        } else {
            // With no usable group, the list area is hidden and only the percentage field remains.
            discountContainer.setVisibility(LinearLayout.GONE);
        }

        // The int cast drops any fraction, so 12.5 shows as 12. selectAll lets the first keystroke
        // replace the old value.
        this.name.setText(String.valueOf((int) order.getDiscount()));
        this.name.selectAll();
        // The note-wide box starts checked when the note already has a discount. It is never
        // unchecked here.
        if (note.hasDiscount()) {
            this.check.setChecked(true);
        }

        this.name.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    // Validates without a confirm press once the entry is "0", any two-digit value
                    // above 10 such as "15", or "100". A two-digit value of 10 or less, such as
                    // "10", waits for more input, since "100" may follow. Non-numeric text is
                    // logged and ignored.
                    if ((s.toString().length() == 1 && Integer.parseInt(s.toString()) == 0)
                            || (s.toString().length() == 2 && Integer.parseInt(s.toString()) > 10)
                            || (s.toString().length() == 3 && Integer.parseInt(s.toString()) == 100))
                        validate();
                } catch (NumberFormatException nfe) {
                    Debug.e(TAG, nfe.getMessage());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // validate runs on every editor action, and returning false leaves the action to its
        // default handling.
        this.name.setOnEditorActionListener((v, actionId, event) -> {
            validate();
            return false;
        });
    }

    /**
     * Reads the field as an integer percentage. Empty or non-numeric text leaves 0, which resets
     * the note discount below. A value outside 0 to 100 returns with nothing changed and the
     * dialog still open.
     */
    private void validate() {
        float discountPercent = 0;
        try {
            discountPercent = Integer.parseInt(name.getText().toString());
        } catch (NumberFormatException nfe) {
            Debug.e(TAG, nfe.getMessage());
        }
        if (discountPercent < 0 || discountPercent > 100) {
            return;
        }
        Map<String, String> payload = new HashMap<>();
        payload.put("data_1", String.valueOf(note.getIdentification()));
        payload.put("data_2", discountPercent + "%");
        // Checked applies the percentage to the whole note, with the second argument true.
        // Unchecked sets a manual discount on this line only, and the payload then names the
        // line's quantity and short name.
        if (check.isChecked()) {
            payload.put("data_3", ctx.getString(R.string.applied_to_note));
            note.setDiscount(discountPercent, true);
        } else {
            payload.put("data_3", order.getQuantity() + " " + order.getOrderable().getShortName());
            order.setManualDiscount(discountPercent);
        }
        // A zero percentage also resets the note discount, even when only the line was targeted.
        if (discountPercent == 0) {
            note.resetDiscount();
        }

        // The payload holds the note identification, the percentage as a float string such as
        // "15.0%", and the target.
        MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.ITEM_DISCOUNT, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.ITEM_DISCOUNT, payload).toString());
        orderAdapter.notifyDataChanged();
        DisplayScreenManager.order(ctx, note, order);
        dismiss();
    }
}
