/*
 * Shows a grid of actions for one order line on a ticket and applies the chosen action to that
 * line in place. The constructor picks which OptionItem entries to offer from the line's orderable
 * type, product ref, blocked flag and parent. OptionAdapter draws one cell per entry, and the
 * click listener dismisses the dialog and then routes to the quantity, price, detail, comment,
 * removal, free or discount flow, some of them behind PermissionManager codes. The neutral and
 * negative buttons move the line's kitchen level up or down, and the text field turns a typed
 * whole number into the quantity. After each change the code refreshes orderAdapter, and most
 * paths also push the line to DisplayScreenManager.order.
 */
package com.evvador.dialogs;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evvador.R;
import com.evvador.activities.TakeOrderInterface;
import com.evvador.adapter.NoteDetailAdapter;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.datas.TypeFree;
import com.evvador.datas.stock.StockDetail;
import com.evvador.dialogs.productoptions.ChooseMenuProductDialog;
import com.evvador.dialogs.productoptions.ChooseProductOptionDialog;
import com.evvador.manager.DisplayScreenManager;
import com.evvador.manager.EditPriceFastManager;
import com.evvador.manager.OrientationManager;
import com.evvador.manager.PermissionManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.StockUtility;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class OptionsDialog extends MyDialog {

    public static final String TAG = "OptionsDialog";

    private final EditText editText;
    private final NoteTicket note;
    private final OrderDetail item;
    /**
     * Ordered list of the offered actions; grid positions index straight into it, so OptionAdapter
     * and the click listener both depend on this same order.
     */
    private final ArrayList<OptionItem> selection;
    private final NoteDetailAdapter orderAdapter;
    private final TakeOrderInterface ctx;

    /**
     * True when the orderable has a product ref; such lines get neither the quantity or detail
     * entry nor the comment entry.
     */
    private boolean isProductRef = false;

    /**
     * Icons loaded once here and reused by OptionAdapter for every cell it binds.
     */
    private final Drawable drQuantity, drPrice, drDetail, drGift, drRemove, drComment, drDiscount;

    public OptionsDialog(TakeOrderInterface ctx, OrderDetail item, NoteTicket note, NoteDetailAdapter orderAdapter) {
        // The button labels match the wiring below: positive only closes, negative lowers the
        // kitchen level and neutral raises it.
        super(ctx.getContext(), View.inflate(ctx.getContext(), R.layout.options_dialog, null), R.string.back, R.string.level_minus, R.string.level_plus, Gravity.TOP);

        drQuantity = ContextCompat.getDrawable(ctx.getContext(), R.drawable.ic_option_quantity);
        drPrice = ContextCompat.getDrawable(ctx.getContext(), R.drawable.ic_option_price);
        drDetail = ContextCompat.getDrawable(ctx.getContext(), R.drawable.ic_option_detail);
        drGift = ContextCompat.getDrawable(ctx.getContext(), R.drawable.ic_option_gift);
        drRemove = ContextCompat.getDrawable(ctx.getContext(), R.drawable.ic_option_remove);
        drComment = ContextCompat.getDrawable(ctx.getContext(), R.drawable.ic_option_comment);
        drDiscount = ContextCompat.getDrawable(ctx.getContext(), R.drawable.ic_option_discount);

        GridView gridView = (GridView) getView().findViewById(R.id.gridView1);
        editText = (EditText) getView().findViewById(R.id.editText1);
        if(item.getOrderable().getProductRef() != null)
            isProductRef = true;

        this.ctx = ctx;
        this.note = note;
        this.item = item;
        this.orderAdapter = orderAdapter;

        setTitle(item.getOrderable().getShortName());

        // Visibility is decided in two passes: the field is hidden for types 2 and 1 and for child
        // lines, but barcode variations show it again whatever the first pass decided.
        editText.setVisibility(View.VISIBLE);
        if(item.getOrderable().getType() == 2)
            editText.setVisibility(View.GONE);
        else if(item.getOrderable().getType() == 1)
            editText.setVisibility(View.GONE);
        else if(item.parent != null) // SON D'UN MENU OU OPTION
            editText.setVisibility(View.GONE);
        if(item.getOrderable().getProductBarcode() != null && !item.getOrderable().getProductBarcode().getVariations().isEmpty()) {
            editText.setVisibility(View.VISIBLE);
        }

        // Entries are added in display order, and each one depends on the line's state; for
        // example, an unblocked top-level type 0 line without a ref gets six entries (Quantity,
        // Price, Discount, Comment, Free, Remove), while a child line of the same kind gets only
        // Price and Comment.
        selection = new ArrayList<>();
        if(!isProductRef) {
            // Types 2 and 1 offer Detail instead of Quantity, but only when the barcode has no
            // variations; other types offer Quantity only on top-level lines.
            if (item.getOrderable().getType() == 2 || item.getOrderable().getType() == 1) {
                if(item.getOrderable().getProductBarcode() == null || item.getOrderable().getProductBarcode().getVariations().isEmpty())
                    selection.add(new OptionItem(OptionItem.OptionItemDetail, ctx.getContext().getString(R.string.change_detail)));
            } else if (item.parent == null)
                selection.add(new OptionItem(OptionItem.OptionItemQuantity, ctx.getContext().getString(R.string.change_quantity)));
        }
        if (!item.getOrderable().isBlocked())
            selection.add(new OptionItem(OptionItem.OptionItemPrice, ctx.getContext().getString(R.string.change_price)));

        if(item.parent == null && !item.getOrderable().isBlocked())
            selection.add(new OptionItem(OptionItem.OptionItemDiscount, ctx.getContext().getString(R.string.discount)));
        if (!isProductRef && item.getOrderable().getType() != 3)
            selection.add(new OptionItem(OptionItem.OptionItemComment, ctx.getContext().getString(R.string.comment)));
        // The title records the free state when the dialog is built, but OptionAdapter reads
        // item.isFree() again when it draws the cell.
        if (item.parent == null && !item.getOrderable().isBlocked())
            selection.add(new OptionItem(OptionItem.OptionItemFree, ctx.getContext().getString(item.isFree() ? R.string.offer_cancel : R.string.offer)));
        if (item.parent == null) // PAS SUR FILS DE MENU
            selection.add(new OptionItem(OptionItem.OptionItemRemove, ctx.getContext().getString(R.string.delete)));

        // Negative starts hidden and is shown again only when the kitchen level can go down.
        setNegativeVisibility(View.GONE);
        setPositiveListener(view -> dismiss());

        // Level controls appear only when the sale method's kitchen level is 2 and the line has a
        // level; plus is offered below position 9 and minus above 0.
        if (note.getSaleMethod().getKitchenLevel() == 2) {
            if (item.getOrderable().getKitchenLevel() != null) {

                // niveau +
                if(item.getOrderable().getKitchenLevel().getPosition() < 9) {
                    setNeutralVisibility(View.VISIBLE);
                    setNeutralListener(view -> {

                        // Looks up the level at the next position; if none exists, the click does
                        // nothing and the dialog stays open.
                        KitchenLevel nextKitchenLevel = MyApplication.getInstance().getDatabase().kitchenLevelHelper.getByPosition(item.getOrderable().getKitchenLevel().getPosition() + 1);
                        if (nextKitchenLevel != null) {
                            item.getOrderable().setKitchenLevel(nextKitchenLevel);
                            orderAdapter.notifyDataChanged();
                            dismiss();
                        }
                    });
                }
                // niveau -
                if(item.getOrderable().getKitchenLevel().getPosition() > 0) {
                    setNegativeVisibility(View.VISIBLE);
                    setNegativeListener(view -> {
                        KitchenLevel nextKitchenLevel = MyApplication.getInstance().getDatabase().kitchenLevelHelper.getByPosition(item.getOrderable().getKitchenLevel().getPosition() - 1);
                        if (nextKitchenLevel != null) {
                            item.getOrderable().setKitchenLevel(nextKitchenLevel);
                            orderAdapter.notifyDataChanged();
                            dismiss();
                        }
                    });
                }
            }
        }

        // On landscape 720p screens, the column count equals the number of entries, so all actions
        // fit on one row; elsewhere the grid fits as many as it can.
        int columns = GridView.AUTO_FIT;
        if (OrientationManager.isLandscape720p(ctx.getContext())) {
            columns = selection.size();
        }
        gridView.setNumColumns(columns);
        gridView.setAdapter(new OptionAdapter());
        // Every branch dismisses this dialog before it starts its follow-up; codes 13, 6 and 7 are
        // passed to PermissionManager.execute, which is given the action to run.
        gridView.setOnItemClickListener((parent, clickedView, position, rowId) -> {
            switch (selection.get(position).id) {
                case OptionItem.OptionItemQuantity:
                    dismiss();
                    quantity();
                    break;
                case OptionItem.OptionItemPrice:
                    dismiss();
                    PermissionManager.execute(ctx.getContext(), 13, OptionsDialog.this::changePrice);
                    break;
                case OptionItem.OptionItemDetail:
                    dismiss();
                    // Type 2 lines reopen menu product selection; type 1 lines use the option
                    // chooser with MAX_QTY, and only its validation callback refreshes the ticket
                    // list.
                    if(OptionsDialog.this.item.getOrderable().getType() == 2)
                        ChooseMenuProductDialog.newInstance(note, item, true).show(ctx.getContext().getSupportFragmentManager(), "ChooseMenuProductDialog");
                    else if (OptionsDialog.this.item.getOrderable().getType() == 1) {

                        new ChooseProductOptionDialog(ctx.getContext(), item, true, ChooseProductOptionDialog.MAX_QTY) {
                            @Override
                            public void onValid(boolean notQuantity, OrderDetail detail) {
                                orderAdapter.notifyDataSetChanged(-99);
                            }

                            @Override
                            public void onNext(int nextProduct, OrderDetail lastOrderDetailAdded) {

                            }
                        };
                    }
                    break;
                case OptionItem.OptionItemComment:
                    {
                        dismiss();
                        // The entered text is trimmed by changeComment before the ticket list is
                        // refreshed.
                        ProductCommentDialog productCommentDialog = new ProductCommentDialog(ctx.getContext(), item) {
                            @Override
                            public boolean onOkClicked(String text) {
                                changeComment(text);
                                orderAdapter.notifyDataChanged();
                                return true;
                            }
                        };
                        productCommentDialog.show();
                    }
                    break;
                case OptionItem.OptionItemRemove:
                    dismiss();
                    // Removal goes through the ticket with both adapters, so the ticket list and
                    // the product grid are both involved.
                    note.remove(ctx.getContext(), orderAdapter, ctx.getRecyclerViewAdapterForProducts(), item);
                    break;
                case OptionItem.OptionItemFree:
                    dismiss();
                    PermissionManager.execute(ctx.getContext(), 6, () -> free(item));
                    break;
                case OptionItem.OptionItemDiscount:
                    dismiss();
                    PermissionManager.execute(ctx.getContext(), 7, () -> {
                        DiscountDialog discountDialog = new DiscountDialog(ctx.getContext(), note, orderAdapter, item);
                        discountDialog.show(); });

                    break;
            }

        });
        // Runs after every edit. Claimed or sent lines get an error and the dialog closes.
        // Otherwise Integer.valueOf lets only whole numbers reach changeQty: typing 3 sets the
        // quantity to 3, while a non-numeric or empty value throws, gets logged, and skips
        // dismiss, so the dialog stays open.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if(item.isClaimed() || item.isSended()) {
                        AlertView.showError(R.string.product_already_sended, ctx.getContext());
                    } else {
                        // throws when the text is not an integer
                        Integer.valueOf(s.toString());
                        changeQty(editText.getText().toString().toUpperCase(Locale.getDefault()));
                    }
                    dismiss();
                } catch (Exception e) {
                    Debug.e(TAG, "Exception", e);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

        });

        // Landscape 720p resizes the window for the keyboard; other layouts keep the keyboard
        // hidden at first.
        if(OrientationManager.isLandscape720p(ctx.getContext()))
            get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        else
            get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setFullWidth();
    }

    /**
     * Refuses lines already claimed or sent. The prompt always accepts a sign and allows a decimal
     * point only when the orderable has decimals above NO_DECIMALS.
     */
    private void quantity() {
        if(item.isClaimed() || item.isSended()) {
            AlertView.showError(R.string.product_already_sended, ctx.getContext());
        } else {
            // The last argument passes the orderable's decimal count on to the prompt.
            PromptDialog promptDialog = new PromptDialog(ctx.getContext(), R.string.change_quantity, null, item.getOrderable().getDecimals() > Orderable.NO_DECIMALS ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, item.getOrderable().getDecimals()) {
                @Override
                public boolean onOkClicked(String input, boolean isPrinting) {
                    changeQty(input);
                    return true;
                }
            };
            promptDialog.setSubTitle(item.getShortName());
            promptDialog.show();
        }
    }

    /**
     * Parses the value as a float, so the text field's whole numbers and the prompt's decimals
     * share this path; a parse failure is logged and nothing changes.
     */
    private void changeQty(String value) {
        try {
            float intQuantity = (Float.parseFloat(value));
            // The stock check applies only when local stock is on and the user lacks permission
            // 29. It compares the stock against the increase only: with quantity 2,
            // quantityDecimal 1 and new value 5, a stock of 2 fails because 2 < 3, while a stock
            // of 3 passes.
            if(StockUtility.isEnabledLocal(ctx.getContext()) && !MyApplication.getInstance().getUserLogManager().hasPermission(29)) { // STOCK ACTIF ET PAS AUTORISER A VENDRE SANS STOCK
                StockDetail stockDetail = MyApplication.getInstance().getDatabase().stockModelHelper.getStockForProduct(item.getOrderable().getId(), note, true);
                if(stockDetail != null && stockDetail.getQuantity() < intQuantity - (item.getQuantity()*item.getQuantityDecimal())) {
                    AlertView.showError(R.string.out_of_stock, ctx.getContext());
                    return;
                }
            }
            // A value of 0 removes the line instead of setting its quantity.
            if(intQuantity == 0)
                note.remove(ctx.getContext(), orderAdapter, ctx.getRecyclerViewAdapterForProducts(), item);
            else {
                // Decimal products keep quantity at 1 and store the typed amount in
                // quantityDecimal, so entering 2.5 gives 1 × 2.5.
                if(item.getOrderable().getDecimals() > Orderable.NO_DECIMALS) { // DECIMAL
                    item.setQuantity(1);
                    item.setQuantityDecimal(intQuantity);
                } else {
                    // Values beyond ±9999 fall back to 1, and the rest are rounded; for example,
                    // 2.6 becomes 3.
                    if(intQuantity < -9999.0F || intQuantity > 9999.0F) {
                        intQuantity = 1;
                    }
                    item.setQuantity(Math.round(intQuantity));

                    // Only the whole-quantity branch pushes the line to the customer display here.
                    DisplayScreenManager.order(ctx.getContext(), note, item);
                }
                orderAdapter.notifyDataChanged();
                ctx.getRecyclerViewAdapterForProducts().notifyDataSetChanged();
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
        }
    }

    /**
     * The prompt is prefilled with the current base price and uses the app-wide decimal count.
     */
    private void changePrice() {
        PromptDialog promptDialog = new PromptDialog(ctx.getContext(), R.string.change_price, String.valueOf(item.getOrderable().getBasePrice()), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, MyApplication.getDecimals(), ctx.getContext().getString(R.string.modify_price_on_product)) {
            @Override
            public boolean onOkClicked(String input, boolean isPrinting) {
                float newPrice = 0;
                try {
                    newPrice = Float.parseFloat(input);
                    // Prices above 1E08 are rejected with false, as is input that does not parse.
                    if(newPrice <= 1E08F) {

                        item.getOrderable().setBasePrice(newPrice);
                        onPriceChanged();
                        // Without printing, the price is applied and the method returns. With
                        // printing, EditPriceFastManager is also run with the same price, after
                        // the base price has already been set.
                        if(!isPrinting)
                            return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    Debug.e("MyDialog", "Exception", e);
                    return false;
                }

                EditPriceFastManager.INSTANCE.execute(ctx.getContext(), ctx.getRecyclerViewAdapterForProducts(), note, item, newPrice);

                return true;
            }
        };
        promptDialog.setSubTitle(item.getShortName());
        promptDialog.show();
    }

    /**
     * Shared refresh after a price edit: ticket list first, then the customer display.
     */
    private void onPriceChanged() {
        orderAdapter.notifyDataChanged();
        DisplayScreenManager.order(ctx.getContext(), note, item);
    }

    /**
     * Draws one icon and label per selection entry. Labels come from fixed resources keyed by id,
     * not from OptionItem.title; only the Free label changes with the line's state. Clicks read
     * selection by position, so getItem and getItemId are not used by this dialog.
     */
    private class OptionAdapter extends BaseAdapter
    {
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are rebound fully, since every case sets both the icon and the text.
            if(convertView == null)
                convertView = View.inflate(ctx.getContext(), R.layout.adapter_option, null);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
            TextView textView = (TextView) convertView.findViewById(R.id.textView1);
            switch(selection.get(position).id)
            {
                case OptionItem.OptionItemDetail:
                    imageView.setImageDrawable(drDetail);
                    textView.setText(R.string.change_detail);
                    break;
                case OptionItem.OptionItemPrice:
                    imageView.setImageDrawable(drPrice);
                    textView.setText(R.string.price);
                    break;
                case OptionItem.OptionItemQuantity:
                    imageView.setImageDrawable(drQuantity);
                    textView.setText(R.string.quantity);
                    break;
                case OptionItem.OptionItemComment:
                    imageView.setImageDrawable(drComment);
                    textView.setText(R.string.comment);
                    break;
                case OptionItem.OptionItemFree:
                    imageView.setImageDrawable(drGift);
                    textView.setText(item.isFree() ? R.string.offer_cancel : R.string.offer);
                    break;
                case OptionItem.OptionItemRemove:
                    imageView.setImageDrawable(drRemove);
                    textView.setText(R.string.delete);
                    break;
                case OptionItem.OptionItemDiscount:
                    imageView.setImageDrawable(drDiscount);
                    textView.setText(R.string.discount);
                    break;
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return selection.size();
        }
    }

    /**
     * When the line is not free and the AUTHORIZE_TYPE_FREE preference is on, the user picks a
     * free type and the callback stores and logs it. In every other case the line toggles between
     * NO_FREE and FREE_OTHER, so a line that is already free always returns to NO_FREE.
     */
    private void free(final OrderDetail item) {

       if(item.getFree() == TypeFree.NO_FREE.getId() && LocalPreferenceManager.getInstance(ctx.getContext()).getBoolean(LocalPreferenceConstant.AUTHORIZE_TYPE_FREE, false)) {
             DialogChoiceTypeFree.Companion.CallbackTypeFreeSelected typeFreeSelected = typeFree -> {
                 item.setFree(typeFree.getId());
                 writeInLogTypeFree(item);
             };
             new DialogChoiceTypeFree(ctx.getContext(), typeFreeSelected, item.getFree()).show(ctx.getContext().getSupportFragmentManager(), "DialogChoiceTypeFree");
       } else {
           item.setFree((item.getFree() == TypeFree.NO_FREE.getId() ? TypeFree.FREE_OTHER : TypeFree.NO_FREE).getId());
           writeInLogTypeFree(item);
       }
    }

    /**
     * The log entry carries the ticket identification and "quantity shortName", for example "2
     * Coffee". A line that is now free is written as an NF525 AUDIT_ITEM_FREE operation, and one
     * that is not is written as a custom ITEM_CANCEL_FREE operation; the views are refreshed
     * afterwards.
     */
    protected void writeInLogTypeFree(OrderDetail item) {
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("data_1", String.valueOf(note.getIdentification()));
        eventData.put("data_2", item.getQuantity() + " " + item.getOrderable().getShortName());

        if(item.isFree()) {
            MyApplication.getInstance().getTracing().addNF525Operation(ctx.getContext(),
                    NF525_Events.AUDIT_ITEM_FREE,
                    TracingDatabaseManager.getJsonLine(ctx.getContext(),
                            NF525_Events.AUDIT_ITEM_FREE, eventData).toString());
        } else {
            MyApplication.getInstance().getTracing().addCustomOperation(ctx.getContext(),
                    CustomEvents.ITEM_CANCEL_FREE,
                    TracingDatabaseManager.getJsonLine(ctx.getContext(),
                            CustomEvents.ITEM_CANCEL_FREE, eventData).toString());
        }
        orderAdapter.notifyDataChanged();
        DisplayScreenManager.order(ctx.getContext(), note, this.item);
    }

    /**
     * A null comment throws on trim; the exception is caught and logged, and the line keeps its
     * old comment.
     */
    private void changeComment(String comment)
    {
        try
        {
            item.setComment(comment.trim());
        }
        catch (Exception ex)
        {
            Debug.e(TAG, "Exception", ex);
        }
    }

    /**
     * Pairs an action id with its label; the ids are the switch keys used by the adapter and the
     * click listener, and toString returns the title.
     */
    private static class OptionItem
    {
        public static final int OptionItemQuantity = 0;
        public static final int OptionItemPrice = 1;
        public static final int OptionItemDetail = 2;
        public static final int OptionItemFree = 3;
        public static final int OptionItemRemove = 4;
        public static final int OptionItemComment = 6;
        public static final int OptionItemDiscount = 7;

        public int id;
        public String title;
        OptionItem(int id, String title)
        {
            this.id = id;
            this.title = title;
        }

        @NonNull
        @Override
        public String toString()
        {
            return title;
        }
    }
}
