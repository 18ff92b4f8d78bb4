package fr.renvovex.i18n.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A translatable text: its pattern, the key of its bundle field, and the arguments put in place of
 * {0}, {1}, ... when it is shown.
 */
public class I18nString {

    private final String pattern;
    private String key;
    private final List<I18nArgument> args = new ArrayList<>();

    public I18nString(String pattern) {
        // A null pattern becomes empty, so toString always has text to work on.
        this.pattern = pattern == null ? "" : pattern;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getTranslationPattern() {
        return pattern;
    }

    /**
     * Adds the next argument; a value that is no {@link I18nArgument} is shown as it is.
     */
    public synchronized I18nString withArg(Object arg) {
        // A null argument is shown as "null".
        args.add(arg instanceof I18nArgument ? (I18nArgument) arg : new I18nSimpleArgument(String.valueOf(arg)));
        return this;
    }

    public synchronized void clearArgs() {
        args.clear();
    }

    @Override
    public synchronized String toString() {
        String text = pattern;
        for (int i = 0; i < args.size(); i++) {
            // Every {i} with an argument is replaced; for example, "{0} of {1}" with one argument
            // 3 gives "3 of {1}".
            text = text.replace("{" + i + "}", args.get(i).toString());
        }
        return text;
    }
}
