/*
 * Declares sample translatable strings as static I18nString fields marked with CmI18n, with {0}
 * standing for the first argument. Translation is set up by registering a locale with the
 * Translator singleton and then loading the "translation_sample" bundle against this class.
 */
package fr.renvovex.i18n.impl;

import fr.renvovex.i18n.Translator;
import fr.renvovex.i18n.annotation.CmI18n;
import fr.renvovex.i18n.model.I18nString;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class MessageAppSample {

    @CmI18n
    public static I18nString PRINT = new I18nString("Print");
    /**
     * Built by encoding the literal as UTF-8 bytes and reading those bytes back as ISO-8859-1.
     */
    @CmI18n
    public static I18nString TEST_ACCENT = new I18nString(new String("Text \u00c3\u00a0 traduire".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
    /**
     * TEST_AGE2 below holds exactly the same text.
     */
    @CmI18n
    public static I18nString TEST_AGE= new I18nString("vous avez {0} ans");
    @CmI18n
    public static I18nString TEST_AGE2= new I18nString("vous avez {0} ans");

    @CmI18n
    public static I18nString TEST_DATE= new I18nString("on est le {0}");
    @CmI18n
    public static I18nString TEST_CURRENCY= new I18nString("vous avez {0} en poche");
    @CmI18n
    public static I18nString TITLE= new I18nString("Traduction en utilisant les annotations pour le langage : ");

    public static void initTranslationSetting(Locale locale) {
        // Only the language and the country are passed on, and the locale is created before the
        // bundle is loaded.
        Translator.getInstance().createLocale(locale.getLanguage(),locale.getCountry());
        Translator.getInstance().loadBundle("translation_sample", MessageAppSample.class);
    }

}
