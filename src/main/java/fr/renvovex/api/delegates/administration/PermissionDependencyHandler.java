/*
 * Callbacks AccessDelegate uses to report grant and revoke, set the stock mode and check for
 * hardware such as a loader.
 */
package fr.renvovex.api.delegates.administration;

public interface PermissionDependencyHandler {
    void onPermissionGranted();
    void onPermissionRevoked();
    boolean hasHardwareRequirement(SupportedHardware hardware);
    void defineStockMode(String mode);


    enum SupportedHardware {
        LOADER;
    }
}
