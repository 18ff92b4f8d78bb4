/*
 * Lets the cashier choose which units of a ticket's lines to pay with the client's fidelity
 * points. The constructor copies each qualifying line into one-unit clones that an inner adapter
 * lists with a redeem, cancel or insufficient button. Each button flips the clone's points flag
 * and calls onChange through ChooseFidelityInterface, which redraws every row and recomputes the
 * remaining balance and totals. Only when the positive button is pressed after at least one toggle
 * are the clones written back into the ticket, replacing the lines they came from, before onValid
 * runs.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.interfaces.ChooseFidelityInterface;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.Iterator;

abstract public class FidelityChooseDialog extends MyDialog implements ChooseFidelityInterface {


    abstract public void onValid();

    abstract public void onDismiss();

    /**
     * Kept to satisfy getCtx, which the adapter uses to read string resources.
     */
    private final Context ctx;
    public static final String TAG = "FilterTicketDialog";

    private final TextView total_order;
    private final TextView total_fidelity;
    private final Chip clientPoints;

    /**
     * One-unit clones of the qualifying ticket lines; the adapter holds this same list, so flags
     * it sets are read here by getFidelityTotal.
     */
    private final ArrayList<OrderDetail> orderDetails;
    private final FidelityDetailAdapter fidelityDetailAdapter;
    private final NoteTicket noteTicket;

    public FidelityChooseDialog(Context ctx, NoteTicket noteTicket) {
        super(ctx, View.inflate(ctx, R.layout.dialog_fidelity_choose, null), Gravity.CENTER);
        this.ctx = ctx;
        this.noteTicket = noteTicket;
        this.orderDetails = new ArrayList<>();

        total_order = getView().findViewById(R.id.total_order);
        total_fidelity = getView().findViewById(R.id.total_fidelity);
        TextView clientName = getView().findViewById(R.id.clientName);
        clientPoints = getView().findViewById(R.id.clientPoints);
        RecyclerView recyclerView = getView().findViewById(R.id.detailsRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));

        clientName.setText(noteTicket.getClient().toString());

        // Qualifying lines carry no discount, are not blocked, are either paid or already paid
        // with points, and earn more than zero points per unit. reformatNote repeats this exact
        // test, so both must change together or lines would be dropped without a replacement, or
        // kept alongside their clones.
        for(OrderDetail orderDetail : noteTicket.getDetails()) {
            if (orderDetail.getDiscount() == 0 && !orderDetail.getOrderable().isBlocked() && (!orderDetail.isFree() || orderDetail.getUsedFidelityPoints()) && orderDetail.getOrderable().getFidelityPoints() > 0) {
                // Splitting into units lets points be spent on part of a line: a line of quantity
                // 3 becomes three clones of quantity 1, each redeemable on its own.
                for(int i = 0; i < orderDetail.getQuantity(); i++) {
                    try {
                        OrderDetail detail = orderDetail.clone();
                        detail.setRQuantity(1);
                        orderDetails.add(detail);
                    } catch (CloneNotSupportedException e) {
                        // A clone that fails is logged and left out, so that unit is not offered.
                        Debug.d(TAG, "CloneNotSupportedException "+e.getMessage());
                    }
                }
            }
        }
        fidelityDetailAdapter = new FidelityDetailAdapter(this, noteTicket, orderDetails);
        recyclerView.setAdapter(fidelityDetailAdapter);

        setNegativeVisibility(View.GONE);
        setPositiveListener((view) -> {
            // Without a toggle the ticket is left untouched, so opening and confirming the dialog
            // does not reorder its lines.
            if(fidelityDetailAdapter.actionDone) reformatNote();
            onValid();
        });

        setNeutralVisibility(View.VISIBLE);
        setNeutralButton(R.string.action_cancel, null);
        setNeutralListener((view) -> {
            dismiss();
            onDismiss();
        });

        // Fills the points chip and total labels once before any button is pressed.
        onChange();
    }

    /**
     * Removes every line that passed the filter above, and then appends the unit clones. Lines
     * that carry a discount, are blocked, or are free without points are kept as they are.
     */
    private void reformatNote() {
        // The iterator's remove is used so lines can be dropped while looping without a
        // ConcurrentModificationException.
        for(Iterator<OrderDetail> it = noteTicket.getDetails().iterator(); it.hasNext();) {
            OrderDetail orderDetail = it.next();
            if(orderDetail.getDiscount() == 0 && !orderDetail.getOrderable().isBlocked() && (!orderDetail.isFree() || orderDetail.getUsedFidelityPoints()) && orderDetail.getOrderable().getFidelityPoints() > 0) {
                it.remove();
            }
        }

        // The clones are appended, so the replaced lines end up at the end of the ticket.
        for(OrderDetail detail : orderDetails) {
            noteTicket.getDetails().add(detail);
        }
    }

    @Override
    public void onChange() {
        // Every row is redrawn, not just the clicked one, because a spent balance can change other
        // rows from redeem to insufficient.
        fidelityDetailAdapter.notifyDataSetChanged();
        clientPoints.setText(String.format("%s %s", fidelityDetailAdapter.getClientFidelitySold(), ctx.getString(R.string.fidelity_points).toUpperCase()));

        float totalFidelity = getFidelityTotal();

        // The fidelity label is hidden, not removed, so the layout keeps its place when nothing is
        // redeemed.
        if(totalFidelity != 0) {
            total_fidelity.setVisibility(View.VISIBLE);
            total_fidelity.setText(String.format("%s%s", Tools.roundDecimals(ctx, totalFidelity), MerchantAccount.Companion.getInstance().currency.getSymbol()));
        } else {
            total_fidelity.setVisibility(View.INVISIBLE);
        }



        // The order total is the ticket's dynamic total plus the negative fidelity amount; for
        // example a total of 20 with one 4.00 unit redeemed shows 16.
        total_order.setText(String.format("%s%s", Tools.roundDecimals(ctx, noteTicket.getDynamicTotalTTC() + totalFidelity), MerchantAccount.Companion.getInstance().currency.getSymbol()));
    }

    @Override
    public Context getCtx() {
        return ctx;
    }

    /**
     * Returns zero or a negative sum: the theoretical TTC price of each clone flagged as paid with
     * points, subtracted.
     */
    private float getFidelityTotal() {
        float result = 0;
        for(OrderDetail orderDetail : orderDetails) {
            if(orderDetail.getUsedFidelityPoints()) result -= orderDetail.getFidelityTheoricTotalTTC();
        }
        return result;
    }

    static class FidelityDetailAdapter extends RecyclerView.Adapter<FidelityDetailAdapter.ViewHolder>{

        public static String TAG = "FidelityDetai lAdapter";

        private final ArrayList<OrderDetail> orderDetails;
        private final ChooseFidelityInterface activity;
        private final NoteTicket noteTicket;


        /**
         * Set on the first click of either action button and never reset, even if the choice is
         * toggled back.
         */
        private boolean actionDone;

        public OrderDetail getItem(int position) {
            return orderDetails.get(position);
        }

        static class ViewHolder extends RecyclerView.ViewHolder {

            TextView name;
            TextView points;
            Button button_free;
            Button button_action_free;
            Button button_insufficient;

            ViewHolder(View v) {
                super(v);
                name = v.findViewById(R.id.name);
                points = v.findViewById(R.id.points);
                button_insufficient = v.findViewById(R.id.button_insufficient);
                button_action_free = v.findViewById(R.id.button_action_free);
                button_free = v.findViewById(R.id.button_free);
            }
        }

        FidelityDetailAdapter(ChooseFidelityInterface activity, NoteTicket noteTicket, ArrayList<OrderDetail> orderDetails) {
            this.activity = activity;
            this.orderDetails = orderDetails;
            this.noteTicket = noteTicket;
            actionDone = false;
        }

        /**
         * Returns 0 unless the merchant has the FIDELITY_GESTION option and the ticket has a
         * client. Otherwise it starts from the client's points and subtracts quantity times
         * decimal quantity times unit points for each redeemed clone, rounded to 2 places: 100
         * points with two redeemed units at 30 leaves 40.
         */
        float getClientFidelitySold() {
            float clientFidelityAvailable = 0;
            if(MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION") && noteTicket.getClient() != null) {
                clientFidelityAvailable = noteTicket.getClient().getFidelityPoints();
                for(OrderDetail orderDetail : orderDetails) {
                    if(orderDetail.getUsedFidelityPoints()) {
                        clientFidelityAvailable -= orderDetail.getQuantity() * orderDetail.getQuantityDecimal() * orderDetail.getOrderable().getFidelityPoints();
                    }
                }
            }
            return Tools.round(clientFidelityAvailable, 2);
        }

        @NonNull
        @Override
        public FidelityDetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_fidelity_choose, parent, false);
            return new FidelityDetailAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FidelityDetailAdapter.ViewHolder holder, int position) {
            OrderDetail orderDetail = orderDetails.get(position);
            holder.name.setText(orderDetail.getOrderable().getShortName());
            holder.points.setText(String.format("%s %s", orderDetail.getFidelityPoints(), activity.getCtx().getString(R.string.fidelity_points).toLowerCase()));

            // All three buttons are hidden first because recycled holders keep the visibility of
            // the row they showed before.
            holder.button_insufficient.setVisibility(View.GONE);
            holder.button_free.setVisibility(View.GONE);
            holder.button_action_free.setVisibility(View.GONE);

            if(orderDetail.getUsedFidelityPoints()) {
                holder.button_free.setVisibility(View.VISIBLE);
                holder.button_free.setOnClickListener(v -> {
                    actionDone = true;
                    orderDetail.setUsedFidelityPoints(false);
                    activity.onChange();
                });
            } else {
                // A unit can be redeemed only if the balance after the other choices still covers
                // its points; equal is enough.
                if (getClientFidelitySold() >= orderDetail.getFidelityPoints()) {
                    holder.button_action_free.setVisibility(View.VISIBLE);
                    holder.button_action_free.setOnClickListener(v -> {
                        actionDone = true;
                        orderDetail.setUsedFidelityPoints(true);
                        activity.onChange();
                    });
                } else {
                    holder.button_insufficient.setVisibility(View.VISIBLE);
                }
            }


            holder.itemView.setTag(orderDetail);
        }

        @Override
        public int getItemCount() {
            return orderDetails.size();
        }
    }


}
