/*
 * Wraps the socket factory of a TLS SSLContext built with the given trust managers and passes
 * every call through to it. Before a socket is handed out, TLSv1, TLSv1.1 and TLSv1.2 are switched
 * on for it. Cipher suite queries go straight to the delegate unchanged.
 */
package com.minovex.push.https;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * For Android 4.x, where TLS 1.1 and 1.2 are supported but not enabled: every socket it makes has
 * them enabled.
 */
public class SSLSocketFactoryCompat extends SSLSocketFactory {
    /**
     * setEnabledProtocols replaces the socket's whole enabled list, so a protocol left out here,
     * such as TLSv1.3, is off on these sockets.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1", "TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory delegate;

    public SSLSocketFactoryCompat(TrustManager[] trustManagers) throws GeneralSecurityException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; null randomness lets the
        // provider pick its default source.
        sslContext.init(null, trustManagers, null);
        delegate = sslContext.getSocketFactory();
    }

    private Socket enableTls(Socket socket) {
        // A plain Socket from the delegate is returned untouched.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This overload layers TLS over the already connected socket s; autoClose decides whether
        // closing the TLS socket also closes s.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
