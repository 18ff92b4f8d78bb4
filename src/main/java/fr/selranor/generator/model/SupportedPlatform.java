package fr.selranor.generator.model;

import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.generator.exception.GeneratorException;

public enum SupportedPlatform {
    JAVA,
    JS,
    SWIFT,
    OBJECTIVE_C;

    /**
     * Finds the corresponding SupportedPlatform enum for the given platform name.
     * @param platform The name of the platform to retrieve.
     * @return The corresponding SupportedPlatform enum if found.
     * @throws GeneratorException Thrown if no valid platform is provided.
     */
    public static SupportedPlatform getPlatform(String platform) throws GeneratorException {
        // Case-insensitive match on the constant name, so "java" returns JAVA.
        for (SupportedPlatform p : SupportedPlatform.values()) {
            if (p.name().equalsIgnoreCase(platform)) return p;
        }
        throw new GeneratorException(RenvoVexError.UNSUPPORTED_PLATFORM.withExtraMessage(platform));
    }
}
