/*
 * Checks TLS server certificate chains in three stages. The public key of the second certificate
 * must hash to one of five pinned SHA-256 values, the leaf subject must hold a common name equal
 * to the configured host name, and only then does the platform default X509 trust manager check
 * the whole chain. Client checks and accepted issuers go straight to that default manager. The
 * constructor must find a default X509 manager before any check can run.
 */
package com.sylavex;

import com.sylavex.common.nepsa.utils.SylavexLogger;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.logging.Level;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * An X509 trust manager that pins the public key of the intermediate certificate
 * and checks the server common name before delegating to the default trust manager.
 */
final class SylavexTrustManager implements X509TrustManager {

    /**
     * Default trust manager.
     */
    private X509TrustManager defaultTrustManager;
    /**
     * Only its hostName is read, during the server check.
     */
    private ServerConfig config;

    /**
     * Creates the trust manager backed by the platform default trust manager.
     *
     * @throws Exception if no X509 trust manager is available
     */
    SylavexTrustManager(ServerConfig serverConfig) throws Exception {
        this.config = serverConfig;

        if (SylavexLogger.sylavexLogger != null && SylavexLogger.sylavexLogger.isLoggable(Level.ALL)){
            SylavexLogger.sylavexLogger.info("Creating NepwebX509TrustManager...");
        }

        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust store.
        factory.init((KeyStore) null);

        // The first X509TrustManager found is kept; if none exists, the loop ends and the
        // exception below is thrown.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                defaultTrustManager = (X509TrustManager) trustManager;

                return;
            }
        }

        throw new Exception("Couldn't initialize");
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            defaultTrustManager.checkClientTrusted(chain, authType);
        }
        catch (CertificateException e) {
            throw e;
        }
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            // Control server certificate
            // The whole chain is then checked against the default trust manager
            if (chain != null && chain.length >= 2) {
                // Stays false unless the digest equals one of the case labels.
                boolean isVerified = false;
                String strDigest;

                try {
                    // The pin is taken on chain[1], the certificate after the leaf, not on the
                    // leaf itself.
                    X509Certificate cert = chain[1];
                    byte[] publicKey = cert.getPublicKey().getEncoded();
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    byte[] digest = messageDigest.digest(publicKey);
                    // The switch compares exact strings, so HexUtils.toHex must give uppercase hex
                    // with no separators for any label to match.
                    strDigest = HexUtils.toHex(digest);

                    switch (strDigest)
                    {
                        case "4920509E9241E12E310A117F86DE27613E8D488D8E46DCE63C44957DEC277A97":
                        case "E6426F344330D0A8EB080BBB7976391D976FC824B5DC16C0D15246D5148FF75C":
                        case "15BAFFE5A48EA382916A5F18138F6DE2573BE883A72BFA2DA3D3565757122963":
                        case "FF7EB298F015689977403C81D6552455FF46A8936E83447C2493C337ADF8F29F":
                        case "F67D22CD39D2445F96E16E094EAE756AF49791685007C76E4B66F154B7F35EC6":
                            isVerified = true;
                            break;
                    }

                } catch (NoSuchAlgorithmException e) {
                    // A platform without SHA-256 makes every server check fail.
                    throw new CertificateException("Sylavex security");
                }

                if (!isVerified) {
                    SylavexLogger.sylavexLogger.info("XXXXXXXXXXXXXXXXX" + strDigest);
                    throw new CertificateException("Sylavex security");
                }

                // The subject name is lowercased before matching, so config.hostName must be
                // lowercase to match, and a common name must equal it exactly.
                String principal = chain[0].getSubjectX500Principal().getName().toLowerCase(Locale.getDefault());

                // Uses the lowercased subject, so a mixed-case config.hostName never matches.
                if (!hasCommonName(principal, config.hostName)) {
                    SylavexLogger.sylavexLogger.info("XXXXXXXXXXXXXXXXX" + principal);
                    throw new CertificateException("Sylavex security");
                }
            }
            else {
                // Null chains and chains with one certificate are rejected before any pin check.
                throw new CertificateException("Sylavex security");
            }

            // The default chain check runs only after both the pin and the name test have passed.
            defaultTrustManager.checkServerTrusted(chain, authType);
        }
        catch (CertificateException e) {
            throw e;
        }
    }

    /**
     * Splits the RFC 2253 subject on commas or plus signs not preceded by a backslash, trims each
     * part and looks for an exact "cn=" + hostName. For example, "cn=pay.example.com,o=shop" with
     * host pay.example.com matches on its first part, while a wildcard CN like "cn=*.example.com"
     * does not.
     */
    private static boolean hasCommonName(String principal, String hostName) {
        for (String rdn : principal.split("(?<!\\\\)[,+]")) {
            if (rdn.trim().equals("cn=" + hostName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // The issuers offered are those of the default trust store, not the pinned keys.
        return defaultTrustManager.getAcceptedIssuers();
    }
}
