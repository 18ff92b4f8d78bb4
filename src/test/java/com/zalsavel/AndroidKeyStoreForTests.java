package com.zalsavel;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's "AndroidKeyStore" for tests: Robolectric has none, and the SDK keeps the readers' channel keys
 * there. Secret keys are held in memory; the key protection parameters are the device's business and ignored.
 */
public final class AndroidKeyStoreForTests extends Provider {

    /**
     * The provider is registered under the platform's name, so
     * KeyStore.getInstance("AndroidKeyStore") resolves to this class.
     */
    private AndroidKeyStoreForTests() {
        super("AndroidKeyStore", "1.0", "in-memory key store for tests");
        put("KeyStore.AndroidKeyStore", Spi.class.getName());
    }

    public static void install() {
        // install is called from every test's setUp. The check adds the provider once per process
        // and leaves any provider already registered under that name in place.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreForTests());
        }
    }

    public static final class Spi extends KeyStoreSpi {
        /**
         * KeyStore.getInstance creates a new Spi each time, so keys are held per KeyStore object
         * and are not shared between them. The LinkedHashMap keeps the aliases in insertion order.
         */
        private final Map<String, Key> keys = new LinkedHashMap<>();

        @Override public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * The date is the time of the call, not the time the key was stored.
         */
        @Override public Date engineGetCreationDate(String alias) { return keys.containsKey(alias) ? new Date() : null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { keys.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { keys.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
        @Override public int engineSize() { return keys.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Nothing is persisted. The KeyStore class still requires load before use, which this
         * accepts with any arguments.
         */
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }

        @Override
        public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protection) {
            // Only secret key entries can be stored. Any other entry type throws
            // ClassCastException here, and the protection parameters are ignored.
            keys.put(alias, ((KeyStore.SecretKeyEntry) entry).getSecretKey());
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            Key key = keys.get(alias);
            // A non-secret key stored through engineSetKeyEntry throws ClassCastException here.
            return key == null ? null : new KeyStore.SecretKeyEntry((javax.crypto.SecretKey) key);
        }
    }
}
