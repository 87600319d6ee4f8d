/*
 * Builds one TLS context when the class loads; it trusts only the platform's default certificate
 * store and pairs with the platform's default hostname verifier. Static fields initialize in
 * order, so trustManager exists before createContext uses it. A failure in either step throws
 * IllegalStateException from the class initializer. Each instance takes a socket factory from the
 * shared context.
 */
package com.quavatro.cyvozo.network.http.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings of the shared client: the platform's trusted certificates and host name check.
 */
public class SslConfig {
    public static final X509TrustManager trustManager = systemTrustManager();
    public static final SSLContext sslContext = createContext(trustManager);
    public static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust store.
            factory.init((KeyStore) null);
            // The first X509 trust manager the factory returns is the one used.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
            throw new IllegalStateException("no X509TrustManager");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext createContext(X509TrustManager trustManager) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null random source
            // selects the default SecureRandom.
            context.init(null, new TrustManager[]{trustManager}, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
