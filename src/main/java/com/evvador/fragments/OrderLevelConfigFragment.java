/*
 * Lists order levels from the local database in a RecyclerView and lets the user add, edit or
 * delete them through the server API. A row click opens OrderLevelDialog, whose confirm button
 * fills an OrderLevel and passes it to edit, which sends UPDATE or ADD; a long click sends DELETE
 * once the user confirms. Server replies come back on one main-thread Handler. After an add or
 * delete reply, the fragment asks the server for the full order-level list, stores it in the
 * database and reloads the adapter through initialize. The progress dialog, the handler and the
 * adapter are shared by all of these paths.
 */
package com.evvador.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.OrderStateRecyclerAdapter;
import com.evvador.adapter.TimeSlotRecyclerAdapter;
import com.evvador.datas.webshop.OrderLevel;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.MyDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.Synchronization;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderLevelConfigFragment extends Fragment implements TimeSlotRecyclerAdapter.ClickAdapterListener {

    public final static String TAG = "OrderLevelConfigFragment";

    /**
     * Backs the list. Its array is cleared and refilled from the database on each initialize, and
     * rows are read from it by position for edit and delete.
     */
    private OrderStateRecyclerAdapter orderStateRecyclerAdapter;

    private ProgressDialog progressDialog;

    /**
     * The last dialog opened by editItem, kept so that onAdded can close it once the server
     * replies; it is null until editItem first runs.
     */
    private OrderLevelDialog orderLevelDialog;

    /**
     * Receives every server reply for this screen. It is built on the main looper, so its
     * callbacks can update views and dialogs directly.
     */
    private Handler handler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_level_general, container, false);

        // Created before the handler, because EditDataHandler takes this dialog in its
        // constructor.
        progressDialog = new ProgressDialog(getActivity(), getString(R.string.is_handling));

        RecyclerView recyclerViewForTimeSlots = (RecyclerView) view.findViewById(R.id.recyclerViewForStates);

        orderStateRecyclerAdapter = new OrderStateRecyclerAdapter(getActivity(), this, new ArrayList<>());

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewForTimeSlots.setLayoutManager(mLayoutManager);
        recyclerViewForTimeSlots.addItemDecoration(new DividerItemDecoration(recyclerViewForTimeSlots.getContext(), mLayoutManager.getOrientation()));
        recyclerViewForTimeSlots.setAdapter(orderStateRecyclerAdapter);

        handler = new Handler(Looper.getMainLooper(), new EditDataHandler(getActivity(), progressDialog) {
            @Override
            public void onShowMessage(int message) {

            }

            @Override
            public void onSynchronized(JSONObject jsonDatas) {
                try {
                    // Writes the reply's "list" array into the order-level table and rebuilds the
                    // adapter from it. A reply without that key is only logged, and the list stays
                    // as it was.
                    MyApplication.getInstance().getDatabase().orderLevelHelper.insert(jsonDatas.getJSONArray("list"));
                    initialize();
                } catch (JSONException e) {
                    Debug.d(TAG, "JSONException " + e.getMessage());
                }
            }

            @Override
            public void onSynchronizeError(JSONObject jsonDatas) {

            }

            @Override
            public void onAdded(JSONObject jsonDatas) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                if (orderLevelDialog != null && orderLevelDialog.isShowing())
                    orderLevelDialog.dismiss();

                // Refetches the whole list rather than patching the adapter, so the screen shows
                // what the server holds; the reply arrives in onSynchronized.
                Synchronization.synchronize("/order_levels", "/order_levels", getContext(), handler);
            }

            @Override
            public void onDeleted(final JSONObject jsonDatas) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                Synchronization.synchronize("/order_levels", "/order_levels", getContext(), handler);
            }

            @Override
            public void onAddError(JSONObject jsonDatas) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                try {
                    // Shows the server's "message" text when the reply has one; otherwise it shows
                    // the generic retry text.
                    AlertView.showAlert(getString(R.string.error), jsonDatas.getString("message"), getActivity(), null);
                } catch (JSONException e) {
                    AlertView.showAlert(getString(R.string.error), getString(R.string.error_retry), getActivity(), null);
                }
            }

        });

        initialize();

        return view;
    }

    /**
     * Replaces the adapter contents with the cached rows. It runs at view creation so stored data
     * shows at once, and again after every sync.
     */
    private void initialize() {
        orderStateRecyclerAdapter.getArray().clear();
        orderStateRecyclerAdapter.getArray().addAll(MyApplication.getInstance().getDatabase().orderLevelHelper.get());
        orderStateRecyclerAdapter.notifyDataSetChanged();
    }

    private void edit(@NonNull OrderLevel orderLevel) {
        // Items made in the dialog carry id -99, so a new level takes the ADD branch, while a
        // stored one (id 3, say) is sent as UPDATE.
        if (orderLevel.getId() > 0) {
            progressDialog.setTitle(getString(R.string.is_editing));
            progressDialog.show();
            Synchronization.operateNewAPI(getActivity(), "UPDATE", "/order_levels", handler, orderLevel.toJSON(), null);
        } else {
            progressDialog.setTitle(getString(R.string.adding_in_progress));
            progressDialog.show();
            Synchronization.operateNewAPI(getActivity(), "ADD", "/order_levels", handler, orderLevel.toJSON(), null);
        }
    }

    public void editItem(@Nullable final OrderLevel orderLevel) {
        orderLevelDialog = new OrderLevelDialog(orderLevel);
        orderLevelDialog.show();
    }

    @Override
    public void onRowClicked(int position) {
        // Opens the dialog prefilled with the tapped level's name and color.
        editItem(orderStateRecyclerAdapter.get(position));
    }

    @Override
    public void onRowLongClicked(int position) {
        //show dialog to confirm delete item
        AlertView.confirmAlert(R.string.ok, R.string.action_cancel, getString(R.string.delete), getString(R.string.confirm_delete), getActivity(),
                () -> {
                    progressDialog.setTitle(getString(R.string.is_removing));
                    progressDialog.show();
                    // The position is read when the user confirms, so the row sent for deletion is
                    // whatever the adapter holds at that index at that moment.
                    Synchronization.operateNewAPI(getActivity(), "DELETE", "/order_levels", handler, orderStateRecyclerAdapter.get(position).toJSON(), null);
                    return null;
                }, null);
    }

    /**
     * Form for one order level, with a name field and a color wheel joined to a saturation/value
     * bar. With a null level it starts with an empty name and a default blue; otherwise it shows
     * the level's name and color.
     */
    private class OrderLevelDialog extends MyDialog {
        private EditText editTextForDenomination;
        private ColorPicker picker;

        private OrderLevel orderLevel;

        private OrderLevelDialog(@Nullable final OrderLevel orderLevel) {
            super(getActivity(), View.inflate(getActivity() , R.layout.dialog_new_orderstate, null));

            setTitle(R.string.order_state);

            editTextForDenomination = (EditText) getView().findViewById(R.id.editTextForDenomination);
            picker = (ColorPicker) findViewById(R.id.picker);
            SVBar svBar = (SVBar) findViewById(R.id.svbar);

            this.orderLevel = orderLevel;

            picker.addSVBar(svBar);

            // Hides the old-color half of the wheel's center, so only the current pick is shown.
            picker.setShowOldCenterColor(false);
            if (orderLevel != null) {
                this.editTextForDenomination.setText(orderLevel.getName());
                picker.setColor(orderLevel.getColorInt());
            } else {
                picker.setColor(Color.parseColor("#00A8FF"));
            }

            this.setNegativeListener( v -> dismiss() );

            this.setPositiveListener( v -> {
                if(orderLevel == null) {
                    // A level created here gets id -99, so edit sends it as ADD.
                    this.orderLevel = new OrderLevel(-99, "", "");
                }

                this.orderLevel.setName(this.editTextForDenomination.getText().toString());
                // Masks off the alpha byte and writes six upper-case hex digits; for example,
                // picker color 0xFF00A8FF becomes "#00A8FF".
                this.orderLevel.setColor(String.format("#%06X", (0xFFFFFF & picker.getColor())));

                // The dialog stays open here. onAdded closes it after the server replies, and
                // after an error it remains open for another try.
                edit(this.orderLevel);
            } );

            // Keeps the keyboard from opening by itself when the dialog appears.
            this.get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }
}
