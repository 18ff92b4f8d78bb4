/*
 * A list of payment movements with queries used to build and check payments. Some methods test
 * whether any movement uses a given payment mean, some sum the movements of one kind, and the rest
 * pick out movements by payer number and work out what a payer still owes. Totals go through
 * Tools.round with 2 before being returned. Every query reads each movement's payment mean or
 * payer number, so each element must carry them.
 */
package com.evvador.utility;

import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.Payer;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.tools.Tools;

import java.util.ArrayList;

public class PaymentArrayList extends ArrayList<Movement> {
    public static final String TAG = "PaymentArrayList";

    /**
     * Looks for an asset-mean movement with a negative amount; an n of zero or less matches such a
     * movement for any payer, otherwise only for payer n.
     */
    public boolean hasAsset(int n) {
        for (Movement movement : this) {
            if (movement.getPaymentMean().getId() == MovementConstant.CONSTANT_ASSET && movement.getAmount() < 0) {
                if (n <= 0 || movement.getnPayer() == n) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike getPaymentsForPayer, this keeps movements of payer 0 or below when n is such a value.
     */
    public PaymentArrayList getByPayerIndex(int n) {
        PaymentArrayList newMovements = new PaymentArrayList();
        for (Movement movement : this) {
            if (movement.getnPayer() == n) {
                newMovements.add(movement);
            }
        }
        return newMovements;
    }

    /**
     * Inserts at list index n, shifting later movements up; n must be between 0 and size()
     * inclusive.
     */
    public void add(String data, int n, Movement operation) {
        add(n, operation);
    }

    /**
     * Movements are told apart by UUID only: one whose UUID is already in the list is skipped,
     * even if its other fields differ.
     */
    public void addIfNotExists(Movement movement) {
        if (!issetUUID(movement.getUuid())) {
            add(movement);
        }
    }

    public boolean issetUUID(String uuid) {
        for (Movement movement : this) {
            if (movement.getUuid().equals(uuid)) {
                return true;
            }
        }

        return false;
    }

    public boolean hasClientAccountPayment() {
        for (Movement Movement : this) {
            if (Movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT) {
                Debug.d(TAG, "hasClientAccountPayment() is called = true");
                return true;
            }
        }

        Debug.d(TAG, "hasClientAccountPayment() is called = false");
        return false;
    }

    public boolean hasClientCreditPayment() {
        for (Movement Movement : this) {
            if (Movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CREDIT_CLIENT) {
                return true;
            }
        }

        return false;
    }

    public boolean hasHotelPayment() {
        for (Movement Movement : this) {
            if (Movement.getPaymentMean().getId() == MovementConstant.CONSTANT_HOTEL) {
                return true;
            }
        }

        return false;
    }

    public boolean hasOnlinePayment() {
        for (Movement Movement : this) {
            if (Movement.getPaymentMean().getId() == MovementConstant.CONSTANT_ONLINE) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches on the same payment mean id and an equal comment, so two tickets of one mean count
     * as different when their comments differ.
     */
    public boolean hasLunchTicket(Movement operation) {
        for (Movement Movement : this) {
            if (Movement.getPaymentMean().getId() == operation.getPaymentMean().getId()) {
                if (Movement.getComment().equals(operation.getComment())) {
                    return true;
                }
            }
        }
        return false;
    }

    public float getMoneyPaymentsTotal() {
        float n = 0;
        for (Movement Movement : this) {
            // Which means count as money is decided by PaymentMean.isMoneyPayment, unlike
            // getCardPaymentsTotal, which lists its four means inline.
            if (PaymentMean.isMoneyPayment(Movement.getPaymentMean().getId())) {
                n += Movement.getSum();
            }
        }
        Debug.d(TAG, "getMoneyPaymentsTotal() is called = " + n);
        return Tools.round(n, 2);
    }

    public float getCashbackPaymentsTotal() {
        float n = 0;
        for (Movement Movement : this) {
            // Card-type movements are chosen by PaymentMean.isCardPayment, which may cover a
            // different set than the four means in getCardPaymentsTotal.
            if (PaymentMean.isCardPayment(Movement.getPaymentMean().getId())) {
                n += Movement.getSum();
            }
        }
        Debug.d(TAG, "getCashbackPaymentsTotal() is called = " + n);
        return Tools.round(n, 2);
    }

    public float getCardPaymentsTotal() {
        float n = 0;
        for (Movement Movement : this) {
            if (Movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CREDIT_CARD
                    || Movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CARTE_RESTAURANT
                    || Movement.getPaymentMean().getId() == MovementConstant.CONSTANT_AMERICAN_EXPRESS
                    || Movement.getPaymentMean().getId() == MovementConstant.CONSTANT_DINERS_CLUB) {
                n += Movement.getSum();
            }
        }
        Debug.d(TAG, "getCardPaymentsTotal() is called = " + n);
        return Tools.round(n, 2);
    }

    public float getTotal() {
        float n = 0;

        for (Movement  movement : this) {
            // Each movement contributes getSumForOrder here, not getSum as in the other totals.
            n += movement.getSumForOrder();
        }

        return Tools.round(n, 2);
    }

    public PaymentArrayList getPaymentsForPayer(int n) {
        Debug.d(TAG, "getPaymentsForPayer() is called "+n);
        PaymentArrayList tmpTicketRawArrayList = new PaymentArrayList();
        for (Movement Movement : this) {
            // Movements with a payer number of 0 or below are never returned, whatever n is.
            if (Movement.getnPayer() > 0) {
                Debug.d(TAG, "payment.getPayer() = " + Movement.getnPayer());
                if (n == Movement.getnPayer()) {
                    tmpTicketRawArrayList.add(Movement);
                }
            }
        }
        Debug.d(TAG, "arrayList size = "+tmpTicketRawArrayList.size());
        return tmpTicketRawArrayList;
    }

    public float getRestTotalToPay(Payer mPayer) {
        PaymentArrayList tmpPaymentArrayListPayer = getPaymentsForPayer(mPayer.getNumberPayer());
        float sum = 0;
        float restToPay;
        for (Movement payment : tmpPaymentArrayListPayer) {
            // Taking the absolute quantity leaves the sign of each term to the amount alone.
            sum += payment.getAmount() * Math.abs(payment.getQuantity());
        }
        // On arrondit à deux chiffres
        sum = Tools.round(sum, 2);

        // Example: a total of 20 with 15 paid returns 5 and marks the payer unpaid. For a total of
        // -10 with -4 paid, the payer counts as paid only once the sum is -10 or lower, and the
        // return is the sum minus the total, here 6.
        if (mPayer.getTotalToPay() >= 0) {
            // The payer's paid flag is overwritten on every call, so this query also changes the
            // payer.
            mPayer.setHasPayed(sum >= mPayer.getTotalToPay());
            restToPay = mPayer.getTotalToPay() - sum;
            restToPay = Tools.round(restToPay, 2);
        } else {
            mPayer.setHasPayed(mPayer.getTotalToPay() >= sum);
            restToPay = mPayer.getTotalToPay() - sum;
            restToPay = -Tools.round(restToPay, 2);
        }

        Debug.d(TAG, "getRestTotalToPay() is called "+mPayer.getName());
        Debug.d(TAG, "valueToReturn = "+sum);
        Debug.d(TAG, "payer.getTotalToPay = "+mPayer.getTotalToPay());
        Debug.d(TAG, "getRestTotalToPay = "+restToPay);

        return restToPay;
    }
}
