package fr.selranor.generator;

import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.model.HandshakeMessage;
import fr.selranor.generator.exception.GeneratorException;
import fr.selranor.generator.model.ApiModel;
import fr.selranor.generator.model.QtClass;
import fr.selranor.generator.model.QtEnum;
import fr.selranor.generator.model.SupportedPlatform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Responsible of the initiating the parsing of the file containing the schema for the Api
 * and starting the process of generating the necessary files.
 */
public class OutputParser {
    /**
     * Path to the file on the local file system.
     */
    private final String filePath;


    public OutputParser(final String path, final String platform) throws Exception {
        if (Generator.getInstance().isDebugMode()) {
            System.out.println(" ***************\tStart generation\t*************** ");
        }
        // The platform is resolved before filePath is set; only JAVA is accepted, and any other
        // value throws before anything is generated.
        final SupportedPlatform selectedPlatform = SupportedPlatform.getPlatform(platform);

        this.filePath = path;

        if (selectedPlatform == SupportedPlatform.JAVA) {
            // Generation runs inside the constructor, so building an OutputParser performs the
            // whole job and propagates its exceptions.
            this.generate(selectedPlatform);
        } else {
            throw new GeneratorException(RenvoVexError.UNSUPPORTED_PLATFORM.withExtraMessage(selectedPlatform.name()));
        }
    }

    /**
     * Method used to generate the necessary classes and enums from the schema.
     *
     * @param platform selected to generate source code for
     * @throws Exception malformed json data, json parsing error,
     *                   method not supported ...
     */
    private void generate(final SupportedPlatform platform) throws Exception {
        // All whitespace is stripped, including inside string values, before keys are extracted;
        // the \s pass already covers the newline, carriage-return and tab replacements.
        final String data = this.getFileContent(this.filePath).replaceAll("\n", "").replaceAll("\r", "").replaceAll("\\s", "").replaceAll("\t", "");
        final ApiModel api = new ApiModel(HandshakeMessage.extractValueForKey(data, "apiName"))
                .withClasses(HandshakeMessage.extractValueForKey(data, "classes"))
                .withEnums(HandshakeMessage.extractValueForKey(data.replace(HandshakeMessage.extractValueForKey(data, "classes"), ""), "enums"));
        if (Generator.getInstance().isDebugMode()) {
            System.out.println(api.toString());
        }
        // Enums are saved before classes; a failed save is reported only in debug mode and does
        // not stop the run.
        for (QtEnum qtEnum : api.getEnums()) {
            boolean saved = qtEnum.build(platform).save();
            if (Generator.getInstance().isDebugMode()) {
                if (saved) {
                    System.out.println(" Enum : " + qtEnum.getName() + " generated. ");
                } else {
                    System.out.println(" Enum : " + qtEnum.getName() + " generation failed. ");
                }
            }
        }
        for (final QtClass qtClass : api.getClasses()) {
            final boolean saved = qtClass.build(platform).save();
            if (Generator.getInstance().isDebugMode()) {
                if (saved) {
                    System.out.println(" Class : " + qtClass.getName() + " generated. ");
                } else {
                    System.out.println(" Class : " + qtClass.getName() + " generation failed. ");
                }
            }
        }
    }

    /**
     * Gets the json schema from the local file.
     *
     * @param path path to the file on the local file system.
     * @return String containing the json schema.
     */
    private String getFileContent(final String path) {
        // On a read error the stack trace is printed and an empty string is returned, so the
        // caller goes on parsing empty data.
        AtomicReference<String> output = new AtomicReference<>("");
        try {
            // Bytes are decoded with the platform default charset.
            output.set(new String(Files.readAllBytes(Paths.get(path))));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.get();
    }

}
