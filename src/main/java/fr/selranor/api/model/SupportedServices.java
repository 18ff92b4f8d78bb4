/*
 * Lists the services the API handles, each constant holding the name returned by getService.
 */
package fr.selranor.api.model;

public enum SupportedServices {
    RENVOVEX_CONNECT_API("API"),
    CASH_RECYCLER("CashRecycler"),
    CASH_RECYCLER_SPEECH("CashRecyclerSpeech");

    private final String service;

    SupportedServices(String service) {
        this.service = service;
    }

    public String getService() {
        return service;
    }
}
