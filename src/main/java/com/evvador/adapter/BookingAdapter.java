/*
 * Adapter that lists bookings in a RecyclerView and carries out the actions a user can take on
 * them. It keeps the full loaded list and a filtered list built by a name search, and tracks
 * selected rows by their position in the filtered list. Row clicks are passed to a listener, and a
 * context menu offers editing, printing, mail, history, placing and level changes. Closing a
 * booking updates its level on the server, then picks a sale method and inserts a note before
 * opening TakeNoteActivity. Which actions appear or succeed depends on whether the host activity
 * is a BookingActivity or a DragActivity.
 */
package com.evvador.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.BookingActivity;
import com.evvador.activities.DragActivity;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.asynctask.UpdateDataLevelTask;
import com.evvador.asynctask.UpdateNotificationsTask;
import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.bookings.Booking;
import com.evvador.datas.webshop.OrderLevel;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.CreateBookingDialog;
import com.evvador.dialogs.HistoryBookingDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.manager.BookingMailManager;
import com.evvador.manager.ServiceManager;
import com.evvador.tools.DateFormatter;
import com.evvador.tools.Tools;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.ClickBookingAdapterListener;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.drawer_utility.MyIcons;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers fill the lists with addItem/addAllItems/clearAllItems and then notify the adapter
 * themselves. Selection, search, printing and level changes all read the same position-keyed
 * selection state.
 */
public class BookingAdapter extends RecyclerView.Adapter<BookingAdapter.ViewHolder> {
    private static final String TAG = "BookingAdapter";

    /**
     * Host activity. It is used for dialogs, toasts and starting activities, and is type-checked
     * to choose host-specific actions.
     */
    private final Activity context;
    /**
     * Gets row clicks, long clicks and the callback after a level change succeeds.
     */
    private final ClickBookingAdapterListener clickAdapterListener;

    /**
     * Attribute notes looked up once in the constructor; either may be null when the merchant has
     * no matching attribute, and binding checks for that.
     */
    private final InfoNote tableInfoNote;
    private final InfoNote peopleInfoNote;
    /**
     * Rows currently shown, either all of allItems or the subset matching the last search; adapter
     * positions index into this list.
     */
    private final ArrayList<Booking> items;
    /**
     * Every loaded booking, kept so that a search can be widened again without reloading.
     */
    private final ArrayList<Booking> allItems;
    /**
     * Layout resource id inflated for every row, so different screens can supply different row
     * layouts.
     */
    private final int adapterBookingLayout;
    /**
     * Selected rows keyed by position in items. Entries are only ever put as true and removed on
     * deselect, so size() equals the number of selected rows.
     */
    private final SparseBooleanArray selectedItems;

    public BookingAdapter(final Activity context, int adapterBookingLayout, ClickBookingAdapterListener clickAdapterListener) {
        super();
        this.context = context;
        this.clickAdapterListener = clickAdapterListener;
        // Both lookups run once, so attribute changes made later are not seen by an existing
        // adapter.
        this.peopleInfoNote = MyApplication.getInstance().getDatabase().infoNoteHelper.getInByID(MerchantAccount.Companion.getInstance().getID_PeopleAttribute());
        this.tableInfoNote = MyApplication.getInstance().getDatabase().infoNoteHelper.getInByID(MerchantAccount.Companion.getInstance().getID_TableAttribute());
        this.items = new ArrayList<>();
        this.allItems = new ArrayList<>();
        this.adapterBookingLayout = adapterBookingLayout;
        this.selectedItems = new SparseBooleanArray();

    }

    /**
     * Rebuilds items from allItems using a case-insensitive prefix match on the client's first or
     * last name. For example, "du" keeps a client whose last name is "Dupont" but not one named
     * "Ledu".
     */
    public void searchBooking(String search) {
        Debug.d(TAG, "searchBooking = " + search);
        Debug.d(TAG, "allItems = " + allItems.size());

        boolean add;
        // Selected bookings must be collected before items is cleared, because
        // getSelectedPositions maps positions through items.
        ArrayList<Booking> selectedBookings = getSelectedPositions();
        items.clear();

        // si la recherche est vide, on sort tous le clients
        if(search.isEmpty()) {
            // An empty search restores the complete list in its original order.
            items.addAll(allItems);
        } else {
            // Uses Locale.ROOT upper-casing on both sides so the match does not depend on the
            // device language.
            for (Booking booking : allItems) {
                Debug.d(TAG, "getFirstName = " + booking.getClient().getFirstName());
                Debug.d(TAG, "getLastName = " + booking.getClient().getLastName());
                Debug.d(TAG, "getFullName = " + booking.getClient().getFullName());


                // controlle / filtre
                add = booking.getClient().getFirstName().toUpperCase(Locale.ROOT).startsWith(search.toUpperCase(Locale.ROOT)) ||
                        booking.getClient().getLastName().toUpperCase(Locale.ROOT).startsWith(search.toUpperCase(Locale.ROOT));

                if (add)
                    items.add(booking);
            }
        }

        // The whole list can change here, so a full refresh is needed. Selections follow their
        // bookings to the new positions; bookings filtered out are no longer selected.
        selectedItems.clear();
        // indexOf finds each booking by equals(), so a booking kept by the filter keeps its
        // selection at its new index.
        for (Booking selectedBooking : selectedBookings) {
            int index = items.indexOf(selectedBooking);
            if (index >= 0) selectedItems.put(index, true);
        }
        notifyDataSetChanged();

    }

    /**
     * Appends to both lists without notifying the adapter or checking the current search, and does
     * not shift any stored selection positions.
     */
    public void addItem(Booking book) {
        Debug.d(TAG, "addItem() is called");
        items.add(book);
        allItems.add(book);
    }

    /**
     * Same as addItem for a batch; the caller has to notify the adapter afterwards.
     */
    public void addAllItems(ArrayList<Booking> bookings) {
        Debug.d(TAG, "addAllItems = " + bookings.size());
        items.addAll(bookings);
        allItems.addAll(bookings);
    }

    /**
     * Empties both lists but leaves selectedItems as it is and does not notify the adapter.
     */
    public void clearAllItems() {
        Debug.d(TAG, "clearAllItems() is called");
        items.clear();
        allItems.clear();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(adapterBookingLayout, parent, false);
        // Inflates with attachToRoot false because the RecyclerView attaches the row itself.
        return new ViewHolder(v);
    }

    /**
     * Prints one booking by wrapping it in a one-element list for the print service; a null
     * booking does nothing.
     */
    public void print(Booking item) {
        if(item == null) return;

        ArrayList<Booking> list = new ArrayList<>();
        list.add(item);

        MyApplication.getInstance().getPrintService().booking(list);
    }

    /**
     * Prints every selected booking in position order, or shows a toast and stops when nothing is
     * selected.
     */
    public void printMultiple() {

        ArrayList<Booking> bookingList = getSelectedPositions();
        if(bookingList.size() == 0) {
            Toast.makeText(context, R.string.select_an_booking, Toast.LENGTH_LONG).show();
            return;
        }

        MyApplication.getInstance().getPrintService().booking(bookingList);
    }

    /**
     * Returns the index of the first booking in list order whose execution date and hour lie after
     * the current time. Bookings without either field are skipped, and 0 is returned when none
     * qualifies.
     */
    public int getNextHour() throws JSONException, ParseException {
        Calendar cal = Calendar.getInstance();

        if(items == null) {
            Debug.d(TAG, "getNextHour not found");
            return 0;
        }
        JSONObject jo;
        for(int i = 0; i < items.size(); i++) {
            jo = items.get(i);
            // Each Booking is read as a JSON object, so these keys are checked before they are
            // parsed.
            if(!jo.has("date_execution") || !jo.has("hour_execution"))
                continue;
            Calendar cc = Calendar.getInstance(Locale.getDefault());
            // Date and hour are joined with a space and parsed with the DATETIME pattern; a value
            // that does not fit throws ParseException to the caller.
            cc.setTime(DateFormatter.parse(DateFormatter.DATETIME, jo.getString("date_execution") + " " + jo.getString("hour_execution")));

            // Because the first later booking in list order wins, this is the next upcoming
            // booking only when items is sorted by time.
            if(cc.after(cal)) {
                Debug.d(TAG, "getNextHour = "+ i);
                return i;
            }
        }

        Debug.d(TAG, "getNextHour not found");

        return 0;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int p) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        final int position = holder.getAdapterPosition();

        // All JSON reads share this try, so a missing key ends the binding at that point and the
        // error is logged.
        try {
            JSONObject booking = items.get(position);

            // Uses getAdapterPosition rather than the passed index. The activated state mirrors
            // the selection and picks the grey background and check mark below.
            holder.itemView.setActivated(selectedItems.get(position, false));

            if(holder.itemView.isActivated()) {
                holder.booking_item.setBackgroundColor(context.getResources().getColor(R.color.grey));
                holder.linearLayoutChecked.setVisibility(View.VISIBLE);
            } else {
                holder.booking_item.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.linearLayoutChecked.setVisibility(View.GONE);
            }

            String reference = "#" + booking.getString("reference");
            String comment = booking.getString("comment");

            String people = booking.getString("n_people");
            // Appends the people attribute's name to the count when that attribute exists, for
            // example "4" becomes "4 " followed by that name.
            if(peopleInfoNote != null) people = people + " " + peopleInfoNote.getName();

            String hour_execution = booking.getString("hour_execution");

            try {
                // Converts the hour from HOUR_PATTERN to HOUR_PATTERN_SHORT; if parsing fails, the
                // raw string from the booking is shown instead.
                SimpleDateFormat sdf = new SimpleDateFormat(Tools.HOUR_PATTERN, Locale.getDefault());
                Date date = sdf.parse(hour_execution);
                if (date != null) {
                    hour_execution = Tools.secondsToString(date.getTime(), Tools.HOUR_PATTERN_SHORT).toUpperCase();
                }
            } catch (Exception e){
                Debug.e(TAG, "Exception " + e.getMessage());
            }

            String client = booking.getJSONObject("client").getString("fullname");

            // Dans un premier temps, assignons le service de sortie à la réservation
            String serviceName = booking.getJSONObject("booking_service").getString("name");
            long booking_id = booking.getLong("id");

            // The level id decides the table display below, while the level name and color style
            // the badge.
            int level =  booking.getJSONObject("booking_level").getInt("id");
            String level_name =  booking.getJSONObject("booking_level").getString("name");
            String level_color =  booking.getJSONObject("booking_level").getString("color");

            // already_payed is read as a string and parsed as a float; only a value above zero
            // shows the deposit line.
            float alreadyPayed = Float.parseFloat(booking.getString("already_payed"));

            holder.booking_reference.setText(reference.toUpperCase());

            // j'affiche la table si elle existe
            // si on souhaite afficher un intitulé de table, l'option doit etre activée et l'id de la note contenu dans la response (donc que ce soit une note qui est associée à la réservation)
            if(level == Booking.FINISHED && tableInfoNote != null) {
                // Only finished bookings show a table. The linked note is found by booking id, and
                // the line shows its table number when it is above zero, otherwise the note's
                // service text.
                NoteTicket linked_note = MyApplication.getInstance().getDatabase().sharedNoteHelper.getByIdBooking(booking_id);
                if(linked_note != null) {
                    if(linked_note.getnTable() > 0) {
                        people = people + "\n" + tableInfoNote.getName() + " " + linked_note.getnTable();
                    }
                    else {
                        people = people + "\n" + linked_note.getrServiceNote();
                    }
                }
            }

            // Hidden first so that a recycled row from a paid booking does not keep its deposit
            // line.
            holder.booking_deposit.setVisibility(View.GONE);
            if(alreadyPayed > 0) {
                holder.booking_deposit.setVisibility(View.VISIBLE);
                holder.booking_deposit.setText(String.format("%s : %s%s", context.getString(R.string.already_payed), Tools.roundDecimals(context, alreadyPayed), MerchantAccount.Companion.getInstance().currency.getSymbol()));
            }

            String date_execution = booking.getString("date_execution");
            try {
                // Same fallback as the hour: if the date does not parse with DATE_PATTERN, the raw
                // date string is kept.
                SimpleDateFormat sdf = new SimpleDateFormat(Tools.DATE_PATTERN, Locale.getDefault());
                Date date = sdf.parse(date_execution);
                if (date != null) {
                    date_execution = Tools.secondsToString(date.getTime(), Tools.STRING_DATE_PATTERN).toUpperCase();
                }
            } catch (Exception e){
                Debug.e(TAG, "Exception " + e.getMessage());
            }

            // Builds a line of the form "DATE HOUR / SERVICE", all upper case.
            holder.booking_hour.setText(String.format("%s %s", date_execution.toUpperCase(), hour_execution.toUpperCase()) + " / " + serviceName.toUpperCase());

            holder.booking_people.setText(people.toUpperCase());
            holder.booking_level.setText(level_name.toUpperCase());
            holder.booking_client.setText(client.toUpperCase());

            // Collects phone and phone_2 while skipping empty ones, and joins them with " / "; the
            // view is hidden when neither is set.
            ArrayList<String> phones = new ArrayList<>();
            if(!booking.getJSONObject("client").getString("phone").isEmpty()) phones.add(booking.getJSONObject("client").getString("phone"));
            if(!booking.getJSONObject("client").getString("phone_2").isEmpty()) phones.add(booking.getJSONObject("client").getString("phone_2"));

            if(phones.isEmpty())
                holder.booking_client_phone.setVisibility(View.GONE);
            else {
                holder.booking_client_phone.setText(Tools.implode(" / ", phones));
                holder.booking_client_phone.setVisibility(View.VISIBLE);
            }

            // The rounded badge is tinted with the level's color string through SRC_ATOP, so its
            // shape is kept and its fill becomes that color.
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.round_corner, null);
            drawable.setColorFilter(Color.parseColor(level_color), PorterDuff.Mode.SRC_ATOP);
            holder.booking_level.setBackground(drawable);
            holder.booking_level.setTextColor(Color.WHITE);

            // The location view is optional because not every row layout has one, in which case
            // findViewById returned null.
            if(holder.booking_location != null) {
                // j'affiche les emplacements s'ils existent
                if(booking.getJSONArray("locations").length() > 0) {
                    holder.booking_location.setVisibility(View.VISIBLE);

                    Drawable drawable_location = ResourcesCompat.getDrawable(context.getResources(), R.drawable.round_corner, null);
                    drawable_location.setColorFilter(context.getResources().getColor(R.color.customColorDark2), PorterDuff.Mode.SRC_ATOP);
                    holder.booking_location.setBackground(drawable_location);
                    holder.booking_location.setTextColor(Color.WHITE);
                    holder.booking_location.setText(Tools.implode(", ", booking.getJSONArray("locations")));
                } else {
                    holder.booking_location.setVisibility(View.GONE);
                }
            }

            // Comments are shown in upper case and only when not empty.
            if(comment.isEmpty()) {
                holder.booking_comment.setVisibility(View.GONE);
            } else {
                holder.booking_comment.setText(comment.toUpperCase());
                holder.booking_comment.setVisibility(View.VISIBLE);
            }

            // Both listeners capture the position read at bind time. Each click also marks the
            // booking's notification before passing the position to the listener.
            holder.booking_item.setOnClickListener(view -> {
                flagNotification(booking_id);
                clickAdapterListener.onRowClicked(position);
            });

            holder.booking_item.setOnLongClickListener(view -> {
                flagNotification(booking_id);
                clickAdapterListener.onRowLongClicked(position);
                return true;
            });

        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }

    }

    /**
     * Fires the notification update in the background and only logs the response; any exception
     * while starting it is logged and ignored.
     */
    private void flagNotification(long bookingID) {
        try {
            new UpdateNotificationsTask(context, 4L, bookingID) {
                @Override
                public void onPostRequest(JSONObject response) {
                    if(response != null) {
                        Debug.d("UpdateNotificationsTask", "jsonObject = "+ response.toString());
                    }
                }

            }.execute();
        }
        catch (Exception e) {
            Debug.d(TAG, "Exception = " + e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's views, looked up once per inflated row. booking_location may be null
     * depending on the row layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout booking_item;
        public LinearLayout linearLayoutChecked;
        public TextView booking_reference;
        public TextView booking_hour;
        public TextView booking_people;
        public TextView booking_location;
        public TextView booking_level;
        public TextView booking_client;
        public TextView booking_client_phone;
        public TextView booking_comment;
        public TextView booking_deposit;
        /**
         * Hides the base class's itemView field and points to the same root view.
         */
        public View itemView;

        public ViewHolder(View v) {
            super(v);
            this.itemView = v;

            booking_item = (LinearLayout) v.findViewById(R.id.booking_item);
            linearLayoutChecked = (LinearLayout) v.findViewById(R.id.LinearLayoutChecked);
            booking_reference = (TextView) v.findViewById(R.id.booking_reference);
            booking_hour = (TextView) v.findViewById(R.id.booking_hour);
            booking_people = (TextView) v.findViewById(R.id.booking_people);
            booking_location = (TextView) v.findViewById(R.id.booking_location);
            booking_level = (TextView) v.findViewById(R.id.booking_level);
            booking_client = (TextView) v.findViewById(R.id.booking_client);
            booking_client_phone = (TextView) v.findViewById(R.id.booking_client_phone);
            booking_comment = (TextView) v.findViewById(R.id.booking_comment);
            booking_deposit = (TextView) v.findViewById(R.id.booking_deposit);

        }


    }

    /**
     * Equals the number of selected rows because deselected entries are deleted rather than set to
     * false.
     */
    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Returns the lowest selected position, or -1 when nothing among the current rows is selected.
     */
    public int getSelectedPosition() {

        for (int i = 0; i < getItemCount(); i++) {
            if(selectedItems.get(i, false)) {
                Debug.d(TAG, "getSelectedPosition() is called = "+ i);
                return i;
            }
        }

        return -1;
    }

    /**
     * Both host types are tried in turn. A BookingActivity gets the create/edit dialog, and a
     * DragActivity gets its swipe editor; a failed cast is only logged.
     */
    public void editBooking(Booking booking) {
        try{
            // The instanceof check guards the cast, so this branch runs only in a BookingActivity.
            if(context instanceof  BookingActivity) {
                FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                CreateBookingDialog dialog = new CreateBookingDialog(booking);
                dialog.show(ft, "CreateBookingDialog");
            }
        }
        catch (ClassCastException e){
            Debug.e(TAG, "ClassCastException "+e.getMessage());
        }

        // Tried for every host; outside a DragActivity the cast throws and the call is skipped.
        try {
            ((DragActivity) context).swipeCreateModifyBooking(booking);
        }
        catch (ClassCastException e){
            Debug.e(TAG, "ClassCastException "+e.getMessage());
        }

    }

    /**
     * Builds the long-press menu for one booking. Option ids, not list indexes, reach
     * onListItemClick and choose the action.
     */
    public void contextualMenu(final Booking selected, Activity requireActivity) {

        ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();

        // Closed or cancelled bookings offer only print, mail and history.
        if(!selected.isClosed() && !selected.isCancelled()) {
            options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_BOOKING_EDIT, context.getString(R.string.edit), null, MyIcons.Companion.getEdit()));
            options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_BOOKING_CHANGE_LEVEL, context.getString(R.string.booking_state), null, MyIcons.Companion.getFlag()));

            if(selected.isAccepted()) {
                options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_BOOKING_CLOSE, context.getString(R.string.close_booking), context.getString(R.string.close_booking_desc), MyIcons.Companion.getCheck()));
            }

            // The cast is a type test: the place-on-plan option is added only when the host is a
            // DragActivity.
            try{
                DragActivity dragActivity = (DragActivity) requireActivity;
                dragActivity.getApplicationContext();
                options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_BOOKING_PLACE_LOCATION, context.getString(R.string.place_booking), context.getString(R.string.place_booking_desc), MyIcons.Companion.getMap()));
            }
            catch (Exception e){
                Debug.e("DragActivity", "Exception = " + e.getMessage());
            }
        }

        // These three options are offered for every booking, whatever its state.
        options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_BOOKING_PRINT, context.getString(R.string.print), null, MyIcons.Companion.getPrint()));
        options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_BOOKING_MAIL, context.getString(R.string.send_by_mail), null, MyIcons.Companion.getEnvelope()));
        options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_BOOKING_HISTORY, context.getString(R.string.history), null, MyIcons.Companion.getHistory()));

        // Each branch acts on the booking given to contextualMenu, except level change and the
        // fallback close, which go through the selected rows.
        MyListDialog m = new MyListDialog(context, options) {
            @Override
            public void onListItemClick(int idx) {
                if(idx == MyListDialog.MyListOption.CONTEXT_BOOKING_CHANGE_LEVEL)
                    BookingAdapter.this.updateLevel(selected);
                else if(idx == MyListDialog.MyListOption.CONTEXT_BOOKING_EDIT)
                    BookingAdapter.this.editBooking(selected);
                else if(idx == MyListDialog.MyListOption.CONTEXT_BOOKING_PRINT)
                    BookingAdapter.this.print(selected);
                else if(idx == MyListDialog.MyListOption.CONTEXT_BOOKING_MAIL) {
                    BookingMailManager bmm = new BookingMailManager(BookingAdapter.this.context, selected);
                    bmm.sendMail();
                }
                else if(idx == MyListDialog.MyListOption.CONTEXT_BOOKING_HISTORY) {
                    try {
                        new HistoryBookingDialog(BookingAdapter.this.context, selected.getId()).show();
                    } catch (JSONException e) {
                        Debug.e("MyDialog", "JSONException "+e.getMessage());
                    }
                }
                else if(idx == MyListDialog.MyListOption.CONTEXT_BOOKING_PLACE_LOCATION) {
                    // Placing needs the plan host, so a failed cast only logs.
                    try{
                        DragActivity dragActivity = (DragActivity) requireActivity;
                        dragActivity.placeBooking(selected);
                    }
                    catch (Exception e){
                        Debug.e("BookingAdapter", "Exception = " + e.getMessage());
                    }

                }
                else if(idx == MyListDialog.MyListOption.CONTEXT_BOOKING_CLOSE) {
                    // With a DragActivity, closing creates the note from the booking there.
                    // Otherwise the catch falls back to setting the finished level on the selected
                    // rows without a plan.
                    try{
                        DragActivity dragActivity = (DragActivity) requireActivity;
                        dragActivity.createNoteFromBooking(selected);
                    }
                    catch (Exception e){
                        Debug.e("BookingAdapter", "Exception updateLevelTo = " + e.getMessage());
                        // fermeture classique sans prise en compte d'un plan
                        BookingAdapter.this.updateLevelTo(Booking.FINISHED, "", 0);
                    }
                }
            }
        };

        // The subtitle shows the booking reference with a leading "#".
        m.setTitle(context.getString(R.string.booking));
        m.setSubTitle("#"+selected.getReference());

        m.show();
    }

    /**
     * Returns the booking at a position in the shown list; an index outside 0..getItemCount()-1
     * throws.
     */
    public Booking getPosition(int position) {
        return items.get(position);
    }

    /**
     * Flips a row's selection and returns the new state, true if it is now selected.
     */
    public boolean toggleSelection(int position) {

        boolean selected = false;
        // Deselecting deletes the key so that getSelectedItemCount stays equal to the number of
        // selected rows.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        }
        else {
            selectedItems.put(position, true);
            selected = true;
        }

        // Only this row is rebound, which refreshes its background and check mark.
        notifyItemChanged(position);
        return selected;
    }

    /**
     * Shows the levels the user may move to and routes the choice through the matching prompt. The
     * change is applied to the selected rows, not only to item.
     */
    public void updateLevel(Booking item) {
        Debug.d(TAG, "updateLevel() is called");
        boolean multiple;
        ArrayList<OrderLevel> bookingLevels;

        // With more than one selected row, the level list comes from getDefaultLevels(true) and
        // the cancelled check on item is skipped.
        multiple = getSelectedItemCount() > 1;

        if(!multiple && item.isCancelled()) return;


        // Levels are indexed by position; that position is used as each option's id so a click
        // maps back into this list.
        bookingLevels = Booking.getDefaultLevels(multiple);

        ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();
        for(int i = 0; i < bookingLevels.size(); i++) {
            // The finished level is left out here; closing is offered by the context menu's close
            // action.
            if(bookingLevels.get(i).getId() == Booking.FINISHED) {
                continue;
            }

            // Using i rather than the option's index keeps ids pointing at the right level after
            // an entry is skipped.
            options.add(new MyListDialog.MyListOption(i, bookingLevels.get(i).getName(), null, null));
        }

        MyListDialog m = new MyListDialog(context, options) {
            @Override
            public void onListItemClick(int idx) {
                // idx is the option id set above, which is the level's index in bookingLevels.
                final long levelToPass = bookingLevels.get(idx).getId();

                // Cancelling first asks for a motif from the activity's list, and the chosen index
                // is passed on as the motif.
                if(levelToPass == Booking.CANCELLED) {

                    MyListDialog m = new MyListDialog(BookingAdapter.this.context, BookingActivity.getMotifList(BookingAdapter.this.context)) {
                        @Override
                        public void onListItemClick(int idx) {
                            // This idx is the motif option id, not a level index.
                            BookingAdapter.this.promptLevelTo(levelToPass, idx);
                        }
                    };

                    m.setTitle(BookingAdapter.this.context.getString(R.string.cancel_1));
                    m.show();
                }
                else if(levelToPass == Booking.FINISHED) {
                    BookingAdapter.this.updateLevelTo(levelToPass, "", 0);
                }
                else
                    BookingAdapter.this.promptLevelTo(levelToPass, 0);
            }
        };

        m.setTitle(context.getString(R.string.booking_state));
        m.show();
    }



    /**
     * Asks for a free comment, then applies level and motif to the selected rows; returning true
     * closes the prompt.
     */
    private void promptLevelTo(final long level, final int motif) {
        new PromptDialog(context, R.string.enter_comment, "", 1, 0) {
            @Override
            public boolean onOkClicked(String input, boolean isConnectedToInternet) {
                BookingAdapter.this.updateLevelTo(level, input, motif);
                return true;
            }
        }.show();
    }

    /**
     * Collects the bookings at selected positions in ascending order, scanning only positions
     * within the current list.
     */
    private ArrayList<Booking> getSelectedPositions() {
        ArrayList<Booking> selectedBookings = new ArrayList<>();

        for (int i = 0; i < getItemCount(); i++) {
            if(selectedItems.get(i, false)) {
                selectedBookings.add(items.get(i));
            }
        }

        Debug.d(TAG, "getSelectedPositions / size = "+ selectedBookings.size());

        return selectedBookings;
    }

    /**
     * Sends one level update per selected booking. Cancelled bookings are skipped, since their
     * level is not changed again.
     */
    private void updateLevelTo(final long level, final String comment, final int motif) {
        Debug.d(TAG, "updateLevelTo() is called");

        try{

            // The selection is read when this runs, so it includes rows selected after the menu or
            // prompt was opened.
            ArrayList<Booking> selectedBookings = getSelectedPositions();
            for(Booking selectedBooking : selectedBookings) {
                Debug.d(TAG, "getSelectedPosition "+ selectedBooking.getReference());
                if(selectedBooking.isCancelled()) continue;

                if(level == Booking.FINISHED) {
                    Debug.e(TAG, "level == Booking.FINISHED");

                    // Finishing a booking needs an open service. Without one an error is shown and
                    // the loop stops, so bookings earlier in the list have already been sent and
                    // the rest are not.
                    if(!ServiceManager.getInstance().hasServiceOpened()) {
                        AlertView.showError(R.string.error_open_service, context);
                        return;// je sors
                    }

                }

                // The loop variable is captured per iteration, so each callback acts on its own
                // booking.
                new UpdateDataLevelTask(context, selectedBooking.getId(), level, comment, 1, motif, "") {
                    @Override
                    public void onPostRequest(JSONObject response, int actionCode) {
                        // Only a non-null response with action code 1 counts as success. Anything
                        // else leaves the list and notes unchanged.
                        if(response == null || actionCode != 1) return;

                        BookingAdapter.this.clickAdapterListener.onLevelChange();

                        // A successful close goes straight on to opening a note for that booking.
                        if(level == Booking.FINISHED) {
                            BookingAdapter.this.chooseSaleMethod(selectedBooking);
                        }
                    }
                }.execute();
            }
        }
        catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * Si un seul mode de vente => Aller direct sur une nouvelle note
     * Si plusieurs modes de vente => Demander à l'utilisateur avec quel mode de vente il souhaite travailler
     * J'ouvre automatiquement une note liée
     */
    private void chooseSaleMethod(final Booking item) {

        // Only sale methods enabled in billing are offered. With none enabled, the dialog below
        // opens with no options.
        final List<SaleMethod> saleMethods = MyApplication.getInstance().getDatabase().saleMethodHelper.getEnabledInBilling();
        if (saleMethods.size() == 1) {

            launchNoteActivity(item, saleMethods.get(0));
        }
        else {

            // The option id is the index into saleMethods, which the click handler uses to pick
            // the method.
            ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();
            for(int i = 0; i < saleMethods.size(); i++) {
                options.add(new MyListDialog.MyListOption(i, saleMethods.get(i).getName(), null, null));
            }

            MyListDialog m = new MyListDialog(context, options) {
                @Override
                public void onListItemClick(int idx) {
                    BookingAdapter.this.launchNoteActivity(item, saleMethods.get(idx));
                }
            };

            m.setTitle(context.getString(R.string.new_note));
            m.show();
        }

    }

    /**
     * Builds a note from the booking for the chosen sale method, inserts it through InsertNoteTask
     * behind a progress dialog, and opens it on success.
     */
    private void launchNoteActivity(final Booking item, final SaleMethod saleMethod) {

        NoteTicket note = item.createNote(context, saleMethod);

        ProgressDialog loader = new ProgressDialog(context, context.getString(R.string.is_handling));

        new InsertNoteTask(loader, false) {

            @Override
            public void onSuccess(NoteTicket note) {
                AnalyticsManager.INSTANCE.addCustomAnalytic(BookingAdapter.this.context, "note", "booking_affect");

                Debug.d(TAG, "InsertNoteTask onSuccess");
                Debug.d(TAG, "getIdNote " + note.getIdNote());
                // TakeNoteActivity gets the inserted note's id and its sale method id, taken from
                // the returned note and not from the local one.
                Intent intent = new Intent(BookingAdapter.this.context, TakeNoteActivity.class);
                intent.putExtra("NOTE", note.getIdNote());
                intent.putExtra("SALE_METHOD", note.getSaleMethod().getId());
                BookingAdapter.this.context.startActivity(intent);
            }

            @Override
            public void onError() {
                // On failure only a retry toast is shown; the booking's level has already been
                // changed on the server.
                Debug.d(TAG, "InsertNoteTask onError");
                Toast.makeText(BookingAdapter.this.context.getApplicationContext(), BookingAdapter.this.context.getString(R.string.error_retry), Toast.LENGTH_LONG).show();
            }
        }.launch(context, note);
    }

    /**
     * A full refresh is needed because any row may have been shown as selected.
     */
    public void clearSelections() {
        Debug.d(TAG, "clearSelections() is called");
        selectedItems.clear();
        notifyDataSetChanged();
    }
}
