/*
 * The constructor builds a TLS 1.2 SSLContext whose trust managers come from the given key store.
 * Both createSocket overrides take their sockets from that context instead of the parent's. The
 * first layers TLS over an existing socket; the second returns an unconnected socket for the
 * caller to connect.
 */
package com.jaltatia.mf.util.http;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Apache HttpClient socket factory whose TLS sockets use TLS 1.2 and trust only the
 * certificates of the given trust store.
 */
public class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Runs after super(trustStore) returns and before the rest of the constructor body; a missing
     * TLSv1.2 provider throws here.
     */
    private final SSLContext sslContext = SSLContext.getInstance("TLSv1.2");

    public TlsSocketFactory(KeyStore trustStore) throws GeneralSecurityException {
        super(trustStore);
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(trustStore);
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
