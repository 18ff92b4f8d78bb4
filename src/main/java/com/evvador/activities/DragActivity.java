/*
 * Runs the room plan screen, showing each stored room as a tab whose elements (FormView) are
 * placed in a zoomable drag layer. With EDIT_MODE set to 1 the user adds, drags, rotates,
 * duplicates and deletes elements; each change goes to the server through a task first, and is
 * then written to the local database by save() and synchronised again when leaving. Otherwise a
 * ten-second loop loads the open notes, either over the multipos WebSocket or from the local
 * database, and colours the numbered tables by them. The same loop overlays the bookings for the
 * selected day. Tapping a table opens or creates its note, and an end drawer holds three booking
 * fragments. State is shared through selectedRoomView, notes, screenBookings (null means fetch
 * again) and the bookingPlacement mode.
 */
package com.evvador.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evvador.R;
import com.evvador.activities.ui.main.SectionsPagerAdapter;
import com.evvador.asynctask.DeleteRoomPlanTask;
import com.evvador.asynctask.UpdateDataLevelTask;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.asynctask.multipos.GetTableTask;
import com.evvador.asynctask.multipos.WebSocketTask;
import com.evvador.asynctask.room_plans.AddRoomPlanElementTask;
import com.evvador.asynctask.room_plans.AddRoomPlanTask;
import com.evvador.asynctask.room_plans.RemoveRoomPlanElementTask;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.bookings.Booking;
import com.evvador.datas.bookings.BookingPlacement;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.fragments.CreateBookingFragment;
import com.evvador.fragments.SelectAcceptedBookingsFragment;
import com.evvador.http._RoomPlanSync;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.interfaces.BookingHandlerInterface;
import com.evvador.manager.LogManager;
import com.evvador.manager.ResponsiveMenuManager;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.presentations.HomePresentationManager;
import com.evvador.tools.Tools;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.SnackBarWrapper;
import com.evvador.utility.drawer_utility.MyIcons;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder;
import com.otaliastudios.zoom.ZoomEngine;
import com.otaliastudios.zoom.ZoomLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import room.DragController;
import room.DragLayer;
import room.DragSource;
import room.DragView;
import room.ListDialog;
import room.components.FormView;
import room.components.MyEstablishment;
import room.components.RoomView;

/**
 * Also serves as the BookingHandlerInterface target for the booking fragments, which call back
 * into onDateChanged, swipeCreateModifyBooking, onCancelModifyBooking and onSuccessCreateBooking.
 */
public class DragActivity extends MyAppCompatActivity implements BookingHandlerInterface, AutomaticLogOutInterface {

    public static final String TAG = "DragActivity";

    /**
     * Bound to the main looper so the refresh runnable always runs on the UI thread, where it may
     * touch views; onPause removes the pending runnable from this same handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Calls setRefreshTimer, which loads data and then posts this same runnable again, so the
     * refresh repeats every interval until onPause removes it.
     */
    private final Runnable runnable = this::setRefreshTimer;
    /**
     * Used as the postDelayed delay, in milliseconds.
     */
    private static final int interval = 10 * 1000; // 10 secondes
    /**
     * Set only when the multipos service accepts the WebSocket request, and cleared in its
     * response callback and in onPause; while true, loadData returns at once so requests do not
     * pile up. The local database path never sets it.
     */
    private boolean isLoading = false;
    /**
     * Room of the currently selected tab, whose forms are the views held by mDragLayer. It stays
     * null until a tab is selected, and the display methods return early while it is null.
     */
    private RoomView selectedRoomView;
    private DragController mDragController;     // Object that sends out drag-drop events while a view is being moved.
    /**
     * Holds the FormViews of the selected room and is the only drop target registered with
     * mDragController.
     */
    private DragLayer mDragLayer;
    private final boolean mLongClickStartsDrag = true;      // Long press starts drags.
    /**
     * Kept in a field so that syncRoomElement can dismiss the number prompt once the server has
     * accepted the element.
     */
    private PromptDialog promptLocationDialog;
    /**
     * Rebuilt by loadRooms; its room list is kept in step with the tabs, so a tab position is used
     * directly as an index into getRooms().
     */
    private MyEstablishment myEstablishment;
    private TabLayout tabs;
    private BottomNavigationView bottomNavigationView;
    private ZoomLayout zoomLayout;
    private Activity ctx;
    private LogManager logManager;
    /**
     * True when the EDIT_MODE extra equals 1. It selects between layout editing (drag, rotate,
     * element menu, sync on back) and the live view of notes and bookings, and many methods return
     * early on it.
     */
    private boolean editMode = false;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerLinear;
    /**
     * Last loaded open notes. It is null until the first load, and loadTableOnScreen does nothing
     * while it is null.
     */
    private ArrayList<NoteTicket> notes;
    /**
     * Read once in onCreate; getKitchenLevelByID searches it to colour tables whose note is at a
     * kitchen stage.
     */
    private ArrayList<KitchenLevel> kitchenLevels;
    /**
     * Bookings shown on the plan. Null means they must be fetched again; non-null is treated as a
     * cache that loadScreenBookings simply redraws. Every path that changes the date, service or a
     * booking sets it to null first.
     */
    private ArrayList<Booking> screenBookings;
    /**
     * Holds placement mode: whether it is on, the booking being placed and the table numbers
     * picked for it. It is built around the validate button.
     */
    private BookingPlacement bookingPlacement;
    /**
     * Day whose bookings are drawn; it starts at the current time and changes only through
     * onDateChanged.
     */
    private Date selectedDate;
    /**
     * Booking service sent as id_booking_service; -99 until onDateChanged supplies a real one.
     */
    private int selectedBookingServiceID = -99;
    /**
     * LinearLayoutMenu holds the room edit and delete buttons and is shown only in edit mode.
     * fragmentContainerView hosts the booking fragments and stands in for the drawer state when
     * the layout has no DrawerLayout.
     */
    private ViewGroup LinearLayoutMenu, fragmentContainerView;
    private CreateBookingFragment createBookingFragment = null;
    private SelectAcceptedBookingsFragment selectAcceptedBookingsFragment = null, locationHistoryFragment = null;
    /**
     * All three booking fragments, so that showCustomFragment can hide every one except the
     * fragment it shows.
     */
    private Fragment[] fragments;
    /**
     * Created lazily in onResume and reused, then switched off in onStop and dismissed in
     * onDestroy.
     */
    private HomePresentationManager homePresentationManager;

    /**
     * Builds the screen and wires every listener before loadRooms runs last. The tab listener
     * reads myEstablishment and mDragLayer, and both exist by the time loadRooms fills the tabs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.d(TAG, "onCreate() is called");
        // Created before the layout is inflated; it is attached to the drag layer further down,
        // once that view exists.
        mDragController = new DragController(this);
        // getExtras() is read without a fallback, so callers must start this activity with an
        // EDIT_MODE extra.
        editMode = (getIntent().getExtras().getInt("EDIT_MODE") == 1);
        selectedDate = Calendar.getInstance().getTime();
        setContentView(R.layout.room_activity);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.room_plan));
            // The subtitle shows the name of the current point of sale, taken from MyApplication.
            getSupportActionBar().setSubtitle(MyApplication.getPointOfSaleInfos().getName());
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        }
        ctx = this;
        // Kitchen levels are loaded only here, so changes made while the screen is open are not
        // picked up until it is recreated.
        kitchenLevels = MyApplication.getInstance().getDatabase().kitchenLevelHelper.get();

        createBookingFragment = new CreateBookingFragment();
        // The list fragment and the location history fragment are two instances of the same class,
        // told apart only by the mode passed to instance().
        selectAcceptedBookingsFragment = SelectAcceptedBookingsFragment.Companion.instance(SelectAcceptedBookingsFragment.Companion.getMODE_BOOKINGS_LIST());
        locationHistoryFragment = SelectAcceptedBookingsFragment.Companion.instance(SelectAcceptedBookingsFragment.Companion.getMODE_LOCATION_LIST());

        // The array order is used only by showCustomFragment, which hides every entry other than
        // the one being shown.
        fragments = new Fragment[]{
                selectAcceptedBookingsFragment,
                createBookingFragment,
                locationHistoryFragment};

        ExtendedFloatingActionButton validLocationsButton = findViewById(R.id.valid_locations_btn);
        // Hidden at start; it is handed to BookingPlacement, which drives it during placement.
        validLocationsButton.setVisibility(View.GONE);

        LinearLayoutMenu = findViewById(R.id.LinearLayoutMenu);

        bookingPlacement = new BookingPlacement(validLocationsButton);

        // Confirms a placement. The cached bookings are dropped and the list fragment is shown. If
        // tables were picked they are sent by affectPlacementBooking, which reloads the bookings
        // when the server answers; otherwise the bookings are reloaded at once. Placement mode is
        // then switched off and the selection cleared on the current room's forms.
        validLocationsButton.setOnClickListener(v -> {
            screenBookings = null;
            showCustomFragment(selectAcceptedBookingsFragment);
            if (!bookingPlacement.getLocations().isEmpty()) {
                try {
                    affectPlacementBooking(bookingPlacement.getLocations());
                } catch (JSONException e) {
                    Debug.d(TAG, "JSONException " + e.getMessage());
                }
            } else {
                loadScreenBookings(selectedDate, selectedBookingServiceID);
            }
            bookingPlacement.setEnabled(false);
            bookingPlacement.clear(selectedRoomView.getForms());
        });
        zoomLayout = findViewById(R.id.zoom_layout);
        // Keeps the zoom of each room. On every update the real zoom is rounded to two decimals
        // into the static DragView.MATRIX_ZOOM and stored under ZOOM_ROOM_PLAN plus "_" plus the
        // room id; for example 1.2345 on room 3 is saved as 1.23 under the "_3" key. A zoom of
        // exactly 1 is not written, so the value last stored for that room stays.
        zoomLayout.getEngine().addListener(new ZoomEngine.Listener() {
            @Override
            public void onUpdate(@NonNull ZoomEngine zoomEngine, @NonNull Matrix matrix) {
                if (selectedRoomView != null) {     // quand l'engine de zoom s'actualise avant même le chargement de la room => crash
                    Debug.d(TAG, "onUpdate() is called");
                    // DragView.MATRIX_ZOOM is static, so it holds the zoom of whichever room
                    // updated last; loadSelectedRoom restores the saved zoom when a room is shown,
                    // which triggers this update again.
                    DragView.MATRIX_ZOOM = Tools.round(zoomLayout.getRealZoom(), 2);
                    Debug.d(TAG, "MATRIX_ZOOM = " + DragView.MATRIX_ZOOM);
                    if (DragView.MATRIX_ZOOM != 1) {
                        LocalPreferenceManager.getInstance(ctx).putFloat(LocalPreferenceConstant.ZOOM_ROOM_PLAN + "_" + selectedRoomView.getId(), DragView.MATRIX_ZOOM);
                    }
                }
            }

            @Override
            public void onIdle(@NonNull ZoomEngine zoomEngine) {
                Debug.d(TAG, "onIdle() is called");
            }
        });

        tabs = findViewById(R.id.tabs);

        // Set up the drawer.
        fragmentContainerView = findViewById(R.id.container_fragment);
        // Some layouts have no DrawerLayout. When one is present it is locked closed so it cannot
        // be swiped open, and it is opened only through openBookingDrawer; the fragment container
        // is made visible inside it.
        mDrawerLayout = findViewById(R.id.drawer_layout);
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            fragmentContainerView.setVisibility(View.VISIBLE);
        }
        mDrawerLinear = findViewById(R.id.left_drawer);

        // Bottom navigation items go through onOptionsItemSelected, like toolbar items; returning
        // true lets the tapped item show as selected.
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.inflateMenu(R.menu.activity_room_booking);
        bottomNavigationView.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
        bottomNavigationView.setOnItemSelectedListener(item -> {
            onOptionsItemSelected(item);
            return true;
        });

        // Renames the selected room. If no room is selected, newRoom receives null and offers to
        // create a new room instead.
        findViewById(R.id.btnRoomEdit).setOnClickListener(v -> newRoom(selectedRoomView));
        // Does nothing until a room is selected, since both delete options act on
        // selectedRoomView.
        findViewById(R.id.btnRoomDelete).setOnClickListener(v -> {
            if (selectedRoomView == null) {
                return;
            }
            deleteRoomChoice();
        });

        // The add menu exists only in edit mode. Its three choices lead to a new room, a decor
        // element without a table number, or a numbered seating element.
        ExtendedFloatingActionButton fabNewMenu = findViewById(R.id.fab_new_menu);
        if (fabNewMenu != null) {
            fabNewMenu.setVisibility(editMode ? View.VISIBLE : View.GONE);
            fabNewMenu.setOnClickListener(v -> {
                ArrayList<MyListDialog.MyListOption> arrayList = new ArrayList<>();
                arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_PLAN_NEW_ROOM, ctx.getString(R.string.new_room), null, new IconicsImageHolder(GoogleMaterial.Icon.gmd_store)));
                arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_PLAN_NEW_DECOR, ctx.getString(R.string.new_decor), null, new IconicsImageHolder(GoogleMaterial.Icon.gmd_nature)));
                arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_PLAN_NEW_PLACMENT, ctx.getString(R.string.new_placment), null, new IconicsImageHolder(GoogleMaterial.Icon.gmd_event_seat)));
                MyListDialog d = new MyListDialog(ctx, arrayList) {
                    @Override
                    public void onListItemClick(int position) {
                        // The value received is compared with the option ids given to
                        // MyListOption, not with the row order of the list.
                        if (position == MyListDialog.MyListOption.ROOM_PLAN_NEW_ROOM) {
                            newRoom(null);
                        } else if (position == MyListDialog.MyListOption.ROOM_PLAN_NEW_DECOR) {
                            newDecor();
                        } else if (position == MyListDialog.MyListOption.ROOM_PLAN_NEW_PLACMENT) {
                            newLocation();
                        }
                    }
                };
                d.show();
            });
        }

        // The drag start only logs. The drop ends with save(), which writes every room to the
        // database when in edit mode; this is how moved positions are kept locally.
        mDragController.setDragListener(new DragController.DragListener() {

            @Override
            public void onDragStart(DragSource source, FormView info, int dragAction) {
                Log.d(TAG, "onDragStart() is called");
                Log.d(TAG, "dragAction " + dragAction);
                Log.d(TAG, "getX " + info.getLeft());
                Log.d(TAG, "getY " + (info.getTop() + info.getHeight()));
            }

            @Override
            public void onDragEnd(FormView info, int x, int y) {
                Debug.d(TAG, "onDragEnd() is called");
                save();
            }
        });

        // Define the drop target: the drag layer accepts the drops.
        mDragLayer = findViewById(R.id.drag_layer);
        // The controller and the layer are linked both ways: the layer forwards touch to the
        // controller, and the controller delivers drops to the layer.
        mDragLayer.setDragController(mDragController);
        mDragController.addDropTarget(mDragLayer);

        // On a tab change the order matters. The tab is highlighted first, then selectedRoomView
        // is set, because every following call reads it. The layer is refilled with that room's
        // forms, tables are recoloured from the cached notes, bookings are drawn, and the
        // placement selection is reapplied to the new forms.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Debug.d(TAG, "onTabSelected " + tab.getPosition());
                tabSelected(tab.getPosition(), true);
                selectedRoomView = myEstablishment.getRooms().get(tab.getPosition());
                loadSelectedRoom();
                loadTableOnScreen();
                loadScreenBookings(selectedDate, selectedBookingServiceID);
                bookingPlacement.refreshSelected(selectedRoomView.getForms());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Debug.d(TAG, "onTabUnselected " + tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Debug.d(TAG, "onTabReselected " + tab.getPosition());
            }
        });

        // Fills the tabs from the database; with no stored room it finishes the activity, or
        // prompts for a first room in edit mode.
        loadRooms();
    }

    /**
     * Called through AutomaticLogOutInterface. It does nothing before onCreateOptionsMenu has
     * created logManager.
     */
    @Override
    public void _logIn() {
        if (logManager != null) {
            logManager.logIn(true);
        }
    }

    /**
     * Opens the drawer and switches the list fragment to its FILTER_LAST filter. A fragment that
     * is already visible reloads itself; otherwise it is shown.
     */
    public void updateBookingList() {
        Debug.d(TAG, "updateBookingList() is called");
        if (fragmentContainerView != null) {
            openBookingDrawer();
            selectAcceptedBookingsFragment.setFilterType(SelectAcceptedBookingsFragment.Companion.getFILTER_LAST());
            if (selectAcceptedBookingsFragment.isVisible()) {
                selectAcceptedBookingsFragment.loadBookings(true);
            } else {
                showCustomFragment(selectAcceptedBookingsFragment);
            }
        }
    }

    /**
     * Offers two ways to remove the selected room. Hiding removes it only from this device.
     * Deleting also removes it on the server after a confirmation, and the local removal happens
     * only when DeleteRoomPlanTask reports success. Both paths then call loadRooms, which rebuilds
     * the tabs from the database and may finish the activity if no room is left.
     */
    private void deleteRoomChoice() {
        ArrayList<MyListDialog.MyListOption> arrayList = new ArrayList<>();
        arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_PLAN_DELETE_DEVICE, ctx.getString(R.string.hide), ctx.getString(R.string.room_plan_hide_des), MyIcons.Companion.getBan()));
        arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_PLAN_DELETE_FOREVER, ctx.getString(R.string.delete), ctx.getString(R.string.room_plan_delete_des), MyIcons.Companion.getTrash()));
        MyListDialog d = new MyListDialog(ctx, arrayList) {
            @Override
            public void onListItemClick(int position) {
                if (position == MyListDialog.MyListOption.ROOM_PLAN_DELETE_DEVICE) {
                    myEstablishment.deleteRoom(tabs, selectedRoomView);
                    loadRooms();
                } else if (position == MyListDialog.MyListOption.ROOM_PLAN_DELETE_FOREVER) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(R.string.valid, R.string.back, selectedRoomView.getName(),
                            getString(R.string.confirm_delete_configuration),
                            ctx) {
                        @Override
                        public void onValid() {
                            dismiss();
                            new DeleteRoomPlanTask(ctx, selectedRoomView.getCloudId()) {
                                @Override
                                public void onSuccess() {
                                    myEstablishment.deleteRoom(tabs, selectedRoomView);
                                    loadRooms();
                                }
                            }.execute();
                        }

                        @Override
                        public void onCancel() {
                            dismiss();
                        }
                    };
                    confirmDialog.show();
                }
            }
        };
        d.show();
    }

    /**
     * Shared by create and rename. For a new room the prompt is prefilled with the room label and
     * the next number; for example, with 2 rooms it proposes the label followed by "3". Blank
     * input returns false, so nothing is created or renamed.
     */
    public void newRoom(RoomView roomView) {
        PromptDialog pl = new PromptDialog(ctx,
                roomView == null ? R.string.new_room : R.string.edit,
                roomView == null ? getString(R.string.room) + " " + (myEstablishment.getRooms().size() + 1) : roomView.getName(), InputType.TYPE_CLASS_TEXT, 0) {
            @Override
            public boolean onOkClicked(String value, boolean brut) {
                if (value.trim().isEmpty()) {
                    return false;
                }
                if (roomView == null) {
                    // The new room starts with scale 1 and no forms. It reaches the database and
                    // the tabs only through doInBackgroundCreate, after the server has created it.
                    RoomView d = new RoomView(0, 0, value, 1f, new ArrayList<>());
                    doInBackgroundCreate(d);
                } else {
                    // A rename updates the database row directly and rebuilds the tab's custom
                    // view with the new name.
                    roomView.setName(value);
                    MyApplication.getInstance().getDatabase().roomHelper.update(roomView);
                    try {
                        // If the room is not found, indexOf gives -1 and getTabAt returns null;
                        // the resulting exception is caught and only logged, so the tab keeps its
                        // old label.
                        int sel = myEstablishment.getRooms().indexOf(roomView);
                        SectionsPagerAdapter.TabBookingItem tabBookingItem = new SectionsPagerAdapter.TabBookingItem(0, roomView.getName(), "#111111", tabs.getContext());
                        tabs.getTabAt(sel).setCustomView(null);
                        tabs.getTabAt(sel).setCustomView(tabBookingItem.view);
                    } catch (Exception ignored) {
                        Debug.e("MyDialog", "Exception : can't select tab");
                    }
                }
                return true;
            }
        };
        pl.show();
    }

    /**
     * Highlights one tab by the background alpha of its text. With select true it first calls
     * itself with false for every room to dim all tabs to alpha 100, then sets the chosen tab to
     * 255. For 3 rooms and position 1, tabs 0, 1 and 2 are dimmed and tab 1 is then raised. Tabs
     * without a custom view are skipped.
     */
    private void tabSelected(int position, boolean select) {
        if (select) {
            for (int i = 0; i < myEstablishment.getRooms().size(); i++) {
                tabSelected(i, false);
            }
        }
        if (tabs.getTabAt(position) != null && tabs.getTabAt(position).getCustomView() != null) {
            TextView tv = tabs.getTabAt(position).getCustomView().findViewById(R.id.tab_text);
            if (select)
                tv.getBackground().setAlpha(255);
            else
                tv.getBackground().setAlpha(100);
        }
    }

    /**
     * Offers five decor elements. The index picked maps to a fixed drawable name and fixed numbers
     * for the FormView. They are added with promptNumber false, so they get no table number and
     * are never coloured or booked.
     */
    private void newDecor() {
        ListDialog ld = new ListDialog(this);
        ld.setItems(new CharSequence[]{"Mur", "Plateau de bar", "Plante", "Arbre", "Piscine"}, (dialog, which) -> {
            if (which == 0) {   // Mur
                FormView element = new FormView(0, ctx, "drawable/wall", 0, null, 37, 150, 10, 10, 0);
                addRoomElement(element, false);
            } else if (which == 1) {    // Plateau de bar
                FormView element = new FormView(0, ctx, "drawable/room_item_bar", 0, null, 225, 75, 10, 10, 0);
                addRoomElement(element, false);
            } else if (which == 2) {    // Plante
                FormView element = new FormView(0, ctx, "drawable/plant", 0, null, 75, 75, 10, 10, 0);
                addRoomElement(element, false);
            } else if (which == 3) {    // Arbre
                FormView element = new FormView(0, ctx, "drawable/tree", 0, null, 225, 225, 10, 10, 0);
                addRoomElement(element, false);
            } else if (which == 4) {    // Piscine
                FormView element = new FormView(0, ctx, "drawable/room_item_pool", 0, null, 300, 150, 10, 10, 0);
                addRoomElement(element, false);
            }
        });
        ld.show();
    }

    /**
     * Offers six seating elements. Each carries a type string (TYPE_TABLE, TYPE_BAR or
     * TYPE_TRANSAT) that later keys the sale method preference read by onSearchTable. They are
     * added with promptNumber true, so a table number is asked for.
     */
    private void newLocation() {
        ArrayList<MyListDialog.MyListOption> arrayList = new ArrayList<>();
        arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_ITEM_RECT2_TABLE, "TABLE / Carr\u00e9e 2 personnes", null, MyIcons.Companion.getUtensils()));
        arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_ITEM_RECT4_TABLE, "TABLE / Rectangulaire 4 personnes", null, MyIcons.Companion.getUtensils()));
        arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_ITEM_RECT8_TABLE, "TABLE / Rectangulaire 8 personnes", null, MyIcons.Companion.getUtensils()));
        arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_ITEM_BARCHAIR, "BAR / Chaise 1 personne", null, MyIcons.Companion.getUtensils()));
        arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_ITEM_BARREL, "BAR / Tonneau", null, MyIcons.Companion.getUtensils()));
        arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_ITEM_TRANSAT1, "TRANSAT / Transat 1 personne", null, MyIcons.Companion.getChair()));
        MyListDialog ld = new MyListDialog(this, arrayList) {
            @Override
            public void onListItemClick(int position) {
                if (position == MyListDialog.MyListOption.ROOM_ITEM_RECT2_TABLE) {
                    FormView element = new FormView(0, ctx, "drawable/table_2", 0, "TYPE_TABLE", 150, 150, 10, 10, 0);
                    addRoomElement(element, true);
                } else if (position == MyListDialog.MyListOption.ROOM_ITEM_RECT4_TABLE) {
                    FormView element = new FormView(0, ctx, "drawable/table_4", 0, "TYPE_TABLE", 150, 150, 10, 10, 0);
                    addRoomElement(element, true);
                } else if (position == MyListDialog.MyListOption.ROOM_ITEM_RECT8_TABLE) {
                    FormView element = new FormView(0, ctx, "drawable/table_8", 0, "TYPE_TABLE", 300, 150, 10, 10, 0);
                    addRoomElement(element, true);
                } else if (position == MyListDialog.MyListOption.ROOM_ITEM_BARCHAIR) {
                    FormView element = new FormView(0, ctx, "drawable/room_item_chair", 0, "TYPE_BAR", 75, 75, 10, 10, 0);
                    addRoomElement(element, true);
                } else if (position == MyListDialog.MyListOption.ROOM_ITEM_BARREL) {
                    FormView element = new FormView(0, ctx, "drawable/item_room_bartable", 0, "TYPE_BAR", 150, 150, 10, 10, 0);
                    addRoomElement(element, true);
                } else if (position == MyListDialog.MyListOption.ROOM_ITEM_TRANSAT1) {
                    FormView element = new FormView(0, ctx, "drawable/room_item_transat1", 0, "TYPE_TRANSAT", 150, 150, 10, 10, 0);
                    addRoomElement(element, true);
                }
            }
        };
        ld.show();
    }

    /**
     * logManager is created here, bound to the action view of menu_log, so every other use of it
     * checks for null until the menu exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ResponsiveMenuManager responsiveMenuManager = createResponsiveOptionsMenu(menu, R.menu.activity_room);
        /* LOG */
        logManager = new LogManager(this, responsiveMenuManager.getActionViewButton(R.id.menu_log), false) {
            @Override
            public void onLogged() {
            }
        };
        logManager.initialize();
        logManager.updateLogButton();
        return true;
    }

    /**
     * The element is deleted on the server first. The view, its entry in the room's forms and the
     * layer are changed only in the success callback, which then reloads the room and saves, so a
     * failed request leaves the plan unchanged.
     */
    private void removeRoomElement(FormView v) {
        new RemoveRoomPlanElementTask(ctx, v.getCloudId()) {
            @Override
            public void onSuccess(JSONObject object) throws JSONException {
                mDragLayer.removeView(v);
                selectedRoomView.getForms().remove(v);
                loadSelectedRoom();
                save();
            }
        }.execute();
    }

    /**
     * Edit menu for one element. Delete and duplicate are always offered; the sale method choice
     * appears only for numbered elements. A duplicate is a copy that goes through addRoomElement
     * and gets the number prompt if the original had a table number.
     */
    public void onEditLocationSelected(FormView v) {
        ArrayList<MyListDialog.MyListOption> arrayList = new ArrayList<>();
        arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_ITEM_REMOVE, getString(R.string.delete), null, MyIcons.Companion.getTrash()));
        if (v.getnTable() > 0) {
            arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_ITEM_SALE_METHOD, getString(R.string.sale_method), null, MyIcons.Companion.getEdit()));
        }
        arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_ITEM_DUPLICATE, getString(R.string.duplicate), null, MyIcons.Companion.getClone()));
        MyListDialog ld = new MyListDialog(this, arrayList) {
            @Override
            public void onListItemClick(int position) {
                if (position == MyListDialog.MyListOption.ROOM_ITEM_REMOVE) {
                    removeRoomElement(v);
                } else if (position == MyListDialog.MyListOption.ROOM_ITEM_DUPLICATE) {
                    FormView element = v.copy();
                    addRoomElement(element, element.getnTable() > 0);
                } else if (position == MyListDialog.MyListOption.ROOM_ITEM_SALE_METHOD) {
                    placementSM(v.getType());
                }
            }
        };
        // Only numbered elements get a title, made of the type's string resource followed by the
        // number, and a subtitle of "#" followed by the cloud id.
        if (v.getnTable() > 0) {
            ld.setSubTitle("#" + v.getCloudId());
            if (v.getnTable() > 0) {
                ld.setTitle(Tools.getStringResourceByName(this, v.getType()) + " - " + v.getnTable());
            } else {
                ld.setTitle(Tools.getStringResourceByName(this, v.getType()));
            }
        }
        ld.show();
    }

    /**
     * In edit mode a tap opens the element menu. Otherwise only numbered elements react. In
     * placement mode the tap toggles the table in the selection, and the selected look follows the
     * result of addLocation. Else, with the drawer open and the RESERVE_GESTION option, the
     * location's history for the selected date is shown; in every other case the table's note is
     * opened.
     */
    public void onClick(FormView v) {
        Debug.d(TAG, "onClick() is called");
        if (editMode) {
            Debug.d(TAG, "editMode");
            onEditLocationSelected(v);
        } else {
            if (v.getnTable() > 0) {
                Debug.d(TAG, "v.getnTable() > 0");
                if (bookingPlacement.isEnabled()) {
                    boolean isAdded = bookingPlacement.addLocation(v.getnTable());
                    v.setSelected(isAdded);
                    v.invalidate();
                } else {
                    if (isDrawerOpen() && MerchantAccount.Companion.getInstance().hasOption("RESERVE_GESTION")) {
                        openBookingDrawer();
                        locationHistoryFragment.setLocation(v, selectedDate);
                        showCustomFragment(locationHistoryFragment);
                    } else {
                        onSearchTable(v.getType(), v.getnTable());
                    }
                }
            }
        }
    }

    /**
     * Loads data now and schedules the next run. onResume starts the loop and onPause stops it, so
     * refreshing happens only while the screen is in front.
     */
    public void setRefreshTimer() {
        Debug.d(TAG, "setRefreshTimer() is called");
        loadData();
        handler.postDelayed(runnable, interval);
    }

    /**
     * Does nothing in edit mode or while a WebSocket request is outstanding. Notes come from the
     * multipos server when this device is a multipos client, and from the local database
     * otherwise. Both paths end by recolouring the tables and redrawing the bookings.
     */
    public void loadData() {
        if (editMode) {
            return;
        }
        if (isLoading) {
            return;
        }
        Debug.d(TAG, "loadData() is called");
        if (MultiPosClientService.isMultiposClientActive(this)) {
            // Asks for the note list with 0 as its second argument and the logged operator's id.
            WebSocketTask d = new WebSocketTask(WebSocketTask.getListNotes(this, 0, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID())) {
                @Override
                public void onResponseCallback(JsonObject response) {
                    Debug.d(TAG, "getNotes() sendTask is finished");
                    // Starts from an empty list. An empty response or a parse failure therefore
                    // shows every table as free, instead of keeping the previous notes.
                    notes = new ArrayList<>();
                    try {
                        Debug.d(TAG, "GsonBuilder start");
                        if (response.getAsJsonObject("response").getAsJsonArray("list").size() > 0) {
                            // Only fields carrying the Gson @Expose annotation are read from the
                            // JSON.
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            notes = gson.fromJson(response.getAsJsonObject("response").getAsJsonArray("list").toString(), new TypeToken<ArrayList<NoteTicket>>() {
                            }.getType());
                        }
                        Debug.d(TAG, "GsonBuilder end notes = " + notes.size());
                    } catch (Exception e) {
                        Debug.e(TAG, "Exception " + e.getMessage());
                    }
                    // The response arrives outside the UI thread, so the flag reset and the view
                    // updates are moved onto it.
                    runOnUiThread(() -> {
                        isLoading = false;
                        loadTableOnScreen();
                        loadScreenBookings(selectedDate, selectedBookingServiceID);
                    });
                }
            };
            // Without a running client service, or when the socket does not take the request, it
            // is never sent and isLoading is left unset, so a later refresh can try again.
            if (MyApplication.getInstance().getMultiposClientservice() != null) {
                Debug.d(TAG, "getNotes() sendTask is called");
                // isLoading takes the result of sendTask, so it becomes true only when the request
                // was actually taken.
                isLoading = MyApplication.getInstance().getMultiposClientservice().sendTask(getApplicationContext(), d);
            }
        } else {
            // getNotes runs as the callable, and the second lambda receives its list to store and
            // draw; this path leaves isLoading untouched.
            Observable.Companion.fromCallable(this::getNotes, notes1 -> {
                this.notes = notes1;
                Debug.d(TAG, "getNotes() is finished / notes = " + this.notes.size());
                loadTableOnScreen();
                loadScreenBookings(selectedDate, selectedBookingServiceID);
                return null;
            });
        }
    }

    /**
     * Reads the notes from the local database for the logged operator, with the fixed arguments 0,
     * 1 and false.
     */
    private ArrayList<NoteTicket> getNotes() {
        Debug.d(TAG, "getNotes() is called");
        return MyApplication.getInstance().getDatabase().sharedNoteHelper.get(0, 1, false, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID());
    }

    /**
     * Brings the screen up to date after returning from another screen. The presentation display
     * is updated, a visible booking fragment reloads, TakeNoteActivity's opened note is reset to
     * -99 (which onSearchTable compares with blocked notes), the refresh loop starts and the
     * bookings are drawn.
     */
    @Override
    public void onResume() {
        Debug.d(TAG, "onResume() is called");
        super.onResume();
        SnackBarWrapper.showPrintTicket(findViewById(R.id.coordinator), this, SnackBarWrapper.SNACKBAR_STANDARD_DURATION);
        if (homePresentationManager == null) {
            homePresentationManager = new HomePresentationManager(this);
        }
        homePresentationManager.updatePresentation(true);
        if (locationHistoryFragment != null && locationHistoryFragment.isVisible()) {
            locationHistoryFragment.loadBookings(false);
        } else if (selectAcceptedBookingsFragment != null && selectAcceptedBookingsFragment.isVisible()) {
            selectAcceptedBookingsFragment.loadBookings(false);
        }
        TakeNoteActivity.setNoteOpened(-99);
        setRefreshTimer();
        loadScreenBookings(selectedDate, selectedBookingServiceID);
    }

    /**
     * Switches the presentation display off while this screen is not visible; onResume switches it
     * back on.
     */
    @Override
    public void onStop() {
        super.onStop();
        Debug.d(TAG, "onStop() is called");
        if (homePresentationManager != null) {
            homePresentationManager.updatePresentation(false);
        }
    }


    @Override
    protected void onDestroy() {
        Debug.d(TAG, "onDestroy() is called");
        // The presentation is dismissed before the activity is destroyed; it exists only if
        // onResume ran at least once.
        if (homePresentationManager != null) {
            homePresentationManager.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Stops the refresh loop. Clearing isLoading lets the next onResume send a new request even if
     * the last WebSocket reply never came.
     */
    @Override
    public void onPause() {
        Debug.d(TAG, "onPause() is called");
        super.onPause();
        handler.removeCallbacks(runnable);
        isLoading = false;
    }

    /**
     * Does nothing in edit mode. With a cache it only redraws; otherwise it asks the API for the
     * bookings of one day (from_date and to_date are both that day) and one service. min_date is
     * one hour before the current time, not before centralDate; for example, at 14:30 it is 13:30
     * in DEFAULT_DATE_PATTERN.
     */
    private void loadScreenBookings(Date centralDate, int idBookingService) {
        Debug.d(TAG, "loadScreenBookings() is called");
        if (editMode) {
            return;
        }
        if (screenBookings != null) {
            displayBookingsOnScreen();
        } else {
            String date = Tools.secondsToString(centralDate.getTime(), Tools.DATE_PATTERN);
            try {
                JSONObject params = new JSONObject();
                params.put("from_date", date);
                params.put("to_date", date);
                params.put("id_booking_service", idBookingService);
                SimpleDateFormat sdf = new SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault());
                Calendar c = Calendar.getInstance();
                c.add(Calendar.MINUTE, -(60));
                Date minDate = c.getTime();
                params.put("min_date", sdf.format(minDate));

                new ApiFulleAppsAsyncTask(this) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // A null response leaves screenBookings null, so the next call fetches
                        // again. onError leaves it null the same way.
                        if (response == null) {
                            return;
                        }
                        // If parsing fails part way, the bookings read so far are kept and drawn.
                        screenBookings = new ArrayList<>();
                        try {
                            for (int i = 0; i < response.getJSONArray("list").length(); i++) {
                                screenBookings.add(new Booking(response.getJSONArray("list").getJSONObject(i).toString()));
                            }
                        } catch (JSONException e) {
                            Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
                        }
                        displayBookingsOnScreen();
                    }

                    @Override
                    public void onError() {

                    }
                }.executeRoutine(new ApiFulleApps(this).getBookings(params), null);
            } catch (JSONException e) {
                Debug.d(TAG, "JSONException " + e.getMessage());
            }
        }
    }

    /**
     * Resets the booking state of every form, telling it whether the selected day is today. Each
     * location number of each booking is then attached to the first form with that table number;
     * for example, a booking on tables 4 and 7 is added to both forms. Numbers not present in this
     * room are skipped, and unnumbered forms (0) never match.
     */
    private void displayBookingsOnScreen() {
        Debug.d(TAG, "displayBookingsOnScreen() is called");
        if (selectedRoomView == null) {
            return;
        }
        if (screenBookings == null) {
            return;
        }
        Debug.d(TAG, "bookings.size = " + screenBookings.size());
        String selectedDate_s = Tools.secondsToString(selectedDate.getTime(), Tools.DATE_PATTERN);
        String TODAY = Tools.today();
        for (FormView f : selectedRoomView.getForms()) {
            f.initBooking(selectedDate_s.equals(TODAY));
        }
        try {
            for (Booking booking : screenBookings) {
                if (booking.getJSONArray("locations").length() > 0) {
                    for (int j = 0; j < booking.getJSONArray("locations").length(); j++) {
                        int nTable = booking.getJSONArray("locations").getInt(j);
                        for (FormView f : selectedRoomView.getForms()) {
                            if (f.getnTable() > 0 && nTable == f.getnTable()) {
                                f.addBooking(booking);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Debug.d(TAG, "JSONException " + e.getMessage());
        }
        for (FormView f : selectedRoomView.getForms()) {
            f.invalidate();
        }
    }

    /**
     * Recolours the tables from the cached notes. Every form is first reset to #333333 with 0
     * people. Then, for each numbered form, the first note listing that table number sets its
     * colour and people count, and the search stops. Location values of 0 or below are ignored.
     * Every form is then reinitialised and redrawn.
     */
    private void loadTableOnScreen() {
        if (editMode) {
            return;
        }
        if (selectedRoomView == null) {
            return;
        }
        if (notes != null) {
            Debug.d(TAG, "loadTableOnScreen() is called");
            for (FormView f : selectedRoomView.getForms()) {
                f.setColor("#333333");
                f.setPeople(0);
            }
            for (FormView f : selectedRoomView.getForms()) {
                if (f.getnTable() > 0) {
                    boolean busy = false;
                    for (NoteTicket n : notes) {
                        if (n.getLocations() != null) {
                            for (int i : n.getLocations().getIntValues()) {
                                if (i > 0) {
                                    if (f.getnTable() == i) {
                                        busy = true;
                                        // Green is the default for a busy table. An ONGOING note
                                        // whose sale method has kitchen level 2 takes instead the
                                        // colour of the kitchen level matching its current sent
                                        // position, and stays green if no level matches.
                                        String color = "#2ecc71";
                                        if (n.getLevel() == NoteTicket.ONGOING && n.getSaleMethod().getKitchenLevel() == 2) {
                                            KitchenLevel kt = getKitchenLevelByID(n.getCurrentSendedPosition());
                                            if (kt != null) {
                                                color = kt.getColor();
                                            }
                                        }
                                        f.setColor(color);
                                        f.setPeople(n.nPeople);
                                        break;
                                    }
                                }
                            }
                        }
                        if (busy) {
                            break;
                        }
                    }
                }
            }
            for (FormView f : selectedRoomView.getForms()) {
                f.init(false);
                f.invalidate();
            }
            Debug.d(TAG, "loadTableOnScreen() is finished");
        }
    }

    /**
     * Linear search by id; returns null when the list was never loaded or has no match.
     */
    private KitchenLevel getKitchenLevelByID(long id) {
        if (kitchenLevels != null) {
            for (KitchenLevel kt : kitchenLevels) {
                if (kt.getId() == id) {
                    return kt;
                }
            }
        }
        return null;
    }

    /**
     * Chooses which sale method opens notes for one element type. The choice is stored as a long
     * under ROOM_PLAN_TYPE_SM_ followed by the type, and the stored method is shown in bold. Each
     * option's id is its index, so the tapped position maps straight back into elements.
     */
    private void placementSM(final String type) {
        final String pref = LocalPreferenceConstant.ROOM_PLAN_TYPE_SM_ + type;
        long action = LocalPreferenceManager.getInstance(ctx).getLong(pref, 0L);
        List<SaleMethod> elements = MyApplication.getInstance().getDatabase().saleMethodHelper.getEnabledInBilling();
        ArrayList<MyListDialog.MyListOption> arrayList = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) {
            MyListDialog.MyListOption myListOption = new MyListDialog.MyListOption(i, elements.get(i).getName(), null, null);
            if (action == elements.get(i).getId()) {
                myListOption.setBold(true);
            }
            arrayList.add(myListOption);
        }
        MyListDialog d = new MyListDialog(ctx, arrayList) {
            @Override
            public void onListItemClick(int position) {
                LocalPreferenceManager.getInstance(ctx).putLong(pref, elements.get(position).getId());
            }
        };
        d.setTitle(String.format(getString(R.string.error_placment_sale_method), Tools.getStringResourceByName(this, type)));
        d.show();
    }

    /**
     * Opens the note of a table. Nothing happens until a sale method has been chosen for this
     * element type through placementSM, since a stored id of 0 or below returns at once.
     * GetTableTask then reports an existing note, no note, or an error.
     */
    @Override
    public void onSearchTable(String type, int nTable) {
        Debug.d(TAG, "searchTable() is called / " + nTable);
        String pref = LocalPreferenceConstant.ROOM_PLAN_TYPE_SM_ + type;
        Debug.d(TAG, "pref " + pref);
        long idSaleMethod = LocalPreferenceManager.getInstance(ctx).getLong(pref, 0L);
        if (idSaleMethod <= 0) {
            return;
        }
        GetTableTask d = new GetTableTask(getProgressDialog()) {
            @Override
            public void onSuccess(NoteTicket n) {
                Debug.d(TAG, "GetTableTask onSuccess noteTicket / " + n.toString());
                // A note blocked on another device is refused, except when it is the note this app
                // reports as open.
                if (n.blocked) {
                    if (TakeNoteActivity.NOTE_OPENED != n.getIdNote()) {
                        new MyAlertDialog(n.blockedDevice != null ? n.blockedDevice.deviceName + " / " + n.blockedDevice.nLog : null, ctx.getString(R.string.error_used_note), ctx, () -> null).show();
                        return;
                    }
                }
                // Without permission 8 an operator may only open notes whose log id is their own.
                if (!MyApplication.getInstance().getUserLogManager().hasPermission(8)) {
                    if (MyApplication.getInstance().getUserLogManager().getLoggedOperatorID() != n.getIDLog()) {
                        AlertView.showError(R.string.error_authorization_log, ctx);
                        return;
                    }
                }
                AnalyticsManager.INSTANCE.addCustomAnalytic(ctx, "edit", "room_plan_note");
                // ONGOING notes open in TakeNoteActivity with their own sale method; PAYABLE notes
                // open in MovementActivity in edit mode. Notes at any other level open nothing.
                if (n.getLevel() == NoteTicket.ONGOING) {
                    Intent i = new Intent(ctx, TakeNoteActivity.class);
                    i.putExtra("NOTE", n.getIdNote());
                    i.putExtra("SALE_METHOD", n.getSaleMethod().getId());
                    startActivity(i);
                } else if (n.getLevel() == NoteTicket.PAYABLE) {
                    Intent i = new Intent(ctx, MovementActivity.class);
                    i.putExtra("NOTE", n.getIdNote());
                    i.putExtra("EDIT_MODE", 1);
                    startActivity(i);
                }
            }

            @Override
            public void onNotFound() {
                Debug.d(TAG, "GetTableTask onNotFound");
                AnalyticsManager.INSTANCE.addCustomAnalytic(ctx, "new", "room_plan_note");
                Intent i = new Intent(ctx, TakeNoteActivity.class);
                i.putExtra("SALE_METHOD", idSaleMethod);
                ArrayList<Integer> locations = new ArrayList<>();
                locations.add(nTable);
                i.putExtra("LOCATIONS", locations);
                startActivity(i);
            }

            @Override
            public void onError() {
                Debug.e(TAG, "GetTableTask onError");
            }
        };
        d.launch(DragActivity.this, -99, idSaleMethod, nTable);
    }

    /**
     * Marks the selected booking as ACCEPTED and attaches the picked tables. The tables are joined
     * with commas both into the comment and into the locations field; for example, [3,5] gives the
     * room plan label + " / 3,5" and "3,5". A non-null answer refreshes the visible list and
     * forces the bookings to be fetched again.
     */
    private void affectPlacementBooking(ArrayList<Integer> locations) throws JSONException {
        UpdateDataLevelTask d = new UpdateDataLevelTask(ctx, bookingPlacement.getBookingSelected().getId(), Booking.ACCEPTED, ctx.getString(R.string.room_plan) + " / " + Tools.implodeInt(",", locations), 1, 0, Tools.implodeInt(",", locations)) {
            @Override
            public void onPostRequest(JSONObject response, int httpCode) {
                if (response != null) {
                    if (selectAcceptedBookingsFragment.isVisible()) {
                        selectAcceptedBookingsFragment.loadBookings(false);
                    }
                    screenBookings = null;
                    loadScreenBookings(selectedDate, selectedBookingServiceID);
                }
            }
        };
        d.execute();
    }

    /**
     * Turns a booking into a note. Its location numbers are collected, and a parse error simply
     * stops collecting. With none, the user is told to place the booking first. The first form of
     * the current room holding one of the numbers supplies the sale method; with no such form a
     * toast is shown, and a form without a sale method (0) does nothing.
     */
    public void createNoteFromBooking(Booking booking) {
        ArrayList<Integer> locations = new ArrayList<>();
        try {
            for (int j = 0; j < booking.getJSONArray("locations").length(); j++) {
                locations.add(booking.getJSONArray("locations").getInt(j));
            }
        } catch (Exception e) {
        }
        if (locations.isEmpty()) {
            AlertView.showAlert(getString(R.string.error), getString(R.string.choose_table_booking_accepted), ctx, null);
            return;
        }
        Debug.d(TAG, "location = " + locations.size());
        FormView nForm = null;
        if (selectedRoomView != null) {
            for (FormView f : selectedRoomView.getForms()) {
                if (locations.contains(f.getnTable())) {
                    nForm = f;
                    break;
                }
            }
        }
        if (nForm != null) {
            if (nForm.getIdSaleMethod() > 0) {
                FormView finalNForm = nForm;
                GetTableTask d = new GetTableTask(getProgressDialog()) {
                    // An existing note on these locations means they are in use, so no note is
                    // created.
                    @Override
                    public void onSuccess(NoteTicket n) {
                        Debug.d(TAG, "GetTableTask onSuccess noteTicket / " + n.toString());
                        AlertView.showAlert(getString(R.string.impossible_operation), getString(R.string.error_used_location), ctx, null);
                    }

                    @Override
                    public void onNotFound() {
                        Debug.d(TAG, "GetTableTask onNotFound");
                        try {
                            // With the tables free, the booking is marked FINISHED first. The note
                            // is opened only when the reply is non-null and httpCode is 1,
                            // carrying the locations, number of people and client of the booking.
                            UpdateDataLevelTask updateDataLevelTask = new UpdateDataLevelTask(ctx, booking.getId(), Booking.FINISHED,
                                    ctx.getString(R.string.room_plan) + " / " + locations.get(0), 1, 0, "") {
                                @Override
                                public void onPostRequest(JSONObject data, int httpCode) {
                                    if (data != null && httpCode == 1) {
                                        Intent i = new Intent(ctx, TakeNoteActivity.class);
                                        i.putExtra("SALE_METHOD", finalNForm.getIdSaleMethod());
                                        i.putExtra("LOCATIONS", locations);
                                        i.putExtra("N_PEOPLE", booking.getN_people());
                                        i.putExtra("CLIENT", booking.getClient().getId());
                                        startActivity(i);
                                    }
                                }
                            };
                            updateDataLevelTask.execute();
                        } catch (JSONException e) {
                            Debug.e(TAG, "JSONException " + e.getMessage());
                        }
                    }

                    @Override
                    public void onError() {
                        Debug.e(TAG, "GetTableTask onError");
                    }
                };
                d.launch(this, -99, nForm.getIdSaleMethod(), locations);
            }
        } else
            Toast.makeText(ctx, R.string.impossible_operation, Toast.LENGTH_SHORT).show();
    }

    /**
     * Import and share are edit mode actions; log and bookings are live mode actions. The room
     * edit row is toggled here too, since this runs whenever the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(R.id.menu_import) != null) {
            menu.findItem(R.id.menu_import).setVisible(editMode);
        }
        if (menu.findItem(R.id.menu_share) != null) {
            menu.findItem(R.id.menu_share).setVisible(editMode);
        }
        if (menu.findItem(R.id.menu_log) != null) {
            menu.findItem(R.id.menu_log).setVisible(!editMode);
        }
        if (menu.findItem(R.id.menu_bookings) != null) {
            menu.findItem(R.id.menu_bookings).setVisible(!editMode);
        }
        if (LinearLayoutMenu != null) {
            LinearLayoutMenu.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
        return true;
    }

    /**
     * In edit mode, leaving first saves all rooms to the database and then synchronises them in
     * the background with _RoomPlanSync. The activity closes only when that returns true; a false
     * result or a throwable keeps the user here with an error toast. Outside edit mode, an open
     * end drawer is closed before leaving.
     */
    @Override
    public void onBackPressed() {
        if (editMode) {
            save();
            if (getProgressDialog() != null) {
                getProgressDialog().setTitle(ctx.getString(R.string.synchronize_rooms));
                getProgressDialog().show();
            }
            Observable.Companion.fromCallable(this::doInBackgroundSave, r -> {
                if (getProgressDialog() != null) {
                    getProgressDialog().dismiss();
                }
                if (r) {
                    Toast.makeText(ctx, R.string.saved_configuration, Toast.LENGTH_SHORT).show();
                    super.onBackPressed();
                } else {
                    Toast.makeText(ctx, R.string.error_synchronize, Toast.LENGTH_SHORT).show();
                }
                return null;
            }, throwable -> {
                if (getProgressDialog() != null) {
                    getProgressDialog().dismiss();
                }
                Debug.e(TAG, "Throwable " + throwable.getMessage());
                Toast.makeText(ctx, R.string.error_synchronize, Toast.LENGTH_SHORT).show();
                return null;
            });
        } else {
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.END)) {
                mDrawerLayout.closeDrawer(mDrawerLinear);
            } else {
                super.onBackPressed();
            }
        }
    }

    private boolean doInBackgroundSave() {
        _RoomPlanSync roomPlanSync = new _RoomPlanSync(ctx);
        return roomPlanSync.execute();
    }

    /**
     * A room is created on the server first, from its JSON. Only a positive returned id leads to
     * storing the cloud id, inserting the row (insert's result becomes the local id), adding a tab
     * and selecting it. Selecting the tab runs the tab listener, which loads the room. An id of 0
     * or below stores nothing.
     */
    private void doInBackgroundCreate(RoomView roomView) {
        if (getProgressDialog() != null) {
            getProgressDialog().setTitle(ctx.getString(R.string.synchronize_rooms));
            getProgressDialog().show();
        }
        Observable.Companion.fromCallable(() -> {
            _RoomPlanSync roomPlanSync = new _RoomPlanSync(ctx);
            return roomPlanSync.create(roomView.getJSON(ctx));
        }, id -> {
            if (getProgressDialog() != null) {
                getProgressDialog().dismiss();
            }
            if (id > 0) {
                roomView.setCloudId(id);
                roomView.setId(MyApplication.getInstance().getDatabase().roomHelper.insert(roomView));
                myEstablishment.addRoom(ctx, tabs, roomView);
                try {
                    tabs.getTabAt(myEstablishment.getRooms().size() - 1).select();
                } catch (Exception ignored) {
                    Debug.e(TAG, "Exception : can't select tab");
                }
                Toast.makeText(ctx, R.string.saved_configuration, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ctx, R.string.error_synchronize, Toast.LENGTH_SHORT).show();
            }
            return null;
        }, throwable -> {
            Toast.makeText(ctx, R.string.error_synchronize, Toast.LENGTH_SHORT).show();
            Debug.e(TAG, "Throwable " + throwable.getMessage());
            if (getProgressDialog() != null) {
                getProgressDialog().dismiss();
            }
            return null;
        });
    }

    /**
     * Bookings need the RESERVE_GESTION option on the merchant account. With it, the drawer is
     * toggled, and while the container is visible the list item of the bottom navigation is
     * selected; through its listener that shows the list fragment.
     */
    public void onClickBookingsBtn() {
        if (MerchantAccount.Companion.getInstance().hasOption("RESERVE_GESTION")) {
            if (isDrawerOpen()) {
                closeBookingDrawer();
            } else {
                openBookingDrawer();
            }
            if (fragmentContainerView.getVisibility() == View.VISIBLE) {
                bottomNavigationView.setSelectedItemId(R.id.menu_list_bookings);
            }
        } else {
            AlertView.showAlert(getString(R.string.bookings), getString(R.string.unavailable_feature), this, null);
        }
    }

    /**
     * Shared by the toolbar and the bottom navigation. Home goes through onBackPressed, so in edit
     * mode it synchronises before closing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle menu and bottom navigation item clicks here.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.menu_bookings) {
            onClickBookingsBtn();
        } else if (id == R.id.menu_log) {
            if (logManager != null) {
                logManager.logIn(false);
            }
        } else if (id == R.id.menu_import) {
            importRoom();
        } else if (id == R.id.menu_share) {
            shareRoom();
        } else if (id == R.id.menu_new_booking) {
            showCustomFragment(createBookingFragment);
        } else if (id == R.id.menu_list_bookings) {
            showCustomFragment(selectAcceptedBookingsFragment);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With a DrawerLayout the state is that of the end drawer; without one, the visibility of the
     * fragment container stands for it.
     */
    private boolean isDrawerOpen() {
        if (mDrawerLayout != null) {
            return mDrawerLayout.isDrawerOpen(Gravity.END);
        } else {
            return fragmentContainerView.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * Edit mode never shows the booking panel, so closing and opening both do nothing there.
     */
    private void closeBookingDrawer() {
        if (!editMode) {
            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawer(mDrawerLinear);
            } else {
                fragmentContainerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns early when already open, so callers may call it freely before switching fragments.
     */
    private void openBookingDrawer() {
        if (isDrawerOpen()) {
            return;
        }
        if (!editMode) {
            if (mDrawerLayout != null) {
                mDrawerLayout.openDrawer(Gravity.END);
            } else {
                fragmentContainerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the booking into the create fragment and shows it for editing.
     */
    @Override
    public void swipeCreateModifyBooking(Booking booking) {
        createBookingFragment.setBooking(booking);
        showCustomFragment(createBookingFragment);
    }

    @Override
    public void onCancelModifyBooking() {
        showCustomFragment(selectAcceptedBookingsFragment);
        updateBookingList();
    }

    @Override
    public void onSuccessCreateBooking() {
        showCustomFragment(selectAcceptedBookingsFragment);
        updateBookingList();
    }

    /**
     * Shows one booking fragment, adding it to fragment_booking on first use, and hides every
     * other added fragment in the same transaction. A single commit therefore switches them with
     * one fade.
     */
    private void showCustomFragment(Fragment fragment) {
        Debug.d(TAG, "showCustomFragment() is called");
        Debug.d(TAG, fragment.toString());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in_fast, R.anim.fade_out_fast);
        if (fragment.isAdded()) { // if the fragment is already in container
            transaction.show(fragment);
        } else { // fragment needs to be added to frame container
            transaction.add(R.id.fragment_booking, fragment);
        }
        // Hide all other fragments
        for (Fragment otherFragment : fragments) {
            if (!otherFragment.equals(fragment) && otherFragment.isAdded()) {
                transaction.hide(otherFragment);
            }
        }
        transaction.commit();
    }

    /**
     * Enters placement mode for a booking. The selection is shown on the current forms, and the
     * bookings of that booking's date and service are fetched for display, while selectedDate
     * itself is left unchanged. The drawer closes so the plan can be tapped.
     */
    public void placeBooking(Booking booking) {
        Debug.d(TAG, "placeBooking() is called");
        Debug.d(TAG, "getReference = " + booking.getReference());
        Debug.d(TAG, "getDateExecution = " + booking.getDateExecution());
        Toast.makeText(ctx, getString(R.string.choose_table_booking_accepted), Toast.LENGTH_SHORT).show();
        bookingPlacement.setBookingSelected(booking);
        bookingPlacement.setEnabled(true);
        bookingPlacement.refreshSelected(selectedRoomView.getForms());
        screenBookings = null;
        loadScreenBookings(booking.getDateCalendarExecution().getTime(), booking.getServiceID());
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mDrawerLinear);
        }
    }

    /**
     * Two import sources: the list of this account's saved plans, or a share code typed by the
     * user.
     */
    private void importRoom() {
        ArrayList<MyListDialog.MyListOption> arrayList = new ArrayList<>();
        arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_PLAN_IMPORT_LIST, ctx.getString(R.string.room_plan_import_list), ctx.getString(R.string.room_plan_import_list_des), MyIcons.Companion.getDownload()));
        arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.ROOM_PLAN_IMPORT_CODE, ctx.getString(R.string.room_plan_import_code), ctx.getString(R.string.room_plan_import_code_des), MyIcons.Companion.getDownload()));
        MyListDialog d = new MyListDialog(ctx, arrayList) {
            @Override
            public void onListItemClick(int position) {
                if (position == MyListDialog.MyListOption.ROOM_PLAN_IMPORT_LIST) {
                    importRoomFromPos();
                } else if (position == MyListDialog.MyListOption.ROOM_PLAN_IMPORT_CODE) {
                    importRoomByCode();
                }
            }
        };
        d.show();
    }

    /**
     * Lists only the remote rooms not already stored locally, checked by their remote id. Each
     * option's id is its index in the response, so the tapped position reads the matching object
     * back. The room is rebuilt with its scale parsed from a string and its forms from the "room"
     * array. doInBackgroundCreate then creates it on the server and stores the returned cloud id.
     * Any exception here is dropped silently.
     */
    private void displayRoomFromPos(JSONArray response) throws JSONException {
        ArrayList<MyListDialog.MyListOption> arrayList = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            MyListDialog.MyListOption myListOption = new MyListDialog.MyListOption(i, response.getJSONObject(i).getString("name"), null, null);
            if (!MyApplication.getInstance().getDatabase().roomHelper.isset(response.getJSONObject(i).getLong("id"))) {
                arrayList.add(myListOption);
            }
        }
        if (arrayList.isEmpty()) {
            AlertView.showError(R.string.no_data, ctx);
            return;
        }
        MyListDialog d = new MyListDialog(ctx, arrayList) {
            @Override
            public void onListItemClick(int position) {
                try {
                    JSONObject object = response.getJSONObject(position);
                    Debug.d("MyDialog", "object " + object);
                    RoomView roomView = new RoomView(0, object.getLong("id"), object.getString("name"), Float.parseFloat(object.getString("scale")), new ArrayList<>());
                    roomView.loadFromJson(ctx, object.getJSONArray("room"));
                    doInBackgroundCreate(roomView);
                } catch (Exception ignored) {

                }
            }
        };
        d.show();
    }

    /**
     * Fetches the saved plans with the progress dialog, and passes the "list" array on for
     * selection.
     */
    private void importRoomFromPos() {
        new ApiFulleAppsAsyncTask(getActivity()) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    displayRoomFromPos(response.getJSONArray("list"));
                } catch (JSONException e) {
                    Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
                }
            }

            @Override
            public void onError() {
            }
        }.executeRoutine(new ApiFulleApps(getActivity()).getRoomPlans(), getProgressDialog());
    }

    /**
     * Acts only when the code matches exactly one plan that is not stored locally. The copy is
     * created with a cloud id of 0, so the server gives it a new one.
     */
    private void createRoomByCode(JSONObject response) throws JSONException {
        Debug.d(TAG, "importRoomByCode() is called / response = " + response);
        if (response.getJSONArray("list").length() == 1) {
            JSONObject object = response.getJSONArray("list").getJSONObject(0);
            if (MyApplication.getInstance().getDatabase().roomHelper.isset(object.getLong("id"))) {
                return;
            }
            RoomView roomView = new RoomView(0, 0, object.getString("name"), Float.parseFloat(object.getString("scale")), new ArrayList<>());
            roomView.loadFromJson(ctx, object.getJSONArray("room"));
            doInBackgroundCreate(roomView);
        }
    }

    /**
     * The prompt always returns false and stays open; it is closed from the success callback.
     * Blank input sends nothing.
     */
    private void importRoomByCode() {
        PromptDialog d = new PromptDialog(ctx, R.string.share_code, null, InputType.TYPE_CLASS_TEXT, 0) {
            @Override
            public boolean onOkClicked(String value, boolean brut) {
                if (!value.trim().isEmpty()) {
                    new ApiFulleAppsAsyncTask(DragActivity.this.getActivity()) {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                dismiss();
                                createRoomByCode(response);
                            } catch (JSONException e) {
                                Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    }.executeRoutine(new ApiFulleApps(DragActivity.this.getActivity()).getRoomPlanByCode(value), DragActivity.this.getProgressDialog());
                }
                return false;
            }
        };
        d.show();
    }

    /**
     * Uploads the selected room. The returned code is shown to the user as the share code and
     * recorded in analytics.
     */
    public void shareRoom() {
        AddRoomPlanTask d = new AddRoomPlanTask(this, selectedRoomView) {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                if (response != null) {
                    Debug.d("AddRoomPlanTask", "response " + response.toString());
                    AnalyticsManager.INSTANCE.addCustomAnalytic(ctx, response.getString("code"), "room_plan_export");
                    AlertView.showAlert(response.getString("name"), String.format(getString(R.string.room_plan_sync_ok), response.getString("code")), ctx, null);
                }
            }
        };
        d.execute();
    }

    /**
     * Returned by each element's touch listener after the gesture detector has seen the event.
     * Because it is false, the view keeps its default handling, including long press.
     */
    public boolean onElementTouch(View v, MotionEvent event) {
        Debug.d(TAG, "onElementTouch() is called");
        Debug.d(TAG, "mLongClickStartsDrag");
        return false; // Pass along to the default handler, which should start a long-press UI sequence.
    }

    /**
     * The element is passed both as the drag source and as the dragged info, with a move action;
     * returning true consumes the long click.
     */
    public boolean startDrag(View v) {
        FormView element = (FormView) v;
        mDragController.startDrag(element, mDragLayer, element, DragController.DRAG_ACTION_MOVE);
        return true;
    }

    /**
     * Refills the drag layer with the forms of the selected room. The saved zoom for the room, or
     * 1 if none is stored, is applied after the layout pass, at pan 0,0 and without animation.
     */
    private void loadSelectedRoom() {
        if (selectedRoomView != null) {
            Debug.d(TAG, "loadSelectedRoom() is called");
            Debug.d(TAG, "selected = " + selectedRoomView.getName());
            mDragLayer.removeAllViews();
            for (FormView v : selectedRoomView.getForms()) {
                addFormView(v);
            }
            zoomLayout.post(() -> {
                float z = LocalPreferenceManager.getInstance(ctx).getFloat(LocalPreferenceConstant.ZOOM_ROOM_PLAN + "_" + selectedRoomView.getId(), 1);
                Debug.d(TAG, "ZOOM_ROOM_PLAN = " + z);
                zoomLayout.moveTo(z, 0, 0, false);
            });
        }
    }

    /**
     * Rebuilds the tabs and myEstablishment from the database, with null and -99 as the filter
     * arguments. With no room, edit mode asks for a first room and live mode finishes the
     * activity. Otherwise the first tab is highlighted.
     */
    private void loadRooms() {
        Debug.d(TAG, "loadRooms() is called");
        tabs.removeAllTabs();
        ArrayList<RoomView> rooms = MyApplication.getInstance().getDatabase().roomHelper.get(this, null, -99);
        myEstablishment = new MyEstablishment(new ArrayList<>());
        for (RoomView roomView : rooms) {
            myEstablishment.addRoom(ctx, tabs, roomView);
        }
        Debug.d(TAG, "loadRooms() is finished");
        if (myEstablishment.getRooms().isEmpty()) {
            Debug.d(TAG, "myEstablishment.getRooms().isEmpty()");
            if (editMode) {
                newRoom(null);
            } else {
                finish();
            }
        } else {
            tabSelected(0, true);
        }
    }

    /**
     * Only in edit mode. ROOM_GESTION records whether any room exists, and every room is written
     * back to the database, including the positions of its forms.
     */
    private void save() {
        if (editMode) {
            LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.ROOM_GESTION, !myEstablishment.getRooms().isEmpty());
            for (RoomView roomView : myEstablishment.getRooms()) {
                MyApplication.getInstance().getDatabase().roomHelper.update(roomView);
            }
        }
    }

    /**
     * Elements are added only to a room already known to the server (cloud id above 0); otherwise
     * nothing happens. Numbered elements ask for a table number, prefilled when copying a numbered
     * element. Non-numeric values and values of 0 or below return false and keep the prompt open.
     */
    public void addRoomElement(FormView element, boolean promptNumber) {
        if (selectedRoomView.getCloudId() > 0) {
            if (promptNumber) {
                promptLocationDialog = new PromptDialog(ctx, R.string.placment_number, element.getnTable() > 0 ? String.valueOf(element.getnTable()) : "", InputType.TYPE_CLASS_NUMBER, 0) {
                    @Override
                    public boolean onOkClicked(String input, boolean brut) {
                        int v;
                        try {
                            v = Integer.parseInt(input);
                            if (v <= 0) {
                                return false;
                            }
                        } catch (Exception e) {
                            return false;
                        }
                        element.setnTable(v);
                        syncRoomElement(element);
                        // Returns false even on valid input; the prompt stays open until
                        // syncRoomElement's success callback dismisses it.
                        return false;
                    }
                };
                promptLocationDialog.show();
            } else {
                syncRoomElement(element);
            }
        }
    }

    /**
     * Sends the element to the server. Only a positive id in the "object" of the answer adds it to
     * the room's forms and to the layer and saves; an id of 0 leaves the plan unchanged.
     */
    private void syncRoomElement(FormView element) {
        new AddRoomPlanElementTask(ctx, selectedRoomView.getCloudId(), element) {
            @Override
            public void onSuccess(JSONObject object) throws JSONException {
                if (promptLocationDialog != null && promptLocationDialog.isShowing()) {
                    promptLocationDialog.dismiss();
                }
                long id = object.getJSONObject("object").getLong("id");
                if (id > 0) {
                    element.setId(id);
                    selectedRoomView.getForms().add(element);
                    addFormView(element);
                    save();
                }
            }
        }.execute();

    }

    /**
     * Adds one element to the drag layer. It stays invisible until after the next layout pass,
     * when it is shown and positioned by the layer.
     */
    public void addFormView(FormView element) {
        element.setVisibility(View.INVISIBLE);
        // In edit mode a long press starts a drag, but only in touch mode. Otherwise, with
        // RESERVE_GESTION, it shows the location's booking history, for the placed booking's date
        // in placement mode and for today otherwise. It returns false.
        element.setOnLongClickListener(v -> {
            if (editMode) {
                if (!v.isInTouchMode()) {
                    return false;
                }
                return startDrag(v);
            } else {
                if (MerchantAccount.Companion.getInstance().hasOption("RESERVE_GESTION")) {
                    openBookingDrawer();
                    if (bookingPlacement.isEnabled()) {
                        locationHistoryFragment.setLocation((FormView) v, bookingPlacement.getBookingSelected().getDateCalendarExecution().getTime());
                    } else {
                        locationHistoryFragment.setLocation((FormView) v, Calendar.getInstance().getTime());
                    }
                    showCustomFragment(locationHistoryFragment);
                }
            }
            return false;
        });
        element.setOnTouchListener(new View.OnTouchListener() {
            // A double tap rotates the element in edit mode. A single tap is acted on only once a
            // double tap is ruled out, so a rotation does not also open the element menu.
            private final GestureDetector gestureDetector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Debug.d(TAG, "onDoubleTap");
                    if (editMode) {
                        element.rotate();
                    }
                    return super.onDoubleTap(e);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    Debug.d(TAG, "onSingleTapConfirmed");
                    onClick(element);
                    return false;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return onElementTouch(v, event);
            }
        });

        element.post(() -> {
            element.setVisibility(View.VISIBLE);
            mDragLayer.updateViewPosition(element);
        });
        // init runs before the element joins the layer; the position update waits for the posted
        // runnable above.
        element.init();
        mDragLayer.addView(element);
    }

    /**
     * Stores the new day and service and drops the cached bookings, so they are fetched again for
     * that day.
     */
    @Override
    public void onDateChanged(Date date, int idBookingService) {
        Debug.d(TAG, "onDateChanged() is called / idBookingService = " + idBookingService);
        selectedDate = date;
        selectedBookingServiceID = idBookingService;
        screenBookings = null;
        loadScreenBookings(date, idBookingService);
    }

    /**
     * A new notification reloads the booking list through the same path as a booking change.
     */
    @Override
    public void onNewNotification() {
        updateBookingList();
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }
}
