/*
 * Base class for message arguments. It holds a value and its runtime class, and when converted to
 * a string it renders the value through the subclass's formatArgument with the current I18n
 * locale.
 */
package fr.renvovex.i18n.model;

import fr.renvovex.i18n.cmbase.I18n;

import java.util.Locale;
import java.util.Map;

public abstract class I18nArgument {
    private final Class<?> argumentClass;
    private final Object instance;

    protected I18nArgument(Object instance) {
        // A null instance fails here with NullPointerException, because getClass is called on it.
        this.argumentClass = instance.getClass();
        this.instance = instance;
    }

    @Override
    public String toString() {
        return formatArgument(I18n.getLocale());
    }

    protected synchronized Class<?> getArgumentClass() {
        return argumentClass;
    }

    protected synchronized Object getInstance() {
        return instance;
    }

    protected abstract String formatArgument(Locale locale);

    public abstract void addFilter(Map<String, Object> filters);

    public abstract void clearFilters();
}
