package fr.renvovex.i18n.bundle;

import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.cmbase.I18n;
import fr.renvovex.i18n.cmbase.LocalizedThread;
import fr.renvovex.i18n.model.I18nReference;
import fr.renvovex.i18n.model.I18nTranslatedPattern;
import fr.renvovex.i18n.utils.TsFileBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Generation du fichier properties une fois le parsage du projet effectué
 *
 */
public class BundleGenerator {
    public static String fileName = "translation";
    private final ArrayList<Locale> locales = new ArrayList<>();
    private final CopyOnWriteArrayList<I18nReference> references;

    /**
     * Sets file.encoding as a system property only; saveFile encodes its content as UTF-8
     * explicitly.
     */
    public BundleGenerator(CopyOnWriteArrayList<I18nReference> references) {
        System.setProperty("file.encoding", "UTF-8");
        this.references = references;

        locales.add(Locale.FRANCE);
        locales.add(Locale.US);
        locales.add(Locale.GERMANY);
        locales.add(Locale.ITALY);
        locales.add(Locale.JAPAN);
    }

    /**
     * The base bundle is written on the calling thread, while each locale file is written on its
     * own non-daemon thread, so the JVM waits for those files to be complete before exiting.
     */
    public void generate() {
        generateOneFile(fileName);
        for (final Locale locale : locales) {
            final LocalizedThread thread = new LocalizedThread(() -> {
                // The locale is set inside the new thread so that each translated pattern uses
                // that thread's locale.
                I18n.setLocale(locale);
                // For example, Locale.US gives the file name translation_en_US.
                generateOneFile(fileName + "_" + locale.getLanguage() + "_" + locale.getCountry());
            });
            thread.setDaemon(false);
            thread.setName("Bundle creator for " + locale);
            thread.start();
        }
    }

    /**
     * The base file is always rebuilt from the parsed references; a locale file keeps its existing
     * entries and only gains references it does not yet contain.
     */
    private void generateOneFile(String cmFileName) {
        String path = getPath(cmFileName);
        CopyOnWriteArrayList<I18nReference> BundleList = getListFromFile(path);
        saveFile(path, getDataToWriteInFile(getListToSave(BundleList.size() == 0 || cmFileName.equalsIgnoreCase(fileName) ? references : BundleList), cmFileName));
    }

    public void saveFile(String path, String content) {
        try (OutputStream outputStream = Files.newOutputStream(Paths.get(path))) {
            // The content is always encoded as UTF-8, whatever the platform default charset.
            outputStream.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException err) {
            Log.info("First file creation");
            try {
                // The second attempt is made only after an IOException; CREATE with
                // TRUNCATE_EXISTING replaces any content that was written before.
                Files.write(Paths.get(path), content.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            } catch (IOException err2) {
                Log.error("err2" + err2.toString());
            }
        } catch (NullPointerException err) {
            Log.error(err.getMessage());
        }
    }

    /**
     * The base bundle writes the source text as it is; locale bundles write the pattern translated
     * under the current thread's locale.
     */
    private String getDataToWriteInFile(List<I18nReference> list, String cmFileName) {
        StringBuilder builder = new StringBuilder();
        for (I18nReference reference : list) {
            if (cmFileName.equalsIgnoreCase(fileName)) {
                builder.append(reference.getKey());
                builder.append("=");
                builder.append(reference.getText());
                builder.append("\n");
            } else {
                I18nTranslatedPattern i18nTranslatedPattern = new I18nTranslatedPattern(
                        reference.getKey(),
                        reference.getText());
                builder.append(reference.getKey());
                builder.append("=");
                builder.append(i18nTranslatedPattern.getTranslatedPatten());
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    private String getTsFormattedDataToWriteInFile(List<I18nReference> list, String cmFileName) {
        return new TsFileBuilder(list, cmFileName).toString();
    }

    /**
     * This mutates and returns the list it receives. When it receives references itself, every
     * item is already contained and nothing is added.
     */
    private CopyOnWriteArrayList<I18nReference> getListToSave(CopyOnWriteArrayList<I18nReference> bundleList) {
        for (I18nReference ref : references) {
            if (!ref.isContained(bundleList)) {
                bundleList.add(ref);
            }
        }
        return bundleList;
    }

    /**
     * Retourne le fichier où doit être sauvegardé le bundle
     *
     * @return chemin vers le fichier à charger
     */
    public static String getPath(String bundleName) {
        String file = new File(".").getAbsolutePath();
        return String.format(file.substring(0, file.length() - 2) + "/src/main/resources/%s.properties", bundleName);
    }

    /**
     * Retourne la liste des références contenues dans un bundle ou vide si le fichier indiqué n'existe pas
     *
     * @param filePath chemin vers le fichier de bundle à charger
     * @return liste de Références contenues dans le bundle demandé
     */
    public static CopyOnWriteArrayList<I18nReference> getListFromFile(String filePath) {
        CopyOnWriteArrayList<I18nReference> result = new CopyOnWriteArrayList<>();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(filePath)), StandardCharsets.UTF_8));

            String line = br.readLine();
            while (line != null) {
                // A line is split at its first "=" only; the value keeps any further "=" and may
                // be empty. Lines without "=" are skipped.
                String[] data = line.split("=", 2);
                if (data.length == 2)
                    result.add(new I18nReference(data[0], data[1]));
                line = br.readLine();
            }
        } catch (IOException e) {
            Log.error("Bundle creation list is references ", e);
        }
        return result;
    }

    public static boolean hasBundle() {
        String path = getPath(fileName);
        File file = new File(path);
        return file.exists() && file.isFile();
    }
}
