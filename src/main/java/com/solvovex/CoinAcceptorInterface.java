/*
 * Receives a coin acceptor transaction outcome: movement, online flag and error text, or failure.
 */
package com.solvovex;

import com.evvador.datas.payment.Movement;

public interface CoinAcceptorInterface {
    void onSuccess(Movement movement, boolean coinAcceptorOnline, String msgError);
    void onError();
}
