/*
 * Gathers TS files from a directory tree and writes one merged properties bundle per language. The
 * constructor fixes one locale key per language code. generate then walks root, group directories,
 * projects and language directories, adding each language's TS files that hold Java content to
 * that key's list. Afterwards it merges each list and saves it under src/main/resources.
 * getLocalesWithBundle reports which languages received files, so it only gives a meaningful
 * answer after generate.
 */
package fr.renvovex.i18n.bundle;

import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.model.TsFile;
import fr.renvovex.i18n.model.TsMergedFile;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TsTranslator {

    public static final String RENVOVEX_TRANSLATIONS = "X:" + File.separator + "trunk" + File.separator + "installers" + File.separator + "translations" + File.separator + "solutions" + File.separator;

    /**
     * Keys are set only by the constructor and never added later, so language directories that
     * match no key are dropped during the walk.
     */
    private final Map<Locale, List<TsFile>> filesForLocales = new HashMap<>();

    private final String rootDirectory;

    private final String filename;

    public TsTranslator(String rootDirectory, String filename) {
        this.rootDirectory = rootDirectory;
        this.filename = filename;
        // Only the first locale seen for each language code becomes a key, so all country variants
        // of a language share one list.
        for (Locale locale : Locale.getAvailableLocales()) {
            if (!locale.getDisplayName().trim().isEmpty()) {
                if (!containsLanguage(locale)) {
                    filesForLocales.put(locale, new ArrayList<>());
                }
            }
        }
    }

    public void generate() {
        File rootDirectoryFile = new File(rootDirectory);
        if (rootDirectoryFile.exists()) {
            File[] directories = rootDirectoryFile.listFiles();
            if (directories != null) {
                this.manageDirectories(directories);
            } else {
                Log.fatal("Ts files root directory is empty");
            }
        } else {
            Log.fatal("Ts files root directory doesn't exists");
        }
        // A missing or unreadable root is only logged, so the loop still runs over lists that
        // remain empty.
        if (filesForLocales.size() > 0) {
            for (Locale locale : filesForLocales.keySet()) {
                TsMergedFile mergedFile = new TsMergedFile();
                mergedFile.addTsFileList(filesForLocales.get(locale));
                mergedFile.merge();
                if (mergedFile.hasDataToWrite()) {
                    saveFile(getPath(filename + "_" + locale.getLanguage()), mergedFile.getBundleForFile());
                    // The English bundle is written a second time without a language suffix, as
                    // the default bundle file.
                    if (locale.getLanguage().equalsIgnoreCase(Locale.US.getLanguage())) {
                        saveFile(getPath(filename), mergedFile.getBundleForFile());
                    }
                }
            }
        }
    }

    private void manageDirectories(File[] directories) {
        for (File directory : directories) {
            // A directory is skipped only when its name both starts and ends with an underscore:
            // "_old_" is skipped, while "_old" is walked.
            if (!directory.getName().trim().startsWith("_") || !directory.getName().trim().endsWith("_")) {
                this.manageProjectsForDirectory(directory);
            }
        }
    }

    private void manageProjectsForDirectory(File directory) {
        File[] projects = directory.listFiles();
        if (projects != null) {
            for (File project : projects) {
                this.manageProject(project);
            }
        } else {
            Log.fatal("Ts files root directory is empty");
        }
    }

    private void manageProject(File project) {
        if (isJavaProject(project)) {
            File[] languages = project.listFiles();
            if (languages != null) {
                for (File language : languages) {
                    // A name matching no key's language falls back to Locale.forLanguageTag, which
                    // normally gives a locale absent from the map, so files is null and that
                    // directory is ignored.
                    Locale locale = getLocaleForLanguage(language.getName());
                    List<TsFile> files = filesForLocales.get(locale);
                    if (files != null) {
                        files.addAll(getJavaTsFiles(language));
                    }
                }
            }
        }
    }

    private boolean isJavaProject(File file) {
        File[] directories = file.listFiles();
        // Only the first entry listed is checked: the project counts as Java when that directory
        // holds at least one TS file whose content includes Java.
        return directories != null && directories.length > 0 && getJavaTsFiles(directories[0]).size() > 0;
    }

    private List<TsFile> getJavaTsFiles(File file) {
        List<TsFile> result = new ArrayList<>();
        File[] directory = file.listFiles();
        if (directory != null) {
            for (File innerFile : directory) {
                TsFile tsFile = new TsFile(innerFile);
                if (tsFile.containsJava()) {
                    result.add(tsFile);
                }
            }
        }
        return result;
    }

    private Locale getLocaleForLanguage(String language) {
        for (Locale locale : filesForLocales.keySet()) {
            if (locale.getLanguage().equalsIgnoreCase(language)) {
                return locale;
            }
        }
        return Locale.forLanguageTag(language);
    }

    private boolean containsLanguage(Locale locale) {
        for (Locale localeBis : filesForLocales.keySet()) {
            if (localeBis.getLanguage().equalsIgnoreCase(locale.getLanguage())) {
                return true;
            }
        }
        return false;
    }

    private void saveFile(String path, String content) {
        try (OutputStream outputStream = Files.newOutputStream(Paths.get(path))) {
            outputStream.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Retries with explicit create and truncate options, and only a failure of this retry
            // is logged.
            try {
                Files.write(Paths.get(path), content.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            } catch (IOException e1) {
                Log.error(e1.toString(), e1);
            }
        } catch (NullPointerException e) {
            Log.error(e.toString(), e);
        }
    }

    private String getPath(String name) {
        // The absolute path of "." ends with a separator and a dot, so cutting two characters
        // gives the working directory: "/app/." becomes "/app", and the name messages_fr maps to
        // "/app/src/main/resources/messages_fr.properties".
        String absolutePath = new File(".").getAbsolutePath();
        return String.format(absolutePath.substring(0, absolutePath.length() - 2) + "/src/main/resources/%s.properties", name);
    }

    /**
     * Lists the locales whose list received at least one TS file during generate; before generate
     * runs it returns an empty list.
     */
    public List<Locale> getLocalesWithBundle() {
        List<Locale> result = new ArrayList<>();
        for (Locale l : filesForLocales.keySet()) {
            if (filesForLocales.get(l).size() > 0) {
                result.add(l);
            }
        }
        return result;
    }
}
