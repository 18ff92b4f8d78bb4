package fr.selranor.generator.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SimpleFileHelper {

    /**
     * Copies a classpath resource to destPath; the size comes from available() and a single read()
     * call.
     */
    public static void createFromResource(String destPath, String template) throws IOException {

        InputStream inputStream = SimpleFileHelper.class.getResourceAsStream(template);
        byte[] buffer = new byte[inputStream.available()];
        inputStream.read(buffer);

        File targetFile = new File(destPath);
        OutputStream outStream = new FileOutputStream(targetFile);
        outStream.write(buffer);
        outStream.close();
    }

}
