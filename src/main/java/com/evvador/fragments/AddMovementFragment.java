/*
 * Records a manual cash movement, either money taken out or money put in, and then prints and
 * summarises it. onCreateView fills the form and wires the spinners into a chain. Choosing an
 * action rebuilds the payment-mean and movement-type spinners, and choosing a type decides whether
 * a bank or supplier spinner is shown. The validate button reads the current selections from those
 * same lists. It saves a Movement wrapped in a CashFlowReport, prints the report, resets the form
 * and shows the fund balance before and after. paymentMeans, banks, providers and both
 * movement-type lists are shared fields, and spinner positions are used as indexes into them.
 */
package com.evvador.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.activities.CashFlowActivity;
import com.evvador.datas.Bank;
import com.evvador.datas.CashFlowReport;
import com.evvador.datas.MovementType;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.PromptDialog;
import com.evvador.manager.ServiceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AddMovementFragment extends Fragment {
    public static final String TAG = "AddMovementFragment";


    private ArrayList<PaymentMean> paymentMeans;
    private ArrayAdapter<PaymentMean> paymentMeanAdapter;

    private EditText cashFlowCommentEdiText;
    private EditText cashFlowValueEdiText;
    private Spinner cashflowTypeSpinner;
    private Spinner cashflowActionSpinner;
    private Spinner cashflowAssociedSpinner;
    private Spinner cashflowPaymentMeanSpinner;
    private ArrayList<Bank> banks;
    private Button cashflowValidButton;
    private TextView cashflowDateTextView;
    private TextView textViewAssocied;
    private LinearLayout linearLayoutAssocied;

    private List<Client> providers;
    private CashFlowActivity activity;

    private ArrayList<MovementType> movementTypeInput;
    private ArrayList<MovementType> movementTypeOutput;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_movement, container, false);

        activity = (CashFlowActivity) getActivity();

        cashflowAssociedSpinner = (Spinner) view.findViewById(R.id.cashflowAssociedSpinner);
        cashflowPaymentMeanSpinner = (Spinner) view.findViewById(R.id.cashflowPaymentMeanSpinner);
        cashflowTypeSpinner = (Spinner) view.findViewById(R.id.cashflowTypeSpinner);
        cashflowDateTextView = view.findViewById(R.id.cashflowDateTextView);
        textViewAssocied = (TextView) view.findViewById(R.id.textViewAssocied);
        cashflowValidButton = (Button) view.findViewById(R.id.cashflowValidButton);
        cashFlowValueEdiText = (EditText) view.findViewById(R.id.cashFlowValueEdiText);
        cashFlowCommentEdiText = (EditText) view.findViewById(R.id.cashFlowCommentEdiText);
        linearLayoutAssocied = (LinearLayout) view.findViewById(R.id.linearLayoutAssocied);


        // The header shows the date of the current service from ServiceManager, formatted as a
        // full date with a capital first letter.
        cashflowDateTextView.setText(
                StringUtils.capitalize(Tools.secondsToString(ServiceManager.getInstance().getCurrent().getCalendar().getTimeInMillis(), Tools.STRING_FULL_DATE_PATTERN))
        );

        // The order matters: position 0 is output and position 1 is input. getTypeMovement,
        // validate and the action listener all test these positions directly.
        String[] actions = new String[]{
                getString(R.string.cashflow_output),
                getString(R.string.cashflow_input)
        };

        ArrayAdapter<String> actionsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, actions);
        cashflowActionSpinner = (Spinner) view.findViewById(R.id.cashflowActionSpinner);
        cashflowActionSpinner.setAdapter(actionsAdapter);

        banks = new ArrayList();
        providers = MyApplication.getInstance().getDatabase().clientHelper.getProviders();
        // A placeholder supplier with id -99 goes first, so the supplier list is never empty and
        // "default supplier" is selected by default. validate only links a client whose id is
        // above 0, so choosing this entry leaves the movement with no client.
        providers.add(0, new Client(-99, 0, Client.CATEGORY_ENTITY, true, "", "", getString(R.string.default_supplier), "", "", "", "", "", "", "", "", null, "", "", "", "", ""));
        banks = MyApplication.getInstance().getDatabase().accountantBankHelper.get();

        // The input and output lists differ in length and content. A type-spinner position only
        // means something when read against the list that matches the current action.
        movementTypeInput = new ArrayList();
        movementTypeInput.add(new MovementType(MovementType.MOVEMENT_BANK, getString(R.string.movement_input_bank)));
        movementTypeInput.add(new MovementType(MovementType.MOVEMENT_DEFAULT, getString(R.string.movement_other)));

        movementTypeOutput = new ArrayList();
        movementTypeOutput.add(new MovementType(MovementType.MOVEMENT_BANK, getString(R.string.movement_output_bank)));
        movementTypeOutput.add(new MovementType(MovementType.MOVEMENT_PROVIDER, getString(R.string.movement_output_provider)));
        movementTypeOutput.add(new MovementType(MovementType.MOVEMENT_DEFAULT, getString(R.string.movement_other)));

        cashflowActionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ArrayAdapter<MovementType> typeAdapter;
                // For input, the only payment mean offered is cash. For output, every payment mean
                // returned by CashFlowActivity.getAllForCashflow is offered, along with the extra
                // supplier type.
                if (position == 1) {
                    paymentMeans = new ArrayList<>();
                    paymentMeans.add(MovementConstant.getCash(activity));
                    typeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, movementTypeInput);
                } else {
                    paymentMeans = (ArrayList<PaymentMean>) CashFlowActivity.getAllForCashflow(activity);
                    typeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, movementTypeOutput);
                }

                // Both adapters are replaced on every action change, so the type spinner's
                // listener fires again and refreshes the bank or supplier row for the new list.
                ArrayAdapter<PaymentMean> paymentMeanAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, paymentMeans);
                cashflowPaymentMeanSpinner.setAdapter(paymentMeanAdapter);
                cashflowTypeSpinner.setAdapter(typeAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        cashflowTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The associated row is hidden first, so the "other" type, or an empty bank list,
                // leaves it hidden.
                linearLayoutAssocied.setVisibility(View.GONE);
                int movement_type = getTypeMovement();
                if (movement_type == MovementType.MOVEMENT_BANK) {
                    textViewAssocied.setText(getString(R.string.associed_bank));
                    if (!banks.isEmpty()) {
                        linearLayoutAssocied.setVisibility(View.VISIBLE);
                        ArrayAdapter<Bank> accountantBankAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, banks);
                        cashflowAssociedSpinner.setAdapter(accountantBankAdapter);
                    }
                } else if (movement_type == MovementType.MOVEMENT_PROVIDER) {
                    textViewAssocied.setText(getString(R.string.associed_provider));
                    if (!providers.isEmpty()) {
                        ArrayAdapter<Client> providersAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, providers);
                        cashflowAssociedSpinner.setAdapter(providersAdapter);
                        linearLayoutAssocied.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        cashflowValidButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                validate();
            }
        });

        // Tapping either field opens a prompt dialog instead of editing in place. The prompt's
        // result is written back into the field.
        cashFlowValueEdiText.setOnClickListener(view1 -> askForAmount());

        cashFlowCommentEdiText.setOnClickListener(view12 -> askForComment());

        return view;
    }

    public void askForAmount() {
        // The prompt starts with the field's current text and uses a decimal number keyboard. The
        // value is still parsed and checked in validate.
        new PromptDialog(getActivity(), R.string.quick_selection_amount, cashFlowValueEdiText.getText().toString(), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 0) {
            @Override
            public boolean onOkClicked(String input, boolean isPrinted) {
                cashFlowValueEdiText.setText(input);
                return true;
            }
        }.show();
    }

    public void askForComment() {
        new PromptDialog(getActivity(), R.string.comment, cashFlowCommentEdiText.getText().toString(), InputType.TYPE_CLASS_TEXT, 0) {
            @Override
            public boolean onOkClicked(String input, boolean isPrinted) {
                cashFlowCommentEdiText.setText(input);
                return true;
            }
        }.show();
    }

    /**
     * The movement-type id comes from the list that matches the action spinner (position 0 for
     * output, otherwise input), indexed by the type spinner's position. This assumes the type
     * adapter was last built for the current action.
     */
    private int getTypeMovement() {
        boolean isOutpt = cashflowActionSpinner.getSelectedItemPosition() == 0;
        return isOutpt ? movementTypeOutput.get(cashflowTypeSpinner.getSelectedItemPosition()).getId() : movementTypeInput.get(cashflowTypeSpinner.getSelectedItemPosition()).getId();
    }

    /**
     * Returns true only after a movement has been saved. It returns false when a field is empty
     * (and opens the matching prompt), when cash would go negative, or when the amount is not a
     * positive number.
     */
    private boolean validate() {
        boolean isOutput = cashflowActionSpinner.getSelectedItemPosition() == 0;

        int type_movement = getTypeMovement();

        // The payment-mean spinner's position indexes paymentMeans, which the action listener
        // keeps in step with that spinner's adapter.
        PaymentMean paymentMean = paymentMeans.get(cashflowPaymentMeanSpinner.getSelectedItemPosition());

        String comment = cashFlowCommentEdiText.getText().toString().trim();

        String str_amount = cashFlowValueEdiText.getText().toString();

        // The amount is checked before the comment, so a form with both fields empty first asks
        // for the amount. Only the comment is trimmed.
        if (str_amount.isEmpty()) {
            askForAmount();
            return false;
        } else if (comment.isEmpty()) {
            askForComment();
            return false;
        }
        boolean error;
        try {
            float amount = Float.valueOf(str_amount);

            // Zero and negative entries fall through to the error_entry message. The sign is
            // applied here, so typing 25 with output selected stores -25.
            if (amount > 0) {
                if (isOutput) {
                    amount = -amount;
                }

                // Only cash is checked against its fund. With 10 in the cash fund, an output of 25
                // gives 10 + (-25) = -15, which is below zero, so nothing is saved.
                if (paymentMean.getId() == MovementConstant.CONSTANT_CASH
                        && (MyApplication.getInstance().getDatabase().cashFundHelper.get(paymentMean.getId()) + amount) < 0) {
                    AlertView.showError(R.string.alert_no_cashflow, getActivity());
                    return false;
                }


                Movement payment = new Movement(2, 1, paymentMean, amount, Tools.now(), ServiceManager.getInstance().getCurrent().getDate(), comment, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);

                // The old value is read before the insert, so the summary can show the fund both
                // before and after this movement.
                CashFlowReport cashFlowReport =
                        new CashFlowReport(
                                -99,
                                MyApplication.getInstance().getDatabase().cashFundHelper.get(paymentMean.getId()),
                                0,
                                isOutput,
                                payment
                        );


                cashFlowReport.getPayment().setType(type_movement);


                // The associated spinner's position indexes banks or providers, matching the
                // adapter the type listener set. A bank is linked only when the bank list has
                // entries.
                if (type_movement == MovementType.MOVEMENT_BANK && !banks.isEmpty()) {
                    cashFlowReport.getPayment().setBank(banks.get(cashflowAssociedSpinner.getSelectedItemPosition()).getId());
                } else if (type_movement == MovementType.MOVEMENT_PROVIDER && !providers.isEmpty()) {
                    if (providers.get(cashflowAssociedSpinner.getSelectedItemPosition()).getId() > 0) {
                        cashFlowReport.getPayment().setClient(providers.get(cashflowAssociedSpinner.getSelectedItemPosition()).getId());
                    }

                }

                // The new value is read after the insert, from the fund of the payment mean used.
                cashFlowReport.setId(MyApplication.getInstance().getDatabase().paymentHelper.insert(getActivity(), -99, cashFlowReport.getPayment(), true));
                cashFlowReport.setNewValue(MyApplication.getInstance().getDatabase().cashFundHelper.get(paymentMean.getId()));

                // The report is printed right away, before the summary dialog appears. The
                // dialog's print button prints a second copy.
                MyApplication.getInstance().getPrintService().cashFlowReport(cashFlowReport);

                // The form is reset before the summary is built. The summary reads only from
                // cashFlowReport, which keeps its values.
                initialize();


                StringBuilder string = new StringBuilder();

                string
                        .append(getString(R.string.cashflow_old) + " : " + Tools.roundDecimals(getActivity(), cashFlowReport.getOldValue()) + MerchantAccount.Companion.getInstance().currency.getCode())
                        .append("\n\n")
                        .append(cashFlowReport.getPayment().getPaymentMean().getName() + " : " + Tools.roundDecimals(getActivity(), Math.abs(cashFlowReport.getPayment().getSum())) + MerchantAccount.Companion.getInstance().currency.getCode())
                        .append("\n")
                        .append(cashFlowReport.getPayment().getComment())
                        .append("\n");
                // A client line is added only when a supplier with a positive id was linked and a
                // client with that cloud id is found.
                if (cashFlowReport.getPayment().getClient() > 0) {
                    Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(cashFlowReport.getPayment().getClient());
                    if (client != null) {
                        string
                                .append(client.toString()
                                ).append("\n");
                    }
                }

                string.append("\n")
                        .append(getString(R.string.cashflow_new) + " : " + Tools.roundDecimals(getActivity(), cashFlowReport.getNewValue()) + MerchantAccount.Companion.getInstance().currency.getCode());

                // The first button closes the dialog and does nothing else. The second prints the
                // report again. Both lambdas return null to satisfy the callback's return type.
                AlertView.confirmAlert(
                        R.string.valid,
                        R.string.print,
                        getString(R.string.operation_success) + " - " + cashFlowReport.getSequenceID(),
                        string.toString(),
                        getActivity(),
                        () -> null,
                        () -> {
                            MyApplication.getInstance().getPrintService().cashFlowReport(cashFlowReport);
                            return null;
                        }
                );


                error = false;
            } else {
                error = true;
            }

        } catch (NumberFormatException e) {
            Debug.e(TAG, "NumberFormatException : " + e.getMessage());
            error = true;
        }

        if (error) {
            AlertView.showError(R.string.error_entry, getActivity());
            return false;
        }
        return true;
    }


    /**
     * This resets the host activity, then resets the spinners and clears both fields. Moving the
     * action spinner back to position 0 makes its listener rebuild the lists for output.
     */
    public void initialize() {
        activity.initialize();
        cashflowTypeSpinner.setSelection(0);
        cashflowActionSpinner.setSelection(0);
        cashflowPaymentMeanSpinner.setSelection(0);
        cashFlowValueEdiText.setText("");
        cashFlowCommentEdiText.setText("");

    }


}
