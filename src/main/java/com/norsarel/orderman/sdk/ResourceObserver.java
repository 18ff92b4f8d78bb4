package com.norsarel.orderman.sdk;

/**
 * Resource observers can be used to find out when a given resource has become available.
 */
public interface ResourceObserver {
    /**
     * Called when the given resource is available.
     *
     * I.e. when
     * <ul>
     * <li>A scanner driver has started and is ready to receive requests from the observer</li>
     * </ul>
     */
    public void onResourceAvailable();
}
