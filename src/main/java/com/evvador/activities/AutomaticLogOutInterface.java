/*
 * Declares the single _logIn callback that implementing classes must provide.
 */
package com.evvador.activities;

public interface AutomaticLogOutInterface {

    void _logIn();
}
