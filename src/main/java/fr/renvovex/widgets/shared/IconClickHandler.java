/*
 * Callback that receives the action command string of a clicked icon.
 */
package fr.renvovex.widgets.shared;

public interface IconClickHandler {

    public void performClick(String actionCommand);
}
