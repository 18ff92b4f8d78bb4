package com.sylavex.common.client.model;

/**
 * Opens a session on the Nepting server for a merchant.
 */
public class LoginRequest extends SylavexRequest {
    private final String username;
    /**
     * Spelled nepwebUrlList here, unlike nepWebUrlList in the other requests.
     */
    private final String[] nepwebUrlList;
    private final LoadBalancingAlgorithm loadBalancingAlgorithm;
    private final String password;
    /**
     * The only mutable field. The token is set after construction; the rest stay fixed.
     */
    private String token;

    public LoginRequest(String username, String[] nepwebUrlList, LoadBalancingAlgorithm loadBalancingAlgorithm, String password) {
        this.username = username;
        this.nepwebUrlList = nepwebUrlList;
        this.loadBalancingAlgorithm = loadBalancingAlgorithm;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String[] getNepwebUrlList() {
        return nepwebUrlList;
    }

    public LoadBalancingAlgorithm getLoadBalancingAlgorithm() {
        return loadBalancingAlgorithm;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
