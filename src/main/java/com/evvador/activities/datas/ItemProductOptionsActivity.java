/*
 * Shows product option groups, stored as Category objects in the local database, in a grid, and
 * lets the user add, edit, duplicate or delete them. Adds, edits and deletes are sent to the
 * server through Synchronization.operateNewAPI with one shared handler. The handler's
 * EditDataHandler callbacks close the progress and option dialogs. After an add they run a
 * category sync, and after a sync or a delete they reload the grid. The items list is shared by
 * the activity and LineAdapter, and list() refills it from the database.
 */
package com.evvador.activities.datas;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.datas.Category;
import com.evvador.datas.FormulaProduct;
import com.evvador.datas.ProductOption;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.MyDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.PromptOptionValueDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.Synchronization;
import com.evvador.http._ProductCategorySync;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemProductOptionsActivity extends MyAppCompatActivity {

    /**
     * Tag used for every Debug log call in this activity and its inner classes.
     */
    protected static String TAG = "ItemProductOptionsActivity";
    private ProgressDialog progressDialog;
    private LineAdapter adapter;
    /**
     * Backing list that LineAdapter reads through the outer field; list() clears and refills it,
     * so the adapter needs only a notify.
     */
    private List<Category> items = new ArrayList<>();
    private FloatingActionButton btnItemAdd;
    private Handler handler;
    private Activity ctx;
    /**
     * Most recently opened option dialog; onAdded dismisses it only after the server answers, so
     * the dialog stays open while a request is pending.
     */
    private ProductOptionDialog productOptionDialog;
    private RecyclerView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_item_detail_v7);

        ctx = this;

        list = findViewById(android.R.id.list);

        btnItemAdd = findViewById(R.id.btnItemAdd);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A null category opens an empty dialog, whose positive button builds a Category with id
        // -99, which edit() sends as ADD.
        btnItemAdd.setOnClickListener(view -> {
            productOptionDialog = ItemProductOptionsActivity.this.new ProductOptionDialog(null);
            productOptionDialog.show();
        });

        items = new ArrayList<>();

        // The anonymous subclass supplies the edit and remove actions that the abstract adapter
        // calls from each row's buttons.
        adapter = new LineAdapter() {

            @Override
            public void onEdit(Category category) {
                productOptionDialog = ItemProductOptionsActivity.this.new ProductOptionDialog(category);
                productOptionDialog.show();
            }

            @Override
            public void onRemove(Category category) {
                delete(category);
            }

        };

        // One progress dialog is shared by all server operations, and each handler callback
        // dismisses it only if it is still showing.
        this.progressDialog = new ProgressDialog(this.ctx, null);

        // The column count comes from the grid size settings, and rows fill vertically.
        GridLayoutManager llm = new GridLayoutManager(this, GridSizeSettings.getTPEColumns(this));
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        list.setLayoutManager(llm);
        list.setAdapter(adapter);

        this.registerForContextMenu(list);

        // The handler is bound to the main looper, so these callbacks run on the UI thread,
        // including results of the sync started on a background thread in synchronize().
        this.handler = new android.os.Handler(Looper.getMainLooper(), new EditDataHandler(ctx, progressDialog) {
            @Override
            public void onShowMessage(int resMsg) {

            }

            // On success the returned object is only logged and not stored; a full category sync
            // follows, and the grid is refreshed later in onSynchronized.
            @Override
            public void onAdded(JSONObject response) {
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if(productOptionDialog != null) {
                    productOptionDialog.dismiss();
                }

                // A response without "object" only logs the error, and the sync still runs.
                try {
                    Debug.d(TAG, response.getJSONObject("object").toString());

                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException "+e.getMessage());
                }
                synchronize();
            }

            @Override
            public void onSynchronized(JSONObject result) {

                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Rebuilds the grid from the local database once the sync reports success.
                list();
            }

            @Override
            public void onDeleted(JSONObject response) {
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    // The id to remove is read from the response's "args" object; if it is
                    // missing, the JSONException skips both the local removal and the refresh.
                    MyApplication.getInstance().getDatabase().productCategoryHelper.remove(response.getJSONObject("args").getLong("id"));
                    list();
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException "+e.getMessage());
                }
            }
            @Override
            public void onSynchronizeError(JSONObject response) {
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AlertView.showAlert(ItemProductOptionsActivity.this.ctx.getString(R.string.error), getString(R.string.error_synchronize), ItemProductOptionsActivity.this.ctx, null);
            }

            @Override
            public void onAddError(JSONObject jsonObject) {
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    // Shows the server's "message" text, or a generic retry message when the
                    // response has none.
                    AlertView.showAlert(ItemProductOptionsActivity.this.ctx.getString(R.string.error), jsonObject.getString("message"), ItemProductOptionsActivity.this.ctx, null);
                } catch (JSONException ex) {
                    AlertView.showAlert(ItemProductOptionsActivity.this.ctx.getString(R.string.error), getString(R.string.error_retry), ItemProductOptionsActivity.this.ctx, null);
                }
            }
        });

        list();
    }

    /**
     * The clone gets id -99, so saving it makes edit() send ADD rather than overwrite the source;
     * cloning a group with id 12 opens a dialog prefilled with its name, quantity, compulsory flag
     * and options, which saves as a new group. A failed clone is only logged, and no dialog opens.
     */
    public void duplicateOption(Category category) {
        try {
            Category category2 = category.clone();
            category2.setId(-99);
            productOptionDialog = ItemProductOptionsActivity.this.new ProductOptionDialog(category2);
            productOptionDialog.show();
        } catch (CloneNotSupportedException e) {
            Debug.d(TAG, "CloneNotSupportedException "+e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.menu_help) {
            AlertView.showAlert(getString(R.string.help), getString(R.string.sections_options_help), ctx, null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows progress and runs the category sync off the main thread; the outcome comes back
     * through the handler as onSynchronized or onSynchronizeError.
     */
    private void synchronize() {
        progressDialog.setTitle(getString(R.string.synchronization_in_progress));
        progressDialog.show();

        new Thread(() -> _ProductCategorySync.get(ctx, new MyHttpConnection(ctx), handler)).start();
    }

    /**
     * The id decides the operation: a positive id such as 7 sends UPDATE, and zero or a negative
     * id such as -99 sends ADD; the body is always category.toJSON().
     */
    private void edit(Category category) {
        if(category.getId() > 0) {
            progressDialog.setTitle(getString(R.string.is_editing));
            progressDialog.show();
            Synchronization.operateNewAPI(this, "UPDATE", "/product_categories", handler, category.toJSON(), null);
        } else {
            progressDialog.setTitle(getString(R.string.adding_in_progress));
            progressDialog.show();
            Synchronization.operateNewAPI(this, "ADD", "/product_categories", handler, category.toJSON(), null);
        }
    }

    /**
     * Nothing is sent until the user confirms, and the request body holds only the category id.
     */
    private void delete(Category category) {

        AlertView.confirmAlert(R.string.ok, R.string.action_cancel, category.getName(), getString(R.string.confirm_delete), ctx, new Callable<Void>() {
            public Void call() throws Exception {

                progressDialog.setTitle(getString(R.string.is_removing));
                progressDialog.show();
                JSONObject params = new JSONObject();
                try {
                    params.put("id", category.getId());

                    Synchronization.operateNewAPI(ctx, "DELETE", "/product_categories", handler, params, null);

                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException "+e.getMessage());
                }
                return null;
            }
        }, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reloads the groups with getOptions(true) and notifies the adapter; every caller runs on the
     * main thread, either onCreate or a main-looper handler callback.
     */
    public void list() {
        items.clear();
        items.addAll(MyApplication.getInstance().getDatabase().productCategoryHelper.getOptions(true));
        adapter.notifyDataSetChanged();
    }

    /**
     * Row adapter for the grid; the subclass supplies edit and remove, while the duplicate button
     * calls duplicateOption directly.
     */
    abstract class LineAdapter extends RecyclerView.Adapter<LineAdapter.ViewHolder> {

        // Create new views (invoked by the layout manager)
        @Override
        public LineAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_datas_2_lines_2_buttons, parent, false);

            return new LineAdapter.ViewHolder(v, ItemProductOptionsActivity.this);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // The subtitle lists the short names of the group's products joined by ", ", so short
            // names A and B show "A, B"; with no products the subtitle is hidden.
            final Category item = items.get(position);

            holder.textView.setText(items.get(position).getName());

            ArrayList<String> products = new ArrayList<>();
            for(FormulaProduct product : item.getProducts()) {
                products.add(product.getProduct().getShortName());
            }

            if(products.isEmpty()) {
                holder.textView2.setVisibility(View.GONE);
            } else {
                holder.textView2.setVisibility(View.VISIBLE);
                holder.textView2.setText(Tools.implode(", ", products));
            }

            // Each click listener reads items at the position captured when the row was bound.
            if (holder.editLog != null) {
                holder.editLog.setOnClickListener(view -> onEdit(items.get(position)));
            }
            if (holder.deleteLog != null) {
                holder.deleteLog.setOnClickListener(view -> onRemove(items.get(position)));
            }
            if (holder.duplicateBtn != null) {
                holder.duplicateBtn.setOnClickListener(view -> duplicateOption(items.get(position)));
            }

            // The row view carries its Category as its tag.
            holder.itemView.setTag(item);
        }

        public abstract void onEdit(Category category);
        public abstract void onRemove(Category category);

        // Return the size of your data set (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return items.size();
        }

        // Provide a reference to the views for each data item
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView textView, textView2;
            ImageView imageView1;
            MaterialButton duplicateBtn;
            MaterialButton editLog;
            MaterialButton deleteLog;
            MaterialCardView cardView;

            /**
             * Sets a tinted option icon and makes the duplicate button visible on this screen.
             */
            ViewHolder(View v, Context context) {
                super(v);
                imageView1 = v.findViewById(R.id.imageView1);
                imageView1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_option));
                imageView1.setColorFilter(context.getResources().getColor(R.color.colorOnPrimaryContainer), PorterDuff.Mode.SRC_ATOP);
                cardView = (MaterialCardView) v.findViewById(R.id.cv);

                textView = (TextView) v.findViewById(R.id.adapter_datas_title);
                textView2 = (TextView) v.findViewById(R.id.adapter_datas_subtitle);

                editLog = (MaterialButton) v.findViewById(R.id.editLog);
                deleteLog = (MaterialButton) v.findViewById(R.id.deleteLog);

                duplicateBtn = v.findViewById(R.id.duplicateBtn);
                duplicateBtn.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Dialog that edits one option group: options holds name and price pairs, taken from the
     * category's product short names and points. The neutral button adds values, and the positive
     * button builds a new Category and passes it to edit().
     */
    private class ProductOptionDialog extends MyDialog {

        private CheckBox compulsory;
        private EditText editText1, editText2;
        private final RecyclerView recyclerView;
        private final MyAdapter mAdapter;
        /**
         * This same list instance is passed to MyAdapter, so adds here and removals in the adapter
         * show up after a notify.
         */
        private final ArrayList<ProductOption> options = new ArrayList<>();

        private ProductOptionDialog(final Category category) {
            super(ctx, View.inflate(ctx, R.layout.product_option_dialog, null), R.string.valid, R.string.back, R.string.sections_options_add_value);

            if(category != null) {
                for(FormulaProduct product : category.getProducts()) {
                    options.add(new ProductOption(product.getProduct().getShortName(), product.getPoints()));
                }
            }

            setNeutralVisibility(View.VISIBLE);
            // Blank input is ignored; other input is trimmed and upper-cased in the default
            // locale, so " extra cheese " with price 0.5 is added as "EXTRA CHEESE" for 0.5.
            setNeutralListener(view -> {

                new PromptOptionValueDialog(ctx, R.string.sections_options_add_value) {
                    public boolean onOkClicked(String input, float po) {
                        if(!input.trim().isEmpty()) {
                            options.add(new ProductOption(input.trim().toUpperCase(Locale.getDefault()), po));
                            mAdapter.notifyDataSetChanged();
                        }
                        return true;
                    }
                }.show();
            });

            setPositiveListener(view -> {
                // The quantity falls back to 1 when the field is empty or not an integer: "" or
                // "2.5" gives 1, and "3" gives 3.
                int qty = 1;

                try {
                    qty = Integer.valueOf(editText2.getText().toString());
                } catch (java.lang.NumberFormatException ignored) {}

                String name = editText1.getText().toString();

                // An edited group keeps its id, a new group gets -99, and a duplicate keeps its
                // clone id of -99, so only real edits become UPDATE.
                Category category2 = new Category(category != null ? category.getId() : -99, name, qty, compulsory.isChecked(), false, 0);
                category2.setOptions(options);

                edit(category2);
            });

            // Back closes the dialog without saving anything.
            setNegativeListener(view -> dismiss());

            // The view lookups come after the listeners are set, which works because the listeners
            // read these fields only when clicked.
            this.editText1 = getView().findViewById(R.id.editText1);
            this.editText2 = getView().findViewById(R.id.editText2);
            this.compulsory = getView().findViewById(R.id.checkBox1);
            this.recyclerView = getView().findViewById(android.R.id.list);

            recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
            this.mAdapter = new MyAdapter(options);
            recyclerView.setAdapter(mAdapter);

            // Prefills the fields when editing or duplicating; a new group starts empty.
            if(category != null) {
                editText1.setText(category.getName());
                editText2.setText(String.valueOf(category.getQuantity()));
                compulsory.setChecked(category.isCompulsory());
            }

            get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        /**
         * Lists the dialog's option values; tapping one asks to remove it.
         */
        public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

            private final ArrayList<ProductOption> options;

            public MyAdapter(ArrayList<ProductOption> options) {
                this.options = options;
            }

            // Create new views (invoked by the layout manager)
            @Override
            public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // create a new view
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_option_square, parent, false);

                return new MyAdapter.ViewHolder(v);
            }

            // Replace the contents of a view (invoked by the layout manager)
            @Override
            public void onBindViewHolder(final MyAdapter.ViewHolder holder, int position) {
                // clicking an option asks to remove it from the list

                holder.view.setOnClickListener(view -> AlertView.confirmAlert(R.string.ok, R.string.action_cancel, getString(R.string.delete), getString(R.string.confirm_delete), ctx, new Callable<Void>() {
                    public Void call() throws Exception {
                        // getAdapterPosition is read at click time, so after earlier removals the
                        // current row is removed rather than the position it was bound at.
                        options.remove(holder.getAdapterPosition());
                        notifyDataSetChanged();
                        return null;
                    }
                }, null));

                // The quantity column always shows "-", and the price is shown as "+" plus the
                // rounded price plus the merchant currency symbol.
                holder.mTextViewQty.setText("-");
                holder.mTextViewName.setText(options.get(position).getName());
                holder.mTextViewPrice.setText("+" + Tools.roundDecimals(ctx, options.get(position).getPrice()) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            }

            // Return the size of your dataset (invoked by the layout manager)
            @Override
            public int getItemCount() {
                return options.size();
            }

            /**
             * Holds the name, price and quantity views of one option tile, plus the whole view,
             * which takes the remove click.
             */
            public class ViewHolder extends RecyclerView.ViewHolder  {
                public View view;
                public TextView mTextViewName, mTextViewQty, mTextViewPrice;
                public ViewHolder(View v) {
                    super(v);
                    this.view = v;
                    mTextViewName = v.findViewById(android.R.id.text1);
                    mTextViewPrice = v.findViewById(R.id.price);
                    mTextViewQty = v.findViewById(R.id.quantity);
                }
            }
        }
    }

}
