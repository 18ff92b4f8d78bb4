/*
 * Flags a widget can carry; Widget and AbstractWidget each keep a flag at most once.
 */
package fr.renvovex.widgets.shared;

public enum WidgetOption {
    RULER_Y,
    GRADIENT_BACKGROUND,
    EXTRA_INFO,
    UNITS
}
