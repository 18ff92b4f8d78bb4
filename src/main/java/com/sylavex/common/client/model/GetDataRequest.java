package com.sylavex.common.client.model;

/**
 * Looks up transactions or reconciliations on the server: one when an identifier is given, else a list.
 */
public class GetDataRequest extends SylavexRequest {
    /**
     * URLs are tried according to loadBalancingAlgorithm. The array is kept as passed, not copied.
     */
    private final String[] nepWebUrlList;
    private final LoadBalancingAlgorithm loadBalancingAlgorithm;
    private final String username;
    /**
     * Access goes by username and permanent token; this request carries no password.
     */
    private final String permanentToken;
    /**
     * Selects whether transactions or reconciliations are looked up.
     */
    private final ViewName viewName;
    private final String objectIdentifier;
    /**
     * Paging and period; these apply when a list is asked for.
     */
    private final RequestFilter requestFilter;

    public GetDataRequest(String[] nepWebUrlList, LoadBalancingAlgorithm loadBalancingAlgorithm, String username,
                          String permanentToken, ViewName viewName, String objectIdentifier, RequestFilter requestFilter) {
        this.nepWebUrlList = nepWebUrlList;
        this.loadBalancingAlgorithm = loadBalancingAlgorithm;
        this.username = username;
        this.permanentToken = permanentToken;
        this.viewName = viewName;
        this.objectIdentifier = objectIdentifier;
        this.requestFilter = requestFilter;
    }

    public String[] getNepWebUrlList() {
        return nepWebUrlList;
    }

    public LoadBalancingAlgorithm getLoadBalancingAlgorithm() {
        return loadBalancingAlgorithm;
    }

    public String getUsername() {
        return username;
    }

    public String getPermanentToken() {
        return permanentToken;
    }

    public ViewName getViewName() {
        return viewName;
    }

    public String getObjectIdentifier() {
        return objectIdentifier;
    }

    public RequestFilter getRequestFilter() {
        return requestFilter;
    }
}
