/*
 * Shows the products stored in the local database as a paged grid, filtered by a rubric spinner,
 * an active/archived spinner, a filter dialog and a search field. Every filter change follows the
 * same order: clear the adapter's items, reset the paging window in paramQueryProduct, then start
 * a LoadProductTask. That task copies the current rubric and dialog filters into the query and
 * appends the rows it gets back. Archive, delete and barcode-assignment requests go through
 * Synchronization, and their results come back to the one shared handler, which updates the
 * database and the list. When the screen is opened with a "product_barcode" extra, tapping a
 * product attaches that barcode to it instead of opening the editor.
 */
package com.evvador.activities.datas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.BarcodeHandlerInterface;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.adapter.ProductRecyclerAdapter;
import com.evvador.asynctask.InitOrderablesTask;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.ParamQueryProduct;
import com.evvador.datas.Product;
import com.evvador.datas.ProductBarcode;
import com.evvador.datas.Rubric;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.FilterProductDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.Synchronization;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome;
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scanned codes reach this screen through _handleBarCode from BarcodeHandlerInterface, and product
 * rows call back into favorite, archive, delete and duplicateProduct.
 */
public class ItemProductActivity extends MyAppCompatActivity implements BarcodeHandlerInterface {
    public static final String TAG = "ItemProductActivity";
    private Activity ctx;
    private RecyclerView list;
    private ProductRecyclerAdapter adapter;
    private LinearLayout emptyView;
    /**
     * Shared query state read by every LoadProductTask: rubric, archived filter, search text,
     * dialog filters and the paging window that resetArrayLimit and addOffset move.
     */
    private ParamQueryProduct paramQueryProduct;
    private LinearLayout progress;
    /**
     * Setting a spinner's adapter and selection fires onItemSelected once on its own. These flags
     * swallow that first call, so the initial load comes only from onStart.
     */
    private boolean mIsSpinnerFirstCall = true, mIsSpinnerFirstCall2 = true;
    private Handler handler;
    private ProgressDialog progressDialog;
    private List<Rubric> filterRubrics;
    /**
     * When non-null, the list is in barcode-assignment mode: taps add this barcode to a product,
     * and a successful add returns a result to the caller.
     */
    private String instantBarcode;
    private Spinner spinner;
    private FilterProductDialog filterProductDialog;
    private SearchView searchView;
    /**
     * Set when the layout has no spinnerMoreFilter button. The search view then starts collapsed
     * to an icon.
     */
    private boolean isPortableVersion = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;

        setContentView(R.layout.activity_my_products);
        emptyView = findViewById(R.id.emptyView);

        final MaterialToolbar mActionBarToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Applying the dialog restarts from the first page. LoadProductTask.execute reads the
        // dialog's type and sale-method values itself, so only the list and the paging window need
        // resetting here.
        filterProductDialog = new FilterProductDialog(ctx) {
            @Override
            public void onValid() {
                ItemProductActivity.this.adapter.getmItems().clear();
                ItemProductActivity.this.adapter.notifyDataSetChanged();
                paramQueryProduct.resetArrayLimit();
                new LoadProductTask().execute();
                dismiss();
            }
        };

        this.paramQueryProduct = new ParamQueryProduct();
        // -1 means both active and archived products. It matches position 0 of allTypeProduct and
        // the initial spinner2 selection.
        paramQueryProduct.setProductArchived(-1);

        this.list = findViewById(android.R.id.list);
        int nb_columns = getResources().getInteger(R.integer.grid_products);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, nb_columns);
        list.setHasFixedSize(true);
        list.setLayoutManager(mLayoutManager);
        this.progress = findViewById(R.id.progressBar);
        FloatingActionButton btnAdd = findViewById(R.id.btnProductAdd);
        this.spinner = findViewById(R.id.spinner1);

        final Button spinnerMoreFilter = findViewById(R.id.spinnerMoreFilter);
        if (spinnerMoreFilter == null) {
            isPortableVersion = true;
        } else {
            spinnerMoreFilter.setOnClickListener(view -> filterProductDialog.show());
        }
        final Spinner spinner2 = findViewById(R.id.spinnerTypeProduct);

        this.progressDialog = new ProgressDialog(ctx, null);


        // Any caller that passes "product_barcode" switches the screen into assignment mode for
        // its whole lifetime.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            instantBarcode = extras.getString("product_barcode");
        } else {
            instantBarcode = null;
        }


        List<Rubric> rubrics = new ArrayList<>();
        List<Rubric> rubricsWithoutDependencies = new ArrayList<>();
        try {
            // If the helper chain throws a NullPointerException, rubrics stays empty, and the
            // rubric spinner below is then never given an adapter.
            rubrics = MyApplication.getInstance().getDatabase().rubricHelper.getAll(-1);
        } catch (NullPointerException e) {
            Debug.e(TAG, "NullPointerException", e);
        }
        // Only leaf rubrics, those with no children, can be chosen as a filter.
        for (Rubric rubric : rubrics) {
            if (rubric.getChilds().isEmpty())
                rubricsWithoutDependencies.add(rubric);
        }
        this.filterRubrics = new ArrayList<>();
        // Position 0 holds a placeholder rubric with id -1 meaning "all rubrics".
        // getSelectedRubric passes that id straight into the query and the editor intent.
        this.filterRubrics.add(new Rubric(-1, getString(R.string.view_all_rubrics).toUpperCase(), getString(R.string.view_all_rubrics).toUpperCase(), null));
        this.filterRubrics.addAll(rubricsWithoutDependencies);

        String[] options2 = new String[]{getString(R.string.view_all).toUpperCase(), getString(R.string.actives).toUpperCase(), getString(R.string.archived).toUpperCase()};
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, options2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(dataAdapter2);
        // Maps spinner positions to archived values: position 0 "view all" gives -1, position 1
        // "actives" gives 0, position 2 "archived" gives 1.
        final int[] allTypeProduct = {-1, 0, 1};
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                if (!mIsSpinnerFirstCall2) {
                    paramQueryProduct.resetArrayLimit();
                    ItemProductActivity.this.adapter.getmItems().clear();
                    ItemProductActivity.this.adapter.notifyDataSetChanged();
                    paramQueryProduct.setProductArchived(allTypeProduct[spinner2.getSelectedItemPosition()]);
                    new LoadProductTask().execute();
                }
                mIsSpinnerFirstCall2 = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
        spinner2.setSelection(0);

        this.adapter = new ProductRecyclerAdapter(this, new ArrayList<>(), this.list);
        this.list.setAdapter(adapter);
        // The load-more threshold is the second element of the paging array, and it is reset again
        // on rubric changes.
        adapter.setVisibleThreshold((paramQueryProduct.getArrayLimit())[1]);
        adapter.setOnLoadMoreListener(() -> {
            // addOffset advances the window without clearing the adapter, so onPostExecute appends
            // the next page after the rows already shown.
            paramQueryProduct.addOffset();
            new LoadProductTask().execute();
        });


        ItemClickSupport.addTo(list).setOnItemClickListener((recyclerView, position, v) -> {
            // A multipos client cannot edit products, so taps do nothing there.
            if (MultiPosClientService.isMultiposClientActive(ctx))
                return;

            if (instantBarcode == null) {
                launchEdit((Product) adapter.getmItems().get(position), true);
            } else {
                // update product  for barcode
                Product product = (Product) adapter.getmItems().get(position);

                // A product can carry at most 10 barcodes. One that already has 10 shows an error
                // before anything is changed or sent.
                if (product.getBarcodeVariations().size() >= 10) {
                    AlertView.showError(R.string.error_retry, ctx);
                    return;
                }
                this.progressDialog.setTitle(getString(R.string.is_editing));
                progressDialog.show();
                try {
                    JSONObject jObject = new JSONObject();
                    jObject.put("id", product.getId());
                    jObject.put("callback", 1);
                    jObject.put("product_type", product.getType());
                    // The new barcode is appended to the in-memory product before the request. The
                    // full reference list, old codes plus the new one, is then sent as "barcodes".
                    product.getBarcodeVariations().add(new ProductBarcode(instantBarcode));
                    JSONArray barcodes = new JSONArray();
                    for (int i = 0; i < product.getBarcodeVariations().size(); i++)
                        barcodes.put(product.getBarcodeVariations().get(i).getReference());
                    jObject.put("barcodes", barcodes);
                    // handler is read when the tap happens, after onCreate has assigned it at the
                    // end. Success or failure is reported through its EditDataHandler callbacks.
                    Synchronization.operateNewAPI(ctx, "UPDATE", "/products", handler, jObject, null);
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException " + e.getMessage());
                }
            }
        });

        // The add button is hidden for multipos clients and in barcode-assignment mode. Otherwise
        // it opens the three-way creation menu.
        if (MultiPosClientService.isMultiposClientActive(this)) {
            btnAdd.setVisibility(View.GONE);
        } else if (instantBarcode != null) {
            btnAdd.setVisibility(View.GONE);
        } else {
            btnAdd.setVisibility(View.VISIBLE);
            btnAdd.setOnClickListener(view -> onAddButton());
        }

        // The rubric spinner is only wired when at least one leaf rubric exists. Without an
        // adapter its selected position is AdapterView.INVALID_POSITION (-1), and
        // getSelectedRubric then returns -1L.
        if (rubricsWithoutDependencies.size() > 0) {
            ArrayAdapter<Rubric> dataAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, this.filterRubrics);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                    if (!mIsSpinnerFirstCall) {

                        // Changing the rubric drops any pending search text, so the new rubric is
                        // listed in full from the first page.
                        searchView.setQuery("", false);
                        paramQueryProduct.setSearch("");
                        searchView.clearFocus();
                        paramQueryProduct.resetArrayLimit();
                        adapter.setVisibleThreshold((paramQueryProduct.getArrayLimit())[1]);
                        adapter.getmItems().clear();
                        adapter.notifyDataSetChanged();
                        new LoadProductTask().execute();
                    }
                    mIsSpinnerFirstCall = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            });
            spinner.setSelection(0);
        }

        // Built on the main looper, so every callback below runs on the UI thread and may touch
        // the adapter and dialogs directly.
        this.handler = new Handler(Looper.getMainLooper(), new EditDataHandler(ctx, progressDialog) {
            @Override
            public void onSynchronized(JSONObject informations) {
                // nothing
            }

            @Override
            public void onShowMessage(int str) {
            }

            @Override
            public void onDeleted(JSONObject informations) {
                // The deleted id is read from the echoed "args" object. It is removed from the
                // database, and then the first matching row is removed from the list.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                try {
                    MyApplication.getInstance().getDatabase().productHelper.remove(informations.getJSONObject("args").getLong("id"));
                    for (Product product : adapter.getmItems()) {
                        if (product.getId() == informations.getJSONObject("args").getLong("id")) {
                            adapter.getmItems().remove(product);
                            // Stopping right after the removal is needed: continuing a for-each
                            // loop over a list that was just modified would throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    AlertView.showAlert(ctx.getString(R.string.error), getString(R.string.error_retry), ctx, null);
                }
            }

            @Override
            public void onAdded(JSONObject informations) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                try {
                    // The server's returned object is stored locally. In assignment mode its id
                    // and the barcode go back to the caller with result code 9865, and the screen
                    // then closes through onBackPressed.
                    JSONObject obj = informations.getJSONObject("object");
                    MyApplication.getInstance().getDatabase().productHelper.insert(obj);
                    if (instantBarcode == null)
                        adapter.notifyDataSetChanged();
                    else {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("PRODUCT", obj.getLong("id"));
                        resultIntent.putExtra("BARCODE_PRODUCT", instantBarcode);
                        setResult(9865, resultIntent);
                        onBackPressed();
                    }
                } catch (JSONException e) {
                    AlertView.showAlert(ctx.getString(R.string.error), getString(R.string.error_retry), ctx, null);
                }
            }

            @Override
            public void onSynchronizeError(JSONObject informations) {
                // synchronize
                Debug.i(TAG, "onSynchronizeError");

                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // Synchronization failures show a generic message rather than the server payload.
                AlertView.showAlert(ctx.getString(R.string.error), getString(R.string.error_synchronize), ctx, null);
            }

            @Override
            public void onAddError(JSONObject informations) {
                // Add or Update
                Debug.i(TAG, "onAddError");

                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                try {
                    // Shows the server's "message" text. If that key is missing, the generic retry
                    // text is shown instead.
                    AlertView.showAlert(ctx.getString(R.string.error), informations.getString("message"), ctx, null);
                } catch (JSONException e) {
                    AlertView.showAlert(ctx.getString(R.string.error), getString(R.string.error_retry), ctx, null);
                }
            }

        });

        // Resizes the layout when the keyboard opens so the grid and search field stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Offers three creation choices mapped to editor product types: new product 0, formula 2, gift
     * card 3. None of them passes a barcode.
     */
    private void onAddButton() {
        ArrayList<MyListDialog.MyListOption> mImageArrayList = new ArrayList<>();
        MyListDialog.MyListOption add = new MyListDialog.MyListOption(MyListDialog.MyListOption.DATA_ADD_PRODUCT, ctx.getString(R.string.new_product).toUpperCase(), "", new IconicsImageHolder(FontAwesome.Icon.faw_cart_plus));
        add.setBold(true);
        mImageArrayList.add(add);
        MyListDialog.MyListOption add2 = new MyListDialog.MyListOption(MyListDialog.MyListOption.DATA_ADD_FORMULA, ctx.getString(R.string.new_formula).toUpperCase(), "", new IconicsImageHolder(FontAwesome.Icon.faw_cart_plus));
        add2.setBold(true);
        mImageArrayList.add(add2);
        MyListDialog.MyListOption add3 = new MyListDialog.MyListOption(MyListDialog.MyListOption.DATA_ADD_GIFT_CARD, ctx.getString(R.string.new_gift_card).toUpperCase(), ("\n" + ctx.getString(R.string.new_gift_card_des)), new IconicsImageHolder(FontAwesome.Icon.faw_gift));
        add3.setBold(true);
        mImageArrayList.add(add3);

        new MyListDialog(ctx, mImageArrayList) {
            @Override
            public void onListItemClick(int id) {
                if (id == MyListDialog.MyListOption.DATA_ADD_PRODUCT)
                    launchEdit(null, false, 0, null);
                else if (id == MyListDialog.MyListOption.DATA_ADD_FORMULA)
                    launchEdit(null, false, 2, null);
                else if (id == MyListDialog.MyListOption.DATA_ADD_GIFT_CARD)
                    launchEdit(null, false, 3, null);
            }
        }.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_list_product, menu);

        // The speech item is shown only when Debug.debug is set.
        menu.findItem(R.id.menu_speech).setVisible(Debug.debug);

        final MenuItem item = menu.findItem(R.id.menu_search);

        SearchView mSearchView = (SearchView) item.getActionView();
        searchView = mSearchView;

        if (isPortableVersion)
            mSearchView.setIconifiedByDefault(true);
        else
            mSearchView.setIconifiedByDefault(false);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is turned into an Enter key event so keyboard and button searches
                // share the single path in dispatchKeyEvent.
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                return true;
            }
        });
        // Closing the search drops the search term and reloads from the first page. Returning
        // false keeps SearchView's default close behaviour.
        mSearchView.setOnCloseListener(() -> {
            paramQueryProduct.setSearch("");
            paramQueryProduct.resetArrayLimit();
            if (adapter.getItemCount() > 0) {
                adapter.getmItems().clear();
                adapter.notifyDataSetChanged();
            }
            new LoadProductTask().execute();
            return false;
        });

        mSearchView.clearFocus();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // The activity finishes only from the task's onSuccess callback, both for the back key and
        // for the toolbar home button.
        new InitOrderablesTask(ctx) {
            @Override
            public void onSuccess() {
                ItemProductActivity.this.finish();
            }
        };
    }


    /**
     * Runs on every return to the screen, for example after EditProductActivity closes, so edits,
     * additions and clones show up in a freshly loaded first page.
     */
    @Override
    public void onStart() {
        super.onStart();

        // charge data
        adapter.getmItems().clear();
        adapter.notifyDataSetChanged();
        paramQueryProduct.resetArrayLimit();
        new LoadProductTask().execute();
    }

    @Override
    public void _handleBarCode(String code) {
        // A code matching a stored product opens it for editing. An unknown code opens a new
        // type-0 product with that barcode prefilled.
        Product product = MyApplication.getInstance().getDatabase().productHelper.get(code, true);
        if (product != null)
            launchEdit(product, true);
        else
            launchEdit(null, false, 0, code);
    }

    /**
     * Resolves the spinner position through filterRubrics. Position 0 gives the placeholder id -1,
     * and no selection also gives -1.
     */
    private long getSelectedRubric() {
        if (spinner.getSelectedItemPosition() >= 0)
            return filterRubrics.get(spinner.getSelectedItemPosition()).getId();
        else
            return -1L;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //respond to menu item selection
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menu_resync) {
            this.progressDialog.setTitle(getString(R.string.is_handling));
            progressDialog.show();
            // The progress dialog stays up until syncDefaultInBackground finishes and the callback
            // dismisses it.
            Observable.Companion.fromCallable(this::syncDefaultInBackground,
                    b -> {
                        progressDialog.dismiss();
                        return null;
                    });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean syncDefaultInBackground() {
        // The value returned by getDefault is not used, and this method always reports true.
        MyApplication.getInstance().getDatabase().productGalleryHelper.getDefault(ctx, true);
        return true;
    }

    /**
     * The local flag and the list change only when the database helper reports success, so a
     * failed toggle leaves the star as it was.
     */
    public synchronized void favorite(Product obj) {
        if (MyApplication.getInstance().getDatabase().productFavoriteHelper.favorite(obj.getId(), !obj.isFavorite())) {
            obj.setFavorite(!obj.isFavorite());
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The dialog title is chosen from the old state, before the flag flips. The request then
     * carries the new state, which is already set on the object.
     */
    public void archive(Product obj) {
        if (!obj.isArchived())
            this.progressDialog.setTitle(getString(R.string.is_archiving));
        else
            this.progressDialog.setTitle(getString(R.string.is_activing));
        progressDialog.show();
        obj.setArchived(!obj.isArchived());
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("id", obj.getId());
            jObject.put("archive", obj.getArchived());
            jObject.put("callback", 1);
            Synchronization.operateNewAPI(this, "UPDATE", "/products", handler, jObject, null);
        } catch (Exception e) {
            Debug.d(TAG, "Exception " + e.getMessage());
        }
    }


    /**
     * A product referenced by note details is refused outright. Otherwise the DELETE request is
     * sent after confirmation, and onDeleted removes the row.
     */
    public void delete(final Product obj) {
        // check if used
        if (MyApplication.getInstance().getDatabase().noteDetailHelper.isUsed(obj)) {
            AlertView.showError(R.string.used_product, ctx);
        } else {
            AlertView.confirmAlert(R.string.ok, R.string.action_cancel, getString(R.string.delete), getString(R.string.confirm_delete), ctx, () -> {
                // yes
                try {
                    progressDialog.setTitle(getString(R.string.is_removing));
                    progressDialog.show();

                    JSONObject jObject = new JSONObject();
                    jObject.put("id", obj.getId());

                    Synchronization.operateNewAPI(ctx, "DELETE", "/products", handler, jObject, null);
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException", e);
                }
                return null;
            }, null);
        }
    }

    /**
     * Keeps the product's own type, and uses type 0 when there is no product.
     */
    public void launchEdit(Product obj, boolean isEditing) {
        launchEdit(obj, isEditing, obj == null ? 0 : obj.getType(), null);
    }


    public void launchEdit(Product obj, boolean isEditing, int productType, String productBarcode) {
        Intent myIntent = new Intent(ctx, EditProductActivity.class);
        // -99L tells the editor there is no existing product id.
        myIntent.putExtra("product_id", obj != null ? obj.getId() : -99L);
        myIntent.putExtra("rubric_id", getSelectedRubric());
        myIntent.putExtra("product_type", productType);
        if (productBarcode != null)
            myIntent.putExtra("product_barcode", productBarcode);
        myIntent.putExtra("is_editing", isEditing);
        ctx.startActivity(myIntent);
    }

    public void duplicateProduct(Product product) {
        try {
            // The clone is opened with isEditing false, so the editor gets the copy's data without
            // editing the source product.
            launchEdit((Product) product.clone(), false);
        } catch (CloneNotSupportedException e) {
            Debug.e(TAG, "CloneNotSupportedException", e);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called like an AsyncTask but built on Observable.fromCallable: execute sets up the views and
     * query on the caller's thread, doInBackground queries, and onPostExecute applies the result.
     */
    private class LoadProductTask {

        public void execute() {
            progress.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            // Rubric and dialog filters are copied into the query on each load, so every trigger
            // (scroll, spinner, search, onStart) uses the current selection.
            paramQueryProduct.setRubric(getSelectedRubric());
            paramQueryProduct.setTypeProductOption(filterProductDialog.getTypeProductOption());
            paramQueryProduct.setSaleMethod(filterProductDialog.getSaleMethod());
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
        }

        private List<Product> doInBackground() {
            return MyApplication.getInstance().getDatabase().productHelper.getProducts(paramQueryProduct);
        }

        private Unit onPostExecute(List<Product> result) {
            progress.setVisibility(View.GONE);
            // An empty page shows the empty view only when nothing is listed yet. After earlier
            // pages it just means the end was reached, and the existing rows stay.
            if (result.isEmpty()) {
                if (adapter.getmItems().isEmpty()) {
                    list.setVisibility(View.GONE);
                    list.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                emptyView.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                adapter.getmItems().addAll(result);
                adapter.notifyDataSetChanged();
                adapter.setLoaded();
            }
            adapter.setLoaded();
            // A submitted search term applies to one load only.
            paramQueryProduct.setSearch("");
            if (searchView != null)
                searchView.clearFocus();
            return null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Only ACTION_DOWN is handled, so one Enter press starts a single search rather than one
        // for the press and one for the release.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            // Enter runs a search from the first page with the current query. The query field is
            // then cleared, and the search parameter once the results arrive.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                adapter.getmItems().clear();
                adapter.notifyDataSetChanged();
                paramQueryProduct.resetArrayLimit();
                paramQueryProduct.setSearch(searchView.getQuery().toString());
                new LoadProductTask().execute();
                searchView.clearFocus();
                searchView.setQuery("", false);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
