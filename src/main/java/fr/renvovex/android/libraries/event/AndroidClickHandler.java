package fr.renvovex.android.libraries.event;

import fr.renvovex.android.libraries.exceptions.AndroidException;

/**
 * Callbacks that UserAction dispatches from click and gesture proxies; each may throw
 * AndroidException.
 */
public interface AndroidClickHandler {

    /**
     * Il est appelé à chaque simple click sur un bouton.
     */
    public void performClick(Object view) throws AndroidException;

    /**
     * Il est appelé à chaque SingleTapUp sur un bouton.
     */
    public void performSingleTapUp(Object view, Object event) throws AndroidException;

    /**
     * Il est appelé à chaque swipe to left sur un bouton.
     */
    public void performSwipeLeft(Object view) throws AndroidException;

    /**
     * Il est appelé à chaque swipe to right sur un bouton.
     */
    public void performSwipeRight(Object view) throws AndroidException;
}
