/*
 * Shows payment means in a grid and lets the user add, edit and delete them, and switch whether
 * each one opens the cash drawer. onCreate wires the adapter, the click listeners and a
 * main-looper Handler whose EditDataHandler callbacks drive the flow. edit and delete send ADD,
 * UPDATE or DELETE requests through Synchronization with that handler. onAdded and onDeleted then
 * call synchronize(), and onSynchronized calls list() to rebuild the shared items list. While a
 * multi-POS client is active, the add button is hidden and clicks do nothing.
 */
package com.evvador.activities.datas;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.adapter.PaymentMeanLineAdapter;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.datas.PaymentMeanFormDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.Synchronization;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemPaymentMeanActivity extends MyAppCompatActivity {

    protected static String TAG = "ItemPaymentMeanActivity";

    /**
     * The adapter holds this same list instance, so list() refills it in place rather than
     * replacing it.
     */
    private List<PaymentMean> items = new ArrayList<>();

    private PaymentMeanLineAdapter adapter;
    private Activity ctx;

    /**
     * Shared between the user actions and the handler callbacks; each callback dismisses it only
     * if it is still showing.
     */
    private ProgressDialog progressDialog;

    private Handler handler;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        this.ctx = this;

        this.setTitle( R.string.payment_means );

        setContentView( R.layout.fragment_item_detail_v7 );

        final MaterialToolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final RecyclerView list = findViewById( android.R.id.list );
        final FloatingActionButton btnItemAdd = (FloatingActionButton) findViewById( R.id.btnItemAdd );

        // Set before the adapter is built, so the adapter receives this instance.
        this.items = new ArrayList<>();
        
        // The anonymous subclass sends the adapter's cash-drawer toggle to cashDrawer.
        list.setAdapter(this.adapter = new PaymentMeanLineAdapter( ctx, this.items ) {
            @Override
            public void handleCashDrawer(PaymentMean id) {
                cashDrawer(id);
            }
        });


        this.progressDialog = new ProgressDialog( this.ctx, null );


        ItemClickSupport.addTo( list ).setOnItemClickListener( (recyclerView, position, v) -> {

            // Only entries with a positive id open the edit dialog; for others, only the
            // cash-drawer flag can be changed, through cashDrawer.
            if(!MultiPosClientService.isMultiposClientActive( this )) {
                // new edit dialog
                if (adapter.getItem(position).getPaymentMean().getId() > 0)
                    new PaymentMeanFormDialog(ctx, adapter.getItem(position).getPaymentMean()) {
                        @Override
                        public void handleEdit(PaymentMean paymentMean) {
                            edit(paymentMean);
                        }
                    }.show();
            }
        } );

        ItemClickSupport.addTo( list ).setOnItemLongClickListener( (recyclerView, position, v) -> {

            if(!MultiPosClientService.isMultiposClientActive( this )) {
                if (adapter.getItem(position).getPaymentMean().getId() > 0)
                    delete(adapter.getItem(position).getPaymentMean());
            }

            // Consumes the long click even when no deletion was offered.
            return true;
        } );


        if(MultiPosClientService.isMultiposClientActive( this )) {
            btnItemAdd.hide();
        }
        else {
            btnItemAdd.show();
            // Passing null opens an empty form, so the result reaches edit with an id that is not
            // positive and is sent as ADD.
            btnItemAdd.setOnClickListener( view -> new PaymentMeanFormDialog(ctx, null) {
                @Override
                public void handleEdit(PaymentMean paymentMean) {
                    // on édite aucun produit, on en créé un nouveau
                    edit(paymentMean);
                }
            }.show() );
        }

        final GridLayoutManager gridLayoutManager = new GridLayoutManager( this, GridSizeSettings.getTPEColumns(this) );
        gridLayoutManager.setOrientation( RecyclerView.VERTICAL );
        gridLayoutManager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows fill the whole row; with 3 columns, a header spans 3 and each other
                // entry spans 1.
                return adapter.isItemHeader( position ) ? gridLayoutManager.getSpanCount() : 1;
            }
        } );

        list.setLayoutManager( gridLayoutManager );

        // Must run after the adapter is assigned, because list() calls
        // adapter.notifyDataChanged().
        this.list();


        // Built on the main looper so the callbacks run on the UI thread and can dismiss the
        // dialog and refresh the list. The listeners only use it after onCreate returns.
        this.handler = new Handler( Looper.getMainLooper(), new EditDataHandler( this.ctx, this.progressDialog ) {
            @Override
            public void onAdded(JSONObject jsonObject) {
                if( progressDialog.isShowing() )
                    progressDialog.dismiss();
                // synchronize in local database
                synchronize();
            }

            @Override
            public void onSynchronized( JSONObject jsonObject ) {
                if( progressDialog.isShowing() )
                    progressDialog.dismiss();
                list();
            }

            @Override
            public void onDeleted( JSONObject jsonObject ) {
                if( progressDialog.isShowing() )
                    progressDialog.dismiss();
                synchronize();
            }

            @Override
            public void onAddError( JSONObject jsonObject ) {
                if( progressDialog.isShowing() )
                    progressDialog.dismiss();
            }

            @Override
            public void onSynchronizeError( JSONObject jsonObject ) {
                if( progressDialog.isShowing() )
                    progressDialog.dismiss();
            }

            @Override
            public void onShowMessage( int message ) {

            }
        } );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( item.getItemId() == android.R.id.home ) {
            // The toolbar up arrow closes this screen.
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /*
     * Synchronize all payment means in local database
     */
    private void synchronize() {
        // The result goes to the same handler, so onSynchronized reloads the list and
        // onSynchronizeError only closes the dialog.
        Synchronization.synchronize("paymentmeans", "/payment_means", this.ctx, handler );
    }


    private void edit( PaymentMean paymentMean ) {

        // Invalid payment means are dropped silently, with no progress dialog and no request.
        if( !paymentMean.isValid() )
            return;

        // A positive id marks a stored record, so it is sent as UPDATE; an id of 0 or less is sent
        // as ADD. Both send the full toJSON(true) body.
        if( paymentMean.getId() > 0 ) {
            this.progressDialog.setTitle( this.getString( R.string.is_editing ) );
            this.progressDialog.show();

            Synchronization.operateNewAPI(ctx, "UPDATE", "/payment_means", handler, paymentMean.toJSON(true), null);
        }
        else {
            this.progressDialog.setTitle( this.getString( R.string.adding_in_progress ) );
            this.progressDialog.show();

            Synchronization.operateNewAPI(ctx, "ADD", "/payment_means", handler, paymentMean.toJSON(true), null);
        }
    }

    /**
     * Nothing is sent unless the user confirms; the DELETE body carries only the id.
     */
    private void delete( final PaymentMean paymentMean ) {
        (new com.evvador.dialogs.ConfirmDialog(R.string.ok, R.string.action_cancel, getString(R.string.delete), getString(R.string.confirm_delete), this.ctx) {

            @Override
            public void onValid() {
                try {
                    progressDialog.setTitle(getString(R.string.is_removing));
                    progressDialog.show();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", paymentMean.getId() );

                    Synchronization.operateNewAPI(ctx, "DELETE", "/payment_means", handler, jsonObject, null);

                } catch (JSONException e) {
                    Debug.d("ConfirmDialog", "JSONException " + e.getMessage());
                }
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }


    private void cashDrawer(PaymentMean item) {
        // The new state is the inverse of the current one: a payment mean that currently triggers
        // the drawer gets false.
        boolean status = !item.canTriggerCashDrawer();

        // Stored records keep the flag on the record itself and save it through the UPDATE path in
        // edit.
        if (item.getId() > 0) {
            // sauvegarder dans la base
            item.setTriggerCashDrawer(status);
            // Posted to the UI thread because edit shows the progress dialog.
            ctx.runOnUiThread(() -> edit(item));
        } else {
            // sauvegarder en préférence
            if (LocalPreferenceManager.getInstance(this.ctx).putBoolean("drawer_payment_" + item.getId(), status)) {
                // on modifie avec le nouveau statut?
                item.setTriggerCashDrawer(LocalPreferenceManager.getInstance(this.ctx).getBoolean("drawer_payment_" + item.getId(), true));
                Toast.makeText(this.ctx, ctx.getString(status ? R.string.cash_drawer_active : R.string.cash_drawer_unactive), Toast.LENGTH_SHORT).show();
                this.list();
            }
        }
    }


    /**
     * Retrieve all payment means in local database
     */
    public void list() {
        // Rebuilds in a fixed order: the static entries from MovementConstant come first, then the
        // payment means read from the local database.
        items.clear();
        items.addAll(MovementConstant.getStatic(this, true, false, false, true));
        items.addAll(MyApplication.getInstance().getDatabase().paymentMeanHelper.get(false));
        // Without this call the grid would keep showing the previous rows.
        adapter.notifyDataChanged();
    }
}
