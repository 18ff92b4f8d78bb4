/*
 * Shows the user profiles stored in the local database as a grid of cards, and lets the user add,
 * edit or delete them. A card or the add entry point opens EditProfileDialog, which builds a
 * UserProfile from a name, an ask-password checkbox and a permission checklist. edit() or remove()
 * then sends ADD, UPDATE or DELETE through Synchronization.operateNewAPI with the shared handler.
 * The handler's callbacks close the dialogs, record an audit trace for adds, and start SyncTask,
 * which fetches profiles again and rebuilds the list. handler, progressDialog and list are only
 * set once onCreateView has built ProfileManagerView, so edit and remove calls must come after
 * that.
 */
package com.evvador.activities.datas;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.logs.UserPermission;
import com.evvador.datas.logs.UserProfile;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.MyDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.Synchronization;
import com.evvador.http._UserLogSync;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemProfileFragment extends Fragment {
    private static final String TAG = "ItemProfileFragment";

    // Members =======================================================================================
    private RecyclerView list;
    /**
     * Built in ProfileManagerView.initialize on the main looper; it passes every server result
     * from operateNewAPI to the EditDataHandler callbacks.
     */
    private Handler handler;
    /**
     * Set in onCreateView and read by the inner classes for dialogs, database sync and string
     * lookups.
     */
    private Activity context;
    /**
     * The edit dialog last opened; onAdded dismisses it once the server confirms the change.
     */
    private EditProfileDialog dialog;
    /**
     * Shared by EditProfileDialog and MyAdapter. Each new dialog reloads it from the database and
     * overwrites every selected flag, so the checklist always reflects the dialog that was opened
     * last.
     */
    private ArrayList<UserPermission> permissions;
    private ArrayList<UserProfile> profiles;
    /**
     * Stays null until ProfileManagerView.initialize runs; edit and remove call show on it without
     * a null check.
     */
    public ProgressDialog progressDialog;

    // Methods ========================================================================================
    @Override
    @SuppressWarnings("ConstantConditions")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before the view is built, because ProfileManagerView.initialize passes this
        // field to the progress dialog and the handler.
        context = getActivity();
        return new ProfileManagerView(getActivity(), null);
    }

    /**
     * A null profile puts the dialog in create mode, with every permission preselected.
     */
    public void openDialog() {
        dialog = new EditProfileDialog(null);
        dialog.show();
    }

    /**
     * An invalid profile is dropped without any message. The id picks the request: an id of 7
     * sends UPDATE, while the -1 that getProfile gives new profiles sends ADD. The result arrives
     * asynchronously through handler.
     */
    public void edit(UserProfile profile) {
        if (!profile.isValid()) {
            return;
        }

        if (profile.getId() > 0) {
            this.progressDialog.setTitle(getString(R.string.is_editing));
            this.progressDialog.show();
            Synchronization.operateNewAPI(context, "UPDATE", "/profiles", handler, profile.toJSON(), null);
        } else {
            this.progressDialog.setTitle(getString(R.string.adding_in_progress));
            this.progressDialog.show();
            Synchronization.operateNewAPI(context, "ADD", "/profiles", handler, profile.toJSON(), null);
        }
    }

    /**
     * The progress dialog and the DELETE request run inside the callable, so nothing is sent
     * unless the user confirms. Cancel is given a null action.
     */
    private void remove(final UserProfile profile) {
        Callable<Void> callback = () -> {
            progressDialog.setTitle(getString(R.string.is_removing));
            progressDialog.show();
            Synchronization.operateNewAPI(context, "DELETE", "/profiles", handler, profile.toJSON(), null);
            return null;
        };
        AlertView.confirmAlert(R.string.ok, R.string.action_cancel, getString(R.string.delete), getString(R.string.confirm_delete), context, callback, null);
    }

    /**
     * Reloads the profiles from the database and installs a new adapter each time. It runs when
     * the view is built and again after every SyncTask.
     */
    private void setUpList() {
        profiles = MyApplication.getInstance().getDatabase().profileHelper.get();

        // The anonymous subclass connects each row's edit action to a new EditProfileDialog and
        // its remove action to the confirm-then-delete flow.
        list.setAdapter(new LineAdapter(profiles, context) {
            @Override
            public void onEdit(UserProfile profile) {
                dialog = new EditProfileDialog(profile);
                dialog.show();
            }

            @Override
            public void onRemove(UserProfile profile) {
                ItemProfileFragment.this.remove(profile);
            }
        });
    }

    /**
     * Profile edit dialog
     */
    public class EditProfileDialog extends MyDialog {
        public static final String TAG = "EditProfileDialog";

        private final UserProfile profile;
        private final EditText profileName;
        private final CheckBox askPasswordCheckBox;

        /**
         * @param profile if null, we create a new one, we edit otherwise
         */
        public EditProfileDialog(UserProfile profile) {
            // context must already be set, because the superclass receives the layout inflated
            // with it.
            super(context, View.inflate(context, R.layout.dialog_edit_profile, null));
            this.profile = profile;
            RecyclerView listPermissions = (RecyclerView) getView().findViewById(R.id.listview_permissions);
            //noinspection ConstantConditions
            listPermissions.setNestedScrollingEnabled(true);

            profileName = (EditText) getView().findViewById(R.id.profileName);
            askPasswordCheckBox = (CheckBox) getView().findViewById(R.id.askPasswordCheckBox);
            // Writes to the fragment field rather than a local, because MyAdapter reads the
            // permission list from there.
            permissions = MyApplication.getInstance().getDatabase().permissionHelper.get(null);

            // When editing, each permission is checked only if the profile already has it. A new
            // profile starts with all of them checked.
            if (profile != null) {
                profileName.setText(profile.getName());
                askPasswordCheckBox.setChecked(profile.isAskPassword());
                for (int i = 0; i < permissions.size(); i++) {
                    permissions.get(i).selected = profile.hasPermission(permissions.get(i));
                }
            } else {
                for (int i = 0; i < permissions.size(); i++) {
                    permissions.get(i).selected = true;
                }
            }

            listPermissions.setHasFixedSize(true);
            listPermissions.setLayoutManager(new LinearLayoutManager(getContext()));
            listPermissions.setAdapter(new MyAdapter());

            setNegativeButton(R.string.back, null);
            setPositiveButton(R.string.valid, null);

            // Back only closes the dialog and sends nothing.
            setNegativeListener(view -> dismiss());

            // Valid does not close the dialog itself. It stays open while the request runs, and
            // onAdded dismisses it.
            setPositiveListener((view) -> edit(getProfile()));

            //noinspection ConstantConditions
            get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        /**
         * Builds a new profile rather than changing the one being edited. The profile holds the
         * typed name, the checkbox state, false for the third flag, and only the permissions whose
         * selected flag is set. For example, five permissions with two checked give a profile with
         * two permissions.
         */
        private UserProfile getProfile() {
            UserProfile profile = new UserProfile(-1, profileName.getText().toString(), false, askPasswordCheckBox.isChecked(), new ArrayList<>());

            for (int i = 0; i < permissions.size(); i++) {
                if (permissions.get(i).selected)
                    profile.getPermissions().add(permissions.get(i));
            }

            // Copying the existing id is what makes edit() send UPDATE instead of ADD.
            if (this.profile != null)
                profile.setId(this.profile.getId());

            return profile;
        }
    }

    /**
     * Checklist adapter bound to the fragment's permissions field; toggling a row changes that
     * list directly.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        // Provide a suitable constructor (depends on the kind of dataset)
        public MyAdapter() {
        }

        // Create new views (invoked by the layout manager)
        @NonNull
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // create a new view
            CheckedTextView v = (CheckedTextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            MyAdapter.ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            // The label is the string resource whose name equals the permission name.
            holder.mTextView.setText(Tools.getStringResourceByName(context, permissions.get(position).getName()));
            holder.mTextView.setOnClickListener(null);
            holder.mTextView.setChecked(permissions.get(position).selected);
            holder.mTextView.setOnClickListener(view -> {
                // The position is read at click time, not taken from the bound one, so the right
                // entry is flipped even if rows have moved. The new flag is then mirrored onto the
                // check mark.
                permissions.get(holder.getAdapterPosition()).selected = !permissions.get(holder.getAdapterPosition()).selected;
                holder.mTextView.setChecked(permissions.get(holder.getAdapterPosition()).selected);
            });
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // The count follows whatever the permissions field holds, so it changes when a new
            // dialog reloads that list.
            return permissions.size();
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            // each data item is just a string in this case
            public CheckedTextView mTextView;

            public ViewHolder(CheckedTextView v) {
                super(v);
                mTextView = v;
            }
        }
    }

    /**
     * Displays one card per profile. The subclass decides what edit and remove do, and the adapter
     * only wires the buttons to them.
     */
    private abstract static class LineAdapter extends RecyclerView.Adapter<LineAdapter.ViewHolder> {
        private final ArrayList<UserProfile> profiles;
        private final Context context;

        public LineAdapter(ArrayList<UserProfile> profiles, Context context) {
            this.profiles = profiles;
            this.context = context;
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_datas_2_lines_2_buttons, parent, false);
            return new ViewHolder(v, context);
        }

        /**
         * when user want to edit the profile
         *
         * @param profile the profile
         */
        public abstract void onEdit(UserProfile profile);

        /**
         * when user want to remove the profile
         *
         * @param profile the profile
         */
        public abstract void onRemove(UserProfile profile);

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            // Default profiles get invisible edit and delete buttons, which keep their layout
            // space, and they get no card click either.
            if (profiles.get(position).isDefault()) {
                holder.deleteLog.setVisibility(View.INVISIBLE);
                if (holder.editLog != null)
                    holder.editLog.setVisibility(View.INVISIBLE);
            } else {
                holder.deleteLog.setVisibility(View.VISIBLE);
                if (holder.editLog != null)
                    holder.editLog.setVisibility(View.VISIBLE);
            }

            holder.textView.setText(profiles.get(position).getName().toUpperCase(Locale.getDefault()));

            // The subtitle is the permission count plus a label, both uppercased; a profile with 3
            // permissions shows "3 " followed by the permissions string.
            holder.textView2.setText((profiles.get(position).getPermissions().size() + " " + context.getString(R.string.permissions)).toUpperCase(Locale.getDefault()));
            if (holder.editLog != null) {
                // These listeners capture the position at bind time and look the profile up when
                // clicked.
                holder.editLog.setOnClickListener(view -> onEdit(profiles.get(position)));
            }
            if (holder.deleteLog != null) {
                holder.deleteLog.setOnClickListener(view -> onRemove(profiles.get(position)));
            }
            // Only non-default profiles get a card click that opens the editor.
            if (!profiles.get(position).isDefault()) {
                holder.cardView.setOnClickListener(view -> onEdit(profiles.get(position)));
            }
        }

        @Override
        public int getItemCount() {
            return profiles.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            MaterialCardView cardView;
            MaterialButton editLog, deleteLog;
            TextView textView, textView2;
            ImageView imageView1;

            /**
             * Looks up the views once per holder and sets the profile icon with the container
             * tint. Every row therefore shares the same icon.
             */
            ViewHolder(View itemView, Context context) {
                super(itemView);
                imageView1 = itemView.findViewById(R.id.imageView1);
                imageView1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_profiles));
                imageView1.setColorFilter(context.getResources().getColor(R.color.colorOnPrimaryContainer), PorterDuff.Mode.SRC_ATOP);

                cardView = itemView.findViewById(R.id.cv);
                textView = itemView.findViewById(R.id.adapter_datas_title);
                textView2 = itemView.findViewById(R.id.adapter_datas_subtitle);
                editLog = itemView.findViewById(R.id.editLog);
                deleteLog = itemView.findViewById(R.id.deleteLog);
            }
        }
    }

    /**
     * The fragment's root view. Building it sets up the grid, the progress dialog and the result
     * handler, and finally fills the list.
     */
    private class ProfileManagerView extends LinearLayout {
        public static final String TAG = "ProfileManagerView";

        private ProfileManagerView(Activity context, AttributeSet attrs) {
            super(context, attrs);
            initialize();
        }

        private void initialize() {
            inflate(getContext(), R.layout.fragment_item_user, this);
            list = (RecyclerView) findViewById(android.R.id.list);
            GridLayoutManager gridLayoutManager;
            // The column count comes from GridSizeSettings, so the grid follows the user's layout
            // preference.
            gridLayoutManager = new GridLayoutManager(getContext(), GridSizeSettings.getTPEColumns(getContext()));
            gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
            list.setLayoutManager(gridLayoutManager);

            // Created before the handler, since EditDataHandler is given this same progress
            // dialog.
            progressDialog = new ProgressDialog(context, getString(R.string.is_handling));

            handler = new Handler(Looper.getMainLooper(), new EditDataHandler(context, progressDialog) {
                @Override
                public void onAddError(JSONObject jsonObject) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        AlertView.showAlert(getString(R.string.error), jsonObject.getString("message"), context, null);
                    } catch (JSONException e) {
                        AlertView.showAlert(getString(R.string.error), getString(R.string.error_retry), context, null);
                    }
                }

                @Override
                public void onAdded(JSONObject jsonObject) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    try {
                        HashMap<String, String> map = new HashMap<>();
                        // The audited name is read from the response's "request" object, not from
                        // the dialog's field.
                        map.put("data_1", jsonObject.getJSONObject("request").getString("name"));
                        MyApplication.getInstance().getTracing().addNF525Operation(context, NF525_Events.AUDIT_USER_HABILITATION, TracingDatabaseManager.getJsonLine(context, NF525_Events.AUDIT_USER_HABILITATION, map).toString());
                    } catch (Exception e) {
                        Debug.e(TAG, "Exception", e);
                    }

                    new SyncTask().execute();
                }

                @Override
                public void onSynchronized(JSONObject jsonObject) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onSynchronizeError(JSONObject jsonObject) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onDeleted(JSONObject jsonObject) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    new SyncTask().execute();
                }

                @Override
                public void onShowMessage(int id) {

                }
            });

            // Runs last because setUpList needs the list field assigned and given its layout
            // manager above.
            setUpList();
        }
    }

    /**
     * Fetches profiles off the main thread through Observable.fromCallable, then rebuilds the list
     * in onPostExecute. If doInBackground throws, the error callback logs the failure and
     * dismisses the progress dialog.
     */
    private class SyncTask  {
        protected void execute() {
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, throwable -> {
                Debug.e(TAG, "Throwable " + throwable.getMessage());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                return null;
            });
        }

        /**
         * Any exception from the fetch is logged and swallowed, and 1 is always returned.
         * onPostExecute therefore still reloads the list from the local database even when the
         * server call failed.
         */
        protected Integer doInBackground() {
            try {
                _UserLogSync.getProfiles(context, new MyHttpConnection(context), null);
            } catch (Exception e) {
                Debug.e(TAG, "JSONException", e);
            }
            return 1;
        }

        /**
         * Returns null because the callback's Kotlin signature expects a Unit value. The result
         * integer is ignored.
         */
        protected Unit onPostExecute(Integer success) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            setUpList();
            return null;
        }

    }
}
