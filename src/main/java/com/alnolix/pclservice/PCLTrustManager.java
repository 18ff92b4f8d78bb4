/*
 * An X509TrustManager whose PKIX anchors are only the root certificates read from a supplied
 * stream. The constructor parses every certificate in the stream and keeps, in an in-memory
 * KeyStore, those currently within their validity dates that have non-empty subject and issuer
 * names. It fails if none remain. getAcceptedIssuers lists that store. Both check methods build a
 * path from the presented chain and run PKIX validation against the store with revocation checking
 * off; the server check first filters by key-exchange name and the leaf's dates.
 */
package com.alnolix.pclservice;

import android.util.Log;

import com.alnolix.pclutilities.PclLog;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

class PCLTrustManager implements X509TrustManager {

    final static String TAG = "PCLSERVICELIB_2.16.01";
    private KeyStore trustStore;

    public PCLTrustManager(InputStream ca_cer) throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, NoSuchProviderException {

        // load(null) initialises an empty store of the platform's default type, which must happen
        // before any entry can be set.
        trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null);

        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        // generateCertificates reads every certificate in the stream, such as a concatenated PEM
        // bundle; a parse error throws CertificateException out of the constructor.
        for (Certificate ca: cf.generateCertificates(ca_cer)) {
            try {
                X509Certificate cer = (X509Certificate)ca;
                // An expired or not-yet-valid root is logged and skipped instead of failing the
                // whole load.
                cer.checkValidity();
                X500Principal subjectX500Principal = cer.getSubjectX500Principal();
                X500Principal issuerX500Principal = cer.getIssuerX500Principal();
                if ((subjectX500Principal == null)||(issuerX500Principal == null)) {
                    continue;
                }

                String subject = subjectX500Principal.getName();
                String issuer = issuerX500Principal.getName();
                if ((subject == null)||(issuer == null)||(subject.isEmpty())||(issuer.isEmpty())) {
                    continue;
                }

                // The decimal serial number is the alias, so roots sharing a serial overwrite each
                // other: loading two certificates with serial 1 leaves one entry.
                String alias = cer.getSerialNumber().toString();
                PclLog.d(TAG, "Add to truststore: " + alias);
                trustStore.setCertificateEntry(alias, cer);
            }
            catch (KeyStoreException | CertificateNotYetValidException | CertificateExpiredException e) {
                PclLog.w(TAG, e.getMessage());
            }
        }
        // This also guarantees that PKIXParameters later finds at least one certificate entry,
        // since its constructor rejects a store with none.
        if (trustStore.size() == 0) {
            throw new CertificateException("No valid Root CA found");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        PclLog.d(TAG, "getAcceptedIssuers");
        ArrayList<X509Certificate> list = new ArrayList<>();
        try {
            Enumeration<String> aliasList = trustStore.aliases();
            while (aliasList.hasMoreElements()) {
                // On a KeyStoreException the loop stops and the certificates gathered so far are
                // returned, possibly an empty array.
                list.add((X509Certificate) trustStore.getCertificate(aliasList.nextElement()));
            }
        }
        catch (KeyStoreException | NoSuchElementException e) {
            PclLog.d(TAG, Log.getStackTraceString(e));
        }
        return list.toArray(new X509Certificate[0]);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        PclLog.d(TAG, "checkClientTrusted");

        PKIXParameters pkixParams = null;
        CertPathValidator certPathValidator = null;
        CertPath path = null;
        try {
            certPathValidator = CertPathValidator.getInstance("PKIX");
            // The presented array is taken as the path in its given order, leaf first, and is
            // checked against the stored roots as anchors.
            path = CertificateFactory.getInstance("X509").generateCertPath(Arrays.asList(certs));
            pkixParams = new PKIXParameters(trustStore);
            // Revocation is turned off, so no CRL or OCSP lookup is attempted during validation.
            pkixParams.setRevocationEnabled(false);
        } catch (KeyStoreException e) {
            PclLog.e(TAG, Log.getStackTraceString(e));
        } catch (InvalidAlgorithmParameterException e) {
            PclLog.e(TAG, Log.getStackTraceString(e));
        } catch (NoSuchAlgorithmException e) {
            PclLog.e(TAG, Log.getStackTraceString(e));
        }

        try {
            // Only validator failures are wrapped into CertificateException here; a
            // CertificateException raised while building the path above propagates unchanged.
            certPathValidator.validate(path, pkixParams);
        } catch (CertPathValidatorException e) {
            PclLog.e(TAG, Log.getStackTraceString(e));
            throw new CertificateException(e);
        } catch (InvalidAlgorithmParameterException e) {
            PclLog.e(TAG, Log.getStackTraceString(e));
            throw new CertificateException(e);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        PclLog.d(TAG, "checkServerTrusted");

        // Null or empty input raises IllegalArgumentException, an unchecked exception, not
        // CertificateException.
        if ((certs == null)||(certs.length==0)) {
            throw new IllegalArgumentException("Certificate is null or empty");
        }

        if ((authType == null)||(authType.length()==0)) {
            throw new IllegalArgumentException("Authtype is null or empty");
        }

        // Only these four key-exchange names are accepted, compared case-insensitively; any other,
        // for example DHE_RSA, is refused with CertificateException.
        if (authType.equalsIgnoreCase("ECDHE_RSA") ||
            authType.equalsIgnoreCase("ECDHE_ECDSA") ||
            authType.equalsIgnoreCase("RSA") ||
            authType.equalsIgnoreCase("ECDSA")) {
            try {
                // The leaf's dates are checked on their own first. Any failure in this block, from
                // dates, path building or PKIX validation, becomes one generic
                // CertificateException, with the cause only logged.
                certs[0].checkValidity();
                // validate the server chain against the loaded root CAs
                CertPath path = CertificateFactory.getInstance("X509").generateCertPath(Arrays.asList(certs));
                PKIXParameters pkixParams = new PKIXParameters(trustStore);
                pkixParams.setRevocationEnabled(false);
                CertPathValidator.getInstance("PKIX").validate(path, pkixParams);
            } catch (Exception e) {
                PclLog.e(TAG, Log.getStackTraceString(e));
                throw new CertificateException("Certificate is not valid or trusted");
            }
        }
        else {
            throw new CertificateException("Certificate is not trust");
        }
    }
}
