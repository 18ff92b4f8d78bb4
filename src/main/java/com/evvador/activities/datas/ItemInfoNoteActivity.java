/*
 * Lists the info notes stored in the local database and lets the user add, edit, archive or delete
 * them. A tap on a row or on the add button opens InfoNoteDialog, where the user sets a name, the
 * numeric and average flags and which sale methods apply (each optionally compulsory). Changes are
 * sent as ADD, UPDATE or DELETE requests to "/attributes" through Synchronization, with the
 * main-thread handler as the reply target. The handler's add and delete callbacks start a
 * synchronize of "attributes", and its synchronize callback reloads the list from the database, so
 * the screen updates only after that round trip. One progress dialog is shared by every request,
 * and each result callback closes it.
 */
package com.evvador.activities.datas;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.datas.InfoNote;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.SaleMethodInfoNote;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.MyDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.Synchronization;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfoNoteActivity extends MyAppCompatActivity {
    private static final String TAG = "ItemInfoNoteActivity";

    /**
     * Backs TwoLineAdapter, which reads this field directly on every call, so list() refills it in
     * place and then notifies the adapter.
     */
    private List<InfoNote> items = new ArrayList<>();
    private Activity ctx;
    private TwoLineAdapter adapter;
    private ProgressDialog progressDialog;
    private Handler handler;


    /**
     * Loaded once in onCreate; every InfoNoteDialog builds its sale method rows from this list, so
     * methods added later show up only when the activity is recreated.
     */
    private List<SaleMethod> saleMethods;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_item_detail_v7);

        this.ctx = ItemInfoNoteActivity.this;

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(android.R.id.list);

        FloatingActionButton btnItemAdd = findViewById(R.id.btnItemAdd);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setNestedScrollingEnabled(true);
        }

        // A null note tells the dialog to create a new one with the placeholder id -99, which
        // edit() sends as ADD.
        btnItemAdd.setOnClickListener(view -> new InfoNoteDialog(null).show());

        saleMethods = MyApplication.getInstance().getDatabase().saleMethodHelper.getAll(0);
        adapter = new TwoLineAdapter();
        items = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // list() calls adapter.notifyDataSetChanged(), so it must run after the adapter is
        // assigned; it reads only the local database, not the server.
        list();

        // The dialog keeps and changes this same InfoNote object, so the row's data is altered
        // locally when OK is pressed, before the server replies.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((recyclerView1, position, v) -> new InfoNoteDialog(items.get(position)).show());

        // Created after the click listeners are set, which is fine because those listeners only
        // use it after onCreate has returned.
        progressDialog = new ProgressDialog(this, null);

        // Built on the main looper, so every callback below runs on the UI thread and can touch
        // views and dialogs. The same handler is passed to every Synchronization call in this
        // activity.
        handler = new Handler(Looper.getMainLooper(), new EditDataHandler(this, progressDialog) {
            @Override
            public void onAdded(JSONObject response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A successful add is not shown directly: synchronize() pulls the server data into
                // the database, and onSynchronized then calls list().
                synchronize();
            }
            @Override
            public void onSynchronized(JSONObject response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // This is the only callback that redraws the list, at the end of add → synchronize
                // or delete → synchronize.
                list();
            }

            @Override
            public void onDeleted(JSONObject response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                synchronize();
            }

            @Override
            public void onSynchronizeError(JSONObject error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // On a failed synchronize the list keeps its previous contents.
                AlertView.showAlert(getString(R.string.error), getString(R.string.error_synchronize), ctx, null);
            }

            @Override
            public void onAddError(JSONObject error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    // Shows the server's "message" field; if the error JSON has none, getString
                    // throws JSONException and the generic retry text is shown instead.
                    AlertView.showAlert(ctx.getString(R.string.error), error.getString("message"), ctx, null);
                } catch (JSONException e) {
                    AlertView.showAlert(ctx.getString(R.string.error), getString(R.string.error_retry), ctx, null);
                }
            }

            @Override
            public void onShowMessage(int messageId) {}
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void synchronize() {
        // The outcome comes back through handler, and a success ends in list() reloading the
        // screen.
        Synchronization.synchronize("attributes", "/attributes", ctx, handler);
    }

    private void delete(final InfoNote item) {
        // The DELETE request is sent only after the user confirms. The callback returns null, and
        // cancelling sends nothing and shows no progress.
        AlertView.confirmAlert(R.string.ok, R.string.action_cancel, null, getString(R.string.confirm_delete), ctx, () -> {
            progressDialog.setTitle(getString(R.string.is_removing));
            progressDialog.show();
            // Sends the note's full JSON, not just its id.
            Synchronization.operateNewAPI(ctx, "DELETE", "/attributes", handler, item.toJSON(), null);
            return null;
        }, null);
    }

    private void edit(final InfoNote item) {
        // An invalid note is dropped without any message, and the dialog still closes after this
        // returns.
        if(!item.isValid()) {
            return;
        }

        // New notes carry the placeholder id -99, so any id above zero means the note already
        // exists on the server. For example, id 12 gives "is editing" and UPDATE, while -99 gives
        // "adding" and ADD.
        if(item.getId() > 0) {
            progressDialog.setTitle(getString(R.string.is_editing));
        }
        else {
            progressDialog.setTitle(getString(R.string.adding_in_progress));
        }
        progressDialog.show();

        if(item.getId() > 0) {
            Synchronization.operateNewAPI(ctx, "UPDATE", "/attributes", handler, item.toJSON(), null);
        }
        else {
            Synchronization.operateNewAPI(ctx, "ADD", "/attributes", handler, item.toJSON(), null);
        }
    }

    /**
     * L'active ou l'archive
     */
    private void archive(final InfoNote item) {
        // Sends only the id and the new archive flag, not the whole note.
        Debug.d(TAG, "archive() is called");

        // The title follows the current state: an archived note is being reactivated, and an
        // active one is being archived.
        progressDialog.setTitle(getString(item.isArchived() ? R.string.is_activing : R.string.is_archiving));
        progressDialog.show();

        try {
            JSONObject dataJSON = new JSONObject();
            // Inverts the stored flag, so an archived note (true) sends 0 and an active one sends
            // 1. The local object itself is not changed here.
            dataJSON.put("archive", (!item.isArchived()) ? 1 : 0);
            dataJSON.put("id", item.getId());
            Synchronization.operateNewAPI(ctx, "UPDATE", "/attributes", handler, dataJSON, null);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }


    /**
     * Reloads from the local database only. The -1 argument is passed through as it stands.
     */
    public void list() {
        this.items.clear();
        this.items.addAll(MyApplication.getInstance().getDatabase().infoNoteHelper.get(-1));

        adapter.notifyDataSetChanged();
    }

    /**
     * Dialog that edits one InfoNote. Its row list starts from every known sale method, and OK
     * copies the name, flags and ticked methods into the note, then passes it to edit().
     */
    private class InfoNoteDialog extends MyDialog {
        private EditText name;
        private CheckBox isNum;
        private CheckBox isAverage;
        private final InfoNote infoNote;
        private final boolean isEditing;
        /**
         * New row objects are built for each dialog, so ticking boxes changes only these rows
         * until OK copies the activated ones into the note.
         */
        private final ArrayList<SaleMethodInfoNote> saleMethodsInfoNotes = new ArrayList<>();

        /**
         * Constructeur : construit la vue.
         */
        InfoNoteDialog(final InfoNote infoNote) {
            super(ctx, View.inflate(ctx, R.layout.info_note_dialog, null));

            for(SaleMethod saleMethod : saleMethods) {
                saleMethodsInfoNotes.add(new SaleMethodInfoNote(false, saleMethod, false));
            }

            if(infoNote == null) {
                this.isEditing = false;
                // The placeholder id -99 makes edit() choose ADD, and the empty name is later
                // checked by isValid() in edit().
                this.infoNote = new InfoNote(-99L, "", false, false, false, saleMethodsInfoNotes);
            }
            else {
                this.isEditing = true;
                this.infoNote = infoNote;

                for(SaleMethodInfoNote smi : saleMethodsInfoNotes) {
                    for(SaleMethodInfoNote smiEd : this.infoNote.getSaleMethods()) {
                        // Rows are matched to the note's attached methods by sale method id, and
                        // the first match sets activated and copies the compulsory flag. A method
                        // attached to the note but missing from saleMethods gets no row, so saving
                        // drops it.
                        if(smiEd.getSaleMethod().getId() == smi.getSaleMethod().getId()) {
                            smi.setActivated(true);
                            smi.setCompulsory(smiEd.isCompulsory());
                            break;
                        }
                    }
                }
            }

            this.setNegativeListener(v -> dismiss());

            this.setPositiveListener(v -> {
                try {
                    // Example: "  pizza " becomes "PIZZA", with upper-casing done by the device's
                    // default locale.
                    String nameText = name.getText().toString().trim().toUpperCase(Locale.getDefault());

                    this.infoNote.setName(nameText);
                    this.infoNote.setAverage(isAverage.isChecked());
                    this.infoNote.setNumeric(isNum.isChecked());

                    // The note's list is replaced by the activated rows, so unticked methods are
                    // removed and already attached ones are kept once.
                    ArrayList<SaleMethodInfoNote> selected = new ArrayList<>();
                    for(SaleMethodInfoNote sm : saleMethodsInfoNotes) {
                        if(sm.isActivated()) {
                            Debug.d("MyDialog", "sm = " + sm.getSaleMethod().getName());
                            selected.add(sm);
                        }
                    }
                    this.infoNote.getSaleMethods().clear();
                    this.infoNote.getSaleMethods().addAll(selected);

                    // edit() may return early for an invalid note; either way the dialog is
                    // dismissed just below, and any exception here is only printed before the
                    // dismiss.
                    edit(this.infoNote);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                dismiss();
            });

            // The views are looked up after the listeners are registered; this works because the
            // positive listener reads them only when clicked.
            this.name = this.getView().findViewById(R.id.editText1);
            this.isNum = this.getView().findViewById(R.id.checkBox1);
            this.isAverage = this.getView().findViewById(R.id.checkBox2);
            // Average is allowed only for numeric notes and stays disabled until numeric is
            // ticked.
            this.isAverage.setEnabled(false);


            // Unticking numeric also clears average, so a note can never be saved as average
            // without being numeric.
            this.isNum.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (!isChecked) {
                    this.isAverage.setChecked(false);
                }
                this.isAverage.setEnabled(isChecked);
            });

            this.list = this.getView().findViewById(R.id.listViewSaleMethods);

            // The adapter shares saleMethodsInfoNotes, so a checkbox change in a row updates the
            // objects the positive listener later reads.
            this.list.setAdapter(new SaleMethodInfoAdapter(this.infoNote, this.saleMethodsInfoNotes));

            if (this.isEditing) {
                name.setText(infoNote.getName());
                // Numeric must be set before average: checking isNum fires its listener, which
                // enables isAverage. When numeric is false the box does not change, so average
                // stays disabled and unchecked.
                isNum.setChecked(infoNote.isNumeric());
                isAverage.setChecked(infoNote.isAverage());
            }

            // keep the soft keyboard hidden when the dialog opens
            this.get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        private final ListView list;

    }

    /**
     * ListView adapter over the dialog's rows. getItem and getItemId return placeholders, and each
     * getView inflates a fresh view instead of reusing convertView.
     */
    class SaleMethodInfoAdapter extends BaseAdapter {
        protected InfoNote note;
        protected ArrayList<SaleMethodInfoNote> arrayList;

        public SaleMethodInfoAdapter(final InfoNote note, final ArrayList<SaleMethodInfoNote> arrayList) {
            this.note = note;
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
            return this.arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View footerView = View.inflate(ctx, R.layout.adapter_sm_info_note, null);

            final CheckBox text1 = footerView.findViewById(R.id.text1);
            final CheckBox imageView1 = footerView.findViewById(R.id.imageView1);

            text1.setText(arrayList.get(position).getSaleMethod().getName());
            // The initial checked states are set before the listeners are attached, so they do not
            // fire the toggles below.
            text1.setChecked(arrayList.get(position).isActivated());
            imageView1.setChecked(this.arrayList.get(position).isCompulsory());

            // Flips the stored flag instead of copying isChecked; this stays in step only because
            // each fresh view starts from the stored value.
            text1.setOnCheckedChangeListener((buttonView, isChecked) -> this.arrayList.get(position).setActivated(!this.arrayList.get(position).isActivated()));

            // Compulsory can be set on a row that is not activated, but only activated rows are
            // kept on save.
            imageView1.setOnCheckedChangeListener((buttonView, isChecked) -> this.arrayList.get(position).setCompulsory(isChecked));

            return footerView;
        }
    }



    /**
     * RecyclerView adapter over the activity's items field, with one row per note showing its
     * name, an archive switch and a remove button.
     */
    private class TwoLineAdapter extends RecyclerView.Adapter<TwoLineAdapter.ViewHolder> {

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        class ViewHolder extends RecyclerView.ViewHolder {
            public TwoLineAdapter adapter;
            public TextView textView;
            public SwitchMaterial actionArchived;
            public MaterialButton removeButton;
            public LinearLayout mainLayout;
            public TextView tvaCode;
            public TextView textView2;

            public ViewHolder(View v) {
                super(v);
                textView = v.findViewById(R.id.adapter_datas_title);
                actionArchived = v.findViewById(R.id.actionArchived);
                // Only the title, the switch and the remove button are looked up; these are the
                // only views bound in onBindViewHolder.
                removeButton = v.findViewById(R.id.removeButton);
            }
        }


        // Create new views (invoked by the layout manager)
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_info_note, parent, false);
            ViewHolder vh = new TwoLineAdapter.ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            holder.actionArchived.setVisibility(View.VISIBLE);

            final InfoNote infoNote = items.get(position);

            // Looks up items by the bound position when clicked, not by the object captured above.
            holder.removeButton.setOnClickListener(v -> delete(items.get(position)));

            // archive() does not change the local flag, so isArchived() still shows the state from
            // before the request. For an archived note, the click's own toggle is undone and the
            // switch stays unchecked until the row is bound again.
            holder.actionArchived.setOnClickListener(v -> {
                archive(items.get(position));
                if (items.get(position).isArchived()) {
                    holder.actionArchived.setChecked(false);
                }
            });

            // Checked means active; archived notes show an unchecked switch and lighter text.
            if (infoNote.isArchived()) {
                holder.actionArchived.setChecked(false);
                holder.textView.setTextColor(ctx.getResources().getColor(R.color.light_black));
            }
            else {
                holder.actionArchived.setChecked(true);
                holder.textView.setTextColor(ctx.getResources().getColor(R.color.black));
            }

            holder.textView.setText(infoNote.getName());
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
