/*
 * Maps a SupportedWidget value to a new widget instance; GAUGE yields a Gauge.
 */
package fr.renvovex.widgets.shared;

import fr.renvovex.widgets.exception.RenvoVexError;
import fr.renvovex.widgets.exception.WidgetException;
import fr.renvovex.widgets.library.Gauge;

public class WidgetFactory {

    public static Widget createInstance(SupportedWidget supportedWidget) throws WidgetException {

        switch (supportedWidget) {

            case GAUGE:
                return new Gauge();
            default:
                // Reached only by a constant without a case, and the error message carries that
                // constant's name.
                throw new WidgetException(RenvoVexError.UNSUPPORTED_WIDGET.withExtraMessage(supportedWidget.name()));
        }
    }

    public static void main(String[] args) {

    }
}
