/*
 * Shows a list of orders in a RecyclerView, grouped into sections by execution date, with a header
 * row before each run of orders that share a date. Selection is kept per row position. Those
 * positions include the header rows, so they do not match indexes in the order list. Row actions
 * open dialogs or activities: change level, edit, copy, cash, print, itinerary and capture. They
 * report back through ClickAdapterListener. Cashing already-paid orders goes through
 * CashOrderTask. It builds one closed note per order, balances its payments, saves and prints it,
 * then syncs tickets.
 */
package com.evvador.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.MovementActivity;
import com.evvador.activities.OrdersActivity;
import com.evvador.activities.TakeOrderActivity;
import com.evvador.asynctask.UpdateDataLevelTask;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Order;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.Service;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.datas.webshop.OrderLevel;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.FastCashOrderDialog;
import com.evvador.dialogs.HistoryOrderDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.OrderChangeDateDialog;
import com.evvador.dialogs.OrderCounterSecureDialog;
import com.evvador.dialogs.OrderRefundDialog;
import com.evvador.dialogs.OrderScanDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.http._TicketSync;
import com.evvador.manager.AutomaticPrintingManager;
import com.evvador.manager.PermissionManager;
import com.evvador.manager.ServiceManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.A4Printing;
import com.evvador.printing.DevicePrinter;
import com.evvador.tools.DateFormatter;
import com.evvador.tools.FontManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.drawer_utility.MyIcons;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two parallel views of the data: the order list as received, and mItems, the flattened rows
 * the RecyclerView actually shows. Every position passed to or from this adapter indexes mItems.
 */
public class ListOrderRecyclerAdapter extends RecyclerView.Adapter<ListOrderRecyclerAdapter.ViewHolder> {

    /**
     * The view type codes returned by getItemViewType: 1 means a date header row and 0 means an
     * order row.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_CONTENT = 0;
    /**
     * Holds the selected rows, keyed by mItems position. Only order rows are ever put in, so
     * size() equals the number of selected orders. A deselected row is deleted from the array
     * rather than set to false.
     */
    private final SparseBooleanArray selectedItems;
    public static String TAG = "ListOrderRecycler";
    /**
     * Keeps the list as the caller passed it. The constructor never reorders it, and getOrders
     * returns the same reference.
     */
    private final ArrayList<Order> orders;
    private final ClickAdapterListener listener;
    private final OrdersActivity activity;
    /**
     * Holds the display rows: a header LineItem followed by the order LineItems of its date. It is
     * filled once in the constructor, and the refund path can replace rows in it later.
     */
    private final ArrayList<LineItem> mItems;
    /**
     * Holds the print choices offered by print(Order). The A4 option is always added last, so a
     * size above 1 means at least one device printer or sticker printer is available.
     */
    private final ArrayList<MyListDialog.MyListOption> items;

    /**
     * Builds mItems by comparing each order's date with the date of the order before it. Worked
     * example for dates A, A, B: a header for A goes at position 0 with s=0, and the orders go at
     * positions 1 and 2. A header for B then goes at position 3, since indexFirst = 2 + 1, with
     * s=1, and the last order goes at position 4. Only adjacent equal dates are grouped, so a date
     * that comes back after another date gets a new header.
     */
    public ListOrderRecyclerAdapter(OrdersActivity activity, ClickAdapterListener listener, ArrayList<Order> orders) {
        this.activity = activity;
        this.listener = listener;
        this.selectedItems = new SparseBooleanArray();

        mItems = new ArrayList<>();
        String date = "";
        int s = -1;
        int indexFirst = 0;
        int indexHeader = 0;
        this.orders = orders;
        for (int i = 0; i < orders.size(); i++) {
            // The first comparison is against the empty string, so the first order always opens a
            // section.
            if (!TextUtils.equals(date, String.valueOf(orders.get(i).getDateExecution()))) {
                s++;
                // Makes s alternate between 0 and 1 from one section to the next.
                s %= 2;
                // Computes the mItems position of the header about to be added. That is the order
                // index plus the number of headers already inserted before it.
                indexFirst = i + indexHeader;
                mItems.add(new LineItem(orders.get(i), true, s, indexFirst));
                indexHeader += 1;
                date = String.valueOf(orders.get(i).getDateExecution());
            }
            // Every order row also carries its section's s and header position.
            mItems.add(new LineItem(orders.get(i), false, s, indexFirst));
        }

        items = new ArrayList<>();
        // The printer checks run only here, so a printer added later does not appear until the
        // adapter is rebuilt.
        if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DevicePrinter.DeviceType.Order)) {
            items.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_PRINT_ORDER, activity.getString(R.string.order), null, MyIcons.Companion.getPrint()));
        }
        if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DevicePrinter.DeviceType.Prepare)) {
            items.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_PRINT_ORDER_KITCHEN, activity.getString(R.string.prepare), null, MyIcons.Companion.getPrint()));
        }
        if (MyApplication.getInstance().getPrintService().haveCitizenLabel())
            items.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_PRINT_ORDER_STICKER, activity.getString(R.string.sticker), null, MyIcons.Companion.getPrint()));
        items.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_PRINT_ORDER_A4, activity.getString(R.string.print_a4), null, MyIcons.Companion.getPrint()));

    }

    /**
     * Both view types share one ViewHolder class. Only the layout differs, so any field whose id
     * is missing from the inflated layout stays null.
     */
    @Override
    public ListOrderRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == VIEW_TYPE_HEADER) {

            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_grid_order, parent, false);

            return new ViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_list_order, parent, false);

            return new ViewHolder(v);
        }

    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    /**
     * Scans order rows in display order and returns the mItems position of the first one whose
     * date plus hour lies after now. It returns 0 when no row qualifies. The result is the first
     * such row in list order, which need not be the earliest time. Rows missing either key are
     * skipped. An unparsable date or hour throws ParseException to the caller.
     */
    public int getNextHour() throws JSONException, ParseException {
        Calendar now = Calendar.getInstance();
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                if (!mItems.get(i).isHeader) {
                    Order order = mItems.get(i).order;

                    if (order.has("date_execution") && order.has("hour_execution")) {

                        Calendar orderTime = Calendar.getInstance(Locale.getDefault());
                        // Joins the date and the hour with a space so that the combined string is
                        // parsed with the DATETIME pattern.
                        orderTime.setTime(DateFormatter.parse(DateFormatter.DATETIME, order.getString("date_execution") + " " + order.getString("hour_execution")));

                        if (orderTime.after(now)) {
                            Debug.d(TAG, "getNextHour = " + i);
                            return i;
                        }
                    }
                }
            }
        }
        Debug.d(TAG, "getNextHour not found");
        return 0;
    }

    /**
     * Does a linear search by order id over the order rows, returning the mItems position or -1. A
     * row whose id cannot be read is logged and skipped rather than ending the search.
     */
    private int getIndexOf(Order item) {
        Debug.d(TAG, "getIndexOf() is called");
        for (int i = 0; i < getItemCount(); i++) {
            try {
                if (!getItems().get(i).isHeader && getItems().get(i).order.getId() == item.getId()) {
                    Debug.d(TAG, "i = " + i);
                    return i;
                }
            } catch (Exception e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        Debug.d(TAG, "getItemCount() is called / " + mItems.size());
        return mItems.size();
    }

    /**
     * Returns the live list, so any change a caller makes shows up in the adapter without a notify
     * call.
     */
    public ArrayList<LineItem> getItems() {
        return mItems;
    }

    public ArrayList<Order> getOrders() {
        return orders;
    }

    /**
     * Header rows cannot be selected; for them the method returns false and changes nothing.
     * Otherwise it flips the row and rebinds it. It returns true only when the row has just become
     * selected.
     */
    public boolean toggleSelection(int pos) {

        boolean select = false;
        if (!mItems.get(pos).isHeader) {
            if (selectedItems.get(pos, false)) {
                selectedItems.delete(pos);
            } else {
                selectedItems.put(pos, true);
                select = true;
            }
            notifyItemChanged(pos);
        }
        return select;
    }

    /**
     * Returns the lowest selected order row position, or -1 when nothing is selected.
     */
    public int getSelectedPosition() {
        for (int i = 0; i < getItemCount(); i++) {
            if (!mItems.get(i).isHeader && selectedItems.get(i, false)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Collects the orders of the selected rows in display order, not in the order they were
     * selected.
     */
    private ArrayList<Order> getSelectedPositions() {
        ArrayList<Order> list = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (!mItems.get(i).isHeader && selectedItems.get(i, false)) {
                list.add(getItems().get(i).order);
            }
        }
        Debug.d(TAG, "getSelectedPositions / size = " + list.size());
        return list;
    }

    /**
     * Returns true as soon as any selected order reports isClosed.
     */
    public boolean hasClosedOrdersSelected() {
        for (Order order : getSelectedPositions()) {
            if (order.isClosed())
                return true;
        }
        return false;
    }

    /**
     * Marks every order row as selected and rebinds everything; header rows are left out.
     */
    public void selectAll() {
        Debug.d(TAG, "selectAll() is called");
        for (int i = 0; i < getItemCount(); i++)
            if (!mItems.get(i).isHeader)
                this.selectedItems.put(i, true);
        notifyDataSetChanged();
    }

    public void clearSelections() {
        Debug.d(TAG, "clearSelections() is called");
        this.selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Order rows and header rows are filled by separate branches. Any JSONException stops binding
     * the rest of that row, and the rest is logged at the outer catch.
     */
    @Override
    public void onBindViewHolder(final ListOrderRecyclerAdapter.ViewHolder holder, final int position) {
        try {
            LineItem lineItem = mItems.get(position);
            Order item = lineItem.order;
            if (!lineItem.isHeader) {
                // The activated state mirrors the selection. It drives the grey or white
                // background and the visibility of the check marker.
                holder.itemView.setActivated(selectedItems.get(position, false));
                if (holder.itemView.isActivated()) {
                    holder.layoutItemOrder.setBackgroundColor(activity.getResources().getColor(R.color.grey));
                    holder.linearLayoutChecked.setVisibility(View.VISIBLE);

                } else {
                    holder.layoutItemOrder.setBackgroundColor(activity.getResources().getColor(R.color.white));
                    holder.linearLayoutChecked.setVisibility(View.GONE);
                }

                String hour = "";
                // Without a time slot, the execution hour is reparsed with the long hour pattern
                // and shown in the short one. If parsing fails, the hour stays empty and the line
                // starts with " - ".
                if (item.getTimeSlot() == null) {
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Tools.HOUR_PATTERN, Locale.getDefault());

                        Date date = simpleDateFormat.parse(item.getHourExecution());
                        if (date != null)
                            hour = Tools.secondsToString(date.getTime(), Tools.HOUR_PATTERN_SHORT);
                    } catch (Exception e) {
                        Debug.e(TAG, "Exception " + e.getMessage());
                    }
                } else {
                    hour = item.getTimeSlot().getName();
                }

                // The first line reads hour, client, and the rounded total followed by the
                // merchant currency symbol.
                holder.textViewName.setText(hour + (" - ") + item.getClient().toString() + " / " + Tools.roundDecimals(activity, item.getTotal()) + MerchantAccount.Companion.getInstance().currency.getSymbol());

                holder.textViewAddress2.setText(item.getSaleMethod().getName() + " - " + item.getOrderLevel().getName());

                if (item.getString("detail_resume").isEmpty()) {
                    holder.textViewAddress1.setVisibility(View.GONE);
                } else {
                    holder.textViewAddress1.setVisibility(View.VISIBLE);
                    holder.textViewAddress1.setText(item.getString("detail_resume"));
                }

                // The level badge may be missing from the layout, hence the null check. Tapping it
                // opens the level history dialog for this order's id.
                if (holder.linearLayoutLevel != null) {
                    GradientDrawable levelDrawable = (GradientDrawable) holder.linearLayoutLevel.getBackground();
                    levelDrawable.setColor(Color.parseColor(item.getOrderLevel().getColor()));
                    holder.linearLayoutLevel.setOnClickListener(view -> {
                        try {
                            new HistoryOrderDialog(activity, item.getId()).show();
                        } catch (JSONException e) {
                            Debug.e(TAG, "JSONException " + e.getMessage());
                        }
                    });
                }

                GradientDrawable orderDrawable = (GradientDrawable) holder.linearLayoutHeader.getBackground();
                orderDrawable.setColor(Color.parseColor(item.getOrderLevel().getColor()));


                // The paid amount is tested with getDouble but formatted from the string value
                // converted to a Float.
                if (item.getDouble("already_payed") != 0) {
                    holder.textViewNAdvancePayment.setVisibility(View.VISIBLE);
                    holder.textViewNAdvancePayment.setText(activity.getString(R.string.already_payed) + " / " + Tools.roundDecimals(activity, Float.valueOf(item.getString("already_payed"))) + MerchantAccount.Companion.getInstance().currency.getSymbol());
                } else {
                    holder.textViewNAdvancePayment.setVisibility(View.GONE);
                }

                // The scan block is hidden for an empty scans array. Otherwise tapping it opens
                // the scan dialog.
                if (item.getJSONArray("scans").length() == 0) {
                    holder.scanLayout.setVisibility(View.GONE);
                } else {
                    holder.scanLayout.setOnClickListener(view -> new OrderScanDialog(activity, item).show());
                    holder.scanLayout.setVisibility(View.VISIBLE);
                    holder.textViewScans.setText(item.getScansText());
                }

                // The receiver line appears only when client_receiver is present and its id
                // differs from the ordering client's id. A receiver equal to the client stays
                // hidden.
                if (!item.isNull("client_receiver") && item.getJSONObject("client_receiver").getLong("id") != item.getClient().getId()) {
                    holder.receiverLayout.setVisibility(View.VISIBLE);
                    holder.textViewClientReceiver.setText(activity.getString(R.string.client_destinator) + " / " + item.getJSONObject("client_receiver").getString("fullname"));
                } else {
                    holder.receiverLayout.setVisibility(View.GONE);
                }

                String destinationAddress = item.getDestinationAddress();
                if (!destinationAddress.isEmpty()) {
                    holder.shippingLayout.setVisibility(View.VISIBLE);
                    holder.textViewShippingAdress.setText(activity.getString(R.string.delivery_address) + " : " + destinationAddress);
                } else {
                    holder.shippingLayout.setVisibility(View.GONE);
                }

                String reference = item.getString("reference");
                holder.textViewOrderReference.setText("#" + reference);

                // The handlers capture the position at bind time and pass that mItems index to the
                // listener.
                holder.layoutItemOrder.setOnClickListener(v -> listener.onRowClicked(position));

                holder.layoutItemOrder.setOnLongClickListener(v -> {
                    listener.onRowLongClicked(position);
                    return true;
                });

            } else {
                // Header rows parse the execution date with DATE_PATTERN and show it upper-cased
                // in STRING_DATE_PATTERN. A parse failure leaves whatever text the recycled view
                // held.
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Tools.DATE_PATTERN, Locale.getDefault());
                    Date date = simpleDateFormat.parse(item.getDateExecution());

                    holder.textViewHeader.setText(Tools.secondsToString(date.getTime(), Tools.STRING_DATE_PATTERN).toUpperCase());
                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }

            }
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException", e);
        }

        holder.itemView.setTag(null);
    }

    /**
     * Acts only for orders paid online, and only when the processing fee preference is above 0; in
     * every other case nothing happens. After the dialog is validated, activity.onLevelChange runs
     * even when generating fees failed or threw.
     */
    public void captureOrder(Order item) {
        if (item.isPayedOnline(false)) {
            if (LocalPreferenceManager.getInstance(activity).getLong(LocalPreferenceConstant.TAX_GROUPING_PROCESSING_FEES, 0) > 0) {
                new OrderCounterSecureDialog(activity, item) {

                    @Override
                    public void onValid(float processingFees) {
                        dismiss();
                        try {
                            if (!Order.generateProcessingFees(activity, item, processingFees)) {
                                AlertView.showError(R.string.error_retry, activity);
                            }
                        } catch (Exception exception) {
                            Debug.e("OrderCounterSecureDialog", "Exception " + exception.getMessage());
                        }
                        activity.onLevelChange();
                    }
                }.show();
            }
        }
    }

    /**
     * Needs the maps application installed; without it an unavailable-feature error is shown. The
     * address is read from a new Order built from this order's JSON text. An empty address does
     * nothing, and the geo URI queries by that address rather than by coordinates.
     */
    public void itinerary(Order item) {
        if (Tools.isApplicationInstalled(this.activity, Tools.GOOGLE_MAPS_PACKAGE)) {
            try {
                String address = new Order(item.toString()).getDestinationAddress();
                if (!address.isEmpty()) {
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + address);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage(Tools.GOOGLE_MAPS_PACKAGE);
                    this.activity.startActivity(mapIntent);
                }
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
        } else {
            AlertView.showError(R.string.unavailable_feature, this.activity);
        }
    }

    /**
     * Asks for confirmation, then opens TakeOrderActivity with the sale method, the order id and
     * COPY_MODE set to true. Nothing starts if the user goes back.
     */
    public void copyOrder(Order item) {

        long idMethodSale = item.getSaleMethod().getId();
        AlertView.confirmAlert(R.string.duplicate, R.string.back, this.activity.getString(R.string.duplicate), this.activity.getString(R.string.duplicate_order), this.activity, () -> {
            Intent intent = new Intent(this.activity, TakeOrderActivity.class);
            intent.putExtra("SALE_METHOD", idMethodSale);
            intent.putExtra("ORDER", item.getLong("id"));
            intent.putExtra("COPY_MODE", true);
            this.activity.startActivity(intent);
            return null;
        }, null);
    }

    /**
     * Sends the level change with the comment. Deleted orders in ServiceManager are refreshed
     * after a move to the cancelled level whatever the response, but the listener is told only
     * when the response is non-null and the return code is 1. A failure to read the id is only
     * logged.
     */
    private void updateLevelTo(Order item, long idLevel, String comment) {
        try {
            new UpdateDataLevelTask(this.activity, item.getId(), idLevel, comment, 0) {

                @Override
                public void onPostRequest(JSONObject response, int returnCode) {
                    if (idLevel == NoteTicket.ORDER_CANCELLED) {
                        ServiceManager.getInstance().updateDeletedOrders();
                    }

                    if (response != null && returnCode == 1) {
                        listener.onLevelChange();
                    }
                }
            }.execute();
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * Does nothing for cancelled or closed orders. The dialog items are built in the same order as
     * orderLevels, so the clicked index picks the matching level. The cancelled level first passes
     * through PermissionManager.execute, and only its callback goes on to updateLevelState.
     */
    public void updateLevel(Activity activity, Order item) throws JSONException {
        Debug.d(TAG, "updateLevel() is called");

        if (item.isCancelled() || item.isClosed())
            return;

        final ArrayList<OrderLevel> orderLevels = MyApplication.getInstance().getDatabase().orderLevelHelper.get(1);

        String[] arrayItems = new String[orderLevels.size()];
        for (int i = 0; i < orderLevels.size(); i++) {
            arrayItems[i] = orderLevels.get(i).getName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.order_state)
                .setItems(arrayItems, (dialog, which) -> {
                    long levelId = orderLevels.get(which).getId();
                    if (levelId == NoteTicket.ORDER_CANCELLED) {
                        PermissionManager.execute(activity, 31, () -> updateLevelState(item, levelId));
                    } else {
                        updateLevelState(item, levelId);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Cancelling an order paid online opens the refund dialog; every other case asks for a comment
     * before sending the level change.
     */
    public void updateLevelState(Order item, long levelId) {
        if (levelId == NoteTicket.ORDER_CANCELLED && item.isPayedOnline(true)) {
            new OrderRefundDialog(activity, item) {

                @Override
                public void onValid(Order order) {
                    // After a refund, no level request is sent from here. The row is swapped for
                    // the order the dialog returns, and listener.onRefund is told.
                    dismiss();
                    int indexToReplace = getIndexOf(item);
                    Debug.d("OrderRefundDialog", "indexToReplace " + indexToReplace);
                    if (indexToReplace >= 0) {
                        // Inserts the new row before the old one and then removes the old one, now
                        // at index + 1, so the list length and the surrounding positions stay
                        // unchanged. The new LineItem carries -1 and 0 for its section fields
                        // instead of the old row's values.
                        mItems.add(indexToReplace, new LineItem(order, false, -1, 0));
                        mItems.remove(indexToReplace + 1);
                        notifyItemInserted(indexToReplace);
                        notifyItemRemoved(indexToReplace + 1);
                        listener.onRefund();
                    }
                }

                @Override
                public void onCancel() {
                    // Closing the refund dialog with cancel still performs the cancellation, with
                    // an empty comment.
                    dismiss();
                    updateLevelTo(item, levelId, "");
                }
            }.show();
        } else {
            // Whatever text the prompt returns, empty included, is sent as the comment of the
            // level change.
            new PromptDialog(activity, R.string.enter_comment, "", InputType.TYPE_CLASS_TEXT, 0) {
                @Override
                public boolean onOkClicked(@NotNull String string, boolean modif) {
                    updateLevelTo(item, levelId, string);
                    return true;
                }

            }.show();
        }
    }

    /**
     * A paid order can only have its date changed, after which the activity refreshes. An unpaid
     * order opens TakeOrderActivity for editing, without COPY_MODE, unless a shared note is
     * already linked to it; in that case a toast is shown instead.
     */
    public void editOrder(Order item) {
        try {

            if (item.isPaid()) {
                new OrderChangeDateDialog(activity, item) {
                    @Override
                    public void onValid() {
                        dismiss();
                        activity.onLevelChange();
                    }
                }.show();
            } else {
                if (MyApplication.getInstance().getDatabase().sharedNoteHelper.getIdFromOrder(item.getId()) > 0) {
                    Toast.makeText(activity, R.string.impossible_operation, Toast.LENGTH_SHORT).show();
                    return;
                }
                long idMethodSale = item.getSaleMethod().getId();
                Intent intent = new Intent(activity, TakeOrderActivity.class);
                intent.putExtra("SALE_METHOD", idMethodSale);
                intent.putExtra("ORDER", item.getId());
                activity.startActivity(intent);
            }

        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * Opens the payment screen for an unpaid order. It reuses the shared note already linked to
     * the order when one exists. Otherwise it builds a note from the order JSON, stores it with
     * InsertNoteTask, and opens the screen with the new note's id. An order id that cannot be read
     * aborts silently after logging, and a note that cannot be built shows a retry alert.
     */
    private void cashOrder(Order item) {
        Debug.d(TAG, "cashOrder() is called");
        long idOrder = 0;
        try {
            idOrder = item.getId();
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
            return;
        }

        long idNote = MyApplication.getInstance().getDatabase().sharedNoteHelper.getIdFromOrder(idOrder);

        if (idNote > 0) {
            openMovementActivity(idOrder, idNote);
            return;
        }

        NoteTicket note = NoteTicket.createFromOrderJSON(activity, item);
        if (note == null) {
            AlertView.showAlert(activity.getString(R.string.error), activity.getString(R.string.error_order_retry), activity, () -> null);
            return;
        }

        // The anonymous class needs an effectively final copy, because idOrder is reassigned
        // inside the try block.
        long finalIdOrder = idOrder;
        new InsertNoteTask(activity.getProgressDialog(), false) {
            @Override
            public void onSuccess(NoteTicket note) {
                openMovementActivity(finalIdOrder, note.getIdNote());
            }

            @Override
            public void onError() {
                Debug.d(ListOrderRecyclerAdapter.TAG, "InsertNoteTask onError");
            }
        }.launch(this.activity, note);
    }

    private void openMovementActivity(long idOrder, long idNote) {
        Intent intent = new Intent(activity, MovementActivity.class);
        intent.putExtra("ORDER", idOrder);
        intent.putExtra("NOTE", idNote);
        activity.startActivity(intent);
    }

    /**
     * Does nothing without a selection. With several selected orders, a payment mean is chosen
     * once in FastCashOrderDialog and CashOrderTask closes them all with it. A single selection
     * goes through cashOneOrder.
     */
    public void cash() {
        ArrayList<Order> selectedPositions = getSelectedPositions();
        if (selectedPositions.size() == 0)
            return;

        if (selectedPositions.size() > 1) {
            new FastCashOrderDialog(activity, selectedPositions) {
                @Override
                public void onSelect(@NonNull PaymentMean onlinePaymentMean) {
                    // Constructing the task is enough; its constructor runs the periodicity check
                    // and starts the work itself.
                    new CashOrderTask(activity, listener, onlinePaymentMean, selectedPositions);
                }
            }.show();
        } else {
            cashOneOrder();
        }
    }


    /**
     * Uses the first selected row, which cash guarantees is the only one. Closed or cancelled
     * orders are ignored. After confirmation, a paid order is closed through CashOrderTask with
     * the online payment mean, while an unpaid one goes to the payment screen via cashOrder.
     */
    private void cashOneOrder() {
        try {
            Order item = getItems().get(getSelectedPosition()).order;

            if (item.isClosed() || item.isCancelled())
                return;


            // The confirmation text depends on isPaid, matching the two paths taken in onValid.
            ConfirmDialog deleteConfirm = new ConfirmDialog(R.string.cash, R.string.action_cancel, item.getString("reference"), activity.getString(item.isPaid() ? R.string.cash_order_detail : R.string.note_order_detail),
                    activity) {

                @Override
                public void onValid() {
                    try {
                        if (item.isPaid()) {
                            new CashOrderTask(activity, listener, MovementConstant.getOnline(activity), item);
                        } else {
                            cashOrder(item);
                        }
                    } catch (JSONException e) {
                        Debug.e("ConfirmDialog", "JSONException " + e.getMessage());
                    }

                }

                @Override
                public void onCancel() {

                }

            };
            deleteConfirm.show();
        } catch (Exception e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }

    }

    /**
     * With several selected orders, each one is sent straight to the order printer with no choice
     * offered. A single order gets the print menu.
     */
    public void print() {
        ArrayList<Order> selectedPositions = getSelectedPositions();
        if (selectedPositions.size() == 0)
            return;

        if (selectedPositions.size() > 1) {

            for (Order order : selectedPositions) {
                MyApplication.getInstance().getPrintService().order(order);
            }

            return;
        }

        print(selectedPositions.get(0));

    }

    /**
     * The A4 page uses invoice_link when the order has one and link otherwise. With a single
     * option (A4 only), it prints directly without showing a list.
     */
    private void print(Order item) {
        try {

            String reference = item.getReference();
            String link = item.getString(item.has("invoice_link") ? "invoice_link" : "link");

            if (items.size() > 1) {
                MyListDialog myListDialog = new MyListDialog(activity, items) {
                    @Override
                    public void onListItemClick(int position) {
                        // The value received is compared against the CONTEXT_ codes given to each
                        // option in the constructor.
                        if (position == MyListDialog.MyListOption.CONTEXT_PRINT_ORDER_A4) {
                            new A4Printing(activity, link, reference).doWebViewPrint();
                        } else if (position == MyListDialog.MyListOption.CONTEXT_PRINT_ORDER) {
                            MyApplication.getInstance().getPrintService().order(item);
                        } else if (position == MyListDialog.MyListOption.CONTEXT_PRINT_ORDER_KITCHEN) {
                            MyApplication.getInstance().getPrintService().orderPrepare(item);
                        } else if (position == MyListDialog.MyListOption.CONTEXT_PRINT_ORDER_STICKER) {
                            MyApplication.getInstance().getPrintService().printSticker(item);
                        }
                    }
                };

                myListDialog.setTitle(reference);
                myListDialog.show();
                return;
            }

            new A4Printing(activity, link, reference).doWebViewPrint();
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * One holder serves both row layouts. findViewById returns null for ids absent from the
     * inflated layout, so header holders have mostly null fields, and the icon font is applied
     * only to logo views that exist.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewHeader;
        ImageView imageViewIcon;
        LinearLayout layoutItemOrder;
        LinearLayout linearLayoutChecked;
        TextView textViewOrderReference;
        TextView textViewName;
        LinearLayout receiverLayout;
        LinearLayout scanLayout;
        LinearLayout shippingLayout;
        ViewGroup linearLayoutHeader;
        TextView textViewAddress1;
        TextView textViewAddress2;
        TextView textViewClientReceiver;
        TextView textViewScans;
        TextView textViewReceiverLogo;
        TextView textViewShippingAdress;
        TextView textViewNAdvancePayment;
        TextView textViewShippingAdressLogo;
        TextView textViewScanLogo;
        ViewGroup linearLayoutLevel;

        ViewHolder(View v) {
            super(v);

            // The header date text uses the platform text1 id, not an application id.
            textViewHeader = v.findViewById(android.R.id.text1);
            imageViewIcon = v.findViewById(R.id.ImageViewIcon);
            layoutItemOrder = v.findViewById(R.id.LayoutItemOrder);
            linearLayoutChecked = v.findViewById(R.id.LinearLayoutChecked);
            textViewOrderReference = v.findViewById(R.id.textViewOrderReference);
            textViewName = v.findViewById(R.id.TextViewName);
            receiverLayout = v.findViewById(R.id.ReceiverLayout);
            scanLayout = v.findViewById(R.id.ScanLayout);
            shippingLayout = v.findViewById(R.id.ShippingLayout);
            linearLayoutHeader = v.findViewById(R.id.LinearLayoutHeader);
            textViewAddress1 = v.findViewById(R.id.TextViewAddress1);
            textViewAddress2 = v.findViewById(R.id.TextViewAddress2);
            textViewClientReceiver = v.findViewById(R.id.TextViewClientReceiver);
            textViewScans = v.findViewById(R.id.TextViewScans);
            textViewReceiverLogo = v.findViewById(R.id.TextViewReceiverLogo);
            textViewShippingAdress = v.findViewById(R.id.TextViewShippingAdress);
            textViewNAdvancePayment = v.findViewById(R.id.TextViewNAdvancePayment);
            textViewShippingAdressLogo = v.findViewById(R.id.TextViewShippingAdressLogo);
            textViewScanLogo = v.findViewById(R.id.TextViewScanLogo);
            linearLayoutLevel = v.findViewById(R.id.LinearLayoutLevel);

            if (textViewReceiverLogo != null) {
                textViewReceiverLogo.setTypeface(FontManager.getFontAwesome(activity));
            }
            if (textViewShippingAdressLogo != null) {
                textViewShippingAdressLogo.setTypeface(FontManager.getFontAwesome(activity));
            }
            if (textViewScanLogo != null) {
                textViewScanLogo.setTypeface(FontManager.getFontAwesome(activity));
            }
        }
    }

    /**
     * Describes one display row. For a header, order is the first order of its date section.
     * sectionManager alternates 0 and 1 between sections, and sectionFirstPosition is the mItems
     * position of the section's header.
     */
    public static class LineItem {
        public boolean isHeader;
        public int sectionManager;
        public Order order;
        public int sectionFirstPosition;

        public LineItem(Order order, boolean isHeader, int sectionManager, int sectionFirstPosition) {
            this.isHeader = isHeader;
            this.sectionManager = sectionManager;
            this.order = order;
            this.sectionFirstPosition = sectionFirstPosition;
        }
    }

    /**
     * Counts the entries of the selection array. Only order rows are put in and deselected rows
     * are deleted, so this equals the number of selected orders.
     */
    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Receives row events with mItems positions, and refresh requests after level changes, cashing
     * and refunds.
     */
    public interface ClickAdapterListener {
        void onRowClicked(int position);

        void onRowLongClicked(int position);

        void onLevelChange();

        void onRefund();
    }


    /**
     * Closes one or more orders by turning each into a closed note. Each note's payments are
     * balanced with the given payment mean before it is saved, printed and synced. Result codes: 1
     * for success, -1 for a save or sync failure, -2 when a note could not be built.
     */
    public static class CashOrderTask {
        public static final int CODE_ERR_GENERATE = -2;
        public static final int CODE_ERR = -1;
        public static final int CODE_OK = 1;
        public final static String TAG = "CashOrderTask";

        /**
         * The activity is held weakly so that the running task does not keep it alive. Each later
         * use calls get() again.
         */
        private final WeakReference<Activity> activityWeakReference;
        private final ArrayList<Order> getSelectedPositions;
        private final ArrayList<NoteTicket> noteTickets;
        private final ClickAdapterListener listener;
        private final PaymentMean pm;
        private final ProgressDialog progressDialog;

        /**
         * Wraps the single order in a new list. Like the list constructor, it starts the work at
         * once unless the periodicity check blocks it.
         */
        private CashOrderTask(Activity activity, ClickAdapterListener listener, PaymentMean pm, Order item) {
            Debug.d(TAG, "CashOrderTask is called");
            this.pm = pm;
            this.activityWeakReference = new WeakReference<>(activity);
            noteTickets = new ArrayList<>();
            getSelectedPositions = new ArrayList<>();
            this.listener = listener;
            this.getSelectedPositions.add(item);
            progressDialog = new ProgressDialog(activity, activity.getString(R.string.is_handling));
            if (!exceed24hours())
                execute();
        }

        private CashOrderTask(Activity activity, ClickAdapterListener listener, PaymentMean pm, ArrayList<Order> getSelectedPositions) {
            Debug.d(TAG, "CashOrderTask is called");
            this.pm = pm;
            this.activityWeakReference = new WeakReference<>(activity);
            noteTickets = new ArrayList<>();
            // Stores the caller's list itself, so the task and the caller share one list.
            this.getSelectedPositions = getSelectedPositions;
            this.listener = listener;
            progressDialog = new ProgressDialog(activity, activity.getString(R.string.is_handling));
            if (!exceed24hours())
                execute();
        }

        /**
         * Blocks cashing when the day that the current service belongs to has run past the
         * country's hour periodicity; in that case an error dialog is shown and true is returned.
         * The check is skipped in debug mode, when there is no current service, and when the
         * periodicity is 0 or less.
         */
        private boolean exceed24hours() {
            Debug.d(TAG, "exceed24hours() is called");
            Service service = ServiceManager.getInstance().getCurrent();
            if (!Debug.debug && service != null && CountrySpecification.Companion.haveHourPeriodicity() > 0) {
                Service service24Hours = MyApplication.getInstance().getDatabase().serviceHelper.getDateOpenedOfADay(service.getDate());
                if (service24Hours != null && service24Hours.exceedHourPeriodicity(CountrySpecification.Companion.haveHourPeriodicity())) {
                    MyAlertDialog alertDialog = new MyAlertDialog(activityWeakReference.get().getString(R.string.error), activityWeakReference.get().getString(R.string.error_exceeded_periodicity), activityWeakReference.get(), () -> null);
                    alertDialog.show();
                    return true;
                }
            }
            return false;
        }

        /**
         * Builds one note per order, using the current service and the order's sale method as
         * loaded from the database. The first order that getJsonOrder cannot convert, or any
         * exception, returns false. Notes built before that point stay in noteTickets.
         */
        private boolean generateInvoicesFromOrders() {
            try {
                NoteTicket note;
                for (Order item : getSelectedPositions) {

                    Debug.e(TAG, item.toString());

                    SaleMethod method = MyApplication.getInstance().getDatabase().saleMethodHelper.get(item.getSaleMethod().getId());
                    note = NoteTicket.newInstance(activityWeakReference.get(), ServiceManager.getInstance().getCurrent(), method, false);

                    if (!TakeOrderActivity.getJsonOrder(activityWeakReference.get(), note, item)) {
                        Debug.e(TAG, "generateInvoicesFromOrders false");
                        return false;
                    }

                    noteTickets.add(note);
                }
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
                return false;
            }

            return true;
        }

        /**
         * Shows the progress dialog first. It then hands doInBackground and onPostExecute to
         * Observable.fromCallable, which passes the first one's result to the second.
         */
        protected void execute() {
            Debug.d(TAG, "onPreExecute is called");

            progressDialog.show();

            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
        }

        /**
         * Returns CODE_ERR_GENERATE when any note cannot be built, and nothing is saved in that
         * case. If saving or printing throws, it returns CODE_ERR, and notes saved before that
         * point stay in the database. The sync runs only after every note is saved, and a false
         * result or an exception there also gives CODE_ERR.
         */
        protected Integer doInBackground() {
            Debug.d(TAG, "doInBackground is called");

            if (generateInvoicesFromOrders()) {
                try {
                    for (NoteTicket note : noteTickets) {
                        note.setLevel(NoteTicket.CLOSED);
                        // The gap between the note total and the payments already recorded is
                        // added as one movement with the chosen payment mean. Worked example: a
                        // total of 25.00 with 10.00 paid adds 15.00, while 30.00 paid adds -5.00.
                        // Because the test compares floats exactly, any nonzero difference adds a
                        // movement.
                        float diff = note.getDynamicTotalTTC() - note.getPayments().getTotal();
                        if (diff != 0) { // Compensation

                            note.getPayments().add(note.getIdentification(), 0, new Movement(
                                    1,
                                    1,
                                    pm,
                                    diff,
                                    Tools.now(),
                                    note.getService().getDate(),
                                    "",
                                    MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                                    null
                            ));
                        }
                        long re = MyApplication.getInstance().getDatabase().noteHelper.insert(activityWeakReference.get(), note);
                        // Reloads the note by the id that insert returned, so that automatic
                        // printing works on the stored note rather than the in-memory one.
                        NoteTicket noteWithID = MyApplication.getInstance().getDatabase().noteHelper.get(re);
                        AutomaticPrintingManager.INSTANCE.execute(activityWeakReference.get(), noteWithID, false, false, 1);
                    }
                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                    return CODE_ERR;
                }

                try {
                    if (_TicketSync.send(activityWeakReference.get(), new MyHttpConnection(activityWeakReference.get()), null)) {
                        return CODE_OK;
                    }
                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
                return CODE_ERR;
            }
            return CODE_ERR_GENERATE;
        }

        /**
         * Always closes the progress dialog. Success asks the listener to refresh, a build failure
         * shows the order retry error, and any other code shows the generic retry error. It
         * returns null to satisfy the Unit return type.
         */
        protected Unit onPostExecute(Integer result) {
            Debug.d(TAG, "onPostExecute is called");
            Debug.d(TAG, "params = " + result);

            progressDialog.dismiss();

            if (result == CODE_OK) {
                listener.onLevelChange();
            } else if (result == CODE_ERR_GENERATE) {
                AlertView.showError(R.string.error_order_retry, activityWeakReference.get());
            } else {
                AlertView.showError(R.string.error_retry, activityWeakReference.get());
            }

            return null;
        }
    }
}
