/*
 * Static SnakeYAML helpers that write an object to an already existing file, read one back, and
 * create a file with its parent directories.
 */
package fr.renvovex.core.configuration;

import fr.renvovex.core.logs.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.representer.Representer;

public class YamlUtils {

    public static void serializeToFile(File storageFile, Object object) throws Exception {
		// The file must already exist; ConfigurationStorage creates it before calling this.
		if (storageFile == null || !storageFile.exists()) throw new FileNotFoundException("Unable to serialize data to yaml file because the specified file does not exists or is invalid !");
		Yaml yaml = new Yaml();
		yaml.dump(object, new FileWriter(storageFile));
    }

    public static Object deserializeFromFile(File storageFile) throws Exception {
		if (storageFile == null || !storageFile.exists()) throw new FileNotFoundException("Unable to deserialize data from yaml file because the specified file does not exists or is invalid !");

		Representer representer = new Representer();
		// Keys in the file that have no matching property are skipped instead of making the load
		// fail.
		representer.getPropertyUtils().setSkipMissingProperties(true);

		Yaml yaml = new Yaml(representer);
		// The result type is whatever SnakeYAML builds, so callers cast it to the expected class.
		return yaml.load(new FileInputStream(storageFile));
    }
    /**
     * Failures are only logged; a failed directory creation still lets the file creation be
     * attempted.
     */
    public static void createFileIfRequired(String filePath) {
	    File file = new File(filePath);

	    if (!file.exists()) {
		    if (file.getParentFile() != null && !file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
			    Log.warn("IO EXCEPTION ON CREATING CONFIG DIRECTORY: " + file.getParentFile());
		    }

		    try {
			    file.createNewFile();
		    } catch (IOException exception) {
			    Log.error("IO EXCEPTION ON CREATING CONFIG : " + exception.getMessage(), exception);
		    }
	    }
    }
}
