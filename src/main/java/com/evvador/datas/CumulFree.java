/*
 * Mutable pair of a count and a summed amount, used for running totals.
 */
package com.evvador.datas;

public class CumulFree {

    public int quantity;
    public float amount;

    public CumulFree(int quantity, float amount) {
        this.quantity = quantity;
        this.amount = amount;
    }
}
