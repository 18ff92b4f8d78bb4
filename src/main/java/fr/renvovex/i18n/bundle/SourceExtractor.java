package fr.renvovex.i18n.bundle;

import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.model.I18nDynamic;
import fr.renvovex.i18n.model.I18nReference;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Source extractor
 */
public abstract class SourceExtractor {

    /**
     * Extract references found in the given text.
     *
     * @param content String
     * @return CopyOnWriteArrayList
     */
    public static CopyOnWriteArrayList<I18nReference> extractFromFileContent(String content) {
        CopyOnWriteArrayList<I18nReference> translations = new CopyOnWriteArrayList<>();
        // The match needs a space before and after the call, so a call at the very start or end of
        // the content, or one followed directly by a semicolon or comma, is not found. The reluctant
        // ".+?" stops at the first closing quote and parenthesis followed by a space.
        Pattern p = Pattern.compile(" (I18n.tr\\({1}\\s*\".+?\"\\s*\\){1}) ");
        Matcher m = p.matcher(content);
        while (m.find()) {
            // Strips the call prefix and the closing quote and parenthesis from the captured call,
            // without the surrounding spaces of the match.
            String key = m.group(1).replaceAll("I18n.tr\\({1}\\s*\"", "").replaceAll("\"\\s*\\){1}", "");
            // One reference is created per match, so a key used twice yields two references.
            I18nReference I18nReference = I18nDynamic.getInstance().createReference(key);
            translations.add(I18nReference);
        }
        return translations;
    }

    /**
     * If the source file exists
     *
     * @param classGen Class
     * @return boolean
     */
    public static boolean hasSrcFile(Class<?> classGen) {
        if (Files.exists(Paths.get(getSrcFilePath(classGen)))) {
            return true;
        } else return isRenvoVexDependency(classGen);
    }

    /**
     * @param classGen Class
     * @return String
     */
    public static String getContent(Class<?> classGen) {
        if (isRenvoVexDependency(classGen)) {
            return getDependencySrcFileContent(classGen);
        } else {
            return getFileContent(getSrcFilePath(classGen));
        }
    }

    /**
     * Get class source file line numbers for the given elements
     *
     * @param classGen Class
     * @param text     String
     * @return list
     */
    public static ArrayList<String> getLineNumbers(Class<?> classGen, String text) {
        ArrayList<String> result = new ArrayList<>();
        String srcFilePath;
        try {
            String classSrcFilePath = getSrcFilePath(classGen);
            srcFilePath = isRenvoVexDependency(classGen) ? getDependencySrcFilePath(classGen) : classSrcFilePath;

            // The reader uses the platform default charset, unlike getFileContent, which reads
            // UTF-8.
            try (LineNumberReader lnr = new LineNumberReader(new FileReader(srcFilePath))) {
                String line = lnr.readLine();
                while (line != null) {
                    // Same space-delimited rule as extractFromFileContent, so only whole tokens
                    // surrounded by spaces count.
                    if (line.contains(" " + text + " ")) {
                        // getLineNumber is one-based after readLine, so the first line reports
                        // "1".
                        result.add(lnr.getLineNumber() + "");
                    }
                    line = lnr.readLine();
                }
            } catch (Exception e) {
                Log.error(e.getMessage(), e);
            }
        } catch (Exception e) {
            Log.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Get line content
     *
     * @param filePath String
     * @param lineNb   int
     * @return result
     */
    public static String getLineContent(String filePath, int lineNb) {
        StringBuilder result = new StringBuilder();
        try (LineNumberReader lnr = new LineNumberReader(new FileReader(filePath))) {
            String line = lnr.readLine();
            while (line != null) {
                // Every line is read even after the match; a lineNb below 1 or past the end gives
                // an empty string.
                if (lnr.getLineNumber() == lineNb) {
                    result.append(line);
                }
                line = lnr.readLine();
            }
        } catch (Exception e) {
            Log.error(e.getMessage(), e);
        }
        return result.toString();
    }

    /**
     * @param classGen Class
     * @return String
     */
    private static String getDependencySrcFileContent(Class<?> classGen) {
        String filePath = getDependencySrcFilePath(classGen);
        // An empty path means no dependency directory held the class's file.
        if(!filePath.isEmpty()){
            return getFileContent(filePath);
        }else{
            return "";
        }
    }

    /**
     * @param classGen Class
     * @return String
     */
    private static String getSrcFilePath(Class<?> classGen) {
        // Resolved against the working directory, so results depend on where the process is
        // started.
        return getSrcFilePath(classGen, System.getProperty("user.dir") + File.separator + "src" + File.separator + "main" + File.separator + "java" + File.separator);
    }

    /**
     * @param classGen Class
     * @return path for src file
     */
    private static String getDependencySrcFilePath(Class<?> classGen) {
        StringBuilder filePath = new StringBuilder();
        for(String rootPath : getDependencyDirectories()){
            // Anonymous classes have an empty simple name and are never looked up.
            if (!classGen.getSimpleName().isEmpty()) {
                // Results from each root are concatenated, so a file found under both roots
                // produces a joined string that is not a valid path.
                filePath.append(findDependencyPath(rootPath,classGen.getSimpleName()));
            }
        }
        return filePath.toString();
    }

    /**
     * @param classGen Class
     * @param rootPath String
     * @return src file path
     */
    private static String getSrcFilePath(Class<?> classGen, String rootPath) {
        StringBuilder builder = new StringBuilder();
        builder.append(rootPath);
        String path = classGen.getName().replaceAll("\\.", "/");
        // For example, a.b.Outer$Inner maps to a/b/Outer.java.
        if (classGen.getName().contains("$")) {
            // nested classes live in the source file of their outer class
            path = classGen.getName().replaceAll("\\$.*", "").replaceAll("\\.", "/");
        }
        builder.append(path);
        builder.append(".java");
        return builder.toString();
    }

    /**
     * @param filePath String
     * @return Content of source file
     */
    private static String getFileContent(String filePath) {
        StringBuilder contentBuilder = new StringBuilder();
        try (Stream<String> stream = Files.lines(Paths.get(filePath), StandardCharsets.UTF_8)) {
            stream.forEach(s -> {
                contentBuilder.append(s);
                contentBuilder.append("\n");
            });
        } catch (IOException e) {
            // On a read failure the content read so far is returned, possibly empty, with an empty
            // log message.
            Log.error("", e);
        }
        return contentBuilder.toString();
    }

    /**
     * @param classGen Class
     * @return boolean
     */
    private static boolean isRenvoVexDependency(Class<?> classGen) {
        // Only classes under fr.renvovex with no local source file are searched in the dependency
        // directories.
        return !Files.exists(Paths.get(getSrcFilePath(classGen))) && classGen.getName().startsWith("fr.renvovex");
    }

    /**
     * @return List String
     */
    private static List<String> getDependencyDirectories() {
        List<String> result = new ArrayList<>();
        result.add("X:\\trunk\\frameworks\\CMjCore");
        result.add("X:\\trunk\\components\\CMjCommon");
        return result;
    }

    /**
     * Find the dependency path
     * @param rootPath String
     * @param simpleName String
     * @return String
     */
    private static String findDependencyPath(String rootPath , String simpleName) {
        File rootFile = new File(rootPath);
        if(rootFile.isDirectory() && rootFile.exists()) {
            File[] listRootFiles = rootFile.listFiles();
            if(listRootFiles != null) {
                for (File f : listRootFiles) {
                    if (f.isDirectory() && f.exists()) {
                        // Depth-first search; the first file whose name matches,
                        // case-insensitively, wins, so same-named classes in other packages can be
                        // picked.
                        String desiredPath = findDependencyPath(rootPath + File.separator + f.getName(), simpleName);
                        if(!desiredPath.isEmpty()){
                            return desiredPath;
                        }
                    } else if (f.isFile() && f.exists() && f.getName().equalsIgnoreCase(simpleName+".java")) {
                        return f.getAbsolutePath();
                    }
                }
            }}
        return "";
    }
}
