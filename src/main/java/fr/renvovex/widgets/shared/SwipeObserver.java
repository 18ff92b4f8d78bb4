/*
 * Listener notified, with no arguments, when a swipe is detected.
 */
package fr.renvovex.widgets.shared;

public interface SwipeObserver {

    public void onSwipeDetected();
}
