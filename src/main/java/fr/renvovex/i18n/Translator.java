/*
 * Process-wide holder of the current locale and translation bundle that rewrites translated
 * strings held in annotated static fields. A locale is set by createLocale, or defaults to en_US
 * on first read. loadBundle with a base name stores the properties as messages and then, like
 * createLocale, walks each class ProjectParser.getClasses returns for fr.renvovex that is marked
 * BundleDeclaration, replacing every CmI18n field with a fresh I18nString translated for that
 * locale. Lookups in translate go through the BundleManager, not through messages.
 */
package fr.renvovex.i18n;

import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.annotation.BundleDeclaration;
import fr.renvovex.i18n.annotation.CmI18n;
import fr.renvovex.i18n.bundle.ProjectParser;
import fr.renvovex.i18n.cmbase.I18n;
import fr.renvovex.i18n.model.I18nString;
import fr.renvovex.i18n.utils.BundleManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class Translator {
    /**
     * Created lazily by getInstance on first call; the constructor is private, so all state below
     * is shared through this one instance.
     */
    private static Translator singleton;

    private String bundleBaseName;
    private String language;
    private String country;
    private Locale currentLocale;

    ResourceBundle messages;

    /**
     * Supplies the bundles translate reads; messages is only set by the load methods and returned
     * by getCurrentBundle.
     */
    private final BundleManager bundleManager = new BundleManager();


    private Translator() {
    }

    public static Translator getInstance() {

        if (singleton == null) {
            singleton = new Translator();
        }

        return singleton;
    }

    /**
     * Every kind of failure gives "", never null. The warnings skip the EMPTY key and keys under
     * fr.renvovex.
     */
    public synchronized String translate(String key, Locale locale) {
        // A null bundle from the manager returns "" at once, without a warning.
        ResourceBundle bundle = getBundleManager().getBundle(key, locale);
        if (bundle == null) {
            return "";
        }
        try {
            String s = bundle.getString(key);
            if (!s.isEmpty()) {
                return s;
            } else {
                if (!key.equalsIgnoreCase("EMPTY")) {
                    Log.warn("No translation defined for " + key);
                }
                return "";
            }
        } catch (MissingResourceException mre) {
            if (!key.startsWith("fr.renvovex.")) {
                Log.warn("No resources for this key : " + key);
            }
            return "";
        }
    }

    public void loadBundle(String bundleBaseName, Class<?> c) {
        try {
            String fullName;
            // Reading the locale here may first create the en_US default and run a full field
            // refresh.
            final String loc = "_" + getInstance().getCurrentLocale().getLanguage() + "_" + getInstance().getCurrentLocale().getCountry();
            // For base name i18n/messages and locale fr_FR this tries
            // /i18n/messages_fr_FR.properties and falls back to /i18n/messages.properties; the
            // leading slash makes the path absolute on the class path.
            if (c.getResourceAsStream("/" + bundleBaseName + loc + ".properties") != null) {
                fullName = "/" + bundleBaseName + loc + ".properties";
            } else {
                fullName = "/" + bundleBaseName + ".properties";
            }
            loadFile(fullName, c);
            // The base name is stored and fields refreshed even when loadFile could not read the
            // file, since loadFile handles that failure itself.
            this.bundleBaseName = bundleBaseName;
            updateI18nText(getInstance().getCurrentLocale());
        } catch (MissingResourceException e) {
            ProjectParser.parseProject();
            Log.error("Translation file is missing for basename = " + bundleBaseName, e);
        }
    }

    /**
     * @param fileName Resource path of the properties file
     * @param c        Class that has to access the resource file.
     */
    private void loadFile(String fileName, Class<?> c) {
        try {
            InputStream stream = c.getResourceAsStream(fileName);
            // A missing resource is raised here only to be caught below, where
            // ProjectParser.parseProject is called and an error logged; messages then keeps its
            // previous value.
            if (stream == null) {
                throw new MissingResourceException("Translation file is missing", Translator.class.getName(), fileName);
            }
            getInstance().setMessages(new
                    PropertyResourceBundle(new InputStreamReader(
                    stream,
                    StandardCharsets.UTF_8)));
        } catch (MissingResourceException e) {
            ProjectParser.parseProject();
            Log.error("Translation file is missing for filename = " + fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ResourceBundle getCurrentBundle() {
        return this.messages;
    }

    public void loadBundle(InputStream is) {
        try {
            // Calling getCurrentLocale also creates the en_US default when no locale has been set
            // yet; the stream passed in as the argument is read as UTF-8.
            String loc = "_" + getInstance().getCurrentLocale().getLanguage() + "_" + getInstance().getCurrentLocale().getCountry();
            Translator.getInstance().setMessages(new
                    PropertyResourceBundle(new InputStreamReader(is, StandardCharsets.UTF_8)));
        } catch (MissingResourceException | IOException e) {
            e.printStackTrace();
        }
    }

    public void createLocale(String lang, String count) {
        setLanguage(lang);
        setCountry(count);

        // Each part falls back on its own: createLocale("FR", "be") keeps neither, giving en_US,
        // while ("fr", "BE") gives fr_BE.
        currentLocale = new Locale(language, country);
        updateI18nText(currentLocale);
    }

    private void setLanguage(String lang) {
        if (isValidLanguage(lang)) {
            language = lang;
        } else {
            language = "en";
        }
    }

    private void setCountry(String cntry) {
        if (isValidCountry(cntry)) {
            country = cntry;
        } else {
            country = "US";
        }
    }

    public void setMessages(ResourceBundle messages) {
        this.messages = messages;
    }

    public Locale getCurrentLocale() {
        // The first read with no locale set calls createLocale with empty strings, which yields
        // en_US and triggers a field refresh.
        if (currentLocale == null) {
            createLocale("", "");
        }
        return currentLocale;
    }

    private boolean isValidLanguage(String lang) {
        return lang != null && lang.length() == 2 && lang.equals(lang.toLowerCase());
    }

    private boolean isValidCountry(String cntry) {
        return cntry != null && cntry.length() == 2 && cntry.equals(cntry.toUpperCase());
    }

    public String getBundleBaseName() {
        return this.bundleBaseName;
    }

    public void updateI18nText(Locale locale) {
        try {
            // Any ClassNotFoundException, IOException or IllegalAccessException stops the scan for
            // all remaining classes; a CmI18n field not holding an I18nString throws
            // ClassCastException, which is not caught here.
            for (Class<?> c : ProjectParser.getClasses("fr.renvovex")) {
                if (c.isAnnotationPresent(BundleDeclaration.class)) {
                    // getFields returns only public fields, including inherited ones, so
                    // non-public CmI18n fields are never refreshed.
                    Field[] fields = c.getFields();
                    for (Field field : fields) {
                        if (field.isAnnotationPresent(CmI18n.class)) {
                            I18nString i18nString = (I18nString) field.get(null);
                            field.setAccessible(true);
                            String translated = Translator.getInstance().translate(field.getName(), locale);
                            I18nString newI18nString = new I18nString(translated);
                            newI18nString.setKey(field.getName());
                            // The old object only gets its key set; code still holding it keeps
                            // the old text, since the field now points at a new I18nString.
                            if (i18nString != null) {
                                i18nString.setKey(field.getName());
                            }
                            // For a static field the first argument of set is ignored, so passing
                            // field acts the same as null.
                            field.set(field, newI18nString);
                        }
                    }
                }
            }
        } catch (ClassNotFoundException | IOException | IllegalAccessException e) {
            Log.error("Reflection exception on translations : " + e.getMessage(), e);
        }
    }

    /**
     * Field names are matched case-insensitively, and the translation is looked up with the
     * declared field name. It returns "" when no field matches or any exception is
     * swallowed.
     */
    public String getTranslationInstance(Class<?> bundleClass, String field) {
        if (!bundleClass.isAnnotationPresent(BundleDeclaration.class)) {
            throw new IllegalArgumentException("Invalid bundle Class [" + bundleClass.getName() + "] requires @BundleDeclaration annotation");
        }
        for (Field f : bundleClass.getFields()) {
            if (f.isAnnotationPresent(CmI18n.class)) {
                try {
                    if (f.getName().equalsIgnoreCase(field)) {
                        Object object = f.get(null);
                        if (object instanceof I18nString) {
                            I18nString i18nString = (I18nString) object;
                            // The stored I18nString only has its key set; the returned text is a
                            // fresh lookup using the locale from I18n.getLocale rather than
                            // currentLocale.
                            i18nString.setKey(f.getName());
                            return Translator.getInstance().translate(f.getName(), I18n.getLocale());
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return "";
    }

    public BundleManager getBundleManager() {
        return bundleManager;
    }
}
