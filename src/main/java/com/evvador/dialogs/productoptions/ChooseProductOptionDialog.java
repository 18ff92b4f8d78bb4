/*
 * Dialog for choosing options for one order line, with a quantity picker, a comment field and a
 * grid of option products loaded by LoadProducts. The constructor wires the buttons and starts the
 * load. The dialog is shown only once the options arrive, and if there are none, onValid is called
 * at once without showing it. Both confirming buttons go through valid(), which enforces
 * compulsory categories and copies the comment and chosen options onto the line before the
 * subclass's onValid runs. The "valid and new" button also hands the subclass a cleared copy
 * through onNext.
 */
package com.evvador.dialogs.productoptions;

import android.content.Context;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.productoptions.ChooseProductOptionAdapter;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.Category;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.dialogs.MyDialog;
import com.evvador.manager.OrientationManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.NumberPickerView;

import java.util.ArrayList;

import kotlin.Unit;

public abstract class ChooseProductOptionDialog extends MyDialog {

    private final RecyclerView listViewMenuProducts;
    private ChooseProductOptionAdapter adapter;
    private final NumberPickerView numberPickerView;
    private final EditText editTextComment;
    public static String TAG = "ChooseOptionDialog";

    private boolean UPDATE = false;

    public abstract void onValid(boolean UPDATE, OrderDetail item);

    public abstract void onNext(int qty, OrderDetail item);

    private final OrderDetail item;

    private final ArrayList<Orderable> options;

    private final Context ctx;

    public static int MAX_QTY = -1;

    protected ChooseProductOptionDialog(Context ctx, OrderDetail orderDetail, boolean UPDATE, int maxQty) {
        super(ctx, View.inflate(ctx, R.layout.product_option_list, null), R.string.valid, R.string.valid_and_new, R.string.action_cancel);
        Debug.d(TAG, "ChooseOptionDialog is called");

        this.ctx = ctx;

        listViewMenuProducts = getView().findViewById(R.id.listViewMenuProducts);
        numberPickerView = getView().findViewById(R.id.numberPickerView);
        editTextComment = getView().findViewById(R.id.editTextComment);

        // maxQty caps the picker and also decides, below, when "valid and new" is offered.
        numberPickerView.setMaxQty(maxQty);

        if(OrientationManager.isLandscape720p(ctx)) {
            setTitle(orderDetail.getOrderable().getShortName());
        }

        editTextComment.setText(orderDetail.getComment());

        numberPickerView.setValue(orderDetail.getQuantity());

        numberPickerView.setOnLessClickListener((v) -> {
            // Lowering the quantity offers "valid and new" again, unless the cap is 1 or the line
            // is being updated.
            if (maxQty != 1 && !UPDATE)
                setNegativeVisibility(View.VISIBLE);
            // The line's quantity follows the picker, and the grid is redrawn, since the adapter
            // was given this same line.
            orderDetail.setRQuantity(numberPickerView.getValue());
            adapter.notifyDataSetChanged();
        });

        numberPickerView.setOnMoreClickListener((v) -> {
            // Reaching the cap hides "valid and new": with maxQty 3 and the picker at 3, 3 - 3 =
            // 0. A cap of 1 or less never triggers this.
            if (maxQty > 1 && maxQty - numberPickerView.getValue() == 0)
            {
                setNegativeVisibility(View.GONE);
            }


            orderDetail.setRQuantity(numberPickerView.getValue());
            adapter.notifyDataSetChanged();
        });

        // Initial state: "valid and new" is offered only for a new line whose cap is not 1.
        if (maxQty != 1 && !UPDATE)
            setNegativeVisibility(View.VISIBLE);
        else
            setNegativeVisibility(View.GONE);

        setNeutralVisibility(View.VISIBLE);
        setPositiveVisibility(View.VISIBLE);


        setNegativeListener(v -> {
            if (valid()) {

                // The line is confirmed and the dialog dismissed before the copy is made; onNext
                // then receives the finished line's quantity.
                onValid(this.UPDATE, orderDetail);
                dismiss();

                try {
                    // The copy keeps the orderable but drops the options and the comment, and is
                    // reset to quantity 1.
                    OrderDetail orderDetailCopy = orderDetail.clone();
                    orderDetailCopy.setAttributes(new ArrayList<>());
                    orderDetailCopy.setRQuantity(1);
                    orderDetailCopy.setComment("");
                    onNext(orderDetail.getQuantity(), orderDetailCopy);
                } catch (CloneNotSupportedException e) {
                    Debug.e(TAG, "CloneNotSupportedException "+e.getMessage());
                }
            }
        });

        setNeutralListener(v -> {
            dismiss();
        });

        setPositiveListener(v -> {
            if (valid()) {

                onValid(this.UPDATE, orderDetail);
                dismiss();
            }
        });

        final GridLayoutManager gridLayoutManagerForProducts = new GridLayoutManager(ctx, ctx.getResources().getInteger(R.integer.grid_options));
        gridLayoutManagerForProducts.setOrientation(GridLayoutManager.VERTICAL);
        // Header rows span the whole grid row; every other cell takes one span.
        gridLayoutManagerForProducts.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                return adapter.isItemHeader(position) ? gridLayoutManagerForProducts.getSpanCount() : 1;
            }
        });

        listViewMenuProducts.setLayoutManager(gridLayoutManagerForProducts);
        listViewMenuProducts.setHasFixedSize(true);

        options = new ArrayList<>();

        // item and UPDATE are set before the load starts, because LoadProducts reads both.
        this.item = orderDetail;
        this.UPDATE = UPDATE;

        new LoadProducts().execute();

        get().getWindow().setSoftInputMode (LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    /**
     * Rejects with a toast naming the first unmet compulsory category; otherwise it writes the
     * comment and the chosen options onto the line.
     */
    private boolean valid() {
        Debug.d(TAG, "valid is called");
        ArrayList<OrderDetail> orderDetails = adapter.getOrderDetails();
        Category category;
        if ((category = checkCompulsory(item, orderDetails)) != null) {
            Toast.makeText(ctx, category.getName() + " / " + ctx.getString(R.string.error_compulsory), Toast.LENGTH_LONG).show();
            return false;
        }

        item.setComment(editTextComment.getText().toString());
        item.setAttributes(orderDetails);

        return true;
    }

    /**
     * Returns the first compulsory category of the line's product whose chosen units fall short of
     * the line quantity, or null if none does. For example, a line quantity of 2 with one unit
     * chosen in a compulsory category gives 1 < 2, so that category is returned. Categories that
     * are not compulsory are never counted.
     */
    public static Category checkCompulsory(OrderDetail item, ArrayList<OrderDetail> options) {
        for (Category category : MyApplication.getInstance().getDatabase().productCategoryHelper.getCategories(item.getOrderable().getId())) {
            if (category.isCompulsory()) {
                int qty = 0;
                for (OrderDetail od : options) {
                    if (category.getId() == od.getOrderable().getCategory())
                        qty += od.getQuantity();
                }
                if (qty < item.getQuantity()) {
                    return category;
                }
            }
        }
        return null;
    }

    /**
     * Passes doInBackground and onPostExecute to Observable.fromCallable, so the option list is
     * filled before the adapter is built from it.
     */
    private class LoadProducts  {
        public void execute() {
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
        }

        protected boolean doInBackground() {
            options.addAll(MyApplication.getInstance().getDatabase().productCategoryHelper.getProducts(item.getOrderable()));
            return true;
        }

        protected Unit onPostExecute(boolean result) {

            adapter = new ChooseProductOptionAdapter(ctx, item, options);

            listViewMenuProducts.setAdapter(adapter);

            // With no options, the line is confirmed at once and the dialog is never shown.
            if (options.isEmpty()) {
                onValid(UPDATE, item);
            } else {
                show();
            }

            return null;
        }
    }
}
