/*
 * Copies a bundled classpath resource to a file on disk, buffering it fully in memory before one
 * write.
 */
package fr.selranor.generator.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SimpleFileHelper {

    /**
     * Copies a classpath resource to destPath; the resource is read until the end of the stream.
     */
    public static void createFromResource(String destPath, String template) throws IOException {

        // The name resolves relative to this class's package unless it starts with "/"; a missing
        // resource yields null and the read loop then throws NullPointerException.
        InputStream inputStream = SimpleFileHelper.class.getResourceAsStream(template);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = inputStream.read(chunk)) != -1) {
            bytes.write(chunk, 0, n);
        }
        byte[] buffer = bytes.toByteArray();

        File targetFile = new File(destPath);
        // FileOutputStream creates or truncates the target; its parent directory must already
        // exist.
        OutputStream outStream = new FileOutputStream(targetFile);
        outStream.write(buffer);
        outStream.close();
    }

}
