/*
 * Callbacks that report permission grants, revocations and stock mode, and answer
 * hardware-readiness queries.
 */
package fr.selranor.api.delegates.administration;

public interface PermissionDependencyHandler
{
    void onPermissionGranted();

    void onPermissionRevoked();

    void defineStockMode(final String msg);

    public enum SupportedHardware { LOADER }

    /**
     * A false answer keeps the cash box refill button disabled even when granted.
     */
    boolean hasHardwareRequirement(final SupportedHardware hardware);
}
