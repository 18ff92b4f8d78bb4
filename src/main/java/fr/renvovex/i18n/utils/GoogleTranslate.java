/*
 * Builds a static list of language codes from a fixed JSON text shaped like a Google Translate
 * languages response. retrieveSupportedLanguages empties the shared list and refills it through
 * availableLanguages. That method takes the "languages" array, strips its brackets, splits it on
 * commas and reads the "language" value of each piece. The list starts empty and is filled only by
 * retrieveSupportedLanguages.
 */
package fr.renvovex.i18n.utils;

import fr.renvovex.core.logs.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Utils around Google Translate languages and translations
 */
public abstract class GoogleTranslate {

    private static final String CREDENTIAL_ABSOLUTE_PATH = "X:\\trunk\\frameworks\\CMjCore\\I18n\\Base\\src\\main\\resources\\I18n-cashmag-KEY_ID.json";
    private static final String CREDENTIAL_PATH = "/I18n-renvovex-KEY_ID.json";

    /**
     * Static state shared by every caller; it is a plain ArrayList, and each call to
     * retrieveSupportedLanguages replaces its whole content.
     */
    private final static List<String> supportedLanguages = new ArrayList<>();
    private static final String LANGUAGES_KEY = "languages";
    private static final String LANGUAGE_KEY = "language";


    /**
     * Fills the supported languages from a built-in list of Google Translate languages
     */
    public static void retrieveSupportedLanguages() {
        // Clearing first makes repeated calls replace the list rather than append to it, so no
        // code is listed twice across calls.
        List<String> cache = supportedLanguages;
        cache.clear();
        cache.addAll(availableLanguages("{\"data\":{\"languages\":[{\"language\":\"af\"},{\"language\":\"am\"},{\"language\":\"ar\"},{\"language\":\"az\"},{\"language\":\"be\"},{\"language\":\"bg\"},{\"language\":\"bn\"},{\"language\":\"bs\"},{\"language\":\"ca\"},{\"language\":\"ceb\"},{\"language\":\"co\"},{\"language\":\"cs\"},{\"language\":\"cy\"},{\"language\":\"da\"},{\"language\":\"de\"},{\"language\":\"el\"},{\"language\":\"en\"},{\"language\":\"eo\"},{\"language\":\"es\"},{\"language\":\"et\"},{\"language\":\"eu\"},{\"language\":\"fa\"},{\"language\":\"fi\"},{\"language\":\"fr\"},{\"language\":\"fy\"},{\"language\":\"ga\"},{\"language\":\"gd\"},{\"language\":\"gl\"},{\"language\":\"gu\"},{\"language\":\"ha\"},{\"language\":\"haw\"},{\"language\":\"he\"},{\"language\":\"hi\"},{\"language\":\"hmn\"},{\"language\":\"hr\"},{\"language\":\"ht\"},{\"language\":\"hu\"},{\"language\":\"hy\"},{\"language\":\"id\"},{\"language\":\"ig\"},{\"language\":\"is\"},{\"language\":\"it\"},{\"language\":\"iw\"},{\"language\":\"ja\"},{\"language\":\"jw\"},{\"language\":\"ka\"},{\"language\":\"kk\"},{\"language\":\"km\"},{\"language\":\"kn\"},{\"language\":\"ko\"},{\"language\":\"ku\"},{\"language\":\"ky\"},{\"language\":\"la\"},{\"language\":\"lb\"},{\"language\":\"lo\"},{\"language\":\"lt\"},{\"language\":\"lv\"},{\"language\":\"mg\"},{\"language\":\"mi\"},{\"language\":\"mk\"},{\"language\":\"ml\"},{\"language\":\"mn\"},{\"language\":\"mr\"},{\"language\":\"ms\"},{\"language\":\"mt\"},{\"language\":\"my\"},{\"language\":\"ne\"},{\"language\":\"nl\"},{\"language\":\"no\"},{\"language\":\"ny\"},{\"language\":\"or\"},{\"language\":\"pa\"},{\"language\":\"pl\"},{\"language\":\"ps\"},{\"language\":\"pt\"},{\"language\":\"ro\"},{\"language\":\"ru\"},{\"language\":\"rw\"},{\"language\":\"sd\"},{\"language\":\"si\"},{\"language\":\"sk\"},{\"language\":\"sl\"},{\"language\":\"sm\"},{\"language\":\"sn\"},{\"language\":\"so\"},{\"language\":\"sq\"},{\"language\":\"sr\"},{\"language\":\"st\"},{\"language\":\"su\"},{\"language\":\"sv\"},{\"language\":\"sw\"},{\"language\":\"ta\"},{\"language\":\"te\"},{\"language\":\"tg\"},{\"language\":\"th\"},{\"language\":\"tk\"},{\"language\":\"tl\"},{\"language\":\"tr\"},{\"language\":\"tt\"},{\"language\":\"ug\"},{\"language\":\"uk\"},{\"language\":\"ur\"},{\"language\":\"uz\"},{\"language\":\"vi\"},{\"language\":\"xh\"},{\"language\":\"yi\"},{\"language\":\"yo\"},{\"language\":\"zh\"},{\"language\":\"zh-CN\"},{\"language\":\"zh-TW\"},{\"language\":\"zu\"}]}}\n"));
    }

    private static List<String> availableLanguages(String json) {
        List<String> languages = new ArrayList<>();
        String values = JsonUtils.extractValueForKey(json, LANGUAGES_KEY);
        // Both bracket kinds are removed from the whole extracted value, so nested arrays inside
        // elements would also lose their brackets.
        values = values.replace("[", "");
        values = values.replace("]", "");
        Log.debug(values);
        // Splitting on commas works only because each element object holds a single key; for
        // example the text {"language":"af"},{"language":"am"} splits into {"language":"af"} and
        // {"language":"am"}, and each piece is read on its own. An element with a second field
        // would be cut into two pieces.
        String[] objects = values.split(",");
        for (String string : objects) {
            String language = JsonUtils.extractValueForKey(string, LANGUAGE_KEY);
            Log.debug(language);
            // Keeps the first occurrence of each code in the input order and drops empty values.
            if (!languages.contains(language) && !language.isEmpty()) {
                languages.add(language);
            }
        }
        return languages;
    }

    public static String retrieveTranslations(String text) {
        return detectLanguage(text);
    }

    private static String detectLanguage(String text) {
        return "";
    }

    public static String getSimpleTranslationText(String text, Locale locale) {
        return "";
    }
}
