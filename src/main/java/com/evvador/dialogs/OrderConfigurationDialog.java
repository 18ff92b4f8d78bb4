/*
 * Builds a full-screen form that edits a NoteTicket order: execution date and hour, optional time
 * slot, order level, comment, info-note fields, main client, separate shipping client and shipping
 * address. The constructor fills the widgets from the order and from locally stored time slots and
 * levels, and the date and hour pickers change a cloned working Calendar. Client buttons hand off
 * to TakeOrderActivity, and refresh redraws the client sections and fetches addresses
 * asynchronously into the shipping spinner. On the positive button, setOrder copies every widget's
 * state back into the order, and the subclass's onValid runs only if the static isValid check then
 * passes.
 */
package com.evvador.dialogs;

import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.activities.TakeOrderActivity;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.clients.Addresse;
import com.evvador.datas.clients.Client;
import com.evvador.datas.webshop.OrderLevel;
import com.evvador.datas.webshop.TimeSlot;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.manager.ContextClientManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply onValid, which runs after the form has been written into the order and the
 * order has passed isValid.
 */
public abstract class OrderConfigurationDialog extends MyDialog {

    public static final String TAG = "OrderConfigDialog";

    /**
     * Order shown and edited; setOrder writes the widget values into it, and unchecking
     * checkBoxClientSame clears its shipping client at once.
     */
    private final NoteTicket order;
    /**
     * Set true by the shipping-client button and false by the main-client button just before the
     * client chooser opens; it is public and nothing here reads it back.
     */
    public boolean clientShipping = false;
    public MaterialDatePicker<Long> dpd;
    public MaterialTimePicker tpd;
    /**
     * Loaded once in the constructor; the time-slot spinner's positions index this list directly.
     */
    private final ArrayList<TimeSlot> timeSlots;
    public ArrayList<OrderLevel> levels;
    /**
     * Working date and time: a clone of the order's date or the current time, changed by the
     * pickers and handed to the order in setOrder.
     */
    private Calendar dateExecution = null;
    private final TakeOrderActivity ctx;

    private final LinearLayout linearLayoutClientShipping, linearLayoutShipping, linearLayout1, linearLayoutTimeSlot, infoNoteLayout, linearLayoutHour;
    private final Button dateFilterBtn, hourFilterBtn, clientBtn, clientShippingBtn, newAddresseBtn;
    private final TextView textViewChooseDate, textViewChooseHour, clientInfosTextView, clientShippingInfosTextView;
    private final Spinner shippingSpinner, timeSlotSpinner, orderLevelSpinner;
    /**
     * Switches between a free hour and a time-slot choice; see upswitchChooseTime.
     */
    public CheckBox switchChooseTime;
    public LinearLayout layoutInformation;
    private final CheckBox checkBoxClientSame;
    private final EditText inputComment;
    public NewAddressDialog addressDialog;
    /**
     * refresh resets this to an empty list, and each completed fetch in getClientAddresses
     * replaces it and makes it the shipping spinner's adapter, so setOrder can index it by spinner
     * position.
     */
    private ArrayList<Addresse> shippingAddresses;

    /**
     * Listeners are attached before the setChecked calls near the end, so those calls fire them
     * and apply visibility and enabling the same way a user toggle would.
     */
    public OrderConfigurationDialog(TakeOrderActivity ctx, NoteTicket order) {
        super(ctx, View.inflate(ctx, R.layout.dialog_order_configuration, null), Gravity.CENTER);
        this.ctx = ctx;
        this.order = order;

        this.linearLayoutClientShipping  = getView().findViewById(R.id.linearLayoutClientShipping);
        this.linearLayoutShipping  = getView().findViewById(R.id.linearLayoutShipping);
        this.linearLayout1  = getView().findViewById(R.id.linearLayout1);
        this.dateFilterBtn  = getView().findViewById(R.id.dateFilter);
        this.hourFilterBtn  = getView().findViewById(R.id.hourFilter);
        this.linearLayoutTimeSlot  = getView().findViewById(R.id.linearLayoutTimeSlot);
        this.infoNoteLayout  = getView().findViewById(R.id.infoNoteLayout);
        this.layoutInformation  = getView().findViewById(R.id.layout_information);
        this.linearLayoutHour  = getView().findViewById(R.id.linearLayoutHour);
        this.checkBoxClientSame  = getView().findViewById(R.id.checkBoxClientSame);
        this.timeSlotSpinner  = getView().findViewById(R.id.timeSlotSpinner);
        this.shippingSpinner  = getView().findViewById(R.id.shippingSpinner);
        this.orderLevelSpinner  = getView().findViewById(R.id.orderLevelSpinner);
        this.textViewChooseDate  = getView().findViewById(R.id.textViewChooseDate);
        this.textViewChooseHour  = getView().findViewById(R.id.textViewChooseHour);
        this.clientInfosTextView =  getView().findViewById(R.id.clientInfosTextView);
        this.clientShippingInfosTextView =  getView().findViewById(R.id.clientShippingInfosTextView);
        this.clientBtn =  getView().findViewById(R.id.clientBtn);
        this.clientShippingBtn =  getView().findViewById(R.id.clientShippingBtn);
        this.newAddresseBtn =  getView().findViewById(R.id.newAddresseBtn);
        this.switchChooseTime =  getView().findViewById(R.id.switchChooseTime);
        this.inputComment =  getView().findViewById(R.id.input_comment);

        // The pickers are built further down; these clicks can only happen after the constructor
        // has returned.
        dateFilterBtn.setOnClickListener(v -> selectDate());
        hourFilterBtn.setOnClickListener(v -> selectHour());

        /** ADD INFO NOTE */
        for(int i =0; i<order.getInfoNotes().size(); i++) {
            // Each InfoNote gets its own inflated field, and the EditText is stored on the note so
            // setOrder can read it back into the note's values.
            InfoNote infoNote = order.getInfoNotes().get(i);
            LinearLayout inputLayout = (LinearLayout)View.inflate(ctx, R.layout.info_note_view, null);
            EditText edit = inputLayout.findViewById(R.id.EditText);
            TextInputLayout inputField = inputLayout.findViewById(R.id.text_input_layout);
            inputField.setHint(infoNote.getName());
            if(infoNote.isNumeric()) {
                edit.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            // Only the first stored value is shown; a null or empty value leaves the field blank
            // with just the hint.
            if(infoNote.getFirstValue() != null && !infoNote.getFirstValue().isEmpty()) {
                edit.setText(infoNote.getFirstValue());
            }
            infoNote.editText = edit;
            infoNoteLayout.addView(inputLayout);
        }
        /** END ADD INFO NOTE */

        switchChooseTime.setOnCheckedChangeListener((buttonView, isChecked) -> upswitchChooseTime(isChecked));

        // Checked reveals the shipping-client section; unchecked hides it and removes the shipping
        // client from the order immediately, not waiting for the positive button. refresh then
        // reloads addresses for the client that now applies.
        checkBoxClientSame.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                linearLayoutClientShipping.setVisibility(View.VISIBLE);
            } else {
                linearLayoutClientShipping.setVisibility(View.GONE);
                order.setClientShipping(null);
            }
            refresh();
        });

        newAddresseBtn.setOnClickListener(view -> {
            // New addresses are attached to the shipping client when one is set, otherwise to the
            // main client; onAddressAdded calls refresh so the address list is fetched again.
            this.addressDialog = new NewAddressDialog(ctx, (order.getClientShipping() != null ? order.getClientShipping() : order.getClient()).getId(), null) {
                @Override
                public void onAddressAdded() {
                    OrderConfigurationDialog.this.refresh();
                }
                @Override
                public void onAddressAddError() {}
            };
            this.addressDialog.show();
        });

        // With a client already set, a context menu opens whose result goes to ctx.setUpClient;
        // without one, the activity's chooser opens directly.
        clientBtn.setOnClickListener(view -> {
            clientShipping = false;
            if(order.getClient() != null) {
                new ContextClientManager(ctx, order, ctx::setUpClient)._contextClientMenu();
            } else {
                ctx._launchChooseClient();
            }
        });

        // Orders with a ticket id above zero keep their main client: the button is disabled for
        // them.
        if(order.getIdTicket()>0) {
            clientBtn.setEnabled(false);
        } else {
            clientBtn.setEnabled(true);
        }

        clientShippingBtn.setOnClickListener(view -> {
            clientShipping = true;
            ctx._launchChooseClient();
        });



        timeSlots = MyApplication.getInstance().getDatabase().timeSlotHelper.get();
        levels = MyApplication.getInstance().getDatabase().orderLevelHelper.get(1);

        // With no time slots, both the slot row and its switch are hidden, leaving only the free
        // hour picker.
        if(timeSlots.isEmpty()) {
            linearLayoutTimeSlot.setVisibility(View.GONE);
            switchChooseTime.setVisibility(View.GONE);
        }

        timeSlotSpinner.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, timeSlots));

        // Both labels append the sale method's name to the generic date and hour words.
        textViewChooseDate.setText(ctx.getString(R.string.date)+" "+order.getSaleMethod().getName());
        textViewChooseHour.setText(ctx.getString(R.string.hour)+" "+order.getSaleMethod().getName());

        orderLevelSpinner.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, levels));
        // Preselects the second level as a default; the loop below overrides it when the order's
        // level is found. With fewer than two levels no default is preselected.
        if(levels.size() > 1) {
            orderLevelSpinner.setSelection(1);
        }

        // Intialisation de la date et heure
        if(order.getDateExecution() != null) {
            // The order's Calendar is copied, so the pickers change only the working copy until
            // setOrder runs.
            dateExecution = (Calendar) order.getDateExecution().clone();
        } else {
            dateExecution = Calendar.getInstance();
        }

        // The picker opens on today, not on the order's existing date.
        dpd = MaterialDatePicker.Builder.datePicker().setSelection(Calendar.getInstance().getTime().getTime()).setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR).build();

        dpd.addOnPositiveButtonClickListener(selection -> {
            Calendar _newDate = Calendar.getInstance();
            // The picker returns midnight UTC; dateFromUTC converts it, and only its day goes to
            // dateExecution, so the time of day chosen earlier is kept.
            _newDate.setTime(Tools.dateFromUTC(selection));
            // For example, a working value of 10 March 18:30 with 12 April picked becomes 12 April
            // 18:30.
            dateExecution.set(_newDate.get(Calendar.YEAR), _newDate.get(Calendar.MONTH), _newDate.get(Calendar.DAY_OF_MONTH));
            refreshTimeDate();
        });

        // 24-hour clock; no initial hour is set on the builder.
        tpd = new MaterialTimePicker.Builder()
                .setTimeFormat(TimeFormat.CLOCK_24H).build();

        // Only hour and minute are replaced, so the chosen day and any seconds stay as they were:
        // 10 March 09:15:42 with 18:30 picked becomes 10 March 18:30:42.
        tpd.addOnPositiveButtonClickListener(v -> {
            if(dateExecution == null) {
                dateExecution = Calendar.getInstance();
            }
            dateExecution.set(Calendar.HOUR_OF_DAY, tpd.getHour());
            dateExecution.set(Calendar.MINUTE, tpd.getMinute());
            refreshTimeDate();
        });

        // Shows the initial date and hour on the two buttons before any picker is used.
        refreshTimeDate();

        // An order with a slot turns the switch on and selects the slot with the same id; if none
        // matches, the spinner keeps its first entry.
        if(order.timeSlot != null) {
            switchChooseTime.setChecked(true);
            for(int i = 0; i<timeSlots.size(); i++) {
                if(order.timeSlot.getId() == timeSlots.get(i).getId()) {
                    timeSlotSpinner.setSelection(i);
                    break;
                }
            }
        }

        // A matching level id overrides the default set above: levels with ids 5, 7 and 9 and
        // order level 9 select position 2, while order level 4 leaves position 1.
        for(int i = 0; i<levels.size(); i++) {
            if(order.getLevel() == levels.get(i).getId()) {
                orderLevelSpinner.setSelection(i);
                break;
            }
        }

        // Checked exactly when the order already has a shipping client; when that changes the
        // state, the listener above runs and reveals the section.
        checkBoxClientSame.setChecked(order.getClientShipping() != null);
        inputComment.setText(order.getComment());

        // Called directly because setChecked fires no listener when the state is unchanged, so
        // this keeps the hour button and slot spinner in line with the switch after setup.
        upswitchChooseTime(switchChooseTime.isChecked());

        // setOrder writes into the order even when validation then fails, so the edits remain on
        // the order object; this listener never dismisses the dialog.
        setPositiveListener(view -> {
            setOrder();
            if (isValid(order)) {
               onValid();
            }
        });

        setNegativeListener(v -> dismiss());
        // The last refresh fills the client sections and starts the first address fetch.
        setFullScreen();
        refresh();

        get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Formats the working Calendar's epoch milliseconds with the full-date and hour patterns and
     * capitalizes the first character of each text.
     */
    private void refreshTimeDate() {
        dateFilterBtn.setText(StringUtils.capitalize(Tools.secondsToString(dateExecution.getTime().getTime(), Tools.STRING_FULL_DATE_PATTERN)));
        hourFilterBtn.setText(StringUtils.capitalize(Tools.secondsToString(dateExecution.getTime().getTime(), Tools.HOUR_PATTERN)));
    }

    /**
     * Both pickers are shown as fragments through the activity's support FragmentManager under
     * fixed tags.
     */
    private void selectHour() {
        tpd.show(ctx.getSupportFragmentManager(), "Timepickerdialog");
    }

    private void selectDate() {
        dpd.show(ctx.getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * Requires an execution date and a client, plus a shipping address only when the sale method
     * enables delivery; with delivery enabled and no address, the result is false even with a date
     * and client.
     */
    public static boolean isValid(NoteTicket order) {
        return order.getDateExecution() != null && order.getClient() != null && (!order.getSaleMethod().isEnableDelivery() || order.shippingAddress != null);
    }

    public abstract void onValid();

    /**
     * Returns early without writing anything when dateExecution is null; otherwise it copies each
     * part of the form into the order.
     */
    private void setOrder() {
        if(dateExecution == null) {
            return;
        }
        order.setDateExecution(dateExecution);

        // A slot is stored only with the switch on and an item selected; turning the switch off
        // clears any earlier slot from the order.
        if(switchChooseTime.isChecked() && timeSlotSpinner.getSelectedItemPosition()>=0) {
            order.timeSlot = timeSlots.get(timeSlotSpinner.getSelectedItemPosition());
        } else {
            order.timeSlot = null;
        }

        order.setComment(inputComment.getText().toString());

        // The address is taken by spinner position only when delivery is enabled; otherwise the
        // order's existing shippingAddress is left untouched.
        if(order.getSaleMethod().isEnableDelivery() && shippingSpinner.getSelectedItemPosition()>=0) {
            order.shippingAddress = shippingAddresses.get(shippingSpinner.getSelectedItemPosition());
        }

        if(orderLevelSpinner.getSelectedItemPosition()>=0) {
            order.setLevel(levels.get(orderLevelSpinner.getSelectedItemPosition()).getId());
        }

        if(switchChooseTime.isChecked() && timeSlotSpinner.getSelectedItemPosition()>=0) {
            order.timeSlot = timeSlots.get(timeSlotSpinner.getSelectedItemPosition());
        }

        // Each note's values are cleared and replaced by its field's current text, so an emptied
        // field stores an empty string rather than nothing.
        for(int i=0; i<order.getInfoNotes().size(); i++) {
            order.getInfoNotes().get(i).getValues().clear();
            order.getInfoNotes().get(i).addValue(order.getInfoNotes().get(i).editText.getText().toString());
        }
    }

    /**
     * Switch on hides the free hour button and enables the slot spinner, and switch off does the
     * reverse; the date button stays visible either way.
     */
    private void upswitchChooseTime(boolean _isChecked) {
        hourFilterBtn.setVisibility(_isChecked ? View.GONE: View.VISIBLE);
        timeSlotSpinner.setEnabled(_isChecked);
    }

    /**
     * Joins the non-empty mobile, phone and mail with " / ", so a client with only a mobile and a
     * mail gives "mobile / mail". Each getter must return non-null, since isEmpty is called on it
     * directly.
     */
    private String generateInfosClient(Client client) {
        ArrayList<String> arr = new ArrayList<>();
        if(!client.getMobile().isEmpty()) {
            arr.add(client.getMobile());
        }
        if(!client.getPhone().isEmpty()) {
            arr.add(client.getPhone());
        }
        if(!client.getMail().isEmpty()) {
            arr.add(client.getMail());
        }
        return Tools.implode(" / ", arr);
    }

    /**
     * Clears the address list and both info texts, then redraws both client sections from the
     * order. Addresses are fetched for the main client only when the checkbox is unchecked, and
     * for the shipping client whenever one is set; each fetch replaces the spinner's adapter, so
     * its final content comes from whichever returns last.
     */
    public void refresh() {
        shippingAddresses = new ArrayList<>();
        clientInfosTextView.setText("");
        clientShippingInfosTextView.setText("");
        if(order.getClient() != null) {
            linearLayout1.setVisibility(View.VISIBLE);
            clientBtn.setText(order.getClient().toString());
            // The main client shows its full address, followed on a new line by its contact
            // details.
            clientInfosTextView.setText(order.getClient().getFullAddress()+"\n"+generateInfosClient(order.getClient()));
            if(!checkBoxClientSame.isChecked()) {
                getClientAddresses(order.getClient().getId());
            }
        } else {
            linearLayout1.setVisibility(View.GONE);
            clientBtn.setText(ctx.getString(R.string.no_associated_client));
        }

        // A shipping client shows only contact details, not an address line, and starts its own
        // address fetch.
        if(order.getClientShipping() != null) {
            clientShippingBtn.setText(order.getClientShipping().toString());
            clientShippingInfosTextView.setText(generateInfosClient(order.getClientShipping()));
            getClientAddresses(order.getClientShipping().getId());
        } else {
            clientShippingBtn.setText(ctx.getString(R.string.no_associated_client));
        }
    }

    /**
     * On success, the "list" array becomes both shippingAddresses and the spinner's adapter, and
     * the order's current address is reselected. A null result, a missing list or onError leave
     * the previous list and spinner as they were.
     */
    private void getClientAddresses(long clientId) {
        new ApiFulleAppsAsyncTask(ctx) {
            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    try {
                        shippingAddresses = Addresse.fromArrayJSON(result.getJSONArray("list"));
                        ArrayAdapter<Addresse> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, shippingAddresses);
                        shippingSpinner.setAdapter(adapter);
                        // Matches by id rather than by object; with no match, the spinner stays on
                        // its first entry.
                        if (order.shippingAddress != null) {
                            Debug.d("ApiFulleAppsAsyncTask", "order.shippingAddress.getId() = " + order.shippingAddress.getId());
                            for (int i = 0; i < shippingAddresses.size(); i++) {
                                if(shippingAddresses.get(i).getId() == order.shippingAddress.getId()) {
                                    shippingSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }
                        // The shipping row shows only for delivery sale methods, and then only
                        // when the checkbox is unchecked or a shipping client exists; delivery on
                        // with the box checked but no shipping client chosen keeps it hidden.
                        if(order.getSaleMethod().isEnableDelivery()) {
                            if(!checkBoxClientSame.isChecked() || order.getClientShipping() != null) {
                                linearLayoutShipping.setVisibility(View.VISIBLE);
                            } else {
                                linearLayoutShipping.setVisibility(View.GONE);
                            }
                        } else {
                            linearLayoutShipping.setVisibility(View.GONE);
                        }
                        // An empty list hides just the spinner, not the surrounding shipping row.
                        if(shippingAddresses.isEmpty()) {
                            shippingSpinner.setVisibility(View.GONE);
                        } else {
                            shippingSpinner.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException je) {
                        Debug.e("ApiFulleAppsAsyncTask", "JSONException " + je.getMessage());
                    }
                }
            }

            @Override
            public void onError() {

            }
        }.executeRoutine(new ApiFulleApps(ctx).getClientAddresses(clientId), null);
    }
}
