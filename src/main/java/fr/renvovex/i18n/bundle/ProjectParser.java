/*
 * Collects translation references for a project into one static list of I18nReference.
 * parseProject registers the annotation names and builds two regexes from them, then empties the
 * list. It then scans every class found under rootPackage, in classpath directories or jars, or
 * through AndroidClassScanner when none are found. Each class adds references extracted from its
 * source file and from its @CmI18n fields, read by reflection. All state is static and shared, so
 * each parse replaces the previous result, and getSrcReferences is the usual entry point.
 */
package fr.renvovex.i18n.bundle;

import fr.renvovex.core.logs.Log;
import fr.renvovex.i18n.annotation.CmI18n;
import fr.renvovex.i18n.model.I18nReference;
import fr.renvovex.i18n.model.I18nString;
import fr.renvovex.i18n.utils.AndroidClassScanner;
import fr.renvovex.i18n.utils.JarInspector;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Classe de parse du projet pour :
 * <ul>
 *     <li>Récupérer les classes de manière dynamique via un scan de projet</li>
 *     <li>Extraire les références des fichiers source des classes</li>
 * </ul>
 */
public abstract class ProjectParser {

    /**
     * Root package scanned by parseProject; getClasses turns it into the resource path
     * fr/renvovex.
     */
    public static final String rootPackage = "fr.renvovex";

    private static final ArrayList<Annotation> annotations = new ArrayList<>();
    private static CopyOnWriteArrayList<I18nReference> references = new CopyOnWriteArrayList<>();
    private static final ArrayList<String> supportedAnnotations = new ArrayList<>();
    /**
     * Both regex strings are empty until generateRegex runs, and they stay empty if any parse
     * happens before generateRegex.
     */
    private static String regexLocalVariable = "";
    private static String regexMethodParam = "";
    /**
     * Class and method currently being read; addToList uses them to build prefixed keys for
     * duplicates.
     */
    private static String currentClassName = "";
    private static String currentMethodName = "";

    public static void parseProject() {
        // The annotation names are added before generateRegex because the regexes are built from
        // this list; addSupportedAnnotation ignores names already present, so repeated parses add
        // no duplicate alternatives.
        addSupportedAnnotation("@CmI18n");
        addSupportedAnnotation("@TestRegex");
        generateRegex();
        // The list is replaced, not cleared, so a list returned by an earlier getSrcReferences
        // call keeps its old content.
        references = new CopyOnWriteArrayList<>();
        try {
            Class<?>[] classes = getClasses(rootPackage);
            // A failure inside one class is caught in manageClass, so the loop moves on to the
            // next class.
            for (Class<?> classe : classes) {
                manageClass(classe);
            }
        } catch (ClassNotFoundException e) {
            Log.error("ClassNotFoundException" + e.getCause(), e);
        } catch (IOException e) {
            Log.error("IOException" + e.getCause(), e);
        }
    }

    private static void generateRegex() {
        StringBuilder regex = new StringBuilder();
        StringBuilder regexForMethodParam = new StringBuilder();
        regex.append("(");
        if (ProjectParser.supportedAnnotations.size() == 1) {
            regex.append(ProjectParser.supportedAnnotations.get(0));
        } else {
            boolean first = true;
            for (String annotation : ProjectParser.supportedAnnotations) {
                if (!first)
                    regex.append("|");
                regex.append(annotation);
                first = false;
            }
        }
        regex.append(")");
        // The method-parameter regex shares only the annotation group, so it is copied before the
        // local-variable suffix is appended.
        regexForMethodParam.append(regex.toString());
        regex.append("\\s*String\\s+").append(".+;");
        regexForMethodParam.append("\\s*String\\s+a_[a-zA-Z0-9]+");
        ProjectParser.regexLocalVariable = regex.toString();
        ProjectParser.regexMethodParam = regexForMethodParam.toString();
    }

    private static void addSupportedAnnotation(String annotation) {
        if (!ProjectParser.supportedAnnotations.contains(annotation)) {
            ProjectParser.supportedAnnotations.add(annotation);
        }
    }

    private static void manageClass(Class<?> c) {
        // The parser's own class is skipped.
        if (c.equals(ProjectParser.class))
            return;
        try {
            // currentClassName must be set before source extraction, because copy keys built later
            // use it as their prefix.
            currentClassName = c.getName();
            manageAnnotationFromSrcFile(c);
            manageDynamicReferenceFromSrcFile(c);
            // Field values are read from the getInstance result, or else from a new instance, so any
            // other scanned class with a @CmI18n field needs an accessible no-argument constructor.
            manageFieldAnnotation(c);
        } catch (Exception exc) {
            Log.error(exc.getMessage(), exc);
        }
    }

    /**
     * Parameter annotations and parameter types are matched by index, so position always points at
     * the type of the parameter being examined.
     */
    private static void manageParametersAnnotation(Class<?> c) {
        for (final Method method : c.getDeclaredMethods()) {
            final Annotation[][] parametersAnnotation = method.getParameterAnnotations();
            final Class<?>[] parameters = method.getParameterTypes();
            int position = 0;
            for (final Annotation[] parameterAnnotations : parametersAnnotation) {
                final Class<?> type = parameters[position++];
                for (final Annotation annotation : parameterAnnotations) {
                    if (annotation instanceof CmI18n) {
                        CmI18n i18n = (CmI18n) annotation;
                        ProjectParser.annotations.add(i18n);
                        // The reference key is the parameter type's class name and its text is
                        // empty; a key already in the list is not added again.
                        I18nReference ref = new I18nReference(type.getName(), "");
                        if (!ref.isContained(ProjectParser.references)) {
                            ProjectParser.references.add(ref);
                        }
                    }
                }
            }
        }
    }

    private static void manageFieldAnnotation(Class<?> c)
            throws IllegalAccessException, ClassNotFoundException, InstantiationException, InvocationTargetException {
        for (Field field : c.getDeclaredFields()) {
            for (Annotation annotation : field.getDeclaredAnnotations()) {
                if (annotation instanceof CmI18n) {
                    CmI18n clocalise = (CmI18n) annotation;
                    annotations.add(clocalise);
                    field.setAccessible(true);
                    StringBuilder value = new StringBuilder();
                    try {
                        // When a getInstance method exists, the field is read from the instance it
                        // returns; otherwise a new instance is created.
                        final Method getInstance = c.getDeclaredMethod("getInstance");
                        getInstance.setAccessible(true);
                        // The getInstance method is invoked with a null target, so it must be
                        // static; otherwise the call throws and manageClass logs it, skipping the
                        // rest of the class.
                        final Object valueForField = field.get(getInstance.invoke(null));
                        // An I18nString contributes its translation pattern; any other value
                        // contributes its toString. A null field value throws and ends this
                        // class's processing.
                        if (valueForField instanceof I18nString) {
                            value.append(((I18nString) valueForField).getTranslationPattern());
                        } else
                            value.append(valueForField.toString());
                    } catch (NoSuchMethodException nsme) {
                        final Object valueForField = field.get(Class.forName(c.getName()).newInstance());
                        if (valueForField instanceof I18nString) {
                            value.append(((I18nString) valueForField).getTranslationPattern());
                        } else
                            value.append(valueForField.toString());
                    }
                    I18nReference ref = new I18nReference(field.getName(), value.toString());
                    // A key is added only once, and the first occurrence becomes the original
                    // reference; later classes declaring the same field name are recorded as users
                    // of that reference.
                    if (!ref.isContained(references)) {
                        references.add(ref);
                        ref.addUseForClass(c.getName());
                    } else {
                        I18nReference original = ref.getOriginalReference(references);
                        original.addUseForClass(c.getName());
                    }
                }
            }
        }
    }

    private static void manageDynamicReferenceFromSrcFile(Class<?> c) {
        // Only classes with a source file found by SourceExtractor contribute here; their
        // extracted references are appended in the order returned.
        if (SourceExtractor.hasSrcFile(c)) {
            references.addAll(SourceExtractor.extractFromFileContent(SourceExtractor.getContent(c)));
        }
    }

    private static void getAnnotatedElements(String fileName) {
        // The file is read as UTF-8, and each line is checked for a method header before both
        // regexes are applied. A match on a line is then credited to the most recent method seen,
        // including a method declared on that same line.
        try (Stream<String> stream = Files.lines(Paths.get(fileName), StandardCharsets.UTF_8)) {
            stream.forEach(s -> {
                final String methodForParamName = extractMethodNameForLocaleParam(s);
                // An empty result means the line declares no method, so the previous method name
                // is kept.
                if (!methodForParamName.isEmpty()) {
                    currentMethodName = methodForParamName;
                }
                addToList(regexLocalVariable, s);
                addToList(regexMethodParam, s);
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private static void addToList(String regex, String s) {
        // The pattern is compiled again on each call, once per regex per source line.
        Pattern pattern = Pattern.compile(regex);
        Matcher match = pattern.matcher(s);
        while (match.find()) {
            // The branch is chosen by comparing the regex text itself, so the two regex strings
            // must differ.
            if (regex.equalsIgnoreCase(regexLocalVariable)) {
                final I18nReference ref = new I18nReference(extractKeyForLocaleParam(match.group()), extractValueForLocaleParam(match.group()));
                if (ref.isContained(references)) {
                    // For a repeated key, in class fr.renvovex.A and method show, the line @CmI18n
                    // String title = "Hi"; adds key fr.renvovex.A_show_title with text Hi, unless
                    // isCopy reports the reference as a copy already.
                    if (!ref.isCopy(references)) {
                        I18nReference refCopy = new I18nReference(currentClassName + "_" + currentMethodName + "_" + ref.getKey(), ref.getText());
                        references.add(refCopy);
                    }
                } else {
                    references.add(ref);
                }
            } else if (regex.equalsIgnoreCase(regexMethodParam)) {
                // method parameter matches are not recorded
            }
        }
    }

    private static String extractKeyForLocaleParam(String s) {
        Pattern pattern = Pattern.compile("String\\s+.+\\s*=");
        Matcher match = pattern.matcher(s);
        while (match.find()) {
            final String name = match.group();
            return name.replaceFirst("String\\s*", "").replaceAll("\\s*=", "");
        }
        return "";
    }

    /**
     * For the same line the match is = "Hi";, which becomes Hi"; after the leading = and quote are
     * removed, then Hi after the closing quote and semicolon are removed.
     */
    private static String extractValueForLocaleParam(String s) {
        Pattern pattern = Pattern.compile("=\\s*.+;");
        Matcher match = pattern.matcher(s);
        while (match.find()) {
            final String name = match.group();
            return name.replaceFirst("=\\s*\"", "").replaceAll("\"\\s*;", "");
        }
        return "";
    }

    private static String extractMethodNameForLocaleParam(String s) {
        // The return type must be one of the listed primitives or a capitalised word with
        // lowercase letters after the first, such as String, and the method name must start
        // lowercase and have at least two characters.
        Pattern pattern = Pattern.compile("(public|private|protected)?\\s*(static)?\\s+((void|boolean|int|float|double|long)|([A-Z][a-z]+))\\s+[a-z][a-zA-Z0-9]+\\s*\\(");
        Matcher match = pattern.matcher(s);
        while (match.find()) {
            // In public static void show( the only word followed by an opening parenthesis is
            // show, so show is returned.
            Pattern pattern2 = Pattern.compile("\\s+[a-z][a-zA-Z0-9]+\\s*\\(");
            Matcher matcher = pattern2.matcher(match.group());
            while (matcher.find()) {
                return matcher.group().replaceFirst("\\s+", "").replaceAll("\\s*\\(", "");
            }
        }
        return "";
    }


    public static void generateBundle() {
    }

    /**
     * Each call runs a full parse and returns the static list itself, not a copy.
     */
    public static CopyOnWriteArrayList<I18nReference> getSrcReferences() {
        parseProject();
        return references;
    }

    /**
     * Utility method
     *
     * @return The classes
     * @throws ClassNotFoundException Fail to find class
     * @throws IOException            IO fail
     */
    public static Class<?>[] getClasses(String packageName) throws ClassNotFoundException, IOException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        String path = packageName.replace('.', '/');
        // URL.getFile keeps percent-encoding such as %20, so the File built here may not exist
        // until findClasses decodes its path.
        Enumeration<URL> resources = classLoader.getResources(path);
        List<File> dirs = new ArrayList<>();
        while (resources.hasMoreElements()) {
            URL resource = resources.nextElement();
            dirs.add(new File(resource.getFile()));
        }
        ArrayList<Class<?>> classes = new ArrayList<>();
        for (File directory : dirs) {
            classes.addAll(findClasses(directory, packageName));
        }
        // The Android scanner is consulted only when no class was found in the classpath
        // directories; it is first given a fully qualified class name and then called with no
        // argument.
        if (classes.size() < 1) {
            classes.addAll(new AndroidClassScanner().getCandidates("fr.renvovex.widgets.shared.MessageApp"));
            classes.addAll(new AndroidClassScanner().getCandidates());
        }
        return classes.toArray(new Class[0]);
    }

    /**
     * Utility method
     *
     * @return The classes
     * @throws ClassNotFoundException Fail to find class
     * @throws IOException            IO fail
     */
    public static Class<?>[] getClasses(String packageName, Class<?> superClass) throws ClassNotFoundException, IOException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        String path = packageName.replace('.', '/');
        Enumeration<URL> resources = classLoader.getResources(path);
        List<File> dirs = new ArrayList<>();
        while (resources.hasMoreElements()) {
            URL resource = resources.nextElement();
            dirs.add(new File(resource.getFile()));
        }
        ArrayList<Class<?>> classes = new ArrayList<>();
        for (File directory : dirs) {
            classes.addAll(findClasses(directory, packageName));
        }
        if (classes.size() < 1) {
            // This variant differs only in passing superClass to the scanner fallback.
            classes.addAll(new AndroidClassScanner().getCandidates(superClass));
        }
        return classes.toArray(new Class[0]);
    }

    /**
     * Private helper method
     *
     * @param directory   The directory to start with
     * @param packageName The package name to search for. Will be needed for getting the
     *                    Class object.
     * @return The classes
     * @throws ClassNotFoundException Fail to find class
     */
    private static List<Class<?>> findClasses(File directory, String packageName)
            throws ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        // Jar paths have their classes extracted by JarInspector, and the directory handling below
        // still runs on the same path.
        if (directory.getAbsolutePath().contains("jar!")) {
            List<Class<?>> fromJars = JarInspector.extractClassesFromJar(directory);
            classes.addAll(fromJars);
        }
        if (!directory.exists()) {
            try {
                // Decoding turns %20 back into a space; when the decoded path also does not exist,
                // only the jar classes gathered so far are returned.
                directory = new File(URLDecoder.decode(directory.getAbsolutePath(), "UTF-8"));
                if (!directory.exists()) return classes;
            } catch (UnsupportedEncodingException e) {
                Log.error(e.getMessage(), e);
                return classes;
            }
        }
        File[] files = directory.listFiles();
        if (null != files) {
            for (File file : files) {
                try {
                    if (file.isDirectory()) {
                        // Subdirectory names are lower-cased before being appended to the package
                        // name.
                        classes.addAll(findClasses(file, packageName + "." + file.getName().toLowerCase()));
                    } else if (file.getName().endsWith(".class") && !file.getName().contains("DLL")) {
                        // For example, Foo.class in directory ui under fr.renvovex loads
                        // fr.renvovex.ui.Foo; the file name is used as is, so Foo$Bar.class loads
                        // the nested class by its binary name.
                        classes.add(Class.forName(packageName + "." + file.getName().substring(0, file.getName().length() - 6))); // -6 to remove .class
                    }
                } catch (NoClassDefFoundError e) {
                    // A missing class under fr/renvovex is skipped silently, while other missing
                    // dependencies are logged, and scanning continues in both cases.
                    if (!e.getMessage().startsWith("fr/renvovex")) {
                        Log.info("External dependency to skip : " + e.getMessage());
                    }
                } catch (Exception e) {
                    Log.error("Exception parsing project : " + e.getMessage(), e);
                }
            }
        }
        return classes;
    }

    private static void manageAnnotationFromSrcFile(Class<?> c) {
    }
}
