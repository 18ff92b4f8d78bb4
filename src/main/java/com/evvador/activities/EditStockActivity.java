/*
 * Builds a list of stock lines and commits it as the current stock, as a named stock model, or as
 * a stock input or output, chosen by the EDIT_MODE extra. Products come from a tap on the product
 * grid, a typed or scanned barcode, or a return from the product screens. Each one goes through
 * addOrderable, which first prompts for quantity and price and then appends an OrderDetail to
 * ticketToEdit through addToList. The ticket is shared by the line adapter, the product grid
 * adapter and the save logic, and editChanged records whether the user has changed it. Validation
 * runs through cash and valid, then either AddStockTask or the stock model database helper, and
 * ends in confirmPrint, which closes the activity.
 */
package com.evvador.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.datas.EditProductActivity;
import com.evvador.activities.datas.ItemProductActivity;
import com.evvador.adapter.NoteDetailAdapter;
import com.evvador.adapter.OrderableRecyclerView;
import com.evvador.asynctask.multipos.GetStockTask;
import com.evvador.asynctask.stocks.AddStockTask;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.datas.Product;
import com.evvador.datas.ProductBarcode;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.stock.StockModel;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.PrintBarcodeDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.PromptBarCodeDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.dialogs.PromptStockDialog;
import com.evvador.dialogs.SupplierStockDialog;
import com.evvador.manager.LogManager;
import com.evvador.manager.ScannerManager;
import com.evvador.manager.ServiceManager;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.DevicePrinter;
import com.evvador.tools.BarCodeScannerIntent;
import com.evvador.tools.IntentResult;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.OnStartDragListener;
import com.evvador.utility.OrderNotifyAdapter;
import com.evvador.utility.RecyclerViewItemClickInterface;
import com.evvador.utility.drawer_utility.MyIcons;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the delegate for the product grid, the line adapter and barcode handling, so their
 * callbacks arrive in the methods below rather than in separate listener objects.
 */
public class EditStockActivity extends MyAppCompatActivity implements OrderNotifyAdapter, OnStartDragListener, RecyclerViewItemClickInterface, TakeOrderInterface, BarcodeHandlerInterface {

    protected static String TAG = "EditStockActivity";
    private Bundle bundle;
    /**
     * Read from the EDIT_MODE extra: 0 edits the current stock or a stock model, 1 records a stock
     * input and 2 a stock output. The mode selects titles, button labels, the sign of quantities
     * and the save path taken in valid.
     */
    private int editMode;
    /**
     * The stock model being edited, set only in mode 0 when a positive ID extra is given. Null
     * means a new list, which changes the model name prompt and whether an unchanged list may skip
     * it.
     */
    private StockModel editSM;

    public RecyclerView listOrderItems;
    public LinearLayout progressBar;

    private ScannerManager scannerManager;

    public NoteDetailAdapter orderAdapter;
    private ProgressDialog progressDialog;
    @Override
    public ProgressDialog getProgressDialog(){
        return this.progressDialog;
    }

    private TextView discountTextView;
    private LinearLayout orderTotalLayout;

    private Button smBtn;
    private Button chargeBtn;
    private Button closeBtn;
    private Button logBtn;
    private TextView headerDetail;

    private LogManager logManager;

    private BottomNavigationView bottomNavigationView;

    private RecyclerView recyclerViewForProducts;
    private OrderableRecyclerView recyclerViewAdapterForProducts;
    private LinearLayout empty_order_list;

    private GridLayoutManager gridLayoutManagerForProducts;
    /**
     * Holds this activity so the anonymous dialog and task classes can pass it as their context.
     */
    private Activity ctx;
    private RubricListFragment rubricListFragment;
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {}

    @Override
    public OrderableRecyclerView getRecyclerViewAdapterForProducts() { return recyclerViewAdapterForProducts; }

    public Bundle getBundle() {
        return bundle;
    }
    @Override
    public LinearLayout getProgressBar() {
        return progressBar;
    }

    public boolean isCreationMode(){
        return this.creationMode;
    }

    public long saveOrder(long currentId) { return 0; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_order);

        // Extras are read without a null check, so the activity expects to be started with at
        // least EDIT_MODE in its intent.
        this.bundle = this.getIntent().getExtras();

        this.ctx = this;

        this.progressDialog = new ProgressDialog(ctx, null);

        this.recyclerViewForProducts = findViewById(R.id.recycler_view);

        this.listOrderItems = findViewById(R.id.list_order_items);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        listOrderItems.setLayoutManager(linearLayoutManager);
        this.progressBar = findViewById(R.id.progressBar);

        this.headerDetail = findViewById(R.id.headerDetail);


        this.smBtn = findViewById(R.id.button_sale_method);

        this.orderTotalLayout = findViewById(R.id.order_total_layout);
        this.chargeBtn = findViewById(R.id.chargeBtn);
        discountTextView = findViewById(R.id.discount_textView);
        logBtn = findViewById(R.id.button_log);

        this.empty_order_list = findViewById(R.id.empty_order_list);

        this.closeBtn = findViewById(R.id.closeBtn);
        View printPrepareBtn = findViewById(R.id.memorizeBtn);
        // Buttons of the shared order layout that have no role in stock editing are hidden, each
        // behind a null check in case the layout lacks that view.
        if(printPrepareBtn != null) printPrepareBtn.setVisibility(View.GONE);

        View expandBtn = findViewById(R.id.ImageButtonExpand);
        if(expandBtn != null) expandBtn.setVisibility(View.GONE);

        View scanBtn = findViewById(R.id.ImageButtonScan);
        if(scanBtn != null){
            scanBtn.setVisibility(View.VISIBLE);
            // The scan button is the only header action made visible, and it calls Tools.takePhoto
            // with this activity.
            scanBtn.setOnClickListener((View v) -> Tools.takePhoto(getContext()) );
        }

        View totalOrder = findViewById(R.id.total_order);
        if(totalOrder != null) totalOrder.setVisibility(View.GONE);

        this.bottomNavigationView = findViewById(R.id.bottom_navigation);
        if (this.bottomNavigationView != null) this.bottomNavigationView.setVisibility(View.GONE);

        FloatingActionButton fabCash = findViewById(R.id.bottom_fab);
        if (fabCash != null) {
            // The floating button validates the same way as the save menu item, through cash and
            // then valid.
            fabCash.setOnClickListener(v -> cash(null));
        }

        // Looked up from the layout and possibly null, so every later use of the fragment is
        // guarded.
        this.rubricListFragment = (RubricListFragment)getSupportFragmentManager().findFragmentById(R.id.RubricListFragment);

        MaterialToolbar toolbar = findViewById(R.id.toolbar_top);

        // Récuperation du mode d'édition pour la mise à jour des interfaces et callback en fin d'activité
        this.editMode = getBundle().getInt("EDIT_MODE");
        // Defaults to 0 when absent, which in mode 0 means a new list rather than loading an
        // existing model.
        long stockId = getBundle().getLong("ID", 0); // En mode Edition, permet de savoir si on va mettre à jour, ou créer un modèle

        // The log manager drives the log button; onLogged is empty, so logging in changes nothing
        // else on this screen.
        this.logManager = new LogManager(this, this.logBtn, false) {
            @Override
            public void onLogged() {

            }
        };
        this.logManager.initialize();
        this.logManager.updateLogButton();

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        gridLayoutManagerForProducts = new GridLayoutManager(this, GridSizeSettings.getColumns(ctx));
        gridLayoutManagerForProducts.setOrientation(GridLayoutManager.VERTICAL);
        // Header rows of the product grid fill a whole row and products take one cell: with 4
        // columns a header spans 4 and each product spans 1.
        gridLayoutManagerForProducts.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if(recyclerViewAdapterForProducts.isItemHeader(i)){
                    return gridLayoutManagerForProducts.getSpanCount();
                }
                return 1;
            }
        });
        recyclerViewForProducts.setLayoutManager(gridLayoutManagerForProducts);
        recyclerViewForProducts.setHasFixedSize(true);
        this.recyclerViewAdapterForProducts = new OrderableRecyclerView(this, ticketToEdit, new ArrayList<>());
        recyclerViewForProducts.setAdapter(this.recyclerViewAdapterForProducts);

        // Reset after every barcode handled in _handleBarCode.
        scannerManager = new ScannerManager();

        if(this.rubricListFragment!=null) this.rubricListFragment.initialize(-99);

        // Creates the ticket that holds every stock line; _handleBarCode fetches orderables for
        // scanned barcodes using this ticket's sale method id.
        this.ticketToEdit = NoteTicket.newInstance(this, ServiceManager.getInstance().getCurrent(), new SaleMethod(-99, ""), true);

        if(editMode == 0){

            // Loading an existing model copies its details straight into the ticket without going
            // through addToList, so editChanged stays false until the user adds or removes a line.
            if(stockId > 0) {

                this.editSM = MyApplication.getInstance().getDatabase().stockModelHelper.get(stockId);

                for (OrderDetail orderDetail : MyApplication.getInstance().getDatabase().stockModelHelper.getDetail(stockId)) {
                    ticketToEdit.addDetail(orderDetail);
                }

                if (getSupportActionBar() != null) getSupportActionBar().setTitle(this.editSM.getName());
                if (this.headerDetail != null) this.headerDetail.setText(this.editSM.getName());
            }
            else{
                if (getSupportActionBar() != null) getSupportActionBar().setTitle(R.string.new_stock);
                if (this.headerDetail != null) this.headerDetail.setText(R.string.new_stock);
            }
        }
        else if(editMode == 1){
            getSupportActionBar().setTitle(R.string.stock_input);
            if (this.headerDetail != null) this.headerDetail.setText(R.string.stock_input);

            // Only with the stock option does an input ask for a supplier. The chosen client,
            // level and reset flag are stored on the ticket, and the menu is invalidated so
            // onPrepareOptionsMenu can show the client name.
            if(MerchantAccount.Companion.getInstance().hasStockOption()){
                new SupplierStockDialog(this){

                    @Override
                    public void onValid(int level, Client client, boolean resetStock) {
                        Debug.d("SupplierStockDialog", "onValid() is called");
                        Debug.d("SupplierStockDialog", "resetStock = "+resetStock);

                        ticketToEdit.setClient(client);
                        ticketToEdit.setLevel(level);
                        ticketToEdit.setReverse(resetStock);

                        ctx.invalidateOptionsMenu();

                    }
                }.show();
            }
        }
        else if(editMode == 2){
            getSupportActionBar().setTitle(R.string.stock_output);
            if (this.headerDetail != null) this.headerDetail.setText(R.string.stock_output);
        }

        // The line adapter shares ticketToEdit and calls back into this activity for clicks and
        // order changes, which is how onOrderChanged and onRowLongClicked are reached.
        this.orderAdapter = new NoteDetailAdapter(this, this.ticketToEdit, true, false);
        this.orderAdapter.clickDelegate = this;
        this.orderAdapter.orderDelegate = this;

        orderAdapter.notifyDataChanged();
        listOrderItems.setAdapter(this.orderAdapter);

        // Interface

        // Affichage du total
        if(this.orderTotalLayout != null) this.orderTotalLayout.setVisibility(View.GONE);

        // Management de l'affichage des boutons de paiements
        if(this.chargeBtn != null){
            this.chargeBtn.setVisibility(View.VISIBLE);
            this.chargeBtn.setText(getString(R.string.valid));
        }

        // MJ du libelle du bouton close suivant le mode d'ouverture de l'activité
        if(this.closeBtn != null) {
            if(this.editMode == 0){
                this.closeBtn.setText(R.string.valid);
            }
            else this.closeBtn.setText(R.string.back);

        }


        if(this.smBtn != null) this.smBtn.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(int position, Orderable orderable) {
        // A grid tap always prompts for quantity and price, starting from zero quantity and no
        // comment, then clears the rubric search field.
        addOrderable(orderable, true, 0, "");
        if(this.rubricListFragment!=null) this.rubricListFragment.resetSearchField();
    }

    /**
     * Offered when a barcode matches no product. The user can create a product carrying that
     * barcode or open the product screen with it, and both use request code 9865, so
     * onActivityResult adds the returned product.
     */
    private void contextBarCodeMenu(String sequence){
        ArrayList<MyListDialog.MyListOption> listOption = new ArrayList<>();
        listOption.add(new MyListDialog.MyListOption(
                MyListDialog.MyListOption.CONTEXT_MENU_BARCODE_C_PRODUCT,
                this.ctx.getString(R.string.dialog_context_barcode_add_product),
                null,
                MyIcons.Companion.getPlus()));
        listOption.add(new MyListDialog.MyListOption(
                MyListDialog.MyListOption.CONTEXT_MENU_BARCODE_E_PRODUCT,
                this.ctx.getString(R.string.dialog_context_barcode_update_product),
                null,
                MyIcons.Companion.getEdit()));


        MyListDialog myListDialog = new MyListDialog(ctx, listOption) {
            @Override
            public void onListItemClick(int option) {
                if(option == MyListDialog.MyListOption.CONTEXT_MENU_BARCODE_C_PRODUCT){
                    Intent intent = new Intent(EditStockActivity.this.ctx, EditProductActivity.class);
                    intent.putExtra("product_barcode", sequence);
                    intent.putExtra("instant_edit", true);
                    EditStockActivity.this.startActivityForResult(intent, 9865);
                }
                else if(option == MyListDialog.MyListOption.CONTEXT_MENU_BARCODE_E_PRODUCT){
                    Intent intent = new Intent(EditStockActivity.this.ctx, ItemProductActivity.class);
                    intent.putExtra("product_barcode", sequence);
                    EditStockActivity.this.startActivityForResult(intent, 9865);
                }
            }
        };
        myListDialog.setTitle(sequence);
        myListDialog.show();
    }

    /**
     * Works in two passes. With promptInput true it only builds a PromptStockDialog whose OK
     * callback calls back here with promptInput false. That second pass wraps the orderable in a
     * new OrderDetail and appends it through addToList.
     */
    private void addOrderable(Orderable orderable, boolean promptInput, float quantity, String comment) {
        Debug.d(TAG, "addOrderable is called");

        float quantityEntered;

        // In mode 2 quantities are stored negative so an output subtracts stock: entering 3 stores
        // -3. The sign takes effect on the second pass, where the entered quantity arrives.
        if(this.editMode == 2){
            quantityEntered = -quantity;
        }
        else {
            quantityEntered = quantity;
        }

        if(promptInput) {
            // On propose une entrée du prix (point en option Gérer le stock)
            new PromptStockDialog(ctx, editMode, orderable, this.ticketToEdit.getClient()) {
                @Override
                public boolean onOkClicked(float quantity, float price, int points, String comment) {
                    try {
                        // Price and points go onto a clone, while the barcode print below still
                        // receives the passed orderable.
                        Orderable _orderable = orderable.clone();
                        _orderable.setBasePrice(price);
                        _orderable.setPoints(points);
                        // Création de la commande
                        EditStockActivity.this.addOrderable(_orderable, false, quantity, comment);
                        // Décision s'il faut printer
                        EditStockActivity.this.printBarcode(quantity, orderable);
                    } catch (NumberFormatException e) {
                        Debug.e("PromptStockDialog", "NumberFormatException", e);
                    } catch (CloneNotSupportedException e) {
                        Debug.e("PromptStockDialog", "CloneNotSupportedException", e);
                    }

                    // Returns true in every case, including when cloning fails and no line is
                    // added.
                    return true;
                }
            };
        }
        else{
            try {
                // The sequence number is one past the current line count, so the third line on a
                // two-line ticket gets 3. The line then takes the signed quantity through
                // setQuantityDecimal.
                OrderDetail orderDetail = new OrderDetail(
                        -99,
                        ticketToEdit.getCodeDevice(),
                        MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                        (ticketToEdit.getDetails().size()+1),
                        Tools.now(),
                        orderable.clone(), 1, 0,
                        "In",
                        UUID.randomUUID().toString());
                orderDetail.setQuantityDecimal(quantityEntered);
                orderDetail.setComment(comment);
                this.addToList(-1, 1, orderDetail);
            } catch (Exception e) {
                // Any failure while building the line, including a failed clone, is only logged
                // and no line is added.
                Debug.e(TAG, "Exception", e);
            }
        }
    }


    /**
     * Prints labels only when the orderable has a barcode, a barcode printer is configured and the
     * PRINT_AUTO_BARCODE preference is on; otherwise it returns without doing anything.
     */
    private void printBarcode(float quantity, Orderable orderable){
        try {

            if(orderable.getProductBarcode() != null) {
                if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DevicePrinter.DeviceType.Barcode) &&
                        LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.PRINT_AUTO_BARCODE, false))
                {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ArrayList<ProductBarcode> listProductBarcodes = new ArrayList<>();
                    listProductBarcodes.add(orderable.getProductBarcode());
                    PrintBarcodeDialog dialog = PrintBarcodeDialog.Companion.newInstance(listProductBarcodes);
                    // The label count is the quantity cast to int, so 2.7 prints 2.
                    dialog.setOptions((int) quantity);
                    dialog.show(ft, "PrintBarcodeDialog");
                }
            }
        }
        catch(Exception e){
            // Any failure only shows error_entry; the stock line was already added before this
            // method runs.
            Toast.makeText(
                    this,
                    R.string.error_entry,
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Méthode qui ajoute un item au NoteTicket.
     * L'affichage est géré par l'adapteur en conséquence
     * @param position correspond à la position de l'Item dans la Liste d'article, -1 le cas échéant veut dire nouvel item
     * @param orderDetail est l'item à ajouter
     */

    private boolean editChanged = false;

    /**
     * Position -1 appends: with four lines, the new one goes to index 4 and the adapter refreshes
     * and scrolls there. Any other position adds currentQuantity to the existing line at that
     * index and ignores the passed detail. Either way editChanged becomes true, which valid uses
     * to decide whether to ask about saving a model.
     */
    public void addToList(int position, int currentQuantity, final OrderDetail orderDetail){
        editChanged = true;
        if(position == -1){
            position = ticketToEdit.getDetails().size();
            this.ticketToEdit.addDetail(orderDetail);
        }
        else{
            OrderDetail orderDetail_ = this.ticketToEdit.getDetails().get(position);
            orderDetail_.setQuantity(orderDetail_.getQuantity() + currentQuantity);
        }
        this.orderAdapter.notifyDataSetChanged(position);
        this.listOrderItems.smoothScrollToPosition(position);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Debug.d(TAG, "onPrepareOptionsMenu() is called");

        if (menu.findItem(R.id.menu_client_order) != null) {
            if (this.ticketToEdit == null || this.ticketToEdit.getClient() == null) {
                menu.findItem(R.id.menu_client_order).setVisible(false);
            } else {
                menu.findItem(R.id.menu_client_order).setVisible(true);
                menu.findItem(R.id.menu_client_order).setTitle(this.ticketToEdit.getClient().getSociety());
            }
        }

        if (menu.findItem(R.id.menu_comment_order) != null) menu.findItem(R.id.menu_comment_order).setVisible(false);
        if (menu.findItem(R.id.menu_payment_order) != null) menu.findItem(R.id.menu_payment_order).setVisible(false);
        if (menu.findItem(R.id.menu_alliance_reseaux) != null) menu.findItem(R.id.menu_alliance_reseaux).setVisible(false);
        if (menu.findItem(R.id.menu_print_prepare) != null) menu.findItem(R.id.menu_print_prepare).setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Only mode 0 asks before leaving: memorize runs the full validation through cash, and
        // do_not_save finishes without writing anything. Inputs and outputs close straight away
        // and their lines are dropped.
        if (editMode == 0) {
            new ConfirmDialog(
                    R.string.memorize,
                    R.string.do_not_save,
                    null,
                    getString(R.string.confirm_save_order),
                    this.ctx){

                @Override
                public void onCancel() {
                    EditStockActivity.this.finish();
                }

                @Override
                public void onValid() {
                    EditStockActivity.this.cash(null);
                }
            }.show();
        }
        else{
            finish();
        }
    }

    /**
     * This variant, which takes a View, validates instead of just closing, the same as the
     * floating button.
     */
    public void onBackPressed(View view) {
        cash(null);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_new_note, menu);
        return true;
    }

    public boolean creationMode = false;

    /**
     * With the stock option the ticket goes through AddStockTask, and the JSON response code
     * decides the outcome: above 0 leads to confirmPrint, otherwise the message is shown and the
     * activity stays open. Without the option the stock model helper is written directly, along a
     * path that depends on editMode.
     */
    public void valid(){

        if(MerchantAccount.Companion.getInstance().hasStockOption()){
            // With the stock option an empty list simply closes, with no reset prompt.
            if(ticketToEdit.getDetails().isEmpty()){
                finish();
            }
            else {
                new AddStockTask(ctx, ticketToEdit) {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        if (response.getInt("code") > 0) {
                            EditStockActivity.this.confirmPrint();
                        } else {
                            Toast.makeText(EditStockActivity.this.ctx, response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute();
            }
        }
        else {
            // Mode édition du stock courant
            if(this.editMode == 0){
                // Si la liste est vide on propose un reset
                if(ticketToEdit.getDetails().isEmpty()){
                    // In mode 0 an empty list means wiping the current stock, so it is confirmed
                    // first; saveStock then deletes the current stock and closes.
                    new ConfirmDialog(
                            R.string.valid,
                            R.string.back,
                            null,
                            this.ctx.getString(R.string.stock_reset_confirmation),
                            ctx){
                        @Override
                        public void onValid() {
                            EditStockActivity.this.saveStock(false, null);
                        }

                        @Override
                        public void onCancel() {
                            dismiss();
                        }
                    }.show();
                }
                else{
                    // Modèle existant sans modification de la liste => Pas de demande de modèle
                    if (this.editSM != null && !this.editChanged) {
                        // An existing model whose list was neither added to nor reduced is saved
                        // as current stock without asking about the model.
                        saveStock(false, null);
                    } else {
                        // Otherwise the user chooses. Memorize asks for a name, prefilled with the
                        // model's name when one is being edited, and saves both the model and the
                        // current stock; skip saves only the current stock.
                        AlertView.confirmAlert(
                                R.string.memorize,
                                R.string.skip,
                                this.ctx.getString(R.string.stock_save_model_stock),
                                this.ctx.getString(R.string.stock_save_model_stock_description),
                                this.ctx, () -> {

                                    PromptDialog promptDialog;
                                    promptDialog = new PromptDialog(
                                            ctx,
                                            R.string.enter_name_stock,
                                            this.editSM == null ? "" : this.editSM.getName(),
                                            1, 0) {
                                        @Override
                                        public boolean onOkClicked(String input, boolean isOption) {
                                            // A blank or whitespace-only name returns false and
                                            // nothing is saved; a valid name is trimmed before
                                            // use.
                                            if (!input.trim().isEmpty()) {
                                                EditStockActivity.this.saveStock(true, input.trim());
                                                return true;
                                            } else return false;
                                        }
                                    };
                                    promptDialog.show();

                                    return null;
                                },
                                () -> {
                                    saveStock(false, null);
                                    return null;
                                });
                    }
                }
            }
            else{
                // ENTREE OU SORTIE ACTUELLE
                // Enregistrement des interventions sous forme d'entrées ou sortie
                if(this.ticketToEdit.getDetails().size() > 0){
                    // Line quantities already carry their sign from addOrderable, so one update
                    // call covers both inputs and outputs.
                    MyApplication.getInstance().getDatabase().stockModelHelper.update(this.ticketToEdit.getDetails());
                    confirmPrint();
                }
                else{
                    finish();
                }
            }
        }
    }

    /**
     * Entry point for the floating button, the save menu item and the confirm in onBackPressed;
     * all of them go through valid.
     */
    public void cash(View view) {
        valid();
    }

    /**
     * Update de la DB
     * @param saveAsModel enregistre aussi la liste comme modèle
     * @param modelName nom du modèle à enregistrer
     */
    private void saveStock(boolean saveAsModel, String modelName){

        // On supprime tout.
        // Si on ajout une liste d'article correspondant à un modèle ça se fait aprés
        MyApplication.getInstance().getDatabase().stockModelHelper.deleteCurrent();

        // Si la liste est vide, on ferme simplement l'activité
        if(!this.ticketToEdit.getDetails().isEmpty()){

            // Si on veut enregistrer notre travail comme un modèle
            if(saveAsModel){

                // Mise à jour des articles dans le modèle
                if(this.editSM != null) {
                    // Saving under a name replaces the edited model: it is deleted by id and a
                    // fresh model is inserted under the entered name, even when the name is
                    // unchanged.
                    MyApplication.getInstance().getDatabase().stockModelHelper.delete(this.editSM.getId());
                }
                MyApplication.getInstance().getDatabase().stockModelHelper.insert(modelName, this.ticketToEdit.getDetails());
            }

            // On update le stock courant avec la liste en cours
            MyApplication.getInstance().getDatabase().stockModelHelper.insert(this.ticketToEdit.getDetails());

            // Reached after the current stock has been deleted and rewritten from the ticket
            // lines; the print question that follows also closes the activity.
            confirmPrint();
        }
        else{
            // With no lines the current stock stays deleted, which is how the reset confirmed in
            // valid takes effect.
            finish();
        }
    }

    /**
     * Every path ends the activity. Print fetches the stock state through GetStockTask and sends
     * it to the print service before finishing, a fetch error finishes without printing, and
     * not_print finishes at once.
     */
    private void confirmPrint(){
        AlertView.confirmAlert(R.string.print,
                R.string.not_print,
                getString(R.string.question_print_stock),
                getString(R.string.stock_updated),
                this,
                ()->{
                    // On récupère l'état du stock pour l'imprimer
                    new GetStockTask(false, -99L) {

                        @Override
                        public void onTaskSuccess(JSONArray data) {
                            MyApplication.getInstance().getPrintService().launchStateStock(data);
                            EditStockActivity.this.finish();
                        }

                        @Override
                        public void onError() {
                            EditStockActivity.this.finish();
                        }
                    }.launch(EditStockActivity.this);
                    return null;
                },
                ()->{
                    finish();
                    return null;
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delegates to the overload that takes an id, then returns the framework's own result
        // rather than the overload's.
        onOptionsItemSelected(item.getItemId());
        return super.onOptionsItemSelected(item);
    }
    public boolean onOptionsItemSelected(int id) {
        // Home acts like the back key, so mode 0 still asks whether to save.
        if(id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else if (id == R.id.menu_save_order) {
            cash(null);
            return true;
        }
        else if(id == R.id.menu_barcode) {
            _launchAskBarCode();
            return true;
        }
        return true;
    }

    public PromptBarCodeDialog promptBarCodeDialog;
    /**
     * Manual barcode entry ignores blank input and sends the trimmed code to _handleBarCode. The
     * dialog is kept in a field so that a scanner result in onActivityResult can close it.
     */
    public void _launchAskBarCode(){
        promptBarCodeDialog = new PromptBarCodeDialog(ctx) {
            @Override
            public boolean onOkClicked(String inputText, boolean isOption) {

                if(!inputText.trim().isEmpty()) {
                    EditStockActivity.this._handleBarCode(inputText.trim());
                }
                return true;
            }
        };
        promptBarCodeDialog.show();
    }

    /**
     * RETOUR D'UNE ACTIVITE
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request 9865 is the return from the product screens opened by contextBarCodeMenu. The
        // product id and barcode come back in the PRODUCT and BARCODE_PRODUCT extras, and a
        // missing or non-positive id shows error_retry.
        if(intent != null && requestCode == 9865) {
            long productId = intent.getLongExtra("PRODUCT", -99);

            if(productId > 0) {
                Orderable orderable = MyApplication.getInstance().getDatabase().productHelper.getOrderable(-99, productId);
                if(orderable != null) {
                    String barCode = intent.getStringExtra("BARCODE_PRODUCT");
                    // The returned barcode is attached so printBarcode can label the product after
                    // the quantity prompt.
                    orderable.setProductBarcode(new ProductBarcode(barCode, orderable.getId()));
                    addOrderable(orderable, true, 0, "");
                }
                else{
                    Toast.makeText(getApplicationContext(), getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(getApplicationContext(), getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
            }
        }
        else if(requestCode == 49374) {

            // On fermer la modal si elle est présente
            if (promptBarCodeDialog != null && promptBarCodeDialog.isShowing()) {
                promptBarCodeDialog.dismiss();
            }
            IntentResult result = BarCodeScannerIntent.parseActivityResult(requestCode, resultCode, intent);
            if (result != null && result.getContents() != null) {
                _handleBarCode(result.getContents());
            }
        }
    }

    @Override
    public void _handleBarCode(String barCode) {
        boolean hasSearch = false;

        ProductBarcode productBarcode = MyApplication.getInstance().getDatabase().barCodeHelper.getProduct(barCode);
        if(productBarcode != null){
            hasSearch = true;
            Orderable orderable = MyApplication.getInstance().getDatabase().productHelper.getOrderable(ticketToEdit.getSaleMethod().getId(), productBarcode.getIdProduct());
            if(orderable != null) {
                orderable.setProductBarcode(productBarcode);
                orderable.setBasePrice(0);
                addOrderable(orderable, true, 0, "");
            }
            else{
                Product product = MyApplication.getInstance().getDatabase().productHelper.get(productBarcode.getIdProduct(), false);

                new MyAlertDialog(
                        R.string.error,
                        String.format(ctx.getString(R.string.used_barcode_no_price), product != null ? product.getShortName() : "Undefined"),
                        ctx, null).show();
            }
        }

        this.scannerManager.reset();
        if(!hasSearch) contextBarCodeMenu(barCode);
    }


    /**
     * On supprime un orderable à partir de la liste de l'app
     * @param orderDetail : objet supprimé
     */
    @Override
    public void onRowLongClicked(OrderDetail orderDetail) {
        // Removal is delegated to the ticket, which receives both adapters. Setting editChanged
        // makes valid ask about the model even when lines were only removed.
        editChanged = true;
        ticketToEdit.remove(ctx, orderAdapter, recyclerViewAdapterForProducts, orderDetail);
    }

    /**
     * Méthode qui permet de déterminer si la liste des commandes est vide ou non
     */
    @Override
    public void onOrderChanged() {

        // Gestion Visuel de la liste vide dans la catégorie des produits
        if(this.empty_order_list != null && this.listOrderItems != null){
            // Swaps the list for its empty placeholder whenever the ticket has no lines, and
            // switches back once a line exists.
            if(this.ticketToEdit.getDetails().size()==0){
                this.empty_order_list.setVisibility(View.VISIBLE);
                this.listOrderItems.setVisibility(View.GONE);
            }
            else {
                this.empty_order_list.setVisibility(View.GONE);
                this.listOrderItems.setVisibility(View.VISIBLE);
            }
        }

        if(this.discountTextView != null) discountTextView.setVisibility(View.GONE);
   }

    @Override
    public void onItemClicked(OrderDetail orderDetail) { }

    @Override
    public void onHeaderClicked(OrderDetail orderDetail) {

    }

    public void initialize(long orderType, long saleMethodId, int orderId, long tableId) {

    }

    @Override
    public MyAppCompatActivity getContext() {
        return this;
    }

    @Override
    public void addOrderable(Orderable orderable, boolean addOrderableInDB, int quantity, float basePrice) {

    }

    @Override
    public void onItemLongClick(Orderable orderable) {

    }
}
