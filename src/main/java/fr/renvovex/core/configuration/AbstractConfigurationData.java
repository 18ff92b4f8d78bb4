/*
 * Abstract base requiring each subclass to implement recovery from a storage File.
 */
package fr.renvovex.core.configuration;

import java.io.File;

public abstract class AbstractConfigurationData {

    public abstract void recovery(File storageFile);

}
