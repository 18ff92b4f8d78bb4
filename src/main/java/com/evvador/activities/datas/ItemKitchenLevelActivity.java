/*
 * Shows the kitchen levels stored in the local database in a grid whose column count comes from
 * GridSizeSettings. Adding is disabled, so the only change is editing through each row's edit
 * button. The edit button opens EditKitchenLevel, where the name and colour can be changed.
 * Validation converts the picked colour to "#RRGGBB", updates the level object and sends an UPDATE
 * to "/kitchen_levels". The main-thread handler closes the dialog on onAdded and then
 * synchronizes, and onSynchronized reloads the grid from the database.
 */
package com.evvador.activities.datas;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.datas.KitchenLevel;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.MyDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.Synchronization;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemKitchenLevelActivity extends MyAppCompatActivity {

    private Activity ctx;

    private ProgressDialog progressDialog;

    protected static String TAG = "ItemKitchenLevelActivity";

    /**
     * This same list instance is handed to the adapter, so refreshRecyclerView() must refill it in
     * place rather than replace it.
     */
    private List<KitchenLevel> kitchenLevelList;
    private ItemKitchenLevelAdapter itemKitchenLevelAdapter;
    private Handler handler;

    /**
     * Keeps the most recently opened dialog so onAdded can close it once the server accepts the
     * change.
     */
    private EditKitchenLevel editKitchenLevel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.ctx = this;

        setContentView(R.layout.fragment_item_detail_v7);

        // Keeps the display awake while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /* Hide the button */
        this.setBouttonAdd();

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.kitchenLevelList = new ArrayList<>();

        final RecyclerView recyclerView = findViewById(android.R.id.list);

        // The anonymous subclass provides onEdit, opening a new dialog for the tapped level each
        // time.
        itemKitchenLevelAdapter = new ItemKitchenLevelAdapter(kitchenLevelList) {
            @Override
            public void onEdit(KitchenLevel kitchenLevel) {
                editKitchenLevel = new EditKitchenLevel(ctx, kitchenLevel);
                editKitchenLevel.show();
            }
        };

        // The column count is read once here, so a changed setting applies only when the activity
        // is recreated.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(ctx, GridSizeSettings.getTPEColumns(ctx));
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(itemKitchenLevelAdapter);

        this.progressDialog = new ProgressDialog(this.ctx, null);

        // Callbacks run on the main looper, so they may dismiss dialogs and refresh the grid
        // directly.
        this.handler = new Handler(Looper.getMainLooper(), new EditDataHandler(this.ctx, this.progressDialog) {
            @Override
            public void onAdded(JSONObject feedBack) {
                /* On cache la popup pour patienter */
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                /*Fermer la popup After added new KL*/
                if(editKitchenLevel != null) {
                    // The edit dialog stays open while the request runs. It closes only here, so
                    // after onAddError it remains open with the user's input.
                    editKitchenLevel.dismiss();
                }

                // synchronize() shows the progress dialog again, and onSynchronized closes it and
                // reloads the grid.
                synchronize();
            }

            @Override
            public void onSynchronized(JSONObject data) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                refreshRecyclerView();
            }

            @Override
            public void onDeleted(JSONObject feedBack) {
            }

            @Override
            public void onSynchronizeError(final JSONObject error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AlertView.showAlert(ctx.getString(R.string.error), getString(R.string.error_synchronize), ctx, null);
            }

            @Override
            public void onAddError(JSONObject error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    // Shows the server's "message" field, or the generic retry text when it is
                    // missing.
                    AlertView.showAlert(ctx.getString(R.string.error), error.getString("message"), ctx, null);
                } catch (JSONException e) {
                    AlertView.showAlert(ctx.getString(R.string.error), getString(R.string.error_retry), ctx, null);
                }
            }

            @Override
            public void onShowMessage(int messageId) {
            }
        });

        // The first fill runs after the handler exists, from the local database only.
        this.refreshRecyclerView();
    }

    public void refreshRecyclerView() {
        this.kitchenLevelList.clear();
        // Reads the stored levels without contacting the server; the server data gets here only
        // through synchronize().
        this.kitchenLevelList.addAll(MyApplication.getInstance().getDatabase().kitchenLevelHelper.get());
        this.itemKitchenLevelAdapter.notifyDataSetChanged();
    }

    /*
     * Hide the button add Kitchen Log
     * */
    private void setBouttonAdd() {
        FloatingActionButton btnItemAdd = findViewById(R.id.btnItemAdd);
        // Both hidden and disabled, so the shared layout's add button cannot start an add from
        // this screen.
        btnItemAdd.setVisibility(View.GONE);
        btnItemAdd.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Permet de modifier un niveau de cuisine
     *
     */
    private void edit(KitchenLevel kitchenLevel) {
        try {
            JSONObject data = new JSONObject();

            // The progress dialog is shown before the JSON is built, and the handler callbacks
            // close it.
            this.progressDialog.setTitle(getString(R.string.is_editing));
            this.progressDialog.show();

            // Sends every editable field together with the position, so the server receives the
            // whole level rather than a partial change.
            data.put("id", kitchenLevel.getId());
            data.put("name", kitchenLevel.getName());
            data.put("color", kitchenLevel.getColor());
            data.put("position", kitchenLevel.getPosition());

            Synchronization.operateNewAPI(ctx, "UPDATE", "/kitchen_levels", handler, data, null);
        }
        catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * Permet de synchroniser
     */
    private void synchronize() {
        // Uses its own title, so the progress text changes from editing to synchronizing between
        // the two requests.
        this.progressDialog.setTitle(getString(R.string.synchronization_in_progress));
        this.progressDialog.show();

        Synchronization.synchronize("kitchen_levels", "/kitchen_levels", ctx, this.handler);
    }

    /**
     * Dialog for one kitchen level, with a label field and a colour picker linked to a
     * saturation/value bar. OK calls validate(), which leaves the dialog open until the handler
     * closes it.
     */
    public class EditKitchenLevel extends MyDialog {
        private KitchenLevel kitchenLevel;
        private EditText labelKitchenLevel;
        private ColorPicker picker;
        private SVBar svBar;

        public EditKitchenLevel(Context context, KitchenLevel kitchenLevel) {
            super(context, View.inflate(context, R.layout.kitchenlevel_dialog, null));

            this.kitchenLevel = kitchenLevel;

            this.labelKitchenLevel = findViewById(R.id.labelKitchenLevel);
            this.picker = findViewById(R.id.picker);
            this.svBar = findViewById(R.id.svbar);

            this.picker.addSVBar(this.svBar);
            // The default colour is applied first and replaced by the stored one when present.
            // Color.parseColor throws IllegalArgumentException on a malformed stored value.
            this.picker.setColor(Color.parseColor("#00A8FF"));
            this.picker.setShowOldCenterColor(false);

            if(kitchenLevel != null) {
                if(kitchenLevel.getColor() != null)
                    this.picker.setColor(Color.parseColor(kitchenLevel.getColor()));

                this.labelKitchenLevel.setText(kitchenLevel.getName());
            }

            /*
             * If this is the default level (position 0), its label cannot be edited
             * */
            if(kitchenLevel.getPosition() == 0){
                // The label of the position-0 level is read-only, but validate() still sends its
                // current text, so its name is unchanged.
                this.labelKitchenLevel.setEnabled(false);
            }
            else {
                this.labelKitchenLevel.setEnabled(true);
            }

            // validate() does not dismiss; the dialog is closed from onAdded.
            this.setPositiveListener(v -> validate());

            this.setNegativeListener(v -> dismiss());

            // keep the soft keyboard hidden when the dialog opens
            this.get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        private void validate(){
            try {
                String label = this.labelKitchenLevel.getText().toString();

                // Drops the alpha byte of the ARGB value: 0xFF00A8FF becomes 0x0000A8FF, which
                // formats as "#00A8FF", and %06X pads shorter values such as 0xFF → "#0000FF".
                int color = this.picker.getColor() & 0x00ffffff;
                // convert int color to #RRGGBB format
                String colorStr = String.format("#%06X", color);

                // Changes the same object held in kitchenLevelList, so the new values are in
                // memory before the server replies, even if the request then fails.
                this.kitchenLevel.setColor(colorStr);
                this.kitchenLevel.setName(label);
                edit(this.kitchenLevel);
            }
            catch (Exception ex) {
                // Any exception while reading or sending shows an error and leaves the dialog
                // open.
                new MyAlertDialog(R.string.error, R.string.error_retry, ctx, null).show();
            }
        }
    }

    /**
     * Abstract so the host must supply onEdit; the adapter holds no reference to the activity.
     */
    public abstract static class ItemKitchenLevelAdapter extends RecyclerView.Adapter<ItemKitchenLevelAdapter.ViewHolder> {
        /**
         * The caller's list is stored without a copy, so changes made through the activity appear
         * after notifyDataSetChanged().
         */
        private final List<KitchenLevel> list;

        public abstract void onEdit(KitchenLevel kitchenLevel);

        public ItemKitchenLevelAdapter(final List<KitchenLevel> list) {
            this.list = list;
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public TextView textView2;
            public ImageView imageView;
            public MaterialButton editLog;
            public MaterialButton deleteLog;

            public ViewHolder(View v) {
                super(v);
                textView = v.findViewById(R.id.adapter_datas_title);
                textView2 = v.findViewById(R.id.adapter_datas_subtitle);
                imageView = v.findViewById(R.id.imageView1);
                editLog = v.findViewById(R.id.editLog);
                deleteLog = v.findViewById(R.id.deleteLog);
                // Every row hides its delete button and subtitle, leaving only the name, the
                // colour dot and edit.
                deleteLog.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_datas_2_lines_2_buttons, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The circle drawable is tinted with the level's colour by the colour filter below.
            holder.imageView.setImageResource(R.drawable.circle);
            // Uses the position at bind time; a missing colour falls back to the dialog's default,
            // and parseColor throws on a malformed stored colour.
            String color = this.list.get(holder.getAdapterPosition()).getColor();
            holder.imageView.setColorFilter(Color.parseColor(color != null ? color : "#00A8FF"));
            holder.textView.setText(this.list.get(holder.getAdapterPosition()).getName());

            if(holder.editLog != null) {
                // The level is looked up when clicked, using the row's current adapter position
                // instead of the one captured at bind time.
                holder.editLog.setOnClickListener(v -> onEdit(this.list.get(holder.getAdapterPosition())));
            }
        }

        @Override
        public int getItemCount() {
            return this.list.size();
        }
    }
}
