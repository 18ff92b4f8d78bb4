/*
 * Shows a table of per-product stock levels and lets the user act on one product's stock entry.
 * onCreate checks the merchant's stock option and point of stock, builds the table header, and
 * calls load, which fetches rows through GetStockTask and keeps the raw array in states for
 * printing. Clicking a row, allowed only with the stock option, opens a menu of history, activate
 * or deactivate, and delete. A confirmed action goes to manageStockState, whose task reloads the
 * full list whatever the outcome. A scanned barcode narrows the table to one product.
 */
package com.evvador.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import com.evvador.R;
import com.evvador.asynctask.ManageStockStateTask;
import com.evvador.asynctask.multipos.GetStockTask;
import com.evvador.datas.Product;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.ProductHistoryStockDialog;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.StockUtility;
import com.evvador.utility.drawer_utility.MyIcons;
import com.google.android.material.appbar.MaterialToolbar;

import ir.dratetec.datatable.DataTable;
import ir.dratetec.datatable.enums.Gravity;
import ir.dratetec.datatable.model.DataTableComplexRow;
import ir.dratetec.datatable.model.DataTableHeader;
import ir.dratetec.datatable.model.DataTableRow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateStockActivity extends MyAppCompatActivity implements BarcodeHandlerInterface {

  /**
   * Tag used for every Debug log line of this screen.
   */
  public static String TAG = "StateStockActivity";

  private Activity ctx;

  private DataTable dataTable;
  private CheckBox displayAlertStock;
  /**
   * Raw array from the last successful GetStockTask; it is reset to empty at the start of each
   * load, so printing during a fetch finds nothing.
   */
  private JSONArray states;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_state_stock);

    ctx = this;

    MaterialToolbar toolbar = findViewById(R.id.toolbar);

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // With the stock option, a positive point-of-stock id is required; otherwise the alert's
    // callback finishes the activity. Without the option, the subtitle states the data covers only
    // this device.
    if (MerchantAccount.Companion.getInstance().hasStockOption()) {
      if (MyApplication.getPointOfSaleInfos().getIdPointOfStock() > 0) {
        loadPointOfStock();
      } else {
        AlertView.showAlert(getString(R.string.unavailable_feature), getString(R.string.no_point_of_stock_associed), ctx, () -> {
          finish();
          return null;
        });
        // Skips the table setup and the first load, so dataTable and displayAlertStock stay
        // unassigned while the alert is shown.
        return;
      }
    } else {
      getSupportActionBar().setSubtitle(R.string.only_this_device);
    }

    dataTable = findViewById(R.id.data_table);
    displayAlertStock = findViewById(R.id.displayAlertStock);

    states = new JSONArray();

    // Header cells; the weights given in the builder below (2, 2, 1) give name and date two fifths
    // of the width each and stock one fifth.
    DataTableComplexRow h_name = new DataTableComplexRow(getString(R.string.product_name), this.getResources().getColor(R.color.colorOnPrimaryContainer), 1, Gravity.LEFT);
    DataTableComplexRow h_last_up = new DataTableComplexRow(getString(R.string.last_update), this.getResources().getColor(R.color.colorOnPrimaryContainer), 1, Gravity.LEFT);
    DataTableComplexRow h_stock = new DataTableComplexRow(getString(R.string.stock), this.getResources().getColor(R.color.colorOnPrimaryContainer), 1, Gravity.RIGHT);

    h_stock.setMediumFontSize();

    DataTableHeader header = new DataTableHeader.Builder()
            .item(h_name, 2)
            .item(h_last_up, 2)
            .item(h_stock, 1)
            .build();

    dataTable.setHeaderGravity(Gravity.LEFT);
    dataTable.setHeader(header);

    // The checkbox mirrors the persisted StockUtility setting; toggling it saves the new value and
    // reloads all products.
    displayAlertStock.setChecked(StockUtility.isStateOnlyMinimum(ctx));
    displayAlertStock.setOnCheckedChangeListener((b, state) -> {
      StockUtility.setStateOnlyMinimum(ctx, state);
      // -99 is a non-positive id, so load keeps the checkbox filter in effect instead of forcing
      // it off.
      load(-99);
    });

    load(-99);
  }


  @Override
  public void _handleBarCode(String sequence) {
    Debug.d(TAG, "_handleBarCode() is called");
    Debug.d(TAG, "sequence = " + sequence);
    // An unknown barcode yields null and leaves the table as it is.
    Product product = MyApplication.getInstance().getDatabase().productHelper.get(sequence, true);
    if (product != null) {
      load(product.getId());
    }

  }

  /**
   * Fetches the configured point of stock and shows its name as the toolbar subtitle; onError does
   * nothing, and a missing name is only logged.
   */
  private void loadPointOfStock() {
    new ApiFulleAppsAsyncTask(ctx) {

      @Override
      public void onSuccess(JSONObject result) {
        try {
          Debug.d("ApiFulleAppsAsyncTask", "result " + result.toString());
          getSupportActionBar().setSubtitle(result.getString("name"));
        } catch (Exception e) {
          Debug.e("ApiFulleAppsAsyncTask", "Exception " + e.getMessage());
        }
      }

      @Override
      public void onError() {

      }
    }.executeRoutine(new ApiFulleApps(ctx).getPointsOfStock(MyApplication.getPointOfSaleInfos().getIdPointOfStock()), getProgressDialog());
  }

  /**
   * A positive idProduct switches the minimum-only filter off, so a scanned product shows even
   * above its minimum: checkbox checked and id 42 gives stateOnlyMinimum false, while -99 keeps it
   * true.
   */
  public void load(long idProduct) {
    states = new JSONArray();
    boolean stateOnlyMinimum = displayAlertStock.isChecked();
    if (idProduct > 0) {
      stateOnlyMinimum = false;
    }
    new GetStockTask(stateOnlyMinimum, idProduct) {

      @Override
      public void onTaskSuccess(JSONArray data) {
        // The whole array is kept even if some rows fail to parse below, so printing may include
        // entries the table skipped.
        states = data;
        ArrayList<DataTableRow> rows = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
          try {
            JSONObject state = data.getJSONObject(i);

            int color = Color.BLACK;
            // Stock at or below its minimum is drawn in red: stock 3 with minimum 3 is red, stock
            // 4 stays black.
            if (state.getDouble("stock") <= state.getDouble("minimum_stock")) {
              color =  getResources().getColor(R.color.dark_red);
            }

            DataTableComplexRow cell_stock = new DataTableComplexRow(state.getString("stock"), color, 1, Gravity.RIGHT);
            cell_stock.setMediumFontSize();

            DataTableComplexRow cell_last_up = new DataTableComplexRow(state.getString("date"));
            DataTableComplexRow cell_name = new DataTableComplexRow(state.getString("n_product"));

            // Archived entries (archive 1) get orange name and date cells; the stock cell keeps
            // its red or black colour.
            if (state.getInt("archive") == 1) {
              cell_last_up.setColor(ctx.getResources().getColor(R.color.dark_orange));
              cell_name.setColor(ctx.getResources().getColor(R.color.dark_orange));
            }

            DataTableRow.Builder rowBuilder = new DataTableRow.Builder()
                    .value(cell_name)
                    .value(cell_last_up)
                    .value(cell_stock);

            // Row clicks are attached only when the merchant has the stock option, the same check
            // as in onCreate.
            if (MerchantAccount.Companion.getInstance().hasStockOption()) {
              rowBuilder.setOnClickListener(v -> {
                onRowSelected(state);
              });
            }

            // A row is added only when every field read above parses; a JSONException on any key
            // drops that row silently.
            rows.add(rowBuilder.build());

          } catch (JSONException e) {

          }
        }

        // The rows replace the previous content, and inflate redraws the table.
        dataTable.setRows(rows);
        dataTable.inflate(ctx);

      }

      @Override
      public void onError() {

      }
    }.launch(this);
  }

  /**
   * Builds the action menu for one row. The middle entry depends on archive: activate for archived
   * entries, deactivate otherwise; if archive cannot be read, only history and delete are offered.
   */
  private void onRowSelected(JSONObject stockRow) {
    Debug.d(TAG, "onRowSelected");
    Debug.d(TAG, stockRow.toString());


    ArrayList<MyListDialog.MyListOption> listOptions = new ArrayList<MyListDialog.MyListOption>() {{
      add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_STOCK_HISTORY,
          ctx.getResources().getString(R.string.history),
          ctx.getResources().getString(R.string.history_stock_description),
                  MyIcons.Companion.getHistory()));

      try {
        if (stockRow.getInt("archive") == 1) {
          add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_STOCK_ACTIVATE,
              ctx.getResources().getString(R.string.activate),
              ctx.getResources().getString(R.string.stock_activate_description),
                      MyIcons.Companion.getEnable()));
        } else {
          add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_STOCK_DEACTIVATE,
              ctx.getResources().getString(R.string.deactivate),
              ctx.getResources().getString(R.string.stock_deactivate_description),
                      MyIcons.Companion.getDisable()));
        }
      } catch (JSONException e) {
        Debug.e(TAG, e.getMessage());
      }

      add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_STOCK_DELETE,
          ctx.getResources().getString(R.string.delete),
          ctx.getResources().getString(R.string.stock_delete_description),
                  MyIcons.Companion.getTrash()));
    }};

    new MyListDialog(ctx, listOptions) {
      @Override
      public void onListItemClick(int position) {
        try {
        // Branches by comparing the clicked position with the option constants; a JSONException
        // from reading id_product in any branch is logged under MyDialog.
        if (position == MyListDialog.MyListOption.CONTEXT_STOCK_HISTORY) {

            // History needs no confirmation; it opens the product's stock history dialog at once.
            new ProductHistoryStockDialog(ctx, stockRow.getLong("id_product"));
        } else if (position == MyListDialog.MyListOption.CONTEXT_STOCK_ACTIVATE) {
          new ConfirmDialog(R.string.activate, R.string.action_cancel,
              ctx.getResources().getString(R.string.stock_activate),
              ctx.getResources().getString(R.string.stock_activate_body),
              ctx) {
            @Override
            public void onValid() {
              try {
                // Activating passes state 0 to manageStockState.
                manageStockState(ctx, stockRow.getLong("id_product"), 0);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }

            @Override
            public void onCancel() {

            }
          }.show();
        } else if (position == MyListDialog.MyListOption.CONTEXT_STOCK_DEACTIVATE) {
          new ConfirmDialog(R.string.disable, R.string.action_cancel,
              ctx.getResources().getString(R.string.stock_deactivate),
              ctx.getResources().getString(R.string.stock_deactivate_body),
              ctx) {
            @Override
            public void onValid() {
              try {
                // Deactivating passes state 1.
                manageStockState(ctx, stockRow.getLong("id_product"), 1);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }

            @Override
            public void onCancel() {

            }
          }.show();

        } else if (position == MyListDialog.MyListOption.CONTEXT_STOCK_DELETE) {
          new ConfirmDialog(R.string.delete, R.string.action_cancel,
              ctx.getResources().getString(R.string.stock_delete),
              ctx.getResources().getString(R.string.stock_delete_body),
              ctx) {
            @Override
            public void onValid() {
              try {
                // Deleting passes state 2.
                manageStockState(ctx, stockRow.getLong("id_product"), 2);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
            @Override
            public void onCancel() {

            }
          }.show();
        }
        } catch(JSONException e) {
          Debug.e("MyDialog", "JSONException " + e.getMessage());
        }
      }
    }.show();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      onBackPressed();
    } else if (id == R.id.menu_print) {
      // Printing runs only when the last load returned at least one entry; otherwise the menu item
      // does nothing.
      if (states != null && states.length() > 0) {
        MyApplication.getInstance().getPrintService().launchStateStock(states);
      }
    } else if (id == R.id.menu_synchronize) {
      // Synchronize reloads with the stored checkbox filter and drops any barcode narrowing.
      load(-99);
    }
    // Every item is reported handled, including ids matching no branch.
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflation of the menu resource goes through the shared helper from MyAppCompatActivity.
    createResponsiveOptionsMenu(menu, R.menu.menu_state_stock);
    return true;
  }

  /**
   * Builds the state-change task for one product; on success and on failure alike the list reloads
   * with -99, so a narrowed barcode view returns to the full list.
   */
  private void manageStockState(Activity activity, long idProduct, int state) {
    new ManageStockStateTask(activity, idProduct, state) {

      @Override
      public void success() {
        load(-99);
      }

      @Override
      public void failed() {
        load(-99);
      }
    };
  }
}
