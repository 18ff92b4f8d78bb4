// Stand-in for the SumUp card-reader SDK's login request (an outside vendor SDK): the affiliate key of the
// app and the merchant's access token.
package com.fenvevo.merchant.reader.api;

public final class SumUpLogin {
    private final String affiliateKey;
    private final String accessToken;

    private SumUpLogin(String affiliateKey, String accessToken) {
        this.affiliateKey = affiliateKey;
        this.accessToken = accessToken;
    }

    public static Builder builder(String affiliateKey) {
        return new Builder(affiliateKey);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public static final class Builder {
        private final String affiliateKey;
        private String accessToken;

        private Builder(String affiliateKey) {
            this.affiliateKey = affiliateKey;
        }

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public SumUpLogin build() {
            return new SumUpLogin(affiliateKey, accessToken);
        }
    }
}
