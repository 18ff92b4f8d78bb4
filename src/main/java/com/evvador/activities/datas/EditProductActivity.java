/*
 * Lets the user create a product, copy an existing one, or edit one, and then sends it to the
 * server. onCreate reads the launch extras, loads or builds the shared product object, wires the
 * tabs that show one section at a time, and calls load() to fill the views and build the price
 * grid. Saving runs launchValidation, then an optional image upload, then validate, which copies
 * the views into the product and calls the static edit method. edit builds the JSON and posts an
 * ADD or UPDATE whose outcome returns through the handler callbacks. On success the returned
 * object is stored locally, a result carrying the new id and last barcode is set, and the screen
 * closes; gallery and camera images return through onActivityResult into myBitmap.
 */
package com.evvador.activities.datas;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.adapter.CategoryAdapter;
import com.evvador.adapter.PriceDataProdAdapter;
import com.evvador.asynctask.InitOrderablesTask;
import com.evvador.asynctask.SearchCatalogTaskTask;
import com.evvador.asynctask.UploadImageTask;
import com.evvador.databinding.LayoutEditProductBinding;
import com.evvador.datas.Category;
import com.evvador.datas.FormulaProduct;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.Price;
import com.evvador.datas.PricePeriod;
import com.evvador.datas.Product;
import com.evvador.datas.ProductBarcode;
import com.evvador.datas.Rubric;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.TaxGrouping;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.DetailProductDialogPocket;
import com.evvador.dialogs.DetailProductDialogTablet;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.PrintBarcodeDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.MyHttpConnectionError;
import com.evvador.http.Synchronization;
import com.evvador.http._ProductCategorySync;
import com.evvador.http._ProductGallerySync;
import com.evvador.printing.DevicePrinter;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.SaveImageUtility;
import com.evvador.utility.drawer_utility.MyIcons;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome;
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The product field is the single object being edited: onCreate and show supply it, load copies it
 * into the views, and validate copies the views back into it before edit serialises it.
 */
public class EditProductActivity extends MyAppCompatActivity {
    public static final String TAG = "EditProductActivity";
    /**
     * Passed to setResult as the result code, not as a request code, so the caller must compare
     * the result code against this value rather than against RESULT_OK.
     */
    private static final int INTENT_PRODUCT_CREATED = 9865;
    private static final String MODULE = "EditProductActivity";
    /**
     * Request code for picking an image from the gallery
     */
    private static final int PICK_IMAGE_REQUEST = 100;
    /**
     * Request code for the camera capture; onActivityResult matches it to read the photo file kept
     * by SaveImageUtility.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 101;
    /**
     * Always this activity, assigned at the start of onCreate; the dialogs, tasks and handler
     * built later all receive it, so it must be set before any of them.
     */
    private Activity ctx;

    /**
     * Lists the formula sections; backed by categoryAdapter over formulaCategories, so changes to
     * that list show only after notifyDataSetChanged.
     */
    private ListView sections;
    /**
     * Used both as the intent extra key for the product type and as the JSON field name for the
     * type in edit.
     */
    private static final String TYPE = "product_type";
    /**
     * One Price per sale method plus one per sale method and price period, rebuilt by load;
     * validate sends only the entries whose sale method id is above zero.
     */
    private ArrayList<Price> prices = new ArrayList<>();
    public ProgressDialog progressDialog;

    /**
     * An id of -99 marks a product that does not exist on the server yet, which makes edit send
     * ADD instead of UPDATE.
     */
    private Product product;
    private EditText name;
    private EditText abrege;
    private EditText productCode;

    private Spinner spinner;
    private Spinner spinnerKitchenLevel;

    private CheckBox checkBox;
    private CheckBox checkBoxBlocked;
    private CheckBox checkBoxOptionalSelection;
    private CategoryAdapter categoryAdapter;
    /**
     * Tax groupings from the database with a placeholder of id -99 inserted at the front in
     * onCreate.
     */
    public List<TaxGrouping> tvaCodes;
    /**
     * The formula sections, edited in place by the detail dialogs and by the add and long-press
     * handlers; validate sends this same list as the categories when productType is 2.
     */
    private ArrayList<Category> formulaCategories;
    /**
     * Option categories for non-formula products; index i matches row i of listViewOptions, so the
     * two must keep the same order. It is only filled when productType is not 2.
     */
    private ArrayList<Category> getOptions;

    private Button addDetail;
    private Button printBarCode;

    /**
     * Used to manage if we must modify a product or add a product
     */
    private boolean isEditing = false;
    /**
     * When true, closing goes through an InitOrderablesTask
     */
    private boolean instantEdit;

    public ListView listViewOptions;
    public Bitmap myBitmap;
    public ImageView imageView;

    /**
     * Set by the UploadImageTask callback before validate runs; validate reads index 0 as the url
     * path and index 1 as the image.
     */
    public String[] IMG_PATH;
    public FloatingActionButton floatingActionButton;
    private LinearLayout linearLayoutGeneral;
    private TextView warningRubric;
    private LinearLayout linearLayoutPrice;
    private LinearLayout linearLayoutFormula;
    private LinearLayout linearLayoutOptions;
    private LinearLayout linearLayoutFidelity;
    private LinearLayout linearLayoutBarcode;
    private LinearLayout linearLayoutStock;

    private EditText pointFidelity;
    private EditText pointValueFidelity;

    /**
     * Despite its name this is a RecyclerView, and it shows the price grid through
     * PriceDataProdAdapter.
     */
    private RecyclerView listViewSaleMethods;
    /**
     * Only rubrics with no children, each renamed with its tax grouping name in parentheses;
     * spinner positions index straight into this list.
     */
    private List<Rubric> rubrics;
    private EditText editTextOrderName;
    private EditText editTextMinimumStock;
    /**
     * The five barcode input fields in screen order, filled by crazyBarcodeInit; getBarcodes and
     * loadBarcodes walk them in that order.
     */
    private ArrayList<TextInputEditText> editTextBarcodes;
    /**
     * Database kitchen levels preceded by two placeholders: id 0, then id -1. validate reads this
     * list by spinner position, so it must stay in step with kitchenLevelAdapter.
     */
    private List<KitchenLevel> kitchenLevels;
    private List<SaleMethod> saleMethods;
    private ArrayAdapter kitchenLevelAdapter;
    /**
     * Chooses the tabs, the title and the JSON layout: the titles show 2 as a formula, 3 as a gift
     * card, and 0 or 1 as an ordinary product.
     */
    private int productType;
    /**
     * Runs on the main looper, so the EditDataHandler callbacks below can touch views directly.
     */
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the layout and later receives the product, so the binding must be given the
        // product before the views are read back in validate.
        LayoutEditProductBinding layoutEditProductBinding =
                DataBindingUtil.setContentView(this, R.layout.layout_edit_product);

        ctx = this;

        final MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching intent must carry an extras bundle. Missing keys read as 0 or false, so a
        // missing product_id means a new product and a missing is_editing means add mode.
        final Bundle extras = getIntent().getExtras();
        final long id = extras.getLong("product_id");
        final String productBarcode = extras.getString("product_barcode");
        this.instantEdit = extras.getBoolean("instant_edit");
        this.isEditing = extras.getBoolean("is_editing");
        this.productType = extras.getInt(TYPE);

        progressDialog = new ProgressDialog(ctx, null);

        // With an id the product is loaded from the database. When not editing, it becomes a copy:
        // each name gets " (1)" and the id becomes -99, so saving creates a new product. For
        // example "CAFE" becomes "CAFE (1)".
        if(id > 0) {
            product = MyApplication.getInstance().getDatabase().productHelper.get(id, true);
            if(!this.isEditing) {
                product.setShortName(product.getShortName() + " (1)");
                product.setOrderName(product.getOrderName() + " (1)");
                product.setName(product.getName() + " (1)");
                product.setId(-99L);
            }
            getSupportActionBar().setTitle(product.getShortName());
            getSupportActionBar().setSubtitle(product.getName());
        }
        else {
            // A new product starts with the scanned barcode, if one was passed, as its only
            // barcode.
            ArrayList<ProductBarcode> barcodes = new ArrayList<>();
            if(productBarcode != null)
                barcodes.add(new ProductBarcode(productBarcode));

            product = new Product(-99L, "", "", "", -99L, new ArrayList<>(),
                    false, false, false, barcodes,0, 1, 0, "",
                    this.productType, false, false);

            // Any other type value leaves the toolbar title unchanged.
            if(this.productType == 2)
                getSupportActionBar().setTitle(R.string.new_formula);
            else if(this.productType == 3)
                getSupportActionBar().setTitle(R.string.new_gift_card);
            else if(this.productType == 0 || this.productType == 1)
                getSupportActionBar().setTitle(R.string.new_product);

            // The catalog lookup runs only when the resource flag is on and a non-empty barcode
            // was passed; the progress dialog shown here is hidden again by fillCatalog.
            if(ctx.getResources().getBoolean(R.bool.product_catalog_gestion_key)) {
                if(productBarcode != null && !productBarcode.isEmpty()) {
                    progressDialog.setTitle(getString(R.string.search_product_catalog));
                    progressDialog.show();
                    new SearchCatalogTaskTask(EditProductActivity.this, productBarcode).execute();
                }
            }
        }

        layoutEditProductBinding.setProduct(product);

        this.imageView = findViewById(R.id.imageView1);
        this.listViewSaleMethods = findViewById(R.id.listViewSaleMethods);
        this.abrege = findViewById(R.id.editText1);
        this.editTextOrderName = findViewById(R.id.editTextOrderName);
        this.floatingActionButton = findViewById(R.id.btnItemValid);
        this.name = findViewById(R.id.editText2);
        this.linearLayoutGeneral = findViewById(R.id.linearLayoutGeneral);
        this.linearLayoutPrice = findViewById(R.id.linearLayoutPrice);
        this.linearLayoutFormula = findViewById(R.id.linearLayoutFormula);
        this.spinnerKitchenLevel = findViewById(R.id.spinnerKitchenLevel);
        this.linearLayoutOptions = findViewById(R.id.linearLayoutOptions);
        this.checkBoxOptionalSelection = findViewById(R.id.checkBoxOptionalSelection);
        this.linearLayoutBarcode = findViewById(R.id.linearLayoutBarcode);
        this.linearLayoutStock = findViewById(R.id.linearLayoutStock);
        this.linearLayoutFidelity = findViewById(R.id.linearLayoutFidelity);
        this.pointFidelity = findViewById(R.id.pointFidelity);
        this.pointValueFidelity = findViewById(R.id.pointValueFidelity);
        this.editTextMinimumStock = findViewById(R.id.editTextMinimumStock);
        this.productCode = findViewById(R.id.editText3);
        this.spinner = findViewById(R.id.spinner1);
        this.checkBox = findViewById(R.id.checkBox1);
        this.sections = findViewById(R.id.linearLayoutSections);
        this.addDetail = findViewById(R.id.add_detail_formula);
        this.listViewOptions = findViewById(R.id.listViewOptions);
        this.warningRubric = findViewById(R.id.warning_rubric);
        this.checkBoxBlocked = findViewById(R.id.checkBoxBlocked);
        this.printBarCode = findViewById(R.id.button_print_barcode);
        // The layout may lack this button; when present it shows only if a barcode printer is
        // configured.
        if(this.printBarCode != null) {
            this.printBarCode.setVisibility(MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DevicePrinter.DeviceType.Barcode)
                    ? View.VISIBLE : View.GONE);
            this.printBarCode.setOnClickListener(this::printBarcode);
        }

        // General and price tabs always exist. The formula tab appears only for type 2, and
        // options only for types 0 and 1. Fidelity, barcode and stock appear for every type except
        // 3. Each tab tag is the key itemClick switches on.
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.general)).setIcon(R.drawable.ic_action_edit_note).setTag("general"));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.price)).setIcon(R.drawable.ic_action_money).setTag("price"));

        if(this.productType == 2)
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.sections_formula)).setIcon(R.drawable.ic_action_attributes_white).setTag("formula"));

        if(this.productType == 0 || this.productType == 1)
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.sections_options)).setIcon(R.drawable.ic_action_attributes_white).setTag("option"));

        if(this.productType != 3)
            tabLayout.addTab(tabLayout.newTab().setText(R.string.fidelity).setIcon(R.drawable.ic_action_loyalty_white).setTag("fidelity"));

        if(this.productType != 3)
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.barcode)).setIcon(R.drawable.ic_action_barcode).setTag("barcode"));

        if(this.productType != 3)
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.stock)).setIcon(R.drawable.ic_action_sale_method).setTag("stock"));

        // Only selecting a different tab changes the visible section; reselecting the current tab
        // does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                itemClick(tab.getTag().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        warningRubric.setText(getString(R.string.warning_rubric,
                MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryTaxName()));

        // Both placeholders are inserted at index 0, so the final order is id 0 (kitchen level
        // from the rubric), then id -1 (no kitchen level), then the database entries.
        this.kitchenLevels = MyApplication.getInstance().getDatabase().kitchenLevelHelper.get();
        this.kitchenLevelAdapter = new ArrayAdapter<>(this.ctx, android.R.layout.simple_spinner_item,
                new ArrayList<>());
        this.kitchenLevelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        this.kitchenLevels.add(0, new KitchenLevel(-1, "", getString(R.string.no_kitchen_level), 0));
        this.kitchenLevels.add(0, new KitchenLevel(0, "", getString(R.string.kitchen_level_rubric), 0));
        kitchenLevelAdapter.addAll(kitchenLevels);
        spinnerKitchenLevel.setAdapter(kitchenLevelAdapter);

        // The barcode fields must be collected before load runs, because load calls loadBarcodes,
        // which walks editTextBarcodes.
        crazyBarcodeInit();

        //options only for normal product
        if(this.productType != 2) {
            // Each option row is checked when the product has a category with the same id. For
            // example, if the product holds category 7 and the option in row 2 has id 7, then row
            // 2 is checked.
            getOptions = MyApplication.getInstance().getDatabase().productCategoryHelper.getOptions(false);
            ArrayAdapter<Category> adapterOption = new ArrayAdapter<>(this.ctx, android.R.layout.simple_list_item_multiple_choice
                    , getOptions);
            listViewOptions.setAdapter(adapterOption);
            if (product != null) {
                for (int i = 0; i < getOptions.size(); i++) {
                    listViewOptions.setItemChecked(i, false);
                    for (Category categorie : product.getCategories()) {
                        if (categorie.getId() == getOptions.get(i).getId()) {
                            listViewOptions.setItemChecked(i, true);
                        }
                    }
                }
        //noinspection NotifyDataSetChanged
                        adapterOption.notifyDataSetChanged();
                    }
                }

        // Saving always starts at launchValidation, so a picked image is uploaded before the
        // product is sent.
        floatingActionButton.setOnClickListener((view) -> launchValidation());

        // Receives the server results of edit. Only the add, add-error and delete callbacks do
        // anything; the other callbacks are left empty.
        handler = new Handler(Looper.getMainLooper(), new EditDataHandler(ctx, progressDialog) {
            @Override
            public void onSynchronized(JSONObject result) {
            }

            @Override
            public void onSynchronizeError(JSONObject result) {
            }

            @Override
            public void onAdded(JSONObject response) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Debug.e(TAG, "response " + response.toString());

                MyApplication.getInstance().clearGlideMemory();
                try {
                    // The server's product object is inserted into the local database before the
                    // result intent is built, so the caller can read the product by the returned
                    // id.
                    JSONObject object = response.getJSONObject("object");
                    MyApplication.getInstance().getDatabase().productHelper.insert(object);
                    Intent intent = new Intent();
                    intent.putExtra("PRODUCT", object.getLong("id"));
                    // Barcodes are read again from the input fields, and the last non-empty one is
                    // returned. For example, with fields 1 and 3 filled, field 3's value is sent
                    // back.
                    ArrayList<ProductBarcode> listbarcode = getBarcodes();
                    if (!listbarcode.isEmpty())
                        intent.putExtra("BARCODE_PRODUCT", listbarcode.get(listbarcode.size()-1).getReference());

                    ctx.setResult(EditProductActivity.INTENT_PRODUCT_CREATED, intent);
                    // Closes the screen through the same path as a plain back press, so the
                    // instantEdit handling applies here too.
                    onPostBackPressed();
                } catch (JSONException e) {
                    // If the response lacks the object or its id, an alert is shown and the screen
                    // stays open.
                    AlertView.showAlert(ctx.getString(R.string.error), getString(R.string.error_retry), ctx, null );
                }

            }

            @Override
            public void onAddError(JSONObject errorMsg) {
                // The server's "message" field is turned into user text by getErrorProductAPI;
                // when that field is missing, the generic retry message is shown instead.
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
                try {
                    AlertView.showAlert(ctx.getString(R.string.error), MyHttpConnectionError.getErrorProductAPI(
                            ctx, errorMsg.getString("message")),
                            ctx, null);
                } catch (JSONException e) {
                    AlertView.showAlert(ctx.getString(R.string.error), getString(R.string.error_retry),
                            ctx, null);
                }
            }

            @Override
            public void onDeleted(JSONObject result) {
                Debug.e(TAG, "Product delete");
            }

            @Override
            public void onShowMessage(int msg) {

            }
        });

        // Leaf rubrics are picked out here because the spinner and validate work with the filtered
        // list, not with the full database list.
        List<Rubric> rubrics = MyApplication.getInstance().getDatabase().rubricHelper.getAll(-1);
        this.rubrics = new ArrayList<>();
        for(Rubric rubric : rubrics) {
            // on ajoute seulement les rubriques qui sont des enfants
            // (qui n'ont pas de rubrique enfant)
            if(rubric.getChilds().isEmpty()) {
                this.rubrics.add(rubric);
            }
        }
        // Renames the rubric objects in place, adding their tax grouping in parentheses; for
        // example "Drinks" with tax grouping "VAT 10" becomes "Drinks (VAT 10)".
        for(int i = 0; i < this.rubrics.size(); i++) {
            this.rubrics.get(i).setName(this.rubrics.get(i).getName() + " " +
                    "(" + this.rubrics.get(i).getTvaCode().getName() + ")");
        }
        saleMethods = MyApplication.getInstance().getDatabase().saleMethodHelper.getAll(0);
        tvaCodes = MyApplication.getInstance().getDatabase().tvaCodeHelper.get();

        // A placeholder with id -99 is put at the front of the tax grouping list.
        tvaCodes.add(0, new TaxGrouping(-99, getString(R.string.rubric_tva_code), null, null, 0F, 0F));
        formulaCategories = new ArrayList<>();

        // The left_drawer resource chooses the tablet or the pocket detail dialog. Both edit the
        // chosen category object in place and only refresh the list when validated.
        if(!getResources().getBoolean(R.bool.left_drawer)) {
            sections.setOnItemClickListener((parent, view, position, itemId) ->
                    new DetailProductDialogPocket(ctx, formulaCategories.get(position)) {
                @Override
                public void onValid(String name, int quantity) {
                    categoryAdapter.notifyDataSetChanged();
                }
            }.show());
        }
        else {
            sections.setOnItemClickListener((parent, view, position, itemId) -> new DetailProductDialogTablet(ctx, formulaCategories.get(position)) {
                @Override
                public void onValid(String name, int quantity) {
                    categoryAdapter.notifyDataSetChanged();
                }
            }.show());
        }

        // A long press asks for confirmation and then removes the section at that position;
        // returning true consumes the press so the click listener does not also open a dialog.
        sections.setOnItemLongClickListener((parent, view, position, itemId) -> {
            AlertView.confirmAlert(R.string.delete, R.string.action_cancel, null,
                    ctx.getString(R.string.remove_category), ctx, () -> {
                        formulaCategories.remove(position);
                        categoryAdapter.notifyDataSetChanged();
                        return null;
                    }, null);
            return true;
        });

        // Adds a section with id -99, named from the category string and a number one above the
        // current count, so with two sections the new one ends in " 3". It then opens the detail
        // dialog on that new entry at once.
        addDetail.setOnClickListener(v -> {
            formulaCategories.add(new Category(-99, ctx.getString(R.string.category) + " " + (formulaCategories.size() + 1), 1,
                    false, false, 0));
            categoryAdapter.notifyDataSetChanged();
            if(!getResources().getBoolean(R.bool.left_drawer)) {
                new DetailProductDialogPocket(ctx, formulaCategories.get(formulaCategories.size() - 1))
                        {
                            @Override
                            public void onValid(String name, int quantity) {
                                categoryAdapter.notifyDataSetChanged();
                            }
                        }.show();
            }
            else {
                new DetailProductDialogTablet(ctx, formulaCategories.get(formulaCategories.size() - 1))
                        {
                            @Override
                            public void onValid(String name, int quantity) {
                                categoryAdapter.notifyDataSetChanged();
                            }
                        }.show();
            }
        });
        // Tapping the image opens the take, choose or delete photo menu.
        imageView.setOnClickListener((view) -> dispatchTakePictureIntent());

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In add mode every name change overwrites the short name with the name in upper
                // case, so typing "Tea" sets "TEA". In edit mode the short name is left as typed.
                if(!isEditing)
                    abrege.setText(name.getText().toString().toUpperCase(Locale.getDefault()));
            }
        });

        ArrayAdapter<Rubric> rubricArrayAdapter = new ArrayAdapter<>(this.ctx, android.R.layout.simple_spinner_item
                , this.rubrics);
        rubricArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(rubricArrayAdapter);

        // Preselects the rubric passed in the intent; load, which runs next, selects again from
        // the product's own rubric whenever that rubric is found in the list.
        final long rubricId = extras.getLong("rubric_id");
        if(rubricId > 0){
            for(int i = 0; i < this.rubrics.size(); i++){
                if(rubricId == this.rubrics.get(i).getId())
                    spinner.setSelection(i);
            }
        }

        // load must come after rubrics, kitchenLevels, saleMethods, formulaCategories and the
        // barcode fields are set up, since it reads all of them.
        load();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Launched when the user wish to print one or multiple barcode for this product
     */
    public void printBarcode(View view) {
        // Uses the barcodes currently typed in the fields, not those saved on the product, so
        // unsaved edits are printed too.
        ArrayList<ProductBarcode> barcodes = getBarcodes();
        if(barcodes.size() > 0)
            PrintBarcodeDialog.Companion.newInstance(barcodes)
                    .show(getSupportFragmentManager(), "PrintBarcodeDialog");
        else
            new MyAlertDialog(R.string.barcode, R.string.no_barcode_to_print, this, null).show();
    }
    /**
     * Takes the catalog match for the scanned barcode. A null product only hides the progress
     * dialog. Setting the name first fires the name watcher in add mode, and then the short name
     * is overwritten with the catalog short name as it stands, not upper-cased.
     */
    public void fillCatalog(Product product) {
        if(progressDialog != null)
            progressDialog.hide();

        if(product == null)
            return;

        this.name.setText(product.getShortName());
        this.abrege.setText(product.getShortName());
        this.editTextOrderName.setText(product.getShortName());
        this.product.setImage(product.getImage());
        this.product.setUrlPath(product.getUrlPath());
        setImageView();
    }

    /**
     * Method used to define which tabLayout's item must be display
     */
    private void itemClick(String tag) {
        // All seven sections are hidden first, so exactly one is visible after a known tag and
        // none after an unknown one.
        linearLayoutGeneral.setVisibility(View.GONE);
        linearLayoutFormula.setVisibility(View.GONE);
        linearLayoutPrice.setVisibility(View.GONE);
        linearLayoutBarcode.setVisibility(View.GONE);
        linearLayoutStock.setVisibility(View.GONE);
        linearLayoutOptions.setVisibility(View.GONE);
        linearLayoutFidelity.setVisibility(View.GONE);

        switch (tag) {
            case "price":
                linearLayoutPrice.setVisibility(View.VISIBLE);
                break;
            case "general":
                linearLayoutGeneral.setVisibility(View.VISIBLE);
                break;
            case "formula":
                linearLayoutFormula.setVisibility(View.VISIBLE);
                break;
            case "stock":
                linearLayoutStock.setVisibility(View.VISIBLE);
                break;
            case "barcode":
                linearLayoutBarcode.setVisibility(View.VISIBLE);
                break;
            case "option":
                linearLayoutOptions.setVisibility(View.VISIBLE);
                break;
            case "fidelity":
                // The fidelity descriptions are rendered from HTML each time this tab is selected.
                TextView textPointFidelity = findViewById(R.id.fidelityPointTextDescription);
                TextView textPointValueFidelity = findViewById(R.id.fidelityPointValueTextDescription);
                textPointFidelity.setText(Tools.fromHtml(ctx.getResources().
                        getString(R.string.fidelity_point_text_description)));
                textPointValueFidelity.setText(Tools.fromHtml(ctx.getResources().
                        getString(R.string.fidelity_point_value_text_description)));
                // si l'option fidelité n'est pas activé alors ces 2 zones de textes sont toujours grises
                if (!MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION")) {
                    pointFidelity.setEnabled(false);
                    pointValueFidelity.setEnabled(false);
                }
                linearLayoutFidelity.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // The toolbar back arrow goes through onBackPressed, so the save confirmation for
            // edited products applies here too.
            onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    // Method used to launch the image's validation or if it not required in the validation.
    public void launchValidation() {

        // if user has add an image
        if(myBitmap != null) {
            // validate runs only from the upload callback, after IMG_PATH has been set, because
            // validate reads IMG_PATH to store the new image paths.
            new UploadImageTask(this, myBitmap) {
                @Override
                public void onValidate(String[] IMG_PATH) {
                    EditProductActivity.this.IMG_PATH = IMG_PATH;
                    validate();
                }
            }.execute();
        }else
            validate();
    }

    /*
     * Manage of the image's product ; launch the camera activity
     */

    private void dispatchTakePictureIntent() {
        // The order of the three menu entries is the order in which they are shown; each is told
        // apart by its CONTEXT_ id in onListItemClick.
        ArrayList<MyListDialog.MyListOption> optionList = new ArrayList<>();
        optionList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_PRODUCT_TAKE_PHOTO
                , getString(R.string.take_photo), null,
                new IconicsImageHolder(FontAwesome.Icon.faw_camera)));
        optionList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_PRODUCT_GALLERY_PHOTO,
                getString(R.string.choose_gallery), null,
                new IconicsImageHolder(FontAwesome.Icon.faw_images)));
        optionList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_PRODUCT_DELETE_PHOTO
                , getString(R.string.delete_photo), null, MyIcons.Companion.getTrash()));

        new MyListDialog(ctx, optionList) {
            @Override
            public void onListItemClick(int itemID) {
                // Without camera permission, both camera and storage permissions are requested
                // with code 667. The capture then starts from onRequestPermissionsResult instead
                // of here.
                if(itemID == MyListDialog.MyListOption.CONTEXT_PRODUCT_TAKE_PHOTO) {
                    Debug.d("MyDialog", "MyListOption.CONTEXT_PRODUCT_TAKE_PHOTO");

                    // check if permissions are enabled
                    if(ContextCompat.checkSelfPermission(ctx,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {

                        Debug.d("MyDialog", "requestPermissions");
                        ActivityCompat.requestPermissions(ctx,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                667);
                    }
                    else
                        takePictureIntent();
                }

            else if(itemID == MyListDialog.MyListOption.CONTEXT_PRODUCT_GALLERY_PHOTO) {
                Debug.d("MyDialog", "MyListOption.CONTEXT_PRODUCT_GALLERY_PHOTO");
                // Opens the gallery picker; the chosen image returns to onActivityResult under
                // PICK_IMAGE_REQUEST.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(intent, EditProductActivity.PICK_IMAGE_REQUEST);
            }
            else if(itemID == MyListDialog.MyListOption.CONTEXT_PRODUCT_DELETE_PHOTO) {
                Debug.d("MyDialog", "MyListOption.CONTEXT_PRODUCT_DELETE_PHOTO");
                // Clears both the stored image and its url path, and shows the no-image
                // placeholder.
                product.setImage(null);
                product.setUrlPath("");
                imageView.setImageResource(R.drawable.no_image);
            }
        }
    }.show();
    }

    // method used to launch the take picture intent, and to create the image's file
    private void takePictureIntent() {
        Debug.d(MODULE, "takePictureIntent() is called");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(ctx.getPackageManager()) != null) {

            try {
                // createImageFile stores the new file in the SaveImageUtility singleton;
                // onActivityResult reads the photo from that same singleton, so nothing else
                // should replace it while the camera is open.
                SaveImageUtility.getInstance().createImageFile(ctx);
                Debug.d(MODULE, "com.example.renvovex.fileprovider");

                // Continue only if the File was successfully created
                if (SaveImageUtility.getInstance().getImageFile() != null) {
                    // FileProvider builds a content URI for the file; the authority given here
                    // must match a provider declared in the app manifest, or this call throws.
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "com.example.renvovex",
                            SaveImageUtility.getInstance().getImageFile());

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            } catch (IOException e) {
                // Error occurred while creating the File
                Debug.e(MODULE, "IOException " + e.getMessage());
            }
        } else {
            Debug.d(MODULE, "resolveActivity is null");
            // we must display an information because the camera's feature is unavailable on this device
            Toast.makeText(ctx, R.string.unavailable_feature
                    , Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches the code used in dispatchTakePictureIntent. Only the first result, the
            // camera permission, is checked before the capture starts.
            case 667:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    takePictureIntent();
        }
    }

    /**
     * Selects the spinner row of the leaf rubric with this id; when no row matches, the current
     * selection stays.
     */
    private void select(long idRubric)
    {
        for(int i = 0; i < rubrics.size(); i++){
            if(idRubric == rubrics.get(i).getId())
                spinner.setSelection(i);
        }
    }

    /**
     * Display the product, for editing purpose and recalled methods
     *
     * @param productEdit product
     */
    public void show(Product productEdit, boolean isEditing) {
        // Replaces the edited product and mode, then reloads the views. With no selectable rubric
        // it only shows an error and loads nothing, because validate would fail without one.
        this.product = productEdit;
        this.isEditing = isEditing;

        if(rubrics.isEmpty()) {
            AlertView.showAlert(ctx.getString(R.string.error), getString(R.string.error_no_rubric)
                    , ctx, null);
            return;
        }

        load();
        // Asks the system to rebuild the options menu for the new mode.
        ctx.invalidateOptionsMenu();
    }

    public void show(Product productEdit) {
        // Shorthand for showing a product in edit mode.
        show(productEdit, true);
    }

    /**
     * Errors are cleared first so stale marks go away. Only the first empty field, the name before
     * the short name, gets an error, and blank or whitespace text counts as empty.
     */
    public boolean check(){
        this.name.setError(null);
        this.abrege.setError(null);
        if(this.name.getText().toString().trim().isEmpty()){
            this.name.setError(getString(R.string.error_field_required));
            return false;
        }
        else if(this.abrege.getText().toString().trim().isEmpty()){
            this.abrege.setError(getString(R.string.error_field_required));
            return false;
        }
        return true;
    }

    public void validate() {

        // A blank or non-numeric product code leaves -99, and a blank or non-numeric minimum stock
        // leaves 0; both failures are only logged.
        long productCode = -99;
        try {
            productCode = Long.parseLong(this.productCode.getText().toString());
        } catch (NumberFormatException e) {
            Debug.e("EditProductActivity", "NumberFormatException", e);
        }

        int minimumStock = 0;
        try {
            minimumStock = Integer.parseInt(this.editTextMinimumStock.getText().toString());
        } catch (NumberFormatException e) {
            Debug.e("EditProductActivity", "NumberFormatException", e);
        }

        // Required fields are checked after parsing; the parsing above changes nothing on the
        // product, so returning here leaves it untouched.
        if(!check())
            return;

        // Keeps only prices with a sale method id above zero; these replace the product's prices
        // below.
        ArrayList<Price> cleanPrices = new ArrayList<>();
        for(Price price : prices) {
            if(price.getSaleMethod() > 0)
                cleanPrices.add(price);
        }

        try {
            final String nameProduct = this.name.getText().toString().trim();
            String nameAbregeProduct = this.abrege.getText().toString().trim()
                    .toUpperCase(Locale.getDefault());
            String nameOrderProduct = this.editTextOrderName.getText().toString().trim()
                    .toUpperCase(Locale.getDefault());
            // The kitchen level is read by spinner position, so it relies on kitchenLevels and the
            // adapter having the same order.
            KitchenLevel kitchenLevel = kitchenLevels.get(spinnerKitchenLevel.getSelectedItemPosition());

            // An empty short name falls back to the upper-cased name; for example "Green tea"
            // gives "GREEN TEA".
            if(nameAbregeProduct.isEmpty())
                nameAbregeProduct = nameProduct.toUpperCase(Locale.getDefault());

            // With no rubric in the spinner the position is -1, so this get throws and the catch
            // below shows the retry toast instead of saving.
            final Rubric rubric = rubrics.get(spinner.getSelectedItemPosition());
            this.product.setName(nameProduct);
            this.product.setShortName(nameAbregeProduct);
            this.product.setOrderName(nameOrderProduct);
            this.product.setAccountId(productCode);
            this.product.setMinimumStock(minimumStock);
            this.product.setRubric(rubric.getId());
            this.product.setPrices(cleanPrices);
            this.product.setId_kitchen_level(kitchenLevel.getId());
            this.product.setFreePrice(this.checkBox.isChecked());
            this.product.setBlocked(this.checkBoxBlocked.isChecked());
            this.product.setOptionalSelection(this.checkBoxOptionalSelection.isChecked());

            // A blank or non-numeric points field throws here and jumps to the catch, and then no
            // request is sent.
            float fidelityPoint = Float.parseFloat(pointFidelity.getText().toString().trim());
            this.product.setPoints(fidelityPoint);
            float fidelityPointValue = Float.parseFloat(pointValueFidelity.getText().toString().trim());
            this.product.setFidelityPoints(fidelityPointValue);
            this.product.setBarcodes(getBarcodes());

            //formules
            if(this.productType == 2) {
                // Formula products send the section list itself, including sections added, edited
                // or removed on this screen.
                this.product.setCategories(formulaCategories);
            } else {
                ArrayList<Category> final_categories = new ArrayList<>();
                SparseBooleanArray checked = listViewOptions.getCheckedItemPositions();

                for(int i = 0; i < getOptions.size(); i++){
                    if(checked.valueAt(i)) {
                        final_categories.add(getOptions.get(i));
                    }
                }
                this.product.setCategories(final_categories);
            }

            // A freshly uploaded image replaces both the product's url path and its image.
            if(IMG_PATH != null){
                this.product.setUrlPath(IMG_PATH[0]);
                this.product.setImage(IMG_PATH[1]);
            }
            else if(isEditing) {
                product.setImage(this.product.getImage());
            }

            if(isEditing)
                this.product.setId(product.getId());

        } catch (Exception e){
            Toast.makeText(getApplicationContext(), R.string.error_retry, Toast.LENGTH_SHORT).show();
            return;
        }
        {
            // Runs only when the product was fully built above. Both branches call edit,
            // which chooses ADD or UPDATE from the id itself.
            if(this.product.getId() > 0) {
                progressDialog.setTitle(getString(R.string.is_editing));
                progressDialog.show();
                EditProductActivity.edit(ctx, product, handler);
            } else {
                progressDialog.setTitle(getString(R.string.adding_in_progress));
                progressDialog.show();
                EditProductActivity.edit(ctx, product, handler);
            }
        }
    }

    /**
     * Edit a product
     *
     * @param ctx           context
     * @param product       product
     * @param handler       handler
     */
    public static void edit(final Context ctx, final Product product, Handler handler) {
        // Static, so it takes its context, product and handler as parameters instead of reading
        // activity fields; every result comes back through the handler.
        JSONObject jsonObject = new JSONObject();
        String operation = null;
        try {
            // The type starts as 3 for gift cards and 0 otherwise. Categories below overwrite it
            // with 2 for formulas or 1 for others, so a product with no categories keeps 0.
            if(product.getType() == 3)
                jsonObject.put(TYPE, 3);
            else
                jsonObject.put(TYPE, 0);

            // An id of zero or less, such as -99 for a new product or a copy, sends ADD with no
            // id; a real id sends UPDATE and includes it.
            if(product.getId() <= 0) {
                operation = "ADD";
            } else {
                operation = "UPDATE";
                jsonObject.put("id", product.getId());
            }
            jsonObject.put("account_id", product.getAccountId());
            jsonObject.put("name", product.getName());
            jsonObject.put("short_name", product.getShortName());
            jsonObject.put("expiration", product.getExpiration());
            jsonObject.put("id_kitchen_level", product.getId_kitchen_level());
            jsonObject.put("order_name", product.getOrderName());
            JSONObject rubric = new JSONObject();
            // The rubric goes in a nested object with its id as a string, and the flags below are
            // sent as the strings "1" or "0".
            rubric.put("id", String.valueOf(product.getRubric()));
            jsonObject.put("rubric", rubric);
            jsonObject.put("minimum_stock", String.valueOf(product.getMinimumStock()));
            jsonObject.put("callback", String.valueOf(1));
            jsonObject.put("free_price", String.valueOf(product.isFreePrice() ? 1 : 0));
            jsonObject.put("blocked", String.valueOf(product.isBlocked() ? 1 : 0));
            jsonObject.put("optional_selection", String.valueOf(product.isOptionalSelection() ? 1 : 0));
            // The image link is left out only when the url path is null; the empty path set by
            // deleting the photo is still sent.
            if(product.getUrlPath() != null)
                jsonObject.put("image_link", product.getUrlPath());

            // Only the barcode reference strings are sent, in the order they came from the fields.
            JSONArray jsonArrayBarcodes = new JSONArray();
            for(int i = 0; i < product.getBarcodeVariations().size(); i++) {
                jsonArrayBarcodes.put(product.getBarcodeVariations().get(i).getReference());
            }
            jsonObject.put("barcodes", jsonArrayBarcodes);

            JSONArray jsonArray = new JSONArray();
            // Each price serialises itself through toJSON.
            for(int i = 0; i < product.getPrices().size(); i++) {
                jsonArray.put(product.getPrices().get(i).toJSON());
            }
            jsonObject.put("prices", jsonArray);
            jsonObject.put("points", product.getPoints());
            jsonObject.put("fidelity_points", product.getFidelityPoints());
            JSONArray jsonArrayCategorie = new JSONArray();
            for(int i = 0; i < product.getCategories().size(); i++) {

                // Formula sections are sent in full: name, maximum quantity, compulsory and
                // automatic flags, kitchen level, and one detail per product.
                if(product.getType() == 2) {

                    JSONObject jsonObjectCat = new JSONObject();
                    jsonObjectCat.put("name", product.getCategories().get(i).getName());
                    jsonObjectCat.put("max_quantity", product.getCategories().get(i).getQuantity());
                    jsonObjectCat.put("compulsory", product.getCategories().get(i).isCompulsory() ? 1 : 0);
                    jsonObjectCat.put("automatic", product.getCategories().get(i).isAutomatic() ? 1 : 0);
                    jsonObjectCat.put("id_kitchen_level", product.getCategories().get(i).getId_kitchen_level());

                    JSONArray jsonArrayDetails = new JSONArray();
                    for (FormulaProduct detail : product.getCategories().get(i).getProducts()) {
                        JSONObject jsonObjectDetails = new JSONObject();
                        // The detail price is taken from the detail's points value.
                        jsonObjectDetails.put("price", detail.getPoints());
                        // A negative tax group is sent as null, which JSONObject.put treats as
                        // removing the key, so the detail carries no id_tax_grouping; for example
                        // -99 gives no key at all.
                        jsonObjectDetails.put("id_tax_grouping", detail.getVatGroup() < 0 ?
                                null : Long.valueOf(detail.getVatGroup()));
                        JSONObject jsonObjectDetProd = new JSONObject();
                        jsonObjectDetProd.put("id", detail.getProduct().getId());
                        jsonObjectDetails.put("product", jsonObjectDetProd);
                        jsonArrayDetails.put(jsonObjectDetails);
                    }

                    jsonObjectCat.put("details", jsonArrayDetails);
                    jsonArrayCategorie.put(jsonObjectCat);

                    jsonObject.put(TYPE, 2);
                }
                else {

                    // Non-formula products send only the id of each chosen option category.
                    JSONObject jsonObjectCat = new JSONObject();
                    jsonObjectCat.put("id",  product.getCategories().get(i).getId());
                    jsonArrayCategorie.put(jsonObjectCat);
                    jsonObject.put(TYPE, 1);
                }
            }
            jsonObject.put("categories", jsonArrayCategorie);

        } catch (JSONException e) {
            // A JSON error is only logged, and the request below is still sent with the fields put
            // so far.
            Debug.e("EditProductActivity", "JSONException " + e.getMessage());
        }

        // Once the operation finishes, the product categories and the gallery are fetched again so
        // local data matches the server.
        Synchronization.operateNewAPI(ctx, operation, "/products", handler, jsonObject,
                () -> {
                    _ProductCategorySync.get(ctx, new MyHttpConnection(ctx), null);
                    _ProductGallerySync.get(ctx, null);
                });
    }
    private void load() {
        // Rebuilds the price grid. Each sale method gets a base price with period 0, followed by
        // one price per period with its header hidden. For example, two methods and three periods
        // give eight entries.
        List<PricePeriod> getPeriods = MyApplication.getInstance().getDatabase().pricePeriodHelper.getPeriods();

        // merchant's sale methods
        this.prices = new ArrayList<>();
        // we must-to display prices only for sale methods associated to merchant
        for(SaleMethod method : saleMethods) {
            prices.add(new Price(Price.NO_PRICE, method.getId(), 0, new TaxGrouping(-99), true));
            // after we add prices for price periods
            for(PricePeriod period : getPeriods) {
                Price price = new Price(Price.NO_PRICE, method.getId(), period.getId(),
                        new TaxGrouping(-99), true);
                price.displayHeader = false;
                prices.add(price);
            }
        }

        // The product's own fields are restored only when a product is set; the price grid and
        // adapters below are built either way.
        if (product != null) {
            this.loadBarcodes();
            this.editTextOrderName.setText(product.getOrderName());
            this.editTextMinimumStock.setText(String.valueOf(product.getMinimumStock()));
            // A product code of zero or less, such as the -99 default, leaves the code field
            // unchanged.
            if (product.getAccountId() > 0)
                this.productCode.setText(String.valueOf(product.getAccountId()));
            this.checkBox.setChecked(product.isFreePrice());
            this.checkBoxBlocked.setChecked(product.isBlocked());
            this.pointFidelity.setText(String.valueOf(product.getPoints()));
            this.pointValueFidelity.setText(String.valueOf(product.getFidelityPoints()));
            this.checkBoxOptionalSelection.setChecked(product.isOptionalSelection());
            select(product.getRubric());

            // Selects the kitchen level with the product's id; when none matches, the previous
            // selection stays.
            for(int i = 0; i < kitchenLevels.size(); i++) {
                if(product.getId_kitchen_level() == kitchenLevels.get(i).getId()) {
                    spinnerKitchenLevel.setSelection(i);
                    break;
                }
            }
            // load product's prices
            for(Price price : product.getPrices()) {
                for(Price price1 : prices) {
                    if(price.getSaleMethod() == price1.getSaleMethod() &&
                            price.getIdPricePeriod() == price1.getIdPricePeriod()) {
                        price1.setForSale(price.isForSale());
                        price1.setPrice(price.getPrice());
                        price1.setTvaCode(price.getTvaCode());
                        break;
                    }
                }
            }

            setImageView();
            // Appends the product's categories to the section list the adapter below will show.
            formulaCategories.addAll(product.getCategories());
        }
        // A new adapter is built on each load, pointing at the current formulaCategories list.
        categoryAdapter = new CategoryAdapter(ctx, formulaCategories, sections);
        sections.setAdapter(categoryAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(),
                RecyclerView.VERTICAL, false);
        listViewSaleMethods.setLayoutManager(linearLayoutManager);
        listViewSaleMethods.setAdapter(new PriceDataProdAdapter(this, this.product, prices));

        // When free price is switched on, every base price (period zero or less) that is still
        // NO_PRICE is set to 0. The listener is attached after the checkbox is restored, so on the
        // first load a restored checked state does not change prices.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                for (Price p : prices ) {
                    if(p.getIdPricePeriod() <= 0 && p.getPrice() == Price.NO_PRICE)
                        p.setPrice(0);
                }
            }
        });
    }

    private void setImageView() {
        if (!product.getImage().trim().isEmpty()) {
            try {
                // The image string is Base64-decoded starting after its first 21 characters. Any
                // failure to decode is only logged, and the current image stays.
                byte[] decodedString = Base64.decode(product.getImage().substring(21), Base64.DEFAULT);
                final Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString,
                        0, decodedString.length);
                setImageViewBitmap(decodedByte);

            } catch (Exception e) {
                Debug.e("EditProductActivity", "Exception " + e.getMessage());
            }
        }
    }

    protected ArrayList<ProductBarcode> getBarcodes() {
        // Collects the trimmed, non-empty barcodes in field order. In edit mode each carries the
        // product id; in add mode none does, since no id exists yet.
        ArrayList<ProductBarcode> listBarcode = new ArrayList<>();
        for(TextInputEditText editText : editTextBarcodes) {
            String barcode = editText.getText().toString().trim();
            if(!barcode.isEmpty()) {
                if(isEditing)
                    // if we edit a product, we must save the productId associated to barcode
                    listBarcode.add(new ProductBarcode(barcode, product.getId()));
                else
                    // if we add a product, we didn't have a productId
                    listBarcode.add(new ProductBarcode(barcode));
            }
        }

        return listBarcode;
    }

    /*
     * Load existent barcodes for a product (to show them)
     */
    private void loadBarcodes() {

        // clear all the barcodes views
        for(TextInputEditText editText : editTextBarcodes)
            editText.setText("");

        // only as many barcodes as there are barcode views are shown
        for(int i = 0 ; i < Math.min(product.getBarcodeVariations().size(), editTextBarcodes.size()); i++)
            editTextBarcodes.get(i).setText(product.getBarcodeVariations().get(i).getReference());
        }

    /*
     * Collects the barcode views
     */
    private void crazyBarcodeInit() {
        // Adding the fields in this order fixes which barcode goes to which field in loadBarcodes
        // and which is last in getBarcodes.
        editTextBarcodes = new ArrayList<>();
        this.editTextBarcodes.add(findViewById(R.id.editTextBarcode1));
        this.editTextBarcodes.add(findViewById(R.id.editTextBarcode2));
        this.editTextBarcodes.add(findViewById(R.id.editTextBarcode3));
        this.editTextBarcodes.add(findViewById(R.id.editTextBarcode4));
        this.editTextBarcodes.add(findViewById(R.id.editTextBarcode5));
    }

    // method called when user validate the adding of edit of product
    private void onPostBackPressed() {

        // With instantEdit, finishing waits for InitOrderablesTask to report success.
        if(instantEdit) {
            new InitOrderablesTask(ctx) {
                @Override
                public void onSuccess() {
                    finish();
                }
            };
        }
        else
            finish();
    }

    /**
     * Asks whether to save the modifications when an existing product is edited
     */
    @Override
    public void onBackPressed() {

        // In edit mode, back asks whether to save. Cancel closes without saving, and valid runs
        // the normal save, which closes the screen only on success. In add mode the screen closes
        // without saving.
        if(isEditing)
            new ConfirmDialog(R.string.memorize, R.string.do_not_save, null,
                    getString(R.string.confirm_save_modifications), ctx) {

                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onValid() {
                    launchValidation();
                }
            }.show();
        else
            onPostBackPressed();
    }

    // method used to set the bitmap in the image's view
    private void setImageViewBitmap(Bitmap bitmap) {
        // Shows the bitmap cropped to a circle, decoded as ARGB_8888, with a cross-fade.
        Glide.with(ctx)
                .load(bitmap)
                .apply(RequestOptions.circleCropTransform())
                .format(DecodeFormat.PREFER_ARGB_8888)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /*
     * Get back the new image and display it
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // if the return is from the gallery
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            try {
                final Uri uri = data.getData();
                myBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                setImageViewBitmap(myBitmap);
            } catch (Exception e) {
                AlertView.showError(R.string.error_retry, ctx);
            }
        }
        else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Debug.e("EditProductActivity", "RequestCodeManager.TAKE_PHOTO");
            try {
                // The capture is read back from the file that takePictureIntent stored in
                // SaveImageUtility, since the camera writes to that file and returns no image
                // data.
                File file = SaveImageUtility.getInstance().getImageFile();
                // we get the bitmap from the image's file
                myBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                        Uri.fromFile(file));
                // then set the view's product
                setImageViewBitmap(myBitmap);

            } catch (Exception e) {
                Debug.e("EditProductActivity", "Exception " + e.getMessage());
                AlertView.showError(R.string.error_retry, ctx);
            }

        }
    }
}
