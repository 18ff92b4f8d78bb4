/*
 * Cash-flow check dialog. It shows one movement view per payment mean, and it can list accountant
 * banks and open the cash drawer. On validation, each view's automatic-output checkbox is saved
 * for its payment mean. For each checked one, a bank movement is built from the cash fund
 * difference. The dialog then closes and hands the movements to the subclass's onValid, which may
 * get an empty list.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.evvador.R;
import com.evvador.activities.CashFlowActivity;
import com.evvador.database.CashFundHelper;
import com.evvador.datas.Bank;
import com.evvador.datas.MovementType;
import com.evvador.datas.Service;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.manager.PermissionManager;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

public abstract class CheckCashFlowDialog extends MyDialog {
    public static final String TAG = "CheckCashFlowDialog";
    private final Spinner cashflowAssociedSpinner;
    private final ArrayList<Bank> banks;

    public CheckCashFlowDialog(Context context, Service service) {
        super(context, View.inflate(context, R.layout.dialog_cashflow, null), R.string.valid, R.string.back, R.string.cash_drawer);
        setTitle(R.string.cashflow_check);
        setButtonsVertical();
        LinearLayout linearLayout = getView().findViewById(R.id.linearlayoutMovements);
        LinearLayout linearLayoutAssociedLayout = getView().findViewById(R.id.linearLayoutAssocied);
        cashflowAssociedSpinner = getView().findViewById(R.id.cashflowAssociedSpinner);
        LinearLayout top = getView().findViewById(R.id.linearLayoutTop);
        // The top section is shown only while the cash fund is enabled.
        if (!CashFundHelper.isEnable(context)) top.setVisibility(View.GONE);
        else top.setVisibility(View.VISIBLE);
        linearLayoutAssociedLayout.setVisibility(View.GONE);
        banks = MyApplication.getInstance().getDatabase().accountantBankHelper.get();

        // The bank picker appears only when at least one bank exists, and the spinner position is
        // an index into banks.
        if (!banks.isEmpty()) {
            linearLayoutAssociedLayout.setVisibility(View.VISIBLE);
            cashflowAssociedSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, banks));
        }

        ArrayList<View> viewItemArrayList = CashFlowActivity.displayMovements(context, linearLayout, true);

        setNeutralVisibility(View.VISIBLE);
        setNeutralListener(view -> {
            // The drawer opens only from inside the permission check's callback.
            PermissionManager.ifPermission(context, 33, true, () -> MyApplication.getInstance().getPrintService().cashDrawerManual());
        });
        setNegativeListener(view -> dismiss());
        setPositiveListener(view -> {
            // Views and payment means are paired by index, so displayMovements must produce its
            // views in the same order as this list, with no more views than payment means.
            ArrayList<PaymentMean> paymentMeanArrayList = CashFlowActivity.getAllForCashflow(context);
            ArrayList<Movement> movements = new ArrayList<>();
            for (int i = 0; i < viewItemArrayList.size(); i++) {
                CheckBox automaticOutput = viewItemArrayList.get(i).findViewById(R.id.checkBoxforAutomaticOutput);
                // The checkbox state is saved for every payment mean, whether checked or not,
                // before any movement is built.
                CashFundHelper.setAutomaticOutput(context, paymentMeanArrayList.get(i).getId(), automaticOutput.isChecked());
                if (automaticOutput.isChecked()) {
                    float value = MyApplication.getInstance().getDatabase().cashFundHelper.diff(context, paymentMeanArrayList.get(i).getId(), 0);
                    // A zero difference creates no movement, even when automatic output is
                    // checked.
                    if (value != 0) {
                        Movement movement_output = new Movement(2, 1, paymentMeanArrayList.get(i), value, Tools.now(), service.getDate(), context.getString(R.string.automatic_output_bank), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
                        movement_output.setType(MovementType.MOVEMENT_BANK);
                        if (!banks.isEmpty()) {
                            // Without banks the movement keeps no bank; with banks it gets the one
                            // selected in the spinner.
                            movement_output.setBank(banks.get(cashflowAssociedSpinner.getSelectedItemPosition()).getId());
                        }
                        movements.add(movement_output);
                    }
                }
            }
            // Closes first, then passes all built movements at once.
            dismiss();
            onValid(movements);
        });
    }

    public abstract void onValid(ArrayList<Movement> movements);
}
