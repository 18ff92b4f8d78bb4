/*
 * Models one class of the API handshake and writes Java source for it. The with-methods parse
 * ancestors, functions and fields from bracketed text, and manageAncestorsDependencies then copies
 * in inherited functions, which needs every class of the API to exist already. build fills the
 * builder with either a structure (a class with fields) or a service (a name matching a
 * SupportedServices entry), skipping names ending in "List", and save writes that builder to a
 * .java file, so save must follow build.
 */
package fr.selranor.generator.model;

import fr.renvovex.core.serializer.ObjectSerializer;
import fr.renvovex.core.serializer.SerializationFactory;
import fr.renvovex.core.serializer.SerializerMode;
import fr.selranor.api.model.HandshakeMessage;
import fr.selranor.api.model.SupportedServices;
import fr.selranor.api.utils.NamingHelper;
import fr.selranor.generator.ClassFactory;
import fr.selranor.generator.Generator;
import fr.selranor.generator.KeyBuilder;
import fr.selranor.generator.QtParserAdapter;
import fr.selranor.generator.exception.GeneratorException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class QtClass {

    // The name and the prefix of the QtClass
    private final String name;
    /**
     * Leading lowercase part of the raw name; prefix plus name is what ancestor names and the
     * constructor-named function are compared against.
     */
    private final String prefix;
    private final ArrayList<String> ancestors = new ArrayList<>();
    private final ArrayList<QtFunction> functions = new ArrayList<>();
    /**
     * Filled by manageAncestorsDependencies and searched again while walking the ancestor chain.
     */
    private final ArrayList<QtClass> classesInApi = new ArrayList<>();
    /**
     * Keys are field names with "." replaced by "___", equal to each FieldCM id; the
     * ConcurrentHashMap lets secureDuplicateFieldNames put entries while iterating its keys. Its
     * iteration order, not source order, is the order fields are emitted in.
     */
    private final ConcurrentHashMap<String, FieldCM> fields = new ConcurrentHashMap<>();
    /**
     * Output of the last build; replaced on each build and read by save.
     */
    private StringBuilder builder = new StringBuilder();

    // Constructor
    public QtClass(String name) {

        if (!name.isEmpty()) {
            // Managing the prefix
            if (Character.isLowerCase(name.charAt(0))) {
                // The prefix runs up to the index returned by
                // QtParserAdapter.getIndexForFirstUppercaseLetter; a name not starting lowercase
                // gets an empty prefix.
                this.prefix = name.substring(0, QtParserAdapter.getIndexForFirstUppercaseLetter(name));
            } else {
                this.prefix = "";
            }
            // Only the leading prefix is removed.
            this.name = NamingHelper.convertEnumValueToClassName(name.substring(prefix.length()));
        } else {
            // An empty name yields "ERROR" for both name and prefix instead of failing in charAt.
            this.name = "ERROR";
            this.prefix = "ERROR";
        }
    }

    /* ******************************************
     *
     *
     *      Getters
     *
     *
     ****************************************** */

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public ArrayList<String> getAncestors() {
        return ancestors;
    }

    public ArrayList<QtFunction> getFunctions() {
        return functions;
    }

    public ConcurrentHashMap<String, FieldCM> getFields() {
        return fields;
    }

    /* ******************************************
     *
     *
     *      With (param)
     *
     *
     ****************************************** */


    public QtClass withFunctions(String functions) throws GeneratorException {

        functions = functions.trim();
        // Cuts the surrounding brackets; a text shorter than two characters makes substring throw.
        functions = functions.substring(1, functions.length() - 1).trim();

        while (!functions.isEmpty()) {
            // cleanExtracted gives the first entry of the remaining text; each pass removes every
            // occurrence of it plus one following comma, until nothing is left.
            String function = HandshakeMessage.cleanExtracted(functions);

            if (!function.isEmpty()) {
                String functionName = HandshakeMessage.extractValueForKey(function, ApiModel.NAME_KEY);
                String decoratedName = HandshakeMessage.extractValueForKey(function, ApiModel.DECORATED_NAME_KEY);
                String returnType = HandshakeMessage.extractValueForKey(function, ApiModel.TYPE_KEY);
                String parameters = HandshakeMessage.extractValueForKey(function, ApiModel.PARAMETERS_KEY);

                // Every entry is added, even a repeat of an earlier one; overloads are chosen only
                // at generation time.
                getFunctions().add(new QtFunction(functionName, decoratedName, returnType)
                        .withParameters(parameters));
            }
            functions = functions.replace(function, "");


            // Remove "," if present
            if (functions.startsWith(",")) {
                functions = functions.replaceFirst(",", "").trim();
            }
        }


        return this;
    }

    public QtClass withFields(String fields) throws GeneratorException {

        // Counts every pass, including ones that find an empty entry, and becomes the FieldCM
        // index.
        int index = 0;
        fields = fields.trim();
        fields = fields.substring(1, fields.length() - 1).trim();

        while (!fields.isEmpty()) {
            String field = HandshakeMessage.cleanExtracted(fields);

            if (!field.isEmpty()) {
                // The declared type loses "global::System.", is converted by QtParserAdapter for
                // this class, then loses its prefix.
                String paramType = HandshakeMessage.extractValueForKey(field, ApiModel.TYPE_KEY).replaceAll("global::System.", "").trim();
                paramType = QtParserAdapter.getConvertedType(paramType, name);
                paramType = QtParserAdapter.removePrefix(paramType);

                String fieldId = HandshakeMessage.extractValueForKey(field, ApiModel.NAME_KEY).replace(".", "___");
                // A later field with the same key replaces the earlier one.
                getFields().put(fieldId, new FieldCM(index,
                        HandshakeMessage.extractValueForKey(field, ApiModel.NAME_KEY),
                        paramType));
            }
            fields = fields.replace(field, "");

            // Remove "," if present
            if (fields.startsWith(",")) {
                fields = fields.replaceFirst(",", "").trim();
            }

            index++;

        }

        // Runs after all fields are in, since each key is compared with all others.
        secureDuplicateFieldNames();

        return this;
    }

    /**
     * Renames clashing list fields. Two keys clash when they differ ignoring case yet match
     * ignoring case from their first "_" on, e.g. "ilst_Items" and "lst_Items"; only a key
     * starting with "ilst_" is renamed, here to "ilst_ItemsList", with the FieldCM id also
     * suffixed "List" and index and type kept.
     */
    private void secureDuplicateFieldNames() {
        // Check for duplicated items

        // Get a copy of fields
        Map<String, FieldCM> cpyFields = new HashMap<>(fields);
        // The map to work with
        Map<String, FieldCM> toAdd = new HashMap<>();
        // The list to remove
        ArrayList<String> toRemove = new ArrayList<>();

        for (String currentField : fields.keySet()) {

            // Look for another key with the same suffix
            boolean currentHasDuplicate = false;
            // Compares against a snapshot taken before renaming, so keys added during this loop
            // never count as clashes.
            for (String entryField : cpyFields.keySet()) {

                // If different, and ends with the same key
                if (!currentField.equalsIgnoreCase(entryField) && currentField.contains("_") && entryField.contains("_")
                        && currentField.substring(currentField.lastIndexOf("_"))
                        .equalsIgnoreCase(entryField.substring(entryField.lastIndexOf("_")))
                        && equalsSuffix(currentField, entryField, "_")) {
                    currentHasDuplicate = true;
                }
            }

            // If we have already a duplicate
            if (!currentHasDuplicate || !currentField.startsWith("ilst_")) continue;

            // Create a new key with the duplicate added
            String newKey = currentField + "List";

            // Get the current field
            FieldCM fieldCmOld = fields.get(currentField);
            FieldCM fieldCmNew = new FieldCM(fieldCmOld.getIndex(), fieldCmOld.getId() + "List", fieldCmOld.getClassName());

            // Remove the old key
            toRemove.add(currentField);

            // Change the field
            toAdd.put(newKey, fieldCmNew);
            fields.put(newKey, fieldCmNew);
        }

        // Remove useless fields
        for (String key : toRemove) {
            fields.remove(key);
        }

        // Add new ones
        for (String key : toAdd.keySet()) {
            fields.put(key, toAdd.get(key));
        }
    }

    /**
     * Compares text from the first delimiter on, ignoring case; both strings must contain the
     * delimiter, else indexOf gives -1 and substring throws.
     */
    private boolean equalsSuffix(String source, String target, String delimiter) {
        return source.substring(source.indexOf(delimiter)).equalsIgnoreCase(target.substring(target.indexOf(delimiter)));
    }

    /**
     * Reads a bracketed list of quoted names, e.g. ["IMessage","IBase"] gives IMessage and IBase;
     * only double quotes are removed, so spaces beside a comma stay. "[]" adds nothing.
     */
    public QtClass withAncestors(String ancestors) {

        ancestors = ancestors.trim();
        ancestors = ancestors.substring(1, ancestors.length() - 1).trim();

        if (!ancestors.isEmpty()) {

            if (ancestors.contains(",")) {

                for (String ancestor : ancestors.split(",")) {
                    getAncestors().add(ancestor.replaceAll("\"", ""));
                }
            } else {
                getAncestors().add(ancestors.replaceAll("\"", ""));
            }
        }

        return this;
    }

    /* ******************************************
     *
     *
     *      Build and save
     *
     *
     ****************************************** */

    public QtClass build(SupportedPlatform platform) {

        // A fresh builder keeps repeated builds from stacking output.
        this.builder = new StringBuilder();

        // Added for every class, so a class skipped below still leaves this text for save.
        builder.append(ClassFactory.getCopyright("www.vendor.example"));

        if (platform.equals(SupportedPlatform.JAVA)) {

            // Don't generate lists
            if (!getName().endsWith("List")) {
                // A class with fields becomes a structure even if its name matches a service;
                // names ending in "Collection" reach the isList branch and get no body.
                if (isStructure()) {

                    // Manage the structure
                    manageStructure();

                } else if (isList()) {

                    // Do nothing
                } else if (isSupportingService()) {

                    // Manage the service of the application
                    manageService();
                }

            }
        }


        return this;
    }

    /**
     * Emits a data class from ClassFactory pieces: package, imports, header, one field per map
     * entry, a default and an all-fields constructor, setters, getters, and JSON and string
     * methods.
     */
    private void manageStructure() {

        builder.append(ClassFactory.getPackage("structure"));

        // Add the used import
        String imports = "\nimport fr.renvovex.api.model.QtMatcher;" +
                "\nimport fr.renvovex.api.model.QtStructure;" +
                "\nimport fr.renvovex.generated.enumeration.*;\n" + ClassFactory.getImportForClass("BigDecimal") + "\n" +
                ClassFactory.getImportForClass("ArrayList") + "\n" +
                ClassFactory.getImportForClass("LocalDateTime");

        builder.append(imports);

        ArrayList<String> headerLines = new ArrayList<>();

        headerLines.add(" Generated structure for calls to API ");

        builder.append(ClassFactory.getHeader(headerLines));

        // Start building
        builder.append(ClassFactory.getClassOpening("class", getName(), true));

        // Add the fields
        for (String key : fields.keySet()) {
            // Entries come in map order; each FieldCM's own index is passed to getField.
            builder.append(ClassFactory.getField(fields.get(key), fields.get(key).getClassName(), fields.get(key).getIndex()));
        }

        // Add constructors
        builder.append("\n\t\t\t/************************************");
        builder.append("          Constructors          ");
        builder.append("************************************/\n");

        // Add default constructor
        builder.append(ClassFactory.getConstructor(getName(), new HashMap<>(), fields));

        // Add constructor with all fields as parameters
        builder.append(ClassFactory.getConstructorForFields(getName(), fields));


        // Add setters for fields
        builder.append("\n\t\t\t/************************************");
        builder.append("          Setters          ");
        builder.append("************************************/\n");

        for (String key : fields.keySet()) {
            builder.append(ClassFactory.getFieldSetter(fields.get(key), fields.get(key).getClassName()));
        }

        // Add getters for fields
        builder.append("\n\t\t\t/************************************");
        builder.append("          Getters          ");
        builder.append("************************************/\n");

        for (String key : fields.keySet()) {
            builder.append(ClassFactory.getFieldGetter(fields.get(key), fields.get(key).getClassName()));
        }

        // ToJson method
        builder.append(ClassFactory.getToJsonForStructure(fields));

        // ToString method
        builder.append(ClassFactory.getToStringForStructure(fields));

        builder.append(ClassFactory.getClosure());

    }

    /**
     * Emits a service class: a header listing its method names, then one method text per chosen
     * overload, while a KeyBuilder collects each method's parameter keys and generates them at the
     * end.
     */
    private void manageService() {

        // Build the stringBuilder
        builder.append(ClassFactory.getPackage("class"));

        System.out.println("-------------------------------------------------------");
        System.out.println(prefix + name);

        // Add the used import
        String imports;

        imports = "\nimport fr.renvovex.api.model.*;" +
                "\nimport fr.renvovex.api.exceptions.ServerException;" +
                "\nimport fr.renvovex.api.signal.MessageSignal;" +
                "\nimport fr.renvovex.api.exceptions.RenvoVexError;" +
                "\nimport fr.selranor.api.ApiManager;" +
                "\nimport fr.renvovex.generated.enumeration.*;" +
                "\nimport fr.renvovex.generated.structure.*;\n" + ClassFactory.getImportForClass("BigDecimal") + "\n" +
                ClassFactory.getImportForClass("ArrayList") + "\n" +
                ClassFactory.getImportForClass("LocalDateTime");


        builder.append(imports);

        ArrayList<String> functions = new ArrayList<>();
        ArrayList<String> headerLines = new ArrayList<>();

        for (QtFunction function : getFunctions()) {
            // Lists each name once, leaving out the one equal to prefix plus name ignoring case,
            // which acts as the constructor; the contains check is case-sensitive.
            if (!functions.contains(function.getName()) && !function.getName().equalsIgnoreCase(getPrefix() + getName())) {
                functions.add(function.getName());
            }
        }

        // Sort the list
        functions.sort(Comparator.naturalOrder());

        int size = 0;

        for (String function : functions) {
            headerLines.add("\t\t - " + function);
            // The longest listed name sets the width of the method separators.
            size = Math.max(size, function.length());
        }

        builder.append(ClassFactory.getHeader(headerLines));

        // Start building
        builder.append(ClassFactory.getClassOpening("class", getName(), false));

        KeyBuilder keyBuilder = new KeyBuilder();

        // Sorts the class's own list in place by name ignoring case, then by ascending parameter
        // count; getFunctionsToGenerate relies on same-named functions being adjacent.
        getFunctions().sort((qtFunction, t1) -> {

            if (qtFunction.getName().equalsIgnoreCase(t1.getName())) {
                return qtFunction.getParameters().size() - t1.getParameters().size();
            } else {
                return qtFunction.getName().compareToIgnoreCase(t1.getName());
            }
        });

        Iterator<QtFunction> functionIterator = getFunctionsToGenerate().iterator();

        // Name of the group being emitted; a separator and a new KeyBuilder method start whenever
        // it changes.
        AtomicReference<String> nameOfFunction = new AtomicReference<>("");

        while (functionIterator.hasNext()) {

            QtFunction qtFunction = functionIterator.next();

            if (!nameOfFunction.get().equalsIgnoreCase(qtFunction.getName())) {
                this.builder.append(ClassFactory.getMethodSeparator(qtFunction.getName(), size));
                nameOfFunction.set(qtFunction.getName());

                // Add the keyBuilder
                keyBuilder.addMethod(nameOfFunction.get());

                System.out.println("Function : " + qtFunction.getName());
            }

            for (String param : qtFunction.getParametersWithPrefix().keySet()) {
                keyBuilder.addKeyEntry(nameOfFunction.get(), param);
            }

            // Constructors still feed their parameters to the KeyBuilder but get no method text.
            if (!qtFunction.isConstructor()) {

                String soleFunction = ClassFactory.getMethod(qtFunction, getFunctions(), getPrefix() + getName());
                // The signature is the text from the first "public" up to, not including, the
                // first ")"; a method whose signature already appears in the output is not
                // appended again.
                int indexOfMethod = soleFunction.indexOf("public");
                int endOfSignature = soleFunction.indexOf(")");

                if (!this.builder.toString().contains(soleFunction.substring(indexOfMethod, endOfSignature))) {
                    this.builder.append(soleFunction);
                }
            }
        }

        // Finally generate the keys of the KeyBuilder
        keyBuilder.generate();

        builder.append(ClassFactory.getClosure());
    }

    /**
     * Lists and classes that are neither structure nor service write nothing and report true.
     * Otherwise the serializer gets the class name and a directory below the generator's output
     * and temporary directories, generated/structure for structures and generated/ for services,
     * and its result is returned.
     */
    public boolean save() {

        // Don't save list
        if (isList()) return true;

        if (isStructure() || isSupportingService()) {

            ObjectSerializer serializer = (ObjectSerializer) SerializationFactory.getSerializer(SerializerMode.OBJECT);

            serializer.setParams(isStructure() ? new String[]{getName(), Generator.getInstance().getOutputDirectory() + Generator.getInstance().getTemporaryDirectory() + "RenvovexConnectApiTemplates/src/main/java/fr/renvovex/generated/structure"} :
                    new String[]{getName(), Generator.getInstance().getOutputDirectory() + Generator.getInstance().getTemporaryDirectory() + "RenvovexConnectApiTemplates/src/main/java/fr/renvovex/generated/"});
            serializer.setExtension(".java");

            return serializer.serialize(this.builder.toString());
        }

        return true;
    }


    /* ******************************************
     *
     *
     *      Predicate methods
     *
     *
     ****************************************** */

    private boolean isStructure() {
        // Any parsed field makes the class a structure.
        return fields.size() > 0;
    }

    private boolean isList() {
        return getName().endsWith("List") || getName().endsWith("Collection");
    }

    /**
     * Matches the name without its prefix against every SupportedServices entry, ignoring case.
     */
    private boolean isSupportingService() {
        SupportedServices[] services = SupportedServices.values();
        boolean result = false;
        for (SupportedServices service : services) {
            if (service.getService().equalsIgnoreCase(getName())) {
                result = true;
                break;
            }
        }

        return result;
    }

    /* ******************************************
     *
     *
     *      ToString
     *
     *
     ****************************************** */

    @Override
    public String toString() {
        // Listing used by ApiModel.toString: name, then ancestors, functions and fields with their
        // types, each section only when non-empty.
        StringBuilder builder = new StringBuilder();

        builder.append("\n\t\t - ");
        builder.append(getName());

        if (ancestors.size() > 0) {
            builder.append("\n\t\t\t => ANCESTORS");

            for (String ancestor : ancestors) {
                builder.append("\n\t\t\t\t");
                builder.append(ancestor);
            }
        }

        if (functions.size() > 0) {
            builder.append("\n\t\t\t => FUNCTION");

            for (QtFunction function : functions) {
                builder.append(function.toString());
            }
        }

        if (fields.size() > 0) {
            builder.append("\n\t\t\t => FIELDS");
            for (String field : fields.keySet()) {
                builder.append("\n\t\t\t\t");
                builder.append(field);
                builder.append(" => ");
                builder.append(fields.get(field).getClassName());
            }
        }

        return builder.toString();
    }

    public boolean hasAncestors() {
        return ancestors.size() > 0;
    }

    /**
     * Copies the API classes into classesInApi, then for each ancestor name finds classes whose
     * prefix plus name equals it ignoring case and appends their functions this class lacks, down
     * the whole chain. The appended QtFunction objects are the ancestor's own instances.
     */
    public void manageAncestorsDependencies(ArrayList<QtClass> classes) {

        this.classesInApi.addAll(classes);

        for (String ancest : ancestors) {

            // Find the ancestor
            for (QtClass qc : classesInApi) {

                // If we have found the ancestor, let's add the list of its functions
                if (ancest.equalsIgnoreCase(qc.getPrefix() + qc.getName())) {

                    getFunctions().addAll(getAncestorFunctions(this, qc));
                }
            }
        }

    }

    /**
     * Returns qt's functions whose signature matches none of source's, plus, recursively, those of
     * qt's ancestors filtered against qt. E.g. C with f(int), extending B with f(int) and g(),
     * extending A with h(): B yields g, A yields h, so C gains g and h.
     */
    private ArrayList<QtFunction> getAncestorFunctions(QtClass source, QtClass qt) {

        ArrayList<QtFunction> list = new ArrayList<>();

        for (QtFunction current : qt.getFunctions()) {
            boolean contains = false;
            for (QtFunction qtFunction : source.getFunctions()) {
                if (current.matchSignature(qtFunction)) {
                    contains = true;
                }
            }

            if (!contains) {
                list.add(current);
            }
        }

        if (qt.hasAncestors()) {
            for (String ancest : qt.getAncestors()) {
                for (QtClass newSource : classesInApi) {
                    if (ancest.equalsIgnoreCase(newSource.getPrefix() + newSource.getName())) {
                        list.addAll(getAncestorFunctions(qt, newSource));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Walks the sorted list one name group at a time; a name equal to the previous one is skipped
     * because its group was already handled, and each group keeps the overloads picked by
     * getFunctionsByVisibleParameters.
     */
    private ArrayList<QtFunction> getFunctionsToGenerate() {

        ArrayList<QtFunction> toGenerate = new ArrayList<>();

        String nameOfFunction = "";

        for (QtFunction current : getFunctions()) {

            if (current.getName().equalsIgnoreCase(nameOfFunction)) continue;

            ArrayList<QtFunction> named = getFunctionsByName(current.getName());

            // Get the best functions to keep for every functions
            ArrayList<QtFunction> visible = getFunctionsByVisibleParameters(named);

            toGenerate.addAll(visible);
            nameOfFunction = current.getName();

        }

        return toGenerate;
    }

    /**
     * Collects same-named functions ignoring case, in list order.
     */
    private ArrayList<QtFunction> getFunctionsByName(String name) {

        ArrayList<QtFunction> list = new ArrayList<>();

        for (QtFunction current : getFunctions()) {
            if (current.getName().equalsIgnoreCase(name)) {
                list.add(current);
            }
        }
        return list;
    }


    /**
     * For each input-parameter count keeps the function with the most parameters overall, the
     * first on a tie. Only a count equal to the previous function's is skipped: input counts 1,1,2
     * with parameter sizes 1,2,2 keep the second and the third.
     */
    private ArrayList<QtFunction> getFunctionsByVisibleParameters(ArrayList<QtFunction> functions) {

        ArrayList<QtFunction> list = new ArrayList<>();

        int lastNum = -1;

        for (QtFunction current : functions) {

            if (lastNum == current.getInputParametersCount()) continue;

            lastNum = current.getInputParametersCount();

            ArrayList<QtFunction> byParamCount = getFunctionsByParametersCount(functions, current.getInputParametersCount());

            // Get the best match
            QtFunction best = null;
            for (QtFunction candidate : byParamCount) {
                if (best != null && best.getParameters().size() >= candidate.getParameters().size()) {
                    continue;
                }
                best = candidate;
            }

            if (best != null) {
                list.add(best);
            }
        }
        return list;
    }

    /**
     * Keeps list order, so a tie in getFunctionsByVisibleParameters goes to the earliest function.
     */
    private ArrayList<QtFunction> getFunctionsByParametersCount(ArrayList<QtFunction> functions, int parameters) {
        ArrayList<QtFunction> list = new ArrayList<>();

        for (QtFunction current : functions) {
            if (parameters == current.getInputParametersCount()) {
                list.add(current);
            }
        }
        return list;
    }
}
