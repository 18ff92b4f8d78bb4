package fr.renvovex.i18n.utils;

import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.bundle.ProjectParser;

import gnu.gettext.GettextResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The BundleManager is the main component used to manage the application translation and correspondence
 */
public class BundleManager {

    /**
     * Holds one language-only locale per language, e.g. en_US and en_GB both collapse to "en".
     */
    private final CopyOnWriteArrayList<Locale> supported;
    private final CopyOnWriteArrayList<String> registeredBasename;
    /**
     * Keyed by the language-only locales from supported; every key gets its map in initLoading
     * before any bundle is registered.
     */
    private final ConcurrentMap<Locale, Map<String, ResourceBundle>> loaded;

    public BundleManager() {
        supported = new CopyOnWriteArrayList<Locale>();
        registeredBasename = new CopyOnWriteArrayList<>();
        loaded = new ConcurrentHashMap<Locale, Map<String, ResourceBundle>>();
        for (Locale locale : Locale.getAvailableLocales()) {
            // Deduplicates by language and drops the root locale, whose language is empty.
            if (!containsLocaleEntry(locale) && !locale.getLanguage().isEmpty()) {
                supported.add(Locale.forLanguageTag(locale.getLanguage()));
            }
        }
        initLoading();
    }

    private void initLoading() {
        for (Locale locale : supported) {
            Map<String, ResourceBundle> resources = new HashMap<>();
            this.loaded.put(locale, resources);
        }
    }

    /**
     * Register a translation resources with basename given
     *
     * @param basename the translation resources base name
     **/
    public void registerBundle(String basename) {
        // A duplicate registration only logs a warning, so files are never loaded twice for the
        // same basename.
        if (registeredBasename.contains(basename)) {
            Log.warn("Bundle for name " + basename + "already registered you must check your call to remove redundant unnecessary call");
        } else {
            this.registeredBasename.add(basename);
            loadBundle(basename);
        }
    }

    /**
     * Load the corresponding bundle file for the given basename
     */
    private void loadBundle(String basename) {
        for (Locale locale : this.supported) {
            Map<String, ResourceBundle> resources = this.loaded.get(locale);
            try {
                // Looks for the most specific file or class for this language; an empty suffix
                // falls back to the unsuffixed base bundle.
                ResourceBundle loaded = new BundleProvider().load(basename + getSuffixForLocale(locale, basename));
                if (loaded != null) {
                    resources.put(basename, loaded);
                    // Putting the same map back is redundant, since the map was already mutated in
                    // place.
                    this.loaded.put(locale, resources);
                }
            } catch (MissingResourceException e) {
                //force parsing the project
                ProjectParser.parseProject();
                Log.error("Translation file is missing for basename = " + basename, e);
            }
        }
    }


    private String getSuffixForLocale(Locale locale, String name) {
        // Tries each country variant of the language in the order of Locale.getAvailableLocales,
        // so the first matching country file wins, e.g. "_fr_FR" before "_fr".
        for (Locale searched : getLocalesForLanguage(locale.getLanguage())) {
            //attempt to find if a file with same name exists using locale suffix
            String suffix = "_" + searched.getLanguage() + "_" + searched.getCountry();
            if (BundleManager.class.getResourceAsStream("/" + name + suffix + ".properties") != null) {
                return suffix;
            }

            suffix = "_" + searched.getLanguage();
            if (BundleManager.class.getResourceAsStream("/" + name + suffix + ".properties") != null) {
                return suffix;
            }

            //attempt to find a class bundle with the language suffix
            if (new BundleProvider().hasClassBundle(name + suffix)) {
                return suffix;
            }
        }

        // No match for this language; the caller then loads the base bundle with no suffix.
        return "";
    }

    private List<Locale> getLocalesForLanguage(String language) {
        List<Locale> locales = new ArrayList<Locale>();
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getLanguage().equalsIgnoreCase(language)) {
                locales.add(locale);
            }
        }
        return locales;
    }

    /**
     * Clear all registered basename on the bundle manager
     */
    public void clearRegistration() {
        // Only the names are removed; already loaded bundles stay in loaded, but getBundle stops
        // finding them because it iterates registered names.
        this.registeredBasename.clear();
    }

    /**
     * Check if a bundle was registered with the corresponding basename
     *
     * @param basename the basename
     * @return true if the basename is registered false otherwise
     */
    public boolean isRegistered(String basename) {
        return this.registeredBasename.contains(basename);
    }


    /**
     * Verifies if the supported locale already contains a locale entry with the given locale or not
     *
     * @param locale the locale
     * @return true if the supported locale contains already and entry otherwise false
     */
    private boolean containsLocaleEntry(Locale locale) {
        boolean contains = false;
        for (Locale registered : this.supported) {
            if (registered.getLanguage().equalsIgnoreCase(locale.getLanguage()) && !registered.getLanguage().isEmpty()) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Get the {@link ResourceBundle} related to the translation requested
     *
     * @param key    the key translation
     * @param locale the locale of the translation
     * @return the resource bundle or null if there is no bundle registered
     */
    public ResourceBundle getBundle(String key, Locale locale) {
        ResourceBundle resource = null;
        // Matches by language only, so the country of the requested locale has no effect.
        for (Locale loadedLocale : this.loaded.keySet()) {
            if (loadedLocale.getLanguage().equalsIgnoreCase(locale.getLanguage())) {
                Map<String, ResourceBundle> resources = this.loaded.get(loadedLocale);
                // Bundles are tried in registration order, and the first that knows the key wins.
                for (String basename : registeredBasename) {
                    ResourceBundle bundle = resources.get(basename);
                    if (bundle != null) {
                        String translation = GettextResource.gettext(bundle, key);
                        // gettext is also consulted so that a bundle without a literal key can
                        // still be chosen when it yields a non-empty translation.
                        if (bundle.containsKey(key) || (translation != null && !translation.isEmpty())) {
                            resource = bundle;
                            break;
                        }
                    }

                }
            }
        }
        return resource;
    }


    /**
     * Returns the default bundle for the given basename
     *
     * @param basename the basename
     * @return the default bundle for the given basename
     */
    public ResourceBundle getDefaultBundle(String basename) {
        if (basename != null && !basename.isEmpty()) {
            try {
                InputStream stream = BundleManager.class.getResourceAsStream("/" + basename + ".properties");
                if (stream != null) {
                    // Read as UTF-8, unlike the ISO-8859-1 that PropertyResourceBundle uses for an
                    // InputStream.
                    return new PropertyResourceBundle(new InputStreamReader(stream, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                Log.warn("No default bundle found for registered basename : " + basename);
            }
        }
        return null;
    }

    public synchronized CopyOnWriteArrayList<Locale> getAvailableLocale() {
        CopyOnWriteArrayList<Locale> locales = new CopyOnWriteArrayList<Locale>();
        for (Locale locale : this.loaded.keySet()) {
            // Lists only languages for which at least one bundle was loaded.
            if (this.loaded.get(locale).size() > 0) {
                locales.add(Locale.forLanguageTag(locale.getLanguage()));
            }
        }
        return locales;
    }
}
