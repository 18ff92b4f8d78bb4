/*
 * Widget kinds WidgetFactory can build; GAUGE is the only one.
 */
package fr.renvovex.widgets.shared;

public enum SupportedWidget {
    GAUGE
}
