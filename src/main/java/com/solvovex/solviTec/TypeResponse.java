/*
 * Names the reply states that run understands, each with the exact text that getResponse compares
 * after the first bar.
 */
package com.solvovex.solviTec;

public enum TypeResponse {
    ADDED("Added"),
    INVALID_ID("Invalid ID"),
    ALREADY_EXIST("Already exists"),
    FAILED("Failed"),
    OK("OK"),
    PENDING("PENDING"),
    CANCEL("CANCEL"),
    NOT_FOUND("NOT FOUND"),
    UNKNOWN_COMMAND("Unknown command");
    private String name;

    private TypeResponse(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
    /**
     * Matching is exact and case-sensitive; unmatched text returns null, which callers treat as
     * incomplete or as an error.
     */
    public static TypeResponse getFromString(String type) {
        for(TypeResponse typeResponse : values()) {
            if(typeResponse.getName().equals(type)) {
                return typeResponse;
            }
        }
        return null;
    }
}
