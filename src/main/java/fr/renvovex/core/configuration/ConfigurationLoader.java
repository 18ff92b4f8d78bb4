package fr.renvovex.core.configuration;

import fr.renvovex.core.logs.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @implNote DEPRECATED CLASS. Use ConfigurationStorage instead !
 *
 */
@Deprecated
public class ConfigurationLoader {
    /**
     * Static settings are read when the singleton is constructed, so prepareSetting must run
     * before the first getInstance; otherwise the path contains "null".
     */
    private static String folder;
    private static String config_filename;
    private static ConfigurationLoader instance;
    private final String ORGANIZATION_NAME = "SelraNor";
    private String configurationFilePath = "";
    private String dataDir = "";
    /**
     * Backslashes become "/" so paths can be joined with "/"; USERPROFILE and ProgramData must be
     * set, or replaceAll is called on null.
     */
    private final String userDataLocation = (System.getenv("USERPROFILE").replaceAll("\\\\", "/") + "/AppData/Local/" + ORGANIZATION_NAME + "/" + folder);
    private final String generalDataLocation = (System.getenv("ProgramData").replaceAll("\\\\", "/")
            + "/" + ORGANIZATION_NAME + "/" + folder);


    private ConfigurationLoader() {


        List<String> paths = new ArrayList<>(); //Le premier config trouvé prévaut
        paths.add(userDataLocation);
        paths.add(generalDataLocation);

        // The user location is checked first and the first existing file wins; if neither exists
        // the path stays on the ProgramData location.
        for (String path : paths) {
            configurationFilePath = path + "/" + config_filename;
            if (new File(configurationFilePath).exists()) {
                break;
            }
        }

        // The data directory is always the folder of the chosen file, whether or not that file
        // exists yet.
        dataDir = new File(configurationFilePath).getParentFile().getAbsolutePath();

        //Création des dossiers manquants:
        File dirToCreate = new File(dataDir);
        // A failure to create the directory is only logged; construction still completes.
        if (!dirToCreate.exists() && !dirToCreate.mkdirs()) Log.error("[ERROR] on creating config directories : " + dataDir);
    }

    /**
     * Initialise l'emplacement et le nom du dossier pour la configuration du produit.
     * Doit être appelée au lancement de l'application afin de préparer le système de gestion de configuration.
     *
     * @param folder : Nom du dossier de stockage
     * @param config_filename : Nom du fichier de configuration.
     */
    public static void prepareSetting(String folder, String config_filename) {

        // Has no effect on an instance that getInstance has already created.
        ConfigurationLoader.folder = folder;
        ConfigurationLoader.config_filename = config_filename;
    }

    public static ConfigurationLoader getInstance() {
        if (instance == null) {
            instance = new ConfigurationLoader();
        }
        return instance;
    }

    public String getConfigurationFilePath() {
        return configurationFilePath;
    }

    public String getDataDir() {
        return dataDir;
    }
}
