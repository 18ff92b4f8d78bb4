/*
 * Shows one row for each client attribute definition loaded from the database, with either a
 * spinner of allowed values or a free-text field, and records the user's choices in the per-client
 * list passed in. That list is edited in place: the spinner listener and text watcher look up the
 * entry by attribute id and update it, or append a new one, so getClientAttributesClient hands the
 * caller the edited list. Each ViewHolder owns one listener and one watcher, created once and
 * retargeted on every bind. onBindViewHolder must retarget them before it sets text, because
 * setText runs the watcher immediately.
 */
package com.evvador.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.clients.ClientAttributes;
import com.evvador.datas.clients.ClientAttributesClient;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class ListClientAttributesAdapter extends RecyclerView.Adapter<ListClientAttributesAdapter.ViewHolder> {

    private final List<ClientAttributes> listClientAttributes ;
    private final List<ClientAttributesClient> clientAttributesClient ;

    private final Context ctx;

    public ListClientAttributesAdapter(Context ctx, List<ClientAttributesClient> clientAttributesClient) {
        this.ctx = ctx ;
        this.clientAttributesClient = clientAttributesClient ;

        // Definitions are read once here, and every row index used by the bind code and the
        // listeners points into this list.
        listClientAttributes = MyApplication.getInstance().getDatabase().clientAttributesHelper.getAll() ;

    }

    public List<ClientAttributesClient> getClientAttributesClient () { return this.clientAttributesClient ; }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(ctx).inflate(R.layout.fragment_edit_client_attributes_adapter, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int pos = holder.getAdapterPosition();

        // This runs first so that the setText calls below, which fire onTextChanged, write into
        // the entry for this row and not into the row this holder showed before.
        holder.updatePositionForListener(pos);
        holder.nameClientAttributes.setText(listClientAttributes.get(pos).getName());

        if (!listClientAttributes.get(pos).isFreeValue()) {
            holder.hideOrNot.setVisibility(View.GONE);
            holder.valueClientAttributes.setVisibility(View.VISIBLE);

            List<ClientAttributes.ClientAttributesValues> values = new ArrayList<>() ;
            // The sentinel sits at spinner index 0, so spinner index i maps to getValues().get(i -
            // 1); with values [A, B], index 2 means B.
            values.add(new ClientAttributes.ClientAttributesValues(-99, ctx.getResources().getString(R.string.not_specified).toUpperCase())) ;

            values.addAll(listClientAttributes.get(pos).getValues()) ;

            ArrayAdapter<ClientAttributes.ClientAttributesValues> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, values);

            holder.valueClientAttributes.setAdapter(adapter) ;
        } else {
            holder.hideOrNot.setVisibility(View.VISIBLE);
            holder.valueClientAttributes.setVisibility(View.GONE);
        }
        ClientAttributes clientAttributes = listClientAttributes.get(pos) ;
        ClientAttributesClient clientAttributesClientValue = null ;
        // The first stored entry whose attribute id matches is used; it stays null when the client
        // has nothing for this attribute.
        for (int i = 0 ; i < clientAttributesClient.size() ; i++) {
            if (clientAttributesClient.get(i).getIdClientAttributes() == clientAttributes.getId()) {
                clientAttributesClientValue = clientAttributesClient.get(i) ;
                break;
            }
        }
        // A stored value id equal to values[i] selects spinner index i + 1, skipping the sentinel;
        // with no match the selection is left as it is.
        for (int i = 0 ; i < clientAttributes.getValues().size() ; i++) {
            if ((clientAttributesClientValue != null && clientAttributesClientValue.getIdClientAttributesValues() == clientAttributes.getValues().get(i).getId())) {
                holder.valueClientAttributes.setSelection(i+1);
                break;
            }
        }

        // Text is set when a non-empty value is stored; otherwise text left by a recycled row is
        // cleared without writing into the list.
        if (clientAttributesClientValue != null && clientAttributesClientValue.getValue() != null  && !clientAttributesClientValue.getValue().isEmpty())
                holder.freeValues.setText(clientAttributesClientValue.getValue());
        else if (holder.freeValues.length() > 0) {
            // Only the clear is shielded; the setText branch above goes through the watcher, which
            // stores the same text again and sets the entry's value id to 0.
            holder.freeValues.removeTextChangedListener(holder.listenerEditText);
            holder.freeValues.setText("");
            holder.freeValues.addTextChangedListener(holder.listenerEditText);
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows the definitions, not the client entries, so attributes without a
        // stored value still get a row.
        return listClientAttributes.size();
    }

    /**
     * Holders are recycled, so the listener and watcher are bound once here and then pointed at
     * the current row through updatePositionForListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameClientAttributes ;
        private final TextInputLayout hideOrNot ;
        private final Spinner valueClientAttributes ;
        private final onItemclickListener listenerSpinner ;
        private final TextInputEditText freeValues;
        private final listenerEditText listenerEditText ;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.nameClientAttributes = (TextView) itemView.findViewById(R.id.nameClientAttributes) ;
            this.hideOrNot = itemView.findViewById(R.id.hideOrNot) ;
            this.valueClientAttributes = itemView.findViewById(R.id.valueClientAttributes) ;
            this.listenerSpinner = new onItemclickListener() ;
            this.valueClientAttributes.setOnItemSelectedListener(this.listenerSpinner);
            this.freeValues = itemView.findViewById(R.id.freeValues) ;
            this.listenerEditText = new listenerEditText() ;
            this.freeValues.addTextChangedListener(this.listenerEditText) ;
        }

        public void updatePositionForListener(int position) {
            this.listenerEditText.upadePostion(position);
            this.listenerSpinner.upadePostion(position);
        }

    }

    /**
     * Turns a spinner index into a value id on the client entry for the row stored in the position
     * field.
     */
    public class onItemclickListener  implements AdapterView.OnItemSelectedListener {
        private int position ;
        public void upadePostion (int position) {
            this.position = position ;
        }
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Debug.d("adapter", "onItemSelected " + position);

            // this.position is the row; the parameter position is the spinner index.
            ClientAttributes clientAttributes = listClientAttributes.get(this.position) ;
            boolean found = false ;
            for (ClientAttributesClient element:clientAttributesClient) {
                if (element.getIdClientAttributes() == clientAttributes.getId()) {
                    found = true ;

                    // A real value stores values[index - 1].id; the sentinel at index 0 stores 0L.
                    // Either way the free-text value is cleared.
                    if (position > 0) {
                        element.setIdClientAttributesValues(clientAttributes.getValues().get(position - 1).getId());
                    } else {
                        element.setIdClientAttributesValues(0L) ;
                    }
                    element.setValue(null);
                    break;
                }
            }
            // A new entry is appended only for a real value, so choosing the sentinel on a row
            // with no entry changes nothing.
            if (!found && position > 0) {
                clientAttributesClient.add(new ClientAttributesClient(clientAttributes.getId(), clientAttributes.getValues().get(position-1).getId(), null)) ;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * On every text change, typed or set in code, stores the whole current text on the row's entry
     * and zeroes its value id, or appends an entry with value id 0.
     */
    public class listenerEditText implements TextWatcher {
        private int position ;

        public void upadePostion (int position) {
            this.position = position ;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Debug.d("adapter", "onTextChanged " + s.toString());

            // Looks up the attribute id through the row position, which onBindViewHolder must have
            // set for this holder.
            long idCurrent = listClientAttributes.get(position).getId() ;
            boolean found = false ;
            for (ClientAttributesClient element:clientAttributesClient) {
                if (element.getIdClientAttributes() == idCurrent) {
                    found = true ;
                    element.setValue(s.toString());
                    element.setIdClientAttributesValues(0);
                    break;
                }
            }
            if (!found) {
                clientAttributesClient.add(new ClientAttributesClient(idCurrent, 0, s.toString())) ;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
