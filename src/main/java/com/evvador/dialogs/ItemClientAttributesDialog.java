/*
 * Edits a client attribute (a name, a free-value flag and a list of values) in a dialog and sends
 * it to the server. The constructor copies the attribute's values into listClientAttributesValues.
 * The inner adapter shows that list and edits it in place through one TextWatcher per row; the
 * neutral button appends blank rows and each row's delete button removes one. onFinish checks the
 * input, writes the copies back into the attribute unless free values is checked, and posts it as
 * ADD or UPDATE. The handler's onAdded then replaces the local database row and calls onValidate.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.clients.ClientAttributes;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.Synchronization;
import com.evvador.utility.MyApplication;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses receive the saved attribute through onValidate, which in this class is called only
 * from the handler's onAdded after a server answer.
 */
public abstract class ItemClientAttributesDialog extends MyDialog {

    private final String TAG = "ItemClientAttributesDialog";

    private final TextInputEditText name;
    private final RecyclerView listValues;
    private final LinearLayout hideOrNot;
    private final CheckBox freeValues;

    /**
     * Working copies of the values; the adapter holds this same list instance, so adds and removes
     * made here appear after notifyDataSetChanged.
     */
    private final List<ClientAttributes.ClientAttributesValues> listClientAttributesValues;
    private final ClientAttributes clientAttributes;

    private final Context ctx;

    private final ProgressDialog progressDialog;
    private final Handler handler;

    private final ItemClientAttributesDialogAdapter adapterValues;

    /**
     * Runs on the main looper after a server answer, with the attribute carrying the new local id
     * when the database insert returned a positive one.
     */
    public abstract void onValidate(ClientAttributes clientAttributes);

    public ItemClientAttributesDialog(Context context, ClientAttributes clientAttributes) {
        super(context, View.inflate(context, R.layout.dialog_item_client_attribute, null));

        name = getView().findViewById(R.id.name);
        listValues = getView().findViewById(R.id.listValues);
        freeValues = getView().findViewById(R.id.freeValues);
        hideOrNot = getView().findViewById(R.id.hideOrNot);

        // Each click flips the values area; it starts hidden when free values is checked, so it
        // stays hidden exactly while the box is checked.
        freeValues.setOnClickListener(
                view -> hideOrNot.setVisibility(hideOrNot.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE ));

        listValues.setLayoutManager(new LinearLayoutManager(context));

        listClientAttributesValues = new ArrayList<>();

        ctx = context;
        // A null attribute is replaced by a blank one, so the rest of the dialog never handles
        // null; onFinish later sends ADD when getId() is -99L and UPDATE otherwise.
        if (clientAttributes == null) {
            this.clientAttributes = new ClientAttributes(0, -99L, "");
        } else {
            this.clientAttributes = clientAttributes;
            // The dialog edits copies of the values, so the attribute's own values are only replaced on
            // validation.
            for (ClientAttributes.ClientAttributesValues value : clientAttributes.getValues()) {
                listClientAttributesValues.add(new ClientAttributes.ClientAttributesValues(value.getId(), value.getValue()));
            }
        }
        name.setText(this.clientAttributes.getName());
        freeValues.setChecked(this.clientAttributes.isFreeValue());
        // Sets the starting state that the click listener relies on, since that listener only
        // flips visibility rather than reading the checkbox.
        hideOrNot.setVisibility(freeValues.isChecked() ? View.GONE : View.VISIBLE);

        adapterValues = new ItemClientAttributesDialogAdapter(listClientAttributesValues);
        listValues.setAdapter(adapterValues);
        adapterValues.notifyDataSetChanged();

        setNeutralVisibility(View.VISIBLE);
        getNeutralButton().setText(R.string.sections_options_add_value);
        // New rows get id -99L and empty text; they reach the attribute only through
        // insertValuesIntoClientAttributes in onFinish.
        setNeutralListener(view -> {
            listClientAttributesValues.add(new ClientAttributes.ClientAttributesValues(-99L, ""));
            adapterValues.notifyDataSetChanged();
        });
        setNegativeListener(button -> dismiss());
        // onFinish checks the input first and leaves the dialog open with a toast when it is
        // rejected.
        setPositiveListener(button -> onFinish());

        progressDialog = new ProgressDialog(context, context.getResources().getString(R.string.please_wait));

        // Server responses are delivered on the main looper, so onAdded can dismiss the progress
        // dialog and call onValidate directly.
        handler = new Handler(Looper.getMainLooper(), new EditDataHandler(context, progressDialog) {
            @Override
            public void onAdded(JSONObject object) {
                ItemClientAttributesDialog.this.progressDialog.dismiss();
                try {

                    // For a stored attribute the old local row is deleted before inserting the
                    // server's version from object["object"], so the database keeps one copy.
                    if (ItemClientAttributesDialog.this.clientAttributes.getId() != -99L) {// remove old object
                        MyApplication.getInstance().getDatabase().clientAttributesHelper.removeId(ItemClientAttributesDialog.this.clientAttributes.getId());
                    }

                    // Only a positive id from insert replaces the attribute's id; if the JSON has
                    // no "object", the exception is logged and onValidate still runs with the
                    // attribute unchanged.
                    long idNewAttributes = MyApplication.getInstance().getDatabase().clientAttributesHelper.insert(object.getJSONObject("object"));
                    if (idNewAttributes > 0) {
                        ItemClientAttributesDialog.this.clientAttributes.setId(idNewAttributes);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onValidate(ItemClientAttributesDialog.this.clientAttributes);
            }

            @Override
            public void onAddError(JSONObject object) {

            }

            @Override
            public void onDeleted(JSONObject object) {

            }

            @Override
            public void onSynchronized(JSONObject object) {

            }

            @Override
            public void onSynchronizeError(JSONObject object) {

            }

            @Override
            public void onShowMessage(int stringId) {

            }

        });
    }

    /**
     * Binds each value to a row with an editable text and a delete button; it works on the
     * dialog's list directly rather than a copy.
     */
    public class ItemClientAttributesDialogAdapter extends RecyclerView.Adapter<ItemClientAttributesDialogAdapter.ViewHolder> {

        private List<ClientAttributes.ClientAttributesValues> listValues;

        public ItemClientAttributesDialogAdapter(List<ClientAttributes.ClientAttributesValues> listValues) {
            this.listValues = listValues;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflate the custom layout
            View contactView = inflater.inflate(R.layout.item_client_attributes_dialog_adapter, parent, false);

            // Return a new holder instance
            return new ViewHolder(contactView);
        }

        /**
         * Each ViewHolder owns one watcher, which is pointed at a new position on every bind
         * because recycled views keep their watcher while showing another row.
         */
        private class ListenerEditText implements TextWatcher {

            private int position;

            public void updatePosition(int position) {
                this.position = position;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The bounds check ignores text events for a position that no longer exists in the
                // list, so a stale position cannot throw.
                if (position < listValues.size()) {
                    if (listValues.get(position) != null) {
                        listValues.get(position).setValue(s.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        }

        // Involves populating data into the item through holder
        @Override
        public void onBindViewHolder(ItemClientAttributesDialogAdapter.ViewHolder holder, int position) {

            // Setting the text below also fires onTextChanged, but updatePosition runs first, so
            // that write lands on the row being bound and stores its own value again.
            int adapterPosition = holder.getAdapterPosition();

            // Point the text watcher at the bound position
            holder.listenerEditText.updatePosition(adapterPosition);

            // Set item views based on your views and data model
            holder.nameValues.setText(listValues.get(adapterPosition).getValue());
            // Removing calls notifyDataSetChanged, so every visible row is bound again and each
            // watcher gets its new position.
            holder.icon.setOnClickListener(view -> {
                listValues.remove(adapterPosition);
                notifyDataSetChanged();
            });
        }

        // Return the total count of items
        @Override
        public int getItemCount() {
            return listValues.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private final EditText nameValues;
            private final ListenerEditText listenerEditText;
            private final MaterialButton icon;

            public ViewHolder(View itemView) {
                super(itemView);

                nameValues = itemView.findViewById(R.id.name);
                listenerEditText = new ListenerEditText();
                nameValues.addTextChangedListener(listenerEditText);
                icon = itemView.findViewById(R.id.menu_delete);
            }
        }
    }

    /**
     * Rejects an empty name, and an empty value list unless free values is checked, with the same
     * error toast. Otherwise it shows progress, closes this dialog and sends the request, leaving
     * the rest to the handler. Example: name "Size", free values unchecked and no rows gives the
     * toast and nothing is sent.
     */
    public void onFinish() {
        String nameString = name.getText().toString();
        if ((nameString == null) || (nameString.isEmpty())) {
            Toast.makeText(ctx.getApplicationContext(), R.string.error_entry, Toast.LENGTH_LONG).show();
        } else if ((listClientAttributesValues.isEmpty()) && (!freeValues.isChecked())) {
            Toast.makeText(ctx.getApplicationContext(), R.string.error_entry, Toast.LENGTH_LONG).show();
        } else {
            progressDialog.show();
            dismiss();
            int isfreeValue = freeValues.isChecked() ? 1 : 0;
            // With free values checked the attribute keeps its previous values; otherwise they are
            // rebuilt from the edited copies, blank rows included.
            if (!freeValues.isChecked()) {
                clientAttributes.resetValues();
                insertValuesIntoClientAttributes();
            }

            clientAttributes.setClientAttribute(isfreeValue, nameString);
            JSONObject object = clientAttributes.toJSON();
            try {
                // A failed put is only logged, and the request is still sent without the callback
                // field.
                object.put("callback", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both cases go to the same endpoint; only the operation name differs, chosen by the
            // -99L id.
            if (clientAttributes.getId() == -99L) {
                Synchronization.operateNewAPI(ctx, "ADD", "/client_attributes", handler, object, null);
            } else {
                Synchronization.operateNewAPI(ctx, "UPDATE", "/client_attributes", handler, object, null);
            }
        }
    }

    /**
     * Copies each edited value with its id into clientAttributes; onFinish calls resetValues
     * first, so values removed in the dialog do not remain.
     */
    public void insertValuesIntoClientAttributes() {
        for (ClientAttributes.ClientAttributesValues valuesAttributes : listClientAttributesValues) {
            clientAttributes.insertValues(valuesAttributes.getId(),valuesAttributes.getValue());
        }
    }
}
