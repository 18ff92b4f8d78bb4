/*
 * Builds file-system paths for generated sources from the working directory's src/main tree. Enum
 * output is placed under the Generator instance's output and temporary directories.
 */
package fr.selranor.api.utils;

import fr.selranor.generator.Generator;

import java.io.File;

public class PathHelper {

    public static String getRootPath() {
        String projectPath = new File(".").getAbsolutePath();
        // The absolute path of "." ends in a separator and a dot, so dropping two characters
        // leaves the working directory: "/w/p/." becomes "/w/p".
        return projectPath.substring(0, projectPath.length() - 2) + "/src/main/";
    }

    public static String getGeneratedDirPath(String name) {
        return String.format(getRootPath()+"java/fr/selranor/generated/%s", name);
    }

    public static String getGeneratedEnumDirPath(String name) throws NoClassDefFoundError {
        return String.format(Generator.getInstance().getOutputDirectory() + Generator.getInstance().getTemporaryDirectory() +
                "RenvovexConnectApiTemplates/src/main/java/fr/renvovex/generated/enumeration/%s", name);
    }

    public static String getGeneratedStructDirPath(String name) {
        return String.format(getRootPath()+"java/fr/selranor/generated/structure/%s", name);
    }
}
