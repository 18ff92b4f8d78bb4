package fr.renvovex.i18n.utils;

import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.annotation.BundleDeclaration;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * The Android Class Scanner provides a class scanner for android application
 * It is adapted to get classes for dalvik vm
 */
public class AndroidClassScanner {
    /**
     * Stays null when not running on Android; every getCandidates overload then returns an empty
     * list without attempting anything.
     */
    private Class<?> loaderClass = null;
    /**
     * Loaded alongside loaderClass; the two scanning overloads below need it, while the className
     * overload only needs loaderClass.
     */
    private Class<?> dexFileClass = null;

    public AndroidClassScanner() {
        //We verify if the class can be successfully loaded before we try to load it
        try {
            // Probing for the Context class decides whether this is an Android runtime; on a plain
            // JVM the exception is caught and both fields stay null.
            Class.forName("android.content.Context");
            initPathClassLoader();
        } catch (ClassNotFoundException e) {
            //not running on Android: the scanner stays inactive
        }
    }

    /**
     * Init the PathClassLoader used to parse the apk files and get managed class dynamically by getCandidates methods
     */
    private void initPathClassLoader() {
        try {
            // Loaded reflectively so the class still compiles and loads on a JVM where the dalvik
            // package does not exist.
            loaderClass = Class.forName("dalvik.system.PathClassLoader");
            dexFileClass = Class.forName("dalvik.system.DexFile");
        } catch (Exception e) {
            Log.error("Exception on loading class dalvik.system.PathClassLoader", e);
        }
    }

    /**
     * Get all classes from the application class loader on android os
     * This methods allow you to get every classes you need to scan and provide an declared annotation
     *
     * @return a List of candidates
     */
    public List<Class<?>> getCandidates() {
        List<Class<?>> candidates = new ArrayList<>();
        if (loaderClass != null && dexFileClass != null) {
            try {
                Class<?> contextClass = Class.forName("android.content.Context");
                // The package code path is the installed APK on disk, and the dex entries are read
                // from it; this requires AndroidBuilder to already hold an activity.
                String codePath = contextClass.getDeclaredMethod("getPackageCodePath").invoke(AndroidBuilder.getActivity()).toString();
                Constructor constructor = dexFileClass.getDeclaredConstructor(String.class);
                Object dexFile = constructor.newInstance(codePath);
                Method entriesMethod = dexFileClass.getDeclaredMethod("entries");
                // Each entry is a fully qualified class name in the dex, so it can be passed
                // directly to Class.forName.
                Enumeration<String> entries = (Enumeration<String>) entriesMethod.invoke(dexFileClass.cast(dexFile));
                while (entries.hasMoreElements()) {
                    String entry = entries.nextElement();
                    // Cheap name filter to avoid loading every class in the APK: only names
                    // containing both "fr.renvovex" and "Message" are loaded and checked for the
                    // annotation.
                    if (entry.contains("fr.renvovex") && entry.contains("Message")) {
                        try {
                            Class<?> candidate = Class.forName(entry);
                            if (candidate.isAnnotationPresent(BundleDeclaration.class)) {
                                candidates.add(candidate);
                            }
                        } catch (ClassNotFoundException | NoClassDefFoundError e) {
                            Log.debug("Skip : " + entry);
                        }
                    }
                }
            } catch (Exception e) {
                Log.error("Exception on finding candidates !!! " + e.getMessage(), e);
            }
        }
        return candidates;
    }

    /**
     * Get all classes from the application class loader on android os
     * This methods allow you to get every classes whose direct superclass is the given parent
     *
     * @param parent the parent class which allow to retrieve child class you want to scan
     * @return a List of candidates
     */
    public List<Class<?>> getCandidates(Class<?> parent) {
        List<Class<?>> candidates = new ArrayList<>();
        if (loaderClass != null && dexFileClass != null) {
            try {
                Class<?> contextClass = Class.forName("android.content.Context");
                String codePath = contextClass.getDeclaredMethod("getPackageCodePath").invoke(AndroidBuilder.getActivity()).toString();
                Constructor constructor = dexFileClass.getDeclaredConstructor(String.class);
                Object dexFile = constructor.newInstance(codePath);
                Method entriesMethod = dexFileClass.getDeclaredMethod("entries");
                Enumeration<String> entries = (Enumeration<String>) entriesMethod.invoke(dexFileClass.cast(dexFile));
                while (entries.hasMoreElements()) {
                    String entry = entries.nextElement();
                    // Names containing "$" are skipped, so nested and anonymous classes are never
                    // returned; the "renvovex" check is already implied by "fr.renvovex".
                    if (entry.contains("fr.renvovex") && !entry.contains("$") && entry.contains("renvovex")) {
                        try {
                            Class<?> candidate = Class.forName(entry);
                            // Only the direct superclass is compared, by name and ignoring case,
                            // so grandchildren of parent are not returned.
                            if (candidate.getSuperclass() != null && candidate.getSuperclass().getName().equalsIgnoreCase(parent.getName())) {
                                candidates.add(candidate);
                            }
                        } catch (ClassNotFoundException | NoClassDefFoundError e) {
                            Log.debug("Skip : " + entry);
                        }

                    }
                }
            } catch (Exception e) {
                Log.error("Exception on finding candidates !!! " + e.getMessage(), e);
            }
        }
        return candidates;
    }

    /**
     * Load the class with the given name through a PathClassLoader on the application package
     *
     * @param className the name of the class to load
     * @return a List of candidates
     */
    public List<Class<?>> getCandidates(String className) {
        List<Class<?>> candidates = new ArrayList<>();
        // Unlike the other overloads this one does not need dexFileClass.
        if (loaderClass != null) {
            try {
                Class<?> contextClass = Class.forName("android.content.Context");
                String codePath = contextClass.getDeclaredMethod("getPackageCodePath").invoke(AndroidBuilder.getActivity()).toString();
                Constructor constructor = loaderClass.getDeclaredConstructor(String.class, ClassLoader.class);
                // The new PathClassLoader reads the APK path and delegates to the activity's own
                // class loader as parent.
                Object object = constructor.newInstance(codePath, contextClass.getDeclaredMethod("getClassLoader").invoke(AndroidBuilder.getActivity()));
                Method loadClass = loaderClass.getMethod("loadClass", String.class);
                Class<?> clazz = (Class<?>) loadClass.invoke(object, className);
                // The list holds at most one class; it is empty when loading fails or not on
                // Android.
                candidates.add(clazz);
            } catch (Exception e) {
                Log.error("Exception on finding candidates !!! " + e.getMessage(), e);
            }
        }
        return candidates;
    }
}
