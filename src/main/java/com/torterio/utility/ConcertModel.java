package com.torterio.utility;

/**
 * The Concert terminal models: each frames the protocol its own way (see ECRInputStream and
 * ECROutputStreamNIO). The name is what the settings store and the model spinner shows.
 */
public enum ConcertModel {
    INGENICO("Ingenico"),
    SOLRALIO("Solralio"),
    VIVAWALLET("VivaWallet");

    private final String name;

    ConcertModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The model stored under that name (or constant name), ignoring case; null for an empty or
     * unknown name.
     */
    public static ConcertModel fromString(String name) {
        for (ConcertModel model : values()) {
            if (model.name.equalsIgnoreCase(name) || model.name().equalsIgnoreCase(name)) return model;
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
