/*
 * Edits the information attributes of a note ticket, such as its table, plus a free comment, and
 * saves them. The constructor merges the sale method's attributes into the ticket, builds one
 * input row per ticket attribute and picks which field gets focus. On the positive button, save
 * copies each row's text into its InfoNote. For the table attribute on a note below CLOSED level,
 * save first runs GetTableTask and re-enters as save(false) only when no note is found for that
 * table. Once the required fields are filled, InsertNoteInformationTask stores the note, a
 * change-table message is printed if one was set, and the subclass's onFinish runs.
 */
package com.evvador.dialogs;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.asynctask.multipos.GetTableTask;
import com.evvador.asynctask.multipos.InsertNoteInformationTask;
import com.evvador.datas.GlideImageOrderable;
import com.evvador.datas.InfoNote;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.printing.DevicePrinter;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.SaveImageUtility;
import com.google.android.material.chip.ChipDrawable;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class InfoNoteDialog extends MyDialog {

    //region VARIABLES
    public static final String TAG = "InfoNoteDialog";

    /**
     * Attributes defined for the ticket's sale method, loaded from the local database.
     * getAttributesSize reports their count.
     */
    private final List<InfoNote> myNoteAttributes;
    /**
     * One row per attribute of the ticket, in display order. save and hasValidInformations walk
     * this list.
     */
    private final List<InfoNoteRow> infoNoteRows;

    private final NoteTicket myNote;
    /**
     * tableID is the merchant account's table attribute id. It selects the multi-number parsing
     * and the table lookup in save.
     */
    private final long tableID, peopleId;

    private final EditText noteComment;

    /**
     * True when any sale-method attribute is required, and exposed through hasRequired.
     */
    private boolean hasRequired;
    protected MyAppCompatActivity ctx;
    /**
     * Set only when the lookup finds no note at the table and the typed value differs from the old
     * location. A non-null value makes the insert's success print it.
     */
    private String changeTable;
    //endregion

    public InfoNoteDialog(MyAppCompatActivity aContext, NoteTicket aNoteTicket) {
        super(aContext, View.inflate(aContext, R.layout.info_note_layout, null));
        Debug.d(TAG, "InfoNoteDialog is called");

        tableID = MerchantAccount.Companion.getInstance().getID_TableAttribute();
        peopleId = MerchantAccount.Companion.getInstance().getID_PeopleAttribute();

        myNote = aNoteTicket;
        ctx = aContext;

        myNoteAttributes = MyApplication.getInstance().getDatabase().infoNoteHelper.getInBySm(aNoteTicket.getSaleMethod().getId());
        infoNoteRows = new ArrayList<>();

        noteComment = getView().findViewById(R.id.comment);

        //region INFONOTE PICTURE
        ImageView imageView = findViewById(R.id.picture);

        // The stored photo for this note is shown when one exists. With none, the image view keeps
        // the visibility the layout gives it.
        Bitmap bitmap = MyApplication.getInstance().getDatabase().notePictureHelper.get(aNoteTicket.getIdNote());

        if(bitmap != null){
            imageView.setVisibility(View.VISIBLE);
            GlideImageOrderable.Companion.execute(ctx, imageView, bitmap);
        }
        //endregion

        hasRequired = false;
        // Ajout des nouveau attributs
        for (InfoNote attribute : myNoteAttributes){
            // Sale-method attributes missing from the ticket are appended to the ticket's own
            // list, so the rows below cover both its existing and newly defined attributes.
            if(aNoteTicket.hasAttribute(attribute.getId()) == null) {
                aNoteTicket.getInfoNotes().add(attribute);
            }

            if(attribute.isRequired())
                hasRequired = true;
        }

        boolean found = false;
        boolean isFocused = false;
        for (InfoNote attribute : aNoteTicket.getInfoNotes()) {

            final InfoNoteRow row = new InfoNoteRow();

            row.infoNote = attribute;
            row.layout = (LinearLayout) View.inflate(aContext, R.layout.info_note_view, null);

            row.editText = row.layout.findViewById(R.id.EditText);
            row.textInputLayout = row.layout.findViewById(R.id.text_input_layout);

            row.editText.setSelectAllOnFocus(true);
            row.textInputLayout.setHint(row.infoNote.getName());

            try {
                // Any exception while reading the first value is logged and leaves the field
                // empty.
                row.editText.setText(attribute.getFirstValue().trim());
            } catch (Exception e) {
                Debug.e(TAG, "Exception", e);
            }

            if (row.infoNote.isNumeric()) {
                row.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            // The table field shows getImplode's output with a "," separator instead of only the
            // first value. The two input classes OR to TYPE_CLASS_PHONE's value (3|2=3), so a
            // phone keypad is offered for typing separators.
            if (tableID == attribute.getId()) {
                row.editText.setText(attribute.getImplode(true, false, ","));
                row.editText.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_CLASS_NUMBER);
            }

            // The first empty required field gets focus and a "(*)" hint. isFocused keeps later
            // required fields from taking focus.
            if(row.infoNote.isRequired() && !isFocused && row.editText.getText().toString().isEmpty()) {
                Debug.d(TAG, "isRequired : " + row.infoNote.getName());
                row.editText.requestFocus();
                row.textInputLayout.setHint(row.infoNote.getName() + " (*)");
                isFocused = true;
            }

            LinearLayout linearLayout = getView().findViewById(R.id.infoNoteLayout);
            linearLayout.addView(row.layout);

            // If no empty required field has been met yet, the first empty field gets focus. An
            // empty required field further down still calls requestFocus after this and so takes
            // focus, because its check ignores found.
            if(!found && !isFocused && row.editText.getText().toString().isEmpty()) {
                Debug.d(TAG, "requestFocus : " + row.infoNote.getName());
                row.editText.requestFocus();
                found = true;
            }

            infoNoteRows.add(row);
        }

        noteComment.setText(aNoteTicket.getComment());

        setNegativeListener(v -> {
            dismiss();
        });

        // save(true) makes the table be checked against other notes before anything is stored.
        setPositiveListener(v -> save(true));


        setNeutralVisibility(View.VISIBLE);
        setNeutralButton(R.string.photo, null);
        setNeutralListener(v -> {
            // Without the note-picture licence, a restriction dialog is shown instead of the
            // camera.
            if(LicenceManager.hasNotePictureMangement(ctx)) {
                dispatchTakePictureIntent();
            } else {
                new LicenceRestrictedDialog(ctx, R.string.restriction).show();
            }
        });

    }

    /**
     * Counts the sale-method attributes, not the rows. Rows can be more when the ticket already
     * held other attributes.
     */
    public int getAttributesSize() {
        return myNoteAttributes.size();
    }

    public boolean hasRequired(){
        return hasRequired;
    }

    /**
     * Draws value as a chip over the editable's characters from start to end. setBounds gives the
     * drawable the intrinsic size that the span uses for layout.
     */
    private void addChip(String value, Editable editable, int start, int end) {
        ChipDrawable chip = ChipDrawable.createFromResource(getContext(), R.xml.chip_attribute);
        chip.setText(value);
        chip.setBounds(0, 0, chip.getIntrinsicWidth(), chip.getIntrinsicHeight());

        ImageSpan span = new ImageSpan(chip);

        editable.setSpan(span, start, end, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Without camera permission, this call only requests camera and storage access under code 667
     * and doesn't open the camera. When the permission is already granted, capture starts at once.
     */
    private void dispatchTakePictureIntent() {
        // Check permission
        if (ContextCompat.checkSelfPermission (ctx, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted then request permission
            ActivityCompat.requestPermissions (ctx, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 667);
        } else {
            takePictureIntent();
        }
    }

    private void takePictureIntent(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(ctx.getPackageManager()) != null) {
            try {
                // The file is prepared in the shared SaveImageUtility instance. Its FileProvider
                // URI goes in EXTRA_OUTPUT, so the camera writes the full picture there, and the
                // result comes back to the activity under code 101. An IOException is logged and
                // nothing is launched.
                SaveImageUtility.getInstance().createImageFile(ctx);

                // Continue only if the File was successfully created
                if (SaveImageUtility.getInstance().getImageFile() != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ctx, "com.example.posapp", SaveImageUtility.getInstance().getImageFile()));
                    ctx.startActivityForResult(takePictureIntent, 101);
                }
            } catch (IOException ex) {
                Debug.e(TAG, "IOException "+ex.getMessage());
            }
        }
    }

    /**
     * With checkTable true, the table attribute goes through the asynchronous lookup first. The
     * lookup's not-found callback re-enters with false, so the second pass stores everything
     * without asking again.
     */
    private void save(final boolean checkTable){
        for(final InfoNoteRow informationsNoteAttribute : infoNoteRows){
            // Old errors and old values are cleared, so each InfoNote holds only what is typed
            // now.
            informationsNoteAttribute.editText.setError(null);
            String str = "";
            if (informationsNoteAttribute.editText.getText() != null) {
                str = informationsNoteAttribute.editText.getText().toString().trim();
            }

            informationsNoteAttribute.infoNote.getValues().clear();

            if(informationsNoteAttribute.infoNote.getId() == tableID){

                // Si c'est un nombre on garde le int et non double /!\
                String[] numbers = str.split("[,\\-.]");

                if(numbers.length > 0) {
                    for (String aNumber : numbers) {
                        try {
                            informationsNoteAttribute.infoNote.addValue(String.valueOf(Integer.parseInt(aNumber)));
                        } catch (NumberFormatException nfe) {
                            Debug.e(TAG, "NumberFormatException : " + nfe.getMessage());
                        }
                    }
                }
            } else {
                informationsNoteAttribute.infoNote.addValue(str);
            }

            // Only a note below CLOSED level with checkTable set is checked. The return after the
            // launch ends this pass, so later rows, the comment and the insert wait for
            // onNotFound's save(false), which rebuilds every row's values from its text.
            if((myNote.getLevel() < NoteTicket.CLOSED && checkTable) && informationsNoteAttribute.infoNote.getId() == tableID) {
                try {
                    (new GetTableTask(ctx.getProgressDialog()){
                        @Override
                        public void onSuccess(NoteTicket noteTicket) {
                            Debug.d(TAG, "GetTableTask onSuccess noteTicket / "+noteTicket.toString());

                            // A note was found for this table, so the field shows the used-table
                            // error and nothing is saved.
                            informationsNoteAttribute.editText.setError(ctx.getString(R.string.error_used_table));
                            informationsNoteAttribute.editText.requestFocus();

                        }

                        @Override
                        public void onNotFound() {
                            InfoNote old = myNote.getLocations();

                            // The audit step runs only when getLocations gives a non-null InfoNote
                            // whose first value differs from the typed one. With old "4" and new
                            // "7", it records the note identification with "7" and builds the
                            // change message from both values.
                            if(old != null && !old.getFirstValue().equals(informationsNoteAttribute.infoNote.getFirstValue())){

                                HashMap<String, String> datas = new HashMap<>();
                                datas.put("data_1", myNote.getIdentification());
                                datas.put("data_2", informationsNoteAttribute.infoNote.getFirstValue());

                                MyApplication.getInstance().getTracing().addNF525Operation(ctx, NF525_Events.AUDIT_CHANGE_TABLE, TracingDatabaseManager.getJsonLine(ctx, NF525_Events.AUDIT_CHANGE_TABLE, datas).toString());

                                changeTable = String.format(ctx.getString(R.string.change_table), old.getFirstValue(), informationsNoteAttribute.infoNote.getFirstValue());
                            }

                            // Re-enters without the table check so the whole note is stored.
                            save(false);
                        }

                        @Override
                        public void onError() {
                            // On a lookup error only a debug line is written. The dialog stays
                            // open and nothing is saved.
                            Debug.d(TAG, "GetTableTask onError");
                        }
                    }).launch(ctx, myNote.getIdNote(), myNote.getSaleMethod().getId(), informationsNoteAttribute.infoNote.getIntValues());
                    return;
                } catch (NumberFormatException nfe){
                    Debug.e(TAG, "NumberFormatException", nfe);
                }
            }
        }

        myNote.setComment(noteComment.getText().toString());

        // A required field left empty stops the save here, with the error shown on that field.
        if(hasValidInformations()){

            (new InsertNoteInformationTask(ctx.getProgressDialog()){
                @Override
                public void onSuccess(NoteTicket noteTicket) {
                    // Set only by an earlier onNotFound that saw the table change, so a plain save
                    // prints nothing.
                    if(changeTable != null){
                        printChangeTable(myNote, changeTable);
                    }
                    InfoNoteDialog.this.dismiss();
                    InfoNoteDialog.this.onFinish();
                }

                @Override
                public void onError() {}
            }).launch(ctx, myNote);
        }
    }

    private boolean hasValidInformations(){

        for(int i=0; i < infoNoteRows.size(); i++){
            // Rows are checked in order and only the first empty required one is flagged. If rows
            // 2 and 4 are both empty and required, only row 2 gets the error and focus.
            if(infoNoteRows.get(i).infoNote.getFirstValue().trim().isEmpty() && infoNoteRows.get(i).infoNote.isRequired()){
                infoNoteRows.get(i).editText.setError(ctx.getString(R.string.error_field_required));
                infoNoteRows.get(i).editText.requestFocus();
                return false;
            }
        }

        return true;
    }

    /**
     * Sends aMessage to the printers of the Prepare type. When the print service has no printer
     * list, kitchen_message is still called with an empty list.
     */
    public static void printChangeTable(NoteTicket myNote, String aMessage){
        ArrayList<DevicePrinter> list = new ArrayList<>();

        if(MyApplication.getInstance().getPrintService().getPrinters() != null) {
            for (DevicePrinter anItem : MyApplication.getInstance().getPrintService().getPrinters()) {
                if (anItem.device.isType(DevicePrinter.DeviceType.Prepare)) {
                    list.add(anItem);
                }
            }
        }

        MyApplication.getInstance().getPrintService().kitchen_message(myNote, aMessage, list);
    }

    /**
     * Ties a ticket attribute to its inflated row and input views, so save can read each field
     * back into its InfoNote.
     */
    private static class InfoNoteRow {
        private InfoNote infoNote;
        private LinearLayout layout;
        private TextInputEditText editText;
        private TextInputLayout textInputLayout;
    }

    /**
     * Runs after the note is stored and the dialog is dismissed.
     */
    public abstract void onFinish();

}
