/*
 * An argument that renders an I18nString through its toString and a String as itself. Any other
 * value renders as an empty string, and filters are ignored.
 */
package fr.renvovex.i18n.model;

import java.util.Locale;
import java.util.Map;

public class I18nSimpleArgument extends I18nArgument {

    public I18nSimpleArgument(Object instance) {
        super(instance);

    }

    @Override
    protected synchronized String formatArgument(Locale locale) {
        StringBuilder builder = new StringBuilder();
        // I18nString is tested first, so its toString supplies the text.
        if (this.getInstance() instanceof I18nString) {
            builder.append(this.getInstance().toString());

        } else if (this.getInstance() instanceof String) {
            builder.append(this.getInstance());
        }

        return builder.toString();
    }

    @Override
    public synchronized void addFilter(Map<String, Object> filters) {
        // nothing to do
    }

    @Override
    public synchronized void clearFilters() {
        //  nothing to do
    }


}
