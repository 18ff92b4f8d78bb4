/*
 * Resolves display text for a string at run time and keeps a singleton registry of generated
 * references. getTranslation first looks in the default "translation" bundle for a key whose value
 * equals the text, and translates that key for the current I18n locale. Failing that, it uses
 * reflection to ask the bundle found for the text for the value stored under ref, choosing a
 * plural form when that value is an array. Otherwise it returns the text unchanged.
 */
package fr.renvovex.i18n.model;

import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.Translator;
import fr.renvovex.i18n.cmbase.I18n;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class I18nDynamic {
    private final String EMPTY = "EMPTY";
    private static I18nDynamic instance;
    private final Map<String, I18nString> references;


    private I18nDynamic() {
        references = new HashMap<>();

    }

    public static I18nDynamic getInstance() {
        if (instance == null)
            instance = new I18nDynamic();
        return instance;
    }

    /**
     * create ref.
     *
     * @param text text
     * @return ref
     */
    public I18nReference createReference(String text) {
        // Both lines read the size before the put, so the reference and the map entry share one
        // key: DIRT_0 for the first call, then DIRT_1.
        I18nReference ref = new I18nReference("DIRT_" + references.size(), text);
        references.put("DIRT_" + references.size(), new I18nString(text));
        return ref;
    }


    public synchronized String getTranslation(String original, String ref, int arg) {

        String key = extractKeyFromDefaultBundle(original);
        // extractKeyFromDefaultBundle reports no match as EMPTY, so a key named EMPTY, in any
        // case, is never used here.
        if (key != null && !key.isEmpty() && !key.equalsIgnoreCase(EMPTY)) {
            return Translator.getInstance().translate(key, I18n.getLocale());
        }


        ResourceBundle bundle = Translator.getInstance().getBundleManager().getBundle(original, I18n.getLocale());
        if (bundle != null) {
            try {
                // getDeclaredMethod finds only methods declared on the bundle's own class. If the
                // method is absent, the exception is logged and the original text is returned.
                Method m = bundle.getClass().getDeclaredMethod("handleGetObject", String.class);
                Object object = m.invoke(bundle, ref);

                if (object != null) {
                    if (object instanceof String) {
                        return (String) object;

                    } else if (object instanceof String[]) {
                        m = bundle.getClass().getDeclaredMethod("pluralEval", long.class);

                        // arg is the count handed to pluralEval, and its result indexes the array
                        // of forms. An index past the end falls through to the original text.
                        long pluralType = (Long) m.invoke(bundle, arg);
                        if (pluralType < ((String[]) object).length) {

                            Log.debug("Manage plural");
                            return ((String[]) object)[(int) pluralType];

                        }
                    }
                }
            } catch (Exception e) {
                Log.error("no plural management for language : " + bundle.getClass().getName(), e);
                Log.error("Exception handleGetObject reflection call : " + e.getMessage(), e);
            }

        }

        return original;
    }

    private String extractKeyFromDefaultBundle(String original) {
        ResourceBundle defaultBundle = Translator.getInstance().getBundleManager().getDefaultBundle("translation");
        if (defaultBundle!=null)
            for (String key : defaultBundle.keySet()) {
                // Reads the trimmed text's ISO-8859-1 bytes back as UTF-8 and compares the result
                // with each trimmed value, ignoring case. The first matching key wins.
                if (new String(original.trim().getBytes(StandardCharsets.ISO_8859_1),StandardCharsets.UTF_8).equalsIgnoreCase(defaultBundle.getString(key).trim())) {
                    return key;
                }
            }
        return EMPTY;
    }


}
