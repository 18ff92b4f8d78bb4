/*
 * Shows bookings in a list filtered by a level tab, a date range and a service, and lets the user
 * select rows to print them or change their level. Tab clicks, the date dialog, the service
 * dialog, swipe-to-refresh and the notification and level callbacks all end in refresh().
 * refresh() builds a filter key, empties the list and calls getBookings(), and postGetBookings()
 * applies a response only while its key still matches. The date range is kept in static fields, so
 * every instance in the process shares it. Tapping a row opens the adapter's contextual menu,
 * while a long press starts an action mode whose title follows the selection count.
 */
package com.evvador.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvador.R;
import com.evvador.adapter.BookingAdapter;
import com.evvador.asynctask.GetNotificationsTask;
import com.evvador.datas.bookings.Booking;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.MyListDialog.MyListOption;
import com.evvador.dialogs.PromptDialog;
import com.evvador.dialogs.TimeRangeDialog;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.interfaces.BookingHandlerInterface;
import com.evvador.manager.OrientationManager;
import com.evvador.tools.Tools;
import com.evvador.utility.ClickBookingAdapterListener;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemOutlinedButton;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome;
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingActivity extends MyAppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        ClickBookingAdapterListener,
        BookingHandlerInterface {

    private static final String TAG = "BookingActivity";

    /**
     * Service filter sent as id_booking_service. It uses the same -99 value as BOOKING_ALL, which
     * stands for all services.
     */
    public int CURRENT_SERVICE_ID = -99;
    /**
     * Level values are stored as button tags and sent to the server as id_booking_level, except
     * BOOKING_NEW. BOOKING_NEW never goes out; getBookings() sends get_last instead.
     */
    public static int BOOKING_ALL = -99;
    public static int BOOKING_CANCELLED = -1;
    public static int BOOKING_NOT_ACCEPTED = 0;
    public static int BOOKING_ACCEPTED = 1;
    public static int BOOKING_CLOSED = 2;
    public static int BOOKING_NEW = -999;
    /**
     * View ids for the six toggle buttons. They are kept apart from the level values because the
     * toggle group checks buttons by id, while the level is read back from the tag.
     */
    public static int BOOKING_NEW_ID = 1;
    public static int BOOKING_ALL_ID = 2;
    public static int BOOKING_CANCELLED_ID = 3;
    public static int BOOKING_NOT_ACCEPTED_ID = 4;
    public static int BOOKING_ACCEPTED_ID = 5;
    public static int BOOKING_CLOSED_ID = 6;
    /**
     * Level of the checked tab. It starts on the New tab, matching the button checked in onCreate.
     */
    public int CURRENT_ID = BOOKING_NEW;
    /**
     * Epoch milliseconds of the range start. Because the field is static, a range picked earlier
     * survives into a new instance; zero means it has not been set yet.
     */
    public static long currentFromTime = 0;
    public static long currentToTime = 0;
    /**
     * Set by refresh() and cleared only in postGetBookings. While it is true, further refresh()
     * calls for the same filters do nothing.
     */
    public boolean isLoading = false;
    /**
     * Filter key of the load in progress, built by currentLoadKey(). getBookings() compares a
     * response's captured key against it, so replies for filters the user has already left are
     * ignored.
     */
    private String loadingKey;
    private BookingAdapter bookingAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noItemLayoutText;
    private LinearLayout noItemLayout;
    private LinearLayout linearLayoutTopFilter;
    private Button dateFilter;
    private Button serviceFilter;


    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private MaterialButtonToggleGroup materialButtonToggleGroup;
    /**
     * True once a long press has started multi-selection. While it is set, a plain tap toggles the
     * row instead of opening its menu.
     */
    private boolean modeMultiple;
    private ActionModeCallback actionModeCallback;
    /**
     * Non-null only while the selection action mode is shown. Both refreshActionMode() and
     * onDestroyActionMode() reset it to null.
     */
    private ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);

        dateFilter = findViewById(R.id.dateFilter);
        dateFilter.setOnClickListener(view -> selectDate());
        serviceFilter = findViewById(R.id.serviceFilter);
        // The service button may be absent from some layouts, so everything that touches it is
        // guarded. The button is also hidden unless the device is a 720p landscape screen.
        if (serviceFilter != null) {
            if (!OrientationManager.isLandscape720p(this)) {
                serviceFilter.setVisibility(View.GONE);
            }
            CURRENT_SERVICE_ID = -99;
            serviceFilter.setText(getString(R.string.all_services));
            serviceFilter.setOnClickListener(view -> {
                // The service list is fetched fresh on each click and handed to chooseServices().
                // A failed request shows nothing.
                new ApiFulleAppsAsyncTask(getActivity()) {
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            chooseServices(jsonObject.getJSONArray("list"));
                        } catch (JSONException e) {
                            Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
                        }
                    }
                }.executeRoutine(new ApiFulleApps(getActivity()).getBookingServices(), getProgressDialog());
            });
        }

        linearLayoutTopFilter = findViewById(R.id.linearLayoutTopFilter);
        // The filter bar starts hidden because the New tab is selected first. The tab listener
        // shows the bar for any other tab.
        if (linearLayoutTopFilter != null)
            linearLayoutTopFilter.setVisibility(View.GONE);
        swipeRefreshLayout = findViewById(R.id.swipe_container);
        noItemLayout = findViewById(R.id.noItemLayout);
        noItemLayoutText = findViewById(R.id.noItemLayoutText);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorOnPrimaryContainer);


        recyclerView = findViewById(R.id.bookingsRecyclerView);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);

        actionModeCallback = new ActionModeCallback();

        bookingAdapter = new BookingAdapter(this, R.layout.adapter_booking, this);
        recyclerView.setAdapter(bookingAdapter);
        MaterialToolbar toolbar_top = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar_top);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.bookings);
        }

        // Only a zero value is replaced by the current time, so a range already held in the static
        // fields is kept.
        if (currentFromTime == 0)
            currentFromTime = Calendar.getInstance().getTime().getTime();
        if (currentToTime == 0)
            currentToTime = Calendar.getInstance().getTime().getTime();

        materialButtonToggleGroup = findViewById(R.id.toggleButton);
        // New
        ItemOutlinedButton addButton0 = new ItemOutlinedButton(BookingActivity.this, getString(R.string.booking_tab_text_0), null, R.color.orange, 0, null);
        addButton0.getBtnView().setTag(BOOKING_NEW);
        addButton0.getBtnView().setId(BOOKING_NEW_ID);
        materialButtonToggleGroup.addView(addButton0.getBtnView());
        // The New button is checked here, before the listener is attached below. That initial
        // check therefore does not trigger a load; the first load comes from
        // updateNotifications().
        materialButtonToggleGroup.check(BOOKING_NEW_ID);
        // All
        ItemOutlinedButton addButton1 = new ItemOutlinedButton(BookingActivity.this, getString(R.string.booking_tab_text_1), null, R.color.black, 0, null);
        addButton1.getBtnView().setTag(BOOKING_ALL);
        addButton1.getBtnView().setId(BOOKING_ALL_ID);
        materialButtonToggleGroup.addView(addButton1.getBtnView());
        // Not accepted
        ItemOutlinedButton addButton2 = new ItemOutlinedButton(BookingActivity.this, getString(R.string.booking_tab_text_2), null, R.color.light_black, 0, null);
        addButton2.getBtnView().setTag(BOOKING_NOT_ACCEPTED);
        addButton2.getBtnView().setId(BOOKING_NOT_ACCEPTED_ID);
        materialButtonToggleGroup.addView(addButton2.getBtnView());
        // Accepted
        ItemOutlinedButton addButton3 = new ItemOutlinedButton(BookingActivity.this, getString(R.string.booking_tab_text_3), null, R.color.dark_blue, 0, null);
        addButton3.getBtnView().setTag(BOOKING_ACCEPTED);
        addButton3.getBtnView().setId(BOOKING_ACCEPTED_ID);
        materialButtonToggleGroup.addView(addButton3.getBtnView());
        // Closed
        ItemOutlinedButton addButton4 = new ItemOutlinedButton(BookingActivity.this, getString(R.string.booking_tab_text_4), null, R.color.green, 0, null);
        addButton4.getBtnView().setTag(BOOKING_CLOSED);
        addButton4.getBtnView().setId(BOOKING_CLOSED_ID);
        materialButtonToggleGroup.addView(addButton4.getBtnView());
        // Cancelled
        ItemOutlinedButton addButton5 = new ItemOutlinedButton(BookingActivity.this, getString(R.string.booking_tab_text_5), null, R.color.red, 0, null);
        addButton5.getBtnView().setTag(BOOKING_CANCELLED);
        addButton5.getBtnView().setId(BOOKING_CANCELLED_ID);
        materialButtonToggleGroup.addView(addButton5.getBtnView());

        // The group reports unchecks as well as checks, so only the checked event is handled. The
        // button's tag becomes CURRENT_ID, and the top filter is shown for every tab except New. A
        // new level changes the load key, so refresh() proceeds even while another load is
        // pending.
        MaterialButtonToggleGroup.OnButtonCheckedListener onButtonCheckedListener = (group, checkedId, isChecked) -> {
            Debug.d(TAG, "addOnButtonCheckedListener() is called / checkedId = " + checkedId + " / isChecked = " + isChecked);
            if (isChecked) {
                try {
                    // The tag holds a boxed Integer level. A missing view or tag throws here, and
                    // the catch below only logs it.
                    CURRENT_ID = (int) materialButtonToggleGroup.findViewById(checkedId).getTag();
                    Debug.d(TAG, "CURRENT_ID = " + CURRENT_ID);
                    if (linearLayoutTopFilter != null) {
                        if (CURRENT_ID == BOOKING_NEW)
                            linearLayoutTopFilter.setVisibility(View.GONE);
                        else
                            linearLayoutTopFilter.setVisibility(View.VISIBLE);
                    }
                    refresh();
                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
            }
        };
        materialButtonToggleGroup.addOnButtonCheckedListener(onButtonCheckedListener);


        // Sets the date button label from the static range before any load starts.
        updateFilters();
        updateNotifications();

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> {
            // A null booking asks the adapter to open its editor for a new booking.
            bookingAdapter.editBooking(null);
        });
    }

    /**
     * Asks for a reservation id in a number prompt and sends it to the disable-reservation call. A
     * "code" above zero shows a success toast and anything else shows a retry message.
     */
    public void pauseBooking() {
        PromptDialog dialog = new PromptDialog(this, R.string.disable_booking, "", InputType.TYPE_CLASS_NUMBER, 0) {
            @Override
            public boolean onOkClicked(String input, boolean isChecked) {
                try {
                    // Empty or non-numeric input throws NumberFormatException. The outer catch
                    // logs it, no request is sent, and the handler still returns true.
                    int idReservation = Integer.parseInt(input);
                    new ApiFulleAppsAsyncTask(getContext()) {
                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            Debug.d("ApiFulleAppsAsyncTask", "result " + jsonObject.toString());
                            try {
                                if (jsonObject.getInt("code") > 0) {
                                    Toast.makeText(getContext(), getContext().getString(R.string.operation_success), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), getContext().getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
                            }
                        }
                    }.executeRoutine(new ApiFulleApps(getContext()).disableReservation(idReservation), BookingActivity.this.getProgressDialog());
                } catch (Exception e) {
                    Debug.e("MyDialog", "Exception " + e.getMessage());
                }
                return true;
            }
        };
        dialog.setSubTitle(R.string.disable_booking_desc);
        dialog.show();
    }

    /**
     * Builds the service picker from the server list. An "all services" entry with id 0 comes
     * first, followed by one entry per element using its "id" and "name". If any element lacks
     * those fields, the JSONException aborts the whole dialog and only a log is written.
     */
    public void chooseServices(JSONArray list) {
        try {
            ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();
            options.add(new MyListOption(0, getString(R.string.all_services), null, null));

            for (int i = 0; i < list.length(); i++) {
                JSONObject jsonObject = list.getJSONObject(i);

                options.add(
                        new MyListDialog.MyListOption(
                                jsonObject.getInt("id"),
                                jsonObject.getString("name"),
                                null,
                                null)
                );
            }

            MyListDialog dialog = new MyListDialog(this, options) {
                @Override
                public void onListItemClick(int id) {
                    // The dialog passes the option's id: the service's id, or 0 for "all services".
                    CURRENT_SERVICE_ID = id == 0 ? BOOKING_ALL : id;
                    Debug.d("MyDialog", "onListItemClick " + CURRENT_SERVICE_ID);
                    if (serviceFilter != null)
                        serviceFilter.setText(getServiceName(CURRENT_SERVICE_ID, list));
                    // A different service id changes the load key, so this reload is not dropped
                    // even if a load is already in flight.
                    refresh();
                }
            };
            dialog.show();
        } catch (JSONException e) {
            Debug.d(TAG, "JSONException " + e.getMessage());
        }


    }

    /**
     * Does a linear search for the id and returns that service's name. The "all services" label is
     * returned when nothing matches or when an element cannot be read before a match is found.
     */
    private String getServiceName(int id, JSONArray list) {
        String name = getString(R.string.all_services);
        try {

            for (int i = 0; i < list.length(); i++) {
                JSONObject jsonObject = list.getJSONObject(i);
                if (jsonObject.getInt("id") == id) {
                    name = jsonObject.getString("name");
                    break;
                }
            }
        } catch (JSONException e) {
            Debug.d(TAG, "JSONException " + e.getMessage());
        }
        return name;
    }

    public void updateNotifications() {
        Debug.d(TAG, "updateNotifications() is called");
        // When the notification request finishes, the view is forced back to the New tab and
        // reloaded.
        new GetNotificationsTask(this, 4L) {
            @Override
            public void onPostRequest(JSONObject jsonResponse) {
                CURRENT_ID = BOOKING_NEW;
                materialButtonToggleGroup.check(BOOKING_NEW_ID);
                refresh();
                // showCustom() calls refresh() a second time with the same filters. If the first
                // load is still pending, the isLoading check makes that call return at once, so it
                // only refreshes the date label.
                showCustom();
            }
        }.execute();

    }

    private void getBookings() {

        JSONObject post = new JSONObject();

        try {
            // The New tab sends only get_last=1. Every other tab sends level, service and the
            // range as two yyyy-MM-dd strings.
            if (CURRENT_ID == BOOKING_NEW) {
                post.put("get_last", 1);
            } else {

                String from = Tools.secondsToString(BookingActivity.currentFromTime, "yyyy-MM-dd");
                String to = Tools.secondsToString(BookingActivity.currentToTime, "yyyy-MM-dd");

                post.put("id_booking_level", CURRENT_ID);
                post.put("id_booking_service", CURRENT_SERVICE_ID);
                post.put("from_date", from);
                post.put("to_date", to);
            }
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }

        // Captures the key that refresh() set just before this call. A response whose key no
        // longer equals loadingKey is discarded, and isLoading stays true until the matching
        // response arrives.
        final String requestKey = loadingKey;
        ApiFulleAppsAsyncTask apiFulleAppsAsyncTask = new ApiFulleAppsAsyncTask(this) {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (requestKey.equals(loadingKey))
                    postGetBookings(jsonObject);
            }
        };
        // A null progress dialog means no blocking dialog is shown; the swipe spinner started in
        // refresh() indicates the load instead.
        apiFulleAppsAsyncTask.executeRoutine(new ApiFulleApps(this).getBookings(post), null);
    }

    /**
     * Stops the spinner and clears isLoading, then replaces the adapter's items with the parsed
     * list. A null response shows the network message in place of the list.
     */
    private void postGetBookings(JSONObject jsonObject) {
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        if (jsonObject != null) {
            try {
                Debug.d(TAG, "jsonObject " + jsonObject.toString());
                ArrayList<Booking> itemList = new ArrayList<>();

                // A bad element stops the loop, but the bookings parsed before it are still shown.
                // Example: with 5 elements and a bad third one, 2 rows appear.
                try {
                    for (int i = 0; i < jsonObject.getJSONArray("list").length(); i++) {
                        itemList.add(new Booking(jsonObject.getJSONArray("list").getJSONObject(i).toString()));
                    }
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException " + e.getMessage());
                }


                bookingAdapter.clearAllItems();

                bookingAdapter.notifyDataSetChanged();
                bookingAdapter.addAllItems(itemList);
                bookingAdapter.notifyDataSetChanged();

                // For a non-empty result nothing changes here, because refresh() already made the
                // list visible and hid the empty view.
                if (bookingAdapter.getItemCount() == 0) {
                    noItemLayoutText.setText(R.string.empty_period);
                    recyclerView.setVisibility(View.GONE);
                    noItemLayout.setVisibility(View.VISIBLE);
                }

                // Outside the New tab the list scrolls so that the adapter's next-hour position
                // sits at the top. A date parse failure leaves the scroll position unchanged.
                if (CURRENT_ID != BOOKING_NEW) {
                    try {
                        int nextHourPos = bookingAdapter.getNextHour();
                        linearLayoutManager.scrollToPositionWithOffset(nextHourPos, 0);
                    } catch (ParseException e) {
                        Debug.e(TAG, "ParseException");
                    }
                }

            } catch (JSONException e) {
                AlertView.showError(R.string.error_retry, this);
            }
        } else {
            noItemLayoutText.setText(R.string.error_internet_ok);
            recyclerView.setVisibility(View.GONE);
            noItemLayout.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start returns to single-selection mode, so taps open the contextual menu again.
        modeMultiple = false;
    }

    // read motif and convert it to MyListDialog

    public static ArrayList<MyListDialog.MyListOption> getMotifList(Context context) {
        Debug.d(TAG, "getMotifList() is called");
        // Eleven cancellation reasons are listed. The first four carry the ask-merchant subtitle,
        // the next six carry the ask-client subtitle, and the last one has no subtitle.
        ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();
        options.add(new MyListDialog.MyListOption(MyListOption.FULL_REASON, context.getString(R.string.constant_reason_FULL_REASON), context.getString(R.string.constant_reason_ask_merchant), new IconicsImageHolder(FontAwesome.Icon.faw_store_alt)));
        options.add(new MyListDialog.MyListOption(MyListOption.CONTEXT_REASON_WEATHER_MERCHANT_REASON, context.getString(R.string.constant_reason_WEATHER_MERCHANT_REASON), context.getString(R.string.constant_reason_ask_merchant), new IconicsImageHolder(FontAwesome.Icon.faw_cloud_sun_rain)));
        options.add(new MyListDialog.MyListOption(MyListOption.EXCEP_CLOSING_REASON, context.getString(R.string.constant_reason_EXCEP_CLOSING_REASON), context.getString(R.string.constant_reason_ask_merchant), new IconicsImageHolder(FontAwesome.Icon.faw_store_alt)));
        options.add(new MyListDialog.MyListOption(MyListOption.IMPERIAL_REASON, context.getString(R.string.constant_reason_IMPERIAL_REASON), context.getString(R.string.constant_reason_ask_merchant), new IconicsImageHolder(FontAwesome.Icon.faw_exclamation_circle)));
        options.add(new MyListDialog.MyListOption(MyListOption.DISEASE_REASON, context.getString(R.string.constant_reason_DISEASE_REASON), context.getString(R.string.constant_reason_ask_client), new IconicsImageHolder(FontAwesome.Icon.faw_medkit)));
        options.add(new MyListDialog.MyListOption(MyListOption.FAMILY_REASON, context.getString(R.string.constant_reason_FAMILY_REASON), context.getString(R.string.constant_reason_ask_client), new IconicsImageHolder(FontAwesome.Icon.faw_baby)));
        options.add(new MyListDialog.MyListOption(MyListOption.NOT_SATISFIED_REASON, context.getString(R.string.constant_reason_NOT_SATISFIED_REASON), context.getString(R.string.constant_reason_ask_client), new IconicsImageHolder(FontAwesome.Icon.faw_meh)));
        options.add(new MyListDialog.MyListOption(MyListOption.OPINION_CHANGE_REASON, context.getString(R.string.constant_reason_OPINION_CHANGE_REASON), context.getString(R.string.constant_reason_ask_client), new IconicsImageHolder(FontAwesome.Icon.faw_random)));
        options.add(new MyListDialog.MyListOption(MyListOption.PRO_REASON, context.getString(R.string.constant_reason_PRO_REASON), context.getString(R.string.constant_reason_ask_client), new IconicsImageHolder(FontAwesome.Icon.faw_business_time)));
        options.add(new MyListDialog.MyListOption(MyListOption.WEATHER_CUSTOMER_REASON, context.getString(R.string.constant_reason_WEATHER_CUSTOMER_REASON), context.getString(R.string.constant_reason_ask_client), new IconicsImageHolder(FontAwesome.Icon.faw_cloud_sun_rain)));
        options.add(new MyListDialog.MyListOption(MyListOption.OTHER_REASON, context.getString(R.string.constant_reason_OTHER_REASON), null, new IconicsImageHolder(FontAwesome.Icon.faw_question)));
        return options;
    }


    /**
     * Clears the selection and the list and shows the spinner before fetching. The isLoading check
     * drops overlapping calls for the same filters, including swipe refreshes during a load.
     */
    public void refresh() {

        // A call is dropped only when a load is pending and the filters are unchanged. For
        // example, a second swipe during a load for key "1/-99/1000/2000" returns here, while
        // switching tabs builds a new key and continues.
        if (isLoading && currentLoadKey().equals(loadingKey))
            return;

        Debug.d(TAG, "refresh() is called");

        // clear() runs first so the selection and any action mode are ended before the rows they
        // refer to are removed.
        clear();
        bookingAdapter.clearAllItems();
        bookingAdapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
        noItemLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
        isLoading = true;
        // The key must be set before getBookings(), which captures it for the response check.
        loadingKey = currentLoadKey();
        getBookings();
    }

    private String currentLoadKey() {
        // Joins level, service and both range times with slashes. For example, level 1, service
        // -99 and times 1000 and 2000 give "1/-99/1000/2000".
        return CURRENT_ID + "/" + CURRENT_SERVICE_ID + "/" + currentFromTime + "/" + currentToTime;
    }

    /**
     * Created on the first date click and reused after that.
     */
    private TimeRangeDialog timeRangeDialog;

    private void selectDate() {

        if (timeRangeDialog == null) {
            timeRangeDialog = new TimeRangeDialog(this) {
                @Override
                public void onValid(Date currentBegin, Date currentEnd) {
                    // Both range ends are written to the shared static fields. showCustom() then
                    // relabels the button and reloads with the new key.
                    BookingActivity.currentFromTime = currentBegin.getTime();
                    BookingActivity.currentToTime = currentEnd.getTime();
                    showCustom();
                }
            };
        }
        timeRangeDialog.show();

    }


    private void updateFilters() {
        String from = Tools.secondsToString(BookingActivity.currentFromTime, Tools.STRING_SHORT_DATE_PATTERN);
        String to = Tools.secondsToString(BookingActivity.currentToTime, Tools.STRING_SHORT_DATE_PATTERN);
        // A one-day range shows a single date. Otherwise the label is "from - to" in the short
        // date pattern.
        if (from.equals(to))
            dateFilter.setText(from);
        else
            dateFilter.setText(from + " - " + to);
    }

    private void showCustom() {
        Debug.d(TAG, "showCustom() is called");
        updateFilters();
        refresh();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createResponsiveOptionsMenu(menu, R.menu.activity_bookings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button goes through onBackPressed(), so an active selection mode is closed before
        // the screen is left.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.menu_off) {
            pauseBooking();
            return true;
        }
        if (item.getItemId() == R.id.menu_settings) {
            settingBooking();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void settingBooking() {
        // Fetches a single sign-on link and opens it in WebViewActivity under the "URL" extra. A
        // response without object.ssourl only logs the JSONException.
        new ApiFulleAppsAsyncTask(getActivity()) {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    Intent j = new Intent(BookingActivity.this.getActivity(), WebViewActivity.class);
                    j.putExtra("URL", json.getJSONObject("object").getString("ssourl"));
                    startActivity(j);
                } catch (JSONException e) {
                    Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
                }
            }
        }.executeRoutine(new ApiFulleApps(getActivity()).getKlixiSSO(), getProgressDialog());
    }

    @Override
    public void onNewNotification() {
        // A new notification resets the screen to the New tab and reloads it through
        // updateNotifications().
        updateNotifications();
    }


    @Override
    public void onRefresh() {
        // A swipe during a load with unchanged filters is ignored by refresh(), so the spinner
        // keeps showing the pending load.
        refresh();
    }

    @Override
    public void onRowClicked(int position) {
        Debug.d(TAG, "onRowClicked " + position);
        Debug.d(TAG, "modeMultiple = " + modeMultiple);
        // In single mode any earlier selection is cleared, so exactly this row is selected before
        // its contextual menu opens. In multiple mode a tap acts like a long press and toggles the
        // row.
        if (!modeMultiple) {
            clear();
            bookingAdapter.toggleSelection(position);
            Booking booking = bookingAdapter.getPosition(position);
            if (booking == null)
                return;
            bookingAdapter.contextualMenu(booking, null);
        } else
            onRowLongClicked(position);
    }

    @Override
    public void onRowLongClicked(int position) {
        Debug.d(TAG, "onRowLongClicked " + position);
        modeMultiple = true;
        // The action mode is started only once. Later long presses just toggle rows and update the
        // title.
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        bookingAdapter.toggleSelection(position);
        refreshActionMode();
    }

    @Override
    public void onBackPressed() {
        // While selecting, Back clears the selection instead of leaving. With zero rows selected,
        // refreshActionMode() finishes the mode.
        if (actionMode != null) {
            modeMultiple = false;
            clear();
        } else
            super.onBackPressed();
    }

    /**
     * Finishes the mode when nothing is selected. Otherwise the title is set from the count: for
     * example, 3 rows give "3 " plus the bookings string with an empty subtitle, and 1 row gives
     * the single-booking title with "#" and its reference.
     */
    public void refreshActionMode() {
        if (actionMode == null)
            return;
        int count = bookingAdapter.getSelectedItemCount();
        if (count == 0) {
            actionMode.finish();
            actionMode = null;
        } else {
            if (count > 1) {
                actionMode.setTitle(count + " " + getString(R.string.bookings));
                actionMode.setSubtitle("");
            } else {
                Booking booking = bookingAdapter.getPosition(bookingAdapter.getSelectedPosition());
                actionMode.setTitle(getString(R.string.booking));
                actionMode.setSubtitle("#" + booking.getReference());
            }
            actionMode.invalidate();
        }
    }

    /**
     * The adapter check is needed because clear() can run before the adapter exists. Clearing
     * selections also updates or ends the action mode.
     */
    public void clear() {
        if (bookingAdapter != null)
            bookingAdapter.clearSelections();
        refreshActionMode();
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public void onLevelChange() {
        // showCustom() touches views, so it is posted to the UI thread. The callback can then
        // arrive from another thread safely.
        runOnUiThread(this::showCustom);
    }

    @Override
    public void onSuccessCreateBooking() {

    }

    @Override
    public void onCancelModifyBooking() {

    }

    @Override
    public void swipeCreateModifyBooking(Booking booking) {

    }

    @Override
    public void onDateChanged(Date date, int adapterPosition) {

    }

    @Override
    public void onSearchTable(String constraint, int adapterPosition) {

    }


    /**
     * Manages the selection action mode: it inflates the action menu, routes print and flag clicks
     * to the adapter, and resets the selection state when the mode ends.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_booking_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed, so the items inflated in
            // onCreateActionMode stay as they are.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            Booking booking;

            try {
                // Resolves the booking at the adapter's selected position before reading the item
                // id. If that lookup throws, the click is consumed and nothing happens.
                booking = bookingAdapter.getPosition(bookingAdapter.getSelectedPosition());
            } catch (Exception e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
                return true;
            }

            if (item.getItemId() == R.id.action_print) {
                // Printing works on every selected booking through the adapter, not only the one
                // resolved above.
                bookingAdapter.printMultiple();
                return true;
            }

            if (item.getItemId() == R.id.action_flag) {
                // Changing the level uses only the booking at the selected position.
                bookingAdapter.updateLevel(booking);
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, including the close button. It clears the selection and
            // leaves multiple mode, so the next tap opens a contextual menu.
            clear();
            modeMultiple = false;
            actionMode = null;
        }
    }

}
