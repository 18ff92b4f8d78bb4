package com.sylavex.common.client.model;

import java.util.List;

/**
 * Outcome of a request: the server's result value and its extended result codes.
 */
public class SylavexResponse {
    /**
     * The server's raw text; getGlobalStatus maps it again on every call.
     */
    private String globalStatus;
    private List<Integer> extendedResultList;

    public SylavexResponse(String globalStatus, List<Integer> extendedResultList) {
        this.globalStatus = globalStatus;
        this.extendedResultList = extendedResultList;
    }

    /**
     * Unknown or null raw status reads as ERROR.
     */
    public GlobalStatus getGlobalStatus() {
        return GlobalStatus.fromValue(globalStatus);
    }

    public void setGlobalStatus(String globalStatus) {
        this.globalStatus = globalStatus;
    }

    public List<Integer> getExtendedResultList() {
        return extendedResultList;
    }

    public void setExtendedResultList(List<Integer> extendedResultList) {
        this.extendedResultList = extendedResultList;
    }

    @Override
    public String toString() {
        // Prints the raw status rather than the mapped one, under the runtime subclass name.
        return getClass().getSimpleName() + "{" + globalStatus + " " + extendedResultList + "}";
    }
}
