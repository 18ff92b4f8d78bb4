/*
 * Holds database settings as a mutable bean: connection URL, schema version, upgrade-script
 * directory, pool timeouts and a task list. Setting the schema version string also pushes it into
 * a ProductVersion kept alongside, so the two stay in step only when callers go through
 * setSchemaVersion.
 */
package fr.renvovex.core.configuration.structure;

import fr.renvovex.core.version.ProductVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration for database
 */

public class DatabaseConfig {

    private String url;
    private String schemaVersion;
    private String upgradeSqlScriptsDirPath;
    /**
     * Both pool timeouts start at zero until set, and the setters apply no range check.
     */
    private int poolConnectionTimeoutMs = 0;
    private int poolRemoveAbandonedTimeOutMs = 0;
    /**
     * Final and created once, so setSchemaVersion updates this object in place and a reference
     * taken earlier from getSchemaProductVersion sees later changes.
     */
    private final ProductVersion schemaProductVersion = new ProductVersion();
	/**
	 * The element type is unchecked; setTasks replaces the list, null included, and getTasks hands
	 * back the held list itself.
	 */
	private List<?> tasks = new ArrayList<>();

    public int getPoolConnectionTimeoutMs() {
        return poolConnectionTimeoutMs;
    }

    public void setPoolConnectionTimeoutMs(int poolConnectionTimeoutMs) {
        this.poolConnectionTimeoutMs = poolConnectionTimeoutMs;
    }

    public int getPoolRemoveAbandonedTimeOutMs() {
        return poolRemoveAbandonedTimeOutMs;
    }

    public void setPoolRemoveAbandonedTimeOutMs(int poolRemoveAbandonedTimeOutMs) {
        this.poolRemoveAbandonedTimeOutMs = poolRemoveAbandonedTimeOutMs;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUpgradeSqlScriptsDirPath() {
        return upgradeSqlScriptsDirPath;
    }

    public void setUpgradeSqlScriptsDirPath(String upgradeSqlScriptsDirPath) {
        this.upgradeSqlScriptsDirPath = upgradeSqlScriptsDirPath;
    }

    public String getSchemaVersion() {
		return schemaVersion;
    }

    public void setSchemaVersion(String schemaVersion) {
		this.schemaVersion = schemaVersion;
		// Keeps getSchemaProductVersion in step with the raw string just stored.
		this.schemaProductVersion.setVersion(schemaVersion);
    }

    public ProductVersion getSchemaProductVersion() {
        return schemaProductVersion;
    }

    public List<?> getTasks() {
        return tasks;
    }

    public void setTasks(List<?> tasks) {
        this.tasks = tasks;
    }

}
