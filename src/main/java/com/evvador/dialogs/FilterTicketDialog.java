/*
 * Shows four spinners for operator, sale method, payment mean and service, each led by a "view
 * all" entry. The positive button calls the abstract onValid, and the caller reads the getters,
 * which map the selected entry to an id or number. The operator list depends on permission 34:
 * without it the spinner is disabled, holds only the logged-in operator and a notice naming that
 * operator is shown.
 */
package com.evvador.dialogs;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvador.R;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.logs.UserLog;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter tickets by operator, sale method, payment mean and service
 */
public abstract class FilterTicketDialog extends MyDialog {
    public static final String TAG = "FilterTicketDialog";
    private final Spinner operatorSpinner;
    private final TextView userNotPermissionToSeeNotes;
    private List<SaleMethod> saleMethods;
    private final Spinner saleMethodSpinner;
    private final Spinner listPaymentMeanSpinner;
    private final Spinner chooseService;
    private final ArrayList<PaymentMean> listPaymentMean;
    private final ArrayAdapter smAdapter;
    private final ArrayAdapter oAdapter;
    private final ArrayAdapter paymentAdapter;
    private ArrayList<UserLog> userLogs;
    private final List<Service> serviceList;
    private final ArrayAdapter chooseServiceAdapter;
    private Fragment frag;

    public FilterTicketDialog(Fragment frag) {
        super(frag.getActivity(), View.inflate(frag.getActivity(), R.layout.dialog_ticket_filter, null));
        this.frag = frag;
        //init list
        saleMethodSpinner = getView().findViewById(R.id.saleMethodSpinner);
        listPaymentMeanSpinner = getView().findViewById(R.id.list_payment_mean);
        chooseService = getView().findViewById(R.id.chooseService);
        operatorSpinner = getView().findViewById(R.id.operatorSpinner);
        userNotPermissionToSeeNotes = getView().findViewById(R.id.user_not_permission_to_see_notes);
        userLogs = new ArrayList<>();
        saleMethods = new ArrayList<>();
        listPaymentMean = new ArrayList<>();
        serviceList = new ArrayList<>();
        saleMethods = MyApplication.getInstance().getDatabase().saleMethodHelper.getAll(0);

        // Payment means are the built-in movement entries first, then those stored in the
        // database, in that order.
        listPaymentMean.addAll(MovementConstant.getStatic(frag.getActivity(), true, true, false, false));
        listPaymentMean.addAll(MyApplication.getInstance().getDatabase().paymentMeanHelper.get(false));

        //operatorSpinner
        oAdapter = new ArrayAdapter(frag.getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList());
        // Without permission 34 the spinner holds a single entry, so getOperator returns the
        // logged-in operator's id and the user cannot widen the filter.
        if(!MyApplication.getInstance().getUserLogManager().hasPermission(34)){
            operatorSpinner.setEnabled(false);
            UserLog user = MyApplication.getInstance().getUserLogManager().getLoggedOperator();
            oAdapter.add(user);
            operatorSpinner.setSelection(0);
            userNotPermissionToSeeNotes.setText(getView().getContext().getResources().getString(R.string.user_not_permission_to_see_notes, user.getFirstname(), user.getLastName()));
            userNotPermissionToSeeNotes.setVisibility(View.VISIBLE);
        }
        else {
            // With the permission, all operators from the database are listed after the "all
            // operators" entry.
            userLogs = MyApplication.getInstance().getDatabase().logHelper.get();
            operatorSpinner.setEnabled(true);
            userNotPermissionToSeeNotes.setVisibility(View.GONE);

            // Id 0 marks "all operators", the same value getOperator returns when nothing is
            // selected.
            oAdapter.add(new UserLog(0, frag.getString(R.string.view_all_operators), "", "", "", "", "", false, null));
            oAdapter.addAll(userLogs);
        }

        //saleMethodSpinner
        smAdapter = new ArrayAdapter<>(frag.getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<>());
        // The -99 id marks "all sale methods" and matches getSaleMethod's fallback.
        smAdapter.add(new SaleMethod(-99, frag.getString(R.string.view_all_sale_methods)));
        smAdapter.addAll(saleMethods);

        //payment mean
        paymentAdapter = new ArrayAdapter<>(frag.getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<>());
        // Id 0 marks "all payment modes" and matches getPaymentMean's fallback.
        paymentAdapter.add(new PaymentMean(0, frag.getString(R.string.view_all_payment_mode)));
        paymentAdapter.addAll(listPaymentMean);

        // Ten services: number 0 for "all services", then numbers 1 to 9 labelled with the service
        // string and their number. Example: the fourth entry returns 3 from getService.
        serviceList.add(new Service(0, frag.getActivity().getResources().getString(R.string.all_services)));
        for (int position = 1; position < 10; position++)
            serviceList.add(new Service(position, frag.getActivity().getResources().getString(R.string.service) + " " + position));

        chooseServiceAdapter = new ArrayAdapter(frag.getActivity(), android.R.layout.simple_spinner_dropdown_item, serviceList);
        chooseService.setAdapter(chooseServiceAdapter);

        listPaymentMeanSpinner.setAdapter(paymentAdapter);
        saleMethodSpinner.setAdapter(smAdapter);
        operatorSpinner.setAdapter(oAdapter);

        setPositiveListener(view -> {
            onValid();
        });
        setNegativeListener(view -> {
            FilterTicketDialog.this.dismiss();
        });
    }

    /**
     * Position -1 means no selection; otherwise the selected SaleMethod's id is returned.
     */
    public long getSaleMethod() {
        if (saleMethodSpinner.getSelectedItemPosition() >= 0)
            return ((SaleMethod) smAdapter.getItem(saleMethodSpinner.getSelectedItemPosition())).getId();
        else
            return -99;
    }

    public long getPaymentMean() {
        if (listPaymentMeanSpinner.getSelectedItemPosition() >= 0)
            return ((PaymentMean) paymentAdapter.getItem(listPaymentMeanSpinner.getSelectedItemPosition())).getId();
        else
            return 0;
    }

    /**
     * With permission 34 missing, the only entry is the logged-in operator, so this returns that
     * operator's id.
     */
    public long getOperator() {
        if (operatorSpinner.getSelectedItemPosition() >= 0)
            return ((UserLog) oAdapter.getItem(operatorSpinner.getSelectedItemPosition())).getId();
        else
            return 0;
    }

    /**
     * Returns the service number, not the spinner position, though the two are equal for this
     * list.
     */
    public int getService() {
        if (chooseService.getSelectedItemPosition() >= 0)
            return ((Service)chooseServiceAdapter.getItem(chooseService.getSelectedItemPosition())).getNumber();
        else
            return 0;
    }

    public abstract void onValid();

    /**
     * Spinner item whose toString supplies the label the ArrayAdapter shows, while getNumber
     * supplies the filter value.
     */
    private class Service {
        String name;
        int number;

        Service(int number, String name) {
            this.number = number;
            this.name = name;
        }

        public int getNumber() {
            return number;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
