/*
 * Returns a new client on each call, chosen by HTTP method: GET yields GetNetworking, while POST
 * and any other value yield HttpsNetworking. A null method throws from the switch.
 */
package lib.android.paypal.com.magnessdk.network.base;

import lib.android.paypal.com.magnessdk.SdkConfig;

/**
 * A simple implementation of {@link MagnesNetworkingFactory}
 */

public final class MagnesNetworkingFactoryImpl implements MagnesNetworkingFactory {

    @Override
    public MagnesNetworking createHttpClient(SdkConfig.EndpointConfig.HttpMethod method)
            throws Exception {
        switch (method) {
            case GET:
                return new GetNetworking();

            case POST:
                return new HttpsNetworking();

            default:
                return new HttpsNetworking();
        }
    }

}
