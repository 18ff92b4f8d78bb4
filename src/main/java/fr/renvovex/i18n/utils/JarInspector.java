package fr.renvovex.i18n.utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helper dedicated for inspection of jar file
 */
public abstract class JarInspector {

    private static final String filePattern = "file:\\";
    /**
     * Both patterns use backslashes, so they only match Windows-style paths.
     */
    private static final String jarPattern = ".jar!\\fr\\cashmag";

    /**
     * Extract all classes from the provided jar file
     *
     * @param file the jar file
     * @return all classes form the provided jar file
     */
    public static List<Class<?>> extractClassesFromJar(File file) {
        String jarFilePath = extractJarPath(file.getAbsolutePath());
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // The path has ".jar" stripped by extractJarPath, and it is added back here; "%20" is
        // decoded to a space only, and no other URL escapes are handled.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(jarFilePath.replace("%20", " ") + ".jar"))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.isDirectory()) {
                    continue;
                }
                if (entry.getName().endsWith(".class")) {
                    String className = entry.getName().replace('/', '.'); // including ".class"
                    try {
                        if (className.startsWith("fr.renvovex")) {
                            // A class that cannot be found is skipped and the scan goes on.
                            classes.add(Class.forName(entry.getName().replace('/', '.').substring(0, className.length() - ".class".length())));
                        }
                    } catch (ClassNotFoundException ignored) {
                        //class cannot be found, skip it
                    } catch (NoClassDefFoundError ignored) {
                        //class cannot be loaded, skip it
                    } catch (ExceptionInInitializerError ignored) {
                        //class cannot be initialized, skip it
                    }
                }
            }
        } catch (Exception ex) {
            //unreadable jar: return the classes found so far
        }
        return classes;

    }

    /**
     * Extract the related jar path
     *
     * @param path the plugin path
     * @return the jar path at the current location on disk
     */
    public static String extractJarPath(String path) {
        String pathPrefix = "";
        // Keeps the text after "file:\" and cuts the fixed-length tail ".jar!\fr\cashmag" from the
        // end, so the path must end with exactly that tail; without "file:\", indexOf gives -1 and
        // the cut starts at index 5.
        return pathPrefix + path.trim().substring(path.trim().indexOf(filePattern) + filePattern.length(),
                path.trim().length() - jarPattern.length());
    }

}
