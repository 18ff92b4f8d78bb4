/*
 * Callback reporting either a card number that was read or a timeout.
 */
package com.fenmeza.dialog.interfaces.results;

public interface ResultGlobalPax {

    void cardRead(String cardNumber);

    void timeout();
}
