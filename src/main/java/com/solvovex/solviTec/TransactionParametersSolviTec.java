/*
 * Holds one payment's amount in units and a random six-character id made at construction; the
 * controller sends both in its C request, and the worker reports the amount back on success.
 */
package com.solvovex.solviTec;

import android.util.Log;

import java.util.Random;

public class TransactionParametersSolviTec {
    private final String TAG = "TransactionParameters";
    private float amount = 0F;
    private String idTransaction;

    public TransactionParametersSolviTec() {
        this.idTransaction = generator();
        Log.e(TAG, idTransaction);
    }
    public TransactionParametersSolviTec(float amount) {
        this();
        this.amount = amount;
    }

    public int getAmountInCentimes() {
        // Rounds to whole centimes, e.g. 2.5 gives 250 and 1.999 gives 200.
        return Math.round(amount * 100);
    }

    public float getAmount() {
        return amount;
    }

    public String getIdTransaction() {
        return idTransaction;
    }

    private String generator() {
        StringBuilder stringBuilder = new StringBuilder();
        Random random = new Random();
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String numbers = "0123456789";
        for(int i = 0; i < 6; i++) {
            // Each of the six positions picks a letter or a digit with even odds.
            if(random.nextInt(2) == 1) {
                stringBuilder.append(Character.toString(alphabet.charAt(random.nextInt(25))));
            }
            else {
                stringBuilder.append(Character.toString(numbers.charAt(random.nextInt(10))));
            }
        }
        return stringBuilder.toString();
    }
}
