/*
 * Unpacks a zip archive bundled on the classpath into basePath. A root directory named after the
 * archive is made first, then each entry is streamed in order and resolved against basePath,
 * becoming a directory when its name ends in "/" and a written file otherwise.
 */
package fr.selranor.generator.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipHelper {

    public static void extractZip(String basePath, String archivePath) throws IOException {

        byte[] buffer = new byte[2048];
        Path outDirPath = Paths.get(basePath);
        createRootDirectory(basePath, archivePath);

        try (ZipInputStream zis = new ZipInputStream(ZipHelper.class.getResourceAsStream(archivePath))) {
            ZipEntry entry = zis.getNextEntry();
            while (entry != null) {
                Path filePath = outDirPath.resolve(entry.getName());
                // Directories are recognised by a trailing slash in the entry name.
                if (isZipDirectory(entry.getName())) {
                    File newDir = filePath.toFile();
                    // mkdir creates one level only, so the archive must list parent directories
                    // before their children; a file whose parent is missing makes FileOutputStream
                    // throw.
                    newDir.mkdir();
                } else {
                    try (FileOutputStream fos = new FileOutputStream(filePath.toFile());
                         BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length)) {
                        int len;
                        // ZipInputStream.read returns data of the current entry only and stops at
                        // its end, so each file receives just its own bytes.
                        while ((len = zis.read(buffer)) > 0) {
                            bos.write(buffer, 0, len);
                        }
                    }
                }
                entry = zis.getNextEntry();
            }
        }
    }

    private static void createRootDirectory(String basePath, String archivePath) {
        // For "/templates.zip" this drops the leading slash and ".zip" to get "templates"; it is
        // appended to basePath by plain concatenation, so basePath needs its own trailing
        // separator.
        String directoryName = archivePath.substring(1, archivePath.length() - 4);
        File rootDirectory = new File(basePath + directoryName);
        if (!rootDirectory.exists()) {
            rootDirectory.mkdir();
        }
    }

    private static boolean isZipDirectory(final String zipEntryName) {
        return zipEntryName.endsWith("/");
    }

    private static String extractName(String path) {
        String pathSeparator = "/";
        String[] parts = path.split(pathSeparator);
        if (parts.length > 1) return parts[parts.length - 1];
        else {
            pathSeparator = "\\\\";
            parts = path.split(pathSeparator);
            if (parts.length > 1) return parts[parts.length - 1];
        }
        return path;
    }
}
