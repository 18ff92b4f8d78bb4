package fr.renvovex.i18n.utils;

import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.bundle.ProjectParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * The BundleProvider is the utility class to get resource bundles by name
 */
public class BundleProvider {

    private final String translationPackage = "fr.renvovex.translation";

    public BundleProvider() {

    }

    /**
     * Uses to load a {@link ResourceBundle} associated to the given name
     *
     * @param name the name corresponding to the resourceBundle
     * @return a {@link ResourceBundle} with the given name or null if there is no bundle with the given name
     */
    public ResourceBundle load(String name) {
        // A compiled ResourceBundle class under the translation package takes precedence over a
        // properties file with the same name.
        if (hasClassBundle(name)) {
            return loadFromClass(name);
        }
        return loadFile("/" + name + ".properties");
    }


    /**
     * Loads the associated class or null by name
     *
     * @param name the bundle, class name...
     * @return the according ResourceBundle class
     */
    private ResourceBundle loadFromClass(String name) {
        try {
            final Class<?> clazz = Class.forName(getClassname(name));
            // A class that is not a ResourceBundle would throw ClassCastException here, which this
            // catch does not handle.
            return (ResourceBundle) clazz.newInstance();
        } catch (ClassNotFoundException | InstantiationException |
                IllegalAccessException e) {
            //no usable bundle class, null is returned
        }
        return null;
    }


    /**
     * Loads the {@link ResourceBundle} from a properties file on the classpath
     *
     * @param path the bundle path
     * @return the according ResourceBundle class
     */
    private ResourceBundle loadFile(String path) {
        try {
            // getResourceAsStream returns null for a missing file, which makes the reader throw
            // NullPointerException; that is caught below and null is returned.
            return new PropertyResourceBundle(new InputStreamReader(BundleManager.class.getResourceAsStream(path), StandardCharsets.UTF_8));
        } catch (MissingResourceException e) {
            //force parsing the project
            ProjectParser.parseProject();
            Log.warn("Translation file is missing for filename = " + path);
        } catch (IOException e) {
            Log.warn(new StringBuilder().append("Unable to get the resource IO exception : ").append(e.getMessage()).toString());
        } catch (NullPointerException e) {
            Log.warn(new StringBuilder().append("Unable to get the resource stream : ").append("[").append(path).append("] ").append(e.getMessage()).toString());
        }
        return null;
    }

    /**
     * Attempt to find according resource bundle as class
     *
     * @param name the name of the class
     * @return true if the requested {@link ResourceBundle} class exists
     */
    public boolean hasClassBundle(String name) {
        boolean has = false;
        try {
            Class.forName(getClassname(name));
            has = true;
        } catch (ClassNotFoundException ignored) {
        }
        return has;
    }


    /**
     * Get the correct complete class name for the given name
     *
     * @param name the base class name
     * @return the class name with configured package
     */
    private String getClassname(String name) {
        // Both branches build the same name, so underscores make no difference here.
        if (name.contains("_")) {
            return translationPackage + "." + name;
        }
        // For example "messages_fr" becomes "fr.renvovex.translation.messages_fr".
        return translationPackage + "." + name;
    }
}
