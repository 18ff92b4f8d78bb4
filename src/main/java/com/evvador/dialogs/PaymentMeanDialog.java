/*
 * Shows a payment dialog for one payment mean and turns an entered or picked amount into a payment
 * handed to subclasses. The constructor inflates the layout, shows or hides the tips, extras,
 * mail, phone and quick-value sections according to preferences and the mean's id, and pre-fills
 * quantity and amount. The quick-value list, the keyboard Done action and the OK button all lead
 * to onValidButton. That method dismisses the dialog, stores quantity and tips on the shared
 * payment, and first offers the payment to CreditCardPaymentManager. Only when that manager
 * declines does it take the plain path that rounds the amount and calls onValid.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.PaymentMeanValuesAdapter;
import com.evvador.datas.clients.Client;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.MyApplication;
import com.velrelin.CreditCardPaymentManager;
import com.velrelin.PaymentParams;
import com.velrelin.PaymentResult;
import com.velrelin.RunnableArg;

public abstract class PaymentMeanDialog extends MyDialog {
    public static final String TAG = "PaymentMeanDialog";
    protected Activity context;
    protected RecyclerView recyclerViewValues;
    protected EditText editText, editTextQty;
    protected LinearLayout valuesLayout, linear_layout_extras, linearLayoutPayer;
    protected EditText edit_text_mail,edit_text_phone;
    protected EditText tipsEditText;
    /**
     * Movement built by the caller; onValidButton writes quantity, tips and amount into it before
     * passing it to onValid.
     */
    protected Movement payment;
    /**
     * True when the dialog was opened for an existing row, that is when position >= 0; forwarded
     * unchanged to every onValid call.
     */
    protected boolean editing;
    protected Client client;
    protected long idNote;
    protected boolean INITIAL_ADD;
    protected LinearLayout containerTips;
    private final Spinner spinnerPayer;
    private final ImageView removePayerView;

    protected PaymentMeanDialog(@NonNull Activity context, long idNote, @Nullable Client client, Movement payment, float preselectedQty, int position, boolean INITIAL_ADD) {
        this(context, idNote, client, payment, preselectedQty, position, INITIAL_ADD, true);
    }

    protected PaymentMeanDialog(Activity context, long idNote, @Nullable Client client, Movement payment, float preselectedQty, int position, boolean INITIAL_ADD, boolean qtyActive) {
        // Positive, negative and neutral labels are valid, delete and cancel; the negative
        // listener set at the end of this constructor calls onRemove.
        super(context, View.inflate(context, R.layout.payment_dialog, null), R.string.valid, R.string.delete, R.string.action_cancel);//view d'edit text dans le dialog pour modifier le montant

        setTitle(payment.getPaymentMean().getName());

        this.context = context;
        this.client = client;
        this.idNote = idNote;
        this.INITIAL_ADD = INITIAL_ADD;

        recyclerViewValues = getView().findViewById(R.id.gridView1);//a adapter pour afficher les valeurs rapide
        editText = getView().findViewById(R.id.editText1);//zone de saisie d'un autre montant
        editTextQty = getView().findViewById(R.id.edit_text_qty);//zone de saisie de la quantité
        edit_text_mail = getView().findViewById(R.id.edit_text_mail);
        edit_text_phone = getView().findViewById(R.id.edit_text_phone);
        linear_layout_extras = getView().findViewById(R.id.linear_layout_extras);
        valuesLayout= getView().findViewById(R.id.valuesLayout);
        linearLayoutPayer = findViewById(R.id.layoutPayer);
        spinnerPayer = findViewById(R.id.spinnerPayer);
        removePayerView = findViewById(R.id.deletePayer);
        tipsEditText = (EditText) findViewById(R.id.tips_edit_text);
        tipsEditText.setText("0");
        containerTips = (LinearLayout) findViewById(R.id.container_tips);

        this.payment = payment;

        // Example: position 3 gives editing true, while position -1 marks a new payment.
        editing = position >= 0;

        //---------------------
        //PREFERENCES GESTIONS
        //---------------------
        linear_layout_extras.setVisibility(View.GONE);
        containerTips.setVisibility(View.GONE);
        // Tips are entered here only when the tips preference is on, the mean is a card payment
        // and the card manager does not collect tips itself; otherwise the field stays hidden at
        // "0".
        if(LocalPreferenceManager.getInstance(this.context).getBoolean(LocalPreferenceConstant.PREFERENCE_ENABLE_TIPS, LocalPreferenceConstant.PREFERENCE_ENABLE_TIPS.getBooleanDefaultValue())
                && PaymentMean.isCardPayment(payment.getPaymentMean().getId())
                && !CreditCardPaymentManager.isHandleTips(this.context)) {
            containerTips.setVisibility(View.VISIBLE);
        }
        // The mail and phone extras are shown only for the SumUp mean.
        if(payment.getPaymentMean().getId() == MovementConstant.CONSTANT_SUMUP) {

            linear_layout_extras.setVisibility(View.VISIBLE);
        }
        // Both receipt channels default to hidden when their preference has never been set.
        boolean enableSMS = LocalPreferenceManager.getInstance(this.context).getBoolean(LocalPreferenceConstant.HANDLE_CB_SMS, false);
        boolean enableMail = LocalPreferenceManager.getInstance(this.context).getBoolean(LocalPreferenceConstant.HANDLE_CB_MAIL, false);

        findViewById(R.id.linear_layout_mail).setVisibility(enableMail? View.VISIBLE : View.GONE);
        findViewById(R.id.linear_layout_phone).setVisibility(enableSMS? View.VISIBLE : View.GONE);

        // A known client pre-fills the mail and phone fields, and empty values leave the fields
        // blank.
        if(client != null) {
            if(!client.getMail().isEmpty()) {
                edit_text_mail.setText(client.getMail());
            }
            if(!client.getMobile().isEmpty()) {
                edit_text_phone.setText(client.getMobile());
            }
        }

        // With no preset values the quick-value row is hidden, so only the typed amount can
        // validate.
        if(payment.getPaymentMean().getValues().isEmpty()) {
            valuesLayout.setVisibility(View.GONE);
        }
        editTextQty.setEnabled(qtyActive);

        //affichage quantité/montant restant après la valeur déjà sélectionné
        if (preselectedQty >= 0) {
            editTextQty.setText(String.valueOf(payment.getQuantity()));
            editText.setText(String.valueOf(preselectedQty));
        } else {
            editTextQty.setText(String.valueOf(-payment.getQuantity()));
            editText.setText(String.valueOf(-preselectedQty));
        }

        // Sets the final enabled state of the quantity field: locked for SumUp and credit card
        // means, editable for every other mean.
        editTextQty.setEnabled(!(payment.getPaymentMean().getId() == MovementConstant.CONSTANT_SUMUP || payment.getPaymentMean().getId() == MovementConstant.CONSTANT_CREDIT_CARD));

        // Selecting the pre-filled amount lets the first keystroke replace it.
        editText.selectAll();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewValues.setLayoutManager(layoutManager);

        recyclerViewValues.setAdapter(new PaymentMeanValuesAdapter(context, payment.getPaymentMean()));
        // Au clique du taux correspondant à une valeur de mode paiement
        ItemClickSupport.addTo(recyclerViewValues).setOnItemClickListener((recyclerView, position1, v) ->
                onValidButton(payment.getPaymentMean().getValues().get(position1))
        );
        // Quand un nouveau montant est entré
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // Only the Done action is consumed. Any parse failure, including a bad quantity or
            // tips text inside onValidButton, ends in the incorrect-amount toast.
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                try {
                    onValidButton(Float.parseFloat(editText.getText().toString()));
                } catch (Exception e) {
                    Toast.makeText(context.getApplicationContext(), R.string.error_incorrect_amount, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            return false;
        });
        /** Ok **/
        setPositiveListener(v -> {
            // A NumberFormatException from the amount, quantity or tips text shows a toast and
            // keeps the dialog open. Other exceptions are only logged.
            try {
                onValidButton(Float.parseFloat(editText.getText().toString()));
            } catch (NumberFormatException e) {
                Debug.e(TAG, "NumberFormatException", e);
                Toast.makeText(context.getApplicationContext(), R.string.error_incorrect_amount, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Debug.e(TAG, "Exception", e);
                e.printStackTrace();
            }
        });
        /** Annuler **/
        setNegativeListener(v -> onCancelDialog(position));
    }

    public abstract void onValid(Movement payment, boolean editing);

    public abstract void onRemove(int position);

    public LinearLayout getLinearLayoutPayer() {
        return linearLayoutPayer;
    }

    public Spinner getSpinnerPayer() {
        return spinnerPayer;
    }

    public ImageView getRemovePayerView() {
        return removePayerView;
    }

    /**
     * Reports the position to the subclass for removal, then closes the dialog.
     */
    private void onCancelDialog(int position){
        onRemove(position);
        dismiss();
    }

    /**
     * Neutral button with an empty label; the listener is passed through untouched.
     */
    public void setNeutralButton(Object listener) {
        super.setNeutralButton("", listener);
    }



    /**
     * Plain payment path: the amount is stored after Tools.round(amount, 2), and a result of
     * exactly 0 makes no onValid call even though the dialog is already dismissed.
     */
    private void encaissementCash(float amount) {
        payment.setAmount(Tools.round(amount, 2));
        if(payment.getAmount() !=0)
            onValid(payment, editing);
    }

    /**
     * Fills the amount field from outside, passing the value through Tools.round with 2 digits
     * first.
     */
    public void setAmount(float roundTwoDecimals) {
        editText.setText(String.valueOf(Tools.round(roundTwoDecimals, 2)));
    }

    /**
     * Au clique du taux correspondant à une valeur de mode paiement (bouton radio adapter) ou au
     * clique du bouton OK, On lance cette méthode qui vérifie si on utilise la CB intégré ou si c'est un encaissement
     * classique
     **/
    private void onValidButton(float amount) {
        // Si la valeur est supérieur à 100 000 000 on affiche une erreur
        if (amount > 100000000) {
            // Out-of-range amounts show an error and return before the dialog is dismissed, so the
            // user can correct the entry.
            AlertView.showError(R.string.error_entry, context);
            return;
        }

        // Parsing happens before dismiss, so a malformed quantity or tips value throws to the
        // calling listener with the dialog still open.
        int qty = Integer.parseInt(editTextQty.getText().toString());
        float tips = Float.parseFloat(tipsEditText.getText().toString());
        /* On ferme la petite fenêtre permettant de sélectionner le mode de paiement */
        dismiss();
        /* On met à jour la quantité */
        payment.setQuantity(qty);
        // Quantity and tips are written into the shared payment before either payment path reads
        // it.
        payment.setTips(tips);

        // The card manager receives the total, amount times quantity. For example, 12.5 with
        // quantity 2 sends 25, while the plain path stores the unit amount 12.5 next to quantity
        // 2.
        PaymentParams paymentParams = new PaymentParams(
                payment.getPaymentMean(),
                amount * payment.getQuantity(),
                idNote,
                payment.getServiceDate(),
                payment.getDate(),
                payment.getDocument(),
                MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                tips
        );

        paymentParams.setMail(edit_text_mail.getText().toString());
        paymentParams.setPhone(edit_text_phone.getText().toString());

        /* ici on appelle le gestionnaire de paiement par CB si activé */
        boolean creditCardPaymentRequested =  CreditCardPaymentManager.getInstance().launch(context, paymentParams, new RunnableArg() {
            @Override
            public void success(PaymentResult paymentResult) {
                // Only a non-null result with code 0 counts as success, and only its first
                // movement is passed to onValid; the break ends the loop after one pass.
                if(paymentResult != null && paymentResult.getCode() == 0) {
                    for (Movement movement : paymentResult.getMovements()) {
                        onValid(movement, editing);
                        break;
                    }
                }
            }

            // Cancelled and failed card payments produce no callback to the subclass, and the
            // dialog is already closed.
            @Override
            public void cancelled(PaymentResult paymentResult) {
            }

            @Override
            public void failed(PaymentResult paymentResult) {
            }
        });
        // Any payment not taken by the card manager falls back to the plain path.
        if(!creditCardPaymentRequested) {
            Debug.d(TAG, "Encaissement standard");
            /* s'il s'agit d'un encaissement quelquonque */
            encaissementCash(amount);
        }
    }

}
