package fr.selranor.generator.model;

import fr.renvovex.core.logs.Log;
import fr.renvovex.core.serializer.ObjectSerializer;
import fr.renvovex.core.serializer.SerializationFactory;
import fr.renvovex.core.serializer.SerializerMode;
import fr.selranor.api.model.HandshakeMessage;
import fr.selranor.api.utils.NamingHelper;
import fr.selranor.generator.ClassFactory;
import fr.selranor.generator.Generator;
import fr.selranor.generator.QtParserAdapter;

import java.util.ArrayList;

public class QtEnum {
    private static final String QT_NAME = "qtName";
    private static final String VALUE = "value";

    private final String name;
    private StringBuilder builder = new StringBuilder();
    private final ArrayList<String> values = new ArrayList<>();

    public String getName() {
        return name;
    }

    public QtEnum(String name) {
        // An empty name yields the placeholder "ERROR"; a null name throws NullPointerException
        // here.
        if (!name.isEmpty()) {
            String prefix = "";
            // A lowercase first letter marks a prefix ending at the helper's index; e.g. if it
            // returns 1 for "eStatus", "e" is cut and "Status" is converted.
            if (Character.isLowerCase(name.charAt(0))) {
                prefix = name.substring(0, QtParserAdapter.getIndexForFirstUppercaseLetter(name));
            }
            // Only the leading prefix is removed.
            this.name = NamingHelper.convertEnumValueToClassName(name.substring(prefix.length()));
        } else {
            this.name = "ERROR";
        }
    }

    public QtEnum withValues(String values) {
        String trimmed = values.trim();
        // Drops the first and last characters of the trimmed text, the outer delimiters; input
        // shorter than two characters throws StringIndexOutOfBoundsException.
        String enumValues = trimmed.substring(1, trimmed.length() - 1).trim();

        while (!enumValues.isEmpty()) {
            String enumValue = HandshakeMessage.cleanExtracted(enumValues);
            if (!enumValue.isEmpty()) {
                String qtName = HandshakeMessage.extractValueForKey(enumValue, QT_NAME);
                String value = HandshakeMessage.extractValueForKey(enumValue, VALUE);
                this.values.add(qtName + " ( " + value + " ) ");
            }

            // String.replace removes every occurrence, so an entry repeated verbatim is consumed
            // at once and added only once; the comma before the next entry is then stripped.
            enumValues = enumValues.replace(enumValue, "");
            if (enumValues.startsWith(",")) {
                enumValues = enumValues.replaceFirst(",", "").trim();
            }
        }
        return this;
    }

    public QtEnum build(SupportedPlatform platform) {

        this.builder = new StringBuilder();
        this.builder.append(ClassFactory.getCopyright("www.generator-vendor.example"));
        if (platform.equals(SupportedPlatform.JAVA)) {
            this.builder.append(ClassFactory.getPackage("enum"));

            ArrayList<String> comments = new ArrayList<>();
            comments.add(" Generated enum for calls to API ");
            this.builder.append(ClassFactory.getHeader(comments));
            this.builder.append(ClassFactory.getClassOpening("enum", this.getName(), false));
            this.builder.append(ClassFactory.getEnumList(this.values, getName()));

            this.builder.append(ClassFactory.getClosure());
        }
        return this;
    }

    public boolean save() {
        // A colon in the name aborts saving with false before anything is serialised.
        if (name.contains(":")) {
            Log.error(" INVALID NAME FOR ENUM : " + this.getName() );
            return false;
        }

        ObjectSerializer serializer = (ObjectSerializer) SerializationFactory.getSerializer(SerializerMode.OBJECT);

        serializer.setParams(new String[]{this.getName(), Generator.getInstance().getOutputDirectory() + Generator.getInstance().getTemporaryDirectory() + "RenvovexConnectApiTemplates/src/main/java/fr/renvovex/generated/enumeration"});
        serializer.setExtension(".java");
        return serializer.serialize(this.builder.toString());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n\t\t - ");
        builder.append(this.getName());
        for (String value : this.values) {
            builder.append("\n\t\t\t\t");
            builder.append(value);
        }
        return builder.toString();
    }
}
