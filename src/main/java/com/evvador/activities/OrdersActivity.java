/*
 * Shows a list of orders in a swipe-to-refresh RecyclerView, filtered by a date range, an optional
 * hour range and order level and sale method choices from dialogs. showCustom is the shared reload
 * path: it drops any selection, builds an OrderRequestFilter from the dialog state and the two
 * time fields, then runs GetOrdersTask, or runs a one-time search for a reference passed in the
 * intent. Each result replaces the adapter in onSuccessGetOrders. Tapping a row starts a support
 * action mode whose callback picks the menu items for the selection and sends actions to the
 * adapter. The floating button leads through a sale method choice and a point of sale choice to
 * TakeOrderActivity.
 */
package com.evvador.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvador.R;
import com.evvador.adapter.ListOrderRecyclerAdapter;
import com.evvador.asynctask.GetOrdersTask;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.Order;
import com.evvador.datas.OrderRequestFilter;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.point_of_sale.PointOfSale;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.FilterOrderDialog;
import com.evvador.dialogs.HistoryOrderDialog;
import com.evvador.dialogs.HourRangeDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.OrderPrintDetailDialog;
import com.evvador.dialogs.OverViewOrderDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.dialogs.TimeRangeDialog;
import com.evvador.fragments.OrderOverviewFragment;
import com.evvador.http.MyHttpConnection;
import com.evvador.manager.LogManager;
import com.evvador.manager.OrderMailManager;
import com.evvador.manager.PermissionManager;
import com.evvador.service.MyFirebaseService;
import com.evvador.tools.BarCodeScannerIntent;
import com.evvador.tools.IntentResult;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.SnackBarWrapper;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersActivity extends MyAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, BarcodeHandlerInterface, ListOrderRecyclerAdapter.ClickAdapterListener {
    /**
     * Tag passed to every Debug log call in this class.
     */
    protected static String TAG = "OrdersActivity";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Context mContext;
    private Button dateFilter;
    private Button hourFilter;
    private FloatingActionButton addOrder;
    private LinearLayout linearLayoutTopFilter;
    private LinearLayout linearLayoutTopCheck;
    private ImageView imageViewCheckAll;
    private RecyclerView ordersRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private List<SaleMethod> saleMethods;
    /**
     * Each of the three filter dialogs is created on first use and then kept, so its choices
     * persist between openings and getCurrentFilters can read them; each stays null until its
     * button is first tapped.
     */
    private HourRangeDialog hourRangeDialog;
    private TimeRangeDialog timeRangeDialog;
    private FilterOrderDialog filterOrderDialog;
    /**
     * Replaced by a new adapter on every successful fetch and null until the first one; clear
     * checks for null, while the selection handlers expect a list to have been shown already.
     */
    private ListOrderRecyclerAdapter orderRecyclerAdapter;
    // new ActionMode
    private androidx.appcompat.view.ActionMode actionMode;
    /**
     * A single callback instance is reused for every action mode this activity starts.
     */
    private ActionModeCallback actionModeCallback;
    /**
     * Set by a long press. While true, row taps add to the selection instead of replacing it, no
     * order overview is opened, and the top bar shows the select-all row instead of the filters.
     */
    private boolean modeMultiple;
    /**
     * Epoch milliseconds from Date.getTime or Calendar. 0 means unset, and onStart then sets the
     * value to now. When both are equal the range covers one day, and the date button shows a
     * single date.
     */
    private long currentFromTime = 0, currentToTime = 0;
    /**
     * Set before the photo or scan flow starts, so the onStart that runs on return skips the
     * reload that would replace the list; it is reset by clear and search.
     */
    private boolean isActivityResult = false;
    /**
     * Reference handed in by the launching intent. showCustom uses it once for a barcode search in
     * place of the filtered fetch, then sets it to null so later refreshes use the filters.
     */
    private String referenceFromHomepage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        // Opening the list cancels any pending order notification through MyFirebaseService.
        MyFirebaseService.cancelOrderNotification(this); // Cancel notification
        // initialize runs with an empty onLogged callback, so nothing in onCreate waits for it.
        new LogManager(this, null, false) {
            @Override
            public void onLogged() {
            }
        }.initialize();
        mContext = this;

        try {
            // getExtras returns null when the intent has no extras. The NullPointerException that
            // follows is swallowed and the reference stays null, which selects the normal fetch in
            // showCustom.
            referenceFromHomepage = getIntent().getExtras().getString("reference");
        } catch (Exception e) {
            // PASS
        }

        MaterialToolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        hourFilter = findViewById(R.id.hourFilter);
        addOrder = findViewById(R.id.addOrder);
        Button moreFilter = findViewById(R.id.moreFilter);
        dateFilter = findViewById(R.id.dateFilter);
        linearLayoutTopFilter = findViewById(R.id.linearLayoutTopFilter);
        linearLayoutTopCheck = findViewById(R.id.linearLayoutTopCheck);
        imageViewCheckAll = findViewById(R.id.imageViewCheckAll);
        ordersRecyclerView = findViewById(R.id.ordersRecyclerView);
        linearLayoutManager = new LinearLayoutManager(this);
        ordersRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ordersRecyclerView.getContext(),
                linearLayoutManager.getOrientation());
        ordersRecyclerView.addItemDecoration(dividerItemDecoration);
        actionModeCallback = new ActionModeCallback();

        // The hour button is null-checked. Without it hourRangeDialog is never created, and
        // getCurrentFilters then sends empty hour bounds.
        if (hourFilter != null) {
            hourFilter.setText(R.string.all_day);
            hourFilter.setOnClickListener(view -> {
                if (hourRangeDialog == null) {
                    // Button label: if both bounds are empty it reads "all day"; otherwise it
                    // reads from-to, so from "8" and to "12" gives "8-12". The dialog is then
                    // dismissed and the list reloaded with the new hours.
                    hourRangeDialog = new HourRangeDialog(mContext) {
                        @Override
                        public void onValid() {
                            if (hourRangeDialog.getFromHour().isEmpty() && hourRangeDialog.getToHour().isEmpty())
                                hourFilter.setText(R.string.all_day);
                            else
                                hourFilter.setText(hourRangeDialog.getFromHour() + "-" + hourRangeDialog.getToHour());
                            dismiss();
                            showCustom();
                        }
                    };
                }
                hourRangeDialog.show();
            });
        }

        /*
          Implement swipe to refresh functionality. The method onRefresh() is called
          when the user performs the swipe to refresh gesture.
         */
        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        // The swipe gesture calls onRefresh. The spinner it starts is stopped only in
        // onSuccessGetOrders.
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Configure the refreshing colors
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorOnPrimaryContainer);

        dateFilter.setOnClickListener(view -> selectDate());

        // Until this dialog is first opened, filterOrderDialog is null. getCurrentFilters catches
        // the resulting exception and sends empty levels and sale methods.
        moreFilter.setOnClickListener(view -> {
            if (filterOrderDialog == null) {
                filterOrderDialog = new FilterOrderDialog(this) {
                    @Override
                    public void onValid() {
                        dismiss();
                        showCustom();
                    }
                };
            }
            filterOrderDialog.show();
        });

        addOrder.setOnClickListener(view -> chooseSaleMethod());

        // The ORDER_GESTION option decides whether orders can be added here. Without it the button
        // stays hidden and no scroll listener is installed.
        if (!MerchantAccount.Companion.getInstance().hasOption("ORDER_GESTION"))
            addOrder.hide();
        else {
            addOrder.show();
            ordersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Scrolling down (dy > 0) hides the button so it does not cover rows, and
                    // scrolling up shows it again. The visibility checks avoid repeating the hide
                    // or show animation.
                    if (dy > 0 && addOrder.getVisibility() == View.VISIBLE)
                        addOrder.hide();
                    else if (dy < 0 && addOrder.getVisibility() != View.VISIBLE)
                        addOrder.show();
                }
            });
        }
    }

    /**
     * Resets the selection state. Because the adapter selection becomes empty, refreshActionMode
     * finishes any open action mode, which in turn runs onDestroyActionMode.
     */
    public void clear() {
        isActivityResult = false;
        imageViewCheckAll.setImageResource(R.drawable.uncheck_icon_material);
        if (orderRecyclerAdapter != null)
            orderRecyclerAdapter.clearSelections();
        refreshActionMode();
    }

    @Override
    public void onRefresh() {
        // Fetching data from server
        Debug.d(TAG, "onRefresh");
        // The swipe refresh reuses the normal reload path, with the current filters.
        showCustom();
    }

    //___ Date
    private void selectDate() {
        // The dialog returns whole Dates, which are stored in milliseconds and applied immediately
        // by reloading.
        if (timeRangeDialog == null) {
            timeRangeDialog = new TimeRangeDialog(this) {
                @Override
                public void onValid(Date dFrom, Date dTo) {
                    currentFromTime = dFrom.getTime();
                    currentToTime = dTo.getTime();
                    showCustom();
                }
            };
        }
        timeRangeDialog.show();
    }

    /**
     * Builds the request filters from the current state and, as a side effect, relabels the date
     * button. It is also used by the print action, so a printout matches the filters the list was
     * loaded with.
     */
    private OrderRequestFilter getCurrentFilters() {
        String levels = "";
        String methods = "";
        OrderRequestFilter filters = new OrderRequestFilter();
        String text = Tools.secondsToString(currentFromTime, Tools.STRING_SHORT_DATE_PATTERN);
        // Equal from and to times give a label with one date. Different times give "from - to",
        // both in the short date pattern.
        if (currentFromTime != currentToTime)
            text += " - " + Tools.secondsToString(currentToTime, Tools.STRING_SHORT_DATE_PATTERN);
        dateFilter.setText(text);

        try {
            levels = filterOrderDialog.getOrderLevels();
            methods = filterOrderDialog.getSaleMethods();
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        // The request dates use yyyy-MM-dd, separate from the display pattern. Only the day part
        // of each time is sent.
        String dateFrom = Tools.secondsToString(currentFromTime, "yyyy-MM-dd");
        String dateTo = Tools.secondsToString(currentToTime, "yyyy-MM-dd");

        String hoursFrom = "";
        String hoursTo = "";
        // With no hour dialog yet, both hour bounds stay empty strings, meaning the whole day.
        if (hourRangeDialog != null) {
            hoursFrom = hourRangeDialog.getFromHour();
            hoursTo = hourRangeDialog.getToHour();
        }
        Debug.d(TAG, "fromHour = " + hoursFrom);
        Debug.d(TAG, "toHour = " + hoursTo);

        filters.setFromDate(dateFrom);
        filters.setToDate(dateTo);
        filters.setFromHour(hoursFrom);
        filters.setToHour(hoursTo);
        filters.setGetOrderLevels(levels);
        filters.setGetSaleMethods(methods);
        return filters;
    }

    private void showCustom() {
        // Clearing first drops the old selection and action mode before the adapter they refer to
        // is replaced.
        clear();

        OrderRequestFilter filters = getCurrentFilters();

        // When a reference came from the launching intent, the first reload runs a barcode search
        // for it instead of the filtered fetch. Setting it to null afterwards makes later reloads
        // use the filters.
        if(referenceFromHomepage == null) {
            new GetOrdersTask(this, filters.getFromDate(), filters.getToDate(), filters.getFromHour(), filters.getToHour(), filters.getGetOrderLevels(),
                    filters.getGetSaleMethods(), null) {
                @Override
                public void onSuccess(ArrayList<Order> orders, String text) {
                    onSuccessGetOrders(orders, text);
                }
            }.execute();
        } else {
            _handleBarCode(referenceFromHomepage);
            referenceFromHomepage = null;
        }
    }

    /**
     * Blocking HTTP GET of "/points_of_sale" using the stored login. It is run only through
     * Observable.Companion.fromCallable in choosePointOfSale, which passes the JSON result to the
     * success lambda.
     */
    private JSONObject getPointsOfSale() {
        return new MyHttpConnection(this).apiFulleAppsNOSECURE(MyApplication.getInstance().getLogin(), "GET", "/points_of_sale", new JSONObject());
    }

    /**
     * Decides which point of sale a new order is taken for. Each entry in the device's
     * messaging_topics array is a point of sale id. If the array is empty, or missing (the
     * JSONException leaves it empty), the order goes straight to the current point of sale without
     * any network call.
     */
    private void choosePointOfSale(final SaleMethod saleMethod) {
        JSONObject device = MyApplication.getInstance().getDatabase().pointOfSaleHelper.getDevice();
        JSONArray deviceTopics = new JSONArray();
        try {
            deviceTopics = device.getJSONArray("messaging_topics");
        } catch (JSONException jsonException) {
            Debug.e(TAG, "JSONException " + jsonException.getMessage());
        }
        if (deviceTopics.length() > 0) {
            Debug.d(TAG, "deviceTopics.length() > 0");
            JSONArray finalDeviceTopics = deviceTopics;
            Observable.Companion.fromCallable(
                    this::getPointsOfSale,
                    result -> {
                        Debug.d(TAG, "result " + result);

                        ArrayList<MyListDialog.MyListOption> list = new ArrayList<>();
                        final ArrayList<PointOfSale> pointsOfSale = new ArrayList<>();
                        try {
                            // Keeps the current point of sale plus any other whose id is in the
                            // topics. With current id 5, topics [7, 9] and a server list of 5, 7,
                            // 8, the options are 5 and 7 at indexes 0 and 1, and 8 is dropped.
                            // Each option id equals its index in pointsOfSale because the two
                            // lists grow together.
                            for (int i = 0; i < result.getJSONArray("list").length(); i++) {
                                final PointOfSale pointOfSale = PointOfSale.get(result.getJSONArray("list").getJSONObject(i), true);
                                if (MyApplication.getPointOfSaleInfos().getId() != pointOfSale.getId()) {
                                    for (int t = 0; t < finalDeviceTopics.length(); t++) {
                                        if (finalDeviceTopics.getInt(t) == pointOfSale.getId()) {
                                            pointsOfSale.add(pointOfSale);
                                            list.add(new MyListDialog.MyListOption(pointsOfSale.size() - 1, pointOfSale.getName(), "", null));
                                            break;
                                        }
                                    }
                                } else {
                                    pointsOfSale.add(pointOfSale);
                                    list.add(new MyListDialog.MyListOption(pointsOfSale.size() - 1, pointOfSale.getName(), "", null));
                                }
                            }
                        } catch (JSONException e) {
                            Debug.e(TAG, "JSONException " + e.getMessage());
                        }

                        // Two or more candidates open a chooser, exactly one opens the order
                        // screen directly, and none (for example when parsing failed before the
                        // first item) leaves the user where they are.
                        if (list.size() > 1) {
                            final MyListDialog filterDialog = new MyListDialog(this, list) {

                                @Override
                                public void onListItemClick(int position) {
                                    // The clicked position indexes pointsOfSale, which lines up
                                    // with the option list built above.
                                    intentOrderActivity(saleMethod.getId(), pointsOfSale.get(position).getId());

                                }
                            };
                            filterDialog.setTitle(R.string.point_of_sale);
                            filterDialog.show();
                        } else if (list.size() == 1) {
                            intentOrderActivity(saleMethod.getId(), pointsOfSale.get(0).getId());
                        }

                        return null;
                    },
                    (throwable) -> {
                        Debug.e(TAG, "Throwable " + throwable.getMessage());
                        // Any failure of the points-of-sale call is reported as a synchronization
                        // error toast, and no order screen opens.
                        Toast.makeText(getApplicationContext(), getString(R.string.error_synchronize), Toast.LENGTH_LONG).show();
                        return null;
                    }
            );
        } else {
            intentOrderActivity(saleMethod.getId(), MyApplication.getPointOfSaleInfos().getId());
        }
    }

    /**
     * Opens TakeOrderActivity with the chosen ids in the SALE_METHOD and POINT_OF_SALE extras.
     */
    private void intentOrderActivity(long sale_method_id, long point_of_sale_id) {
        final Intent intent = new Intent(mContext, TakeOrderActivity.class);
        intent.putExtra("SALE_METHOD", sale_method_id);
        intent.putExtra("POINT_OF_SALE", point_of_sale_id);

        startActivity(intent);
    }

    /**
     * saleMethods is loaded in onStart from the enabled sale methods. With exactly one, the
     * chooser is skipped. With none, an empty chooser is shown.
     */
    private void chooseSaleMethod() {
        if (saleMethods.size() == 1) {
            choosePointOfSale(saleMethods.get(0));
        } else {
            ArrayList<MyListDialog.MyListOption> list = new ArrayList<>();
            for (int i = 0; i < saleMethods.size(); i++)
                list.add(new MyListDialog.MyListOption(i, saleMethods.get(i).getName(), "", null));

            MyListDialog filterDialog = new MyListDialog(this, list) {
                @Override
                public void onListItemClick(int position) {
                    choosePointOfSale(saleMethods.get(position));
                }
            };
            filterDialog.setTitle(R.string.sale_method);
            filterDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // While an action mode is open, back ends the selection instead of leaving the activity.
        // clear empties the selection, and refreshActionMode then finishes the mode.
        if(actionMode != null) {
            modeMultiple = false;
            clear();
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow goes through the same back handling, so it also ends a selection
                // first.
                onBackPressed();
                return true;

            case R.id.action_settings: {
                final Intent i = new Intent(mContext, OrderConfigurationActivity.class);
                startActivity(i);
                return true;
            }

            case R.id.action_search:

                new PromptDialog(mContext, R.string.search, null, 1, 0) {
                    @Override
                    public boolean onOkClicked(String input, boolean date) {
                        // A typed search sends the trimmed text with the barcode and force-scan
                        // flags off, and ignores the current filters.
                        search(input.trim(), false, false);
                        return true;
                    }
                }.show();
                return true;

            case R.id.action_print:
                new OrderPrintDetailDialog(OrdersActivity.this, getCurrentFilters()).show();
                return true;

            case R.id.action_scan: {
                // Flags the coming return so onStart keeps the current list. The scanned value
                // arrives in onActivityResult.
                isActivityResult = true;
                Tools.takePhoto(this);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        Debug.d(TAG, "onStart is called");
        // The print-ticket snackbar is shown on every start, including a return from the scan
        // flow.
        SnackBarWrapper.showPrintTicket(findViewById(R.id.coordinator), this, SnackBarWrapper.SNACKBAR_LONG_DURATION);

        // Each return to the activity reloads sale methods and orders, except on a return from the
        // scan flow.
        if(!isActivityResult) {
            saleMethods = MyApplication.getInstance().getDatabase().saleMethodHelper.getEnabledInOrder();
            modeMultiple = false;

            if (orderRecyclerAdapter != null && actionMode != null)
                clear();

            // Unset times default to now, so the first load covers today. Times already chosen are
            // kept when returning from another screen.
            if (currentFromTime == 0)
                currentFromTime = Calendar.getInstance().getTime().getTime();
            if (currentToTime == 0)
                currentToTime = Calendar.getInstance().getTime().getTime();

            showCustom();
        }
    }

    /**
     * Shared handler for taps and long presses. It starts the action mode if needed and toggles
     * the row. An overview is shown only when toggleSelection returns true outside multi-select
     * mode.
     */
    public void onClick(int position) {
        if (actionMode == null)
            actionMode = startSupportActionMode(actionModeCallback);

        boolean restart = orderRecyclerAdapter.toggleSelection(position);

        if(restart && !modeMultiple) {
            // The order JSON is written into a javascript: URL as a literal argument to
            // displayJson, for the overview fragment to load.
            String JSscript = "javascript:displayJson(" + orderRecyclerAdapter.getItems().get(position).order.toString() + ")";
            Debug.d(TAG, "javascript " + JSscript);
            // TABLETTE
            if (findViewById(R.id.order_overview_fragment) != null) {
                OrderOverviewFragment overview_fragment = (OrderOverviewFragment) getSupportFragmentManager().findFragmentById(R.id.order_overview_fragment);
                overview_fragment.load(JSscript);
            } else { // SMARTPHONE
                // show the order overview in a dialog
                try {
                    new OverViewOrderDialog(this, orderRecyclerAdapter.getItems().get(position).order.getId()).show();
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException " + e.getMessage());
                }
            }
        }

        // Updates the bar title and re-runs onPrepareActionMode, so the menu matches the new
        // selection.
        refreshActionMode();
    }

    @Override
    public void onRowLongClicked(int position) {
        Debug.e(TAG, "onRowLongClicked " + position);
        // Long press switches to multi-select before the shared handler runs, so no overview opens
        // and later taps add to the selection.
        modeMultiple = true;
        onClick(position);
    }

    @Override
    public void onRowClicked(int position) {
        Debug.e(TAG, "onRowClicked " + position);

        // In single mode the previous selection is cleared first, so at most one row stays
        // selected.
        if(!modeMultiple)
            clear();

        onClick(position);
    }

    /**
     * User items selections, refresh action mode
     */
    public void refreshActionMode() {
        // Does nothing when no action mode is open.
        if(actionMode == null)
            return;

        final int count = orderRecyclerAdapter.getSelectedItemCount();
        // An empty selection closes the bar. More than one shows a count, so 3 gives "3" plus the
        // plural orders string. Exactly one shows the order string with "#" and the order
        // reference as subtitle.
        if (count == 0) {
            actionMode.finish();
            actionMode = null;
        } else {
            if (count > 1) {
                actionMode.setTitle(count + " " + mContext.getString(R.string.orders));
            } else {
                try {
                    final Order order = orderRecyclerAdapter.getItems().get(orderRecyclerAdapter.getSelectedPosition()).order;
                    actionMode.setTitle(mContext.getString(R.string.order));
                    actionMode.setSubtitle("#" + order.getString("reference"));
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException " + e.getMessage());
                }
            }
            // invalidate makes onPrepareActionMode run again to update the menu items for the new
            // selection.
            actionMode.invalidate();
        }
    }


    @Override
    public void onLevelChange() {
        // refresh list
        showCustom();
    }

    @Override
    public void onRefund() {
        // Emptying the recycled view pool makes every row bind to a new holder instead of a cached
        // one before the data is redrawn.
        ordersRecyclerView.getRecycledViewPool().clear();
        orderRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Searches by reference over today only, with no hour, level or sale method filters. The local
     * date strings shadow the time fields of the same name, which stay unchanged.
     */
    public void search(String reference, boolean barcode, boolean forceScan) {
        Debug.d(TAG, "search() is called");
        Debug.d(TAG, "reference = " + reference);
        isActivityResult = false;
        final String currentFromTime = Tools.secondsToString(Calendar.getInstance().getTime().getTime(), "yyyy-MM-dd");
        final String currentToTime = Tools.secondsToString(Calendar.getInstance().getTime().getTime(), "yyyy-MM-dd");
        // The barcode and forceScan flags are passed through to GetOrdersTask, and its result is
        // handled like a normal fetch.
        new GetOrdersTask(this, currentFromTime, currentToTime, "", "", "", "", reference, barcode, forceScan) {
            @Override
            public void onSuccess(ArrayList<Order> orders, String text) {
                onSuccessGetOrders(orders, text);
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_orders, menu);
        return true;
    }

    @Override
    public void _handleBarCode(String result) {
        // Both camera scans and the reference from the launching intent run as barcode searches.
        search(result, true, false);
    }

    /**
     * Orders retrieved task
     */
    public void onSuccessGetOrders(ArrayList<Order> orders, String text) {
        // Ends the swipe spinner whether the fetch came from a swipe, a filter or a search.
        mSwipeRefreshLayout.setRefreshing(false);
        try {
            // A new adapter replaces the old one on each result, so any earlier selection
            // positions no longer apply.
            orderRecyclerAdapter = new ListOrderRecyclerAdapter(this, this, orders);
            ordersRecyclerView.setAdapter(orderRecyclerAdapter);

            int countOrders = 0;
            try {
                countOrders = orderRecyclerAdapter.getOrders().size();
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
            // The subtitle reflects the result: more than one order shows a count, exactly one
            // shows "#" and its reference, and none shows the text returned by the task.
            if (countOrders > 1) {
                getSupportActionBar().setSubtitle(countOrders + " " + mContext.getString(R.string.orders));
            } else if (countOrders == 1) {
                try {
                    final Order order = orderRecyclerAdapter.getItems().get(0).order;
                    getSupportActionBar().setTitle(mContext.getString(R.string.order));
                    getSupportActionBar().setSubtitle("#" + order.getString("reference"));

                    // FOR TABLET LAYOUT
                    if (findViewById(R.id.order_overview_fragment) != null)
                        onClick(0);
                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }

            } else
                getSupportActionBar().setSubtitle(text);

            try {
                // Scrolls to the row index returned by getNextHour and puts it at the top. A
                // ParseException from that call only skips the scroll.
                final int indexEarlyOrder = orderRecyclerAdapter.getNextHour();
                linearLayoutManager.scrollToPositionWithOffset(indexEarlyOrder, 0);
                findViewById(R.id.order_overview_fragment);
            } catch (ParseException pe) {
                //__ If parse exception.
                Debug.e(TAG, "ParseException");
            }
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException");
            // A JSONException raised while building the adapter is shown to the user as a retry
            // error, and the previous list stays detached.
            AlertView.showError(R.string.error_retry, mContext);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.d(TAG, "onActivityResult is called / requestCode = " + requestCode);

        switch (requestCode) {
            // Only this request code is handled. Its data is parsed as a scan result, and only a
            // result with content starts a search.
            case 49374: {
                IntentResult scanResult = BarCodeScannerIntent.parseActivityResult(requestCode, resultCode, data);
                if (scanResult != null)
                    if (scanResult.getContents() != null)
                        _handleBarCode(scanResult.getContents());
                break;
            }
        }
    }

    /**
     * Builds and updates the contextual bar for the selected orders and sends its actions to the
     * adapter for the selected order.
     */
    private class ActionModeCallback implements androidx.appcompat.view.ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            // Capture is hidden on every update and shown again below only for a cancelled order
            // whose charge is not captured.
            menu.findItem(R.id.action_capture_order).setVisible(false);
            // Multi-select replaces the filter row with the select-all row, and single selection
            // restores the filters.
            if(modeMultiple) {
                linearLayoutTopFilter.setVisibility(View.GONE);
                linearLayoutTopCheck.setVisibility(View.VISIBLE);
            } else {
                linearLayoutTopFilter.setVisibility(View.VISIBLE);
                linearLayoutTopCheck.setVisibility(View.GONE);
            }
            // The select-all listener is removed and then set again on every update, so the icon
            // and its action always match the current count.
            imageViewCheckAll.setOnClickListener(null);
            // When every order is selected, tapping the icon clears the selection. Otherwise
            // tapping it selects all and refreshes the bar.
            if(orderRecyclerAdapter.getSelectedItemCount() == orderRecyclerAdapter.getOrders().size()) {
                imageViewCheckAll.setImageResource(R.drawable.check_icon_material);
                imageViewCheckAll.setOnClickListener(v -> clear());
            }
            else {
                imageViewCheckAll.setImageResource(R.drawable.uncheck_icon_material);
                imageViewCheckAll.setOnClickListener(v -> {
                    imageViewCheckAll.setImageResource(R.drawable.check_icon_material);
                    orderRecyclerAdapter.selectAll();
                    refreshActionMode();
                });
            }
            // With several orders selected, every single-order action is hidden and cash shows
            // only when no closed order is among them.
            if (orderRecyclerAdapter.getSelectedItemCount() > 1) {
                menu.findItem(R.id.action_mail).setVisible(false);
                menu.findItem(R.id.action_cash).setVisible(true);
                menu.findItem(R.id.action_cash).setVisible(false);
                menu.findItem(R.id.action_edit).setVisible(false);
                menu.findItem(R.id.action_force_scan).setVisible(false);
                menu.findItem(R.id.action_flag).setVisible(false);
                menu.findItem(R.id.action_history).setVisible(false);
                menu.findItem(R.id.action_map).setVisible(false);
                menu.findItem(R.id.action_copy).setVisible(false);
                menu.findItem(R.id.action_cash).setVisible(!orderRecyclerAdapter.hasClosedOrdersSelected());
            } else {
                menu.findItem(R.id.action_mail).setVisible(true);
                menu.findItem(R.id.action_edit).setVisible(true);
                menu.findItem(R.id.action_map).setVisible(true);
                menu.findItem(R.id.action_force_scan).setVisible(true);
                menu.findItem(R.id.action_flag).setVisible(true);
                menu.findItem(R.id.action_history).setVisible(true);
                menu.findItem(R.id.action_copy).setVisible(true);
                try {
                    final Order order = orderRecyclerAdapter.getItems().get(orderRecyclerAdapter.getSelectedPosition()).order;
                    // The map item needs a destination_address, and it is hidden when that field
                    // is null.
                    menu.findItem(R.id.action_map).setVisible(!order.isNull("destination_address"));

                    // if order is captured, we can neither copy nor force scan this order
                    if (!order.isNull("stripe_charge") && order.getJSONObject("stripe_charge").getBoolean("captured")) {
                        menu.findItem(R.id.action_copy).setVisible(false);
                        menu.findItem(R.id.action_force_scan).setVisible(false);
                    }

                    // Closed orders hide edit, flag and cash, and a cancelled order that is not
                    // closed hides the same three. A failure reading the order leaves the items as
                    // set above.
                    if (order.isClosed()) {
                        menu.findItem(R.id.action_edit).setVisible(false);
                        menu.findItem(R.id.action_flag).setVisible(false);
                        menu.findItem(R.id.action_cash).setVisible(false);
                    } else {
                        if (order.isCancelled()) {
                            menu.findItem(R.id.action_edit).setVisible(false);
                            menu.findItem(R.id.action_flag).setVisible(false);
                            menu.findItem(R.id.action_cash).setVisible(false);

                            if (order.isCancelled() && order.has("stripe_charge") && !order.getJSONObject("stripe_charge").getBoolean("captured"))
                                menu.findItem(R.id.action_capture_order).setVisible(true);
                        }
                    }
                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
            }

            return false;
        }

        @Override
        public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
            Order order;
            try {
                // Every action needs the selected order, read from getSelectedPosition. If that
                // lookup fails, the click is consumed and nothing runs, print and cash included.
                order = orderRecyclerAdapter.getItems().get(orderRecyclerAdapter.getSelectedPosition()).order;
            } catch (Exception e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
                return true;
            }

            if (item.getItemId() == R.id.action_print) {
                orderRecyclerAdapter.print();
                return true;
            } else if (item.getItemId() == R.id.action_cash) {
                orderRecyclerAdapter.cash();
                // After cashing, the bar is finished, which runs onDestroyActionMode and clears
                // the selection.
                mode.finish();
                return true;
            } else if (item.getItemId() == R.id.action_edit) {
                // Editing goes through PermissionManager with code 32 and runs only through its
                // callback.
                PermissionManager.execute(OrdersActivity.this, 32, () -> orderRecyclerAdapter.editOrder(order));
                return true;
            } else if (item.getItemId() == R.id.action_flag) {
                try {
                    orderRecyclerAdapter.updateLevel(OrdersActivity.this, order);
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException " + e.getMessage());
                }
                return true;
            } else if (item.getItemId() == R.id.action_history) {
                try {
                    new HistoryOrderDialog(mContext, order.getId()).show();
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException " + e.getMessage());
                }
                return true;
            } else if (item.getItemId() == R.id.action_capture_order) {
                orderRecyclerAdapter.captureOrder(order);
                return true;
            } else if (item.getItemId() == R.id.action_map) {
                orderRecyclerAdapter.itinerary(order);
                return true;
            } else if (item.getItemId() == R.id.action_copy) {
                orderRecyclerAdapter.copyOrder(order);
                return true;
            } else if (item.getItemId() == R.id.action_mail) {
                new OrderMailManager(OrdersActivity.this, order).sendMail();
                return true;
            } else if (item.getItemId() == R.id.action_force_scan) {
                try {
                    // Force scan searches the order's own reference with both the barcode and
                    // force-scan flags on.
                    search(order.getString("reference"), true, true);
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException " + e.getMessage());
                }
                return true;
            }

            // Returning false leaves any item not handled here to the default handling.
            return false;
        }

        /**
         * Runs however the mode ends, whether through finish() or the bar's own close control. It
         * clears the selection, brings back the filter row, leaves multi-select and sets
         * actionMode to null so the next tap starts a new mode.
         */
        @Override
        public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
            clear();
            linearLayoutTopFilter.setVisibility(View.VISIBLE);
            linearLayoutTopCheck.setVisibility(View.GONE);
            modeMultiple = false;
            actionMode = null;
        }
    }
}
