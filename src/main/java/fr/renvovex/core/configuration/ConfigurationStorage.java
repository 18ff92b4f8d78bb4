/*
 * Maps a scope plus organization and application names to a configuration directory and a YAML
 * file, loads that file into an instance of T when constructed, and writes the instance back on
 * saveData. Every constructor ends in initializeStorage, which fixes the paths through PathBuilder
 * and then reads the data. Reading falls back in order: direct YAML load, then recovery on the
 * file followed by a second load, then a default-constructed T, then null. The file and its
 * directories are created only when data is first written.
 */
package fr.renvovex.core.configuration;

import fr.renvovex.core.logs.Log;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class ConfigurationStorage<T extends AbstractConfigurationData> {
    private static final ConfigurationScope DEFAULT_SCOPE = ConfigurationScope.APPLICATION;
    private static final String DEFAULT_ORGANIZATION_NAME = "Renvovex";
    private static final String DEFAULT_APPLICATION_NAME = "RenvovexApp";
    private final ConfigurationScope scope;
    private final String organizationName, applicationName;
    private String organizationDirPath, dirPath, filePath, fileName;
    private Class<T> classData;
    private File storageFile;
    private T data;

    public ConfigurationStorage(ConfigurationScope scope, String organizationName, String applicationName, Class<T> classData) {
		if (scope == null) {
			// The names are defaulted here the same way as below, so the file probed for the
			// preferred scope is the one initializeStorage will later use.
			this.scope = getPreferredScope(organizationName == null || organizationName.isEmpty() ? DEFAULT_ORGANIZATION_NAME : organizationName,
					applicationName == null || applicationName.isEmpty() ? DEFAULT_APPLICATION_NAME : applicationName);
		}
		else this.scope = scope;

		if (organizationName == null || organizationName.isEmpty()) this.organizationName = DEFAULT_ORGANIZATION_NAME;
		else this.organizationName = organizationName;

		if (applicationName == null || applicationName.isEmpty()) this.applicationName = DEFAULT_APPLICATION_NAME;
		else this.applicationName = applicationName;

		initializeStorage(this.scope, this.organizationName, this.applicationName, classData);
    }

    public ConfigurationStorage(ConfigurationScope scope, String applicationName, Class<T> classData) {
        this(scope, DEFAULT_ORGANIZATION_NAME, applicationName, classData);
    }

    public ConfigurationStorage(String organizationName, String applicationName, Class<T> classData) {
        this(null, organizationName, applicationName, classData);
    }

    /**
     * Takes no scope, so it always probes for the preferred scope and always uses the default
     * organization name.
     */
    public ConfigurationStorage(String applicationName, Class<T> classData) {
        this.organizationName = DEFAULT_ORGANIZATION_NAME;

		if (applicationName == null || applicationName.isEmpty()) this.applicationName = DEFAULT_APPLICATION_NAME;
		else this.applicationName = applicationName;

		List<ConfigurationScope> scopes = new ArrayList<>();
		scopes.add(ConfigurationScope.USER);
		scopes.add(ConfigurationScope.APPLICATION);
		this.scope = getPreferredScope(this.organizationName, this.applicationName);

		initializeStorage(this.scope, this.organizationName, this.applicationName, classData);
    }

    /**
     * The paths and storageFile must be set before readData, which needs both storageFile and
     * classData.
     */
    protected void initializeStorage(ConfigurationScope scope, String organizationName, String applicationName, Class<T> classData) {
		PathBuilder pathBuilder = new PathBuilder(scope, organizationName, applicationName);
		this.organizationDirPath = pathBuilder.buildOrganizationDirPath();
		this.dirPath = pathBuilder.buildConfigurationDirPath();
		this.filePath = pathBuilder.buildConfigurationFilePath();
		this.fileName = pathBuilder.buildConfigurationFileName();
		// Only a handle; nothing is created on disk until writeData runs.
		this.storageFile = new File(filePath);

		this.classData = classData;
		// Can be null when no file could be read and T has no usable public no-argument
		// constructor.
		this.data = readData();
    }

    ConfigurationScope getScope() {
        return this.scope;
    }

    public String getOrganizationName() {
        return this.organizationName;
    }

    public String getOrganizationDirPath() {
        return this.organizationDirPath;
    }

    public String getDirPath() {
        return this.dirPath;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public T getData() {
        return this.data;
    }

    /**
     * Failures are logged by writeData and never reach the caller.
     */
    public void saveData() {
        this.writeData(this.data);
    }

    /**
     * The parent is never null because filePath always ends with a separator and a file name.
     */
    private void createStorageOnDiskIfNotExists() throws Exception {
	if (this.storageFile.exists()) return;

	if (!this.storageFile.getParentFile().exists() && !this.storageFile.getParentFile().mkdirs()) {
	    throw new Exception("Create configuration storage directory on disk failed !");
	}
	if (!this.storageFile.createNewFile()) {
	    throw new Exception("Create configuration storage file on disk failed !");
	}
    }

    /**
     * A missing file goes straight to default data; an unreadable one is first passed through
     * readDataWithRecovery.
     */
    private T readData() {
		if (this.storageFile.exists()) {
			try {
				return classData.cast(fr.renvovex.core.configuration.YamlUtils.deserializeFromFile(this.storageFile));
			} catch (Exception ex) {
				//Tentative de récupération
				T data = readDataWithRecovery();
				if (data != null) return data;
                // Logged only when recovery also failed; the method then falls through to default
                // data.
                Log.error("Error while configuration data reading using yaml : " + ex.getMessage(), ex);
			}
		}
		// Load default data
		try {
			// Requires a public no-argument constructor on T; any reflection failure yields null.
			Constructor<T> cstr = this.classData.getConstructor();
			return cstr.newInstance();
		} catch (Exception ex) {
			return null;
		}
    }

    /**
     * The instance built here serves only to run recovery on the file; the returned value is a
     * fresh load of the file afterwards, and any exception gives null.
     */
    private T readDataWithRecovery() {
		try {
			Constructor<T> cstr = this.classData.getConstructor();
			T rec = cstr.newInstance();
			rec.recovery(this.storageFile);
			return classData.cast(fr.renvovex.core.configuration.YamlUtils.deserializeFromFile(this.storageFile));
		} catch (Exception ex) {
			return null;
		}
    }

    private void writeData(T data) {
		try {
			createStorageOnDiskIfNotExists();
			fr.renvovex.core.configuration.YamlUtils.serializeToFile(this.storageFile, data);
		} catch (Exception ex) {
			Log.error("Error while configuration data writing using yaml : " + ex.getMessage(), ex);
		}
    }

    /**
     * Picks the first of USER then APPLICATION whose configuration file exists; if neither exists
     * the loop ends on APPLICATION. Example: no user file and no application file gives
     * APPLICATION, a user file present gives USER.
     */
    private ConfigurationScope getPreferredScope(String organizationName, String applicationName) {
		List<ConfigurationScope> testedScopes = new ArrayList<>();
		testedScopes.add(ConfigurationScope.USER);
		testedScopes.add(ConfigurationScope.APPLICATION);

		ConfigurationScope buffScope = DEFAULT_SCOPE;
		for (ConfigurationScope scope : testedScopes) {
			buffScope = scope;
	    	PathBuilder pathBuilder = new PathBuilder(scope, organizationName, applicationName);
	    	File file = new File(pathBuilder.buildConfigurationFilePath());
	    	if (file.exists()) break;
		}
		return buffScope;
    }

    /**
     * All build methods share one StringBuilder and reset it first, so composite methods copy
     * intermediate results into Strings before resetting.
     */
    private static class PathBuilder {

		private final StringBuilder pathBuilder = new StringBuilder();
		private final String scopePath;
		private final String organizationName;
		private final String applicationName;

		PathBuilder(ConfigurationScope scope, String organizationName, String applicationName) {
	    	this.scopePath = scope.getDirPath();
	    	this.organizationName = organizationName;
	    	this.applicationName = applicationName;
		}

		public String buildOrganizationDirPath() {
	    	this.pathBuilder.setLength(0);
	    	this.pathBuilder.append(scopePath);
	    	// The organization segment is dropped for a null or empty name, though the storage
	    	// constructors always pass a default.
	    	if (this.organizationName != null && !this.organizationName.isEmpty()) {
				this.pathBuilder.append(File.separator);
				this.pathBuilder.append(this.organizationName);
	    	}
	    	return this.pathBuilder.toString();
		}

		/**
		 * With scope directory D, organization Renvovex and application RenvovexApp on a system
		 * whose separator is "/", this gives D/Renvovex/RenvovexApp.
		 */
		public String buildConfigurationDirPath() {
			String rawDirPath = buildOrganizationDirPath();
	    	this.pathBuilder.setLength(0);
			this.pathBuilder.append(rawDirPath);
			this.pathBuilder.append(File.separator);
			this.pathBuilder.append(this.applicationName);
			return this.pathBuilder.toString();
		}

		public String buildConfigurationFileName() {
	    	this.pathBuilder.setLength(0);
			this.pathBuilder.append(this.applicationName);
			this.pathBuilder.append(".yml");
			return this.pathBuilder.toString();
		}

		/**
		 * Continuing that example, the result is D/Renvovex/RenvovexApp/RenvovexApp.yml.
		 */
		public String buildConfigurationFilePath() {
			String dirPath = buildConfigurationDirPath();
			String fileName = buildConfigurationFileName();
			this.pathBuilder.setLength(0);
			this.pathBuilder.append(dirPath);
			this.pathBuilder.append(File.separator);
			this.pathBuilder.append(fileName);
			return this.pathBuilder.toString();
		}

    }

}
