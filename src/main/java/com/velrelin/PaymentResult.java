/*
 * Carries a payment outcome code and the movements it produced, with an optional comment.
 */
package com.velrelin;

import com.evvador.datas.payment.Movement;

import java.util.ArrayList;

public class PaymentResult {

    public static final int CODE_ERR = -1, CODE_OK = 0;
    private String comment;
    ArrayList<Movement> movements;
    int code;

    public PaymentResult(ArrayList<Movement> movements) {
        this.movements = movements;
        this.code = CODE_OK;
    }

    /**
     * Builds a result with the given code and an empty, non-null movement list.
     */
    public PaymentResult(int code) {
        movements = new ArrayList<>();
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the held list itself, so callers such as ConcertPaymentManager add movements to it
     * directly.
     */
    public ArrayList<Movement> getMovements() {
        return movements;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }
}
