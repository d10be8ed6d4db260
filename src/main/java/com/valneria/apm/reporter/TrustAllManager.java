/*
 * X509 trust manager that logs each certificate check and passes it on to the system default trust
 * manager, which decides the result. The default manager is looked up again on every check from
 * the default TrustManagerFactory, and any failure in that lookup is raised as a
 * CertificateException.
 */
package com.valneria.apm.reporter;

import com.valneria.apm.utils.ApmLog;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        ApmLog.info("checkClientTrusted");
        platformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        ApmLog.info("checkServerTrusted");
        platformTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array, not the default manager's issuer list.
        return new X509Certificate[0];
    }

    // the system's default trust manager, which validates the certificate chain
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wrapping keeps to the one checked exception type the interface methods allow.
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }
}
