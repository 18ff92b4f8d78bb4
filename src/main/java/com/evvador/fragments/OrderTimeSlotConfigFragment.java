/*
 * Lists order time slots from the local database in a RecyclerView and lets the user add, edit or
 * delete them through the server API. A row click opens TimeSlotDialog, where the user picks a
 * name and begin and end hours; its confirm button passes the slot to edit, which sends UPDATE or
 * ADD. A long click sends DELETE once the user confirms. All replies go to one main-thread
 * Handler, and after an add or delete reply the fragment fetches the full time-slot list, stores
 * it and rebuilds the adapter in initialize. The adapter must exist before initialize runs, and
 * the progress dialog must exist before the handler.
 */
package com.evvador.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.TimeSlotRecyclerAdapter;
import com.evvador.datas.webshop.TimeSlot;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.MyDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.Synchronization;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTimeSlotConfigFragment extends Fragment implements TimeSlotRecyclerAdapter.ClickAdapterListener {
    public final static String TAG = "OrderTimeSlotConfig";

    /**
     * Backs the list. It is refilled from the database on each initialize, and rows are read from
     * it by position for edit and delete.
     */
    private TimeSlotRecyclerAdapter timeSlotRecyclerAdapter;

    private ProgressDialog progressDialog;

    /**
     * The last form opened by editItem, closed by onAdded once the server replies.
     */
    private TimeSlotDialog timeSlotDialog;

    /**
     * Gets every server reply for this screen on the main thread, so its callbacks can update
     * views directly.
     */
    private Handler handler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_timeslot_general, container, false);

        RecyclerView recyclerViewForArticles = (RecyclerView) view.findViewById(R.id.recyclerViewForTimeSlots);

        timeSlotRecyclerAdapter = new TimeSlotRecyclerAdapter(getActivity(), this, new ArrayList<>());

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewForArticles.setLayoutManager(mLayoutManager);
        recyclerViewForArticles.addItemDecoration(new DividerItemDecoration(recyclerViewForArticles.getContext(), mLayoutManager.getOrientation()));
        recyclerViewForArticles.setAdapter(timeSlotRecyclerAdapter);

        // Must exist before the handler below, whose EditDataHandler takes it in its constructor.
        progressDialog = new ProgressDialog(getActivity(), getString(R.string.is_handling));

        handler = new Handler(Looper.getMainLooper(), new EditDataHandler(getActivity(), progressDialog) {
            @Override
            public void onShowMessage(int message) {

            }

            @Override
            public void onSynchronized(JSONObject jsonObject) {
                try {
                    // Stores the reply's "list" array in the time-slot table, then reloads the
                    // adapter from it. A missing key is only logged, and the list keeps its old
                    // rows.
                    MyApplication.getInstance().getDatabase().timeSlotHelper.insert(jsonObject.getJSONArray("list"));
                    initialize();
                } catch (JSONException e) {
                    Debug.d(TAG, "JSONException " + e.getMessage());
                }
            }

            @Override
            public void onSynchronizeError(JSONObject jsonObject) {

            }

            @Override
            public void onAdded(JSONObject jsonObject) {
                // Closes the progress dialog and the slot form, then refetches the list so the
                // adapter reflects the server.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (timeSlotDialog != null && timeSlotDialog.isShowing())
                    timeSlotDialog.dismiss();

                // The reply to this request lands in onSynchronized.
                Synchronization.synchronize("/order_time_slots", "/order_time_slots", getContext(), handler);
            }

            @Override
            public void onDeleted(JSONObject jsonObject) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Synchronization.synchronize("/order_time_slots", "/order_time_slots", getContext(), handler);
            }

            @Override
            public void onAddError(JSONObject jsonObject) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    // Prefers the server's "message" text and falls back to the generic retry text
                    // when the key is absent.
                    AlertView.showAlert(getString(R.string.error), jsonObject.getString("message"), getActivity(), null);
                } catch (JSONException e) {
                    AlertView.showAlert(getString(R.string.error), getString(R.string.error_retry), getActivity(), null);
                }
            }
        }
        );

        initialize();

        return view;
    }

    /**
     * Swaps the adapter contents for the cached rows. It runs at view creation and after each
     * sync.
     */
    private void initialize() {
        timeSlotRecyclerAdapter.getArray().clear();
        timeSlotRecyclerAdapter.getArray().addAll(MyApplication.getInstance().getDatabase().timeSlotHelper.get());
        timeSlotRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Passing null opens an empty form for a new slot.
     */
    public void editItem(final TimeSlot timeSlot) {
        timeSlotDialog = new TimeSlotDialog(timeSlot);
        timeSlotDialog.show();
    }

    private void edit(@NonNull TimeSlot timeSlot) {
        // Slots created in the form carry id -99, so they go out as ADD, while a stored slot with
        // id 7, for example, goes out as UPDATE.
        if (timeSlot.getId() > 0) {
            progressDialog.setTitle(getString(R.string.is_editing));
            progressDialog.show();
            Synchronization.operateNewAPI(getContext(), "UPDATE", "/order_time_slots", handler, timeSlot.toJSON(), null);
        } else {
            progressDialog.setTitle(getString(R.string.adding_in_progress));
            progressDialog.show();
            Synchronization.operateNewAPI(getContext(), "ADD", "/order_time_slots", handler, timeSlot.toJSON(), null);
        }
    }

    @Override
    public void onRowClicked(int position) {
        // Opens the form prefilled with the tapped slot.
        editItem(timeSlotRecyclerAdapter.get(position));
    }

    @Override
    public void onRowLongClicked(int position) {
        //show dialog to confirm delete item
        AlertView.confirmAlert(R.string.ok, R.string.action_cancel, getString(R.string.delete), getString(R.string.confirm_delete), getActivity(),
                () -> {
                    progressDialog.setTitle(getString(R.string.is_removing));
                    progressDialog.show();
                    // The position is resolved only when the user confirms, against whatever the
                    // adapter holds at that moment.
                    Synchronization.operateNewAPI(getContext(), "DELETE", "/order_time_slots", handler, timeSlotRecyclerAdapter.get(position).toJSON(), null);
                    return null;
                }, null);
    }

    /**
     * Form for one time slot, with a name field and begin and end spinners over fixed half-hour
     * choices. It keeps the slot it edits and creates one on confirm when it was opened with null.
     */
    private class TimeSlotDialog extends MyDialog {
        private EditText editTextForDenomination;
        private Spinner spinnerForHourBegin;
        private Spinner spinnerForHourEnd;
        private TimeSlot timeSlot;
        /**
         * Choices for both spinners; on confirm, each spinner's selected index is mapped back
         * through this list.
         */
        private ArrayList<String> hourArray;

        private TimeSlotDialog(final TimeSlot timeSlot) {
            super(getActivity(), View.inflate(getActivity() , R.layout.dialog_new_timeslot, null));

            setTitle(R.string.time_slot);

            this.timeSlot = timeSlot;

            this.hourArray = new ArrayList<>();

            // 48 half-hour entries that start at 06:00 and wrap past midnight to 05:30, so index
            // order follows a day that begins at six rather than at 00:00. For example, index 4 is
            // "08:00" and index 36 is "00:00".
            this.hourArray.add("06:00");
            this.hourArray.add("06:30");
            this.hourArray.add("07:00");
            this.hourArray.add("07:30");
            this.hourArray.add("08:00");
            this.hourArray.add("08:30");
            this.hourArray.add("09:00");
            this.hourArray.add("09:30");
            this.hourArray.add("10:00");
            this.hourArray.add("10:30");
            this.hourArray.add("11:00");
            this.hourArray.add("11:30");
            this.hourArray.add("12:00");
            this.hourArray.add("12:30");
            this.hourArray.add("13:00");
            this.hourArray.add("13:30");
            this.hourArray.add("14:00");
            this.hourArray.add("14:30");
            this.hourArray.add("15:00");
            this.hourArray.add("15:30");
            this.hourArray.add("16:00");
            this.hourArray.add("16:30");
            this.hourArray.add("17:00");
            this.hourArray.add("17:30");
            this.hourArray.add("18:00");
            this.hourArray.add("18:30");
            this.hourArray.add("19:00");
            this.hourArray.add("19:30");
            this.hourArray.add("20:00");
            this.hourArray.add("20:30");
            this.hourArray.add("21:00");
            this.hourArray.add("21:30");
            this.hourArray.add("22:00");
            this.hourArray.add("22:30");
            this.hourArray.add("23:00");
            this.hourArray.add("23:30");
            this.hourArray.add("00:00");
            this.hourArray.add("00:30");
            this.hourArray.add("01:00");
            this.hourArray.add("01:30");
            this.hourArray.add("02:00");
            this.hourArray.add("02:30");
            this.hourArray.add("03:00");
            this.hourArray.add("03:30");
            this.hourArray.add("04:00");
            this.hourArray.add("04:30");
            this.hourArray.add("05:00");
            this.hourArray.add("05:30");

            this.editTextForDenomination = (EditText) getView().findViewById(R.id.editTextForDenomination);
            this.spinnerForHourBegin = (Spinner) getView().findViewById(R.id.spinnerForHourBegin);
            this.spinnerForHourEnd = (Spinner) getView().findViewById(R.id.spinnerForHourEnd);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, this.hourArray);

            this.spinnerForHourBegin.setAdapter(adapter);
            // Both spinners share one adapter, so they always offer the same choices.
            this.spinnerForHourEnd.setAdapter(adapter);

            if(this.timeSlot != null) {
                this.editTextForDenomination.setText(this.timeSlot.getName());

                // Logs the stored begin and end texts that the loop below tries to match.
                Debug.e("MyDialog", this.timeSlot.getHourBeginText());
                Debug.e("MyDialog", this.timeSlot.getHourEndText());

                // Scans every entry. A begin or end text that is not in the list leaves that
                // spinner on its first entry, "06:00", and that value is saved if the user
                // confirms without changing it.
                for (int i = 0; i < hourArray.size(); i++) {
                    if(hourArray.get(i).equals(this.timeSlot.getHourBeginText())) {
                        this.spinnerForHourBegin.setSelection(i);
                    }
                    if(hourArray.get(i).equals(this.timeSlot.getHourEndText())) {
                        this.spinnerForHourEnd.setSelection(i);
                    }
                }
            }

            this.setNegativeListener( v -> dismiss() );

            this.setPositiveListener( v -> {
                if(this.timeSlot == null) {
                    // A slot created here gets id -99, so edit sends it as ADD.
                    this.timeSlot = new TimeSlot(-99, "", "", "");
                }

                this.timeSlot.setName(this.editTextForDenomination.getText().toString());
                // Stores the chosen hour strings exactly as they appear in hourArray; for example,
                // position 4 gives "08:00".
                this.timeSlot.setHourBegin(this.hourArray.get(this.spinnerForHourBegin.getSelectedItemPosition()));
                this.timeSlot.setHourEnd(this.hourArray.get(this.spinnerForHourEnd.getSelectedItemPosition()));

                // The form stays open until onAdded closes it, so after an error the user can
                // correct it and confirm again.
                edit(this.timeSlot);
            } );

            // Keeps the keyboard from opening by itself when the form appears.
            this.get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }
}
