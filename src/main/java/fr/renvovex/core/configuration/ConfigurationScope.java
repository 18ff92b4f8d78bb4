package fr.renvovex.core.configuration;

import java.io.File;
import java.nio.file.Paths;

/**
 * Specify the configuration storage scope
 */
public enum ConfigurationScope {
    /**
     * Configuration data only available to current user, using path : <BR>
     * %localappdata%\[organization_name]\[application_name]\~filename~
     */
    USER(scopePaths.userDirPath),

    /**
     * Configuration data available to all users on current machine, using path : <BR>
     * %programdata%\[organization_name]\[application_name]\~filename~
     */
    APPLICATION(scopePaths.appDirPath);

    private final String dirPath;

    ConfigurationScope(String dirPath) {
		this.dirPath = dirPath;
    }

    public String getDirPath() {
		return dirPath;
    }

    /**
     * Holder class whose static block runs before the enum constants read its fields, so both
     * paths are computed once.
     */
    private abstract static class scopePaths {
		public static String userDirPath;
		public static String appDirPath;

		static {
	    	String rawUserDirPath = Paths.get(System.getenv("USERPROFILE") + File.separator + "AppData" + File.separator + "Local").normalize().toString();
	    	// A trailing separator is dropped so PathBuilder can append one without doubling it,
	    	// e.g. "C:\" becomes "C:".
	    	if (rawUserDirPath.endsWith(File.separator)) userDirPath = rawUserDirPath.substring(0, rawUserDirPath.length() - 1);
	    	else userDirPath = rawUserDirPath;

	    	// ProgramData must be set; a null value makes Paths.get throw during enum
	    	// initialization.
	    	String rawAppDirPath = Paths.get(System.getenv("ProgramData")).normalize().toString();
	    	if (rawAppDirPath.endsWith(File.separator)) appDirPath = rawAppDirPath.substring(0, rawAppDirPath.length() - 1);
	    	else appDirPath = rawAppDirPath;
		}
    }
}
