/*
 * Coin acceptor payment callbacks: the inserted amount, a completed Movement with its cancel flag,
 * or an error.
 */
package com.solvovex.payment;

import com.evvador.datas.payment.Movement;

public interface CoinAcceptorInterface {

    void getCoinsInserted(float userAmount,String decoPayment);

    void onSuccess(Movement movement, boolean isCancel , String typePayment);
    void onError();
}
