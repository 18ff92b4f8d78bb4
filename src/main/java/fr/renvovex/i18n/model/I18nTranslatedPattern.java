package fr.renvovex.i18n.model;

import fr.renvovex.i18n.Translator;
import fr.renvovex.i18n.cmbase.I18n;

/**
 * A bundle entry translated under the current locale: the translation of its key, or its source
 * text when the bundle has none.
 */
public class I18nTranslatedPattern {

    private final String key;
    private final String text;

    public I18nTranslatedPattern(String key, String text) {
        this.key = key;
        this.text = text;
    }

    public String getTranslatedPatten() {
        String translated = Translator.getInstance().translate(key, I18n.getLocale());
        // An empty translation counts as missing and falls back to the source text.
        return translated.isEmpty() ? text : translated;
    }
}
