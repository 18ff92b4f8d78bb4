/*
 * Unit shape choices: a plain rectangle, or one with a radius.
 */
package fr.renvovex.widgets.model;

public enum UnitType {

    RECTANGLE, RECTANGLE_WITH_RADIUS
}
