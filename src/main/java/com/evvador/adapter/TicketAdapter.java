/*
 * Backs a RecyclerView that lists notes and tickets, one row per NoteTicket, with a spinner row
 * for any null entry in its list. Scrolling to the end calls an OnLoadMoreListener and raises a
 * loading flag, which stays set until the caller calls setLoaded(). Each row is filled by
 * createHolder, and its toolbar menu opens one of three option dialogs: client contact
 * (clientSelection), printing (printSelection) and note actions (listSelection). Those dialogs
 * start other activities, print services and audit tracing, and some write back into the shared
 * items list or the database before refreshing rows.
 */
package com.evvador.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evvador.R;
import com.evvador.activities.HistoryActivity;
import com.evvador.activities.HomeActivity;
import com.evvador.activities.MovementActivity;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.activities.datas.ClientActivity;
import com.evvador.asynctask.multipos.GetNoteTask;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.datas.payment.CBReceipt;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.ExchangeItemDialog;
import com.evvador.dialogs.InfoNoteDialog;
import com.evvador.dialogs.JustificatifDialog;
import com.evvador.dialogs.KitchenMessageDialog;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.manager.InvoiceMailManagement;
import com.evvador.manager.InvoiceManagement;
import com.evvador.manager.JoinNoteManager;
import com.evvador.manager.NoteManagement;
import com.evvador.manager.ServiceManager;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.A4Printing;
import com.evvador.printing.DevicePrinter;
import com.evvador.tools.FontManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.drawer_utility.MyIcons;
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome;
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Callers fill and read the list through getItems(). Rows are recycled, so every bind must set
 * each view's text and visibility on every branch, or a row can keep another note's state.
 */
public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OverviewAdapter {
    public static final String TAG = "TicketAdapter";
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; a row is a
     * note (1) or a progress spinner (0).
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Owned by this adapter and changed in place by callers and by the delete action; any change
     * made outside must be followed by a notify call.
     */
    private final ArrayList<NoteTicket> items = new ArrayList<>();
    private final MyAppCompatActivity activity;
    /**
     * Layout resource inflated for every note row; the optional views it may leave out are
     * null-checked in createHolder.
     */
    private final int layoutNote;
    /**
     * Minimum row count before load-more can fire: with fewer than 5 rows, reaching the end of the
     * list never calls onLoadMore.
     */
    private final int visibleThreshold = 5;
    /**
     * Updated on every scroll event from the layout manager and read only inside the same
     * listener.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when load-more fires and cleared only by setLoaded(), so at most one load runs at a
     * time.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Read once at construction; if the query throws, this stays null and no row shows a kitchen
     * colour.
     */
    private ArrayList<KitchenLevel> kitchenLevels;

    /**
     * Registers the paging scroll listener on the given RecyclerView, so one adapter should be
     * attached to one list.
     */
    public TicketAdapter(MyAppCompatActivity activity, RecyclerView recyclerView, int layoutNote) {
        this.activity = activity;
        this.layoutNote = layoutNote;
        // A failure to read kitchen levels is ignored so that the list can still show without
        // kitchen colours.
        try {
            kitchenLevels = MyApplication.getInstance().getDatabase().kitchenLevelHelper.get();
        } catch (Exception ignored) {
        }
        // Only linear layout managers get the scroll listener; with any other manager, paging
        // never triggers.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Fires when the last row is visible and the list holds at least
                    // visibleThreshold rows. Example: 20 rows with last visible index 19 gives 20
                    // == 20 and 20 >= 5, so it loads; at index 18 it waits.
                    if (!loading && (lastVisibleItem + 1) == totalItemCount && (lastVisibleItem + 1) >= visibleThreshold) {
                        Debug.e("2", "OnScrolled");
                        if (onLoadMoreListener != null) {
                            Debug.e("3", "onLoadMoreListener.onLoadMore()");
                            onLoadMoreListener.onLoadMore();
                        }
                        // The flag is raised even when no listener is set, so setLoaded() is still
                        // needed before the next trigger.
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * Linear search by id; returns null when the level list failed to load or no level matches.
     */
    private KitchenLevel getKitchenLevelByID(long id) {
        if (kitchenLevels == null) return null;
        for (KitchenLevel kitchenLevel : kitchenLevels) {
            if (kitchenLevel.getId() == id) return kitchenLevel;
        }
        return null;
    }

    @androidx.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        Debug.e("5", "onCreateViewHolder");
        RecyclerView.ViewHolder holder;
        // VIEW_ITEM rows inflate the configurable note layout; every other type gets the shared
        // progress_bar layout.
        if (viewType == VIEW_ITEM) {
            Debug.e("6", "ViewItem");
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutNote, parent, false);

            holder = new TicketViewHolder(activity, view);
        } else {
            Debug.e("7", "View_prog");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false);

            holder = new ProgressViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        // Note rows are bound from items; any other holder is the spinner row for a null entry.
        if (holder instanceof TicketViewHolder) {
            // A position past the end of the list is only logged, so the recycled row keeps its
            // previous content.
            try {
                NoteTicket currentNote = items.get(position);
                createHolder(activity, (TicketViewHolder) holder, currentNote);
            } catch (IndexOutOfBoundsException ex) {
                Debug.e(TAG, "IndexOutOfBoundsException " + ex.getMessage());
            }
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Fills one note row and wires its toolbar menu. Visibility is reset or set on each path,
     * because the holder may still show a previous note.
     */
    private void createHolder(Context context, TicketViewHolder holder, NoteTicket note) {

        // Notes with a table show their joined locations, for example "T1 | T2"; in light mode,
        // notes without a table show the service-note number instead, and otherwise the section is
        // hidden.
        if (note.getnTable() > 0) {
            holder.tableInformation.setText(String.valueOf(note.getLocationsImplode(holder.lightMode, false, " | ")));
            holder.tableInformationSection.setVisibility(View.VISIBLE);
        } else {
            if (holder.lightMode) {
                holder.tableInformation.setText(activity.getString(R.string.service_note) + " " + note.getrServiceNote());
                holder.tableInformationSection.setVisibility(View.VISIBLE);
            } else {
                holder.tableInformationSection.setVisibility(View.GONE);
            }
        }
        // The people count shows only from two people upward; a note for one person hides the
        // section.
        if (note.nPeople > 1) {
            holder.peopleInformation.setText(String.valueOf(note.nPeople));
            holder.peopleInformationSection.setVisibility(View.VISIBLE);
        } else {
            holder.peopleInformationSection.setVisibility(View.GONE);
        }

        // The sync marker uses the FontAwesome typeface, so its text is an icon glyph rather than
        // words.
        if (holder.synchronizedState != null) {
            holder.synchronizedState.setVisibility(note.getLevel() == NoteTicket.SYNCHRONIZED ? View.VISIBLE : View.GONE);
            holder.synchronizedState.setTypeface(FontManager.getFontAwesome(context));
        }

        // The stored date text must match "yyyy-MM-dd HH:mm:ss"; only hour and minute are shown,
        // so a stored time of 14:05:30 displays as 14:05. If parsing fails, the hour view keeps
        // its old text.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = sdf.parse(note.getDate());
            if (date != null) {
                holder.hour.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date));
            }
        } catch (ParseException ex) {
            Debug.e(TAG, "ParseException", ex);
        }

        // Above PAYABLE the note has its own identification; at PAYABLE or below, the service-note
        // number labels the row.
        if ((note.getLevel() > NoteTicket.PAYABLE)) {
            holder.id.setText(note.getIdentification());
        } else {
            holder.id.setText(activity.getString(R.string.service_note) + " " + note.getrServiceNote());
        }

        if (holder.saleMethod != null) {
            holder.saleMethod.setText(note.getSaleMethod().getName());
        }

        // Reversed notes, or notes that carry a reversal invoice id, show the marker; INVISIBLE
        // keeps its space so the row layout does not shift.
        if (holder.reversalState != null) {
            if (note.getReversalInvoiceId() > 0 || note.isReverse()) {
                holder.reversalState.setVisibility(View.VISIBLE);
            } else {
                holder.reversalState.setVisibility(View.INVISIBLE);
            }
        }
        // Hidden first, so a recycled row never shows a previous note's comment when this note has
        // none.
        if (holder.comment != null) {
            holder.comment.setVisibility(View.GONE);
            if (note.getComment() != null && !note.getComment().isEmpty()) {
                holder.comment.setVisibility(View.VISIBLE);
                holder.comment.setText(note.getComment());
            }
        }
        if (holder.detail != null) {

            holder.detail.setText(note.getDetailResume());
        }
        // Open notes with part payment show the amount still due; for example, 50 total with 20
        // paid shows 30 plus the currency symbol. Open notes with no payment show nothing, and
        // closed notes show their payment summary.
        if (holder.payment != null) {
            holder.payment.setVisibility(View.GONE);

            if (note.getLevel() < NoteTicket.CLOSED) {
                if (note.totalPayments != 0) {
                    float amountToCash = note.getTotalTTC() - note.totalPayments;
                    holder.payment.setVisibility(View.VISIBLE);
                    holder.payment.setText(context.getString(R.string.stay_to_cash) + " : " + Tools.roundDecimals(context, amountToCash) + MerchantAccount.Companion.getInstance().currency.getSymbol());
                }
            } else {
                holder.payment.setVisibility(View.VISIBLE);
                holder.payment.setText(note.getPaymentResume());
            }
        }


        // MENU VISIBILITY
        try {
            // Print starts hidden and is shown only for closed notes, and only when a printer is
            // configured or the note has a cloud id above 0. Any exception leaves it hidden.
            holder.toolbar.getMenu().findItem(R.id.menu_print).setVisible(false);

            if ((MyApplication.getInstance().getPrintService().getPrinters() != null && !MyApplication.getInstance().getPrintService().getPrinters().isEmpty()) || note.getCloudId() > 0) {
                if (note.getLevel() < NoteTicket.CLOSED) {
                    // note
                    holder.toolbar.getMenu().findItem(R.id.menu_print).setVisible(false);
                } else {
                    // historique
                    holder.toolbar.getMenu().findItem(R.id.menu_print).setVisible(true);

                }


            }
        } catch (Exception ignored) {

        }
        // The client menu entry follows the presence of a client only when the layout has a client
        // view; otherwise it is not touched.
        if (holder.client != null) {

            if (note.getClient() != null) {
                holder.client.setText(note.getClient().toString());
                holder.client.setVisibility(View.VISIBLE);
                holder.toolbar.getMenu().findItem(R.id.menu_client).setVisible(true);

            } else {
                holder.toolbar.getMenu().findItem(R.id.menu_client).setVisible(false);
                holder.client.setVisibility(View.GONE);
            }

        }

        // logs
        if (holder.adapter_image_log != null) {


            // The log text is cleared first. A blocked note shows the security image and takes
            // priority over the log badge; if neither applies, Glide clears the image so a
            // recycled row drops the old one.
            holder.adapter_text_log.setText("");

            if (note.blocked) {
                Glide.with(context)
                        .load(R.drawable.security)
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.adapter_image_log);
            } else if (note.getNLog() != null && !note.getNLog().isEmpty()) {
                Glide.with(context)
                        .load(R.drawable.round_log)
                        .into(holder.adapter_image_log);
                holder.adapter_text_log.setText(note.getLog().getInitials());
            } else {
                Glide.with(context).clear(holder.adapter_image_log);
            }


        }

        // KITCHEN LEVEL
        holder.kitchenFrame.setVisibility(View.GONE);
        // Reset to hidden and dark on every bind. It is then coloured only for ONGOING notes whose
        // sale method has kitchen level 2 and whose current sent position matches a known
        // KitchenLevel id. The stored colour must be text that Color.parseColor accepts.
        holder.kitchenFrame.setBackgroundColor(Color.parseColor("#111111"));
        if (note.getLevel() == NoteTicket.ONGOING) {
            if (note.getSaleMethod().getKitchenLevel() == 2) {
                KitchenLevel kitchenLevel = getKitchenLevelByID(note.getCurrentSendedPosition());
                if (kitchenLevel != null) {
                    holder.kitchenFrame.setVisibility(View.VISIBLE);
                    holder.kitchenFrame.setBackgroundColor(Color.parseColor(kitchenLevel.getColor()));
                }
            }
        }
        // Light mode always shows the frame, which keeps the dark default when no kitchen level
        // matched.
        if (holder.lightMode) {
            holder.kitchenFrame.setVisibility(View.VISIBLE);
        }


        // MENU SELECT
        holder.toolbar.setOnMenuItemClickListener(item -> {
            final int id = item.getItemId();
            if (id == R.id.menu_client) {
                if (note.getClient() != null) {
                    clientSelection(note);
                }

            } else if (id == R.id.menu_print) {

                printSelection(note);
            } else if (id == R.id.menu_list) {

                // The action list is not offered while this device runs as a multi-POS client; a
                // short message is shown instead.
                if (MultiPosClientService.isMultiposClientActive(activity)) {

                    Toast.makeText(context, R.string.unavailable_feature, Toast.LENGTH_SHORT).show();
                } else {
                    // The position is read at click time rather than bind time, so a later delete
                    // notifies the row's current place.
                    listSelection(holder.getAbsoluteAdapterPosition(), note);
                }

            }
            return true;
        });
        // Amount is the note total rounded by Tools.roundDecimals, followed by the merchant
        // currency symbol, as in the payment line.
        @SuppressLint("DefaultLocale") String total = (Tools.roundDecimals(context, note.getTotalTTC())) + MerchantAccount.Companion.getInstance().currency.getSymbol();

        holder.amount.setText(total);


    }

    /**
     * Returns the live list, not a copy; callers that add or remove entries must notify this
     * adapter.
     */
    @Override
    public ArrayList<NoteTicket> getItems() {
        return items;
    }

    // CLIENT OPTIONS
    @SuppressLint("WrongThread")
    private void clientSelection(NoteTicket note) {
        ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();
        if (!note.getClient().getMail().isEmpty()) {
            options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_CLIENT_MAIL_1, note.getClient().getMail(), null, new IconicsImageHolder(FontAwesome.Icon.faw_envelope)));
        }
        if (!note.getClient().getSecondaryMail().isEmpty()) {
            options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_CLIENT_MAIL_2, note.getClient().getSecondaryMail(), null, new IconicsImageHolder(FontAwesome.Icon.faw_envelope)));
        }
        if (!note.getClient().getMobile().isEmpty()) {
            options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_CLIENT_PHONE_1, note.getClient().getMobile(), null, new IconicsImageHolder(FontAwesome.Icon.faw_phone)));
        }

        if (!note.getClient().getPhone().isEmpty()) {
            options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_CLIENT_PHONE_2, note.getClient().getPhone(), null, new IconicsImageHolder(FontAwesome.Icon.faw_phone)));
        }

        if (!note.getClient().getAddress().isEmpty()) {
            options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_CLIENT_ITINARY, activity.getString(R.string.itinerary), null, new IconicsImageHolder(FontAwesome.Icon.faw_map)));
        }

        // With no contact data there is nothing to choose, so no dialog is opened.
        if (options.isEmpty()) {
            return;
        }

        final MyListDialog options_dialog = new MyListDialog(activity, options) {
            @Override
            public void onListItemClick(int id) {

                // Both mail entries open a chooser for a plain-text message addressed to the
                // chosen address; if no app can take it, a short message is shown.
                if (id == MyListDialog.MyListOption.HISTORY_CLIENT_MAIL_1) {
                    try {
                        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{note.getClient().getMail()});
                        activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.send_mail)));
                    } catch (Exception ex) {
                        Debug.e("MyDialog", "Exception " + ex.getMessage());
                        Toast.makeText(activity.getApplicationContext(), R.string.unavailable_feature, Toast.LENGTH_SHORT).show();
                    }
                } else if (id == MyListDialog.MyListOption.HISTORY_CLIENT_MAIL_2) {

                    try {
                        final Intent mailtoIntent = new Intent(Intent.ACTION_SEND);
                        mailtoIntent.setType("text/plain");
                        mailtoIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{note.getClient().getSecondaryMail()});
                        activity.startActivity(Intent.createChooser(mailtoIntent, activity.getString(R.string.send_mail)));

                    } catch (Exception ex) {
                        Debug.e("MyDialog", "Exception " + ex.getMessage());
                        Toast.makeText(activity.getApplicationContext(), R.string.unavailable_feature, Toast.LENGTH_SHORT).show();
                    }
                } else if (id == MyListDialog.MyListOption.HISTORY_CLIENT_PHONE_1) {
                    // Calls are placed directly only if CALL_PHONE is already granted. Otherwise
                    // the permission is requested with code 668, no call is made, and the user
                    // must tap again after granting.
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        try {
                            final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + note.getClient().getMobile()));
                            activity.startActivity(intent);
                        } catch (Exception ex) {
                            Debug.e("MyDialog", "Exception " + ex.getMessage());
                            Toast.makeText(activity.getApplicationContext(), R.string.unavailable_feature, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 668);
                    }
                } else if (id == MyListDialog.MyListOption.HISTORY_CLIENT_PHONE_2) {
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        try {
                            final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + note.getClient().getPhone()));
                            activity.startActivity(intent);
                        } catch (Exception ex) {
                            Debug.e("MyDialog", "Exception " + ex.getMessage());
                            Toast.makeText(activity.getApplicationContext(), R.string.unavailable_feature, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 668);
                    }

                } else if (id == MyListDialog.MyListOption.HISTORY_CLIENT_ITINARY) {
                    // The itinerary opens navigation in Google Maps to the client's full address;
                    // if that app is not installed, the tap does nothing.
                    if (Tools.isApplicationInstalled(activity, Tools.GOOGLE_MAPS_PACKAGE)) {
                        try {
                            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + note.getClient().getFullAddress());
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage(Tools.GOOGLE_MAPS_PACKAGE);
                            activity.startActivity(mapIntent);
                        } catch (Exception ex) {
                            Debug.e("MyDialog", "Exception " + ex.getMessage());
                            Toast.makeText(activity.getApplicationContext(), R.string.unavailable_feature, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };
        options_dialog.show();

    }

    // LIST SELECTION
    private void listSelection(final int adapterPosition, final NoteTicket current) {
        final ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();
        if (current.getReversalInvoiceId() > 0 || current.isReverse()) {
            if (!current.getPayments().hasOnlinePayment()) {
                options.add(new MyListDialog.MyListOption(0, activity.getString(R.string.edit), "", MyIcons.Companion.getEdit()));
            }
        } else {
            // A note can be edited from an earlier service only if the country rules allow it;
            // otherwise its service date must equal the current service's date.
            if (CountrySpecification.Companion.canUpdateOldPayment() || ((ServiceManager.getInstance().getCurrent() != null && ServiceManager.getInstance().getCurrent().getDate().equals(current.serviceDate)))) {
                if (!current.getPayments().hasOnlinePayment()) {
                    options.add(new MyListDialog.MyListOption(0, activity.getString(R.string.edit), "", MyIcons.Companion.getEdit()));
                }
                // Associating a client is only for closed notes that have none yet; the result
                // returns through ClientActivity.
                if (current.getLevel() >= NoteTicket.CLOSED && current.getClient() == null) {
                    options.add(new MyListDialog.MyListOption(6, activity.getString(R.string.associate_client), "", MyIcons.Companion.getUserCircle()));

                }
            }
            options.add(new MyListDialog.MyListOption(1, activity.getString(R.string.informations), "", MyIcons.Companion.getInformations()));

            // Delete and Join need a payment total of exactly 0, so an ongoing note with any
            // recorded payment cannot be removed or joined.
            if (current.getLevel() == NoteTicket.ONGOING) {
                if (current.totalPayments == 0F)
                    options.add(new MyListDialog.MyListOption(3, activity.getString(R.string.delete), "", MyIcons.Companion.getTrash()));

                if (current.totalPayments == 0F)
                    options.add(new MyListDialog.MyListOption(7, activity.getString(R.string.join_note), "", MyIcons.Companion.getCompress()));
            } else {
                if (current.getLevel() >= NoteTicket.CLOSED) {
                    options.add(new MyListDialog.MyListOption(2, activity.getString(R.string.reversal), "", MyIcons.Companion.getTrash()));
                    options.add(new MyListDialog.MyListOption(8, activity.getString(R.string.do_exchange_item), "", MyIcons.Companion.getDollyFlatbed()));
                }
            }
            if (current.getLevel() == NoteTicket.SYNCHRONIZED) {
                options.add(new MyListDialog.MyListOption(5, activity.getString(R.string.send_by_mail), "", MyIcons.Companion.getEnvelope()));
            }


        }

        final MyListDialog options_dialog = new MyListDialog(activity, options) {
            @Override
            public void onListItemClick(int id) {
                // Edit on a closed note first records an audit-change trace with the note's
                // identification, then opens MovementActivity in edit mode. Edit on an open note
                // hands it to HomeActivity; under another host activity, the cast failure is only
                // logged.
                if (id == 0) {
                    if (current.getLevel() >= NoteTicket.CLOSED) {
                        final HashMap<String, String> details = new HashMap<>();

                        details.put("data_1", String.valueOf(current.getIdentification()));
                        // The trace is written before the editor opens, so the audit line exists
                        // even if the edit is cancelled.
                        MyApplication.getInstance().getTracing().addNF525Operation(activity, NF525_Events.AUDIT_CHANGE_PAYMENT, TracingDatabaseManager.getJsonLine(activity, NF525_Events.AUDIT_CHANGE_PAYMENT, details).toString());
                        Intent intent = new Intent(activity, MovementActivity.class);
                        intent.putExtra("TICKET", current.getIdTicket());
                        intent.putExtra("EDIT_MODE", 1);
                        activity.startActivityForResult(intent, 9871);
                    } else {
                        try {
                            ((HomeActivity) activity).selectItemIndex(activity, current);
                        } catch (ClassCastException ex) {
                            Debug.e("MyDialog", "ClassCastException " + ex.getMessage());
                        }
                    }
                } else if (id == 1) {
                    // information
                    InfoNoteDialog infoOrder = new InfoNoteDialog(activity, current) {
                        @Override
                        public void onFinish() {
                            ctx.runOnUiThread(() -> Toast.makeText(ctx, ctx.getString(R.string.operation_success), Toast.LENGTH_SHORT).show());
                        }

                    };
                    infoOrder.show();
                } else if (id == 2) {
                    //New Ticket with reversal option

                    if (current.getLevel() >= NoteTicket.CLOSED) {

                        // Card receipts are looked up through the shared note of this ticket. With
                        // none, the history screen's reverse prompt runs; with some,
                        // ExchangeItemDialog handles the reversal and then opens MovementActivity
                        // with the new note and the reversed ticket.
                        ArrayList<CBReceipt> cbReceipts = MyApplication.getInstance().getDatabase().cbReceiptHelper.get(MyApplication.getInstance().getDatabase().sharedNoteHelper.getByIdTicket(current.getIdTicket()));
                        if (cbReceipts.isEmpty()) {
                            try {
                                ((HistoryActivity) activity).getHistoryProcedure()._askForReverse(current.getIdTicket());
                            } catch (ClassCastException ex) {
                                Debug.e("MyDialog", "ClassCastException " + ex.getMessage());
                            }
                        } else {
                            ExchangeItemDialog editDialog = new ExchangeItemDialog(activity, current) {
                                @Override
                                public void onValidation(NoteTicket newNote, boolean ignored) {
                                    Debug.d("ExchangeItemDialog", "onValidation() is called");
                                    Debug.d("ExchangeItemDialog", "current " + current.getIdTicket());
                                    Debug.d("ExchangeItemDialog", "newNote " + newNote.getIdNote());

                                    Intent intent = new Intent(activity, MovementActivity.class);
                                    intent.putExtra("NOTE", newNote.getIdNote());
                                    intent.putExtra("REVERSE", current.getIdTicket());
                                    intent.putExtra("EDIT_MODE", 1);
                                    activity.startActivityForResult(intent, 9871);
                                }
                            };
                            // reverse() is called in place of show(), and onValidation above then
                            // starts the edit of the resulting note.
                            editDialog.reverse(current.getIdTicket());
                        }
                    }

                } else if (id == 3) {
                    // Delete A Note and his tickets : only available for note with no payments
                    GetNoteTask getNoteTask = new GetNoteTask(activity.getProgressDialog(), false) {
                        @Override
                        public void onSuccess(NoteTicket note) {

                            // The note is reloaded by id before destruction. The callback removes
                            // the list's own object `current`, not the reloaded one, and notifies
                            // the position captured when the menu was clicked.
                            NoteManagement.cDestroy(activity, note, () -> {
                                try {
                                    items.remove(current);
                                    // Notifies only the removed position, so the rows below shift
                                    // without a full rebind; errors in this step are only logged.
                                    notifyItemRemoved(adapterPosition);

                                } catch (Exception ex) {
                                    Debug.e("MyDialog", "Exception  " + ex.getMessage());
                                }
                                return null;
                            });


                        }

                        @Override
                        public void onError(String message) {
                        }

                    };

                    // The delete runs only after GetNoteTask returns the note; on error nothing
                    // happens and the row stays.
                    getNoteTask.launch(activity, current.getIdNote());


                } else if (id == 5) {
                    // SEND MAIL

                    if (LicenceManager.hasMailTicketsAccess(activity)) {
                        // Mailing a ticket needs the mail licence; without it, a restriction
                        // dialog explains what is blocked.
                        InvoiceMailManagement invoiceMailManagement = new InvoiceMailManagement(activity);
                        invoiceMailManagement.sendMail(current);
                    } else {
                        new LicenceRestrictedDialog(activity, R.string.restricted_send_mail, true).show();
                    }

                } else if (id == 6) {
                    // PICK CLIENT
                    HistoryActivity.current = current;
                    // The note is parked in the static HistoryActivity.current so the screen
                    // receiving the picked client knows which note to update; preCreateInvoice
                    // clears it again.
                    Intent intent = new Intent(activity, ClientActivity.class);
                    intent.putExtra("CLIENT", Client.UNDEFINED_ID);
                    intent.putExtra("PICK_CLIENT", true);
                    activity.startActivityForResult(intent, 9866);

                } else if (id == 7) {

                    // Join only records this note's id in the JoinNoteManager singleton once
                    // confirmed; the actual join is done by whatever later reads that id.
                    if (LicenceManager.hasJoinNoteMangement(activity)) {
                        // JOIN THE CURRENT NOTE IN AN EXISTING NOTE
                        new ConfirmDialog(R.string.valid, R.string.back, activity.getString(R.string.join_note), activity.getString(R.string.join_note_description), activity) {
                            @Override
                            public void onValid() {
                                JoinNoteManager.Companion.getInstance().set(current.getIdNote());
                                dismiss();
                            }

                            @Override
                            public void onCancel() {
                                dismiss();
                            }

                        }.show();
                    } else {
                        new LicenceRestrictedDialog(activity, R.string.restricted_join_note, true).show();
                    }

                } else if (id == 8) {
                    // EXCHANGE ITEMS OF THE CURRENT TICKET
                    ticketExchange(current);

                }
            }
        };
        options_dialog.show();

    }

    // LAUNCH TICKET EXCHANGE
    private void ticketExchange(NoteTicket current) {
        // Once exchange items are validated, the dialog is dismissed, the hosting activity is
        // finished, and TakeNoteActivity opens on the new note with that note's sale method.
        ExchangeItemDialog editDialog = new ExchangeItemDialog(activity, current) {
            @Override
            public void onValidation(NoteTicket newNote, boolean ticketHaveTobeClosed) {
                dismiss();
                activity.finish();

                Intent intent = new Intent(activity, TakeNoteActivity.class);
                intent.putExtra("NOTE", newNote.getIdNote());
                intent.putExtra("SALE_METHOD", newNote.getSaleMethod().getId());
                activity.startActivityForResult(intent, 9870);
            }
        };
        editDialog.show();
    }

    // PRINTER SELECTION
    private void printSelection(final NoteTicket current) {

        // Reversed notes skip the dialog: they print directly when a ticket printer exists, and
        // otherwise nothing happens.
        if (current.isReverse() || current.getReversalInvoiceId() > 0) {
            if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DevicePrinter.DeviceType.Ticket)) {
                MyApplication.getInstance().getPrintService().noteOrTicket(current);
            }
            return;
        }
        final ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();

        // Preparation options need a prepare printer. Notes below PAYABLE with kitchen level 2 get
        // a reclaim entry for their next level to send, if there is one, and kitchen level 1 gets
        // a plain preparation ticket. Notes at PAYABLE or above get the history preparation entry.
        if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DevicePrinter.DeviceType.Prepare)) {

            if (current.getLevel() < NoteTicket.PAYABLE) {
                if (current.getLevel() < NoteTicket.PAYABLE && current.getSaleMethod().getKitchenLevel() == 2) {
                    KitchenLevel selectedKitchenLevel = current.getNextLevelToSend();
                    if (selectedKitchenLevel != null) {
                        MyListDialog.MyListOption option = new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_PRINT_RECLAM,
                                activity.getString(R.string.reclam) + " " + selectedKitchenLevel.getName(), null, MyIcons.Companion.getPrint());
                        // The subtitle lists the detail lines belonging to that level, joined by
                        // ", ", so the user sees what will be reclaimed.
                        option.subtitle = Tools.implode(", ", current.getDetailsWithLevel(selectedKitchenLevel));
                        options.add(option);
                    }
                } else {
                    if ((current.getSaleMethod().getKitchenLevel() == 1)) {
                        options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_PRINT_PREPARE, activity.getString(R.string.preparation_ticket), null, MyIcons.Companion.getPrint()));
                    }
                }

            } else {

                options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_PRINT_HISTORY_PREPARE, activity.getString(R.string.preparation_ticket), null, MyIcons.Companion.getPrint()));

            }
        }

        // An invoice is offered only off multi-POS, for closed notes with a client, and where the
        // country allows invoicing.
        if (!MultiPosClientService.isMultiposClientActive(activity)) {
            if (current.getLevel() >= NoteTicket.CLOSED && current.getClient() != null && CountrySpecification.canInvoice()) {
                options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_PRINT_INVOICE,
                        activity.getString(R.string.invoice), null, MyIcons.Companion.getPrint()));
            }
        }

        if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DevicePrinter.DeviceType.Ticket)) {
            if (current.getLevel() >= NoteTicket.CLOSED) {

                // When the payments include the asset checked with -99, the ticket label gains the
                // asset suffix.
                final boolean asset = current.getPayments().hasAsset(-99);
                options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_PRINT_TICKET,
                        activity.getString(R.string.ticket) + (asset ? " + " + activity.getString(R.string.asset) : ""), null, MyIcons.Companion.getPrint()));
                if (!MultiPosClientService.isMultiposClientActive(activity)) {
                    String gift_title = LocalPreferenceManager.getInstance(activity).getTicketGiftTitle();
                    options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_PRINT_NO_PRICE, activity.getString(R.string.ticket_no_price), gift_title, MyIcons.Companion.getPrint()));
                }
            } else if (current.getLevel() <= NoteTicket.PAYABLE) {
                // Notes not yet closed, at PAYABLE or below, can print as a note instead of a
                // ticket.
                options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_PRINT_NOTE, activity.getString(R.string.note), null, MyIcons.Companion.getPrint()));
            }

            if (!MultiPosClientService.isMultiposClientActive(activity)) {
                if (current.getLevel() >= NoteTicket.CLOSED) {
                    options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_PRINT_JUSTIFICATIF, activity.getString(R.string.justificatif), null, MyIcons.Companion.getPrint()));
                }
            }
        }

        // The A4 entry requires a cloud id above 1, while the row's print entry appears from a
        // cloud id above 0.
        if (current.getCloudId() > 1) {
            options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_PRINT_A4, activity.getString(R.string.print_a4), null, MyIcons.Companion.getPrint()));
        }

        if (!MultiPosClientService.isMultiposClientActive(activity)) {
            // Card payment receipts
            if (current.getIdNote() > 0) {
                // Card receipts add at most one customer entry and one merchant entry, however
                // many receipts exist, and each entry prints every receipt with matching data.
                ArrayList<CBReceipt> cbReceipts = MyApplication.getInstance().getDatabase().cbReceiptHelper.get(current.getIdNote());
                if (!cbReceipts.isEmpty()) {

                    boolean customerReceipt = false;
                    boolean merchantReceipt = false;

                    for (CBReceipt cbReceipt : cbReceipts) {
                        // CUSTOMER RECEIPT
                        if (!cbReceipt.getDataCustomer().isEmpty() && !customerReceipt) {
                            customerReceipt = true;
                            options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_PRINT_CB_RECEIPT, activity.getString(R.string.cb_customer_receipt), null, MyIcons.Companion.getPrint()));
                        }

                        // MERCHANT RECEIPT
                        if (!cbReceipt.getDataMerchant().isEmpty() && !merchantReceipt) {
                            merchantReceipt = true;
                            options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_PRINT_CB_MERCHANT, activity.getString(R.string.cb_merchant_receipt), null, MyIcons.Companion.getPrint()));
                        }
                    }
                }
            }
        }


        final MyListDialog options_dialog = new MyListDialog(activity, options) {
            @Override
            public void onListItemClick(int id) {
                // Printing a note or ticket from ONGOING first moves it to PAYABLE, both in memory
                // and in the database, and refreshes all rows so the new level shows.
                if (id == MyListDialog.MyListOption.HISTORY_PRINT_NOTE || id == MyListDialog.MyListOption.HISTORY_PRINT_TICKET) {
                    if (current.getLevel() == NoteTicket.ONGOING) {
                        current.setLevel(NoteTicket.PAYABLE);
                        // update current level
                        MyApplication.getInstance().getDatabase().sharedNoteHelper.updateLevel(current.getIdNote(), NoteTicket.PAYABLE);
                        notifyDataSetChanged();
                    }
                    MyApplication.getInstance().getPrintService().noteOrTicket(current);

                } else if (id == MyListDialog.MyListOption.HISTORY_PRINT_INVOICE) {
                    // Without stored client invoice data, an invoice number is created first
                    // through preCreateInvoice; otherwise the invoice is printed when a ticket
                    // printer exists.
                    if (current.getNoteClientInformation() == null) {
                        // PRE CREATE INVOICE NUMBER
                        preCreateInvoice(current);
                    } else {
                        // INVOICE GENERATION
                        if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DevicePrinter.DeviceType.Ticket)) {
                            MyApplication.getInstance().getPrintService().invoice(current);
                        }
                    }

                } else if (id == MyListDialog.MyListOption.HISTORY_PRINT_PREPARE) {

                    // The same prepare call is used for reclaims below, with 16 passed in place of
                    // 1.
                    MyApplication.getInstance().getPrintService().prepare(1, current);

                } else if (id == MyListDialog.MyListOption.HISTORY_PRINT_HISTORY_PREPARE) {

                    // onOkClicked returning false leaves the behaviour to KitchenMessageDialog
                    // itself.
                    KitchenMessageDialog kitchenMessageDialog = new KitchenMessageDialog(activity, current.getIdNote(), false) {
                        @Override
                        public boolean onOkClicked(String msg) {
                            return false;
                        }
                    };

                    kitchenMessageDialog.show();
                } else if (id == MyListDialog.MyListOption.HISTORY_PRINT_RECLAM) {

                    MyApplication.getInstance().getPrintService().prepare(16, current);

                } else if (id == MyListDialog.MyListOption.HISTORY_PRINT_NO_PRICE) {
                    // Print no price gift ticket
                    if (LicenceManager.hasTicketNoPriceMangement(activity)) {
                        // The prompt is prefilled with the saved gift title. Empty input returns
                        // false and keeps the prompt open; any other input is saved as the new
                        // title before the priceless ticket prints.
                        new PromptDialog(activity, R.string.ticket_no_price, LocalPreferenceManager.getInstance(activity).getTicketGiftTitle(), 1, 0) {
                            @Override
                            public boolean onOkClicked(String input, boolean isChecked) {
                                if (input.isEmpty()) {
                                    return false;
                                } else {
                                    LocalPreferenceManager.getInstance(activity).putTicketGiftTitle(input);
                                    MyApplication.getInstance().getPrintService().ticketWithoutPrice(current);
                                }
                                return true;
                            }
                        }.show();
                    } else {
                        new LicenceRestrictedDialog(activity, R.string.restricted_ticket_no_price, true).show();
                    }


                } else if (id == MyListDialog.MyListOption.HISTORY_PRINT_JUSTIFICATIF) {
                    // The list dialog is dismissed before JustificatifDialog is built, so the two
                    // dialogs do not overlap.
                    dismiss();
                    new JustificatifDialog(activity, current);
                } else if (id == MyListDialog.MyListOption.HISTORY_PRINT_A4) {
                    // The A4 page link is built from the note's cloud id and printed through a web
                    // view, titled with the note identification.
                    A4Printing a4Printing = new A4Printing(activity, Tools.getA4Link(activity, current.getCloudId()), current.getIdentification());
                    a4Printing.doWebViewPrint();
                } else if (id == MyListDialog.MyListOption.HISTORY_PRINT_CB_RECEIPT) {

                    // Receipts are read again at click time, and entries with null or empty
                    // customer data are skipped.
                    ArrayList<CBReceipt> cbReceipts = MyApplication.getInstance().getDatabase().cbReceiptHelper.get(current.getIdNote());
                    if (!cbReceipts.isEmpty()) {
                        for (CBReceipt cbReceipt : cbReceipts) {
                            if (cbReceipt.getDataCustomer() == null || cbReceipt.getDataCustomer().isEmpty())
                                continue;
                            MyApplication.getInstance().getPrintService().launchCBReceipt(cbReceipt.getDataCustomer());
                        }
                    }
                } else if (id == MyListDialog.MyListOption.HISTORY_PRINT_CB_MERCHANT) {

                    // The merchant copy mirrors the customer branch above, filtering on merchant
                    // data.
                    ArrayList<CBReceipt> cbReceipts = MyApplication.getInstance().getDatabase().cbReceiptHelper.get(current.getIdNote());
                    if (!cbReceipts.isEmpty()) {
                        for (CBReceipt cbReceipt : cbReceipts) {
                            if (cbReceipt.getDataMerchant() == null || cbReceipt.getDataMerchant().isEmpty())
                                continue;
                            MyApplication.getInstance().getPrintService().launchCBReceipt(cbReceipt.getDataMerchant());
                        }
                    }
                }
            }
        };
        // Unlike the other two dialogs, this one has a title, so the user sees it is the print
        // menu.
        options_dialog.setTitle(R.string.print);
        options_dialog.show();


    }

    /**
     * Runs the invoice-number creation for the note. On success, all rows are refreshed and the
     * parked HistoryActivity.current is cleared, ending the pick-client flow.
     */
    public void preCreateInvoice(NoteTicket current) {
        new InvoiceManagement(activity, current) {
            @Override
            public void onSuccess() {
                notifyDataSetChanged();
                HistoryActivity.current = null;
            }
        }.preCreateInvoice();
    }

    /**
     * Linear search by note id; returns the first match, or null when no note has that id.
     */
    public NoteTicket getItemById(long id) {
        for (NoteTicket note : items) {
            if (note.getIdNote() == id) {
                return note;
            }
        }
        return null;
    }

    /**
     * Returns null for an out-of-range index instead of throwing, so callers must check the
     * result.
     */
    @SuppressLint("NotifyDataSetChanged")
    public NoteTicket getItem(int i) {

        try {
            return items.get(i);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }

    }

    /**
     * A null list entry is the marker for the loading spinner row; every real note is a VIEW_ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Must be called once a load-more request ends, or no further page will ever be requested.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * A null listener disables loading, though the loading flag still rises at the end of the
     * list.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Called from the scroll listener on the UI thread when the last row comes into view.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Row holder for the loading footer; onBindViewHolder sets its bar indeterminate on every
     * bind.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);
            Debug.e("11", "ProgressViewHolder");
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

}
